/*
 * Shows one goal popup, held as a single shared instance. initPopView must run first with an
 * Activity context to build the window and look up its views. updataView then fills them from a
 * match's first event and shows the popup near the top of the screen. Each initPopView call
 * replaces the window and context used by later calls.
 */
package com.ralrarix.soccermaster.fragment.livescore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.bean.EventInfo;
import com.ralrarix.soccermaster.bean.NewLiveScoresBean;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;

public class ScoreSingPopup {

	private PopupWindow mPopupWindow;
	private TextView datetime, title, textcontent;
	private ImageView win_team_img;
	private View popupView;
	private Context context;
	private static ScoreSingPopup singPopup = null;

	private ScoreSingPopup() {
		super();
	}

	// 单例模式
	public static synchronized ScoreSingPopup getInstance() {
		if (singPopup == null) {
			singPopup = new ScoreSingPopup();
		}
		return singPopup;
	}

	/**
	 * Of the two setOutsideTouchable calls, the later false one is in effect.
	 */
	public void initPopView(Context context) {
		this.context = context;
		popupView = LayoutInflater.from(context).inflate(
				R.layout.live_score_popupwindow, null);
		mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);

		datetime = (TextView) popupView.findViewById(R.id.datetime);
		title = (TextView) popupView.findViewById(R.id.title);
		textcontent = (TextView) popupView.findViewById(R.id.textcontent);
		win_team_img = (ImageView) popupView.findViewById(R.id.win_team_img);
	}
	
	public void updataView(NewLiveScoresBean.MatchList matchObj) {
		// The event list must hold at least one item; a null first event shows nothing.
		EventInfo event = matchObj.getEvents().get(0);
		if (event != null) {
			datetime.setText(event.getTime() + "'");
			title.setText(Html.fromHtml("<font color='#fd4f50'>" + event.getTeamName() + "</font>得分"));
			textcontent.setText(Html.fromHtml(matchObj.getHomeTeamName() + "<font color='#fd4f50'>" + matchObj.getMatchScore() + "</font>"+ matchObj.getAwayTeamName()));
			int id = 0;
			// Example: if the event's team name equals the home team name, the home id is used;
			// any other name uses the away id.
			if(event.getTeamName().equals(matchObj.getHomeTeamName())){
				id = matchObj.getHomeTeamId();
			}else{
				id = matchObj.getAwatTeamId();
			}
			// The team id is put into the image address through %d.
			LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.cdn.example/datacenter/smteams/%d.png", id), win_team_img);
			// Anchored top-centre, 220 px below the top of the activity's window (the context of
			// initPopView), whose token the popup needs.
			mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 220);
		}
	}
	
	
	public void dismissPop() {
		// Does nothing before initPopView has run.
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
	}
}
