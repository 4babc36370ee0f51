/*
 * Writes one string value into the app-private "Setting" preferences file and commits it
 * synchronously before returning.
 */
package com.lanvirex.cybor.utils;

import android.content.Context;

/**
 * SharedPreferences工具类
 */
public class SharedPrefsUtil {

	public static final String SETTING = "Setting";

	public static void putValue(Context context, String key, String value) {
		context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
