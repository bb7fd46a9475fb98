/*
 * Covers the 我的 tab: its empty state, the matches of a customisation saved before launch, the
 * drawer that lists and deletes that customisation, and the push settings screen behind the ring
 * button. saveOnServer saves the customisation through CustomConfiger and then clears the local
 * copy, so the app has to load it back itself. startMainService runs the service the launcher
 * queued, and only then do the tests wait for the loads at start (112, 117). The drawer helpers
 * read rows either from the adapter or from the laid-out children, and toggleDrawer steps the
 * drawer's scrolling frame by frame. HttpConfig URLs swapped for a failure case are restored in
 * finally blocks.
 */
package com.ralrarix.soccermaster.live;

import static com.ralrarix.soccermaster.live.LiveUi.held;
import static com.ralrarix.soccermaster.live.LiveUi.launch;
import static com.ralrarix.soccermaster.live.LiveUi.page;
import static com.ralrarix.soccermaster.live.LiveUi.tab;
import static com.ralrarix.soccermaster.live.LiveUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.custom.CMatches;
import com.ralrarix.soccermaster.activity.custom.CTeams;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.matches.MatchesActivity;
import com.ralrarix.soccermaster.activity.push.LiveScorePushConfiger;
import com.ralrarix.soccermaster.activity.push.LiveScorePushSettings;
import com.ralrarix.soccermaster.bean.CommonBean;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.fragment.livescore.MyLiveScoresFragment;
import com.ralrarix.soccermaster.service.MainService;
import com.ralrarix.soccermaster.utils.network.HttpListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** 我的: the customised matches, the customisation drawer and the push settings of the ring button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class LiveMineTest {

    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    @After
    public void tearDown() {
        LiveUi.done();
    }

    @Test
    public void myTabWithNothingCustomisedOffersTeamsAndTournaments() {
        LiveUi.freshDevice("live-my-nothing");
        SoccerActivity a = launch();
        tab(a, 0);
        View my = page(a, MyLiveScoresFragment.class).getView();
        // With nothing customised there are two entry points, each checked by the activity it
        // queues: CTeams for teams, CMatches for tournaments.
        my.findViewById(R.id.custom_team).performClick();
        assertEquals(CTeams.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        my.findViewById(R.id.custom_competition).performClick();
        assertEquals(CMatches.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myTabShowsTheMatchesOfTheCustomisationLoadedAtStart() {
        LiveUi.freshDevice("live-my-saved");
        // Tournament 5 (中超) and team 101 (曼联) are saved before launch, and the local copy is
        // cleared so the app must fetch them.
        saveOnServer(new int[] {5}, new String[] {"中超"}, 101, "曼联");
        SoccerActivity a = launch();
        startMainService();
        tab(a, 0);
        MyLiveScoresFragment my = page(a, MyLiveScoresFragment.class);
        // The list exists once the saved customisation has been loaded and its matches fetched.
        until("我的", () -> LiveUi.list(my) != null);
        List<String> rows = held(my);
        assertTrue(rows.toString(), rows.contains("广州恒大 1 - 1 上海上港"));
        assertTrue(rows.toString(), rows.contains("利物浦 未开始 曼联"));
        // The count of nine keeps any extra match out of the list, alongside the two rows checked
        // by name.
        assertEquals(rows.toString(), 9, rows.size());
        // Each held row must either mention 曼联 or belong to tournament 中超.
        for (View v : LiveUi.heldViews(my)) {
            String tournament = ((TextView) v.findViewById(R.id.unitouname)).getText().toString();
            assertTrue(LiveUi.text(v), LiveUi.text(v).contains("曼联") || tournament.equals("中超"));
        }
    }

    @Test
    public void drawerListsTheCustomisationAndDeletesItemsOrRestoresThemOnFailure() {
        LiveUi.freshDevice("live-drawer");
        // Two tournaments and one team are saved, so the drawer shows five rows: 赛事, 中超, 英超, 球队
        // and 曼联.
        saveOnServer(new int[] {5, 1}, new String[] {"中超", "英超"}, 101, "曼联");
        SoccerActivity a = launch();
        startMainService();
        tab(a, 0);
        ListView drawer = LiveUi.soccer(a).getView().findViewById(R.id.left_drawer);
        // the drawer reads the customisation when it opens: once 112 brought it
        until("112 at start", () -> CustomConfiger.getSingleInstance().getMatcheInfo().size() == 2);
        // Opens the drawer; the wait reads the rows its adapter builds.
        toggleDrawer(a);
        until("the drawer", () -> drawerRows(drawer).size() == 5);
        // The section titles stay in place: 赛事 before the tournaments and 球队 before the teams.
        assertEquals(Arrays.asList("赛事", "中超", "英超", "球队", "曼联"), sortedSections(drawerRows(drawer)));

        // Clearing 中超 shows a dialog while the save runs, and the dialog closing marks the end of
        // that save.
        clear(drawer, "中超");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        until("saved", () -> !ShadowDialog.getLatestDialog().isShowing());
        // With one name left in each section, the order is fixed and needs no sorting.
        assertEquals(Arrays.asList("赛事", "英超", "球队", "曼联"), drawerRows(drawer));
        MyLiveScoresFragment my = page(a, MyLiveScoresFragment.class);
        // After the delete, the 我的 list keeps a 曼联 match and drops the 中超 match.
        until("我的 without 中超", () -> LiveUi.list(my) != null && held(my).contains("曼联 2 - 1 切尔西")
                && !held(my).contains("广州恒大 1 - 1 上海上港"));

        String server = HttpConfig.HTTP_MAIN_SERVER_URL;
        // The main server URL is pointed at port 9 on the local host so that the delete request
        // fails; the URL is restored in finally.
        HttpConfig.HTTP_MAIN_SERVER_URL = "http://127.0.0.1:9/action/NewMobileHandler.ashx";
        try {
            clear(drawer, "英超");
            until("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            HttpConfig.HTTP_MAIN_SERVER_URL = server;
        }
        // After the failure toast, closing and reopening the drawer makes it read the
        // customisation again, and 英超 is still in it.
        assertEquals(a.getString(R.string.custom_del_failed), ShadowToast.getTextOfLatestToast());
        toggleDrawer(a);
        toggleDrawer(a);
        until("the drawer again", () -> drawerRows(drawer).contains("英超"));
        assertEquals(Arrays.asList("赛事", "英超", "球队", "曼联"), drawerRows(drawer));

        // Tapping a tournament row opens MatchesActivity with that tournament's id, 1, and its
        // name.
        rowOf(drawer, "英超").findViewById(R.id.common_lin).performClick();
        Intent matches = shadowOf(a).getNextStartedActivity();
        assertEquals(MatchesActivity.class.getName(), matches.getComponent().getClassName());
        assertEquals(1, matches.getIntExtra("tournamentId", 0));
        assertEquals("英超", matches.getStringExtra("tournamentName"));
    }

    @Test
    public void pushSettingsLoadEditAndSaveAndTheRingFollows() {
        LiveUi.freshDevice("live-push");
        // The controller is kept so the launcher can be paused and resumed around the settings
        // screen; the ring icon is read after each resume.
        ActivityController<SoccerActivity> c = LiveUi.launchController();
        SoccerActivity a = c.get();
        tab(a, 0);
        ImageView ring = LiveUi.soccer(a).getView().findViewById(R.id.ring);
        // Before the push settings load, the ring shows noring.
        assertEquals(R.drawable.noring, shadowOf(ring.getDrawable()).getCreatedFromResId());
        startMainService();
        // The test waits until the settings from action 117 read as open; pause and resume then
        // make the launcher draw the ring icon.
        until("117 at start", () -> LiveScorePushConfiger.getSingleInstance().read().isopen());
        c.pause().resume();
        assertEquals(R.drawable.ring, shadowOf(ring.getDrawable()).getCreatedFromResId());

        LiveScorePushSettings s = openSettings(a, c, ring);
        // The loaded settings have match events and goals ticked, and free time unticked with its
        // content hidden.
        until("117", () -> ((CheckBox) s.findViewById(R.id.ck_matchevent)).isChecked());
        assertTrue(((CheckBox) s.findViewById(R.id.ck_matchgoal)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.ck_free)).isChecked());
        assertEquals(View.GONE, s.findViewById(R.id.free_settings_content).getVisibility());
        // Unticking match events hides the live settings; saving through top_bar_right finishes
        // the screen, and the resumed launcher shows noring.
        s.findViewById(R.id.ck_matchevent).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.live_settings_content).getVisibility());
        s.findViewById(R.id.top_bar_right).performClick();
        until("116", s::isFinishing);
        c.resume();
        assertEquals(R.drawable.noring, shadowOf(ring.getDrawable()).getCreatedFromResId());

        // The second open shows the saved state: match start ticked, events unticked and a start
        // time of 22:00.
        LiveScorePushSettings t = openSettings(a, c, ring);
        until("117 again", () -> ((CheckBox) t.findViewById(R.id.ck_matchstart)).isChecked());
        assertFalse(((CheckBox) t.findViewById(R.id.ck_matchevent)).isChecked());
        assertEquals("22:00", ((TextView) t.findViewById(R.id.start_time)).getText().toString());
        t.findViewById(R.id.ck_free).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.free_settings_content).getVisibility());
        // The start time opens a TimePicker set to hour 22; choosing 23 and 5 gives "23:05", with
        // the minute padded to two digits.
        t.findViewById(R.id.start_time_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker tp = picker.findViewById(R.id.my_time_picker);
        assertEquals(22, (int) tp.getCurrentHour());
        tp.setCurrentHour(23);
        tp.setCurrentMinute(5);
        picker.findViewById(R.id.setting_time_commit).performClick();
        assertEquals("23:05", ((TextView) t.findViewById(R.id.start_time)).getText().toString());
        // Saving with free time ticked makes the resumed launcher show the ring icon again.
        t.findViewById(R.id.top_bar_right).performClick();
        until("116 again", t::isFinishing);
        c.resume();
        assertEquals(R.drawable.ring, shadowOf(ring.getDrawable()).getCreatedFromResId());

        // A third open checks that free time and 23:05 were saved and that the end time is still
        // 08:00.
        LiveScorePushSettings u = openSettings(a, c, ring);
        until("saved times", () -> "23:05".equals(((TextView) u.findViewById(R.id.start_time)).getText().toString()));
        assertTrue(((CheckBox) u.findViewById(R.id.ck_free)).isChecked());
        assertEquals("08:00", ((TextView) u.findViewById(R.id.end_time)).getText().toString());
    }

    /** Taps the ring button; the settings screen it opens, with the launcher paused behind it. */
    private static LiveScorePushSettings openSettings(SoccerActivity a, ActivityController<SoccerActivity> c, View ring) {
        // The start is queued first and the launcher is then paused, as it would be before the new
        // screen shows; the screen is built from the queued intent.
        ring.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        c.pause();
        return Robolectric.buildActivity(LiveScorePushSettings.class, open).setup().get();
    }

    /** The customisation this device saved before (action 111, as CMatches / CTeams save it). */
    private static void saveOnServer(int[] tournaments, String[] names, int team, String teamName) {
        // Adds the entries to the shared CustomConfiger instance, saves them, waits for onSuccess
        // and then clears the instance. If the save fails, saved stays false and until gives up.
        CustomConfiger cc = CustomConfiger.getSingleInstance();
        for (int i = 0; i < tournaments.length; i++) {
            cc.getMatcheInfo().add(new CMatches.MatchesSelectes(tournaments[i], names[i]));
        }
        // as CTeams saves a team: with its nations' and tournaments' ids (曼联: England; 英超, 欧冠)
        cc.getTeamInfo().add(new CTeams.TeamSelected(team, teamName, Arrays.asList(1), Arrays.asList(1, 6)));
        AtomicBoolean saved = new AtomicBoolean();
        cc.save(RuntimeEnvironment.getApplication(), new HttpListener<CommonBean>() {
            @Override
            public void onSuccess(CommonBean commonBean) {
                saved.set(true);
            }

            @Override
            public void onCodeError(int code, String msg) {
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
            }

            @Override
            public void onException(Exception e) {
            }
        });
        until("111", saved::get);
        cc.clear();
    }

    /** Runs the service the launcher started, as the system would. */
    private static void startMainService() {
        // Takes the next service queued on the application, checks that it is MainService, then
        // runs create and onStartCommand with flags 0 and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
    }

    /**
     * Taps the drawer button and lets the drawer slide (a device's frames drive its computeScroll; the host draws
     * none, so the test calls it once a frame).
     */
    private static void toggleDrawer(SoccerActivity a) {
        LiveUi.soccer(a).getView().findViewById(R.id.customization).performClick();
        View layout = LiveUi.soccer(a).getView().findViewById(R.id.content_drawer);
        // 60 frames of 16 ms each, about 960 ms in all; each frame calls computeScroll and then
        // runs the main looper for that much time.
        for (int i = 0; i < 60; i++) {
            layout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The drawer's rows: titles and names ("" for an empty section). */
    private static List<String> drawerRows(ListView drawer) {
        // Each row is built fresh from the adapter with no view to reuse, so rows that are off
        // screen are read too.
        LiveUi.idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            out.add(name(drawer.getAdapter().getView(i, null, drawer)));
        }
        return out;
    }

    private static String name(View row) {
        // A section title carries title_text and an item carries common_title; a row with neither
        // gives "".
        for (int id : new int[] {R.id.title_text, R.id.common_title}) {
            TextView t = row.findViewById(id);
            if (t != null) {
                return t.getText().toString();
            }
        }
        return "";
    }

    /** The rows with each section's names sorted (saved sets keep no order). */
    private static List<String> sortedSections(List<String> rows) {
        List<String> out = new ArrayList<>(rows);
        // Sorts the names between index 1 and 球队, then those after 球队; e.g. [赛事, 英超, 中超, 球队, 曼联]
        // becomes [赛事, 中超, 英超, 球队, 曼联]. 球队 must be present after index 0, since indexOf gives -1
        // otherwise and subList throws.
        int teams = out.indexOf("球队");
        out.subList(1, teams).sort(null);
        out.subList(teams + 1, out.size()).sort(null);
        return out;
    }

    private static View rowOf(ListView drawer, String name) {
        // Unlike drawerRows, this reads the laid-out children, because clicks have to reach the
        // view that is on screen.
        LiveUi.idle();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (name.equals(name(drawer.getChildAt(i)))) {
                return drawer.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + name);
    }

    /** Long-presses the drawer row and taps the clear button that shows on it. */
    private static void clear(ListView drawer, String name) {
        rowOf(drawer, name).findViewById(R.id.common_lin).performLongClick();
        // The row is looked up again after the long press, since the list may have redrawn it to
        // show clear_img.
        View clear = rowOf(drawer, name).findViewById(R.id.clear_img);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
    }
}
