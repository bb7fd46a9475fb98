/*
 * Shows one community question-and-answer item as a web page with a native reply bar below it.
 * onCreate takes the item id and reply count from the intent and formats the id into the detail
 * URL. A ProgressWebView built in code is added to the web_community container and given a
 * JavaScript bridge named NativeCall. Tapping the reply bar opens a NewsCommentPopupWindow. The
 * bridge and the popup share one MyHandler, and a message with what 99 raises the shown reply
 * count and reloads the page.
 */
package com.ralrarix.soccermaster.activity.community;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.news.NewsCommentPopupWindow;
import com.ralrarix.soccermaster.activity.wap.BaseWebViewClient;
import com.ralrarix.soccermaster.activity.wap.ProgressWebView;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.navigator.NativeCall;

/**
 * 问答详情，h5
 * 
 */
public class CommunityDetailActivity extends BaseActivity{
    public static final String TAG = "CommunityDetailActivity";

    private TextView top_bar_left;
    private ImageView praise_icon;
    private RelativeLayout reply_up_follow;
    private TextView reply_num_txt;
    private LinearLayout viewComment;
    private LinearLayout comm_parent;
    private LinearLayout webContent;
    /**
     * Defaults to 0 when the intent has no id extra, and the URL is then built with 0.
     */
    private int id = 0;
    private int reply_num = 0;
    private String url = "";
    private ProgressWebView mWebView;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread creating the
     * activity, the main thread, so handleMessage may touch views.
     */
    private MyHandler handler = new MyHandler();
    private NewsCommentPopupWindow mPopupWindow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_detail_layout);

        id = getIntent().getIntExtra("id", 0);
        reply_num = getIntent().getIntExtra("num", 0);
        url = String.format(HttpConfig.COMMUNITY_DETAIL_URL, id);
        
        initView();
        
    }

    private void initView() {
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        praise_icon = (ImageView) findViewById(R.id.praise_icon);
        reply_up_follow = (RelativeLayout) findViewById(R.id.reply_up_follow);
        reply_num_txt = (TextView) findViewById(R.id.reply_num);
        webContent = (LinearLayout) findViewById(R.id.web_community);

        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CommunityDetailActivity.this.finish();
            }
        });
        praise_icon.setVisibility(View.GONE);
        // With a num extra of 3 this reads 已有3条回复.
        reply_num_txt.setText("已有" + reply_num + "条回复");
        reply_up_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//普通显示评论框
            	   mPopupWindow.initData(id, 0, 0, 2);
                   mPopupWindow.showPopupWindow();
            }
        });
        
        // Sized to fill its container; the settings below enable JavaScript and DOM storage for
        // the page.
        mWebView = new ProgressWebView(this);
		mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		webContent.addView(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(								
				WebSettings.LOAD_DEFAULT); // 缓存策略 
		// 支持缩放
		mWebView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		mWebView.getSettings().setBuiltInZoomControls(true);
		// //扩大比例的缩放
		mWebView.getSettings().setUseWideViewPort(true);
		// //自适应屏幕	
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// 隐藏缩放工具
		if (Build.VERSION.SDK_INT > 10) { // 判断sdk版本
		    // //11以上 隐藏
		    mWebView.getSettings().setDisplayZoomControls(false);
		}	
		mWebView.setWebViewClient(new BaseWebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(
		            WebView view, String url) {
		        // Links for which openOutside returns false load in this same view; returning true
		        // in both cases keeps the WebView from navigating by itself.
		        if (!openOutside(view, url)) {
		            view.loadUrl(url);
		        }
		        return true;
		    }										
		    @Override
		    public void onPageStarted(WebView view,
		            String url, Bitmap favicon) {
		        super.onPageStarted(view,
		                url, favicon);
		    }
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		    }
		});
		// Gets the same handler as the popup, so both hold a route to handleMessage.
		mWebView.addJavascriptInterface(new NativeCall(this,handler), "NativeCall"); // 暴露一个"NativeCall"的接口给web端
		
		mWebView.loadUrl(url);
		
		viewComment = (LinearLayout) findViewById(R.id.layout_bottom);
		comm_parent = (LinearLayout)findViewById(R.id.comm_parent);
        
        // Assigned only after the reply-bar listener is set, which works because that listener
        // reads the field at click time, after initView has returned.
        mPopupWindow = new NewsCommentPopupWindow(this,handler,TAG,comm_parent);//传入当前上下文,用来获得当前的view
    }


    @Override
	protected void onResume() {
		super.onResume();
	}

	class MyHandler extends Handler{  
		 
		public MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Other codes are ignored. The prefix increment raises reply_num before it is shown,
			// so 3 becomes 已有4条回复, and the page is then reloaded.
			if(msg.what==99){
				if(reply_num_txt!=null){
		        	 reply_num_txt.setText("已有" + ++reply_num + "条回复");
			       }
				   if(mWebView!=null){
					   mWebView.reload();//刷新webview
				}
			}
	  
		}
	}

}
