/*
 * Stores string values in one private preferences file for the app.
 */
package com.zq.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的数据，值为 null 即删除
 */
public class SharedDataUtils {
	private static final String NAME = "zq_shared_data";

	public static String getData(Context ctx, String key) {
		return prefs(ctx).getString(key, null);
	}

	public static void updateData(Context ctx, String key, String value) {
		SharedPreferences.Editor editor = prefs(ctx).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	private static SharedPreferences prefs(Context ctx) {
		// The application context keeps the same file whatever context is passed.
		return ctx.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
