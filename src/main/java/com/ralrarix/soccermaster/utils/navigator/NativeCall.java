/*
 * Bridges page script in a WebView to the hosting activity: methods marked @JavascriptInterface
 * are called by the page with strings, mostly JSON. Interface dispatches an {"action","value"}
 * object in one of three ways: it acts directly, it starts a screen through runOnUiThread, or it
 * posts a Message to the supplied Handler, whose what code tells the host which event occurred.
 * navigate hands a Gson-parsed NavigatorAction to NavigatorMap, and getAppData returns app and
 * login details as JSON. Actions that post to the Handler need the two-argument constructor, since
 * the one-argument one leaves it null.
 */
package com.ralrarix.soccermaster.utils.navigator;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.activity.CommentActivity;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.news.NewsCommentActivity;
import com.ralrarix.soccermaster.activity.news.NewsDetailActivity;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.activity.wap.WebVideoActivity;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * web与app交互类
 */
public class NativeCall {

    /**
     * Host activity: context for toasts and intents, and the target for runOnUiThread.
     */
    protected Activity mActivity;
    public static final String TAG = "NativeCall";
    private Cursor cursor;

    /**
     * Owned by the host, which reads msg.what to tell apart comment status (1), reply (2), count
     * update (3) and comment-screen request (4).
     */
    private Handler handler;

    public NativeCall(Activity activity) {
        this.mActivity = activity;
    }

    public NativeCall(Activity activity, Handler handler) {
        this.mActivity = activity;
        this.handler = handler;

    }

    /**
     * Expects a JSON object such as {"action":"showMsg","value":"Saved"}. The action is matched
     * case-insensitively, so that example shows the toast "Saved".
     */
    @JavascriptInterface
    public String Interface(String json) {
        JSONTokener jsonParser = new JSONTokener(json);
        String action = "";// 方法名
        String value = "";// 参数

        // Logs every incoming payload before any parsing.
        Log.e("chencase", "action=" + json);

        // "value" is read before "action". If "value" is missing or the JSON is malformed, the
        // exception leaves action as "", which falls to the default case and nothing happens.
        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            value = jsonObject.getString("value");
            action = jsonObject.getString("action"); // 获取方法名

        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (action.toLowerCase()) {

            case "showmsg":     // 显示提示
                Toast.makeText(mActivity, value, Toast.LENGTH_LONG).show();
                break;

            // Hands the raw value string to the host as what 1; no parsing happens here.
            case "commentstatus":     // 评论状态

                Message msg = new Message();
                msg.obj = value;
                msg.what = 1;
                handler.sendMessage(msg);
                break;

            case "newsdetail":  // 跳转新闻详情
                ToNewsDetail(value);
                break;

            // Started through runOnUiThread because WebView calls bridge methods off the main
            // thread.
            case "userlogin":       // 跳转登录页

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mActivity.startActivity(new Intent(mActivity, UserLoginActivity.class));
                    }
                });
                break;

            // Same hand-off as comment status, but as what 3.
            case "updatecommentcount": {   // 跟新评论个数

                Message countMessage = new Message();
                countMessage.obj = value;
                countMessage.what = 3;
                handler.sendMessage(countMessage);
            }
            break;

            case "umstatistical": {     // 友盟统计
                MobclickAgent.onEvent(mActivity, value);
            }
            break;

            case "opennewsdetail": {   // 原生打开资讯详情
                OpenNewsDetail(value);
            }
            break;

            // Posts what 4 with no payload, so the host decides which comment screen to open;
            // value is ignored.
            case "opennewscomment": {   // 原生打开资讯评论详情
                Message commentMessage = new Message();
                commentMessage.what = 4;
                handler.sendMessage(commentMessage);
            }
            break;

            // Reloads the shared CustomConfiger instance using the activity; value is ignored.
            case "updatecustomconfiger": {
                CustomConfiger.getSingleInstance().load(mActivity);
            }
            break;

            default:
                break;
        }

        // Pages get an empty string back for every action; results reach the host only through
        // side effects.
        return "";
    }

    /**
     * Parses {"id":..,"title":..}. With {"id":42,"title":"Goal"} the screen gets id 42, title
     * "Goal" and the INFORMATION_NEWS_COMMENT template formatted with 42. If parsing fails midway,
     * fields read before the failure are kept and the rest stay 0 or "".
     */
    private void OpenNewsComment(final String json) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int id = 0;
                    String title = "";
                    JSONTokener jsonParser = new JSONTokener(json);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                        id = jsonObject.getInt("id");
                        title = jsonObject.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    intent.setClass(mActivity, NewsCommentActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    bundle.putString("url", String.format(HttpConfig.INFORMATION_NEWS_COMMENT, id));
                    bundle.putString("title", title);
                    intent.putExtras(bundle);

                    mActivity.startActivity(intent);
                }
            });
        }
    }

    private void OpenNewsDetail(final String json) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int id = 0;
                    String title = "";
                    int comment = 0;
                    JSONTokener jsonParser = new JSONTokener(json);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                        // Fields are read in the order id, comment, title. For
                        // {"id":7,"title":"X"}, the missing "comment" throws after id is set, so
                        // the screen opens with id 7, comment 0 and an empty title.
                        id = jsonObject.getInt("id");
                        comment = jsonObject.getInt("comment");
                        title = jsonObject.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    intent.setClass(mActivity, NewsDetailActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    bundle.putInt("comment", comment);
                    bundle.putString("url", String.format(HttpConfig.INFORMATION_NEWS_DETAIL_DETAIL, id));
                    bundle.putString("title", title);
                    intent.putExtras(bundle);

                    mActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Opens CommentActivity and passes the JSON unparsed under the "json" extra.
     */
    private void ToNewsDetail(final String json) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent();
                    intent.setClass(mActivity, CommentActivity.class);
                    intent.putExtra("json", json);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * 执行跳转动作
     */
    @JavascriptInterface
    public void navigate(final String json) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any failure is caught and only printed. This covers malformed JSON and
                    // errors from NavigatorMap, such as a null action, whose getId call there
                    // throws. In NavigatorMap only WEB_BROWSER_ACTION (10006) has a registered
                    // site, so other ids open nothing.
                    try {
                        // Parse the navigator action from json
                        NavigatorAction action = new Gson().fromJson(json, NavigatorAction.class);
                        // Switch screen according to the given action.
                        NavigatorMap.getInstance().navigate(action, mActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 获取应用及用户数据(json)
     */
    @JavascriptInterface
    public String getAppData() {

        // These defaults stay empty strings when nobody is logged in, so the page still receives
        // every key; deviceId, version and the cmd fields are filled either way.
        String userId = "";
        String userType = "";
        String userToken = "";
        String userName = "";
        String deviceId = AppData.UUID;
        String userface = "";
        String nickname = "";

        if (AppData.getInstance().isUserLogin()) {
            userId = AppData.getInstance().getUserId();
            userType = AppData.getInstance().getUserType();
            userToken = AppData.getInstance().getUserToken();
            userName = AppData.getInstance().getUserName();

            userface = AppData.getInstance().getUserface();
            nickname = AppData.getInstance().getNickname();
        }

        JSONObject object = new JSONObject();

        try {

            object.put("version", AppData.getAPPVERSION());
            object.put("cmdId", AppData.getInstance().getCommenderID());
            object.put("cmdName", AppData.getInstance().getCommenderName());

            object.put("userId", userId);
            object.put("userType", userType);
            object.put("userToken", userToken);
            object.put("userName", userName);
            object.put("deviceId", deviceId);

            object.put("userface", userface);
            object.put("nickname", nickname);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * 说明：评论回复回调
     */
    @JavascriptInterface
    public void callReply(final String json) {

        // The Message is posted from the UI thread; the host receives the raw JSON as what 2.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = json;
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * H5 点击保存图片回调函数
     *
     * @param url 图片url路径
     */
    @JavascriptInterface
    public void saveImage(String url) {
        // Runs NativeImage's saveFileRunnable on a new thread, so the bridge call returns at once;
        // the Handler is passed along for that object to use.
        NativeImage nativeImage = new NativeImage(mActivity, handler, url);
        new Thread(nativeImage.saveFileRunnable).start();
    }

    /**
     * H5 点击播放视频回调函数
     *
     * @param url 视频url路径
     */
    @JavascriptInterface
    public void playVideo(String url) {
        // Unlike the screen-opening Interface actions, this starts WebVideoActivity directly from
        // the calling thread, passing the url as the "url" extra.
        Intent intent = new Intent(mActivity, WebVideoActivity.class);
        intent.putExtra("url", url);
        mActivity.startActivity(intent);
    }

    /**
     * H5 提示框
     *
     * @param msg 提示内容
     */
    @JavascriptInterface
    public void showMsg(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * H5调试 打印msg
     *
     * @param msg 提示内容
     */
    @JavascriptInterface
    public void printLog(String msg) {
        // Logged under the tag "saveImage" through the app's Logger.
        Logger.e("saveImage", "msg=" + msg);
    }




}
