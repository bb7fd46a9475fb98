/*
 * Static helpers for short toasts, connectivity checks, string truncation, and the match-detail
 * URL, which is built from the HttpConfig.LIVESCORE_DETAIL format with each text argument
 * URL-encoded.
 */
package com.ralrarix.soccermaster.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ralrarix.soccermaster.common.HttpConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppUtils {

    public static void showTip(Context context, String msg) {
        // Uses the application context, so the toast holds no reference to an Activity passed in.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 网络是否可用
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network are treated alike: both yield false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 取前 n 个字符
     */
    public static String getCharacters(String s, int n) {
        if (s == null) {
            return "";
        }
        // n is expected to be zero or more. For example, "Premier" with n 3 gives "Pre", and with
        // n 10 it comes back unchanged.
        return s.length() > n ? s.substring(0, n) : s;
    }

    /**
     * 比赛详情页地址
     */
    public static String getLiveScoreDetailUrl(int mid, String index, int hid, int vid, String hname,
                                               String vname, String score, int status, String mtime) {
        // Arguments are passed in the order mid, index, hid, vid, hname, vname, score, status,
        // mtime, which the placeholders in the format string must follow.
        return String.format(HttpConfig.LIVESCORE_DETAIL, mid, encode(index), hid, vid, encode(hname),
                encode(vname), encode(score), status, encode(mtime));
    }

    private static String encode(String s) {
        try {
            // null becomes an empty string; spaces become + and non-ASCII text becomes UTF-8
            // percent escapes, so "A B" becomes "A+B".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
