/*
 * Checks the news tab of SoccerActivity under Robolectric: the six type tabs, the kinds of rows in
 * each list, paging by pulling the list, and what shows when the network fails or the server
 * refuses. Every screen is opened through NewsScreens, and each test waits with Waiter.until for
 * asynchronous loads. A test may repoint the static HttpConfig.HTTP_MAIN_SERVER_URL, set
 * StandInServer.fail or reset the offline-tip flag. The @Before and @After methods make each test
 * start logged out with the remembered URL, and they close every screen the test opened.
 */
package com.ralrarix.soccermaster.news;

import static com.ralrarix.soccermaster.news.NewsScreens.items;
import static com.ralrarix.soccermaster.news.NewsScreens.list;
import static com.ralrarix.soccermaster.news.NewsScreens.page;
import static com.ralrarix.soccermaster.news.NewsScreens.pull;
import static com.ralrarix.soccermaster.news.NewsScreens.row;
import static com.ralrarix.soccermaster.news.NewsScreens.scrollTo;
import static com.ralrarix.soccermaster.news.NewsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.StandInServer;

/** The news tab: type tabs, the news of each type, paging, the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    /**
     * Holds the server URL from before the test, because some tests overwrite the static
     * HTTP_MAIN_SERVER_URL and later tests would inherit it.
     */
    private String online;
    /**
     * A new instance per test, so closeAll only destroys the screens this test opened.
     */
    private final NewsScreens screens = new NewsScreens();

    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    @Before
    public void loggedOut() {
        online = HttpConfig.HTTP_MAIN_SERVER_URL;
        AppData.getInstance().clear();
    }

    @After
    public void close() {
        // Restores the URL first, so the screens closed next and the tests after this one talk to
        // the usual server again.
        HttpConfig.HTTP_MAIN_SERVER_URL = online;
        // Counterpart of the fail("24", false) that typesTheServerRefusesComeFromTheCache sets, so
        // it does not leak into later tests.
        StandInServer.fail(null, false);
        screens.closeAll();
    }

    @Test
    public void newsTabShowsTypesAndTheNewsOfEach() {
        SoccerActivity main = screens.newsTab();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.newsTabs)).getChildAt(0);
        // The tab strip's first child holds one view per news type, so the count is the number of
        // types.
        assertEquals(6, tabs.getChildCount());
        assertEquals("头条", text(tabs.getChildAt(0)));
        assertEquals("视频", text(tabs.getChildAt(5)));

        ListView news = list(main).getRefreshableView();
        View first = scrollTo(news, 0);
        assertEquals("中超：国脚前锋伤愈复出 下轮有望首发", text(first.findViewById(R.id.item_title)));
        assertEquals("3 跟帖", text(first.findViewById(R.id.item_comment)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_layout_date).getVisibility());
        // The date header shows a date such as 2024-05-06 followed by a one-character weekday, so
        // only the format is checked and not the day itself.
        assertTrue(text(first.findViewById(R.id.item_date_left)).matches("\\d{4}-\\d\\d-\\d\\d 星期."));
        // A laid-out width above zero means the single-image row really sized its picture.
        assertTrue(first.findViewById(R.id.item_img).getLayoutParams().width > 0);
        View video = scrollTo(news, 1);
        assertEquals("05:48", text(video.findViewById(R.id.item_date)));
        assertEquals("2300", text(video.findViewById(R.id.item_replay)));
        // Item 2 uses a row layout that has no image view at all, so findViewById returns null.
        assertNull(scrollTo(news, 2).findViewById(R.id.item_img));
        View three = scrollTo(news, 8);
        assertEquals("西甲本轮最佳阵容 三名中场上榜", text(three.findViewById(R.id.item_title)));
        // Item 8 is a three-image row, recognised by its third image view.
        assertTrue(three.findViewById(R.id.item_img3).getLayoutParams().width > 0);

        tabs.getChildAt(4).performClick();
        // The tab click swaps the pager's page, so the list must be looked up again until the
        // gallery page shows its three items.
        Waiter.until("galleries", () -> list(main) != null && items(list(main).getRefreshableView()) == 3);
        ListView galleries = list(main).getRefreshableView();
        assertEquals("图集：冠军游行 全城球迷共庆", text(scrollTo(galleries, 0).findViewById(R.id.item_title)));
        assertEquals("图集：揭幕战现场 六万球迷染红看台", text(scrollTo(galleries, 2).findViewById(R.id.item_title)));
    }

    @Test
    public void pullUpLoadsOlderNewsPullDownStartsOverAndStampsTheTime() throws Exception {
        // Must run before the activity opens, because only windows opened afterwards are in touch
        // mode, where top() can reach the header row that a pull down starts from.
        NewsScreens.touchMode();
        SoccerActivity main = screens.newsTab();
        PullToRefreshListView pull = list(main);
        ListView news = pull.getRefreshableView();
        // The first page holds 20 items.
        assertEquals(20, items(news));
        assertEquals("专题：新赛季前瞻 谁能问鼎联赛冠军", text(scrollTo(news, 19).findViewById(R.id.item_title)));

        // A negative dy drags upward from near the bottom and shows the footer; letting go loads
        // the next page, 20 + 6 = 26 items.
        pull(pull, -400);
        Waiter.until("older news", () -> items(news) == 26);
        assertEquals("中超首轮综述：卫冕冠军主场开门红", text(scrollTo(news, 25).findViewById(R.id.item_title)));

        NewsScreens.top(news);
        // Waits over a second, so the time stamped by this refresh cannot equal the one stamped by
        // the first load at one-second resolution.
        Thread.sleep(1100);
        String before = pull(pull, 400);
        // A pull down starts over from the newest page, so the count drops from 26 back to 20.
        Waiter.until("newest news again", () -> items(news) == 20);
        String after = pull(pull, 400);
        assertTrue(before, before.contains("最后更新："));
        // before shows the first load's time, after shows the refresh's time, so the two labels
        // must differ.
        assertNotEquals(before, after);
        assertNotNull(row(news, "中超：国脚前锋伤愈复出 下轮有望首发"));
    }

    @Test
    public void offlineTheCachedNewsShowWithATipOnceAndAnUnloadedTypeCanBeReloaded() throws Exception {
        // Loads once while online, so the first type's news is cached before the network goes
        // away.
        screens.newsTab();
        // The test expects every request to this address to fail.
        HttpConfig.HTTP_MAIN_SERVER_URL = "http://127.0.0.1:1/action/NewMobileHandler.ashx";
        // The tip already shown by the first load would otherwise stop the toast expected below.
        newProcess();
        SoccerActivity main = screens.newsTab();
        assertEquals(main.getString(R.string.rquest_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals("中超：国脚前锋伤愈复出 下轮有望首发", text(scrollTo(list(main).getRefreshableView(), 0).findViewById(R.id.item_title)));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.newsTabs)).getChildAt(0);
        // Tab 3 was never loaded, so it has no cache and shows the error page with a reload
        // button.
        tabs.getChildAt(3).performClick();
        Waiter.until("error page", () -> page(main).findViewById(R.id.reload_btn) != null);
        // The second failure shows no new toast, because the tip shows only once per run.
        assertEquals(1, ShadowToast.shownToastCount());
        HttpConfig.HTTP_MAIN_SERVER_URL = online;
        page(main).findViewById(R.id.reload_btn).performClick();
        // The reload goes to the restored URL, so the list fills with that type's news.
        Waiter.until("西甲 news", () -> list(main) != null && items(list(main).getRefreshableView()) > 0);
        assertEquals("西甲：塞维利亚宣布主帅下课", text(scrollTo(list(main).getRefreshableView(), 0).findViewById(R.id.item_title)));
    }

    @Test
    public void typesThatCannotLoadWithNothingCachedAreToldOf() throws Exception {
        // Breaks the network before any load, so no type has anything cached.
        HttpConfig.HTTP_MAIN_SERVER_URL = "http://127.0.0.1:1/action/NewMobileHandler.ashx";
        newProcess();
        SoccerActivity main = screens.open(SoccerActivity.class, new Intent());
        main.findViewById(R.id.icon_rg_news).performClick();
        Waiter.until("a tip", () -> "网络连接失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
        // With no types loaded, the pager never gets an adapter, so no tabs or pages are built.
        assertNull(((ViewPager) main.findViewById(R.id.newsViewPager)).getAdapter());
    }

    @Test
    public void typesTheServerRefusesComeFromTheCache() {
        // Loads once first, so the type list is cached before the server starts refusing.
        screens.newsTab();
        StandInServer.fail("24", false);
        SoccerActivity main = screens.newsTab();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.newsTabs)).getChildAt(0);
        assertEquals(6, tabs.getChildCount());
        assertEquals("头条", text(tabs.getChildAt(0)));
    }

    /** The offline tip shows once a run of the app: a new run starts without it shown. */
    private static void newProcess() throws Exception {
        Field shown = VolleyUtil.class.getDeclaredField("isShown");
        shown.setAccessible(true);
        // setBoolean with a null target works only because isShown is a static field.
        shown.setBoolean(null, false);
    }
}
