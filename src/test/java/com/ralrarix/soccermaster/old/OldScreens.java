package com.ralrarix.soccermaster.old;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrarix.soccermaster.MainActivity;
import com.ralrarix.soccermaster.common.HttpConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the older screens' tests share: the server's answers, gestures, reading rows. */
final class OldScreens {

    private static final List<ActivityController<MainActivity>> OPENED = new ArrayList<>();

    private OldScreens() {
    }

    /** Starts the older main screen (nothing in the app starts it: another app would, by its class name). */
    static MainActivity openMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().setClassName("com.ralrarix.soccermaster", MainActivity.class.getName())).setup();
        OPENED.add(c);
        return c.get();
    }

    /** Closes the main screens a test opened, so that their 5 s polls stop. */
    static void closeMain() {
        for (ActivityController<MainActivity> c : OPENED) {
            c.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** The data server's answer to a query, e.g. "action=todayodds". */
    static JsonObject server(String query) throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                new URL(HttpConfig.HTTP_DATA_SERVER_URL + "?" + query).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Runs the main looper's tasks due within the next ms (delayed posts, layout). */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger dragged 300px down (or up) over the view, as a pull or swipe to refresh. */
    static void drag(View v, boolean down) {
        idleFor(50);
        long t = SystemClock.uptimeMillis();
        float y = down ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + (down ? 30 : -30) * i, 0));
            idleFor(10);
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + (down ? 300 : -300), 0));
        idleFor(10);
    }

    /** Swipes down on a swipe-to-refresh list, then lets its delayed reload start. */
    static void swipe(SwipeRefreshLayout swip) {
        drag(swip, true);
        idleFor(1000);
    }

    /** Taps the cell (of a grid or list) whose texts include this one. */
    static void tap(AbsListView list, String text) {
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View cell = a.getView(i, null, list);
            if (texts(cell).contains("|" + text + "|") || texts(cell).contains("|" + text + "(")) {
                View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(shown != null ? shown : cell, i, a.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** Every text of a view, each between bars: "|a|b|". */
    static String texts(View v) {
        StringBuilder b = new StringBuilder("|");
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
