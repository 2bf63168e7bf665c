/*
 * Decodes an asset into a BitmapDrawable, optionally resized. An asset that can't be opened gives
 * null rather than an exception.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ResourceManager {

	// assets 中的图片
	public static Drawable getAssertDrawable(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// assets 中的图片, 缩放到 width x height 像素
	public static Drawable getAssertDrawable(Context context, String name, float width, float height) {
		// The cast holds because the one-argument method returns only a BitmapDrawable or null.
		BitmapDrawable drawable = (BitmapDrawable) getAssertDrawable(context, name);
		if (drawable == null) {
			return null;
		}
		// Scales to exactly the given size, ignoring the aspect ratio and truncating fractions,
		// with filtering on: 120.9 x 160 gives 120 x 160.
		Bitmap bitmap = Bitmap.createScaledBitmap(drawable.getBitmap(), (int) width, (int) height, true);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
