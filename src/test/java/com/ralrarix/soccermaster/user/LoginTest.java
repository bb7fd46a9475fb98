/*
 * Drives the app's login and logout flows under Robolectric against a server that Waiter.server
 * starts once for the class, and checks both the screens and AppData. Each test begins with
 * AppData cleared, so nobody is logged in, and close() ends the activities after every test. Tests
 * that need their own account create one with Users.newUser, then either type it into a login form
 * or log in through Users.logIn. Results are read back from the views and toasts, from AppData,
 * from the user saved by UserConfiger, or from the server through Users.post.
 */
package com.ralrarix.soccermaster.user;

import static com.ralrarix.soccermaster.user.Users.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.Launched;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.news.NewsDetailActivity;
import com.ralrarix.soccermaster.activity.user.SettingActivity;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.common.UserConfiger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Logging in and out: the user tab, the login screen other screens open, auto-login, Settings' log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class, so all tests share one server.
        Waiter.server();
    }

    @Before
    public void loggedOut() {
        // Clearing the in-memory session before each test keeps one test's login from carrying
        // into the next.
        AppData.getInstance().clear();
    }

    @After
    public void close() {
        // Runs after every test, whether it passed or failed, so the next test does not start with
        // this test's screens still open.
        Launched.closeAll();
    }

    /** The launcher with the user tab chosen. */
    private static SoccerActivity userTab() {
        // setup() takes the activity through create, start and resume, and Launched.keep registers
        // the controller for close().
        SoccerActivity main = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup()).get();
        // Clicking the user tab loads its screen asynchronously, so the wait polls until the login
        // name field exists before callers touch it.
        main.findViewById(R.id.icon_rg_user).performClick();
        Waiter.until("user tab", () -> main.findViewById(R.id.login_user_name) != null);
        return main;
    }

    /**
     * Fills the name and password fields found under root and clicks the login button without
     * waiting, so callers must wait for whatever toast or screen change follows.
     */
    private static void typeAndLogIn(View root, String name, String pw) {
        ((EditText) root.findViewById(R.id.login_user_name)).setText(name);
        ((EditText) root.findViewById(R.id.login_user_pwd)).setText(pw);
        root.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void logInFromUserTabShowsUserCentre() {
        SoccerActivity main = userTab();
        // The decor view covers the whole window, so the fields are found even though they sit
        // inside a fragment.
        typeAndLogIn(main.getWindow().getDecorView(), "zhangsan", "123456");
        // The login answer arrives asynchronously, so the wait needs both the centre's name view
        // to exist and its text to equal the account's display name, since the view can appear
        // before the name is filled in.
        Waiter.until("user centre", () -> main.findViewById(R.id.center_user_name) != null
                && "张三".equals(((TextView) main.findViewById(R.id.center_user_name)).getText().toString()));
        // The zhangsan account carries user id 10001 on the server, and AppData must now hold that
        // id.
        assertEquals("10001", AppData.getInstance().getUserId());
        assertTrue(main.findViewById(R.id.center_user_name).isShown());
        assertFalse(main.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void logInRefusesWrongPasswordUnknownUserAndEmptyFields() {
        SoccerActivity main = userTab();
        View root = main.getWindow().getDecorView();
        // Empty fields are refused locally: toast() is read right after the click with no wait,
        // which only works if no request is made.
        typeAndLogIn(root, "", "123456");
        assertEquals("请输入用户名或手机号", toast());
        typeAndLogIn(root, "zhangsan", "");
        assertEquals("请输入6-15位密码", toast());
        typeAndLogIn(root, "zhangsan", "111111");
        // A wrong password and an unknown user need the server's answer, so these two checks wait
        // for the toast instead.
        Users.waitToast("密码错误");
        typeAndLogIn(root, "nobody", "123456");
        Users.waitToast("用户不存在");
        // After four refused attempts the session is still empty and the login form is still on
        // screen.
        assertFalse(AppData.getInstance().isUserLogin());
        assertTrue(main.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void logInFromCollectGoesOnCollecting() throws Exception {
        // A fresh account keeps the server-side list checked at the end free of earlier collects,
        // so the count of one can only come from this test.
        String mobile = Users.newUser("pass01");
        Bundle b = new Bundle();
        // The extras carry news id 3, comment 0, the detail url built from the format for id 3,
        // and a title.
        b.putInt("id", 3);
        b.putInt("comment", 0);
        b.putString("url", String.format(HttpConfig.INFORMATION_NEWS_DETAIL_DETAIL, 3));
        b.putString("title", "西甲");
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(AppContext.getInstance(), NewsDetailActivity.class).putExtras(b)).setup().get();
        // Collecting while logged out opens the login screen instead, and Users.next returns that
        // started activity.
        news.findViewById(R.id.news_collect).performClick();
        UserLoginActivity login = Users.next(news, UserLoginActivity.class);
        typeAndLogIn(login.getWindow().getDecorView(), mobile, "pass01");
        // After a successful login the login screen finishes itself, and the news screen goes on
        // with the pending collect, which the toast confirms.
        Waiter.until("login screen closed", login::isFinishing);
        Users.waitToast("收藏成功");
        assertEquals(mobile, AppData.getInstance().getUserName());
        // Asks the server, as the user who just logged in, for its type 3 list, whose item array
        // must hold exactly one entry: the collect made above.
        assertEquals(1, Users.post("108", "{\"type\":3,\"pageno\":1,\"pagesize\":10}")
                .getAsJsonObject("Data").getAsJsonArray("item").size());
    }

    @Test
    public void connectivityLogsStoredUserInAgain() throws Exception {
        String mobile = Users.newUser("pass02");
        Users.logIn(mobile, "pass02");
        // Kept so it can be compared with the id that auto-login restores.
        String id = AppData.getInstance().getUserId();
        AppData.getInstance().clear(); // a new process: the stored user only
        Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup());
        // A sticky connectivity broadcast reaches the launcher built just before, which logs the
        // stored user in again.
        AppContext.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Waiter.until("auto-login", () -> AppData.getInstance().isUserLogin());
        assertEquals(id, AppData.getInstance().getUserId());
        // The token of the restored session must also be written back to the saved user.
        assertEquals(AppData.getInstance().getUserToken(), UserConfiger.read(AppContext.getInstance()).userToken);
    }

    @Test
    public void autoLoginWithExpiredTokenForgetsIt() throws Exception {
        String mobile = Users.newUser("pass03");
        Users.logIn(mobile, "pass03");
        AppData.getInstance().clear();
        // logging in elsewhere gives a new token: the stored one has expired
        assertEquals(0, Users.post("101", "{\"usertype\":\"1\",\"name\":\"" + mobile + "\",\"pw\":\"pass03\"}").get("Code").getAsInt());
        Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup());
        AppContext.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait ends once the saved token is empty, and the asserts then require that the saved
        // id is cleared too while the saved name is kept.
        Waiter.until("stored token cleared", () -> UserConfiger.read(AppContext.getInstance()).userToken.isEmpty());
        assertFalse(AppData.getInstance().isUserLogin());
        assertEquals("", UserConfiger.read(AppContext.getInstance()).userID);
        assertEquals(mobile, UserConfiger.read(AppContext.getInstance()).userName);
    }

    @Test
    public void logOutFromSettingsShowsLoginWithLastNameAndNoPassword() throws Exception {
        String mobile = Users.newUser("pass04");
        // The controller is kept, not only the activity, so the test can pause and resume the
        // launcher later.
        ActivityController<SoccerActivity> c = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup());
        SoccerActivity main = c.get();
        main.findViewById(R.id.icon_rg_user).performClick();
        Waiter.until("login form", () -> main.findViewById(R.id.login_user_pwd) != null);
        typeAndLogIn(main.getWindow().getDecorView(), mobile, "pass04");
        Waiter.until("user centre", () -> main.findViewById(R.id.center_user_name) != null);
        // The user centre fragment is found by its tag to reach the settings button inside it, and
        // its view is kept so the test can check later that it is hidden.
        View centre = main.getSupportFragmentManager().findFragmentByTag("UserCenterFragment").getView();
        centre.findViewById(R.id.top_bar_right).performClick();
        SettingActivity settings = Users.next(main, SettingActivity.class);
        settings.findViewById(R.id.out_login).performClick();
        // Logging out asks first in a dialog, and only the confirm click clears the session, which
        // is checked right after with no wait.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_quit).performClick();
        assertFalse(AppData.getInstance().isUserLogin());
        Waiter.until("settings closed", settings::isFinishing);
        // Pausing and resuming the launcher, as Android does when Settings closes and the launcher
        // returns, is what makes it replace the user centre with the login form.
        c.pause().resume();
        Waiter.until("login shown", () -> main.findViewById(R.id.login_btn) != null && main.findViewById(R.id.login_btn).isShown());
        assertFalse(centre.isShown());
        assertEquals(mobile, ((TextView) main.findViewById(R.id.login_user_name)).getText().toString());
        assertEquals("", ((TextView) main.findViewById(R.id.login_user_pwd)).getText().toString());
    }
}
