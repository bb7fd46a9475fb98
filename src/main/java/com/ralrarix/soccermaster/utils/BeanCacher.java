/*
 * Stores and fetches string values by key in one private shared preferences file, giving a simple
 * process-wide cache with no expiry.
 */
package com.ralrarix.soccermaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrarix.soccermaster.AppContext;

public class BeanCacher {

	private static String BEAN_CACHER_FILE_NAME = "bean_cacher_file";

	public static void setCache(String key, String value) {
		SharedPreferences configInfo = getSharedPref();
		SharedPreferences.Editor editor = configInfo.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns "" when the key is absent, so a missing entry and a stored empty string look the
	 * same.
	 */
	public static String getCache(String key) {
		SharedPreferences sp = getSharedPref();
		return sp.getString(key, "");
	}

	private static boolean checkKey(String key) {
		return false;
	}

	private static SharedPreferences getSharedPref() {
		return AppContext.getInstance().getSharedPreferences(BEAN_CACHER_FILE_NAME, Context.MODE_PRIVATE);
	}
}
