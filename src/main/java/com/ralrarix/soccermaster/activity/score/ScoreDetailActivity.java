/*
 * Shows a score detail page in an embedded web view and lets the page drive a native comment
 * popup. onCreate reads the intent extras, builds the views and the web view, then loads the "url"
 * extra through processNavigation and reload. The same MyHandler is given to both the NativeCall
 * JavaScript bridge and the comment popup. Its messages toggle the comment bar, open the popup
 * with ids parsed from JSON, open the full comment list, or call back into the page. The id
 * fields, the popup and the web view are shared by the click listener, the handler and the back
 * key.
 */
package com.ralrarix.soccermaster.activity.score;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.news.NewsCommentActivity;
import com.ralrarix.soccermaster.activity.news.NewsCommentPopupWindow;
import com.ralrarix.soccermaster.activity.push.LiveScorePushConfiger;
import com.ralrarix.soccermaster.activity.wap.BaseWebViewClient;
import com.ralrarix.soccermaster.activity.wap.ProgressWebView;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.navigator.NativeCall;
import com.ralrarix.soccermaster.utils.navigator.NavigatorAction;
import com.ralrarix.soccermaster.utils.navigator.NavigatorListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements NavigatorListener so that each navigation action opens in a separate WebPageActivity
 * instead of this page's web view.
 */
public class ScoreDetailActivity extends Activity implements NavigatorListener {

    private Context context = null;
    private Intent intent = null;
    private String url = null;
    private boolean fromPush = false;

    private static final String TAG = "NewsDetailActivity";

    private ProgressWebView mWebView;
    private FrameLayout viewComment;
    private TextView mComment;
    private RelativeLayout parentLayout;
    private NewsCommentPopupWindow mPopupWindow;
    private String mUrl;
    private LinearLayout webContent;

    private MyHandler handler = new MyHandler();
    /**
     * Set from the "id" extra. It stays 0 when the extra is missing or not a number. It is used by
     * the comment button, the comment list and the page callback.
     */
    private int id = 0;
    /**
     * Only read by the bottom comment button, which therefore always passes 0 for both the reply
     * id and the user id.
     */
    private int preplyid = 0;
    private int puserid = 0;
    /**
     * Category given to the popup. The comment list opened by message 4 uses the literal 3 rather
     * than this field.
     */
    private int categoryid = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        context = this;

        // Order matters: initData must fill url and id, and initView must create mWebView, before
        // processNavigation loads the page. Otherwise reload returns without loading anything.
        initData();
        initView();
        processNavigation();
    }

    private void initData() {
        intent = getIntent();
        url = intent.getStringExtra("url");
        try {
            // Integer.parseInt throws on a null or non-numeric extra, and the catch then leaves id
            // at 0.
            id = Integer.parseInt(intent.getStringExtra("id"));
        } catch (Exception e) {

        }
        fromPush = intent.getBooleanExtra("frompush", false);
        // A launch from a push loads the custom and live-score push configurations before any view
        // is built.
        if (fromPush) {
            CustomConfiger.getSingleInstance().load(this);
            LiveScorePushConfiger.getSingleInstance().load(this);
        }
    }

    private void initView() {
        findViewById(R.id.news_collect).setVisibility(View.GONE);
        findViewById(R.id.top_bar_left).setVisibility(View.VISIBLE);
        findViewById(R.id.top_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewComment = (FrameLayout) findViewById(R.id.layout_bottom);
        parentLayout = (RelativeLayout) findViewById(R.id.news_detail);
        mPopupWindow = new NewsCommentPopupWindow(context, handler, TAG,
                parentLayout);
        mComment = (TextView) findViewById(R.id.news_comment);
        mComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click gives the popup the page id with zero reply and user ids before
                // showing it. The ids from an earlier message 2 are therefore replaced.
                mPopupWindow.initData(id, preplyid, puserid, categoryid);
                mPopupWindow.showPopupWindow();
            }
        });

        webContent = (LinearLayout) findViewById(R.id.webContent);
        mWebView = new ProgressWebView(this);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        webContent.addView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists only from API 11, so the call is guarded. On newer devices
        // pinch zoom stays while the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        mWebView.setWebViewClient(new BaseWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that openOutside does not take are loaded in this same web view. Returning
                // true in both cases stops the WebView's default handling of the link.
                if (!openOutside(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        // Exposes the bridge to page JavaScript as "NativeCall". JavaScript is enabled above,
        // which this bridge needs in order to be reachable.
        mWebView.addJavascriptInterface(new NativeCall(this, handler), "NativeCall");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
        }

        // The page start and resume calls pair with the page end and pause calls in onPause, so
        // analytics can time this screen under TAG.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Appends the suffix to the stored URL. It does nothing before processNavigation has set mUrl,
     * and nothing after onDestroy has nulled the web view.
     */
    private void reload(String from) {
        if (mUrl == null || mWebView == null) {
            return;
        }
        mWebView.loadUrl(mUrl + from);
    }

    @Override
    protected void onDestroy() {
        // 防止内存泄露
        if (webContent != null && mWebView != null) {
            // The view is detached from its parent before it is stopped and destroyed. The field
            // is then nulled, so reload sees no view afterwards.
            webContent.removeView(mWebView);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        mPopupWindow.unRegisterCallback();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When dismissPopupWindow returns true, the key press ends here without navigating the
            // page or finishing the activity.
            if (mPopupWindow.dismissPopupWindow()) {
                return false;
            }
            // Otherwise back walks the web view's history, and the activity finishes only when no
            // history is left.
            if (mWebView.canGoBack()) {
                mWebView.goBack(); //goBack()表示返回WebView的上一页面
            } else {
                // After a launch from a push, the main SoccerActivity is started before this
                // screen finishes, so back leads into the app.
                if (fromPush) {
                    Intent intent = new Intent(this, SoccerActivity.class);
                    startActivity(intent);
                }
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the intent URL into mUrl and loads it with an empty suffix. A null url leaves the
     * page blank because reload returns early.
     */
    private void processNavigation() {
        Logger.e(TAG, "url = " + url);
        mUrl = url;
        reload("");
    }

    @Override
    public void handleNavigation(NavigatorAction action) {
        Intent intent = new Intent(this, WebPageActivity.class);
        intent.putExtra("url", action.getParam());
        startActivity(intent);
    }

    class MyHandler extends Handler {

        public MyHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 shows the bottom comment bar only when the payload's string form is
            // exactly "1". Any other value hides it, including null, which becomes "null".
            if (msg.what == 1) {
                String obj = String.valueOf(msg.obj);
                if ("1".equals(obj)) {
                    viewComment.setVisibility(View.VISIBLE);
                } else {
                    viewComment.setVisibility(View.GONE);
                }
            } else if (msg.what == 2) {
                // Message 2 carries JSON text. For example, {"newsid":12,"preplyid":5,"puserid":7}
                // opens the popup through initData(12, 5, 7, categoryid). If a key is missing, the
                // values read before it are kept and the rest stay 0.
                String jsontext = String.valueOf(msg.obj);
                JSONTokener jsonParser = new JSONTokener(jsontext);

                int newsid = 0;
                int replyid = 0;
                int userid = 0;

                try {
                    JSONObject paramsJson = (JSONObject) jsonParser.nextValue();
                    newsid = paramsJson.getInt("newsid");
                    replyid = paramsJson.getInt("preplyid");
                    userid = paramsJson.getInt("puserid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mPopupWindow.initData(newsid, replyid, userid, categoryid);
                mPopupWindow.showPopupWindow();
            } else if (msg.what == 4) {
                // Message 4 opens the full comment list for the page id, with category 3, type 0
                // and hasClickCollect false.
                Intent intent = new Intent(context, NewsCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putInt("categoryid", 3);
                bundle.putBoolean("hasClickCollect", false);
                bundle.putInt("type", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (msg.what == 99) {
                // Message 99 calls the page's Score.getTpComment with the current id. For example,
                // id 42 loads javascript:Score.getTpComment(42);.
                mWebView.loadUrl("javascript:Score.getTpComment(" + id + ");");
            }
        }
    }
}
