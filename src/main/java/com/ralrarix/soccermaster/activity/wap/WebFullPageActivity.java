/*
 * Full-screen landscape activity that shows one fixed page in a ProgressWebView built in code and
 * added to the webContent container. onCreate hides the title and status bars, sets the start
 * address and builds the view, and onResume forces landscape and reloads the shown page each time.
 * The top-bar left button and the Back key both step back through web history before finishing the
 * activity, and onDestroy detaches and destroys the WebView.
 */
package com.ralrarix.soccermaster.activity.wap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.utils.navigator.NavigatorAction;
import com.ralrarix.soccermaster.utils.navigator.NavigatorListener;
import com.ralrarix.soccermaster.utils.navigator.NavigatorMap;

public class WebFullPageActivity extends Activity implements NavigatorListener,
		OnClickListener {
	private static final String TAG = "WebPageActivity";
	private ProgressWebView mWebView;
	private LinearLayout webContent;
	private TextView mTitleText;

	private String mUrl;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or the platform throws, and the
		// fullscreen flag is set at the same point.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.webview);

		mUrl = "http://minisite.letv.com/tuiguang/index.shtml?vid=23077784&autoPlay=none&typeFrom=liebao&ref=liebao&ark=372&isAutoPlay=0";
		mTitle = mUrl;
		initView();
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
							WebFullPageActivity.this.finish();
					}
				});

		mTitleText = (TextView) findViewById(R.id.top_bar_middle);
		mTitleText.setVisibility(View.INVISIBLE);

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
		// setDisplayZoomControls exists from API 11. On newer devices pinch zoom stays on while
		// the on-screen zoom buttons are hidden.
		if (Build.VERSION.SDK_INT > 10) {
			mWebView.getSettings().setDisplayZoomControls(false);
		}
		// Returning true after loadUrl keeps every link inside this WebView. The start and finish
		// overrides only pass through to BaseWebViewClient.
		mWebView.setWebViewClient(new BaseWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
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

		mWebView.loadUrl(mUrl);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		int orientation = this.getRequestedOrientation();
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onResume();
		// This is WebView.reload, not the private reload below. It re-fetches the page now shown,
		// which after link navigation may differ from mUrl.
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	/**
	 * Each step runs only when both its value and its target view are non-null, so a call before
	 * initView does nothing.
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
		// The WebView is removed from its parent before destroy(), and the field is cleared so
		// later checks in this class see null.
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
				WebFullPageActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets a fixed address and title and loads them through reload(). The intent's contents are
	 * not read, and the logged url is the empty local.
	 */
	private void processNavigation() {
		// 解析
		getIntent();
		String url = "";
		mUrl = "http://minisite.letv.com/tuiguang/index.shtml?vid=23077784&typeFrom=liebao&ref=liebao&ark=372";
		mTitle = "乐视视频";
		Log.d("News", "WebPageActivity url=" + url);

		// 重新加载
		reload();
	}

	/**
	 * Actions that fail NavigatorMap.isActionValid leave the page as it is. Otherwise param
	 * becomes the address and description becomes the title.
	 */
	public void handleNavigation(NavigatorAction action) {
		if (NavigatorMap.isActionValid(action)) {
			mUrl = action.getParam();
			mTitle = action.getDescription();
			// 重新加载
			reload();
		}
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(this, "点击", Toast.LENGTH_LONG).show();
	}

}
