/*
 * Floating menu anchored to a comment's TextView that offers reply, like and report. Each choice
 * closes the popup and posts a Message to the caller's handler with what 1, 2 or 3 and a JSON
 * string holding newsid and preplyid, plus puserid for reply or position for like. The first
 * showPopupWindow call builds the window, placing it above the anchor when the anchor is in the
 * lower half of the screen and below it otherwise. Later calls show a hidden window again at the
 * stored offset. Report requires login; without it the login screen opens and no message is sent.
 */
package com.ralrarix.soccermaster.activity.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;

import org.json.JSONObject;

/**
 * 跟帖对该条数据的操作弹出框
 * 
 */
public class CommentReplayPopupWindow {

    private Context context;
    private PopupWindow mPopupWindow;
    private String TAG = "";

    /**
     * These three ids are copied into the JSON of the message for each action.
     */
    private int id = 0;
    private int preplyid = 0;
    private int puserid = 0;

    private int windowManagerHeight = 0;
    /**
     * List position of the comment; sent only with the like action.
     */
    private int  position = 0;
    /**
     * Estimated popup height, used to place the popup above the anchor.
     */
    private int scaleHeight = 0;
    // Offset of the popup from the screen top, kept so that a hidden popup is shown again in place.
    private int top = 0;
    private Handler handler;
    private TextView  parentView;
    
    /**
     * Screen height and scaleHeight are computed once here; the window itself is built on the
     * first showPopupWindow call.
     */
    public CommentReplayPopupWindow(Context context , Handler handler, String TAG, int id, int preplyid, int puserid, TextView parentView, int position) {
        super();
        this.context = context;
        this.handler = handler;
        this.TAG = TAG;
        this.id = id;
        this.preplyid = preplyid;
        this.puserid = puserid;
        this.parentView = parentView;
        this.position = position;
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManagerHeight = wm.getDefaultDisplay().getHeight();
        
        scaleHeight = getScaleHeight();
    }
    
    public void showPopupWindow() {
        // Only a built but hidden popup is shown again; otherwise, including while it is showing,
        // a new window is built.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, top);
            Animation animEnter = AnimationUtils.loadAnimation(context, R.anim.news_comment_pop);
            mPopupWindow.getContentView().startAnimation(animEnter);
        } else {
            initPopupWindow();
        }
    }

    public void closePopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private void initPopupWindow() {
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        
        top = 0;
        View view;
        // location[1] is the anchor's top on screen, for example 900 on a 1280-pixel screen is
        // past 640, so the upper layout is used.
        if(location[1] > windowManagerHeight/2 ){
            view = mLayoutInflater.inflate(R.layout.activity_news_comment_popupwindow_top, null);
            // With scaleHeight 85 (720-pixel width) and an anchor at 900, top is 815.
            top = location[1] - scaleHeight;
        } else {
            view = mLayoutInflater.inflate(R.layout.activity_news_comment_popupwindow_bottom, null);
            // For an anchor at 300 with height 60 this gives 350, overlapping the anchor by 10
            // pixels.
            top = location[1] + parentView.getHeight() - 10;
        }
        
        // Keeps the offset between 0 and the screen height.
        if(top < 0) {
            top = 0;
        } else if (top > windowManagerHeight) {
            top = windowManagerHeight;
        }
        
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable so the popup receives touches and keys while it is open.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        mPopupWindow.showAtLocation(parentView, Gravity.TOP, 0 , top);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.news_comment_pop);
        view.startAnimation(anim);
        
        TextView commentReplay = (TextView) view.findViewById(R.id.comment_replay);
        commentReplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each action closes the popup before posting its message, so it cannot be
                // triggered twice from one showing.
                closePopupWindow();
                
                JSONObject json = new JSONObject();
                try {
                    json.put("newsid", id);
                    json.put("preplyid", preplyid);
                    json.put("puserid", puserid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                // what 1 is reply and carries puserid so the caller knows whom the reply targets.
                msg.what = 1;
                msg.obj = json.toString();
                handler.sendMessage(msg);
            }
        });

        TextView commentLike = (TextView) view.findViewById(R.id.comment_like);
        commentLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePopupWindow();
                
                JSONObject json = new JSONObject();
                try {
                    json.put("newsid", id);
                    json.put("preplyid", preplyid);
                    json.put("position", position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                // what 2 is like and carries position so the caller can update that row.
                msg.what = 2;
                msg.obj = json.toString();
                handler.sendMessage(msg);
            }
        });
        
        TextView commentReport = (TextView) view.findViewById(R.id.comment_report);
        commentReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePopupWindow();
                // Logged-out users are sent to login and no report message is posted.
                if(!AppData.getInstance().isUserLogin()) {
                    context.startActivity(new Intent(context, UserLoginActivity.class));
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("newsid", id);
                        json.put("preplyid", preplyid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = json.toString();
                    handler.sendMessage(msg);
                }
            }
        });
    }
    
    /**  按屏幕宽度缩放后的弹出框高度 */
    private int getScaleHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        
        int mScreenWidth = dm.widthPixels; // 屏幕宽度
        int originalScreenW = 720;      // 基准屏幕宽度
        // Scales an 85-pixel base height by screen width against 720 pixels: width 720 gives 85,
        // 1080 gives (0.5*1.41+1)*85 = 144, and 480 gives 45.
        return (int) ((((mScreenWidth/(float)originalScreenW)-1) * 1.41 + 1) * 85);
    }
}
