/*
 * Tests tournament and team customisation across CMatches, CTeams, CustomSearch, the 我的 page and
 * the user centre, checking both what the screens show and the copy the server keeps. Before each
 * test the device gets a fresh UUID and the customisation and login singletons are cleared, so
 * every test starts as a newcomer with no saved picks. The helpers tap adapter items, read rows
 * and badges through the adapters, and use ActivityController pause and resume to make a screen
 * reload, which is how search picks get back to the screen that opened the search. savedOnServer
 * posts straight to the main server URL with the same UUID and login, so the stored JSON can be
 * compared with what the screens saved.
 */
package com.ralrarix.soccermaster.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.Launched;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.custom.CMatches;
import com.ralrarix.soccermaster.activity.custom.CTeams;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.custom.CustomSearch;
import com.ralrarix.soccermaster.activity.matches.MatchesActivity;
import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.fragment.livescore.MyLiveScoresFragment;
import com.ralrarix.soccermaster.fragment.livescore.SoccerFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** Customisation: choosing tournaments and teams, search, and what 我的 and the user centre show of it. */
@RunWith(RobolectricTestRunner.class)
public class CustomiseTest {

    /**
     * The server is started once per class; the customisation screens load their nations and lists
     * from it.
     */
    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    /**
     * Setup: the device id and the state in memory are reset before every test.
     */
    @Before
    public void ownDevice() {
        // the server keeps customisations per device: each test is a device of its own
        AppData.UUID = "custom-" + System.nanoTime();
        // the singletons outlive a test's preferences
        CustomConfiger.getSingleInstance().clear();
        // Clearing AppData logs the user out, so savedOnServer sends an empty user and only this
        // device's copy is read.
        AppData.getInstance().clear();
    }

    /**
     * Closes the SoccerActivity instances registered with Launched.keep.
     */
    @After
    public void close() {
        Launched.closeAll();
    }

    @Test
    public void chooseTournamentsFromMyPage() {
        SoccerActivity soccer = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup()).get();
        View my = myPage(soccer);
        my.findViewById(R.id.custom_competition).performClick();
        Intent next = shadowOf(soccer).getNextStartedActivity();
        assertEquals(CMatches.class.getName(), next.getComponent().getClassName());

        CMatches screen = Robolectric.buildActivity(CMatches.class, next).setup().get();
        // nation_list is missing until the nations have arrived from the server, so waiting for it
        // means the screen is filled.
        Waiter.until("nations", () -> screen.findViewById(R.id.nation_list) != null);
        AdapterView<?> nations = (AdapterView<?>) screen.findViewById(R.id.nation_list);
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.nation_matches_gv);
        assertEquals(list("热门", "英格兰", "西班牙", "意大利", "德国", "中国", "欧洲"), texts(nations, R.id.nation_name));
        // hot first; the first three hot ones are picked for a newcomer
        assertEquals(list("欧冠", "英超", "西甲", "中超"), texts(grid, R.id.nation_matches_name));
        // The 热门 badge counts the three tournaments picked for a newcomer.
        assertEquals("3", text(nations, 0, R.id.matches_num));

        tap(nations, 3);
        // Tapping 意大利 (index 3) swaps the grid to that nation's tournaments, here 意甲 alone.
        assertEquals(list("意甲"), texts(grid, R.id.nation_matches_name));
        tap(grid, 0);
        assertEquals("1", text(nations, 3, R.id.matches_num));
        tap(nations, 0);
        tap(grid, 1); // 英超 off
        // Back on 热门, turning 英超 off lowers that badge from 3 to 2, while 意大利 keeps its 1 for 意甲.
        assertEquals("2", text(nations, 0, R.id.matches_num));

        // The top bar's right button saves the picks and finishes the screen once the server has
        // answered.
        screen.findViewById(R.id.top_bar_right).performClick();
        Waiter.until("saved", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // the first customisation opens the main screen
        assertEquals(SoccerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The server keeps the remaining newcomer picks first and the added 意甲 after them, and no
        // teams.
        assertEquals("{\"matcheInfo\":[{\"id\":6,\"name\":\"欧冠\"},{\"id\":2,\"name\":\"西甲\"},{\"id\":3,\"name\":\"意甲\"}],\"teamInfo\":[]}",
                savedOnServer());
    }

    @Test
    public void chooseTeamsFromMyPage() {
        SoccerActivity soccer = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup()).get();
        myPage(soccer).findViewById(R.id.custom_team).performClick();
        Intent next = shadowOf(soccer).getNextStartedActivity();
        assertEquals(CTeams.class.getName(), next.getComponent().getClassName());

        CTeams screen = Robolectric.buildActivity(CTeams.class, next).setup().get();
        Waiter.until("nations", () -> screen.findViewById(R.id.nation_list) != null);
        AdapterView<?> nations = (AdapterView<?>) screen.findViewById(R.id.nation_list);
        ExpandableListView teams = (ExpandableListView) screen.findViewById(R.id.nation_matches_teams);
        // hot teams under their leagues; the first three are picked for a newcomer
        assertEquals(list("英超", "西甲", "意甲", "中超"), groups(teams));
        // Group 0 (英超) shows 曼联, 阿森纳 and 利物浦, which are the three teams picked for a newcomer.
        assertEquals(list("曼联", "阿森纳", "利物浦"), texts(grid(teams, 0), R.id.nation_matches_name));
        // badges: 欧洲 counts 曼联, who plays in 欧冠
        assertEquals(list("3", "3", "", "", "", "", "1"), texts(nations, R.id.matches_num));

        // Nations other than those already shown load their groups from the server, so the wait is
        // for 德国's group to replace the previous ones.
        tap(nations, 4); // 德国: its tournaments and teams come now
        Waiter.until("德国", () -> groups(teams).equals(list("德甲")));
        AdapterView<?> bundesliga = grid(teams, 0);
        assertEquals(list("拜仁慕尼黑", "多特蒙德", "勒沃库森", "沙尔克04"), texts(bundesliga, R.id.nation_matches_name));
        tap(bundesliga, 0);
        // 拜仁 also plays in 欧冠: 欧洲 counts it before its teams are loaded
        assertEquals(list("3", "3", "", "", "1", "", "2"), texts(nations, R.id.matches_num));

        screen.findViewById(R.id.top_bar_right).performClick();
        Waiter.until("saved", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The nids and uids values are each team's id lists joined by commas, so 曼联's [1, 6]
        // becomes 1,6; 拜仁 comes last because it was picked last.
        assertEquals("{\"matcheInfo\":[],\"teamInfo\":[{\"id\":101,\"name\":\"曼联\",\"nids\":\"1,6\",\"uids\":\"1,6\"},"
                + "{\"id\":103,\"name\":\"阿森纳\",\"nids\":\"1\",\"uids\":\"1\"},{\"id\":104,\"name\":\"利物浦\",\"nids\":\"1\",\"uids\":\"1\"},"
                + "{\"id\":401,\"name\":\"拜仁慕尼黑\",\"nids\":\"4,6\",\"uids\":\"4,6\"}]}", savedOnServer());
    }

    @Test
    public void searchPicksCarryBackAndAreSaved() {
        // A finished customisation with 意甲 makes this device no longer a newcomer, so saving later
        // opens no SoccerActivity.
        customised(3, "意甲");
        ActivityController<CMatches> c = Robolectric.buildActivity(CMatches.class).setup();
        CMatches screen = c.get();
        Waiter.until("nations", () -> screen.findViewById(R.id.nation_list) != null);
        screen.findViewById(R.id.search_bar).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomSearch.class.getName(), next.getComponent().getClassName());
        // CMatches is paused while search is open, and resumed() later makes it reload and pick up
        // the search picks.
        c.pause();

        ActivityController<CustomSearch> sc = Robolectric.buildActivity(CustomSearch.class, next).setup();
        CustomSearch search = sc.get();
        ExpandableListView found = (ExpandableListView) search.findViewById(R.id.ep_list);
        // the hot ones first
        Waiter.until("hot", () -> groups(found).size() == 2);
        assertEquals(list("欧冠", "英超", "西甲", "中超"), texts(grid(found, 0), R.id.nation_matches_name));
        assertEquals(9, grid(found, 1).getAdapter().getCount());

        find(search, "甲");
        assertEquals(list("赛事"), groups(found));
        AdapterView<?> tours = grid(found, 0);
        assertEquals(list("西甲", "意甲", "德甲"), texts(tours, R.id.nation_matches_name));
        // The ticks show 意甲 as picked, because it comes from the earlier customisation.
        assertEquals(list(0, 1, 0), selected(tours));
        // 德甲 (index 2) is turned on here, and the next search keeps it.
        tap(tours, 2);
        find(search, "米兰");
        assertEquals(list("球队"), groups(found));
        AdapterView<?> teams = grid(found, 0);
        assertEquals(list("AC米兰", "国际米兰"), texts(teams, R.id.nation_matches_name));
        tap(teams, 0);
        search.findViewById(R.id.tv_back).performClick();
        assertTrue(search.isFinishing());
        // The search screen is fully destroyed before CMatches resumes, as happens when a user
        // goes back.
        sc.pause().stop().destroy();

        // 热门 has no badge because 意甲 is not a hot tournament; 意大利 and 德国 each show 1, the second
        // from the search pick.
        assertEquals(list("", "", "", "1", "1", "", ""), resumed(c, R.id.nation_list));
        screen.findViewById(R.id.top_bar_right).performClick();
        Waiter.until("saved", screen::isFinishing);
        assertNull(shadowOf(screen).getNextStartedActivity()); // not the first customisation
        // The saved tournaments are 意甲 and the 德甲 from search, plus AC米兰 with its single nation
        // and tournament id 3.
        assertEquals("{\"matcheInfo\":[{\"id\":3,\"name\":\"意甲\"},{\"id\":4,\"name\":\"德甲\"}],"
                + "\"teamInfo\":[{\"id\":302,\"name\":\"AC米兰\",\"nids\":\"3\",\"uids\":\"3\"}]}", savedOnServer());
    }

    @Test
    public void newcomersPicksChangedInSearchAreSaved() {
        ActivityController<CMatches> c = Robolectric.buildActivity(CMatches.class).setup();
        CMatches screen = c.get();
        Waiter.until("nations", () -> screen.findViewById(R.id.nation_list) != null);
        // A newcomer's picks are changed before the search, so the search starts from 欧冠 and 西甲
        // only.
        tap((AdapterView<?>) screen.findViewById(R.id.nation_matches_gv), 1); // 英超 off
        screen.findViewById(R.id.search_bar).performClick();
        c.pause();
        ActivityController<CustomSearch> sc = Robolectric.buildActivity(CustomSearch.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        CustomSearch search = sc.get();
        ExpandableListView found = (ExpandableListView) search.findViewById(R.id.ep_list);
        Waiter.until("hot", () -> groups(found).size() == 2);
        find(search, "甲");
        // In the 甲 results 西甲, 意甲, 德甲, index 1 is 意甲.
        tap(grid(found, 0), 1); // 意甲 on
        search.findViewById(R.id.tv_back).performClick();
        sc.pause().stop().destroy();

        // 热门 shows 2 (欧冠, 西甲); 西班牙 and 意大利 show 1 each, and 欧洲 shows 1 for 欧冠.
        assertEquals(list("2", "", "1", "1", "", "", "1"), resumed(c, R.id.nation_list));
        screen.findViewById(R.id.top_bar_right).performClick();
        Waiter.until("saved", screen::isFinishing);
        assertEquals("{\"matcheInfo\":[{\"id\":6,\"name\":\"欧冠\"},{\"id\":2,\"name\":\"西甲\"},{\"id\":3,\"name\":\"意甲\"}],\"teamInfo\":[]}",
                savedOnServer());
    }

    @Test
    public void teamOnlyFirstCustomisationIsKeptWhenReopened() {
        CTeams first = Robolectric.buildActivity(CTeams.class).setup().get();
        Waiter.until("nations", () -> first.findViewById(R.id.nation_list) != null);
        // Group 0's grid holds the newcomer's three 英超 teams, so index 0 turns 曼联 off.
        tap(grid((ExpandableListView) first.findViewById(R.id.nation_matches_teams), 0), 0); // 曼联 off
        first.findViewById(R.id.top_bar_right).performClick();
        Waiter.until("saved", first::isFinishing);
        // A first customisation made only of teams opens no main screen.
        assertNull(shadowOf(first).getNextStartedActivity());
        String saved = "{\"matcheInfo\":[],\"teamInfo\":[{\"id\":103,\"name\":\"阿森纳\",\"nids\":\"1\",\"uids\":\"1\"},"
                + "{\"id\":104,\"name\":\"利物浦\",\"nids\":\"1\",\"uids\":\"1\"}]}";
        assertEquals(saved, savedOnServer());

        CTeams again = Robolectric.buildActivity(CTeams.class).setup().get();
        Waiter.until("nations", () -> again.findViewById(R.id.nation_list) != null);
        // On reopening, the badges come from the saved two teams rather than from the newcomer's
        // three picks, and saving again leaves the server's copy unchanged.
        assertEquals(list("2", "2", "", "", "", "", ""), texts((AdapterView<?>) again.findViewById(R.id.nation_list), R.id.matches_num));
        again.findViewById(R.id.top_bar_right).performClick();
        Waiter.until("saved", again::isFinishing);
        assertEquals(saved, savedOnServer());
    }

    @Test
    public void picksSurviveAPauseAndResume() {
        customised(3, "意甲");
        ActivityController<CMatches> c = Robolectric.buildActivity(CMatches.class).setup();
        Waiter.until("nations", () -> c.get().findViewById(R.id.nation_list) != null);
        // 德国 is index 4; its grid's item 0 is 德甲.
        tap((AdapterView<?>) c.get().findViewById(R.id.nation_list), 4);
        tap((AdapterView<?>) c.get().findViewById(R.id.nation_matches_gv), 0); // 德甲
        // After a pause and a resume, 意大利 still shows 1 for the stored 意甲 and 德国 shows 1 for the
        // unsaved 德甲 pick.
        assertEquals(list("", "", "", "1", "1", "", ""), reloaded(c, R.id.nation_list));

        ActivityController<CTeams> t = Robolectric.buildActivity(CTeams.class).setup();
        Waiter.until("nations", () -> t.get().findViewById(R.id.nation_list) != null);
        tap(grid((ExpandableListView) t.get().findViewById(R.id.nation_matches_teams), 0), 0); // 曼联
        // Picking 曼联 gives 1 to 热门, 英格兰 and 欧洲, since 曼联 plays in both 英超 and 欧冠.
        assertEquals(list("1", "1", "", "", "", "", "1"), reloaded(t, R.id.nation_list));
    }

    @Test
    public void myPageShowsTheChosenMatchesAndTheDrawerListsThem() {
        SoccerActivity soccer = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup()).get();
        View my = myPage(soccer);
        my.findViewById(R.id.custom_competition).performClick();
        CMatches screen = Robolectric.buildActivity(CMatches.class, shadowOf(soccer).getNextStartedActivity()).setup().get();
        Waiter.until("nations", () -> screen.findViewById(R.id.nation_list) != null);
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.nation_matches_gv);
        // The first three grid items are the newcomer's picks, so each tap turns one off.
        for (int i = 0; i < 3; i++) {
            tap(grid, i); // the three picked for a newcomer off
        }
        tap((AdapterView<?>) screen.findViewById(R.id.nation_list), 4);
        tap(grid, 0); // 德甲
        screen.findViewById(R.id.top_bar_right).performClick();
        Waiter.until("saved", screen::isFinishing);

        // 我的 reloads: the days of 德甲's matches, and no others
        View page = myMatches(soccer).getView();
        // Each poll moves the looper's clock 100 ms forward, so reload work that is posted with a
        // delay gets to run.
        Waiter.until("我的", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return page.findViewById(R.id.pull_refresh_list) != null;
        });
        ExpandableListView days = (ExpandableListView) page.findViewById(R.id.pull_refresh_list);
        ExpandableListAdapter a = days.getExpandableListAdapter();
        Set<String> tournaments = new HashSet<>();
        // Child views are built straight from the adapter, so every match is read, including rows
        // that are off screen.
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int m = 0; m < a.getChildrenCount(g); m++) {
                View row = a.getChildView(g, m, false, null, days);
                tournaments.add(((TextView) row.findViewById(R.id.unitouname)).getText().toString());
            }
        }
        // More than one day group, all with 德甲 alone, shows that the page loaded several days and
        // left other tournaments out.
        assertTrue(a.getGroupCount() > 1);
        assertEquals(Collections.singleton("德甲"), tournaments);

        my.findViewById(R.id.customization).performClick();
        AdapterView<?> drawer = (AdapterView<?>) my.findViewById(R.id.left_drawer);
        // frame() returns true, so each poll draws one frame and lets the drawer slide, until its
        // adapter has rows.
        Waiter.until("drawer", () -> frame(soccer) && drawer.getAdapter().getCount() > 0);
        // The empty string is the nothing row under 球队, because no team was picked.
        assertEquals(list("赛事", "德甲", "球队", ""), rows(drawer));
    }

    @Test
    public void userCentreListsRemovesAndOpensTournaments() throws Exception {
        customised(3, "意甲");
        // A team is added to the stored customisation in memory, then written out before the user
        // logs in.
        CustomConfiger.getSingleInstance().getTeamInfo().add(new CTeams.TeamSelected(401, "拜仁慕尼黑", list(4, 6), list(4, 6)));
        CustomConfiger.getSingleInstance().write();
        newUserLoggedIn();
        // The server is given the same copy for the logged-in user, so the user centre lists it
        // without asking which copy to keep.
        post("111", "{\"typeid\":0,\"sourceid\":1,\"matcheInfo\":[{\"id\":3,\"name\":\"意甲\"}],"
                + "\"teamInfo\":[{\"id\":401,\"name\":\"拜仁慕尼黑\",\"nids\":\"4,6\",\"uids\":\"4,6\"}]}");
        SoccerActivity soccer = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup()).get();
        AdapterView<?> rows = myCustomised(soccer);
        assertEquals(list("赛事", "意甲", "球队", "拜仁慕尼黑"), rows(rows));

        // A long click puts the row into removal mode, which shows its clear icon.
        shown(rows, 3).findViewById(R.id.common_lin).performLongClick();
        View clear = shown(rows, 3).findViewById(R.id.clear_img);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(list("赛事", "意甲", "球队", ""), rows(rows));
        // Removing 拜仁 leaves the nothing row under 球队, and the server's copy is updated shortly
        // after, hence the wait.
        Waiter.until("saved", () -> savedOnServer().equals("{\"matcheInfo\":[{\"id\":3,\"name\":\"意甲\"}],\"teamInfo\":[]}"));

        // A normal click on a tournament row opens MatchesActivity for that tournament's id and
        // name.
        shown(rows, 1).findViewById(R.id.common_lin).performClick();
        Intent open = shadowOf(soccer).getNextStartedActivity();
        assertEquals(MatchesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("tournamentId", 0));
        assertEquals("意甲", open.getStringExtra("tournamentName"));
    }

    @Test
    public void userCentreAsksWhichCopyWhenTheServerHasAnother() throws Exception {
        customised(3, "意甲");
        newUserLoggedIn();
        // The server's copy (英超) differs from the device's (意甲), which makes the user centre show
        // a dialog to choose between them.
        post("111", "{\"typeid\":0,\"sourceid\":1,\"matcheInfo\":[{\"id\":1,\"name\":\"英超\"}],\"teamInfo\":[]}");
        SoccerActivity soccer = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup()).get();
        AdapterView<?> rows = myCustomised(soccer);
        Waiter.until("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_online).performClick();
        assertEquals(list("赛事", "英超", "球队", ""), rows(rows));
        // Choosing the online copy also replaces the stored copy, so reading it back gives 英超
        // first.
        CustomConfiger.getSingleInstance().read();
        assertEquals("英超", CustomConfiger.getSingleInstance().getMatcheInfo().get(0).UniTouName);
    }

    @Test
    public void teamsWithoutNationOrTournamentIdsAreReadBack() {
        CustomConfiger c = CustomConfiger.getSingleInstance();
        c.getTeamInfo().add(new CTeams.TeamSelected(401, "拜仁慕尼黑", list(4), new ArrayList<>()));
        c.getTeamInfo().add(new CTeams.TeamSelected(302, "AC米兰", new ArrayList<>(), new ArrayList<>()));
        c.write();
        c.read();
        Set<String> teams = new HashSet<>();
        // The id lists print as [4] and [], so an empty list is shown to survive a write and a
        // read; a Set is used because the order is not checked.
        c.getTeamInfo().forEach(t -> teams.add(t.TeamName + t.NationId + t.UniTouId));
        assertEquals(new HashSet<>(list("拜仁慕尼黑[4][]", "AC米兰[][]")), teams);
    }

    @Test
    public void teamsScreenOffersAReloadWhenTheNationsAreRefused() {
        CTeams screen;
        // The server refuses the nation request only while the screen is built and its error page
        // appears; the finally switches that off even if the wait fails, so the reload and later
        // tests get normal answers.
        StandInServer.fail("nation", false);
        try {
            screen = Robolectric.buildActivity(CTeams.class).setup().get();
            Waiter.until("error page", () -> screen.findViewById(R.id.reload_btn) != null);
        } finally {
            StandInServer.fail(null, false);
        }
        screen.findViewById(R.id.reload_btn).performClick();
        Waiter.until("nations", () -> screen.findViewById(R.id.nation_list) != null);
        // After the reload the screen shows the same groups as a first successful load.
        assertEquals(list("英超", "西甲", "意甲", "中超"), groups((ExpandableListView) screen.findViewById(R.id.nation_matches_teams)));
    }

    // ---- helpers

    /** The live tab's 我的 page, shown by tapping its tab. */
    static View myPage(SoccerActivity soccer) {
        // The live tab is found by its fragment tag; the first child of its tab strip is 我的.
        SoccerFragment live = (SoccerFragment) soccer.getSupportFragmentManager().findFragmentByTag("SoccerFragment");
        ViewGroup strip = (ViewGroup) ((ViewGroup) live.getView().findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(0).performClick();
        // A condition that is already true simply idles the main looper once, so the tab switch is
        // handled.
        Waiter.until("我的", () -> true);
        return live.getView();
    }

    /** The group titles of an expandable list. */
    static List<String> groups(ExpandableListView v) {
        ExpandableListAdapter a = v.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        // A list without an adapter yet gives an empty list, which find() waits past.
        for (int i = 0; a != null && i < a.getGroupCount(); i++) {
            View g = a.getGroupView(i, true, null, v);
            out.add(((TextView) g.findViewById(R.id.nation_tournament_name)).getText().toString());
        }
        return out;
    }

    /** The grid of a group (each group's one child is a grid). */
    static AdapterView<?> grid(ExpandableListView v, int group) {
        // Each group has a single child, whose view holds the grid.
        View child = v.getExpandableListAdapter().getChildView(group, 0, true, null, v);
        return (AdapterView<?>) child.findViewById(R.id.nation_teams_gv);
    }

    /** A customisation made before on this device (stored and marked done): one more tournament. */
    static void customised(int id, String name) {
        CustomConfiger c = CustomConfiger.getSingleInstance();
        c.getMatcheInfo().add(new CMatches.MatchesSelectes(id, name));
        // write() stores the picks, and end() marks the customisation as done, so the screens no
        // longer treat the device as a newcomer.
        c.write();
        c.end();
    }

    /** Types a key word into the search page and taps 搜索, then waits for the results. */
    static void find(CustomSearch search, String key) {
        ((TextView) search.findViewById(R.id.et_key)).setText(key);
        ExpandableListView found = (ExpandableListView) search.findViewById(R.id.ep_list);
        search.findViewById(R.id.tv_search).performClick();
        // The wait ends at the first non-empty result, so a key with no results would time out
        // after 10 s.
        Waiter.until("results for " + key, () -> !groups(found).isEmpty());
    }

    /** Which items of a grid show as selected (1) or not (0), by their tick. */
    static List<Integer> selected(AdapterView<?> v) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            View tick = v.getAdapter().getView(i, null, v).findViewById(R.id.nation_matches_select);
            // A row counts as picked when its tick's background was created from
            // R.drawable.select.
            out.add(shadowOf(tick.getBackground()).getCreatedFromResId() == R.drawable.select ? 1 : 0);
        }
        return out;
    }

    /** Pauses and resumes a screen, waits for its reload and gives the nations' badges. */
    static List<String> reloaded(ActivityController<?> c, int nationList) {
        // Pausing first lets the resume run the screen's reload path.
        c.pause();
        return resumed(c, nationList);
    }

    /** Resumes a paused screen, waits for its reload and gives the nations' badges. */
    static List<String> resumed(ActivityController<?> c, int nationList) {
        // A reload is detected by the list getting a new adapter object; if the screen kept the
        // same adapter, the wait would time out.
        Object before = ((AdapterView<?>) c.get().findViewById(nationList)).getAdapter();
        c.resume();
        Waiter.until("reload", () -> ((AdapterView<?>) c.get().findViewById(nationList)).getAdapter() != before);
        return texts((AdapterView<?>) c.get().findViewById(nationList), R.id.matches_num);
    }

    /** The 我的 page's fragment. */
    static MyLiveScoresFragment myMatches(SoccerActivity soccer) {
        Fragment live = soccer.getSupportFragmentManager().findFragmentByTag("SoccerFragment");
        // The 我的 page is a child fragment of SoccerFragment, so it is looked for in that
        // fragment's child manager.
        for (Fragment f : live.getChildFragmentManager().getFragments()) {
            if (f instanceof MyLiveScoresFragment) {
                return (MyLiveScoresFragment) f;
            }
        }
        throw new AssertionError("no 我的 page");
    }

    /** The rows of a customisation list, the drawer's or the user centre's (titles, names; "" for the nothing row). */
    static List<String> rows(AdapterView<?> v) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            View row = v.getAdapter().getView(i, null, v);
            // Section rows carry title_text and entry rows carry common_title; a row with neither
            // is the nothing row and gives "".
            TextView t = (TextView) (row.findViewById(R.id.title_text) != null ? row.findViewById(R.id.title_text)
                    : row.findViewById(R.id.common_title));
            out.add(t == null ? "" : t.getText().toString());
        }
        return out;
    }

    /** Lets 16 ms pass and draws the screen, as a frame does (slides and settles the drawer). */
    static boolean frame(Activity a) {
        // 16 ms of looper time passes, then the decor view is drawn into a bitmap of its own size,
        // so animations that advance on drawing move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Always true, so it can be the first part of a Waiter.until condition and be called once
        // on every poll.
        return true;
    }

    /** The user centre's 赛事 tab (the user tab while logged in). */
    static AdapterView<?> myCustomised(SoccerActivity soccer) {
        // The user tab shows the user centre's list only while a user is logged in.
        soccer.findViewById(R.id.icon_rg_user).performClick();
        Waiter.until("user centre", () -> soccer.findViewById(R.id.my_matches_teams_list) != null);
        return (AdapterView<?>) soccer.findViewById(R.id.my_matches_teams_list);
    }

    /** A row as the list shows it. */
    static View shown(AdapterView<?> v, int position) {
        // The row must be laid out as a child before its views can be clicked.
        Waiter.until("row " + position, () -> v.getChildAt(position - v.getFirstVisiblePosition()) != null);
        return v.getChildAt(position - v.getFirstVisiblePosition());
    }

    /** Taps an item of a list or grid, as a finger would. */
    static void tap(AdapterView<?> v, int position) {
        // Idling before the tap lays the list out, and idling after it runs what the tap posted.
        Waiter.until("layout", () -> true);
        View child = v.getChildAt(position - v.getFirstVisiblePosition());
        // The item id comes from the adapter, as a real tap would pass it.
        v.performItemClick(child, position, v.getAdapter().getItemId(position));
        Waiter.until("tap", () -> true);
    }

    /** The text of a view in a row, as the adapter draws it. */
    static String text(AdapterView<?> v, int position, int id) {
        View row = v.getAdapter().getView(position, null, v);
        TextView t = (TextView) row.findViewById(id);
        // A hidden badge reads as "", so an unset badge and an empty one look the same.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    static List<String> texts(AdapterView<?> v, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            out.add(text(v, i, id));
        }
        return out;
    }

    @SafeVarargs
    static <T> List<T> list(T... s) {
        // Arrays.asList gives a fixed-size list that equals any other list with the same elements
        // in the same order.
        return java.util.Arrays.asList(s);
    }

    /** This device's (or the logged-in user's) customisation as the server keeps it (112's Data). */
    static String savedOnServer() {
        // Action 112 with empty params returns the stored customisation under Data; it is compared
        // as JSON text, so key order matters.
        return post("112", "{}").get("Data").toString();
    }

    /** A main-server action sent outside the app, as this device and the user logged in to the app (if any). */
    static JsonObject post(String action, String params) {
        try {
            // The request is a form POST carrying the action, the URL-encoded params, and the
            // device's and user's ids and token.
            HttpURLConnection h = (HttpURLConnection) new URL(HttpConfig.HTTP_MAIN_SERVER_URL).openConnection();
            h.setDoOutput(true);
            try (OutputStream o = h.getOutputStream()) {
                o.write(("action=" + action + "&params=" + URLEncoder.encode(params, "UTF-8") + "&uuid=" + AppData.UUID
                        + "&UserID=" + AppData.getInstance().getUserId() + "&token=" + AppData.getInstance().getUserToken())
                        .getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = h.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any failure, including an error answer that makes getInputStream throw, becomes an
            // AssertionError and fails the test.
            throw new AssertionError(e);
        }
    }

    /** A new user on the server, logged in to the app (as the accounts screens do it). */
    static void newUserLoggedIn() throws Exception {
        // 138 followed by the last eight digits of nanoTime, zero-padded, so 123456789012 gives
        // 13856789012.
        String mobile = String.format("138%08d", System.nanoTime() % 100000000L);
        // The last six characters of action 1031's Msg are sent back as the verification code with
        // 1032.
        String msg = post("1031", "{\"mobile\":\"" + mobile + "\"}").get("Msg").getAsString();
        post("1032", "{\"mobile\":\"" + mobile + "\",\"verifycode\":\"" + msg.substring(msg.length() - 6) + "\"}");
        // 1035 sets the password and must answer Code 0 before the login below can work.
        assertEquals(0, post("1035", "{\"mobile\":\"" + mobile + "\",\"pw\":\"pass01\",\"confpw\":\"pass01\"}").get("Code").getAsInt());
        JSONObject p = new JSONObject();
        p.put("usertype", "1").put("userid", "").put("token", "").put("name", mobile).put("pw", "pass01").put("cmdid", "");
        // The login goes through LoginProxy with the same fields the login screen sends, and the
        // wait lasts until AppData shows a logged-in user.
        LoginProxy.getInstance(AppContext.getInstance()).login(p, LoginProxy.EXTRA_DATA_NORMAL);
        Waiter.until("login", () -> AppData.getInstance().isUserLogin());
    }
}
