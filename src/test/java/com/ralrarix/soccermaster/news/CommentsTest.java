/*
 * Robolectric tests for the news comment screens, run against the server that Waiter.server starts
 * once for the class. Each test walks the app as a user would: news tab, a headline row, the
 * article, then its comment page. There it taps rows, popup menus and the comment box, and waits
 * on toasts or list sizes through Waiter.until. AppData is cleared before each test so every test
 * starts logged out, and screens.closeAll tears the opened screens down after it. The private
 * helpers below find the list inside the pull-to-refresh view, open a comment's popup menu, and
 * swap Volley's queue so only one more request reaches the server.
 */
package com.ralrarix.soccermaster.news;

import static com.ralrarix.soccermaster.news.NewsScreens.items;
import static com.ralrarix.soccermaster.news.NewsScreens.openRow;
import static com.ralrarix.soccermaster.news.NewsScreens.scrollTo;
import static com.ralrarix.soccermaster.news.NewsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.CommentActivity;
import com.ralrarix.soccermaster.activity.news.NewsCommentActivity;
import com.ralrarix.soccermaster.activity.news.NewsDetailActivity;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.navigator.NativeCall;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Comments of a news item: hot and latest with replies, more by pulling, like, report, reply, write. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own NewsScreens and closes
     * only the screens it opened.
     */
    private final NewsScreens screens = new NewsScreens();

    /**
     * Static and run once, so all tests in the class share one server.
     */
    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    @Before
    public void loggedOut() {
        // Starting logged out is what makes the report and new-comment tests meet the login prompt
        // first.
        AppData.getInstance().clear();
    }

    @After
    public void close() {
        screens.closeAll();
    }

    @Test
    public void theCommentListShowsHotAndLatestWithRepliesAndPullsUpMore() {
        NewsCommentActivity comments = comments(2);
        ListView list = list(comments);
        // Three hot comments plus ten latest ones; the latest title below counts 12, so the first
        // page holds only ten of them.
        assertEquals(3 + 10, items(list));
        View hot = scrollTo(list, 0);
        assertEquals("热门跟帖(3)", text(hot.findViewById(R.id.news_comment_title)));
        assertEquals("绿茵老炮", text(hot.findViewById(R.id.news_comment_nickname)));
        assertEquals("18", text(hot.findViewById(R.id.news_comment_likecount)));
        // The first hot comment carries its two replies inline, in its child container.
        assertEquals(2, ((ViewGroup) hot.findViewById(R.id.news_comment_child)).getChildCount());
        Spanned face = (Spanned) ((TextView) scrollTo(list, 2).findViewById(R.id.news_comment_replaycontent)).getText();
        // The reply at position 2 holds a face, drawn as exactly one ImageSpan in the reply text.
        assertEquals(1, face.getSpans(0, face.length(), ImageSpan.class).length);
        View latest = scrollTo(list, 3);
        // Position 3 is the first latest row, so it shows the section tab with the latest title.
        assertEquals(View.VISIBLE, latest.findViewById(R.id.news_comment_tab).getVisibility());
        assertEquals("最新跟帖(12)", text(latest.findViewById(R.id.news_comment_title)));
        assertEquals("路过的猫", text(latest.findViewById(R.id.news_comment_nickname)));

        // Scrolls to the last held row first, so the upward pull that follows asks for the next
        // page of latest comments.
        scrollTo(list, 12);
        NewsScreens.pull((PullToRefreshListView) comments.findViewById(R.id.news_comment_pullrefresh_list), -400);
        // After the pull the two remaining latest comments are appended, giving 3 + 12 rows.
        Waiter.until("older comments", () -> items(list) == 3 + 12);
        assertEquals("绿茵老炮", text(scrollTo(list, 14).findViewById(R.id.news_comment_nickname)));
    }

    @Test
    public void aCommentIsLikedOncePerUser() {
        NewsCommentActivity comments = comments(0);
        View row = scrollTo(list(comments), 1);
        assertEquals("草根教练", text(row.findViewById(R.id.news_comment_nickname)));
        // The first like is sent and confirmed by a toast; the row's count then reads 1.
        row.findViewById(R.id.news_comment_click_like).performClick();
        Waiter.until("liked", () -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(scrollTo(list(comments), 1).findViewById(R.id.news_comment_likecount)));
        // A second tap is refused at once with a toast, with no wait, unlike the first like.
        scrollTo(list(comments), 1).findViewById(R.id.news_comment_click_like).performClick();
        assertEquals("你已赞过", ShadowToast.getTextOfLatestToast());

        // A freshly opened comment page still shows the count of 1 and still refuses a second
        // like.
        NewsCommentActivity again = comments(0);
        View same = scrollTo(list(again), 1);
        assertEquals("1", text(same.findViewById(R.id.news_comment_likecount)));
        // Clearing toasts ensures the assertion below sees a toast raised by this tap and not the
        // earlier one.
        ShadowToast.reset();
        same.findViewById(R.id.news_comment_click_like).performClick();
        assertEquals("你已赞过", ShadowToast.getTextOfLatestToast());

        // the latest twin of the hot comment, the last row: the menu finds its like button by its row on screen
        menu(again, 2).findViewById(R.id.comment_like).performClick();
        Waiter.until("liked from the menu", () -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // One like through the menu updates both the hot row at 0 and its latest twin at 2 to the
        // same count.
        assertEquals("8", text(scrollTo(list(again), 0).findViewById(R.id.news_comment_likecount)));
        assertEquals("8", text(scrollTo(list(again), 2).findViewById(R.id.news_comment_likecount)));
    }

    @Test
    public void reportingNeedsALoginAndAReplyShowsUnderItsComment() throws Exception {
        NewsCommentActivity comments = comments(3);
        // Logged out, reporting opens the login flow, which screens.logIn completes.
        menu(comments, 0).findViewById(R.id.comment_report).performClick();
        screens.logIn(comments, "zhangsan", "123456");

        // Once logged in, the first report succeeds and a second one on the same comment is
        // refused.
        menu(comments, 0).findViewById(R.id.comment_report).performClick();
        Waiter.until("reported", () -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        menu(comments, 0).findViewById(R.id.comment_report).performClick();
        Waiter.until("reported once", () -> "你已经举报过该评论".equals(ShadowToast.getTextOfLatestToast()));

        // The reply entry opens a popup comment box; the test waits until its text field exists.
        menu(comments, 0).findViewById(R.id.comment_replay).performClick();
        Waiter.until("reply box", () -> popup().getContentView().findViewById(R.id.brow_comment_content) != null);
        send(popup(), "官网有售");
        // The reply shows as the comment's first child row, written under the logged-in user's
        // nickname.
        Waiter.until("reply shown", () -> ((ViewGroup) scrollTo(list(comments), 0).findViewById(R.id.news_comment_child)).getChildCount() == 1);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        View reply = ((ViewGroup) scrollTo(list(comments), 0).findViewById(R.id.news_comment_child)).getChildAt(0);
        assertEquals("张三", text(reply.findViewById(R.id.comment_child_nickname)));
        assertEquals("官网有售", text(reply.findViewById(R.id.comment_child_replaycontent)));
    }

    @Test
    public void aNewCommentWithAFaceAsksForALoginThenShowsFirstInTheLatest() {
        NewsCommentActivity comments = comments(12);
        // This item starts with two list items; a new comment adds a third.
        assertEquals(2, items(list(comments)));
        comments.findViewById(R.id.news_comment).performClick();
        PopupWindow box = popup();
        // Submitting an empty box is refused with a toast before any login is asked.
        box.getContentView().findViewById(R.id.brow_submit_comment).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        box.getContentView().findViewById(R.id.brow_show).performClick();
        GridView faces = (GridView) box.getContentView().findViewById(R.id.brow_content);
        Waiter.until("faces", () -> faces.getChildCount() > 2);
        // Tapping the third face cell puts its code into the text field ahead of the typed text.
        NewsScreens.tap(faces.getChildAt(2));
        EditText text = (EditText) box.getContentView().findViewById(R.id.brow_comment_content);
        text.append("这球漂亮");
        assertEquals("[#l_003]这球漂亮", text.getText().toString());
        box.getContentView().findViewById(R.id.brow_submit_comment).performClick();
        // Submitting while logged out asks for a login, and the comment is posted after it.
        screens.logIn(comments, "lisi", "654321");

        Waiter.until("new comment", () -> items(list(comments)) == 3);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        View mine = scrollTo(list(comments), 1);
        assertEquals("最新跟帖(2)", text(mine.findViewById(R.id.news_comment_title)));
        assertEquals("李四", text(mine.findViewById(R.id.news_comment_nickname)));
        Spanned content = (Spanned) ((TextView) mine.findViewById(R.id.news_comment_replaycontent)).getText();
        // In the shown text the face code is one character carrying the ImageSpan, hence
        // substring(1).
        assertEquals("这球漂亮", content.toString().substring(1));
        assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
    }

    @Test
    public void theBridgesCommentPageAndTheArticlesCommentBoxBothPost() throws Exception {
        // Logged in beforehand, so the bridge's comment page can post without a prompt.
        NewsScreens.logIn("zhangsan", "123456");
        SoccerActivity main = screens.newsTab();
        openRow(main, 7);
        NewsDetailActivity detail = screens.next(main, NewsDetailActivity.class);
        assertEquals("0 跟帖", text(detail.findViewById(R.id.top_bar_right)));
        // The article's WebView exposes the app's bridge under the name NativeCall; the test calls
        // it as the page's script would.
        NativeCall bridge = (NativeCall) shadowOf(NewsScreens.web(detail)).getJavascriptInterface("NativeCall");
        // A newsdetail action with this news id and zero reply and user ids opens CommentActivity.
        bridge.Interface("{\"action\":\"newsdetail\",\"value\":\"{\\\"newsid\\\":\\\"19\\\",\\\"preplyid\\\":\\\"0\\\",\\\"puserid\\\":\\\"0\\\"}\"}");
        Waiter.until("comment page", () -> shadowOf(detail).peekNextStartedActivity() != null);
        CommentActivity page = screens.next(detail, CommentActivity.class);
        // An empty field is refused with one toast; a field of blanks passes that check but draws
        // a different toast, and the page stays open.
        page.findViewById(R.id.top_bar_right).performClick();
        assertEquals("说点什么吧!", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.comment_et)).setText("  ");
        page.findViewById(R.id.top_bar_right).performClick();
        Waiter.until("refused", () -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        ((EditText) page.findViewById(R.id.comment_et)).setText("裁判选派早该改了");
        page.findViewById(R.id.top_bar_right).performClick();
        // A successful post finishes the page, and the article then shows the count of 1.
        Waiter.until("posted", () -> page.isFinishing());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        screens.back(page, detail);
        Waiter.until("count from the server", () -> text(detail.findViewById(R.id.top_bar_right)).equals("1 跟帖"));

        // A commentstatus action of 1 makes the article's bottom comment bar visible.
        bridge.Interface("{\"action\":\"commentstatus\",\"value\":\"1\"}");
        Waiter.until("comment bar", () -> detail.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.news_comment).performClick();
        send(popup(), "支持");
        // Sending from the article's box opens the comment list, where the new comment comes
        // first.
        Waiter.until("comment list", () -> shadowOf(detail).peekNextStartedActivity() != null);
        NewsCommentActivity comments = screens.next(detail, NewsCommentActivity.class);
        Waiter.until("comments", () -> list(comments) != null && items(list(comments)) == 2);
        assertEquals("支持", text(scrollTo(list(comments), 0).findViewById(R.id.news_comment_replaycontent)));
        assertEquals("裁判选派早该改了", text(scrollTo(list(comments), 1).findViewById(R.id.news_comment_replaycontent)));
    }

    @Test
    public void whenTheLatestCommentsCannotLoadTheErrorPageShowsAndReloads() throws Exception {
        // Kept so the finally block can restore the server address, even if an assertion fails.
        String online = HttpConfig.HTTP_MAIN_SERVER_URL;
        try {
            SoccerActivity main = screens.newsTab();
            openRow(main, 2);
            NewsDetailActivity detail = screens.next(main, NewsDetailActivity.class);
            // From here only the next queued request still goes out; by the test's name the latest
            // comments are the load that fails.
            offlineAfterTheNextRequest();
            detail.findViewById(R.id.top_bar_right).performClick();
            NewsCommentActivity comments = screens.next(detail, NewsCommentActivity.class);
            Waiter.until("error page", () -> comments.findViewById(R.id.reload_btn) != null);

            // Restores the address before the reload, so the reload reaches the server and fills
            // the list.
            HttpConfig.HTTP_MAIN_SERVER_URL = online;
            comments.findViewById(R.id.reload_btn).performClick();
            Waiter.until("comments", () -> list(comments) != null && items(list(comments)) == 3 + 10);
        } finally {
            HttpConfig.HTTP_MAIN_SERVER_URL = online;
        }
    }

    /** The next request goes to the server; the ones after it find no network. */
    private static void offlineAfterTheNextRequest() throws Exception {
        // The Volley queue is private in VolleyUtil, so it is read and replaced by reflection.
        Field field = VolleyUtil.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(VolleyUtil.getInstance());
        // A one-shot queue: its add() redirects the address, puts the real queue back, and hands
        // this request to it.
        field.set(VolleyUtil.getInstance(), new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack())) {
            @Override
            public <T> Request<T> add(Request<T> request) {
                // The intercepted request was already built with the old address, so only requests
                // built after it go to the unusable one.
                HttpConfig.HTTP_MAIN_SERVER_URL = "http://127.0.0.1:1/action/NewMobileHandler.ashx";
                try {
                    // Putting the original queue back means later requests bypass this wrapper and
                    // go straight to it.
                    field.set(VolleyUtil.getInstance(), queue);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                return queue.add(request);
            }
        });
    }

    /** The comment page of the news at position of the headline list, opened from its article's count. */
    private NewsCommentActivity comments(int position) {
        SoccerActivity main = screens.newsTab();
        openRow(main, position);
        NewsDetailActivity detail = screens.next(main, NewsDetailActivity.class);
        detail.findViewById(R.id.top_bar_right).performClick();
        NewsCommentActivity comments = screens.next(detail, NewsCommentActivity.class);
        // Waits until the list exists and holds rows, since the page first shows a loading view.
        Waiter.until("comments", () -> list(comments) != null && items(list(comments)) > 0);
        return comments;
    }

    private static ListView list(NewsCommentActivity comments) {
        // Null while the page shows another view, such as loading or the error page; callers check
        // for null in their waits.
        PullToRefreshListView pull = (PullToRefreshListView) comments.findViewById(R.id.news_comment_pullrefresh_list);
        return pull == null ? null : pull.getRefreshableView();
    }

    /** The menu a tap on the text of the comment at position opens. */
    private static View menu(NewsCommentActivity comments, int position) {
        // A tap on the comment's text opens the popup with like, report and reply, read back as
        // the latest popup.
        scrollTo(list(comments), position).findViewById(R.id.news_comment_replaycontent).performClick();
        return popup().getContentView();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types text into the comment box and sends it. */
    private static void send(PopupWindow box, String text) {
        ((EditText) box.getContentView().findViewById(R.id.brow_comment_content)).setText(text);
        box.getContentView().findViewById(R.id.brow_submit_comment).performClick();
    }
}
