package com.ralrarix.soccermaster.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.fragment.livescore.SoccerFragment;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import standin.LiveScoreActions;

/** What the live-score tests share: the launcher, its live tabs and their rows as the screen shows them. */
final class LiveUi {

    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /**
     * A seed fixture that kicks off minutes from the server's start ("now-30" ...), with its first goal, scored in the
     * first half at minute goal (the clock at goal - 5 minutes after kick-off shows 0 - 0, at goal + 2 the goal).
     */
    static final class Now {
        final int id, goal;
        final String home, away;
        final boolean homeScores, jc;

        Now(int id, String home, String away, int goal, boolean homeScores, boolean jc) {
            this.id = id;
            this.home = home;
            this.away = away;
            this.goal = goal;
            this.homeScores = homeScores;
            this.jc = jc;
        }

        /** The row before the goal and after it. */
        String before() {
            return home + " 0 - 0 " + away;
        }

        String after() {
            return home + (homeScores ? " 1 - 0 " : " 0 - 1 ") + away;
        }

        String scorer() {
            return homeScores ? home : away;
        }
    }

    private static final Now[] NOW = {
        new Now(1013, "广州恒大", "北京国安", 18, false, false),
        new Now(1012, "巴塞罗那", "马德里竞技", 20, true, true),
        new Now(1011, "曼联", "阿森纳", 12, true, true),
        new Now(1010, "国际米兰", "罗马", 25, true, true),
        new Now(1014, "拜仁慕尼黑", "勒沃库森", 40, false, true),
    };

    /**
     * One of them that kicks off today (the app shows the live changes of today's groups only; which one does depends
     * on the time of day), a 竞彩 one if asked.
     */
    static Now today(boolean jc) {
        for (Now n : NOW) {
            if ((n.jc || !jc) && LiveScoreActions.kicksOffToday(n.id)) {
                return n;
            }
        }
        throw new AssertionError("no seed match kicks off today");
    }

    private LiveUi() {
    }

    /** A fresh device (the server keeps follows, ignores and settings per device), nothing customised, the real clock. */
    static void freshDevice(String device) {
        AppData.UUID = device;
        CustomConfiger.getSingleInstance().clear();
        LiveScoreActions.clockReset();
    }

    /** Closes the launched screens (so their lists, whose timers go on, no longer draw), back to the real clock. */
    static void done() {
        for (ActivityController<?> c : LAUNCHED) {
            c.pause().stop().destroy();
        }
        LAUNCHED.clear();
        LiveScoreActions.clockReset();
        AppData.UUID = null;
    }

    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();

    /** The launcher, started as a user starts it; it opens on the live tab. */
    static SoccerActivity launch() {
        return launchController().get();
    }

    static ActivityController<SoccerActivity> launchController() {
        ActivityController<SoccerActivity> c = Robolectric.buildActivity(SoccerActivity.class).setup();
        LAUNCHED.add(c);
        return c;
    }

    static SoccerFragment soccer(SoccerActivity a) {
        return (SoccerFragment) a.getSupportFragmentManager().findFragmentByTag("SoccerFragment");
    }

    /** The live tab's page of this class (all five exist from the start). */
    static <T extends Fragment> T page(SoccerActivity a, Class<T> c) {
        for (Fragment f : soccer(a).getChildFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no page " + c.getSimpleName());
    }

    /** Taps the tab strip's tab at this position (我的 0, 关注 1, 重要 2, 竞彩 3, 全部 4). */
    static void tab(SoccerActivity a, int position) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) soccer(a).getView().findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The page's match list, or null while it shows another page (loading, nothing, error). */
    static ExpandableListView list(Fragment page) {
        View v = page.getView() == null ? null : page.getView().findViewById(R.id.pull_refresh_list);
        if (v instanceof PullToRefreshBase) {
            return (ExpandableListView) ((PullToRefreshBase<?>) v).getRefreshableView();
        }
        return (ExpandableListView) v;
    }

    static PullToRefreshBase<?> pullable(Fragment page) {
        return (PullToRefreshBase<?>) page.getView().findViewById(R.id.pull_refresh_list);
    }

    /**
     * The rows the page's list shows: a group as "[title]", a match as its texts joined by spaces (number,
     * home team, score, away team, 竞彩 odds), e.g. "曼联 1 - 1 阿森纳".
     */
    static List<String> rows(Fragment page) {
        idle();
        List<String> out = new ArrayList<>();
        ExpandableListView lv = list(page);
        for (int i = 0; lv != null && i < lv.getChildCount(); i++) {
            out.add(text(lv.getChildAt(i)));
        }
        return out;
    }

    static String text(View row) {
        TextView group = row.findViewById(R.id.item_group_title);
        if (group != null) {
            return "[" + group.getText() + "]";
        }
        StringBuilder b = new StringBuilder();
        for (int id : new int[] {R.id.num, R.id.home_team_name, R.id.match_score, R.id.away_team_name,
                R.id.last_win, R.id.last_draw, R.id.last_loss}) {
            TextView t = row.findViewById(id);
            if (t != null && t.getText().length() > 0) {
                b.append(b.length() > 0 ? " " : "").append(t.getText());
            }
        }
        return b.toString();
    }

    /** The shown row of the match whose home team this is. */
    static View row(Fragment page, String home) {
        idle();
        ExpandableListView lv = list(page);
        for (int i = 0; lv != null && i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.home_team_name);
            if (t != null && t.getText().toString().equals(home)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + home + " in " + rows(page));
    }

    static boolean shows(Fragment page, String row) {
        return rows(page).contains(row);
    }

    /** A group title as the server gives it: "yyyy-MM-dd 星期X", days from today. */
    static String day(int fromToday) {
        LocalDate d = LocalDate.now().plusDays(fromToday);
        return d + " " + WEEK[d.getDayOfWeek().getValue() - 1];
    }

    /** A finger drag on the pull-to-refresh list: down from its top (pull down) or up from its bottom. */
    static void pull(PullToRefreshBase<?> p, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = p.getWidth() / 2f;
        float from = down ? 10 : p.getHeight() - 10;
        float step = down ? 40 : -40;
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 8; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
            idle();
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, from + 8 * step, 0));
        idle();
    }

    /** Scrolls the page's list to its end with finger drags, then pulls up there. */
    static void pullUp(Fragment page) {
        ExpandableListView lv = list(page);
        for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
            drag(lv, -300);
        }
        pull(pullable(page), false);
    }

    /** A finger drag on the view from its middle, by dy pixels (negative: upwards, the list scrolls on). */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + i * dy / 10, 0));
            idle();
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Destroys the live page's view and makes it again, as a pager does with a page it detaches. */
    static void remake(SoccerActivity a, Fragment page) {
        FragmentManager fm = soccer(a).getChildFragmentManager();
        fm.beginTransaction().detach(page).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(page).commit();
        fm.executePendingTransactions();
        idle();
    }

    /** The group titles the page's list holds, in order. */
    static List<String> groups(Fragment page) {
        idle();
        List<String> out = new ArrayList<>();
        ExpandableListAdapter ad = list(page).getExpandableListAdapter();
        for (int i = 0; i < ad.getGroupCount(); i++) {
            out.add(text(ad.getGroupView(i, true, null, list(page))));
        }
        return out;
    }

    /** The group title of the list's first shown row. */
    static String top(Fragment page) {
        ExpandableListView lv = list(page);
        int g = ExpandableListView.getPackedPositionGroup(lv.getExpandableListPosition(lv.getFirstVisiblePosition()));
        return groups(page).get(g);
    }

    /** Every row the page's list holds (also those scrolled away), drawn by its adapter, as rows() gives them. */
    static List<String> held(Fragment page) {
        List<String> out = new ArrayList<>();
        for (View v : heldViews(page)) {
            out.add(text(v));
        }
        return out;
    }

    /** The match rows the page's list holds, drawn by its adapter. */
    static List<View> heldViews(Fragment page) {
        idle();
        List<View> out = new ArrayList<>();
        ExpandableListView lv = list(page);
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                out.add(ad.getChildView(g, c, false, null, lv));
            }
        }
        return out;
    }

    /** How many held match rows each tournament (the row's tournament label) has. */
    static Map<String, Integer> perTournament(Fragment page) {
        Map<String, Integer> out = new TreeMap<>();
        for (View v : heldViews(page)) {
            out.merge(((TextView) v.findViewById(R.id.unitouname)).getText().toString(), 1, Integer::sum);
        }
        return out;
    }

    /** The intent as the started activity gets it on a device: written to a parcel and read back (extras are copies). */
    static Intent parcelled(Intent in) {
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        out.setExtrasClassLoader(LiveUi.class.getClassLoader());
        return out;
    }

    /** The labels of a grid's cells (R.id.match_name), drawn by its adapter. */
    static List<String> labels(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.match_name)).getText().toString());
        }
        return out;
    }

    /** Whether the grid's cell shows as selected. */
    static boolean selected(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.match_selected).isSelected();
    }

    /** Taps the grid's cell whose label starts with this text. */
    static void tapCell(GridView grid, String label) {
        List<String> all = labels(grid);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).startsWith(label)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + label + " in " + all);
    }

    /** The popup window shown last (menus, the goal alert). */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Lets the app's timers run for that long (polls come every 5 s). */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waiter.until, letting the looper's clock run on meanwhile (the app posts some steps with a delay). */
    static void until(String what, Callable<Boolean> condition) {
        Waiter.until(what, () -> {
            idle();
            return condition.call();
        });
    }
}
