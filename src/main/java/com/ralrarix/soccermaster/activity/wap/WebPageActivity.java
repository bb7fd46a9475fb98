/*
 * Generic web page screen. onCreate builds a ProgressWebView in code, enables JavaScript, DOM
 * storage and zoom, and exposes NativeCall to page scripts under the name "NativeCall".
 * processNavigation() then takes the url and title from the extras or a NavigatorAction, and
 * reload() shows them. Link clicks go through openOutside(): other hosts open in the system
 * browser, while the same host loads here. handleNavigation() swaps in a new url and title, and
 * onDestroy detaches and destroys the WebView.
 */
package com.ralrarix.soccermaster.activity.wap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.utils.navigator.NativeCall;
import com.ralrarix.soccermaster.utils.navigator.NavigatorAction;
import com.ralrarix.soccermaster.utils.navigator.NavigatorListener;
import com.ralrarix.soccermaster.utils.navigator.NavigatorMap;
import com.umeng.analytics.MobclickAgent;

/**
 * 通用网页页面: 打开 extra "url"(标题 "title"), 或由 NavigatorMap 传来的 "action_string"
 * (url 为 param, 标题为 description)
 */
public class WebPageActivity extends Activity implements NavigatorListener {
	private static final String TAG = "WebPageActivity";
	private ProgressWebView mWebView;
	private LinearLayout webContent;
	private TextView mTitleText;
	/**
	 * Created on the main thread with the activity and handed to NativeCall.
	 */
	private Handler handler = new Handler();

	private String mUrl;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		initView();
		processNavigation();
	}

	private void initView() {

		findViewById(R.id.top_bar_left).setVisibility(View.VISIBLE);
		findViewById(R.id.top_bar_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 检查一下当前的WEB页面是否能够后退，如果是的话则让其退回到上一个页面，如果不能的话，则退出本Activity
						if (mWebView != null && mWebView.canGoBack()) {
							mWebView.goBack();
						} else
							WebPageActivity.this.finish();
					}
				});

		mTitleText = (TextView) findViewById(R.id.top_bar_middle);

		webContent = (LinearLayout) findViewById(R.id.webContent);
		// Built in code and added to webContent at full size, rather than declared in the layout.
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
		// setDisplayZoomControls() exists only from API 11. With it set to false, pinch zoom stays
		// on and the on-screen zoom buttons are hidden.
		if (Build.VERSION.SDK_INT > 10) {
			mWebView.getSettings().setDisplayZoomControls(false);
		}
		mWebView.setWebViewClient(new BaseWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link to the current page's host, or one whose host is null, loads here; any
				// other host opens in the system browser. Returning true in both cases keeps the
				// WebView from loading the link by itself as well.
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
		// Every page loaded in this WebView can call this bridge. Links to other hosts are routed
		// to the browser, so those pages do not load in this WebView.
		mWebView.addJavascriptInterface(new NativeCall(this, handler),
				"NativeCall");
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	 * Shared by the first load and handleNavigation(). A null url loads nothing, and a null title
	 * leaves the title text as it was.
	 */
	private void reload() {
		if (mTitle != null && mTitleText != null) {
			mTitleText.setText(mTitle);
		}
		if (mUrl != null && mWebView != null) {
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	protected void onDestroy() {
		// The view is taken out of its parent before it is stopped and destroyed, and the field is
		// nulled so the null checks elsewhere treat it as gone.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 检查一下当前的WEB页面是否能够后退，如果是的话则让其退回到上一个页面，如果不能的话，则退出本Activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack())
				mWebView.goBack();
			else
				WebPageActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void processNavigation() {
		// 解析
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		// A non-empty "url" extra wins. Only when it is empty is the NavigatorAction read. Its
		// param and description then replace url and title, including any "title" extra; with no
		// action, both stay as read from the extras.
		if (TextUtils.isEmpty(url)) {
			NavigatorAction action = NavigatorMap.getAction(intent);
			if (action != null) {
				url = action.getParam();
				title = action.getDescription();
			}
			Log.d("News", "WebPageActivity from=" + intent.getStringExtra(NavigatorMap.FROM_TAG));
		}
		mUrl = url;
		mTitle = title;
		Log.d("News", "WebPageActivity url=" + url);

		// 重新加载
		reload();
	}

	public void handleNavigation(NavigatorAction action) {
		// An invalid action is ignored, and the current page stays loaded.
		if (NavigatorMap.isActionValid(action)) {
			mUrl = action.getParam();
			mTitle = action.getDescription();
			// 重新加载
			reload();
		}
	}

}
