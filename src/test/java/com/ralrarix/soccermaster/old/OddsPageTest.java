/*
 * Robolectric tests that attach an OddsPage to the running MainActivity and compare what its tabs
 * list with the JSON that OldScreens.server returns for "action=todayodds". host adds the page and
 * waits for its first list. tab clicks a tab button and idles the looper, and shown/shownList find
 * whichever child fragment is visible. The two homes overloads turn server data and list rows into
 * comparable lists of home team names. filter drives the filter activity started from the page's
 * popup menu and hands its result back to MainActivity.
 */
package com.ralrarix.soccermaster.old;

import static com.ralrarix.soccermaster.old.OldScreens.server;
import static com.ralrarix.soccermaster.old.OldScreens.tap;
import static com.ralrarix.soccermaster.old.OldScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrarix.soccermaster.MainActivity;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.filter.EventFilter;
import com.ralrarix.soccermaster.fragment.odds.OddsConfiger;
import com.ralrarix.soccermaster.fragment.odds.OddsPage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import java.util.function.Predicate;

import standin.LiveScoreActions;

/** The other version's odds screen (OddsPage), hosted as MainActivity hosts its tabs: states, attention, filters. */
@RunWith(RobolectricTestRunner.class)
public class OddsPageTest {

    /**
     * Runs once before any test in the class, so every test can query the server.
     */
    @BeforeClass
    public static void startServer() {
        Waiter.server();
    }

    /**
     * Runs after each test, so a clock moved by clockAt and the opened main screen do not leak
     * into the next test.
     */
    @After
    public void tearDown() {
        LiveScoreActions.clockReset();
        OldScreens.closeMain();
    }

    @Test
    public void todaysOddsByStateAndAStarredMatchInTheAttentionList() throws Exception {
        MainActivity main = OldScreens.openMain();
        OddsPage page = host(main);
        JsonArray data = server("action=todayodds").getAsJsonArray("Data");
        // The default tab lists only matches whose IsMatchEnd is false, in server order.
        assertEquals(homes(data, m -> !m.get("IsMatchEnd").getAsBoolean()), homes(shownList(page), R.id.odds_home_name));
        // The ended tab uses its own row layout, so its home names sit under socer_home_name
        // rather than odds_home_name.
        tab(page, R.id.match_socer);
        assertEquals(homes(data, m -> m.get("IsMatchEnd").getAsBoolean()), homes(shownList(page), R.id.socer_home_name));

        tab(page, R.id.match_day);
        ExpandableListView day = shownList(page);
        // A null convertView makes the adapter build a fresh row, so the later re-read shows the
        // adapter's state and not a leftover view.
        View first = day.getExpandableListAdapter().getGroupView(0, true, null, day);
        first.findViewById(R.id.odds_star).performClick();
        String starred = text(first, R.id.odds_home_name);
        // The star must still be selected in a newly built row, so the choice has to live behind
        // the adapter, not only in the clicked view.
        assertTrue(day.getExpandableListAdapter().getGroupView(0, true, null, day).findViewById(R.id.odds_star).isSelected());
        // Exactly one match is in the list that OddsConfiger reads back.
        assertEquals(1, OddsConfiger.read(main).size());

        tab(page, R.id.match_concern);
        List<String> attention = homes(shownList(page), R.id.odds_home_name);
        // The attention tab must show the starred match and nothing else.
        assertEquals(List.of(starred), attention);
    }

    @Test
    public void eventHandicapAndAverageOddsFiltersNarrowTheLists() throws Exception {
        LiveScoreActions.clockAt(1019, -60); // a day whose matches spread over the average-odds buckets
        MainActivity main = OldScreens.openMain();
        OddsPage page = host(main);
        JsonArray data = server("action=todayodds").getAsJsonArray("Data");
        // Picks the match with the lowest "欧" LastWin; the strict < keeps the first of any tie.
        JsonObject pick = null;
        for (JsonElement e : data) {
            if (pick == null || win(e.getAsJsonObject()) < win(pick)) {
                pick = e.getAsJsonObject();
            }
        }
        // With no filter set, the day and ended tabs together show every match once.
        assertEquals(homes(data, m -> true).size(), all(page).size());

        String tournament = pick.get("UniqueTournamentName").getAsString();
        filter(main, R.id.event_filter, R.id.gridview, tournament);
        assertEquals(homes(data, m -> m.get("UniqueTournamentName").getAsString().equals(tournament)), all(page));

        // Passing null keeps every entry, clearing the event filter so it does not combine with
        // the handicap filter below.
        filter(main, R.id.event_filter, R.id.gridview, null);
        // getHcapName turns the "亚" line's LastDraw into the same label the handicap grid shows.
        String handicap = OddsPage.getHcapName(line(pick, "亚").get("LastDraw").getAsFloat());
        filter(main, R.id.plate_filter, R.id.o_gridview, handicap);
        assertEquals(homes(data, m -> OddsPage.getHcapName(line(m, "亚").get("LastDraw").getAsFloat()).equals(handicap)), all(page));

        filter(main, R.id.plate_filter, R.id.o_gridview, null);
        int bucket = bucket(win(pick));
        String[] labels = {"1.50以下", "1.50-1.80", "1.80-2.00", "2.00以上"};
        // Buckets run 1 to 4, so the label index is bucket - 1.
        filter(main, R.id.o_filter, R.id.o_gridview, labels[bucket - 1]);
        List<String> shown = all(page);
        assertEquals(homes(data, m -> bucket(win(m)) == bucket), shown);
        // At least one match must fall outside the chosen bucket, or the filter would have
        // narrowed nothing.
        assertTrue(shown.size() < data.size());
    }

    @Test
    public void eventFilterOpenedWithoutItsListSwitchesTabs() {
        // Built with no intent extras, so the filter has no list to fill its grid from.
        EventFilter f = Robolectric.buildActivity(EventFilter.class).setup().get();
        f.findViewById(R.id.jc_match).performClick();
        f.findViewById(R.id.event_all_match).performClick();
        assertEquals(0, ((GridView) f.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    /** The day's list then the ended list, as the two tabs show them. */
    private static List<String> all(OddsPage page) {
        // Ends back on the day tab, so the next filter call and assertion start from the same tab.
        tab(page, R.id.match_day);
        List<String> all = homes(shownList(page), R.id.odds_home_name);
        tab(page, R.id.match_socer);
        all.addAll(homes(shownList(page), R.id.socer_home_name));
        tab(page, R.id.match_day);
        return all;
    }

    /**
     * Fails the test through line if the match has no "欧" entry.
     */
    private static float win(JsonObject match) {
        return line(match, "欧").get("LastWin").getAsFloat();
    }

    /** Adds an OddsPage to MainActivity's content frame, the others hidden, as MainActivity adds a tab. */
    private static OddsPage host(MainActivity main) {
        // Every existing fragment is hidden so that only the odds page is visible; null entries in
        // the list are skipped.
        OddsPage page = new OddsPage();
        FragmentTransaction ft = main.getSupportFragmentManager().beginTransaction();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null) {
                ft.hide(f);
            }
        }
        ft.add(R.id.content_frame, page, "OddsPage").commitAllowingStateLoss();
        // Waits for the page's view and for a visible child tab that already holds odds_list.
        Waiter.until("today's odds", () -> page.getView() != null && shown(page).findViewById(R.id.odds_list) != null);
        return page;
    }

    private static void tab(OddsPage page, int id) {
        // Idles the looper briefly so the tab switch runs before the caller reads the shown list.
        page.getView().findViewById(id).performClick();
        OldScreens.idleFor(10);
    }

    private static View shown(OddsPage page) {
        // Returns the first visible child's view and fails if no tab is visible.
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static ExpandableListView shownList(OddsPage page) {
        return (ExpandableListView) shown(page).findViewById(R.id.odds_list);
    }

    /** Opens a filter from the menu, keeps only the entry labelled so (all of them for null) and confirms. */
    private static void filter(MainActivity main, int item, int grid, String keep) {
        // The page's top-right button opens a PopupWindow menu, which Robolectric records as the
        // application's latest popup.
        main.getSupportFragmentManager().findFragmentByTag("OddsPage").getView().findViewById(R.id.top_bar_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        // The menu item starts an activity. That class is built from the same intent so it sees
        // the intent's extras.
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity filter;
        try {
            filter = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        GridView cells = (GridView) filter.findViewById(grid);
        // Each cell whose selected state differs from the wanted state is tapped once to toggle
        // it. A cell matches keep either exactly or as keep followed by a parenthesised suffix.
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            View cell = cells.getAdapter().getView(i, null, cells);
            String label = text(cell, R.id.match_name);
            boolean wanted = keep == null || label.equals(keep) || label.startsWith(keep + "(");
            if (cell.findViewById(R.id.match_selected).isSelected() != wanted) {
                tap(cells, label);
            }
        }
        filter.findViewById(R.id.top_bar_right).performClick();
        // Confirming must finish the filter. Its result intent is then delivered to MainActivity
        // as if the system returned it.
        assertTrue(filter.isFinishing());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    private static JsonObject line(JsonObject match, String bookmaker) {
        // Returns the first odds entry whose BookMarkerName equals the given name, else fails.
        for (JsonElement l : match.getAsJsonArray("Odds")) {
            if (l.getAsJsonObject().get("BookMarkerName").getAsString().equals(bookmaker)) {
                return l.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + bookmaker + " line");
    }

    /** The average-odds buckets: below 1.5, 1.8, 2, and 2 or more. */
    private static int bucket(float win) {
        // The upper bounds are exclusive. For example, 1.79 gives 2, 1.8 gives 3 and exactly 2.0
        // gives 4.
        return win < 1.5f ? 1 : win < 1.8f ? 2 : win < 2f ? 3 : 4;
    }

    /** The matches that pass, the open ones first (as the day tab shows them), then the ended ones. */
    private static List<String> homes(JsonArray data, Predicate<JsonObject> which) {
        List<String> homes = new ArrayList<>();
        // Two passes, open matches first and then ended ones, keep server order within each pass.
        // This matches the order in which all() reads the day tab and then the ended tab.
        for (boolean ended : new boolean[] {false, true}) {
            for (JsonElement e : data) {
                if (e.getAsJsonObject().get("IsMatchEnd").getAsBoolean() == ended && which.test(e.getAsJsonObject())) {
                    homes.add(e.getAsJsonObject().get("HomeTeamName").getAsString());
                }
            }
        }
        return homes;
    }

    /** The rows' home teams; none while the tab shows its no-data view. */
    private static List<String> homes(ExpandableListView list, int id) {
        List<String> homes = new ArrayList<>();
        // A null list or adapter yields an empty list, so a tab whose odds_list is absent counts
        // as showing no rows.
        ExpandableListAdapter a = list == null ? null : list.getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            homes.add(text(a.getGroupView(g, true, null, list), id));
        }
        return homes;
    }
}
