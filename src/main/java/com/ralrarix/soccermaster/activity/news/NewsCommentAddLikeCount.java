/*
 * Shows a short-lived popup near a given point on screen, plays an animation on it, and dismisses
 * it when the animation ends. The constructor stores the parent view and an x/y location pair,
 * then computes pixel offsets scaled to the screen width. On first use, showPopupWindow calls
 * initPopupWindow, which inflates the popup, places it above and to the right of that point, and
 * starts the animation. The animation's listener calls closePopupWindow when it ends.
 */
package com.ralrarix.soccermaster.activity.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralrarix.soccermaster.R;

public class NewsCommentAddLikeCount {
	private PopupWindow mPopupWindow;
	private Context context;
	private Handler handler;
	private String TAG = "";
	private LinearLayout parentView;
	/**
	 * Read as x at index 0 and y at index 1, so it must hold at least two entries.
	 */
	private int[] location;
	private int scaleHeight = 0;
	private int scaleWidth = 0;
	
	public NewsCommentAddLikeCount(Context context, Handler handler, String activityTag, LinearLayout parentView, int[] location) {
		this.context = context;
		this.handler = handler;
		TAG = activityTag;
		this.parentView = parentView;
		this.location = location;
		// Both offsets are computed once here from the display width, so later display changes do
		// not affect them.
		scaleHeight = getScaleHeight();
		scaleWidth = getScaleWidth();
	}
	
	public void showPopupWindow() {
		// A popup that exists but is hidden is shown again at the top of parentView, with no
		// offset and no animation. In every other case, including while it is still showing, a new
		// popup is inflated and animated.
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
		} else {
			initPopupWindow();
		}
	}

	public void closePopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	class EffectAnimationListener implements AnimationListener {
		public EffectAnimationListener() {

		}

		public void onAnimationEnd(Animation animation) {
			closePopupWindow();
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}
	}

	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(context).inflate(R.layout.activity_news_comment_add_likecount, null);
		mPopupWindow = new PopupWindow(popupWindow,  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// Places the popup above the point, but never closer than 20 pixels to the top: y 100 with
		// scaleHeight 45 gives 55, while y 50 gives 5, which becomes 20.
		int top = location[1] - scaleHeight; 
		top = top < 20 ? 20 : top;
		int left = location[0] + scaleWidth;
		mPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, left, top);
		
		// The listener dismisses the popup when this animation finishes, so the popup stays up
		// only as long as the animation runs.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.news_comment_like);
		anim.setAnimationListener(new EffectAnimationListener());
        popupWindow.startAnimation(anim);
	}
	
	private int getScaleHeight() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        DisplayMetrics dm = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(dm); 
        int mScreenWidth = dm.widthPixels;
        // A 720-pixel-wide screen gives 45. A 1080-pixel screen gives 45 × (1 + 1.41 × 0.5) =
        // 76.7, which truncates to 76.
        return (int)(45 * (1 + (1.41 * (mScreenWidth / 720f - 1))));
	}

	private int getScaleWidth() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        DisplayMetrics dm = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(dm); 
        int mScreenWidth = dm.widthPixels;
        // Same scaling as the height: 720 pixels gives 20, 1080 gives 34, and 480 gives 10.
        return (int)(20 * (1 + (1.41 * (mScreenWidth / 720f - 1))));
	}

}
