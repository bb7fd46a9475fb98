/*
 * Activity that shows a web page in a ProgressWebView whose address comes from the launching
 * intent. processNavigation takes the "url" extra or, failing that, the param of a NavigatorAction
 * parsed with Gson from the "action_string" extra. onResume loads that address, while onPause,
 * Back and the top-bar button load an empty string instead. Page scripts reach the app through an
 * exposed NativeCall object, and MobclickAgent page and session tracking brackets each resume and
 * pause.
 */
package com.ralrarix.soccermaster.activity.wap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.utils.navigator.NativeCall;
import com.ralrarix.soccermaster.utils.navigator.NavigatorAction;
import com.ralrarix.soccermaster.utils.navigator.NavigatorListener;
import com.ralrarix.soccermaster.utils.navigator.NavigatorMap;
import com.umeng.analytics.MobclickAgent;

public class WebVideoActivity extends Activity implements NavigatorListener {
	private static final String TAG = "WebVideoActivity";
	private WebView mWebView;
	private LinearLayout webContent;

	private String mUrl;
	private Handler handler = new Handler();
	/**
	 * Keeps the intent's address for the activity's whole life. mUrl is blanked on pause, and
	 * onResume restores it from here.
	 */
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		initView();
		processNavigation();
	}

	private void initView() {
		
		webContent = (LinearLayout) findViewById(R.id.webContent);
		mWebView = new ProgressWebView(this);
		mWebView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		webContent.addView(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 设置可以支持缩放
		mWebView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT > 10) {
			mWebView.getSettings().setDisplayZoomControls(false);
		}

		// Replaces the chrome client that ProgressWebView installed for itself, so the built-in
		// bar stops getting progress updates.
		mWebView.setWebChromeClient(new WebChromeClient());
		// The handler was created along with the activity, so it is bound to the looper of the
		// thread that constructed it.
		mWebView.addJavascriptInterface(new NativeCall(this, handler),
				"NativeCall");

		textView = (TextView) findViewById(R.id.top_bar_left);
		textView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mUrl = "";
				reload();
				finish();

			}
		});
	}

	private TextView textView;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so on first start the address processNavigation
		// loaded is loaded again.
		super.onResume();
		if (mWebView != null) {
			mUrl = url;
			reload();
		}
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	private void reload() {
		// An empty mUrl passes this check, which is how pause and exit swap out the page; only
		// null is skipped.
		if (mUrl != null && mWebView != null) {
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (webContent != null && mWebView != null) {
			webContent.removeView(mWebView);

			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		Log.d("afeng", "onPause");
		// 暂停的时候，重新载入一个空字符串，即中断后台对应的一些操作
		mUrl = "";
		reload();

		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mUrl = "";
			reload();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A non-empty "url" extra wins. Otherwise "action_string" is parsed as NavigatorAction JSON
	 * and its param is used, with a null param becoming empty. With neither extra, or after a
	 * parse failure, url stays null or empty, and a null url is never loaded.
	 */
	private void processNavigation() {

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		Log.d("afeng", "url=" + url);
		if (TextUtils.isEmpty(url)) {
			String actionJson = intent
					.getStringExtra("action_string");
			if (actionJson != null) {

				NavigatorAction action = null;
				try {
					Gson g = new Gson();
					action = g.fromJson(actionJson, NavigatorAction.class);
				} catch (Exception e) {
					action = null;
				}
				if (action != null) {
					url = action.getParam();
					if (url == null) {
						url = "";
					}
				}
			}
		}

		mUrl = url;
		// 重新加载
		reload();
	}

	/**
	 * The new address goes into mUrl but not url, so the next onResume returns to the intent's
	 * address.
	 */
	public void handleNavigation(NavigatorAction action) {
		if (NavigatorMap.isActionValid(action)) {
			mUrl=action.getParam();
			// 重新加载
			reload();

		}
	}

}
