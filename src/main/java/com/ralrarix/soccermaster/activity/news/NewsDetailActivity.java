/*
 * Shows one news article in a WebView and surrounds it with native controls: a reply-count button
 * that opens the comment list, a collect button, a comment popup and a rightward swipe that closes
 * the screen. The article id and URL come either from a "nid" extra, which is formatted into a
 * detail URL and sets fromPush, or from plain id, url, title and comment extras. processNavigation
 * copies them into mUrl and mTitle, and reload loads them. Page script calls native code through a
 * NativeCall bridge that posts messages to MyHandler. Collect and count-refresh requests go out as
 * POSTs that carry an action code and a JSON params string.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.push.LiveScorePushConfiger;
import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.activity.wap.BaseWebViewClient;
import com.ralrarix.soccermaster.activity.wap.ProgressWebView;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;
import com.ralrarix.soccermaster.bean.BaseBean;
import com.ralrarix.soccermaster.bean.NewsImageDetailBen;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.navigator.NativeCall;
import com.ralrarix.soccermaster.utils.navigator.NavigatorAction;
import com.ralrarix.soccermaster.utils.navigator.NavigatorListener;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsDetailActivity extends Activity implements NavigatorListener,
		View.OnTouchListener {

	private static final String TAG = "NewsDetailActivity";
	private long startTime;
	private long endTime;
	private ProgressWebView mWebView;
	private RelativeLayout viewTop;
	private FrameLayout viewComment;
	/**
	 * Shared by the comment popup and the JavaScript bridge, so both report back through
	 * handleMessage on this activity's thread.
	 */
	private MyHandler handler = new MyHandler();
	private String title;
	private RelativeLayout parentLayout;
	private Context context;
	private String url;
	private Intent intent;
	private ImageView imageCollect;
	private TextView txtComment;
	private int id = 0;
	/**
	 * Never reassigned in this class, so the comment button always sends 0 for both; MyHandler
	 * reads reply ids into its own locals instead.
	 */
	private int preplyid = 0;
	private int puserid = 0;
	private int categoryid = 1;
	private TextView mTitleText;
	private String mTitle;
	private String mUrl;
	private LinearLayout webContent;
	private TextView mComment;
	private TextView mRight;
	private int comment = 0;
	private NewsCommentPopupWindow mPopupWindow;
	/**
	 * Blocks a second collect request. It is set before the request is sent, cleared only on a
	 * network error or a failed login, and overwritten by server state in the count refreshes.
	 */
	private boolean hasClickCollect = false;
	/**
	 * When true, leaving through the back button or the back key first starts SoccerActivity, then
	 * finishes this screen.
	 */
	private boolean fromPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		setContentView(R.layout.activity_news_detail);
		context = this;
		// Order matters: initView reads id and comment, which initData fills, and
		// processNavigation needs the WebView and title view that initView creates.
		initData();
		initView();
		processNavigation();
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		intent = getIntent();
		Bundle bundle = getIntent().getExtras();
		// Concatenating with "" lets "nid" arrive as either a number or a string. If parsing
		// fails, id stays 0 and url stays null, so reload loads nothing.
		if (intent.getExtras().get("nid") != null) {
			try {
				id = Integer.parseInt("" + intent.getExtras().get("nid"));
				url = String.format(
						HttpConfig.INFORMATION_NEWS_DETAIL_DETAIL, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			fromPush = true;
			// Only the "nid" path loads these configurations; the plain-extras path skips them.
			CustomConfiger.getSingleInstance().load(this);
			LiveScorePushConfiger.getSingleInstance().load(this);
		} else {
			id = bundle.getInt("id");
			url = bundle.getString("url");
			title = bundle.getString("title");
			comment = bundle.getInt("comment", 0);
		}
	}

	private void initView() {
		parentLayout = (RelativeLayout) findViewById(R.id.news_detail);
		// The parent layout receives raw touches so that onTouch can detect the swipe-to-close
		// gesture.
		parentLayout.setOnTouchListener(this);
		mPopupWindow = new NewsCommentPopupWindow(context, handler,
				TAG, parentLayout);
		findViewById(R.id.top_bar_left).setVisibility(View.VISIBLE);
		findViewById(R.id.top_bar_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fromPush) {
							startActivity(new Intent(NewsDetailActivity.this,
									SoccerActivity.class));
						}
						finish();
					}
				});
		viewComment = (FrameLayout) findViewById(R.id.layout_bottom);
		txtComment = (TextView) findViewById(R.id.top_bar_right);
		txtComment.setVisibility(View.VISIBLE);
		txtComment.setBackgroundResource(R.drawable.new_ico_plr);
		// Starts from the count passed in the extras (0 by default) and is replaced later by
		// updateCommentCount or by handler message 3.
		txtComment.setText("" + comment + " 跟帖");
		txtComment.setTextColor(getResources().getColor(R.color.white));
		txtComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toCommentList(0);
			}
		});
		imageCollect = (ImageView) findViewById(R.id.news_collect);
		imageCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no logged-in user, collecting is deferred: loginCallback retries
				// collectNews after a successful login.
				if (!AppData.getInstance().isUserLogin()) {
					LoginProxy.getInstance(context).registerCallback(
							loginCallback);
					context.startActivity(new Intent(context,
							UserLoginActivity.class));
					return;
				}
				if (hasClickCollect) {
					showToast("你已收藏，请勿重复提交");
					return;
				}
				// The flag and active icon are set before the request, so fast repeated taps hit
				// the duplicate toast instead of sending twice.
				hasClickCollect = true;
				imageCollect
						.setImageResource(R.drawable.news_collect_active);
				collectNews(id);
			}
		});
		mComment = (TextView) findViewById(R.id.news_comment);
		mComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.initData(id, preplyid, puserid, categoryid);
				mPopupWindow.showPopupWindow();
			}
		});
		mTitleText = (TextView) findViewById(R.id.top_bar_middle);
		mTitleText.setVisibility(View.INVISIBLE);

		webContent = (LinearLayout) findViewById(R.id.webContent);
		// Created in code and added to webContent so that onDestroy can detach and destroy it.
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
		// setDisplayZoomControls exists only from API 11. Pinch zoom stays enabled while the
		// on-screen zoom buttons are hidden.
		if (Build.VERSION.SDK_INT > 10) {
			mWebView.getSettings().setDisplayZoomControls(false);
		}
		mWebView.setWebViewClient(new BaseWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
		// Exposed to page script under the name "NativeCall"; the handler lets bridge calls reach
		// the UI as messages.
		mWebView.addJavascriptInterface(new NativeCall(this, handler),
				"NativeCall");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
		}
		// Pairs with the matching calls in onPause, which give the analytics page and duration
		// tracking.
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.e(TAG, "intent = " + intent.getExtras().get("nid"));
		// A reused instance gets a new article this way. Other fields, such as fromPush, url and
		// comment, keep their earlier values.
		if (intent.getExtras().get("nid") != null) {
			try {
				id = Integer.parseInt("" + intent.getExtras().get("nid"));
				// The title is blanked and the URL rebuilt. If parsing throws, mUrl keeps the old
				// article and reload shows it again.
				mTitle = "";
				mUrl = String.format(
						HttpConfig.INFORMATION_NEWS_DETAIL_DETAIL, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			reload();
		}
	}

	/**
	 * Null checks let this run before views exist or after destroy. It reloads mUrl, the last
	 * article set, not the page the user may have navigated to inside the WebView.
	 */
	private void reload() {
		if (mTitle != null && mTitleText != null) {
			mTitleText.setText(mTitle);
		}
		if (mUrl != null && mWebView != null) {
			mWebView.loadUrl(mUrl);
		}
	}

	private void collectNews(int newsid) {

		Map<String, String> params = new HashMap<String, String>();

		JSONObject param = new JSONObject();

		try {
			// Sent as {"newsid":<id>,"type":1} inside the "params" form field, with action "110".
			param.put("newsid", newsid);
			param.put("type", 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("action", "110");
		params.put("params", param.toString());

		VolleyUtil.sendStringRequestByPost(context, TAG, params,
				BaseBean.class, new HttpListener<BaseBean>() {

					@Override
					public void onSuccess(BaseBean result) {
						NewsDetailActivity.this.showToast("收藏成功");
					}

					@Override
					public void onCodeError(int code, String msg) {
						NewsDetailActivity.this.showToast(msg);
					}

					@Override
					public void onVolleyError(VolleyError volleyError) {
						// Only a network failure clears the flag so the user can tap again. Server
						// code errors keep it set and show the server message.
						hasClickCollect = false;
						NewsDetailActivity.this.showToast("网络异常，请稍后！");
					}

					@Override
					public void onException(Exception e) {

					}
				});
	}

	/**
	 * 显示Toast
	 */
	public void showToast(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示评论列表
	 */
	private void toCommentList(int type) {
		Intent commentIntent = new Intent(context, NewsCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putBoolean("hasClickCollect", hasClickCollect);
		bundle.putInt("type", type);
		bundle.putInt("categoryid", categoryid);
		commentIntent.putExtras(bundle);
		startActivity(commentIntent);
	}

	@Override
	protected void onDestroy() {
		endTime = System.currentTimeMillis();

		// The view is detached before it is destroyed. Nulling it makes later reload calls skip
		// the WebView.
		if (webContent != null && mWebView != null) {
			webContent.removeView(mWebView);
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		// Covers the case where a login started from the collect button never finished.
		LoginProxy.getInstance(context).unRegisterCallback(loginCallback);
		mPopupWindow.unRegisterCallback();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("devlog", "keyCode=" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the popup was showing, closing it is all this key press does.
			if (mPopupWindow.dismissPopupWindow()) {
				return false;
			}
			// Web history is walked back first; the screen closes only when none is left.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				if (fromPush) {
					startActivity(new Intent(this, SoccerActivity.class));
				}
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void processNavigation() {
		mUrl = url;
		mTitle = title;
		reload();
	}

	@Override
	public void handleNavigation(NavigatorAction action) {
		Intent intent = new Intent(this, WebPageActivity.class);
		intent.putExtra("url", action.getParam());
		intent.putExtra("title", action.getDescription());
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when returning from another screen, such as the comment list or login, so the page,
		// reply count and collect state are refreshed.
		reload();
		updateCommentCount();
	}

	private void updateCommentCount() {
		Map<String, String> params = new HashMap<String, String>();

		JSONObject param = new JSONObject();

		try {
			param.put("newsid", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Action "503" with {"newsid":id}. The response carries the reply count and the favor
		// flag.
		params.put("action", "503");
		params.put("params", param.toString());

		VolleyUtil.sendStringRequestByPost(this, TAG, params,
				NewsImageDetailBen.class, new HttpListener<NewsImageDetailBen>() {

					@Override
					public void onSuccess(
							NewsImageDetailBen newsImageDetailBen) {
						// Any code of 0 or above is applied; for example, -1 leaves the label and
						// flag untouched. The icon is only switched to active here, never back to
						// normal.
						if (newsImageDetailBen.getCode() > -1) {
							comment = newsImageDetailBen.getData()
									.getReplyCount();
							txtComment.setText("" + comment + " 跟帖");
							hasClickCollect = newsImageDetailBen.getData()
									.getIsFavor() == 1 ? true : false;
							if (hasClickCollect) {
								imageCollect.setImageResource(R.drawable.news_collect_active);
							}
						}
					}

					// Errors are ignored, so the label keeps its previous count.
					@Override
					public void onCodeError(int code, String msg) {

					}

					@Override
					public void onVolleyError(VolleyError volleyError) {

					}

					@Override
					public void onException(Exception e) {

					}
				});
	}

	/**
	 * Dispatches bridge and popup messages by what: 1 shows or hides the bottom comment bar, 2
	 * opens the popup with reply ids, 3 applies count and collect state, 4 and 99 open the comment
	 * list. Any other code is ignored.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// A null obj becomes "null", which hides the bar; only the exact string "1" shows
				// it.
				String status = String.valueOf(msg.obj);
				if ("1".equals(status)) {
					viewComment.setVisibility(View.VISIBLE);
				} else {
					viewComment.setVisibility(View.GONE);
				}
			} else if (msg.what == 2) {
				String value = String.valueOf(msg.obj);
				JSONTokener jsonParser = new JSONTokener(value);
				int newsid = 0;
				int preplyid = 0;
				int puserid = 0;
				// Keys are read in order, so a failure keeps the earlier values and zeroes the
				// rest. For example, with "puserid" missing the popup still opens with puserid 0.
				try {
					JSONObject jsonObject = (JSONObject) jsonParser
							.nextValue();
					newsid = jsonObject.getInt("newsid");
					preplyid = jsonObject.getInt("preplyid");
					puserid = jsonObject.getInt("puserid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPopupWindow.initData(newsid, preplyid, puserid, categoryid);
				mPopupWindow.showPopupWindow();
			} else if (msg.what == 3) {
				String value = String.valueOf(msg.obj);
				JSONTokener jsonParser = new JSONTokener(value);
				int commentcount = 0;
				int isfavor = 0;
				// Any failure leaves the count at 0 and the favor flag at 0, so the label shows
				// "0" and collecting is allowed again.
				try {
					JSONObject jsonObject = (JSONObject) jsonParser
							.nextValue();
					commentcount = jsonObject.getInt("replaycount");
					isfavor = jsonObject.getInt("isfavor");//1收藏  0未收藏
				} catch (Exception e) {
					e.printStackTrace();
				}
				txtComment.setText("" + commentcount + " 跟帖");
				hasClickCollect = isfavor == 1;
				if (hasClickCollect) {
					imageCollect.setImageResource(R.drawable.news_collect_active);
				}
			} else if (msg.what == 4) {//跳转评论列表
				toCommentList(0);
			}else if(msg.what == 99){//直接回复
				toCommentList(1);
			}
		}
	}

	/**
	 * 监听用户登录
	 */
	private LoginProxy.LoginCallback loginCallback = new LoginProxy.LoginCallback() {
		@Override
		public void onLoginStart(String loginType, int requestId) {
		}

		@Override
		public void onLoginFinished(String loginType, int result,
				String message, int requestId) {
			// The icon turns active before the result is known, then reverts to normal on failure.
			// A result of 1 collects the article and stops listening.
			imageCollect.setImageResource(R.drawable.news_collect_active);
			if (result == 1) {
				hasClickCollect = true;
				collectNews(id);
				LoginProxy.getInstance(context).unRegisterCallback(
						loginCallback);
			} else {
				hasClickCollect = false;
				imageCollect.setImageResource(R.drawable.news_collect_normal);
			}
		}

		@Override
		public void onLogout() {
		}
	};

	/**
	 * Swipe thresholds: the finger must move right more than 150 px at a speed above 100 px per
	 * second.
	 */
	private static final int XSPEED_MIN = 100;
    
    private static final int XDISTANCE_MIN = 150;
    
    private float xDown;
    
    private float xMove;
    
    private VelocityTracker mVelocityTracker;
	
	/**
	 * Every event feeds the tracker. On a move, distance is current minus down raw X, so only
	 * rightward drags pass; for example, down at 100 and move to 300 gives 200 > 150. Returning
	 * true keeps this view receiving the later events of the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		createVelocityTracker(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            xDown = event.getRawX();
            break;
        case MotionEvent.ACTION_MOVE:
            xMove = event.getRawX();
            int distanceX = (int) (xMove - xDown);

            int xSpeed = getScrollVelocity();

            if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
                finish();
            }
            break;
        case MotionEvent.ACTION_UP:
            recycleVelocityTracker();
            break;
        default:
            break;
		}

		return true;
	
	 }
    
    /**
     * Obtained lazily on the first event and reused until ACTION_UP recycles it.
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }
    
    private int getScrollVelocity() {
        // Units of 1000 give pixels per second. The absolute value ignores direction, which the
        // distance check already enforces.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

	/**
	 * Ends the page and duration tracking that onResume started.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);  //统计页面
		MobclickAgent.onPause(this); //统计时长
	}
}
