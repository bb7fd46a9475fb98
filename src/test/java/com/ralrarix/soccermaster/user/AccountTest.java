/*
 * Runs the account flows end to end under Robolectric against the data server: registering,
 * resetting and changing a password, binding a phone, and editing the nickname. Each test starts
 * logged out, because loggedOut clears AppData first, and the screens kept through Launched.keep
 * are closed by close afterwards. Screens are chained by clicking a button and then taking the
 * activity it started through Users.next. Users also supplies fresh phone numbers, new accounts,
 * sent codes and direct server posts that check results outside the UI. Every wrong code is one of
 * two fixed strings, chosen so that it differs from the code really sent.
 */
package com.ralrarix.soccermaster.user;

import static com.ralrarix.soccermaster.user.Users.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.Launched;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.user.ChangePhoneActivity;
import com.ralrarix.soccermaster.activity.user.ChangePwdActivity;
import com.ralrarix.soccermaster.activity.user.CreateNickNameActivity;
import com.ralrarix.soccermaster.activity.user.FindCodeActivty;
import com.ralrarix.soccermaster.activity.user.FindPwdActivity;
import com.ralrarix.soccermaster.activity.user.RegisterActivity;
import com.ralrarix.soccermaster.activity.user.SetNewPwdActivity;
import com.ralrarix.soccermaster.activity.user.SettingActivity;
import com.ralrarix.soccermaster.activity.user.SettingPwdActivity;
import com.ralrarix.soccermaster.activity.user.UpdateNickNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Register, forgotten and changed passwords, binding a phone, the nickname. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once for the class, before any test.
     */
    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    @Before
    public void loggedOut() {
        // Clears the stored session so that no test inherits a login from the previous one; tests
        // that need a session log in themselves.
        AppData.getInstance().clear();
    }

    @After
    public void close() {
        // Closes the screens kept by Launched.keep, so that launcher screens from one test are not
        // left open in the next.
        Launched.closeAll();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Throws if the activity has no view with this id, since findViewById then returns null.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The launcher's user tab: the login screen when logged out, else the user centre. */
    private static SoccerActivity userTab(ActivityController<SoccerActivity> c) {
        SoccerActivity main = c.get();
        main.findViewById(R.id.icon_rg_user).performClick();
        // The wait accepts either screen because the tab's content depends on the login state:
        // login_btn when logged out, center_user_name when logged in.
        Waiter.until("user tab", () -> main.findViewById(R.id.login_btn) != null || main.findViewById(R.id.center_user_name) != null);
        return main;
    }

    /** Settings, opened from the user centre's top bar. */
    private static SettingActivity settings(SoccerActivity main) {
        // The settings button belongs to the fragment tagged "UserCenterFragment", so it is looked
        // up in that fragment's view. This works only while the user tab shows the user centre,
        // that is, when logged in.
        main.getSupportFragmentManager().findFragmentByTag("UserCenterFragment").getView().findViewById(R.id.top_bar_right).performClick();
        return Users.next(main, SettingActivity.class);
    }

    @Test
    public void registerWithPhoneCodeThenPasswordThenNickname() {
        ActivityController<SoccerActivity> c = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup());
        SoccerActivity main = userTab(c);
        main.findViewById(R.id.login_register).performClick();
        RegisterActivity reg = Users.next(main, RegisterActivity.class);
        // Uses a fresh number, so registration cannot clash with an existing account.
        String mobile = Users.newMobile();
        type(reg, R.id.register_phone, mobile);
        // Users.sendCode is given the screen and its send button and returns the code, which is
        // typed back as a user would.
        type(reg, R.id.auto_code, Users.sendCode(reg, R.id.btn_again_code));
        reg.findViewById(R.id.register_next_btn).performClick();
        // The register screen closes itself once the server accepts the code, and only then has it
        // started the password screen.
        Waiter.until("code checked", reg::isFinishing);
        SettingPwdActivity pwd = Users.next(reg, SettingPwdActivity.class);
        type(pwd, R.id.register_user_pwd, "secret1");
        type(pwd, R.id.confirm_password, "secret1");
        pwd.findViewById(R.id.set_pwd_next).performClick();
        Waiter.until("registered", pwd::isFinishing);
        // Registration also logs the user in, with the phone number as the user name.
        assertEquals("注册成功", toast());
        assertTrue(AppData.getInstance().isUserLogin());
        assertEquals(mobile, AppData.getInstance().getUserName());
        CreateNickNameActivity nick = Users.next(pwd, CreateNickNameActivity.class);
        // The empty nickname is refused at once: the toast is read without any wait.
        nick.findViewById(R.id.creation_complete).performClick();
        assertEquals("昵称不能为空", toast());
        type(nick, R.id.nick_name_et, "新球迷");
        nick.findViewById(R.id.creation_complete).performClick();
        Waiter.until("nickname set", nick::isFinishing);
        // The launcher is put through pause and resume, and the test then waits until its user
        // centre shows the new nickname.
        c.pause().resume();
        Waiter.until("user centre with nickname", () -> main.findViewById(R.id.center_user_name) != null
                && "新球迷".equals(text(main, R.id.center_user_name)));
    }

    @Test
    public void registerRefusesWrongCodeOtherConfirmationAndUsedPhone() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // This number already has an account, so the password step below is expected to reject it.
        type(reg, R.id.register_phone, "13800000001"); // zhangsan's
        String code = Users.sendCode(reg, R.id.btn_again_code);
        // Picks a code sure to differ from the one sent: "111111" if the sent code is "000000",
        // otherwise "000000".
        type(reg, R.id.auto_code, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.register_next_btn).performClick();
        Users.waitToast("验证码错误");
        // A wrong code keeps the screen open, so the right code can be entered next.
        assertFalse(reg.isFinishing());
        type(reg, R.id.auto_code, code);
        reg.findViewById(R.id.register_next_btn).performClick();
        Waiter.until("code checked", reg::isFinishing);
        SettingPwdActivity pwd = Users.next(reg, SettingPwdActivity.class);
        type(pwd, R.id.register_user_pwd, "secret1");
        // The passwords differ, yet the expected toast is the already-registered one, so the used
        // number is reported before the mismatch.
        type(pwd, R.id.confirm_password, "secret2");
        pwd.findViewById(R.id.set_pwd_next).performClick();
        Users.waitToast("该手机号已注册");
        assertFalse(pwd.isFinishing());
        assertFalse(AppData.getInstance().isUserLogin());

        String mobile = Users.newMobile();
        // Prepares a fresh number on the server without the UI. Post 1031 returns the code in its
        // Msg, and post 1032 sends that code back as verifycode, so the password screen below
        // meets a checked number.
        Users.post("1032", "{\"mobile\":\"" + mobile + "\",\"verifycode\":\""
                + Users.code(Users.post("1031", "{\"mobile\":\"" + mobile + "\"}").get("Msg").getAsString()) + "\"}");
        // Opened directly, with the number passed as the "phone" extra.
        pwd = Robolectric.buildActivity(SettingPwdActivity.class,
                new Intent(AppContext.getInstance(), SettingPwdActivity.class).putExtra("phone", mobile)).setup().get();
        type(pwd, R.id.register_user_pwd, "secret1");
        type(pwd, R.id.confirm_password, "secret2");
        pwd.findViewById(R.id.set_pwd_next).performClick();
        // With a checked, unused number, the mismatch is what is refused this time, and no session
        // is created.
        Users.waitToast("两次输入的密码不一致");
        assertFalse(AppData.getInstance().isUserLogin());
    }

    @Test
    public void forgotPasswordSetsNewOne() throws Exception {
        // Users.newUser creates an account with this password and returns its phone number.
        String mobile = Users.newUser("oldpw1");
        SoccerActivity main = userTab(Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup()));
        main.findViewById(R.id.login_find_pwd).performClick();
        FindPwdActivity find = Users.next(main, FindPwdActivity.class);
        type(find, R.id.bind_phone_num, mobile);
        find.findViewById(R.id.find_pwd_btn).performClick();
        FindCodeActivty code = Users.next(find, FindCodeActivty.class);
        // The code screen shows the number that was typed on the previous screen.
        assertEquals(mobile, text(code, R.id.bind_tel));
        type(code, R.id.find_auto_code, Users.sendCode(code, R.id.find_code_btn));
        code.findViewById(R.id.find_next_btn).performClick();
        Waiter.until("code checked", code::isFinishing);
        SetNewPwdActivity set = Users.next(code, SetNewPwdActivity.class);
        type(set, R.id.register_user_pwd, "newpw2");
        type(set, R.id.confirm_password, "newpw2");
        set.findViewById(R.id.set_pwd_next).performClick();
        Waiter.until("saved", set::isFinishing);
        assertEquals("密码修改成功", toast());
        // Logging in with the old password through post 101 must now fail, which shows the server
        // replaced it; the new password is then expected to work.
        assertEquals("密码错误", Users.post("101", "{\"name\":\"" + mobile + "\",\"pw\":\"oldpw1\"}").get("Msg").getAsString());
        Users.logIn(mobile, "newpw2");
    }

    @Test
    public void resetNeedsTheRightCode() {
        String mobile = Users.newUser("oldpw3");
        FindCodeActivty code = Robolectric.buildActivity(FindCodeActivty.class,
                new Intent(AppContext.getInstance(), FindCodeActivty.class).putExtra("phone", mobile)).setup().get();
        String sent = Users.sendCode(code, R.id.find_code_btn);
        type(code, R.id.find_auto_code, sent.equals("000000") ? "111111" : "000000");
        // The click is passed to Users.answered together with the screen's TAG, and the toast is
        // read only after that call returns.
        Users.answered(FindCodeActivty.TAG, () -> code.findViewById(R.id.find_next_btn).performClick());
        assertEquals("验证码错误", toast());
        assertFalse(code.isFinishing());
        // The refused code started no next screen.
        assertNull(shadowOf(code).getNextStartedActivity());
        // the new-password screen without a checked code is refused by the server
        SetNewPwdActivity set = Robolectric.buildActivity(SetNewPwdActivity.class,
                new Intent(AppContext.getInstance(), SetNewPwdActivity.class).putExtra("phone", mobile)).setup().get();
        type(set, R.id.register_user_pwd, "newpw3");
        type(set, R.id.confirm_password, "newpw3");
        set.findViewById(R.id.set_pwd_next).performClick();
        Users.waitToast("请先验证手机号");
        assertFalse(set.isFinishing());
    }

    @Test
    public void changePasswordChecksOldOne() throws Exception {
        String mobile = Users.newUser("oldpw4");
        Users.logIn(mobile, "oldpw4");
        SettingActivity settings = settings(userTab(Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup())));
        // This account logs in with a phone number, so the bind-phone row is expected to be
        // hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.change_phone).getVisibility());
        settings.findViewById(R.id.change_pwd).performClick();
        ChangePwdActivity change = Users.next(settings, ChangePwdActivity.class);
        type(change, R.id.old_pwd, "wrong1");
        type(change, R.id.new_pwd, "newpw4");
        type(change, R.id.new_pwd2, "newpw4");
        change.findViewById(R.id.change_now).performClick();
        // A wrong old password is refused and the screen stays open, so the same screen is reused
        // with the right one.
        Users.waitToast("原密码错误");
        assertFalse(change.isFinishing());
        type(change, R.id.old_pwd, "oldpw4");
        change.findViewById(R.id.change_now).performClick();
        Waiter.until("changed", change::isFinishing);
        assertEquals("密码修改成功", toast());
        // Clears the session before posting, so the login check runs on its own; the old password
        // must then fail and the new one work.
        AppData.getInstance().clear();
        assertEquals("密码错误", Users.post("101", "{\"name\":\"" + mobile + "\",\"pw\":\"oldpw4\"}").get("Msg").getAsString());
        Users.logIn(mobile, "newpw4");
    }

    @Test
    public void bindPhoneWithCodeShowsInProfile() throws Exception {
        String mobile = Users.newUser("pass05");
        Users.logIn(mobile, "pass05");
        // the Settings row shows for users of other log-in types only, so the screen is opened directly
        ChangePhoneActivity bind = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        // A number already bound to another account is refused as soon as a code is requested,
        // before any code is typed.
        type(bind, R.id.register_phone, "13800000002"); // lisi's
        bind.findViewById(R.id.btn_again_code).performClick();
        Users.waitToast("该手机号已被绑定");
        String other = Users.newMobile();
        type(bind, R.id.register_phone, other);
        String code = Users.sendCode(bind, R.id.btn_again_code);
        type(bind, R.id.auto_code, code.equals("000000") ? "111111" : "000000");
        // First a code sure to be wrong, then the real one, on the same screen.
        bind.findViewById(R.id.register_next_btn).performClick();
        Users.waitToast("验证码错误");
        type(bind, R.id.auto_code, code);
        bind.findViewById(R.id.register_next_btn).performClick();
        Waiter.until("bound", bind::isFinishing);
        assertEquals("手机号绑定成功", toast());
        SoccerActivity main = userTab(Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup()));
        // The account has no nickname, so the user centre shows its phone number as the name.
        Waiter.until("profile", () -> mobile.equals(text(main, R.id.center_user_name)));
        SettingActivity settings = settings(main);
        // Settings lists the newly bound number rather than the login number.
        assertEquals(other, text(settings, R.id.tv_phone));
    }

    @Test
    public void editNicknameShowsOnSettingsAndUserCentre() throws Exception {
        String mobile = Users.newUser("pass06");
        Users.logIn(mobile, "pass06");
        ActivityController<SoccerActivity> c = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup());
        SoccerActivity main = userTab(c);
        Waiter.until("name shown", () -> mobile.equals(text(main, R.id.center_user_name)));
        main.getSupportFragmentManager().findFragmentByTag("UserCenterFragment").getView().findViewById(R.id.top_bar_right).performClick();
        // Built from the intent the main screen started, keeping its controller sc so that
        // settings can be paused and resumed later.
        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class, Users.started(main, SettingActivity.class)).setup();
        SettingActivity settings = sc.get();
        settings.findViewById(R.id.nick_name_ly).performClick();
        UpdateNickNameActivity edit = Users.next(settings, UpdateNickNameActivity.class);
        // Clearing the field first makes the empty-nickname check fire whatever the screen had
        // filled in.
        type(edit, R.id.nick_name_et, "");
        edit.findViewById(R.id.top_bar_right).performClick();
        assertEquals("昵称不能为空", toast());
        type(edit, R.id.nick_name_et, "老球迷");
        edit.findViewById(R.id.top_bar_right).performClick();
        Waiter.until("saved", edit::isFinishing);
        assertEquals("修改成功", toast());
        // Settings goes through pause and resume, after which its nickname row is expected to show
        // the new name immediately.
        sc.pause().resume();
        assertEquals("老球迷", text(settings, R.id.user_nick_name));
        // The launcher goes through the same steps, but the user centre is waited on, since its
        // name is expected to appear only after a later update.
        c.pause().resume();
        Waiter.until("user centre", () -> "老球迷".equals(text(main, R.id.center_user_name)));
    }
}
