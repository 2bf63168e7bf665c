/*
 * Single-method callback that receives the Dialog concerned.
 */
package com.rensara.smartsystem;

import android.app.Dialog;

public interface SSButtonPressListener {
	public void onPress(Dialog dialog);
}
