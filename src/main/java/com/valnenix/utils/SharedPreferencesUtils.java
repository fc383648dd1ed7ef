/*
 * Stores and reads string settings in the private preferences file "lulut".
 */
package com.valnenix.utils;

import android.content.Context;

public class SharedPreferencesUtils {
	private static final String FILE_NAME = "lulut";

	public static void put(Context context, String key, Object value) {
		// Every value is stored as its String.valueOf text, so a null value is saved as "null";
		// commit writes synchronously.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, String.valueOf(value)).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getString(key, defValue);
	}
}
