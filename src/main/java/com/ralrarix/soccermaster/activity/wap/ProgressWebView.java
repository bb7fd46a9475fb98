/*
 * Web view that paints its own thin horizontal progress bar over the top of the page and drives it
 * from load progress. Both constructors add the bar and install the inner chrome client, which
 * sets the bar's value on each progress callback and hides the bar at 100 or whenever
 * showProgressbar(false) was called; isShown is the switch the two share.
 */
package com.ralrarix.soccermaster.activity.wap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ralrarix.soccermaster.R;
import com.umeng.analytics.MobclickAgentJSInterface;

public class ProgressWebView extends WebView {
	private ProgressBar progressbar;
	/**
	 * Only read inside onProgressChanged, so a change takes effect at the next progress callback,
	 * not at once.
	 */
	private boolean isShown = true;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addProgressbar(context);
	}

	public ProgressWebView(Context context) {
		super(context);
		addProgressbar(context);
	}

	@SuppressLint("JavascriptInterface")
	private void addProgressbar(Context context) {
		progressbar = (ProgressBar) LayoutInflater.from(context).inflate(
				R.layout.progress_horizontal, null);
		// Full width, 10 pixels tall, placed at x 0 and y 0, so the bar lies over the top edge of
		// the page.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 10, 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient());
		new MobclickAgentJSInterface(context, this,
				new WebChromeClient());
	}

	public void showProgressbar(boolean isShow) {
		isShown = isShow;
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressbar.setProgress(newProgress);
			if (isShown) {
				if (newProgress == 100) {
					progressbar.setVisibility(GONE);
				} else {
					if (progressbar.getVisibility() == GONE) {
						progressbar.setVisibility(VISIBLE);
					}
				}
			} else {
				progressbar.setVisibility(GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
