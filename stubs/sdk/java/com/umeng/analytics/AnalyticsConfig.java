// Stand-in for the analytics SDK's AnalyticsConfig: the member the app calls, doing nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setChannel(String channel) {
    }
}
