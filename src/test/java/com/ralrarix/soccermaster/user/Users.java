package com.ralrarix.soccermaster.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** Helpers of the account tests: fresh users on the stand-in server, logging in, screens and toasts. */
final class Users {

    private static final AtomicLong MOBILES = new AtomicLong(System.nanoTime() % 100000000L);

    private Users() {
    }

    /** A mobile nobody has used. */
    static String newMobile() {
        return String.format("139%08d", MOBILES.incrementAndGet() % 100000000L);
    }

    /** Registers a new user on the server (code, check, sign up) as the app does; returns the mobile, which is its login name. */
    static String newUser(String pw) {
        String mobile = newMobile();
        String msg = post("1031", "{\"mobile\":\"" + mobile + "\"}").get("Msg").getAsString();
        post("1032", "{\"mobile\":\"" + mobile + "\",\"verifycode\":\"" + code(msg) + "\"}");
        JsonObject o = post("1035", "{\"mobile\":\"" + mobile + "\",\"pw\":\"" + pw + "\",\"confpw\":\"" + pw + "\"}");
        assertEquals(o.toString(), 0, o.get("Code").getAsInt());
        return mobile;
    }

    /** The app logs in by name and password through LoginProxy. */
    static void logIn(String name, String pw) throws Exception {
        JSONObject p = new JSONObject();
        p.put("usertype", "1").put("userid", "").put("token", "").put("name", name).put("pw", pw).put("cmdid", "");
        LoginProxy.getInstance(AppContext.getInstance()).login(p, LoginProxy.EXTRA_DATA_NORMAL);
        Waiter.until("login of " + name, () -> AppData.getInstance().isUserLogin());
    }

    /** The 6-digit code at the end of a send-code message. */
    static String code(String msg) {
        return msg.substring(msg.length() - 6);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    static void waitToast(String text) {
        Waiter.until("toast " + text, () -> text.equals(toast()));
    }

    /** Does what, then idles until the app has handled the answer to its request tagged tag. */
    static void answered(String tag, Runnable what) {
        RequestQueue queue = VolleyUtil.getInstance().getRequestQueue();
        AtomicInteger done = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> l = r -> {
            if (tag.equals(r.getTag())) {
                done.incrementAndGet();
            }
        };
        queue.addRequestFinishedListener(l);
        try {
            what.run();
            Waiter.until("answer to " + tag, () -> done.get() > 0);
        } finally {
            queue.removeRequestFinishedListener(l);
        }
    }

    /** Clicks a send-code button and returns the code that the server's answer, shown as a toast, gives. */
    static String sendCode(Activity a, int button) {
        int shown = ShadowToast.shownToastCount();
        a.findViewById(button).performClick();
        Waiter.until("code", () -> ShadowToast.shownToastCount() > shown && toast().startsWith("验证码已发送"));
        return code(toast());
    }

    /** The intent of the activity that from started, checked to be of cls. */
    static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, it);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return it;
    }

    /** The activity that from started, checked to be of cls, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** A main-server action sent outside the app, as the user logged in to the app (if any). */
    static JsonObject post(String action, String params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HttpConfig.HTTP_MAIN_SERVER_URL).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("action=" + action + "&params=" + URLEncoder.encode(params, "UTF-8")
                        + "&UserID=" + AppData.getInstance().getUserId() + "&token=" + AppData.getInstance().getUserToken())
                        .getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
