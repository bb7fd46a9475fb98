/*
 * Shows a news comment page in a ProgressWebView and lets the page drive native UI through a
 * JavaScript bridge. onCreate reads id, url and title from the intent extras, builds the views,
 * then loads the url through processNavigation and reload. MyHandler is handed to both the
 * NativeCall bridge and the NewsCommentPopupWindow. It reacts to message 1 by showing or hiding
 * the bottom comment bar, to 2 by parsing a reply target and opening the comment popup, and to 99
 * by reloading with a type flag. The back key first tries to dismiss the popup, then walks back
 * through web history, then finishes the activity.
 */
package com.ralrarix.soccermaster.activity.news;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.wap.BaseWebViewClient;
import com.ralrarix.soccermaster.activity.wap.ProgressWebView;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;
import com.ralrarix.soccermaster.utils.navigator.NativeCall;
import com.ralrarix.soccermaster.utils.navigator.NavigatorAction;
import com.ralrarix.soccermaster.utils.navigator.NavigatorListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsCommentListActivity extends Activity implements NavigatorListener{
	private static final String TAG = "NewsCommentListActivity";
	private String url;
	private String title;
	private String mTitle;
	private RelativeLayout parentLayout;
	private Context context;
	private Intent intent;
	/**
	 * Created when the object is built, so it already exists when initView passes it to the popup
	 * and the bridge.
	 */
	private MyHandler handler = new MyHandler();
	private RelativeLayout viewTop;
	private FrameLayout viewComment;
	private ProgressWebView mWebView;
	private LinearLayout webContent;
	private TextView mTitleText, mRight, mComment;
	private String mUrl;
	private NewsCommentPopupWindow mPopupWindow;
	private int id = 0;
	/**
	 * Nothing in this class changes preplyid and puserid, so the bottom comment button always
	 * sends 0 for both. categoryid likewise stays 1.
	 */
	private int preplyid = 0;
	private int puserid = 0;
	private int categoryid = 1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment_list);
		context = this;
		initData();
		initView();
		processNavigation();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取intent
		intent = this.getIntent();		
		Bundle bundle = this.getIntent().getExtras();
		// finish only schedules closing, so onCreate still goes on to initView and
		// processNavigation. With no extras, url stays null and reload loads nothing.
		if (bundle == null) {
			Toast.makeText(this, "参数不正确，无法显示评论", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		id = bundle.getInt("id", 0);
		url = bundle.getString("url", "");
		title = bundle.getString("title", "");
		if (id == 0) {
			Toast.makeText(this, "参数不正确，无法显示评论", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void initView() {
		parentLayout = (RelativeLayout)findViewById(R.id.news_detail_comment);
		// Created before the other views are looked up and anchored to parentLayout. onKeyDown
		// depends on this object existing.
		mPopupWindow = new NewsCommentPopupWindow(context, handler, TAG, parentLayout);
		findViewById(R.id.top_bar_left).setVisibility(View.VISIBLE);
		findViewById(R.id.top_bar_left).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		viewComment = (FrameLayout) findViewById(R.id.layout_bottom);
		mComment = (TextView) findViewById(R.id.news_comment);
		mComment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens a comment on the news item itself, since the reply and user ids passed
				// here are 0.
				mPopupWindow.initData(id, preplyid, puserid, categoryid);
				mPopupWindow.showPopupWindow();
			}
		});
		
		mTitleText = (TextView) findViewById(R.id.top_bar_middle);
		mTitleText.setVisibility(View.INVISIBLE);
		
		webContent = (LinearLayout) findViewById(R.id.webContent);
		mWebView = new ProgressWebView(this);
		mWebView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		webContent.addView(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		// setDisplayZoomControls exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT > 10) {
			mWebView.getSettings().setDisplayZoomControls(false);
		}

		mWebView.setWebViewClient(new BaseWebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// If openOutside returns false, the link loads in this same WebView. Returning
				// true in every case keeps the WebView from handling the link itself.
				if (!openOutside(view, url)) {
				    view.loadUrl(url);
				}

				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// Exposes the bridge to page script as the global "NativeCall". The page reaches MyHandler
		// through it.
		mWebView.addJavascriptInterface(new NativeCall(this, handler), "NativeCall");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
		}
		// Paired with the page-end and pause calls in onPause so the analytics library can time
		// this screen.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

    @Override    
    protected void onPause() {    
        super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
    }
    
	
	private void reload(int type) {
    	if (mTitle != null && mTitleText != null) {
    		mTitleText.setText(mTitle);
		}

		if (mUrl != null && mWebView != null) {
			// "&type=1" is joined with '&', so mUrl needs an existing query string for it to form
			// a valid parameter.
			if (type == 1) {
				mWebView.loadUrl(mUrl + "&type=1");
			} else {
				mWebView.loadUrl(mUrl);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Returning to this activity reloads mUrl without the type flag, so the page reflects any
		// changes made elsewhere.
		reload(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = String.valueOf(msg.obj);
				// Only the string "1" shows the comment bar. Any other value hides it, including a
				// null obj, which becomes "null".
				if ("1".equals(result)) {
					viewComment.setVisibility(View.VISIBLE);
				} else {
					viewComment.setVisibility(View.GONE);
				}
				
			} else if (msg.what == 2) {
				String result = String.valueOf(msg.obj);
				
				int newsid = 0;
				int replyid = 0;
				int userid = 0;
				// Keys are read in order, and a JSONException leaves the remaining ids at 0. For
				// example, {"newsid":5} sets newsid to 5, but reading "preplyid" then throws, so
				// replyid and userid stay 0.
				JSONTokener jsonParser = new JSONTokener(result);
				try {
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					newsid = obj.getInt("newsid");
					replyid = obj.getInt("preplyid");
					userid = obj.getInt("puserid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mPopupWindow.initData(newsid, replyid, userid, categoryid);
				mPopupWindow.showPopupWindow();

			} else if (msg.what == 99) {
				// Reloads the current page with the "&type=1" suffix.
				reload(1);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When dismissPopupWindow returns true, the key is reported as unhandled and the
			// WebView is left alone. Otherwise back steps through the WebView history, and the
			// activity finishes once there is no history left.
			if (mPopupWindow.dismissPopupWindow()) {
				handled = false;
			} else {
				handled = true;
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 处理参数
	 */
	private void processNavigation() {
		// Copies the extras into the fields that reload reads. After this, onRestart and message
		// 99 reload the same url.
		mUrl = url;
		mTitle = title;
		reload(0);
	}

	@Override
	public void handleNavigation(NavigatorAction navigation) {
		// Opens the action's param as the url and its description as the title in a separate
		// WebPageActivity.
		Intent intent = new Intent(this, WebPageActivity.class);
		intent.putExtra("url", navigation.getParam());
		intent.putExtra("title", navigation.getDescription());
		startActivity(intent);
	}

}
