/*
 * Reads and writes int settings in one private SharedPreferences file, and each write commits
 * synchronously so the change is stored when putInt or remove returns.
 */
package com.ralrarix.soccermaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置 soccer_settings 的读写
 */
public class PreferencesUtils {

    private static final String FILE_NAME = "soccer_settings";
    private SharedPreferences sp;

    public PreferencesUtils(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        // Returns defValue when the key has never been written or has been removed.
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }
}
