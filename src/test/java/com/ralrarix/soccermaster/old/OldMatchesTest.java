/*
 * Robolectric tests for the matches tab and for MatchesActivity, the per-tournament screen.
 * matchesTab opens the tab and returns its ViewPager, whose titles are compared with
 * "action=tournament" data and with the user channels ChannelManage stores. ChannelActivity is
 * built from the intent MainActivity starts, and its result is handed back through receiveResult.
 * MatchesActivity is opened with tournamentId and tournamentName extras, and its MatchPage is
 * found by the tag "MatchPage" plus the id. tab switches the page's four tabs, and table, players,
 * rounds and cells read the visible child fragment's lists. StandInServer.fail and
 * LiveScoreActions.clockAt shape the server's answers.
 */
package com.ralrarix.soccermaster.old;

import static com.ralrarix.soccermaster.old.OldScreens.server;
import static com.ralrarix.soccermaster.old.OldScreens.swipe;
import static com.ralrarix.soccermaster.old.OldScreens.tap;
import static com.ralrarix.soccermaster.old.OldScreens.text;
import static com.ralrarix.soccermaster.old.OldScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.MainActivity;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.ChannelActivity;
import com.ralrarix.soccermaster.activity.matches.MatchesActivity;
import com.ralrarix.soccermaster.bean.ChannelItem;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.fragment.matches.MatchPage;
import com.ralrarix.soccermaster.utils.ChannelManage;
import com.ralrarix.soccermaster.utils.db.SQLHelper;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LiveScoreActions;
import standin.StandInServer;

/** The older main screen's matches tab (Matches, ChannelActivity) and a tournament's pages (MatchesActivity, MatchPage). */
@RunWith(RobolectricTestRunner.class)
public class OldMatchesTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before the class's tests, so every test can query the server.
        Waiter.server();
    }

    @After
    public void tearDown() {
        // Clears any failure a test set on the server, resets the clock and closes the main
        // screen, so later tests start from normal answers.
        LiveScoreActions.clockReset();
        StandInServer.fail(null, false);
        OldScreens.closeMain();
    }

    @Test
    public void tournamentsBecomeStoredTabsAndTheChannelEditorMovesThem() throws Exception {
        MainActivity main = OldScreens.openMain();
        ViewPager pager = matchesTab(main);
        List<String> tournaments = new ArrayList<>();
        // Tournaments in server order. Both the pager titles and the stored user channels must
        // match them exactly.
        for (JsonElement t : server("action=tournament").getAsJsonArray("Data")) {
            tournaments.add(t.getAsJsonObject().get("UniqueTournamentName").getAsString());
        }
        assertEquals(tournaments, titles(pager));
        assertEquals(tournaments, names(ChannelManage.getManage(new SQLHelper(AppContext.getInstance())).getUserChannel()));
        String tabs = texts(main.findViewById(R.id.tabs));
        // The tab strip's texts are checked for each name framed by "|" on both sides, so one name
        // cannot match inside a longer one.
        for (String t : tournaments) {
            assertTrue(tabs.contains("|" + t + "|"));
        }

        // The down arrow starts ChannelActivity. That activity is built from the started intent so
        // it shares the extras and the channel database.
        main.findViewById(R.id.arrows_down).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, open).setup().get();
        String first = tournaments.get(0);
        tap((GridView) channels.findViewById(R.id.user_gridview), first);
        assertEquals(Arrays.asList(first), names(ChannelManage.getManage(new SQLHelper(channels)).getOtherChannel()));
        tap((GridView) channels.findViewById(R.id.other_gridview), first);
        channels.findViewById(R.id.top_bar_left).performClick();
        // Leaving through top_bar_left must set RESULT_OK. That result is then forwarded to
        // MainActivity so it rebuilds its tabs.
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        Waiter.until("the tabs", () -> true);

        List<String> moved = new ArrayList<>(tournaments.subList(1, tournaments.size()));
        moved.add(first);
        assertEquals(moved, titles(pager));
        // The pager ends on the last page, which now holds the moved tournament. That page's
        // standings have one round titled A组积分榜.
        assertEquals(moved.size() - 1, pager.getCurrentItem());
        assertTrue(texts(main.findViewById(R.id.tabs)).contains("|" + first + "|"));
        assertEquals(Arrays.asList("A组积分榜"), cupStandings(shownPage(pager)));
    }

    @Test
    public void afterTheFirstChannelIsRemovedTheFirstPageShowsTheNextTournament() {
        MainActivity main = OldScreens.openMain();
        ViewPager pager = matchesTab(main);
        assertEquals(Arrays.asList("A组积分榜"), cupStandings(shownPage(pager)));

        main.findViewById(R.id.arrows_down).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, open).setup().get();
        // Removes 欧冠 from the user channels, so the first page must now belong to 英超.
        tap((GridView) channels.findViewById(R.id.user_gridview), "欧冠");
        channels.findViewById(R.id.top_bar_left).performClick();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);

        assertEquals("英超", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        Waiter.until("英超's table", () -> shownPage(pager).findViewById(R.id.scoreboard_list) != null);
        // The first page's content frame holds exactly one child, so 英超's table is not stacked
        // with another view.
        assertEquals(1, ((ViewGroup) shownPage(pager).findViewById(R.id.content_frame)).getChildCount());
        String table = table(shownPage(pager)).toString();
        // Each team is framed by spaces within the joined rows, so a name must fill the whole team
        // column.
        for (String team : Arrays.asList("曼联", "切尔西", "利物浦", "阿森纳")) {
            assertTrue(table, table.contains(" " + team + " "));
        }
    }

    @Test
    public void aTournamentsTableFixturesScorersAndAssistsEachRefreshByPulling() {
        LiveScoreActions.clockAt(1011, 120); // 1011 ended, 1015 not begun
        Intent open = new Intent(AppContext.getInstance(), MatchesActivity.class)
                .putExtra("tournamentId", 1).putExtra("tournamentName", "英超");
        MatchesActivity activity = Robolectric.buildActivity(MatchesActivity.class, open).setup().get();
        assertEquals("英超", text(activity.findViewById(R.id.top_bar_middle), R.id.top_bar_middle));
        // The tag is "MatchPage" followed by the tournamentId extra, here 1.
        MatchPage page = (MatchPage) activity.getSupportFragmentManager().findFragmentByTag("MatchPage1");

        Waiter.until("the table", () -> shown(page).findViewById(R.id.scoreboard_list) != null);
        assertEquals(Arrays.asList("1 曼联 6", "2 利物浦 3", "3 切尔西 0", "4 阿森纳 0"), table(shown(page)));
        GridView legend = (GridView) shown(page).findViewById(R.id.integral_gv);
        // The legend is sorted first so that the check does not depend on the grid's cell order.
        assertEquals(Arrays.asList("洲际赛事", "降级"), sorted(cells(legend, R.id.promotion_name)));

        tab(activity, R.id.fixtures);
        Waiter.until("the fixtures", () -> shown(page).findViewById(R.id.tournament_matches) != null);
        ExpandableListView rounds = (ExpandableListView) shown(page).findViewById(R.id.tournament_matches);
        // Only round 11 is expanded. Its second match has not begun, so its score cell reads VS.
        assertEquals(Arrays.asList("第10轮赛程", "+第11轮赛程", "第12轮赛程"), rounds(rounds));
        assertEquals("VS", text(rounds.getExpandableListAdapter().getChildView(1, 1, false, null, rounds), R.id.child_score));

        tab(activity, R.id.top_scorers);
        Waiter.until("the scorers", () -> shown(page).findViewById(R.id.goals_list) != null);
        assertEquals(Arrays.asList("1 罗伯茨 2", "2 哈里斯 2", "3 沃克 1", "4 格林 1", "5 汤普森 1"), players(shown(page)));

        tab(activity, R.id.assists);
        Waiter.until("the assists", () -> shown(page).findViewById(R.id.goals_list) != null);
        assertEquals(Arrays.asList("1 哈里斯 2", "2 罗伯茨 1", "2 伍德 1"), players(shown(page)));

        LiveScoreActions.clockAt(1015, 120); // 1015 ended too
        // Pulling the assists list reloads it after the clock move; the wait ends once a fourth
        // row arrives.
        swipe((SwipeRefreshLayout) shown(page).findViewById(R.id.swip_goals));
        Waiter.until("new assists", () -> players(shown(page)).size() == 4);
        assertEquals(Arrays.asList("1 哈里斯 2", "2 罗伯茨 1", "2 沃克 1", "2 伍德 1"), players(shown(page)));

        tab(activity, R.id.top_scorers);
        swipe((SwipeRefreshLayout) shown(page).findViewById(R.id.swip_goals));
        Waiter.until("new scorers", () -> players(shown(page)).size() == 6);
        assertEquals("4 贝克 1", players(shown(page)).get(3));

        tab(activity, R.id.fixtures);
        swipe((SwipeRefreshLayout) shown(page).findViewById(R.id.swip_matches));
        // rounds is the list view fetched earlier, so the fixtures tab must keep that view across
        // the refresh. After the refresh round 12 is the expanded one, and round 11's second match
        // now shows 1-0.
        Waiter.until("new fixtures", () -> rounds(rounds).contains("+第12轮赛程"));
        assertEquals("1-0", text(rounds.getExpandableListAdapter().getChildView(1, 1, false, null, rounds), R.id.child_score));

        tab(activity, R.id.scoreboard);
        swipe((SwipeRefreshLayout) shown(page).findViewById(R.id.swip));
        // The wait ends once 切尔西 reaches second place on 3 points.
        Waiter.until("the new table", () -> table(shown(page)).get(1).equals("2 切尔西 3"));
        assertEquals(Arrays.asList("1 曼联 6", "2 切尔西 3", "3 利物浦 3", "4 阿森纳 0"), table(shown(page)));
    }

    @Test
    public void aTournamentsTabsComeBackWithTheirDataWhenTheScreenIsRecreated() {
        Intent open = new Intent(AppContext.getInstance(), MatchesActivity.class)
                .putExtra("tournamentId", 1).putExtra("tournamentName", "英超");
        ActivityController<MatchesActivity> c = Robolectric.buildActivity(MatchesActivity.class, open).setup();
        MatchPage page = (MatchPage) c.get().getSupportFragmentManager().findFragmentByTag("MatchPage1");
        Waiter.until("the table", () -> shown(page).findViewById(R.id.scoreboard_list) != null);
        // Visits every tab once before recreating, so that each has loaded data to come back with.
        List<String> table = table(shown(page));
        tab(c.get(), R.id.fixtures);
        Waiter.until("the fixtures", () -> shown(page).findViewById(R.id.tournament_matches) != null);
        tab(c.get(), R.id.top_scorers);
        Waiter.until("the scorers", () -> shown(page).findViewById(R.id.goals_list) != null);
        List<String> scorers = players(shown(page));
        tab(c.get(), R.id.assists);
        Waiter.until("the assists", () -> shown(page).findViewById(R.id.goals_list) != null);
        List<String> assists = players(shown(page));
        tab(c.get(), R.id.scoreboard);

        c.recreate();
        MatchPage again = (MatchPage) c.get().getSupportFragmentManager().findFragmentByTag("MatchPage1");
        Waiter.until("the table again", () -> shown(again).findViewById(R.id.scoreboard_list) != null);
        assertEquals(table, table(shown(again)));
        // After recreation the page's content frame holds all four tab views, not just the shown
        // one.
        assertEquals(4, ((ViewGroup) again.getView().findViewById(R.id.content_frame)).getChildCount());
        tab(c.get(), R.id.fixtures);
        Waiter.until("the fixtures again", () -> shown(again).findViewById(R.id.tournament_matches) != null);
        tab(c.get(), R.id.top_scorers);
        Waiter.until("the scorers again", () -> shown(again).findViewById(R.id.goals_list) != null);
        assertEquals(scorers, players(shown(again)));
        tab(c.get(), R.id.assists);
        Waiter.until("the assists again", () -> shown(again).findViewById(R.id.goals_list) != null);
        assertEquals(assists, players(shown(again)));
        // Tears the activity down here, since tearDown only closes the main screen.
        c.pause().stop().destroy();
    }

    @Test
    public void aTabWhoseFirstLoadFailsShowsTheNoDataViewThatLoadsAgainWhenTapped() {
        Intent open = new Intent(AppContext.getInstance(), MatchesActivity.class)
                .putExtra("tournamentId", 1).putExtra("tournamentName", "英超");
        // Each tab's first load is made to fail before that tab is opened. failsThenLoads clears
        // the failure before tapping reload.
        StandInServer.fail("integral", true);
        ActivityController<MatchesActivity> c = Robolectric.buildActivity(MatchesActivity.class, open).setup();
        MatchPage page = (MatchPage) c.get().getSupportFragmentManager().findFragmentByTag("MatchPage1");
        // null opens nothing, because the first tab already loads when the activity is set up.
        failsThenLoads(page, null, R.id.scoreboard_list);
        StandInServer.fail("match", false);
        failsThenLoads(page, () -> tab(c.get(), R.id.fixtures), R.id.tournament_matches);
        StandInServer.fail("goals", true);
        failsThenLoads(page, () -> tab(c.get(), R.id.top_scorers), R.id.goals_list);
        StandInServer.fail("assists", false);
        failsThenLoads(page, () -> tab(c.get(), R.id.assists), R.id.goals_list);
        c.pause().stop().destroy();
    }

    /** Opens a tab (or not: the first), whose load fails, then taps its no-data view once the server answers. */
    private static void failsThenLoads(MatchPage page, Runnable open, int list) {
        // The order matters: wait for the reload view, clear the failure, then tap. Otherwise the
        // reload would fail again.
        if (open != null) {
            open.run();
        }
        Waiter.until("the no-data view", () -> shown(page).findViewById(R.id.reload) != null);
        StandInServer.fail(null, false);
        shown(page).findViewById(R.id.reload).performClick();
        Waiter.until("the list", () -> shown(page).findViewById(list) != null);
    }

    @Test
    public void offlineATournamentShowsNoOtherTournamentsTable() {
        MatchPage england = tournament(1, "英超");
        Waiter.until("英超's table", () -> shown(england).findViewById(R.id.scoreboard_list) != null);
        // Points the data URL at port 1 on loopback so that every later data request fails, and
        // keeps the old value so finally can restore it.
        String online = HttpConfig.HTTP_DATA_SERVER_URL;
        HttpConfig.HTTP_DATA_SERVER_URL = "http://127.0.0.1:1/Ajax/Soccer.ashx";
        List<Request<?>> failed = new ArrayList<>();
        // Volley calls this listener when a request finishes, whether it succeeded or failed. It
        // records the requests sent to the unreachable URL.
        RequestQueue.RequestFinishedListener<Object> ended = r -> {
            if (r.getUrl().startsWith(HttpConfig.HTTP_DATA_SERVER_URL)) {
                failed.add(r);
            }
        };
        VolleyUtil.getInstance().getRequestQueue().addRequestFinishedListener(ended);
        try {
            MatchPage spain = tournament(2, "西甲");
            Waiter.until("西甲's failed load", () -> !failed.isEmpty());
            // Once 西甲's request has ended, its page must not show a table, in particular not 英超's
            // loaded earlier.
            assertNull(shown(spain).findViewById(R.id.scoreboard_list));
        } finally {
            // Restores the URL and removes the listener even when an assertion fails, so later
            // tests reach the server again.
            HttpConfig.HTTP_DATA_SERVER_URL = online;
            VolleyUtil.getInstance().getRequestQueue().removeRequestFinishedListener(ended);
        }
    }

    /** Opens a tournament's pages as the customised list does; its page. */
    private static MatchPage tournament(int id, String name) {
        // Builds the same intent extras that MatchesActivity reads, and finds the page under the
        // tag "MatchPage" plus the id.
        Intent open = new Intent(AppContext.getInstance(), MatchesActivity.class)
                .putExtra("tournamentId", id).putExtra("tournamentName", name);
        MatchesActivity activity = Robolectric.buildActivity(MatchesActivity.class, open).setup().get();
        return (MatchPage) activity.getSupportFragmentManager().findFragmentByTag("MatchPage" + id);
    }

    /** Taps one of a tournament's tabs (standings, fixtures, scorers, assists). */
    private static void tab(MatchesActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the looper briefly so the tab switch runs before the caller waits on the new tab.
        OldScreens.idleFor(10);
    }

    /** Taps the matches tab; its pager once the tournaments arrived. */
    private static ViewPager matchesTab(MainActivity main) {
        main.findViewById(R.id.icon_rg_matches).performClick();
        // Waits until the pager exists and has attached at least one page view.
        Waiter.until("the matches tabs", () -> main.findViewById(R.id.content_pager) != null
                && ((ViewPager) main.findViewById(R.id.content_pager)).getChildCount() > 0);
        return (ViewPager) main.findViewById(R.id.content_pager);
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        // Reads titles from the adapter, which covers every page, including those without a view
        // yet.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    private static List<String> names(List<ChannelItem> channels) {
        List<String> names = new ArrayList<>();
        for (ChannelItem c : channels) {
            names.add(c.getName());
        }
        return names;
    }

    /** The view of the pager's current page (the adapter hands back the page it holds there). */
    private static View shownPage(ViewPager pager) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** The view of the tournament page's shown tab. */
    private static View shown(MatchPage page) {
        // Returns the first visible child's view and fails if no tab is visible.
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** A cup's standings rounds as shown, once they arrived. */
    private static List<String> cupStandings(View page) {
        // Waits for the cup list, then asserts that every round group has four children while
        // collecting the round titles.
        Waiter.until("the cup rounds", () -> page.findViewById(R.id.integral_list) != null);
        ExpandableListView cup = (ExpandableListView) page.findViewById(R.id.integral_list);
        List<String> rounds = new ArrayList<>();
        for (int g = 0; g < cup.getExpandableListAdapter().getGroupCount(); g++) {
            rounds.add(text(cup.getExpandableListAdapter().getGroupView(g, true, null, cup), R.id.integral_round_num));
            assertEquals(4, cup.getExpandableListAdapter().getChildrenCount(g));
        }
        return rounds;
    }

    /** A league table's rows as "position team points". */
    private static List<String> table(View page) {
        // Builds every row with a null convertView, so rows off screen are read as well.
        ListView list = (ListView) page.findViewById(R.id.scoreboard_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.position_total_txt) + " " + text(row, R.id.team_name) + " " + text(row, R.id.points_total));
        }
        return rows;
    }

    /** Scorer or assist rows as "rank player count". */
    private static List<String> players(View page) {
        // Reads every scorer or assist row with a null convertView, whether on screen or not.
        ListView list = (ListView) page.findViewById(R.id.goals_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.goals_position_total) + " " + text(row, R.id.goals_player_name) + " " + text(row, R.id.goals_total));
        }
        return rows;
    }

    /** Round titles, "+" marking the open ones. */
    private static List<String> rounds(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> rounds = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // isGroupExpanded reports the list's real state, since the false passed to
            // getGroupView only affects how the row is drawn.
            rounds.add((list.isGroupExpanded(g) ? "+" : "") + text(a.getGroupView(g, false, null, list), R.id.match_round_num));
        }
        return rounds;
    }

    private static List<String> cells(GridView grid, int id) {
        // Reads the given text view of every cell, in adapter order.
        ListAdapter a = grid.getAdapter();
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            cells.add(text(a.getView(i, null, grid), id));
        }
        return cells;
    }

    private static List<String> sorted(List<String> l) {
        // Sorts a copy in natural order, since a null comparator means natural order, and leaves
        // the caller's list unchanged.
        List<String> s = new ArrayList<>(l);
        s.sort(null);
        return s;
    }
}
