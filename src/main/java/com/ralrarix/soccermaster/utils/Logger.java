/*
 * Thin static wrappers over android.util.Log, where String.valueOf turns a null message into the
 * text "null", so Log never receives a null message.
 */
package com.ralrarix.soccermaster.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
