/*
 * Robolectric tests for the live-score tabs' filter screens, the tournament grid and the 竞彩
 * odds-bucket grid. Each test launches the app through LiveUi, picks a tab, waits for rows and
 * pages to other days or issues. It then builds AllFilter or JCFilter from the intent the filter
 * button started, clicks its controls and hands the result back with receiveResult. Assertions
 * compare the rows the fragment holds and its per-tournament counts with the grid labels. The
 * helpers below rebuild those labels from row text, so that text format ties the tests together.
 */
package com.ralrarix.soccermaster.live;

import static com.ralrarix.soccermaster.live.LiveUi.day;
import static com.ralrarix.soccermaster.live.LiveUi.held;
import static com.ralrarix.soccermaster.live.LiveUi.labels;
import static com.ralrarix.soccermaster.live.LiveUi.launch;
import static com.ralrarix.soccermaster.live.LiveUi.page;
import static com.ralrarix.soccermaster.live.LiveUi.tab;
import static com.ralrarix.soccermaster.live.LiveUi.tapCell;
import static com.ralrarix.soccermaster.live.LiveUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.filter.AllFilter;
import com.ralrarix.soccermaster.activity.filter.JCFilter;
import com.ralrarix.soccermaster.fragment.livescore.AllLiveScoresFragment;
import com.ralrarix.soccermaster.fragment.livescore.JcLiveScoresFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.LiveScoreActions;

/** The filter button: AllFilter for 全部, JCFilter for 竞彩. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class LiveFilterTest {

    /**
     * Runs once for the whole class, before any test launches the app.
     */
    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    /**
     * Runs after every test, passed or failed, so each test starts from LiveUi.freshDevice on its
     * own.
     */
    @After
    public void tearDown() {
        LiveUi.done();
    }

    @Test
    public void allFilterShowsOnlyTheChosenTournamentsAndCancelChangesNothing() {
        LiveUi.freshDevice("live-all-filter");
        SoccerActivity a = launch();
        tab(a, 4);
        AllLiveScoresFragment all = page(a, AllLiveScoresFragment.class);
        until("全部", () -> LiveUi.rows(all).contains("[" + day(0) + "]"));
        // Pulling down loads the previous day; the wait that follows holds until two day groups
        // are shown.
        LiveUi.pull(LiveUi.pullable(all), true);
        until("the day before", () -> LiveUi.groups(all).size() == 2);

        // The started intent is kept so the result can be delivered back under that same intent.
        Intent open = openFilter(a);
        AllFilter f = Robolectric.buildActivity(AllFilter.class, LiveUi.parcelled(open)).setup().get();
        GridView grid = f.findViewById(R.id.all_gridview);
        // Check-all must select every adapter position, and invert must then clear each one.
        f.findViewById(R.id.check_all).performClick();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertTrue(LiveUi.selected(grid, i));
        }
        f.findViewById(R.id.invert_selection).performClick();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertFalse(LiveUi.selected(grid, i));
        }
        // Confirming with nothing chosen shows filter_tip as a toast and leaves the screen open.
        f.findViewById(R.id.top_bar_right).performClick();
        assertEquals(f.getString(R.string.filter_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        // Labels read "name(count)", so the cell is found by the prefix up to the opening bracket.
        tapCell(grid, "中超(");
        f.findViewById(R.id.top_bar_right).performClick();
        assertTrue(f.isFinishing());
        shadowOf(a).receiveResult(open, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        LiveUi.idle();
        // onlyOf gives the toString of a one-key set, so no tournament but 中超 may remain.
        assertEquals(held(all).toString(), onlyOf("中超"), LiveUi.perTournament(all).keySet().toString());
        // Snapshot taken so the cancelled second round can be shown to keep these rows.
        List<String> shown = held(all);

        Intent again = openFilter(a);
        AllFilter g = Robolectric.buildActivity(AllFilter.class, LiveUi.parcelled(again)).setup().get();
        GridView grid2 = g.findViewById(R.id.all_gridview);
        // A reopened filter must start with the previous choice, here 中超 still selected.
        assertTrue(LiveUi.selected(grid2, labels(grid2).indexOf(label(labels(grid2), "中超("))));
        tapCell(grid2, "中超(");
        tapCell(grid2, "欧冠(");
        // The left button cancels, so the 欧冠 toggle above must not reach the live tab.
        g.findViewById(R.id.top_bar_left).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(g).getResultCode());
        shadowOf(a).receiveResult(again, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        // Rows loaded after the cancel must still obey the first filter: 欧冠 stays absent.
        LiveUi.pullUp(all);
        until("the day after", () -> held(all).contains("上海上港 未开始 山东鲁能"));
        assertTrue(held(all).toString(), held(all).containsAll(shown));
        assertFalse(held(all).toString(), LiveUi.perTournament(all).containsKey("欧冠"));
    }

    @Test
    public void filterCountsAreTheMatchesLoadedAfterPaging() {
        LiveUi.freshDevice("live-filter-counts");
        SoccerActivity a = launch();
        tab(a, 4);
        AllLiveScoresFragment all = page(a, AllLiveScoresFragment.class);
        until("全部", () -> LiveUi.rows(all).contains("[" + day(0) + "]"));
        LiveUi.pull(LiveUi.pullable(all), true);
        until("the day before", () -> LiveUi.groups(all).size() == 2);
        // Three day groups are loaded before the filter opens, so the counts must include the
        // paged days.
        LiveUi.pullUp(all);
        until("the day after", () -> LiveUi.groups(all).size() == 3);
        AllFilter f = Robolectric.buildActivity(AllFilter.class, LiveUi.parcelled(openFilter(a))).setup().get();
        // For example, per-tournament counts {中超=3, 英超=2} must equal the grid labels [中超(3),
        // 英超(2)].
        assertEquals(counted(LiveUi.perTournament(all)), sorted(labels(f.findViewById(R.id.all_gridview))));

        tab(a, 3);
        JcLiveScoresFragment jc = page(a, JcLiveScoresFragment.class);
        // A 竞彩 group header is the first ten characters of day(0) followed by 期.
        until("竞彩", () -> LiveUi.rows(jc).contains("[" + day(0).substring(0, 10) + "期]"));
        LiveUi.pullUp(jc);
        until("the next issue", () -> LiveUi.groups(jc).size() == 2);
        LiveUi.pull(LiveUi.pullable(jc), true);
        until("the issue before", () -> LiveUi.groups(jc).size() == 3);
        JCFilter j = Robolectric.buildActivity(JCFilter.class, LiveUi.parcelled(openFilter(a))).setup().get();
        assertEquals(counted(LiveUi.perTournament(jc)), sorted(labels(j.findViewById(R.id.all_gridview))));
        // TreeMap plus merge with Integer::sum tallies rows per bucket name, for example two rows
        // in one bucket give that name the value 2.
        Map<String, Integer> buckets = new TreeMap<>();
        for (String row : held(jc)) {
            buckets.merge(bucket(j, row), 1, Integer::sum);
        }
        assertEquals(counted(buckets), sorted(labels(j.findViewById(R.id.odds_gridview))));
    }

    @Test
    public void jcOddsOfExactly2AreCountedAndFilteredUnder2OrMore() {
        LiveUi.freshDevice("live-jc-filter");
        SoccerActivity a = launch();
        tab(a, 3);
        JcLiveScoresFragment jc = page(a, JcLiveScoresFragment.class);
        until("竞彩", () -> LiveUi.rows(jc).contains("[" + day(0).substring(0, 10) + "期]"));
        LiveUi.pullUp(jc);
        until("the next issue", () -> LiveUi.groups(jc).size() == 2);
        // This match's lowest odds is exactly 2.00, the edge between the two buckets under test.
        String at2 = "尤文图斯 未开始 国际米兰 2.00↓ 3.25↑ 3.20↑";
        assertTrue(held(jc).toString(), held(jc).stream().anyMatch(r -> r.endsWith(at2)));

        // At exactly 2.00 the row belongs to the 2.0-and-up bucket, so it stays visible.
        chooseOnly(a, jc, R.string.jc_odds_20_up);
        assertTrue(held(jc).toString(), held(jc).stream().anyMatch(r -> r.endsWith(at2)));
        for (String row : held(jc)) {
            assertTrue(row, lowest(row) >= 2.0f);
        }
        // The under-2.0 bucket keeps only rows whose lowest odds is from 1.5 up to, but not
        // including, 2.0.
        chooseOnly(a, jc, R.string.jc_odds_20_down);
        assertFalse(held(jc).toString(), held(jc).stream().anyMatch(r -> r.endsWith(at2)));
        for (String row : held(jc)) {
            assertTrue(row, lowest(row) >= 1.5f && lowest(row) < 2.0f);
        }

        Intent open = openFilter(a);
        JCFilter f = Robolectric.buildActivity(JCFilter.class, LiveUi.parcelled(open)).setup().get();
        // After check-all each odds cell is tapped once; confirming then shows filter_tip2 and the
        // screen stays open.
        f.findViewById(R.id.check_all).performClick();
        for (String odds : labels(f.findViewById(R.id.odds_gridview))) {
            tapCell(f.findViewById(R.id.odds_gridview), odds);
        }
        f.findViewById(R.id.top_bar_right).performClick();
        assertEquals(f.getString(R.string.filter_tip2), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
    }

    @Test
    public void filtersOpenedWithoutTheirListsTakeCheckAllAndInvert() {
        // Built with no intent, the screens must still take check-all and invert, and the
        // tournament grid has no cells.
        AllFilter f = Robolectric.buildActivity(AllFilter.class).setup().get();
        f.findViewById(R.id.check_all).performClick();
        f.findViewById(R.id.invert_selection).performClick();
        assertEquals(0, ((GridView) f.findViewById(R.id.all_gridview)).getAdapter().getCount());
        JCFilter j = Robolectric.buildActivity(JCFilter.class).setup().get();
        j.findViewById(R.id.check_all).performClick();
        j.findViewById(R.id.invert_selection).performClick();
        j.findViewById(R.id.top_bar_right).performClick();
        assertEquals(j.getString(R.string.filter_tip2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aJcMatchFilteredOutGetsItsGoalWhileHidden() {
        LiveUi.freshDevice("live-jc-hidden");
        LiveUi.Now n = LiveUi.today(true);
        // The match clock starts at five before the goal, so the goal has not happened when the
        // tab loads.
        LiveScoreActions.clockAt(n.id, n.goal - 5);
        SoccerActivity a = launch();
        tab(a, 3);
        JcLiveScoresFragment jc = page(a, JcLiveScoresFragment.class);
        until("竞彩", () -> LiveUi.list(jc) != null && held(jc).stream().anyMatch(r -> r.contains(n.before())));
        LiveUi.settle(6000); // its first poll: the state the next ones tell the changes since
        // The tournament name is read from the row's unitouname view, so the right grid cell can
        // be untapped.
        String tournament = ((TextView) LiveUi.row(jc, n.home).findViewById(R.id.unitouname)).getText().toString();
        Intent open = openFilter(a);
        JCFilter f = Robolectric.buildActivity(JCFilter.class, LiveUi.parcelled(open)).setup().get();
        // Check-all followed by a tap on that tournament deselects it alone, which hides match n.
        f.findViewById(R.id.check_all).performClick();
        tapCell(f.findViewById(R.id.all_gridview), tournament + "(");
        f.findViewById(R.id.top_bar_right).performClick();
        // RESULT_OK is passed directly, whatever code the filter set.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        LiveUi.idle();
        assertFalse(held(jc).toString(), held(jc).stream().anyMatch(r -> r.contains(n.home)));

        // The clock moves past the goal while the row is hidden; the settle lets the polls run.
        LiveScoreActions.clockAt(n.id, n.goal + 2);
        LiveUi.settle(11000); // the poll that tells the goal, and the next
        Intent again = openFilter(a);
        JCFilter g = Robolectric.buildActivity(JCFilter.class, LiveUi.parcelled(again)).setup().get();
        // Check-all brings the match back, and its row must show n.after(), the goal it missed
        // while hidden.
        g.findViewById(R.id.check_all).performClick();
        g.findViewById(R.id.top_bar_right).performClick();
        shadowOf(a).receiveResult(again, Activity.RESULT_OK, shadowOf(g).getResultIntent());
        until("the goal", () -> held(jc).stream().anyMatch(r -> r.contains(n.after())));
    }

    @Test
    public void aRecreatedLiveTabStillTakesItsFilter() {
        LiveUi.freshDevice("live-jc-recreated");
        ActivityController<SoccerActivity> c = LiveUi.launchController();
        // The activity is recreated before any tab is chosen; exactly one fragment must remain.
        c.recreate();
        SoccerActivity a = c.get();
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        tab(a, 3);
        JcLiveScoresFragment jc = page(a, JcLiveScoresFragment.class);
        until("竞彩", () -> LiveUi.rows(jc).contains("[" + day(0).substring(0, 10) + "期]"));
        // At least one row must be 2.0 or more, so the filter below has something to remove.
        assertTrue(held(jc).toString(), held(jc).stream().anyMatch(r -> lowest(r) >= 2.0f));
        chooseOnly(a, jc, R.string.jc_odds_20_down);
        for (String row : held(jc)) {
            assertTrue(row, lowest(row) < 2.0f);
        }
    }

    /** Opens the filter with every tournament and only the odds bucket of this label chosen. */
    private static void chooseOnly(SoccerActivity a, JcLiveScoresFragment jc, int bucket) {
        Intent open = openFilter(a);
        JCFilter f = Robolectric.buildActivity(JCFilter.class, LiveUi.parcelled(open)).setup().get();
        GridView odds = f.findViewById(R.id.odds_gridview);
        f.findViewById(R.id.check_all).performClick();
        // Replacing "(%d)" with "(" turns the format string into the "name(" prefix of that
        // bucket's label.
        String keep = f.getString(bucket).replace("(%d)", "(");
        for (String label : labels(odds)) {
            // After check-all, every other label is tapped to deselect it, leaving only the wanted
            // bucket.
            if (!label.startsWith(keep)) {
                tapCell(odds, label);
            }
        }
        f.findViewById(R.id.top_bar_right).performClick();
        // Finishing shows the choice was accepted, not refused with a toast.
        assertTrue(f.isFinishing());
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        LiveUi.idle();
    }

    /** Taps the filter button of the live tab; the screen it started. */
    private static Intent openFilter(SoccerActivity a) {
        // The button is looked up in the view of the fragment LiveUi.soccer returns.
        LiveUi.soccer(a).getView().findViewById(R.id.filter).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // next one.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The lowest of a 竞彩 row's three odds (its last three words, "2.00↓"), 0 when not open. */
    private static float lowest(String row) {
        // Words are split on single spaces; the odds are the last three words.
        String[] w = row.split(" ");
        // The last word must be digits and dots plus at most one more character, such as an arrow.
        // A row ending in a team name, such as "山东鲁能", gives 0.
        if (!w[w.length - 1].matches("[0-9.]+.?")) {
            return 0f;
        }
        float low = Float.MAX_VALUE;
        for (int i = w.length - 3; i < w.length; i++) {
            // Stripping non-digit, non-dot characters turns "2.00↓" into 2.00; the row above gives
            // min(2.00, 3.25, 3.20) = 2.0.
            low = Math.min(low, Float.parseFloat(w[i].replaceAll("[^0-9.]", "")));
        }
        return low;
    }

    /** The odds bucket label (without its count) of a 竞彩 row, as JCFilter names the buckets. */
    private static String bucket(Activity f, String row) {
        float odds = lowest(row);
        // For example, 0 gives odds_no_down, 1.4 gives jc_odds_15_down, 1.9 gives jc_odds_20_down,
        // and both 2.0 and 3.2 give jc_odds_20_up.
        int label = odds == 0f ? R.string.odds_no_down : odds < 1.5f ? R.string.jc_odds_15_down
                : odds < 2.0f ? R.string.jc_odds_20_down : R.string.jc_odds_20_up;
        // The count placeholder is removed entirely, so the name matches the keys that counted
        // formats.
        return f.getString(label).replace("(%d)", "");
    }

    private static String label(List<String> labels, String prefix) {
        // The first label with the prefix is returned; with no match, get() throws
        // NoSuchElementException.
        return labels.stream().filter(l -> l.startsWith(prefix)).findFirst().get();
    }

    private static String onlyOf(String tournament) {
        return "[" + tournament + "]";
    }

    /** "name(count)" labels, sorted. */
    private static List<String> counted(Map<String, Integer> counts) {
        List<String> out = new ArrayList<>();
        // Map order does not matter, because the result is sorted before it is returned.
        counts.forEach((k, v) -> out.add(k + "(" + v + ")"));
        return sorted(out);
    }

    private static List<String> sorted(List<String> l) {
        // The list is copied, so the caller's list keeps its order; sort(null) uses natural String
        // order.
        List<String> out = new ArrayList<>(l);
        out.sort(null);
        return out;
    }
}
