/*
 * Drives one match of the live lists through the launched SoccerActivity under Robolectric. The
 * tests cover opening its detail page and comment bar, following and unfollowing it, stopping its
 * messages, and the goal popup with its ring. Each test starts from LiveUi.freshDevice, waits on
 * row texts with until and shows, and leaves cleanup to tearDown. Long presses go through menu,
 * which returns the popup's content view. followed holds the follow steps that two tests share.
 * TOMORROW is the row text the 重要 page shows for match 1016 before it starts.
 */
package com.ralrarix.soccermaster.live;

import static com.ralrarix.soccermaster.live.LiveUi.day;
import static com.ralrarix.soccermaster.live.LiveUi.launch;
import static com.ralrarix.soccermaster.live.LiveUi.page;
import static com.ralrarix.soccermaster.live.LiveUi.row;
import static com.ralrarix.soccermaster.live.LiveUi.shows;
import static com.ralrarix.soccermaster.live.LiveUi.tab;
import static com.ralrarix.soccermaster.live.LiveUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.news.NewsCommentActivity;
import com.ralrarix.soccermaster.activity.score.ScoreDetailActivity;
import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.fragment.livescore.AllLiveScoresFragment;
import com.ralrarix.soccermaster.fragment.livescore.FocusLiveScoresFragment;
import com.ralrarix.soccermaster.fragment.livescore.HotLiveScoresFragment;
import com.ralrarix.soccermaster.fragment.livescore.JcLiveScoresFragment;
import com.ralrarix.soccermaster.utils.navigator.NativeCall;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import standin.LiveScoreActions;

/** One match of the lists: its detail page, follow, messages and goal alert. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class LiveMatchTest {

    /** 1016, a hot 意甲 match of tomorrow 02:45 (not started). */
    private static final String TOMORROW = "尤文图斯 未开始 国际米兰";

    /**
     * Runs once for the whole class, before any test launches the app.
     */
    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    @After
    public void tearDown() {
        // Both resets run after each test, a failed one included, so data stored in AppData during
        // one test, such as the login made by logIn, is not seen by the next.
        LiveUi.done();
        AppData.getInstance().clear();
    }

    @Test
    public void tappingAMatchOpensItsDetailPageWhoseCommentBarThePageShows() throws Exception {
        LiveUi.freshDevice("live-detail");
        SoccerActivity a = launch();
        HotLiveScoresFragment hot = page(a, HotLiveScoresFragment.class);
        // The row has to be loaded before row() can find it and it can be clicked.
        until("重要", () -> shows(hot, TOMORROW));
        row(hot, "尤文图斯").findViewById(R.id.live_score_lin).performClick();
        // getNextStartedActivity hands back the intent the click queued without starting it; the
        // detail activity is built from that intent below.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1016", open.getStringExtra("id"));
        // The expected URL is LIVESCORE_DETAIL filled with the match id, the codes shown, both
        // team names encoded, an empty field, 0 and the kick-off. The kick-off is the first ten
        // characters of tomorrow's label, its date part, plus " 02:45", encoded as one string.
        String url = String.format(HttpConfig.LIVESCORE_DETAIL, 1016, "zj", 301, 303, enc("尤文图斯"), enc("国际米兰"), "", 0,
                enc(day(1).substring(0, 10) + " 02:45"));
        assertEquals(url, open.getStringExtra("url"));

        // setup() takes the activity through create, start and resume, so the page has built its
        // WebView as the first child of webContent and loaded the URL.
        ScoreDetailActivity d = Robolectric.buildActivity(ScoreDetailActivity.class, open).setup().get();
        WebView web = (WebView) ((ViewGroup) d.findViewById(R.id.webContent)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        View bar = d.findViewById(R.id.layout_bottom);
        // The comment bar starts hidden and stays so until the page reports its comment status.
        assertEquals(View.GONE, bar.getVisibility());
        // The page's JavaScript bridge is taken from the shadow WebView under the name
        // "NativeCall", and Interface is called with the same JSON the page would send.
        NativeCall page = (NativeCall) shadowOf(web).getJavascriptInterface("NativeCall");
        page.Interface("{\"action\":\"commentstatus\",\"value\":\"1\"}");
        // idle lets queued main-looper work run before the bar is read: value "1" shows it and "0"
        // hides it again.
        LiveUi.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        page.Interface("{\"action\":\"commentstatus\",\"value\":\"0\"}");
        LiveUi.idle();
        assertEquals(View.GONE, bar.getVisibility());

        // The bar is shown again so the comment button can be tapped, and the login is done before
        // the tap.
        page.Interface("{\"action\":\"commentstatus\",\"value\":\"1\"}");
        logIn("lisi", "654321");
        d.findViewById(R.id.news_comment).performClick();
        // The comment box is a popup whose content view holds the text field and the submit
        // button.
        View box = LiveUi.popup().getContentView();
        ((EditText) box.findViewById(R.id.brow_comment_content)).append("下半场看尤文");
        box.findViewById(R.id.brow_submit_comment).performClick();
        // After the "评论成功" toast, the detail page asks its web content to refresh the match's
        // comments, which is the last URL the WebView loaded.
        until("511", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("javascript:Score.getTpComment(1016);", shadowOf(web).getLastLoadedUrl());

        // An opennewscomment call with an empty value opens the comment list for match 1016 under
        // category 3.
        page.Interface("{\"action\":\"opennewscomment\",\"value\":\"\"}");
        LiveUi.idle();
        Intent list = shadowOf(d).getNextStartedActivity();
        assertEquals(NewsCommentActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1016, list.getIntExtra("id", 0));
        assertEquals(3, list.getIntExtra("categoryid", 0));
        NewsCommentActivity comments = Robolectric.buildActivity(NewsCommentActivity.class, list).setup().get();
        // The list is read until the comment posted above appears among its reply texts.
        until("the match's comments", () -> commentTexts(comments).contains("下半场看尤文"));
    }

    @Test
    public void longPressFollowsAndUnfollowsAMatchInTheFocusTab() {
        LiveUi.freshDevice("live-follow");
        SoccerActivity a = launch();
        HotLiveScoresFragment hot = page(a, HotLiveScoresFragment.class);
        FocusLiveScoresFragment focus = page(a, FocusLiveScoresFragment.class);
        until("重要", () -> shows(hot, TOMORROW));
        // With nothing followed, the focus page holds no list.
        assertNull(LiveUi.list(focus));

        // The long-press menu offers 关注本场 for a match that is not yet followed.
        TextView follow = menu(row(hot, "尤文图斯")).findViewById(R.id.pop_attention);
        assertEquals("关注本场", follow.getText().toString());
        follow.performClick();
        until("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The focus page picks up the follow without a tab switch, and its first row is tomorrow's
        // date header.
        until("关注 gains it", () -> LiveUi.list(focus) != null && shows(focus, TOMORROW));
        assertEquals("[" + day(1) + "]", LiveUi.rows(focus).get(0));

        // Tab 1 is the focus page, and there the same menu offers 取消关注 instead.
        tab(a, 1);
        TextView unfollow = menu(row(focus, "尤文图斯")).findViewById(R.id.pop_attention);
        assertEquals("取消关注", unfollow.getText().toString());
        unfollow.performClick();
        until("unfollowed", () -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        // Unfollowing the one followed match leaves the focus page with no list and shows its
        // reload view again.
        assertNull(LiveUi.list(focus));
        assertNotNull(focus.getView().findViewById(R.id.reload));
    }

    @Test
    public void aLongPressOpensTheMenuAndNoDetailPage() {
        LiveUi.freshDevice("live-long-press");
        // clockAt puts the match of today(true) at n.goal - 5, so its row shows n.before() on the
        // 竞彩 page read below.
        LiveUi.Now n = LiveUi.today(true);
        LiveScoreActions.clockAt(n.id, n.goal - 5);
        SoccerActivity a = launch();
        HotLiveScoresFragment hot = page(a, HotLiveScoresFragment.class);
        until("重要", () -> shows(hot, TOMORROW));
        LiveUi.settle(6000); // its first poll, which draws the rows again (a press on a row drawn again is lost)
        // A long press must open the menu popup and queue no activity, unlike the tap in the first
        // test.
        LiveUi.longPress(row(hot, "尤文图斯").findViewById(R.id.live_score_lin));
        assertTrue(LiveUi.popup().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        tab(a, 3);
        JcLiveScoresFragment jc = page(a, JcLiveScoresFragment.class);
        until("竞彩", () -> LiveUi.rows(jc).stream().anyMatch(r -> r.contains(n.before())));
        // The popup from the hot page is dismissed first, so the popup found showing next comes
        // from the 竞彩 press.
        LiveUi.popup().dismiss();
        LiveUi.settle(6000); // its first poll
        LiveUi.longPress(row(jc, n.home).findViewById(R.id.live_score_lin));
        assertTrue(LiveUi.popup().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aFocusListWhoseReloadFailedComesBackOnReload() {
        LiveUi.freshDevice("live-focus-reload");
        SoccerActivity a = launch();
        HotLiveScoresFragment hot = page(a, HotLiveScoresFragment.class);
        FocusLiveScoresFragment focus = followed(a, hot);

        View other = null;
        // other ends as the last laid-out row whose home team is not 尤文图斯; header rows, which have
        // no home_team_name view, are skipped.
        for (View v : rowsOf(hot)) {
            TextView t = v.findViewById(R.id.home_team_name);
            other = t != null && !t.getText().toString().equals("尤文图斯") ? v : other;
        }
        // The URL is kept here so the finally block can put it back; HttpConfig's field is static
        // and would otherwise stay swapped for later tests.
        String data = HttpConfig.HTTP_DATA_SERVER_URL;
        // the main server knows no GET action 182: the list's reload is refused
        HttpConfig.HTTP_DATA_SERVER_URL = HttpConfig.HTTP_MAIN_SERVER_URL;
        try {
            // Following a second match makes the focus page reload its list, and that reload is
            // refused while the URL is swapped.
            menu(other).findViewById(R.id.pop_attention).performClick();
            until("the error page", () -> focus.getView().findViewById(R.id.reload_btn) != null);
        } finally {
            HttpConfig.HTTP_DATA_SERVER_URL = data;
        }
        // With the URL restored, the reload button fetches the list again and the followed 1016
        // comes back.
        focus.getView().findViewById(R.id.reload_btn).performClick();
        until("关注 again", () -> LiveUi.list(focus) != null && shows(focus, TOMORROW));
    }

    @Test
    public void stoppingAndAllowingAMatchsMessagesSwitchesItsRing() {
        LiveUi.freshDevice("live-ring");
        SoccerActivity a = launch();
        HotLiveScoresFragment hot = page(a, HotLiveScoresFragment.class);
        FocusLiveScoresFragment focus = followed(a, hot);
        tab(a, 1);
        // A newly followed match starts with messages allowed, so its ring_state image is made
        // from ring_open.
        assertEquals(R.drawable.ring_open, ring(focus));

        // pop_active's text depends on the match's state, and each click swaps the ring image once
        // its toast has shown.
        TextView stop = menu(row(focus, "尤文图斯")).findViewById(R.id.pop_active);
        assertEquals("不接受本场消息", stop.getText().toString());
        stop.performClick();
        until("stopped", () -> "已设置不接受本场消息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ring_close, ring(focus));

        TextView allow = menu(row(focus, "尤文图斯")).findViewById(R.id.pop_active);
        assertEquals("接受本场消息", allow.getText().toString());
        allow.performClick();
        until("allowed", () -> "已设置接受本场消息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ring_open, ring(focus));
    }

    @Test
    public void aGoalInTheLiveChangesPopsUpAndRings() {
        LiveUi.freshDevice("live-goal");
        // Every MediaPlayer the app creates is collected, and every source reports a 600000 ms
        // length with no preparation delay, so a player can reach STARTED.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        LiveUi.Now n = LiveUi.today(false);
        LiveScoreActions.clockAt(n.id, n.goal - 5);
        SoccerActivity a = launch();
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // The ring stream is set to volume 5 before the goal arrives.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        tab(a, 4);
        AllLiveScoresFragment all = page(a, AllLiveScoresFragment.class);
        until("全部", () -> shows(all, n.before()));
        // Until this poll, the row still shows n.before().
        LiveUi.settle(6000); // its first poll: the state the next ones tell the changes since

        // Two past the goal minute, the next poll reports the goal as a change from the state seen
        // by the first poll.
        LiveScoreActions.clockAt(n.id, n.goal + 2);
        until("the goal", () -> shows(all, n.after()));
        View v = LiveUi.popup().getContentView(); // shown for 5 s

        // The minute reads n.goal followed by an apostrophe, e.g. 45' for a goal at 45, and the
        // title is the scorer with 得分.
        assertEquals(n.goal + "'", ((TextView) v.findViewById(R.id.datetime)).getText().toString());
        assertEquals(n.scorer() + "得分", ((TextView) v.findViewById(R.id.title)).getText().toString());
        // One player was created for the goal and it was started.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }

    /** Logs in as the app's login screen does (LoginProxy, action 101). */
    private static void logIn(String name, String password) throws Exception {
        // The same JSON the login screen passes: user type 1, the name and password, and empty
        // userid, token and cmdid.
        JSONObject p = new JSONObject();
        p.put("usertype", "1").put("userid", "").put("token", "").put("name", name).put("pw", password).put("cmdid", "");
        LoginProxy.getInstance(AppContext.getInstance()).login(p, LoginProxy.EXTRA_DATA_NORMAL);
        // login returns before the reply arrives, so the test waits for AppData to report the user
        // as logged in.
        until("logged in", () -> AppData.getInstance().isUserLogin());
    }

    /** The comment texts the comment list shows. */
    private static List<String> commentTexts(NewsCommentActivity comments) {
        // Only the children the ListView has laid out are read, so a comment scrolled out of view
        // is missed; a list not yet built gives an empty result, which until keeps retrying.
        List<String> out = new ArrayList<>();
        PullToRefreshListView pull = comments.findViewById(R.id.news_comment_pullrefresh_list);
        ListView lv = pull == null ? null : pull.getRefreshableView();
        for (int i = 0; lv != null && i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.news_comment_replaycontent);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** The rows the page's list shows. */
    private static List<View> rowsOf(HotLiveScoresFragment page) {
        // Collects the laid-out children, header rows included; LiveUi.list must be non-null, so
        // the page has to be loaded first.
        List<View> out = new ArrayList<>();
        for (int i = 0; i < LiveUi.list(page).getChildCount(); i++) {
            out.add(LiveUi.list(page).getChildAt(i));
        }
        return out;
    }

    /** Follows 尤文图斯 from the 重要 page; the 关注 page once it shows the match. */
    private static FocusLiveScoresFragment followed(SoccerActivity a, HotLiveScoresFragment hot) {
        // The focus page is taken before the follow so its list can be checked without switching
        // tabs.
        FocusLiveScoresFragment focus = page(a, FocusLiveScoresFragment.class);
        until("重要", () -> shows(hot, TOMORROW));
        menu(row(hot, "尤文图斯")).findViewById(R.id.pop_attention).performClick();
        until("关注", () -> LiveUi.list(focus) != null && shows(focus, TOMORROW));
        return focus;
    }

    /** Long-presses the row; the menu it pops up. */
    private static View menu(View row) {
        // performLongClick calls the row's long-click listener directly, and the assertion fails
        // here if no popup opened.
        row.findViewById(R.id.live_score_lin).performLongClick();
        PopupWindow pop = LiveUi.popup();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    private static int ring(FocusLiveScoresFragment focus) {
        // Fails unless the ring icon is visible, then returns the resource id its drawable was
        // made from: ring_open or ring_close in these tests.
        ImageView ring = row(focus, "尤文图斯").findViewById(R.id.ring_state);
        assertEquals(View.VISIBLE, ring.getVisibility());
        return shadowOf(ring.getDrawable()).getCreatedFromResId();
    }

    private static String enc(String s) throws Exception {
        // URLEncoder with UTF-8 percent-escapes each byte of the Chinese team names and turns a
        // space into '+'.
        return URLEncoder.encode(s, "UTF-8");
    }
}
