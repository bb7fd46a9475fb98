// Stand-in for the analytics SDK's MobclickAgent: the members the app calls, doing nothing (no statistics are sent).
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
