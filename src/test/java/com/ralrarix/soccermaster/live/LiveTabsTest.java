/*
 * Checks the five lists of the live tab: 我的 (tab 0), 关注 (tab 1), 重要, shown at launch, 竞彩 (tab 3)
 * and 全部 (tab 4). The tests wait with until on row texts and on day headers built from day(n), and
 * LiveScoreActions.clockAt moves a running match past its goal to show polling. Refused first
 * loads are caused by pointing HTTP_DATA_SERVER_URL at the main server, and the URL is restored in
 * finally. timers gathers the Timer threads so a test can check that closing the launcher ends
 * those the lists started.
 */
package com.ralrarix.soccermaster.live;

import static com.ralrarix.soccermaster.live.LiveUi.day;
import static com.ralrarix.soccermaster.live.LiveUi.launch;
import static com.ralrarix.soccermaster.live.LiveUi.page;
import static com.ralrarix.soccermaster.live.LiveUi.rows;
import static com.ralrarix.soccermaster.live.LiveUi.shows;
import static com.ralrarix.soccermaster.live.LiveUi.tab;
import static com.ralrarix.soccermaster.live.LiveUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.fragment.livescore.AllLiveScoresFragment;
import com.ralrarix.soccermaster.fragment.livescore.FocusLiveScoresFragment;
import com.ralrarix.soccermaster.fragment.livescore.HotLiveScoresFragment;
import com.ralrarix.soccermaster.fragment.livescore.JcLiveScoresFragment;
import com.ralrarix.soccermaster.fragment.livescore.MyLiveScoresFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.LiveScoreActions;

/** The live tab's five lists, their polling and paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class LiveTabsTest {

    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    @After
    public void tearDown() {
        LiveUi.done();
    }

    @Test
    public void fiveTabsShowTheirDayGroupedMatches() {
        LiveUi.freshDevice("live-tabs");
        LiveUi.Now n = LiveUi.today(true);
        // Set five before n.goal, so the running match shows n.before() in 竞彩 and 全部.
        LiveScoreActions.clockAt(n.id, n.goal - 5);
        SoccerActivity a = launch();
        HotLiveScoresFragment hot = page(a, HotLiveScoresFragment.class);
        // 重要 groups its rows by day; tomorrow's group holds 尤文图斯 against 国际米兰, and AC米兰 against 罗马
        // must not appear.
        until("重要", () -> shows(hot, "[" + day(1) + "]"));
        assertTrue(rows(hot).toString(), shows(hot, "尤文图斯 未开始 国际米兰"));
        assertFalse(rows(hot).toString(), shows(hot, "AC米兰 未开始 罗马"));

        tab(a, 3);
        JcLiveScoresFragment jc = page(a, JcLiveScoresFragment.class);
        // A 竞彩 header is the issue date, the first ten characters of day(0), followed by 期.
        until("竞彩", () -> shows(jc, "[" + day(0).substring(0, 10) + "期]"));
        // A 竞彩 row starts with 周, one character and three digits, then the match text, as in 周四002
        // from num.
        assertTrue(rows(jc).toString(), rows(jc).stream().anyMatch(r -> r.matches("周.\\d{3} " + n.before() + " .*")));

        tab(a, 4);
        AllLiveScoresFragment all = page(a, AllLiveScoresFragment.class);
        until("全部", () -> shows(all, n.before()));
        assertEquals("[" + day(0) + "]", rows(all).get(0));

        tab(a, 1);
        View focus = page(a, FocusLiveScoresFragment.class).getView();
        // With nothing followed, the focus page has no list and shows its reload view.
        assertNull(LiveUi.list(page(a, FocusLiveScoresFragment.class)));
        assertNotNull(focus.findViewById(R.id.reload));

        tab(a, 0);
        View my = page(a, MyLiveScoresFragment.class).getView();
        assertEquals(View.VISIBLE, my.findViewById(R.id.custom_team).getVisibility());
        assertNotNull(my.findViewById(R.id.custom_competition));
    }

    @Test
    public void aPageWhoseViewIsMadeAgainShowsItsMatchesOnce() {
        LiveUi.freshDevice("live-remade");
        SoccerActivity a = launch();
        HotLiveScoresFragment hot = page(a, HotLiveScoresFragment.class);
        until("重要", () -> shows(hot, "[" + day(1) + "]"));
        // The group headers are kept, the view is remade, and the same headers must come back with
        // none repeated.
        List<String> hotDays = LiveUi.groups(hot);
        LiveUi.remake(a, hot);
        until("重要 again", () -> LiveUi.list(hot) != null && shows(hot, "[" + day(1) + "]"));
        assertEquals(hotDays, LiveUi.groups(hot));

        tab(a, 4);
        AllLiveScoresFragment all = page(a, AllLiveScoresFragment.class);
        until("全部", () -> shows(all, "[" + day(0) + "]"));
        List<String> allDays = LiveUi.groups(all);
        LiveUi.remake(a, all);
        until("全部 again", () -> LiveUi.list(all) != null && shows(all, "[" + day(0) + "]"));
        assertEquals(allDays, LiveUi.groups(all));

        tab(a, 0);
        MyLiveScoresFragment my = page(a, MyLiveScoresFragment.class);
        // 我的 with nothing customised still offers custom_team after its view is remade.
        LiveUi.remake(a, my);
        assertNotNull(my.getView().findViewById(R.id.custom_team));
    }

    @Test
    public void aFirstLoadTheServerRefusesOffersAReload() {
        LiveUi.freshDevice("live-refused");
        String data = HttpConfig.HTTP_DATA_SERVER_URL;
        // the main server knows no GET action 182: it answers Code 1
        HttpConfig.HTTP_DATA_SERVER_URL = HttpConfig.HTTP_MAIN_SERVER_URL;
        SoccerActivity a;
        HotLiveScoresFragment hot;
        JcLiveScoresFragment jc;
        AllLiveScoresFragment all;
        try {
            a = launch();
            hot = page(a, HotLiveScoresFragment.class);
            jc = page(a, JcLiveScoresFragment.class);
            all = page(a, AllLiveScoresFragment.class);
            // hot, jc and all each wait for their own reload_btn before the URL is restored.
            for (Fragment f : Arrays.<Fragment>asList(hot, jc, all)) {
                until("the error page", () -> f.getView().findViewById(R.id.reload_btn) != null);
            }
        } finally {
            HttpConfig.HTTP_DATA_SERVER_URL = data;
        }
        // After the restore, each reload button must bring back a list with at least one day
        // group.
        for (Fragment f : Arrays.<Fragment>asList(hot, jc, all)) {
            f.getView().findViewById(R.id.reload_btn).performClick();
            until("the list", () -> LiveUi.list(f) != null && !LiveUi.groups(f).isEmpty());
        }
    }

    @Test
    public void closingTheLauncherEndsItsListsTimers() {
        LiveUi.freshDevice("live-timers");
        // Timer threads alive before launch are taken out, so the check covers those started by
        // this launcher's lists.
        Set<Thread> before = timers();
        ActivityController<SoccerActivity> c = Robolectric.buildActivity(SoccerActivity.class).setup();
        HotLiveScoresFragment hot = page(c.get(), HotLiveScoresFragment.class);
        until("重要", () -> shows(hot, "[" + day(1) + "]"));
        Set<Thread> started = timers();
        started.removeAll(before);
        assertFalse(started.isEmpty());
        // After pause, stop and destroy, every timer thread that was started must end.
        c.pause().stop().destroy();
        until("the timers end", () -> started.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void onlyTheShownTabPollsAndUpdatesARunningMatch() {
        LiveUi.freshDevice("live-poll");
        LiveUi.Now n = LiveUi.today(true);
        LiveScoreActions.clockAt(n.id, n.goal - 5);
        SoccerActivity a = launch();
        JcLiveScoresFragment jc = page(a, JcLiveScoresFragment.class);
        AllLiveScoresFragment all = page(a, AllLiveScoresFragment.class);
        tab(a, 4);
        until("全部", () -> shows(all, n.before()));
        // 竞彩 is loaded while 全部 is shown, so both hold the score from before the goal.
        until("竞彩 loaded", () -> rows(jc).stream().anyMatch(r -> r.contains(n.before())));

        LiveScoreActions.clockAt(n.id, n.goal + 2);
        until("全部 polls the goal", () -> shows(all, n.after()));
        // Six more seconds of polling on 全部 still leave the hidden 竞彩 page with the score from
        // before the goal.
        LiveUi.settle(6000);
        assertTrue(rows(jc).toString(), rows(jc).stream().anyMatch(r -> r.contains(n.before())));

        tab(a, 3);
        // Once 竞彩 is shown, its own poll brings in the goal.
        until("竞彩 polls once shown", () -> rows(jc).stream().anyMatch(r -> r.contains(n.after())));
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void allTabPagesDaysAndItsBarsJumpBack() {
        LiveUi.freshDevice("live-all-pages");
        LiveUi.Now n = LiveUi.today(false);
        LiveScoreActions.clockAt(n.id, n.goal - 5);
        SoccerActivity a = launch();
        tab(a, 4);
        AllLiveScoresFragment all = page(a, AllLiveScoresFragment.class);
        until("全部", () -> shows(all, n.before()));
        assertEquals(Collections.singletonList("[" + day(0) + "]"), LiveUi.groups(all));
        View top = all.getView().findViewById(R.id.top_bar);
        View bottom = all.getView().findViewById(R.id.bottom_bar);

        // pull(..., true) loads the day before and places it first; the top bar appears, and a tap
        // jumps back to today's group.
        LiveUi.pull(LiveUi.pullable(all), true);
        until("the day before", () -> LiveUi.groups(all).size() == 2);
        assertEquals(Arrays.asList("[" + day(-1) + "]", "[" + day(0) + "]"), LiveUi.groups(all));
        assertEquals("[" + day(-1) + "]", LiveUi.top(all));
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        LiveUi.idle();
        assertEquals("[" + day(0) + "]", LiveUi.top(all));
        assertEquals(View.GONE, top.getVisibility());

        // pullUp appends later days at the end: tomorrow as the third group, then one more.
        LiveUi.pullUp(all);
        until("the day after", () -> LiveUi.groups(all).size() == 3);
        assertEquals("[" + day(1) + "]", LiveUi.groups(all).get(2));
        LiveUi.pullUp(all);
        until("one more", () -> LiveUi.groups(all).size() == 4);
        // Drags up 200 px at a time, at most 10 times, until tomorrow's header is at the top; the
        // bottom bar then leads back to today.
        for (int i = 0; i < 10 && !LiveUi.top(all).equals("[" + day(1) + "]"); i++) {
            LiveUi.drag(LiveUi.list(all), -200);
        }
        assertEquals("[" + day(1) + "]", LiveUi.top(all));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        bottom.performClick();
        LiveUi.idle();
        assertEquals("[" + day(0) + "]", LiveUi.top(all));
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void jcTabShowsOneIssueAGroupWithOddsAndMarksAndPages() {
        LiveUi.freshDevice("live-jc-pages");
        SoccerActivity a = launch();
        tab(a, 3);
        JcLiveScoresFragment jc = page(a, JcLiveScoresFragment.class);
        until("竞彩", () -> shows(jc, "[" + day(0).substring(0, 10) + "期]"));

        // pull(..., false) loads the next issue, whose rows carry the 竞彩 number, the match and
        // three odds each followed by its mark.
        LiveUi.pull(LiveUi.pullable(jc), false);
        until("the next issue", () -> shows(jc, "[" + day(1).substring(0, 10) + "期]"));
        assertTrue(rows(jc).toString(), shows(jc, num(1, 1) + " 尤文图斯 未开始 国际米兰 2.00↓ 3.25↑ 3.20↑"));

        // pull(..., true) loads the issue before, which goes first in the list.
        LiveUi.pull(LiveUi.pullable(jc), true);
        until("the issue before", () -> shows(jc, "[" + day(-1).substring(0, 10) + "期]"));
        assertEquals("[" + day(-1).substring(0, 10) + "期]", rows(jc).get(0));
        assertTrue(rows(jc).toString(), shows(jc, num(-1, 1) + " 拜仁慕尼黑 2 - 1 多特蒙德 3.10↑ 3.05↑ 2.05↓"));
        assertTrue(rows(jc).toString(), shows(jc, num(-1, 2) + " 曼联 0 - 1 皇家马德里 1.75↓ 3.35↑ 3.80↑"));
    }

    /** The 竞彩 number of a day's n-th match, e.g. "周四002". */
    private static String num(int fromToday, int n) {
        // The day label from index 13 gives the character after 周, and n is padded to three
        // digits: with n = 2, "%03d" gives 002, as in 周四002.
        return "周" + day(fromToday).substring(13) + String.format("%03d", n);
    }

    /** The threads of the timers alive now. */
    private static Set<Thread> timers() {
        Set<Thread> out = new HashSet<>();
        // getAllStackTraces lists the live threads; java.util.Timer names its threads Timer-0,
        // Timer-1 and so on, which is what the prefix picks out.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                out.add(t);
            }
        }
        return out;
    }
}
