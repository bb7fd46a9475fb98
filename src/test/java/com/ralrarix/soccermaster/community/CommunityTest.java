/*
 * Drives the community tab through Robolectric against the server that Waiter.server starts,
 * checking screens against that server's data. Each test starts SoccerActivity, opens the
 * community tab and a circle, and then a post or the posting screen. Helpers act as a user would:
 * they tap a view, take the Intent the shadow recorded as the next started activity, and build
 * that activity from it, so each screen must be opened from the one before it. Replies from the
 * server arrive on the main looper, so checks wait through Waiter.until or idle(). Every test
 * starts logged out, and the activities it launched are closed afterwards.
 */
package com.ralrarix.soccermaster.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.Launched;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.community.CommunityDetailActivity;
import com.ralrarix.soccermaster.activity.community.CommunityListActivity;
import com.ralrarix.soccermaster.activity.community.PostingActivity;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.navigator.NativeCall;
import com.ralrarix.soccermaster.widgets.LineGridView;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The community tab against the stand-in server (seed: stubs/server/data/community.json). Each test uses its own
 * circles: 英超 and 足球游戏 are only read, 西甲 is read, posts go to 中超, replies to 球迷闲聊.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextToast.class, qualifiers = "w360dp-h900dp")
public class CommunityTest {

    /**
     * The server is started once for the whole class, and every test depends on it answering the
     * app's HTTP calls.
     */
    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    /**
     * Clearing AppData logs the user out, so the first reply or post in a test always goes through
     * the login screen.
     */
    @Before
    public void loggedOut() {
        AppData.getInstance().clear();
    }

    /**
     * Closes what Launched.keep registered, such as the SoccerActivity that communityTab starts,
     * so no screen carries over into the next test.
     */
    @After
    public void close() {
        Launched.closeAll();
    }

    @Test
    public void boardsGridShowsEveryCircleWithItsCounts() {
        View tab = communityTab().getWindow().getDecorView();
        // find returns null rather than throwing, so a missing board title fails here as a plain
        // assertion.
        assertNotNull(find(tab, R.id.community_type, "足球联赛"));
        assertNotNull(find(tab, R.id.community_type, "球迷天地"));
        View xijia = cell(tab, "西甲");
        // The cell's labels put 帖子: and 关注: in front of the server's counts, so 西甲 with 4 posts
        // and 218 followers reads 帖子:4 and 关注:218.
        assertEquals("帖子:4", text(xijia, R.id.note_num));
        assertEquals("关注:218", text(xijia, R.id.follow_num));
        View youxi = cell(tab, "足球游戏");
        assertEquals("帖子:0", text(youxi, R.id.note_num));
        assertEquals("关注:12", text(youxi, R.id.follow_num));
        // the third circle of a board sits on the grid's second row: the grid shows all its rows
        assertNotNull(cell(tab, "中超"));
    }

    @Test
    public void circleShowsHeaderPinnedPostsAndPagesOlderAndNewest() {
        CommunityListActivity circle = openCircle(communityTab(), "英超");
        // The grid tap passes the circle's id in the typeId extra, and 英超 carries 101.
        assertEquals(101, circle.getIntent().getIntExtra("typeId", 0));
        assertEquals("英超", text(circle.getWindow().getDecorView(), R.id.community_name));
        assertEquals("356", text(circle.getWindow().getDecorView(), R.id.focus_on_text_num));
        assertEquals("25", text(circle.getWindow().getDecorView(), R.id.post_text_num));
        ListView list = list(circle);
        // items leaves out list headers only; the two pinned rows checked next are ordinary items
        // at positions 0 and 1, so they count toward the 22.
        assertEquals(22, items(list));
        assertEquals("本赛季英超赛程与转播汇总", text(row(list, 0), R.id.community_title));
        assertEquals("英超圈版规(发帖前必读)", text(row(list, 1), R.id.community_title));
        View newest = row(list, 2);
        assertEquals("今晚焦点战", text(newest, R.id.comm_item_title));
        assertEquals("李四", text(newest, R.id.nick_name));
        // Only the shape is checked here: a four-digit year, then month, day, hour and minute of
        // two digits each.
        assertTrue(text(newest, R.id.create_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("4", text(newest, R.id.praise));
        assertEquals("今晚的焦点战, 一起聊聊首发。", text(newest, R.id.comm_item_info));
        // A post with two images shows the second image slot and hides the third.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.comm_item_img2).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.comm_item_img3).getVisibility());
        View fiveImages = row(list, 9);
        assertEquals("球衣收藏", text(fiveImages, R.id.comm_item_title));
        assertEquals(View.VISIBLE, fiveImages.findViewById(R.id.comm_item_img3).getVisibility());
        // With five images the third slot is shown, and number_text gives the total as 共5张.
        assertEquals("共5张", text(fiveImages, R.id.number_text));

        // A pull up at the bottom adds the older page under the current rows, which takes the
        // count from 22 to 25 and puts the last post at index 24.
        pull(circle, false);
        Waiter.until("older posts", () -> items(list) == 25);
        assertEquals("新赛季谁能夺冠?", text(row(list, 24), R.id.comm_item_title));
        // A pull down replaces the list with the newest page rather than adding to it, so the
        // count drops back to 22.
        pull(circle, true);
        Waiter.until("newest page again", () -> items(list) == 22);
        assertEquals("今晚焦点战", text(row(list, 2), R.id.comm_item_title));
    }

    @Test
    public void emptyCircleShowsNoDataPageWithoutHeader() {
        CommunityListActivity circle = openCircle(communityTab(), "足球游戏");
        // A hidden header is the only sign that the no-data page is shown, and on that page the
        // pull-to-refresh list is not in the layout at all.
        Waiter.until("no-data page", () -> circle.findViewById(R.id.community_header).getVisibility() == View.GONE);
        assertNull(circle.findViewById(R.id.community_pullrefresh_list));
    }

    @Test
    public void readingPostShowsItsPageWithBridgeAndReplyCount() throws Exception {
        CommunityListActivity circle = openCircle(communityTab(), "西甲");
        View first = row(list(circle), 1);
        assertEquals("中场大师", text(first, R.id.comm_item_title));
        // The reply count is read from the list row so that the post screen's 已有N条回复 can be
        // compared with it.
        String replies = text(first, R.id.comment_text);
        CommunityDetailActivity post = openPost(circle, 1);
        assertEquals(29, post.getIntent().getIntExtra("id", 0));
        assertEquals("已有" + replies + "条回复", text(post.getWindow().getDecorView(), R.id.reply_num));
        WebView page = webView(post);
        // The post page is COMMUNITY_DETAIL_URL filled in with the post id that the list put in
        // the Intent's id extra.
        assertEquals(String.format(HttpConfig.COMMUNITY_DETAIL_URL, 29), shadowOf(page).getLastLoadedUrl());
        NativeCall bridge = (NativeCall) shadowOf(page).getJavascriptInterface("NativeCall");
        // The bridge is registered under the JavaScript name NativeCall, and while logged out its
        // app data has an empty userId.
        assertEquals("", new JSONObject(bridge.getAppData()).getString("userId"));
        bridge.Interface("{\"action\":\"userlogin\",\"value\":\"\"}");
        // The wait does not assume the login screen starts at once when the page sends a userlogin
        // action through the bridge.
        Waiter.until("login screen", () -> shadowOf(post).peekNextStartedActivity() != null);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replyNeedsTextAndLoginThenCountGrows() {
        CommunityListActivity circle = openCircle(communityTab(), "球迷闲聊");
        int before = Integer.parseInt(text(row(list(circle), 0), R.id.comment_text));
        CommunityDetailActivity post = openPost(circle, 0);
        View popup = replyPopup(post);
        popup.findViewById(R.id.brow_submit_comment).performClick();
        // Submitting with no text only shows a toast and does not ask for a login.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        ((EditText) popup.findViewById(R.id.brow_comment_content)).setText("周六我来!");
        popup.findViewById(R.id.brow_submit_comment).performClick();
        // With text filled in but no user logged in, submitting opens the login screen, and the
        // reply is sent only once that login finishes.
        logIn(shadowOf(post).getNextStartedActivity(), "lisi", "654321");
        String once = "已有" + (before + 1) + "条回复";
        Waiter.until("reply posted", () -> once.equals(text(post.getWindow().getDecorView(), R.id.reply_num)));
        // After a reply the web view is reloaded exactly once, so the page also shows the new
        // reply.
        assertEquals(1, shadowOf(webView(post)).getReloadInvocations());

        View again = replyPopup(post);
        ((EditText) again.findViewById(R.id.brow_comment_content)).setText("算我一个");
        again.findViewById(R.id.brow_submit_comment).performClick();
        // Now that a user is logged in, the second submit starts no login screen;
        // getNextStartedActivity also consumed the earlier login Intent, so this null is about
        // this tap alone.
        assertNull(shadowOf(post).getNextStartedActivity());
        String twice = "已有" + (before + 2) + "条回复";
        Waiter.until("second reply", () -> twice.equals(text(post.getWindow().getDecorView(), R.id.reply_num)));

        pull(circle, true);
        String count = String.valueOf(before + 2);
        // The list row picks up the new count only after a pull down, because the list is not
        // refreshed while the post screen is open.
        Waiter.until("reply count in the list", () -> count.equals(text(row(list(circle), 0), R.id.comment_text)));
    }

    @Test
    public void newPostNeedsLoginAndContentThenHeadsTheCircle() {
        CommunityListActivity circle = openCircle(communityTab(), "中超");
        int posts = Integer.parseInt(text(circle.getWindow().getDecorView(), R.id.post_text_num));
        circle.findViewById(R.id.top_bar_right).performClick();
        // The first tap on the top bar's right button while logged out opens the login screen
        // instead of the posting screen.
        logIn(shadowOf(circle).getNextStartedActivity(), "zhangsan", "123456");
        circle.findViewById(R.id.top_bar_right).performClick();
        Intent write = shadowOf(circle).getNextStartedActivity();
        assertEquals(PostingActivity.class.getName(), write.getComponent().getClassName());
        PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, write).setup().get();
        View send = posting.findViewById(R.id.top_bar_right);
        send.performClick();
        // An empty field is refused with 说点什么吧! and the screen stays open.
        assertEquals("说点什么吧!", ShadowToast.getTextOfLatestToast());
        ((EditText) posting.findViewById(R.id.comment_et)).setText("   ");
        send.performClick();
        // Text made only of spaces is refused with a different toast, 内容不能为空, which is waited for
        // rather than read at once.
        Waiter.until("refused", () -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(posting.isFinishing());

        ((EditText) posting.findViewById(R.id.comment_et)).setText("周末去现场看球的举手");
        send.performClick();
        Waiter.until("posted", posting::isFinishing);
        // The success toast is looked up by its text among every toast shown, because other toasts
        // may have come after it.
        Toast success = shownToast("发帖成功");
        // The image sits before the message TextView that ShadowTextToast puts in the toast's
        // LinearLayout, so it is child 0.
        assertTrue(((LinearLayout) success.getView()).getChildAt(0) instanceof ImageView);

        pull(circle, true);
        Waiter.until("new post in the list", () -> "周末去现场看球的举手".equals(text(row(list(circle), 0), R.id.comm_item_info)));
        assertEquals("张三", text(row(list(circle), 0), R.id.nick_name));
        // The new post is listed first, with the logged-in user's nick name, and the circle's post
        // count has gone up by one.
        assertEquals(String.valueOf(posts + 1), text(circle.getWindow().getDecorView(), R.id.post_text_num));
    }

    // ---- how a user gets around ----

    /** The launcher with the community tab chosen, once its boards are shown; returns the tab's view. */
    private static SoccerActivity communityTab() {
        // Launched.keep registers the controller so that close() can shut it after the test.
        SoccerActivity main = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup()).get();
        main.findViewById(R.id.icon_rg_community).performClick();
        // Each board (足球联赛 and 球迷天地) has a LineGridView of its own, so two grids mean both boards
        // have been drawn.
        Waiter.until("boards", () -> grids(main.getWindow().getDecorView()).size() == 2);
        return main;
    }

    /** Taps a circle in the boards grid and opens the circle screen it starts, once its posts are in. */
    private static CommunityListActivity openCircle(SoccerActivity main, String name) {
        View cell = cell(main.getWindow().getDecorView(), name);
        // The cell is a direct child of its board's grid, and that grid converts the cell into the
        // position and id that performItemClick expects.
        LineGridView grid = (LineGridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        // performItemClick runs the grid's item listener as a finger tap would, and that listener
        // starts the circle screen.
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityListActivity.class.getName(), intent.getComponent().getClassName());
        // the screen is touched, as a phone's is: in touch mode the list scrolls up to its header row, which cannot
        // be selected (without it setSelection(0) stops below it and a pull down cannot start)
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        // The circle screen is built from the recorded Intent, so it receives the extras the grid
        // put in, such as typeId.
        CommunityListActivity circle = Robolectric.buildActivity(CommunityListActivity.class, intent).setup().get();
        // The wait ends either when the circle's name is shown or when the header is hidden, so
        // the empty 足球游戏 circle does not time out.
        Waiter.until("circle " + name, () -> name.equals(text(circle.getWindow().getDecorView(), R.id.community_name))
                || circle.findViewById(R.id.community_header).getVisibility() == View.GONE);
        return circle;
    }

    /** Taps the post at position (after the header rows) and opens the post screen it starts. */
    private static CommunityDetailActivity openPost(CommunityListActivity circle, int position) {
        ListView list = list(circle);
        View row = row(list, position);
        // AdapterView positions count the header rows, so with h header rows the post at position
        // 1 is clicked at 1 + h.
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(row, at, list.getItemIdAtPosition(at));
        Intent intent = shadowOf(circle).getNextStartedActivity();
        assertEquals(CommunityDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().get();
    }

    /** Taps the reply bar; returns the comment popup's content. */
    private static View replyPopup(CommunityDetailActivity post) {
        post.findViewById(R.id.reply_up_follow).performClick();
        // The reply bar shows a PopupWindow, and the shadow application keeps the most recent one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Logs in on the login screen that intent opens, as a user types it. */
    private static void logIn(Intent intent, String name, String pw) {
        assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is built from the Intent the app started, so it gets the same extras as
        // on a phone.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_user_pwd)).setText(pw);
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishes only once the server has accepted the login, so waiting for
        // that means the user is logged in.
        Waiter.until("login", login::isFinishing);
    }

    /** A finger drag on the circle's list: down (newest) at its top, or up (older) at its bottom. */
    private static void pull(CommunityListActivity circle, boolean down) {
        PullToRefreshListView ptr = (PullToRefreshListView) circle.findViewById(R.id.community_pullrefresh_list);
        ListView list = ptr.getRefreshableView();
        // The list first jumps to its top or to its last row, because a pull only takes effect
        // when the list is at that edge.
        list.setSelection(down ? 0 : list.getCount() - 1);
        idle();
        // The drag starts 50 px inside the top edge (pull down) or the bottom edge (pull up),
        // halfway across the list.
        float x = ptr.getWidth() / 2f;
        float y = down ? 50 : ptr.getHeight() - 50;
        float step = down ? 40 : -40;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves of 40 px each, 10 ms apart, cover 320 px; a pull down goes from y 50 to y
        // 370. Idling between moves lets the view handle each move before the next one arrives.
        for (int i = 1; i <= 8; i++) {
            idle();
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        // The finger is lifted where the last move ended, and the idle that follows runs the
        // refresh this starts.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + step * 8, 0));
        idle();
    }

    // ---- reading the screen ----

    private static ListView list(CommunityListActivity circle) {
        return ((PullToRefreshListView) circle.findViewById(R.id.community_pullrefresh_list)).getRefreshableView();
    }

    /** The rows of the list's posts (its count without the header rows). */
    private static int items(ListView list) {
        // With 23 rows in the adapter and one header row, this returns 22.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** The row of the post at position (after the header rows) as the list shows it, scrolled into view. */
    private static View row(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        // setSelection scrolls the row into view, and idle() lays the list out so that the row has
        // a child view.
        list.setSelection(at);
        idle();
        // A ListView holds children only for the rows on screen, indexed from the first visible
        // one; row 10 with row 8 first visible is child 2.
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    private static WebView webView(CommunityDetailActivity post) {
        // web_community is a container, and the WebView is its first child.
        return (WebView) ((ViewGroup) post.findViewById(R.id.web_community)).getChildAt(0);
    }

    private static List<LineGridView> grids(View root) {
        List<LineGridView> out = new ArrayList<>();
        collect(root, LineGridView.class, out);
        return out;
    }

    /** The grid cell of the circle with that name. */
    private static View cell(View tab, String name) {
        // Only cells that the grids have already laid out are searched, and the method throws when
        // no cell has the name.
        for (LineGridView grid : grids(tab)) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (name.equals(text(grid.getChildAt(i), R.id.community_child_title))) {
                    return grid.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no circle " + name + " on screen");
    }

    /** The view with that id whose text is text, anywhere under root. */
    private static View find(View root, int id, String text) {
        // find collects every TextView under root, then returns the first one whose id and text
        // both match; with View.NO_ID it matches a TextView that has no id set, such as the
        // message in a toast.
        List<TextView> all = new ArrayList<>();
        collect(root, TextView.class, all);
        for (TextView v : all) {
            if (v.getId() == id && text.equals(v.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Goes depth first, adding a view before its children, so matches come in layout order.
     */
    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        // Returns null when the id is missing, which the empty-circle check in openCircle depends
        // on.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static Toast shownToast(String text) {
        // Every toast shown during the test is searched, each through the view that
        // ShadowTextToast gave it.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (find(t.getView(), View.NO_ID, text) != null) {
                return t;
            }
        }
        throw new AssertionError("no toast " + text);
    }

    private static void idle() {
        // Runs every task already queued on the main looper without sleeping, unlike Waiter.until,
        // which polls.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
