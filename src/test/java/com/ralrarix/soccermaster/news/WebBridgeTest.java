/*
 * Tests the web screens and the NativeCall JavaScript bridge by calling its methods directly, as a
 * page's script would. A test reaches a screen either from the news tab, by tapping row 10 and
 * taking the started NewsDetailActivity with screens.next, or by opening the screen directly with
 * an intent. bridge() fetches the object registered on the WebView under the name "NativeCall".
 * Most calls pass a JSON string whose action picks the behaviour and whose value carries its
 * argument, sometimes as nested escaped JSON. Results are read back from toasts, view visibility
 * and text, started intents, loaded URLs and saved files. A new NewsScreens per test and closeAll
 * in @After keep screens from outliving their test.
 */
package com.ralrarix.soccermaster.news;

import static com.ralrarix.soccermaster.news.NewsScreens.openRow;
import static com.ralrarix.soccermaster.news.NewsScreens.text;
import static com.ralrarix.soccermaster.news.NewsScreens.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.community.CommunityDetailActivity;
import com.ralrarix.soccermaster.activity.news.NewsCommentActivity;
import com.ralrarix.soccermaster.activity.news.NewsCommentListActivity;
import com.ralrarix.soccermaster.activity.news.NewsDetailActivity;
import com.ralrarix.soccermaster.activity.news.NewsImageTabActivity;
import com.ralrarix.soccermaster.activity.score.ScoreDetailActivity;
import com.ralrarix.soccermaster.activity.wap.WebFullPageActivity;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;
import com.ralrarix.soccermaster.activity.wap.WebVideoActivity;
import com.ralrarix.soccermaster.utils.navigator.NativeCall;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The web screens and the NativeCall bridge, called as their pages call it. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * Base URL of the news images; a file fetched from it is compared byte for byte with the copy
     * of the same name in stubs/server/data/app/news/img.
     */
    private static final String IMAGES = "http://127.0.0.1:27431/app/news/img/";
    private final NewsScreens screens = new NewsScreens();

    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    @Before
    public void loggedOut() {
        AppData.getInstance().clear();
    }

    @After
    public void close() {
        screens.closeAll();
    }

    @Test
    public void theArticlePageDrivesItsScreenThroughTheBridge() throws Exception {
        SoccerActivity main = screens.newsTab();
        openRow(main, 10);
        NewsDetailActivity detail = screens.next(main, NewsDetailActivity.class);
        NativeCall bridge = bridge(detail);
        // getAppData returns JSON describing the user and app; logged out, userId is empty.
        JSONObject app = new JSONObject(bridge.getAppData());
        assertEquals("", app.getString("userId"));
        assertEquals("1.0", app.getString("version"));

        bridge.Interface("{\"action\":\"showmsg\",\"value\":\"已复制链接\"}");
        assertEquals("已复制链接", ShadowToast.getTextOfLatestToast());
        // commentstatus with value 0 hides the bottom comment bar and 1 shows it again; the change
        // is waited for because it is not applied at once.
        bridge.Interface("{\"action\":\"commentstatus\",\"value\":\"0\"}");
        Waiter.until("bar hidden", () -> detail.findViewById(R.id.layout_bottom).getVisibility() == View.GONE);
        bridge.Interface("{\"action\":\"commentstatus\",\"value\":\"1\"}");
        Waiter.until("bar shown", () -> detail.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
        // umstatistical has no visible effect, so the call is only expected not to throw.
        bridge.Interface("{\"action\":\"umstatistical\",\"value\":\"news_share\"}");

        // The value is itself a JSON string, escaped twice; its replaycount 7 becomes the "7 跟帖"
        // label.
        bridge.Interface("{\"action\":\"updatecommentcount\",\"value\":\"{\\\"replaycount\\\":7,\\\"isfavor\\\":0}\"}");
        Waiter.until("count", () -> text(detail.findViewById(R.id.top_bar_right)).equals("7 跟帖"));

        // userlogin starts the login screen, which screens.logIn then takes with next, fills in
        // and closes, coming back to the detail screen.
        bridge.Interface("{\"action\":\"userlogin\",\"value\":\"\"}");
        screens.logIn(detail, "zhangsan", "123456");
        // Coming back logged in, the detail screen fetches the count from the server, which
        // replaces the 7 set through the bridge with 0.
        Waiter.until("count from the server", () -> text(detail.findViewById(R.id.top_bar_right)).equals("0 跟帖"));
        app = new JSONObject(bridge.getAppData());
        assertEquals("10001", app.getString("userId"));
        assertEquals("zhangsan", app.getString("userName"));
        assertTrue(app.getString("userToken").length() > 0);

        // isfavor 1 marks the news as already favoured, so the collect button answers with the
        // already-favoured toast instead of a request.
        bridge.Interface("{\"action\":\"updatecommentcount\",\"value\":\"{\\\"replaycount\\\":7,\\\"isfavor\\\":1}\"}");
        Waiter.until("count", () -> text(detail.findViewById(R.id.top_bar_right)).equals("7 跟帖"));
        detail.findViewById(R.id.news_collect).performClick();
        assertEquals("你已收藏，请勿重复提交", ShadowToast.getTextOfLatestToast());

        // The detail URL is built from the id in the value, nid=8; getNextStartedActivity takes
        // this intent off the queue, so only the comment start is left afterwards.
        bridge.Interface("{\"action\":\"opennewsdetail\",\"value\":\"{\\\"id\\\":8,\\\"comment\\\":0,\\\"title\\\":\\\"伤缺三周\\\"}\"}");
        Intent other = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("http://127.0.0.1:27431/app/news/detail.html?nid=8", other.getStringExtra("url"));
        bridge.Interface("{\"action\":\"opennewscomment\",\"value\":\"\"}");
        // peek waits for the start without taking it off the queue, so that screens.next can still
        // take it.
        Waiter.until("comments", () -> shadowOf(detail).peekNextStartedActivity() != null);
        NewsCommentActivity comments = screens.next(detail, NewsCommentActivity.class);
        // 0 is the default, so a start without the int extra "id" would fail here.
        assertEquals(16, comments.getIntent().getIntExtra("id", 0));

        // The file name is taken from the URL, and the file is saved under CM_SM/Images on
        // external storage; the toast names the full path.
        bridge.saveImage(IMAGES + "coach.png");
        File saved = new File(Environment.getExternalStorageDirectory(), "CM_SM/Images/coach.png");
        Waiter.until("saved", () -> ("图片已保存到" + saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/app/news/img/coach.png")), Files.readAllBytes(saved.toPath()));
        bridge.showMsg("分享成功");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigateOpensAWebPageThatThenReloadsInPlace() {
        SoccerActivity main = screens.newsTab();
        openRow(main, 10);
        NewsDetailActivity detail = screens.next(main, NewsDetailActivity.class);
        // Action id 10006 opens param in a WebPageActivity and uses description as its title.
        bridge(detail).navigate("{\"id\":10006,\"param\":\"http://127.0.0.1:27431/app/event/event.html?nid=7\",\"description\":\"新赛季前瞻\"}");
        WebPageActivity page = screens.next(detail, WebPageActivity.class);
        assertEquals("新赛季前瞻", text(page.findViewById(R.id.top_bar_middle)));
        assertEquals("http://127.0.0.1:27431/app/event/event.html?nid=7", shadowOf(web(page)).getLastLoadedUrl());

        // On a WebPageActivity the same call reloads in place: no new screen, only a new title and
        // URL.
        bridge(page).navigate("{\"id\":10006,\"param\":\"http://127.0.0.1:27431/app/event/event.html?nid=17\",\"description\":\"集训名单\"}");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("集训名单", text(page.findViewById(R.id.top_bar_middle)));
        assertEquals("http://127.0.0.1:27431/app/event/event.html?nid=17", shadowOf(web(page)).getLastLoadedUrl());
        page.findViewById(R.id.top_bar_left).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void videoAndFullScreenPagesOpenAndGoBack() {
        SoccerActivity main = screens.newsTab();
        openRow(main, 10);
        NewsDetailActivity detail = screens.next(main, NewsDetailActivity.class);
        bridge(detail).playVideo("http://127.0.0.1:27431/app/video/play.html?vid=25");
        WebVideoActivity video = screens.next(detail, WebVideoActivity.class);
        assertEquals("http://127.0.0.1:27431/app/video/play.html?vid=25", shadowOf(web(video)).getLastLoadedUrl());
        video.findViewById(R.id.top_bar_left).performClick();
        // Going back first loads an empty URL into the video page before finishing.
        assertEquals("", shadowOf(web(video)).getLastLoadedUrl());
        assertTrue(video.isFinishing());

        // Opened with an empty intent; it still loads its fixed outside page, in landscape.
        WebFullPageActivity full = screens.open(WebFullPageActivity.class, new Intent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.getRequestedOrientation());
        assertTrue(shadowOf(web(full)).getLastLoadedUrl().startsWith("http://minisite.letv.com/"));
        full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(full.isFinishing());
    }

    @Test
    public void theImageTabScreenSavesAnImageAndItsCommentPageRepliesThroughTheBridge() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewsImageTabActivity.class);
        start.putExtra("id", 4).putExtra("comment", 0).putExtra("url", "").putExtra("title", "");
        NewsImageTabActivity images = screens.open(NewsImageTabActivity.class, start);
        ViewPager pager = (ViewPager) images.findViewById(R.id.newsImgTabViewPager);
        Waiter.until("images", () -> pager.getAdapter() != null);
        // News 4 has three images, one pager page each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("0 跟帖", text(images.findViewById(R.id.top_bar_right)));
        pager.setCurrentItem(2);
        Waiter.until("third image", () -> pager.getCurrentItem() == 2);
        // The caption is read from the pager's attached pages, as in "3/3" plus the title of the
        // third image.
        assertTrue(shows(pager, "3/3  赛后球员绕场致谢"));
        // Downloads the image shown now, the third one, saved as flag.png.
        images.findViewById(R.id.news_bottom_download).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "CM_SM/Images/flag.png");
        Waiter.until("saved", () -> ("图片已保存到" + saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));

        // Logs in through LoginProxy directly, without a login screen, so replying is allowed.
        NewsScreens.logIn("lisi", "654321");
        images.findViewById(R.id.news_bottom_replay).performClick();
        NewsCommentListActivity comments = screens.next(images, NewsCommentListActivity.class);
        assertEquals("http://127.0.0.1:27431/app/news/comment.html?nid=4", shadowOf(web(comments)).getLastLoadedUrl());
        bridge(comments).Interface("{\"action\":\"commentstatus\",\"value\":\"0\"}");
        Waiter.until("bar hidden", () -> comments.findViewById(R.id.layout_bottom).getVisibility() == View.GONE);
        // callReply opens a popup comment box; submitting it posts the comment, and the page then
        // reloads with type=1 added to its URL.
        bridge(comments).callReply("{\"newsid\":4,\"preplyid\":0,\"puserid\":0}");
        Waiter.until("comment box", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) box.getContentView().findViewById(R.id.brow_comment_content)).setText("现场气氛太好了");
        box.getContentView().findViewById(R.id.brow_submit_comment).performClick();
        Waiter.until("posted", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        Waiter.until("page reloaded", () -> "http://127.0.0.1:27431/app/news/comment.html?nid=4&type=1".equals(shadowOf(web(comments)).getLastLoadedUrl()));

        // Going back restarts the image screen, which fetches the count again: one comment after
        // the one just posted.
        screens.back(comments, images);
        Waiter.until("count from the server", () -> text(images.findViewById(R.id.top_bar_right)).equals("1 跟帖"));
    }

    @Test
    public void outsideLinksOpenInTheBrowserAndTheSitesOwnInThePage() {
        // The same extras serve all five screens; ScoreDetailActivity gets "id" again as a String,
        // which replaces the int.
        Intent news = new Intent().putExtra("id", 10).putExtra("url", "http://127.0.0.1:27431/app/news/detail.html?nid=10");
        Activity[] pages = {screens.open(NewsDetailActivity.class, news), screens.open(NewsCommentListActivity.class, news),
                screens.open(WebPageActivity.class, news), screens.open(ScoreDetailActivity.class, new Intent(news).putExtra("id", "10")),
                screens.open(CommunityDetailActivity.class, news)};
        for (Activity page : pages) {
            // CommunityDetailActivity holds its WebView in web_community instead of the container
            // that web() reads.
            WebView web = page instanceof CommunityDetailActivity
                    ? (WebView) ((ViewGroup) page.findViewById(R.id.web_community)).getChildAt(0) : web(page);
            String shown = web.getUrl();
            // true means the WebView does not load the outside link; the screen hands it to the
            // browser with an ACTION_VIEW intent, and the shown URL stays unchanged.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/page.html"));
            Intent browser = shadowOf(page).getNextStartedActivity();
            assertEquals(page.toString(), Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://outside.example/page.html", browser.getDataString());
            assertEquals(shown, web.getUrl());
            // Same scheme, host and port as the shown page with another path, which the screen
            // loads inside its own WebView.
            String own = Uri.parse(shown).buildUpon().path("/app/other.html").build().toString();
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
            assertEquals(own, web.getUrl());
        }
    }

    /** Whether a page of the pager has this caption. */
    private static boolean shows(ViewPager pager, String caption) {
        // Looks through the pager's child views instead of the adapter, so only pages built and
        // attached are checked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (caption.equals(text(pager.getChildAt(i).findViewById(R.id.news_tab_title)))) {
                return true;
            }
        }
        return false;
    }

    private static NativeCall bridge(Activity a) {
        // The bridge the screen registered on its WebView under the name "NativeCall", which is
        // the object the page's script calls.
        return (NativeCall) shadowOf(web(a)).getJavascriptInterface("NativeCall");
    }
}
