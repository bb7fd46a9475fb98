package com.ralrarix.soccermaster.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Helpers of the news tests: screens opened as the app opens them, rows, pulls. */
final class NewsScreens {

    private final Map<Activity, ActivityController<?>> opened = new LinkedHashMap<>();
    private final Set<Activity> stopped = new HashSet<>();

    /** The launcher with its news tab chosen and the first page's news listed. */
    SoccerActivity newsTab() {
        SoccerActivity main = open(SoccerActivity.class, new Intent());
        main.findViewById(R.id.icon_rg_news).performClick();
        Waiter.until("news list", () -> list(main) != null && items(list(main).getRefreshableView()) > 0);
        return main;
    }

    /** The pull list of the news page shown now, or null while it loads. */
    static PullToRefreshListView list(Activity main) {
        View page = page(main);
        return page == null ? null : (PullToRefreshListView) page.findViewById(R.id.news_pullrefresh_list);
    }

    /** The view of the news page shown now. */
    static View page(Activity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.newsViewPager);
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Opens the news item of the row at position of the page shown (a finger lifted on it). */
    static void openRow(Activity main, int position) {
        tap(scrollTo(list(main).getRefreshableView(), position));
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.put(c.get(), c);
        return c.get();
    }

    /** The activity that from started, checked to be of cls, opened over from. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, it);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        if (opened.containsKey(from) && stopped.add(from)) {
            opened.get(from).pause().stop();
        }
        return open(cls, it);
    }

    /** Leaves top (gone) and comes back to under, which restarts. */
    void back(Activity top, Activity under) {
        opened.remove(top).pause().stop().destroy();
        stopped.remove(under);
        opened.get(under).restart().resume();
    }

    /** Logs in on the login screen that under opened, which then closes; back on under. */
    void logIn(Activity under, String name, String pw) {
        UserLoginActivity login = next(under, UserLoginActivity.class);
        ((EditText) login.findViewById(R.id.login_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_user_pwd)).setText(pw);
        login.findViewById(R.id.login_btn).performClick();
        Waiter.until("logged in", () -> AppData.getInstance().isUserLogin() && login.isFinishing());
        back(login, under);
    }

    /** Logs in as the login screen does, through LoginProxy. */
    static void logIn(String name, String pw) throws Exception {
        JSONObject p = new JSONObject();
        p.put("usertype", "1").put("userid", "").put("token", "").put("name", name).put("pw", pw).put("cmdid", "");
        LoginProxy.getInstance(AppContext.getInstance()).login(p, LoginProxy.EXTRA_DATA_NORMAL);
        Waiter.until("logged in", () -> AppData.getInstance().isUserLogin());
    }

    static WebView web(Activity a) {
        return (WebView) ((ViewGroup) a.findViewById(R.id.webContent)).getChildAt(0);
    }

    /** Destroys what was opened, so no screen waits on a later test's login. */
    void closeAll() {
        for (Map.Entry<Activity, ActivityController<?>> e : opened.entrySet()) {
            if (!stopped.contains(e.getKey())) {
                e.getValue().pause().stop();
            }
            e.getValue().destroy();
        }
        opened.clear();
        stopped.clear();
    }

    /** A finger lifted on the view (rows open on ACTION_UP). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Drags the pull list by dy pixels (down > 0) and lets go; returns the text its header or footer showed just
     * before the finger lifted.
     */
    static String pull(ViewGroup pull, int dy) {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 100 : 900;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10f, 0));
        }
        ViewGroup shown = (ViewGroup) pull.getChildAt(dy > 0 ? 0 : pull.getChildCount() - 1);
        String label = text(shown.getChildAt(1));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
        return label;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The row on screen whose title is this, or null. */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(R.id.item_title);
            if (t != null && title.equals(text(t))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The screen is touched, as a phone's is: windows opened from now on are in touch mode, where a list scrolls up
     * to its header row, which cannot be selected (without touch mode setSelection(0) stops below it).
     */
    static void touchMode() {
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    }

    /** Scrolls the list (of a window in touch mode) to its very top, header row included: where a pull down starts. */
    static void top(ListView list) {
        list.setSelection(0);
        Waiter.until("top", () -> list.getFirstVisiblePosition() == 0);
    }

    /** The rows of the list's items (its count without the header rows). */
    static int items(ListView list) {
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** Scrolls the list to the row of its item at position (after the header rows) and returns that row. */
    static View scrollTo(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        list.setSelection(at);
        Waiter.until("row " + position, () -> list.getFirstVisiblePosition() <= at && list.getLastVisiblePosition() >= at);
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }
}
