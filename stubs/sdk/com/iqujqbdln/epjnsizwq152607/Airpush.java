/*
 * The listener argument is ignored, so the app never gets ad callbacks through it.
 */
package com.iqujqbdln.epjnsizwq152607;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Airpush ad SDK, which no registry here serves. It shows no ad: it only logs
 * each call, so that the app's own flow runs.
 */
public class Airpush {
	private static final String TAG = "Airpush";

	public Airpush(Context context, Object listener) {
		Log.i(TAG, "created for " + context.getPackageName());
	}

	public void startPushNotification(boolean test) {
		Log.i(TAG, "startPushNotification " + test);
	}

	public void startIconAd() {
		Log.i(TAG, "startIconAd");
	}

	public void showRichMediaInterstitialAd() {
		Log.i(TAG, "showRichMediaInterstitialAd");
	}
}
