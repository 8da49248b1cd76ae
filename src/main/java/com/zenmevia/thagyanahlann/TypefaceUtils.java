/*
 * Loads a font from the app's assets and writes it by reflection into a named static field of
 * Typeface, replacing that family for later lookups; an unknown field name or a missing asset is
 * only logged and leaves the field as it was.
 */
package com.zenmevia.thagyanahlann;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtils {

	/**
	 * Puts the asset font in place of one of Typeface's static fields, e.g. "SERIF", so every view
	 * asking for that family gets the asset font.
	 */
	public static void overrideFont(Context context, String defaultFontName, String fontAssetPath) {
		try {
			Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
			Field field = Typeface.class.getDeclaredField(defaultFontName);
			field.setAccessible(true);
			field.set(null, font);
		} catch (Exception e) {
			Log.e("TypefaceUtils", "Can't set " + defaultFontName + " to " + fontAssetPath, e);
		}
	}
}
