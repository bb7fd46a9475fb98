/*
 * Drives the older main screen's odds tab under Robolectric and checks what it shows against the
 * data server's own answers. Each test fetches those answers itself with OldScreens.server for
 * today's date. Tests open the screen with OldScreens.openMain and reach the tab through oddsTab.
 * Server rows and shown rows are compared through the two matches helpers, which reduce both to
 * the same "home score away" strings. The clock, the forced-failure switch and the opened screens
 * are shared state, so tearDown resets all three after each test, while the server is started once
 * for the class.
 */
package com.ralrarix.soccermaster.old;

import static com.ralrarix.soccermaster.old.OldScreens.server;
import static com.ralrarix.soccermaster.old.OldScreens.swipe;
import static com.ralrarix.soccermaster.old.OldScreens.tap;
import static com.ralrarix.soccermaster.old.OldScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.MainActivity;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.filter.MatchFilter;
import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.activity.user.UserCenterActivity;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;
import com.ralrarix.soccermaster.utils.AppUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.LiveScoreActions;
import standin.StandInServer;

/** The older main screen's odds tab (Odds): today's odds, refresh, filter, the detail page, the user button. */
@RunWith(RobolectricTestRunner.class)
public class OldOddsTabTest {

    /**
     * Runs once before any test of the class, so every test talks to the same server.
     */
    @BeforeClass
    public static void startServer() {
        Waiter.server();
    }

    /**
     * Runs after every test, passed or failed, so a moved clock, a forced failure or an open main
     * screen cannot leak into the next test.
     */
    @After
    public void tearDown() {
        LiveScoreActions.clockReset();
        StandInServer.fail(null, false);
        OldScreens.closeMain();
    }

    @Test
    public void todaysOddsWithChangeArrowsAndPullRefreshes() throws Exception {
        // Pins the server's clock before the screen loads, so the screen's first fetch and the
        // server call below see the same data.
        LiveScoreActions.clockAt(1012, 30);
        MainActivity main = OldScreens.openMain();
        View odds = oddsTab(main);
        ExpandableListView list = (ExpandableListView) odds.findViewById(R.id.odds_list);
        JsonArray data = server("action=odds&date=" + LocalDate.now()).getAsJsonArray("Data");
        // Both sides go through matches, so team names are cut to four characters and an empty
        // score reads "VS" on each side alike.
        assertEquals(matches(data), matches(list));
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Group g of the adapter is taken to be match g of the server's Data array, and child c
        // its c-th odds line.
        for (int g = 0; g < data.size(); g++) {
            JsonArray lines = data.get(g).getAsJsonObject().getAsJsonArray("Odds");
            assertEquals(lines.size(), a.getChildrenCount(g));
            for (int c = 0; c < lines.size(); c++) {
                JsonObject line = lines.get(c).getAsJsonObject();
                View row = a.getChildView(g, c, false, null, list);
                assertEquals(line.get("BookMarkerName").getAsString(), text(row, R.id.book_marker_name));
                int change = line.get("LastChangeWin").getAsInt();
                // The expected cell is LastWin to two decimals plus an arrow from the sign of
                // LastChangeWin. For example, 1.5 with change 2 gives "1.50↑", with -1 gives
                // "1.50↓", and with 0 gives just "1.50".
                assertEquals(String.format("%.2f", line.get("LastWin").getAsFloat()) + (change > 0 ? "↑" : change < 0 ? "↓" : ""),
                        text(row, R.id.last_win));
            }
        }

        // Moving the clock changes the server's answer. The check below makes sure it really
        // differs, or the final assertion would pass without any reload.
        LiveScoreActions.clockAt(1012, 130);
        List<String> later = matches(server("action=odds&date=" + LocalDate.now()).getAsJsonArray("Data"));
        assertNotEquals(matches(data), later);
        SwipeRefreshLayout swip = (SwipeRefreshLayout) odds.findViewById(R.id.swip);
        swipe(swip);
        // swipe only starts the reload, so the list is read once the layout stops showing its
        // refreshing state.
        Waiter.until("refreshed odds", () -> !swip.isRefreshing());
        assertEquals(later, matches(list));
    }

    @Test
    public void filterKeepsOneTournament() throws Exception {
        MainActivity main = OldScreens.openMain();
        View odds = oddsTab(main);
        ExpandableListView list = (ExpandableListView) odds.findViewById(R.id.odds_list);
        // Distinct tournament names, in the order the server lists them; an empty Data array would
        // make get(0) throw.
        List<String> tournaments = new ArrayList<>();
        for (JsonElement m : server("action=odds&date=" + LocalDate.now()).getAsJsonArray("Data")) {
            String name = m.getAsJsonObject().get("UniqueTournamentName").getAsString();
            if (!tournaments.contains(name)) {
                tournaments.add(name);
            }
        }
        String kept = tournaments.get(0);

        // The top-bar right button starts the filter screen, and the intent it started is replayed
        // into a real MatchFilter so that its grid can be tapped.
        odds.findViewById(R.id.top_bar_right).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MatchFilter filter = Robolectric.buildActivity(MatchFilter.class, open).setup().get();
        // Every tournament but the kept one is tapped; with a single tournament the sub-list is
        // empty and nothing is tapped.
        for (String name : tournaments.subList(1, tournaments.size())) {
            tap((GridView) filter.findViewById(R.id.gridview), name);
        }
        filter.findViewById(R.id.top_bar_right).performClick();
        // Robolectric does not deliver activity results by itself, so the filter's result intent
        // is handed back to the main screen as RESULT_OK for the intent it was opened with.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Guards the loop below, which would pass vacuously with no groups.
        assertTrue(a.getGroupCount() > 0);
        for (int g = 0; g < a.getGroupCount(); g++) {
            assertEquals(kept, text(a.getGroupView(g, true, null, list), R.id.tournament_name));
        }
    }

    @Test
    public void tappingAMatchOrItsOddsOpensTheMatchsOddsPage() throws Exception {
        MainActivity main = OldScreens.openMain();
        ExpandableListView list = (ExpandableListView) oddsTab(main).findViewById(R.id.odds_list);
        JsonObject m = server("action=odds&date=" + LocalDate.now()).getAsJsonArray("Data").get(0).getAsJsonObject();
        // Both clicks must open this same detail URL, built from the first match's ids, names,
        // score and time, with "pl" and 0 as fixed arguments.
        String url = AppUtils.getLiveScoreDetailUrl(m.get("MatchID").getAsInt(), "pl",
                m.get("HomeTeamId").getAsInt(), m.get("AwayTeamId").getAsInt(), m.get("HomeTeamName").getAsString(),
                m.get("AwayTeamName").getAsString(), m.get("MatchScore").getAsString(), 0, m.get("MatchTime").getAsString());

        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.odds_group_item).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        // Child 1 of group 0 needs the first match to have at least two odds lines.
        // getNextStartedActivity already consumed the group's intent, so the next call returns the
        // child's.
        list.getExpandableListAdapter().getChildView(0, 1, false, null, list).findViewById(R.id.odds_child_item).performClick();
        assertEquals(url, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void userButtonOpensTheLoginScreenThenTheUserCentre() {
        // Logs out first, so the user button must lead to the login screen rather than the user
        // centre.
        LoginProxy.getInstance(AppContext.getInstance()).logout();
        MainActivity main = OldScreens.openMain();
        View user = oddsTab(main).findViewById(R.id.top_bar_left);
        user.performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());

        UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.login_user_name)).setText("zhangsan");
        ((EditText) screen.findViewById(R.id.login_user_pwd)).setText("123456");
        screen.findViewById(R.id.login_btn).performClick();
        // Login completes asynchronously, and the login screen is expected to have closed itself
        // once the session is recorded.
        Waiter.until("logged in", () -> AppData.getInstance().isUserLogin());
        assertTrue(screen.isFinishing());

        user.performClick();
        Intent centre = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), centre.getComponent().getClassName());
        UserCenterActivity profile = Robolectric.buildActivity(UserCenterActivity.class, centre).setup().get();
        // The profile loads after the screen starts, so the test waits for the fan count the
        // server returns for this account.
        Waiter.until("zhangsan's profile", () -> text(profile.findViewById(R.id.fans_num), R.id.fans_num).equals("12"));
        assertFalse(text(profile.findViewById(R.id.center_user_name), R.id.center_user_name).isEmpty());
        // Logs out again so that the next test does not start with a session.
        LoginProxy.getInstance(AppContext.getInstance()).logout();
        assertFalse(AppData.getInstance().isUserLogin());
    }

    @Test
    public void failedOddsShowTheNoDataViewThatLoadsAgainWhenTapped() throws Exception {
        // Odds requests fail from the first load, so the tab shows its no-data view instead of the
        // list. oddsTab cannot be used here because it waits for the list.
        StandInServer.fail("odds", true);
        MainActivity main = OldScreens.openMain();
        main.findViewById(R.id.icon_rg_odds).performClick();
        Waiter.until("the odds tab", () -> main.getSupportFragmentManager().findFragmentByTag("Odds") != null);
        View odds = main.getSupportFragmentManager().findFragmentByTag("Odds").getView();
        Waiter.until("the no-data view", () -> odds.findViewById(R.id.reload) != null);
        // Failures are lifted before the tap, so the reload is expected to succeed and replace the
        // no-data view with the list.
        StandInServer.fail(null, false);
        odds.findViewById(R.id.reload).performClick();
        Waiter.until("today's odds", () -> odds.findViewById(R.id.odds_list) != null);
        assertEquals(matches(server("action=odds&date=" + LocalDate.now()).getAsJsonArray("Data")),
                matches((ExpandableListView) odds.findViewById(R.id.odds_list)));
    }

    /** Taps the odds tab; its view once today's odds arrived. */
    private static View oddsTab(MainActivity main) {
        // Two waits are needed: the fragment is added asynchronously, and its list exists only
        // once the odds have arrived.
        main.findViewById(R.id.icon_rg_odds).performClick();
        Waiter.until("the odds tab", () -> main.getSupportFragmentManager().findFragmentByTag("Odds") != null);
        View odds = main.getSupportFragmentManager().findFragmentByTag("Odds").getView();
        Waiter.until("today's odds", () -> odds.findViewById(R.id.odds_list) != null);
        return odds;
    }

    /** Each match as "home score away", as the server sends it. */
    private static List<String> matches(JsonArray data) {
        List<String> rows = new ArrayList<>();
        for (JsonElement e : data) {
            JsonObject m = e.getAsJsonObject();
            String score = m.get("MatchScore").getAsString();
            // For example, home "Barcelona", an empty score and away "Real" give "Barc VS Real",
            // the same string the shown row yields.
            rows.add(cut(m.get("HomeTeamName").getAsString()) + " " + (score.isEmpty() ? "VS" : score) + " "
                    + cut(m.get("AwayTeamName").getAsString()));
        }
        return rows;
    }

    /**
     * Keeps the first four characters, so "Barcelona" becomes "Barc", while a name of four
     * characters or fewer is unchanged.
     */
    private static String cut(String name) {
        return name.length() > 4 ? name.substring(0, 4) : name;
    }

    /** Each match row as shown. */
    private static List<String> matches(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Each group's row is built afresh (null convertView), so its texts can be read
            // whether or not the row is on screen.
            View row = a.getGroupView(g, true, null, list);
            rows.add(text(row, R.id.odds_home_name) + " " + text(row, R.id.odds_match_score) + " " + text(row, R.id.odds_away_name));
        }
        return rows;
    }
}
