/*
 * Robolectric tests for MainActivity's live tab. Each test waits through liveList until the
 * pull-to-refresh ExpandableListView has its first day, then compares its rows with the JSON from
 * OldScreens.server for "action=matches". rows and scores read a group's child rows into
 * "tournament home-team" strings or a home-team-to-score map. MatchFilter is built from the intent
 * MainActivity starts, and its result is handed back through receiveResult. Several tests move the
 * clock with clockAt and then let real time pass with settle so the screen's polling picks up the
 * change.
 */
package com.ralrarix.soccermaster.old;

import static com.ralrarix.soccermaster.old.OldScreens.drag;
import static com.ralrarix.soccermaster.old.OldScreens.idleFor;
import static com.ralrarix.soccermaster.old.OldScreens.server;
import static com.ralrarix.soccermaster.old.OldScreens.tap;
import static com.ralrarix.soccermaster.old.OldScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralrarix.soccermaster.MainActivity;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.filter.MatchFilter;
import com.ralrarix.soccermaster.fragment.livescore.DateAdapter;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshBase;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.LiveScoreActions;

/** The older main screen's live tab (LiveScoresFragment): days of matches, the date column, filter, live scores. */
@RunWith(RobolectricTestRunner.class)
public class OldLiveTabTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before the class's tests, so every test can query the server.
        Waiter.server();
    }

    @After
    public void tearDown() {
        // Resets the clock that some tests move, and closes the main screen after each test.
        LiveScoreActions.clockReset();
        OldScreens.closeMain();
    }

    @Test
    public void todayByTournamentWithDateColumnAndPullsForNeighbourDays() throws Exception {
        MainActivity main = OldScreens.openMain();
        ExpandableListView list = liveList(main);
        // LocalDate.toString gives the yyyy-MM-dd form, which is used both in the query and as the
        // expected group title.
        String today = LocalDate.now().toString();
        JsonObject data = server("action=matches&date=" + today).getAsJsonObject("Data");
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        // On first load only today's group exists.
        assertEquals(1, shown.getGroupCount());
        assertEquals(today, text(shown.getGroupView(0, true, null, list), R.id.item_group_title));
        List<String> expected = new ArrayList<>();
        // Expected rows come from the first DayMatches entry, tournament by tournament, in server
        // order.
        for (JsonElement t : data.getAsJsonArray("DayMatches").get(0).getAsJsonObject().getAsJsonArray("TournamentList")) {
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("MatchList")) {
                expected.add(t.getAsJsonObject().get("UniqueTournamentName").getAsString() + " "
                        + m.getAsJsonObject().get("HomeTeamName").getAsString());
            }
        }
        assertEquals(expected, rows(list, 0));

        ListView dates = (ListView) main.findViewById(R.id.date_listview);
        JsonArray days = data.getAsJsonArray("MatchDateList");
        // The date column has one entry per MatchDateList date.
        assertEquals(days.size(), dates.getAdapter().getCount());
        idleFor(600);
        // JsonPrimitive equality finds today's position. It yields -1 if the date list does not
        // contain today.
        int todayAt = days.asList().indexOf(new JsonPrimitive(today));
        assertEquals(todayAt, ((DateAdapter) dates.getAdapter()).getSelectItem());

        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_list);
        // Pulling from the top loads the day before, which becomes group 0, so the count rises to
        // 2.
        drag(pull, true);
        Waiter.until("the day before", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        // Reads through shown, the adapter fetched before the pull, so this also requires the list
        // to keep that same adapter and update it.
        assertEquals(days.get(todayAt - 1).getAsString(), text(shown.getGroupView(0, true, null, list), R.id.item_group_title));
        assertEquals(todayAt - 1, ((DateAdapter) dates.getAdapter()).getSelectItem());

        // Scrolls to the last row so the bottom pull is allowed, then loads the day after as group
        // 2.
        list.setSelection(list.getCount() - 1);
        idleFor(100);
        drag(pull, false);
        Waiter.until("the day after", () -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals(days.get(todayAt + 1).getAsString(), text(shown.getGroupView(2, true, null, list), R.id.item_group_title));
    }

    @Test
    public void filterKeepsOnlyTheChosenTournament() {
        MainActivity main = OldScreens.openMain();
        ExpandableListView list = liveList(main);
        List<String> before = rows(list, 0);
        // Keeps the tournament of the last row; splitting on the first space takes the tournament
        // part of the row string.
        String kept = before.get(before.size() - 1).split(" ")[0];

        main.findViewById(R.id.top_bar_right).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchFilter.class.getName(), open.getComponent().getClassName());
        MatchFilter filter = Robolectric.buildActivity(MatchFilter.class, open).setup().get();
        GridView grid = (GridView) filter.findViewById(R.id.gridview);
        // Deselects every tournament that has a row today, so that nothing is left selected.
        for (String row : before) {
            if (isSelected(grid, row.split(" ")[0])) {
                tap(grid, row.split(" ")[0]);
            }
        }
        filter.findViewById(R.id.top_bar_right).performClick();
        // Confirming with nothing chosen keeps the filter open and shows the filter_tip toast
        // instead.
        assertFalse(filter.isFinishing());
        assertEquals(filter.getString(R.string.filter_tip), ShadowToast.getTextOfLatestToast());
        // Selects only the kept tournament, then confirms and forwards the result to MainActivity.
        tap(grid, kept);
        filter.findViewById(R.id.top_bar_right).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        Waiter.until("filtered", () -> true);

        List<String> after = rows(list, 0);
        assertTrue(after.size() > 0 && after.size() < before.size());
        for (String row : after) {
            assertTrue(row, row.startsWith(kept + " "));
        }
    }

    @Test
    public void runningScoresFollowTheServersClock() throws Exception {
        LiveScoreActions.clockAt(1012, 30);
        MainActivity main = OldScreens.openMain();
        ExpandableListView list = liveList(main);
        Map<String, String> before = scores(list);

        LiveScoreActions.clockAt(1012, 130);
        Map<String, String> now = new HashMap<>();
        // Builds the expected map the way the list shows it: an empty score becomes 未开始, and
        // otherwise ":" becomes " - ". For example, "1:0" becomes "1 - 0".
        for (JsonElement t : server("action=matches&date=" + LocalDate.now()).getAsJsonObject("Data")
                .getAsJsonArray("DayMatches").get(0).getAsJsonObject().getAsJsonArray("TournamentList")) {
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("MatchList")) {
                String score = m.getAsJsonObject().get("MatchScore").getAsString();
                now.put(m.getAsJsonObject().get("HomeTeamName").getAsString(),
                        score.isEmpty() ? "未开始" : score.replace(":", " - "));
            }
        }
        // The moved clock must change at least one score, or the following wait would prove
        // nothing.
        assertNotEquals(before, now);
        Waiter.until("the new scores", () -> scores(list).equals(now));
    }

    @Test
    public void aHiddenTournamentsScoresAreKeptUpWhileHidden() throws Exception {
        LiveScoreActions.clockAt(1012, 30);
        MainActivity main = OldScreens.openMain();
        ExpandableListView list = liveList(main);
        String hidden = null;
        // Takes the tournament of the last row whose home team is 巴塞罗那; it stays null if there is
        // none.
        for (String row : rows(list, 0)) {
            hidden = row.endsWith(" 巴塞罗那") ? row.split(" ")[0] : hidden;
        }
        settle(6000); // its first poll: the state the next ones tell the changes since
        String before = scores(list).get("巴塞罗那");
        // choose toggles that tournament's cell, so its rows drop out of today's list.
        choose(main, hidden);
        assertFalse(rows(list, 0).contains(hidden + " 巴塞罗那"));

        LiveScoreActions.clockAt(1012, 130);
        settle(11000); // the poll that tells the change, and the next
        // The second choose toggles the tournament back so its row can be read again.
        choose(main, hidden);
        String score = null;
        // The expected score is that of the match with MatchId 1012, the last such match winning,
        // with ":" turned into " - ".
        for (JsonElement t : server("action=matches&date=" + LocalDate.now()).getAsJsonObject("Data")
                .getAsJsonArray("DayMatches").get(0).getAsJsonObject().getAsJsonArray("TournamentList")) {
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("MatchList")) {
                score = m.getAsJsonObject().get("MatchId").getAsInt() == 1012
                        ? m.getAsJsonObject().get("MatchScore").getAsString().replace(":", " - ") : score;
            }
        }
        assertNotEquals(before, score);
        // The row shows the new score on reappearing, so polls must have updated it while it was
        // filtered out.
        assertEquals(score, scores(list).get("巴塞罗那"));
    }

    @Test
    public void aPollThatChangesAScoreLeavesTheListScrolled() throws Exception {
        LiveScoreActions.clockAt(1012, 30);
        MainActivity main = OldScreens.openMain();
        ExpandableListView list = liveList(main);
        settle(6000); // its first poll: the state the next ones tell the changes since
        String before = scores(list).get("巴塞罗那");
        // Scrolls to the end; the first visible position above 0 proves the list really scrolled.
        list.setSelection(list.getCount() - 1);
        settle(100);
        assertTrue(list.getFirstVisiblePosition() > 0);

        LiveScoreActions.clockAt(1012, 130);
        settle(11000); // the poll that tells the change, and the next
        assertNotEquals(before, scores(list).get("巴塞罗那"));
        // After the poll that changed the score, the list is still scrolled away from the top.
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    @Test
    public void theLiveTabsViewMadeAgainShowsTodayOnce() {
        MainActivity main = OldScreens.openMain();
        ExpandableListView list = liveList(main);
        List<String> today = rows(list, 0);
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment live = fm.findFragmentByTag("LiveScoresFragment");
        // Detach then attach destroys and rebuilds the fragment's view, and
        // executePendingTransactions runs each step at once.
        fm.beginTransaction().detach(live).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(live).commit();
        fm.executePendingTransactions();
        ExpandableListView again = liveList(main);
        // The rebuilt view holds today once, with the same rows, not a second copy of the day.
        assertEquals(1, again.getExpandableListAdapter().getGroupCount());
        assertEquals(today, rows(again, 0));
    }

    /** Taps the tournament's cell in the filter and confirms. */
    private static void choose(MainActivity main, String tournament) {
        // Does not assert that the filter finished; it forwards the result and idles so the list
        // updates before the caller reads it.
        main.findViewById(R.id.top_bar_right).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MatchFilter filter = Robolectric.buildActivity(MatchFilter.class, open).setup().get();
        tap((GridView) filter.findViewById(R.id.gridview), tournament);
        filter.findViewById(R.id.top_bar_right).performClick();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idleFor(50);
    }

    /** Lets the screen's 5 s polls run for that long. */
    private static void settle(long ms) throws InterruptedException {
        // Uses a wall-clock deadline. Each pass idles the looper 50 ms and sleeps 50 ms of real
        // time, so both scheduled tasks and real network replies progress. For example,
        // settle(6000) makes about 60 passes.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idleFor(50);
            Thread.sleep(50);
        }
    }

    /** The live tab's match list, once a day's matches arrived. */
    private static ExpandableListView liveList(MainActivity main) {
        // Waits until the pull-to-refresh view exists and its inner ExpandableListView has at
        // least one group.
        Waiter.until("the live list", () -> main.findViewById(R.id.pull_refresh_list) != null
                && ((ExpandableListView) ((PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_list))
                .getRefreshableView()).getExpandableListAdapter().getGroupCount() > 0);
        return (ExpandableListView) ((PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** A day's rows as "tournament home-team". */
    private static List<String> rows(ExpandableListView list, int group) {
        // A null convertView makes each row view newly built by the adapter.
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getChildrenCount(group); i++) {
            View row = a.getChildView(group, i, false, null, list);
            rows.add(text(row, R.id.unitouname) + " " + text(row, R.id.home_team_name));
        }
        return rows;
    }

    /** Today's rows: home team -> the score shown. */
    private static Map<String, String> scores(ExpandableListView list) {
        // Reads only group 0, today's rows. A repeated home team name keeps the last score put.
        ExpandableListAdapter a = list.getExpandableListAdapter();
        Map<String, String> scores = new HashMap<>();
        for (int i = 0; i < a.getChildrenCount(0); i++) {
            View row = a.getChildView(0, i, false, null, list);
            scores.put(text(row, R.id.home_team_name), text(row, R.id.match_score));
        }
        return scores;
    }

    /**
     * Returns false when no cell carries the name.
     */
    private static boolean isSelected(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text(cell, R.id.match_name).equals(name)) {
                return cell.findViewById(R.id.match_selected).isSelected();
            }
        }
        return false;
    }
}
