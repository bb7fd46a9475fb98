/*
 * Feeds an ExpandableListView with one group per issue and one child row per match in that issue,
 * reading everything from the shared mMatchGroupList. getGroupView shows the issue label and an
 * expand arrow. getChildView picks one of two row layouts by whether the match is in progress,
 * then fills in the score colours, red cards, half-time score, odds and logos, and wires the row's
 * click and long-press handlers. A long press on a live match opens a popup placed above or below
 * the row; choosing follow sends a POST through setAttention, and a successful reply shows a toast
 * and notifies FocusProxy. A single AlphaAnimation is shared by every in-progress row's blinking
 * minute mark.
 */
package com.ralrarix.soccermaster.fragment.livescore;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.score.ScoreDetailActivity;
import com.ralrarix.soccermaster.bean.CommonBean;
import com.ralrarix.soccermaster.bean.JcOddsBean;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时比分的数据适配器需要动态处理一下添加关注和显示动态比分
 */
public class JcLiveScoreMatchsAdapter extends BaseExpandableListAdapter {
    /**
     * Used for resources, starting the detail activity, system services, inflating the popup and
     * playing the asset sound.
     */
    private Context context;
    /**
     * Holds the most recently shown popup so the popup's click listener can dismiss it; each
     * showPopup call replaces it with a new window.
     */
    private PopupWindow m_popupWindow;
    private LayoutInflater mInflater;
    /**
     * Created lazily by startRingTone and reset for reuse on later calls, so one player serves
     * every ring.
     */
    private MediaPlayer mRingTonePlayer;
    /**
     * Starts as an empty list so every count is zero when the constructor receives null; otherwise
     * it is the caller's own list, so later changes the caller makes appear after
     * notifyDataSetChanged.
     */
    private List<JcOddsBean.JcOddsData> mMatchGroupList = new ArrayList<>();

    /**
     * Child view types must be 0 and 1 so they stay below getChildTypeCount, which the list uses
     * to recycle rows by type.
     */
    private static final int TYPE_COMMON = 0;
    private static final int TYPE_RUNNING = 1;

    /**
     * One fade animation shared by every in-progress row, so restarting it in one row restarts the
     * blink in all of them.
     */
    private AlphaAnimation alp;
    /**
     * A null list leaves the empty default in place. The inflater comes from the application
     * instance rather than from the passed context.
     */
    public JcLiveScoreMatchsAdapter(Context context,List<JcOddsBean.JcOddsData> matchGroupList,Handler handler){
        if (matchGroupList != null){
            mMatchGroupList = matchGroupList;
        }
        this.mHandler = handler;
        this.context = context;
        mInflater = (LayoutInflater)AppContext.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alp=new AlphaAnimation(1,0);
        alp.setDuration(1000);
        // With a 1000 ms duration, 5000 repeats mean 5001 runs, so the blink lasts about 83
        // minutes after each start.
        alp.setRepeatCount(5000);

    }



    @Override
    public int getGroupCount() {
        return mMatchGroupList.size();
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range group index yields 0 children instead of throwing.
        return mMatchGroupList.size() <= groupPosition ? 0:mMatchGroupList.get(groupPosition).getJcMatches().size();
    }
    @Override
    public Object getGroup(int groupPosition) {
        // Returns null instead of throwing when the index is past the end.
        return mMatchGroupList.size() <= groupPosition ? null:mMatchGroupList.get(groupPosition);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        JcOddsBean.JcOddsData matchGroup = (JcOddsBean.JcOddsData)getGroup(groupPosition);
        // Yields null when the group is missing or the child index is past that group's match
        // list.
        return matchGroup == null ? null : matchGroup.getJcMatches().size() <= childPosition ? null:matchGroup.getJcMatches().get(childPosition);
    }
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; because hasStableIds returns false, the list does not rely on
        // them across data changes.
        return groupPosition;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses only the child position, so children at the same index in different groups share an
        // id.
        return childPosition;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupExpandableListHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.jc_live_score_item_group,null);
            holder = new GroupExpandableListHolder();
            holder.date = (TextView) convertView.findViewById(R.id.item_group_title);
            holder.indicator = (ImageView) convertView.findViewById(R.id.item_group_status);
            convertView.setTag(holder);
        }
        else{
            holder = (GroupExpandableListHolder) convertView.getTag();
        }
        // Shows the issue value followed by the 期 suffix.
        holder.date.setText(mMatchGroupList.get(groupPosition).getIssue()+"期");
        // isExpanded表示该分组是否正处于展开状态，也就是是否正在显示子列表
        if (isExpanded) {
            holder.indicator.setImageResource(R.drawable.arrows_black_up);
        }
        else{
            holder.indicator.setImageResource(R.drawable.arrows_black_down);
        }
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Two layouts, common and running, matching the two type constants.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Only matchInProgress == 1 selects the running layout; any other value selects the common
        // one. Unlike getChild, this indexes the lists directly without range checks.
        return mMatchGroupList.get(groupPosition).getJcMatches().get(childPosition).getMatchInProgress() == 1 ? TYPE_RUNNING :TYPE_COMMON;
    }
    /**
     * Caches a row's views. Fields found only in the running layout (state, minute tag, arrows,
     * half score, red counts) stay null in a common-row holder, so only the TYPE_RUNNING branch
     * may use them.
     */
    public class MatchHolder{
        protected TextView home_team_red_count;//主队红卡
        protected TextView away_team_red_count;//客队红卡
        protected RelativeLayout scoreLin;
        protected ImageView homeImg;
        protected TextView homeName;
        protected TextView match_halfscore;//半场比分
        protected TextView matchScore;
        protected TextView awayName;
        protected ImageView awayImg;
        protected TextView matchState;//比赛状态
        protected TextView matchStateRunningTag;//进行中的分钟标记
        protected TextView unitouName;//联赛名字
        protected ImageView leftArrowImg;//比分前时标
        protected ImageView rightArrowImg;//比分后时标
        protected TextView num;
        protected TextView last_win;
        protected TextView last_draw;
        protected TextView last_loss;
        protected LinearLayout center_lin;
    }


    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The type is computed first so a new row inflates the matching layout; a recycled
        // convertView is reused as is, because the list hands back views by the type this method
        // reports.
        int type = getChildType(groupPosition,childPosition);
        final MatchHolder holder;
        if (convertView == null){
            holder = new MatchHolder();
            switch (type){
                case TYPE_COMMON:
                    convertView = mInflater.inflate(R.layout.jc_live_score_match_item,null);

                    holder.scoreLin = (RelativeLayout) convertView.findViewById(R.id.live_score_lin);
                    holder.homeImg = (ImageView) convertView.findViewById(R.id.home_team_img);
                    holder.homeName = (TextView) convertView.findViewById(R.id.home_team_name);
                    holder.matchScore = (TextView) convertView.findViewById(R.id.match_score);
                    holder.awayName = (TextView) convertView.findViewById(R.id.away_team_name);
                    holder.awayImg = (ImageView) convertView.findViewById(R.id.away_team_img);
                    holder.center_lin = (LinearLayout) convertView.findViewById(R.id.center_lin);
                    holder.unitouName = (TextView) convertView.findViewById(R.id.unitouname);
                    holder.num = (TextView) convertView.findViewById(R.id.num);
                    holder.last_win = (TextView) convertView.findViewById(R.id.last_win);
                    holder.last_draw = (TextView) convertView.findViewById(R.id.last_draw);
                    holder.last_loss = (TextView) convertView.findViewById(R.id.last_loss);
                    break;
                case TYPE_RUNNING:
                    convertView = mInflater.inflate(R.layout.jc_live_score_match_big_item,null);
                    holder.match_halfscore = (TextView) convertView.findViewById(R.id.match_halfscore);
                    holder.home_team_red_count = (TextView) convertView.findViewById(R.id.home_team_red_count);
                    holder.away_team_red_count = (TextView) convertView.findViewById(R.id.away_team_red_count);
                    holder.scoreLin = (RelativeLayout) convertView.findViewById(R.id.live_score_lin);
                    holder.homeImg = (ImageView) convertView.findViewById(R.id.home_team_img);
                    holder.homeName = (TextView) convertView.findViewById(R.id.home_team_name);
                    holder.matchScore = (TextView) convertView.findViewById(R.id.match_score);
                    holder.awayName = (TextView) convertView.findViewById(R.id.away_team_name);
                    holder.awayImg = (ImageView) convertView.findViewById(R.id.away_team_img);
                    holder.matchState = (TextView) convertView.findViewById(R.id.match_state)  ;
                    holder.matchStateRunningTag = (TextView) convertView.findViewById(R.id.match_state_runningtag)  ;
                    holder.unitouName = (TextView) convertView.findViewById(R.id.unitouname);
                    holder.leftArrowImg = (ImageView) convertView.findViewById(R.id.live_score_left_img);
                    holder.rightArrowImg = (ImageView) convertView.findViewById(R.id.live_score_right_img);
                    holder.num = (TextView) convertView.findViewById(R.id.num);
                    holder.last_win = (TextView) convertView.findViewById(R.id.last_win);
                    holder.last_draw = (TextView) convertView.findViewById(R.id.last_draw);
                    holder.last_loss = (TextView) convertView.findViewById(R.id.last_loss);
                    holder.center_lin = (LinearLayout) convertView.findViewById(R.id.center_lin);
                    break;

            }
            convertView.setTag(holder);
        }else{
            holder=(MatchHolder) convertView.getTag();
        }
        final JcOddsBean.DataList matchObj = (JcOddsBean.DataList) getChild(groupPosition,childPosition);
        switch(type){
            case TYPE_COMMON:
                // An empty score marks a match that has not started: small grey label text on the
                // round background instead of a score.
                if (TextUtils.isEmpty(matchObj.getMatchScore())){
                    holder.matchScore.setText("未开始");
                    holder.matchScore.setTextSize(14);
                    holder.matchScore.setTextColor(context.getResources().getColor(R.color.match_group_txt_color));
                    holder.center_lin.setBackgroundResource(R.drawable.live_score_round_item_bg);
                }else {
                    // A score such as "2:1" splits into "2" and "1", shows "2 - 1", and is red
                    // because home leads; "0:3" is blue and "1:1" is green. Both parts must be
                    // integer text, or Integer.valueOf throws NumberFormatException. Text without
                    // a colon leaves the recycled row's score display unchanged.
                    String[] scores = matchObj.getMatchScore().split(":");
                    if(scores.length > 1){
                        String homeScore = scores[0];
                        String awayScore = scores[1];
                        holder.matchScore.setText(homeScore+" - "+awayScore);
                        holder.matchScore.setTextSize(20);
                        holder.center_lin.setBackgroundResource(R.drawable.live_score_round_item_white_bg);
                        if (Integer.valueOf(homeScore).intValue() > Integer.valueOf(awayScore).intValue()){
                            holder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_pieces_red));
                        }else if (Integer.valueOf(homeScore).intValue() < Integer.valueOf(awayScore).intValue()){
                            holder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_blue));
                        }else {
                            holder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_green));
                        }
                    }
                }
                break;
            case TYPE_RUNNING:
                // A status made only of digits, such as "67", is a minute count and gets a
                // blinking apostrophe beside it; any other status hides the mark.
                holder.matchState.setText(matchObj.getMatchStatus());
                if (!TextUtils.isEmpty(matchObj.getMatchStatus()) && matchObj.getMatchStatus().matches("[0-9]+")) {
                    holder.matchStateRunningTag.setText("'");
                    holder.matchStateRunningTag.setVisibility(View.VISIBLE);
                    // Attaching the shared animation and calling startNow resets its start time,
                    // so every bind restarts the blink.
                    holder.matchStateRunningTag.setAnimation(alp);
                    alp.startNow();
                }else{
                    holder.matchStateRunningTag.setVisibility(View.GONE);
                }
                // An empty score splits into a single element and skips this block, leaving the
                // recycled score text, colour and arrows in place.
                String[] separated = matchObj.getMatchScore().split(":");
                if (separated.length > 1) {
                    String homeScore = separated[0];
                    String awayScore = separated[1];
                    holder.matchScore.setText(homeScore+" - "+awayScore);
                    // The leading side gets an arrow: home ahead shows a red left arrow, away
                    // ahead shows a blue right arrow, and a draw hides both. INVISIBLE keeps the
                    // arrows' layout space.
                    if (Integer.valueOf(homeScore).intValue() > Integer.valueOf(awayScore).intValue()) {
                        holder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_pieces_red));
                        holder.leftArrowImg.setVisibility(View.VISIBLE);
                        holder.rightArrowImg.setVisibility(View.INVISIBLE);
                        holder.leftArrowImg.setBackgroundResource(R.drawable.leftarrow_red);
                    } else if (Integer.valueOf(homeScore).intValue() < Integer.valueOf(awayScore).intValue()) {
                        holder.rightArrowImg.setBackgroundResource(R.drawable.rightarrow_blue);
                        holder.rightArrowImg.setVisibility(View.VISIBLE);
                        holder.leftArrowImg.setVisibility(View.INVISIBLE);
                        holder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_blue));
                    } else {
                        holder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_green));
                        holder.leftArrowImg.setVisibility(View.INVISIBLE);
                        holder.rightArrowImg.setVisibility(View.INVISIBLE);
                    }
                }
                // A zero count hides the red-card badge with GONE; a count of 2, for example,
                // shows "2".
                int homeRed = matchObj.getHomeRedCards();
                int awayRed = matchObj.getAwayRedCards();
                if (homeRed != 0){
                    holder.home_team_red_count.setVisibility(View.VISIBLE);
                    holder.home_team_red_count.setText(""+homeRed);
                }else{
                    holder.home_team_red_count.setVisibility(View.GONE);
                }

                if (awayRed != 0){
                    holder.away_team_red_count.setVisibility(View.VISIBLE);
                    holder.away_team_red_count.setText(""+awayRed);
                }else{
                    holder.away_team_red_count.setVisibility(View.GONE);
                }

                // A half score of "1:0" shows as "半 1 - 0". A non-empty value without a colon
                // leaves the label's visibility as the recycled row had it.
                if (!TextUtils.isEmpty(matchObj.getHalfScore())){
                    String[] halfScores = matchObj.getHalfScore().split(":");
                    if (halfScores.length > 1){
                        holder.match_halfscore.setText("半 "+ halfScores[0]+" - "+halfScores[1]);
                        holder.match_halfscore.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.match_halfscore.setVisibility(View.INVISIBLE);
                }
                break;
        }

        // When the tournament name or number is empty, the text is not reset, so a recycled row
        // keeps its previous value.
        if (!TextUtils.isEmpty(matchObj.getUniTouName()))holder.unitouName.setText(AppUtils.getCharacters(matchObj.getUniTouName(),8));
        if (!TextUtils.isEmpty(matchObj.getNum()))holder.num.setText(matchObj.getNum());
        // Odds appear only when the odds object exists and all three prices are nonzero; otherwise
        // win and loss are blanked and the draw slot shows a not-opened label. For each price, a
        // change flag of 1 gives a pink value with ↑ (2.1 becomes "2.10↑"), -1 gives a blue value
        // with ↓, and any other flag gives the plain value.
        if (matchObj.getJcOdds() != null && matchObj.getJcOdds().getWin() != 0 && matchObj.getJcOdds().getDraw() != 0 && matchObj.getJcOdds().getLoss() != 0) {
            int changeWin = matchObj.getJcOdds().getChangeWin();
            int changeDraw = matchObj.getJcOdds().getChangeDraw();
            int changeLoss = matchObj.getJcOdds().getChangeLoss();
            if (changeWin == 1) {
                holder.last_win.setText(Html.fromHtml("<font color='#c84a94'>" + String.format("%.2f", matchObj.getJcOdds().getWin()) + "↑</font>"));
            } else if (changeWin == -1) {
                holder.last_win.setText(Html.fromHtml("<font color='#6085cb'>" + String.format("%.2f", matchObj.getJcOdds().getWin()) + "↓</font>"));
            } else {
                // "%.02f" produces the same two decimals as "%.2f" used for the other prices.
                holder.last_win.setText(Html.fromHtml(String.format("%.02f", matchObj.getJcOdds().getWin()) + "<font color='#bfbfbf'></font>"));
            }

            if (changeDraw == 1) {
                holder.last_draw.setText(Html.fromHtml("<font color='#c84a94'>" + String.format("%.2f", matchObj.getJcOdds().getDraw()) + "↑</font>"));
            } else if (changeDraw == -1) {
                holder.last_draw.setText(Html.fromHtml("<font color='#6085cb'>" + String.format("%.2f", matchObj.getJcOdds().getDraw()) + "↓</font>"));
            } else {
                holder.last_draw.setText(Html.fromHtml(String.format("%.2f", matchObj.getJcOdds().getDraw()) + "<font color='#bfbfbf'></font>"));
            }

            if (changeLoss == 1) {
                holder.last_loss.setText(Html.fromHtml("<font color='#c84a94'>" + String.format("%.2f", matchObj.getJcOdds().getLoss()) + "↑</font>"));
            } else if (changeLoss == -1) {
                holder.last_loss.setText(Html.fromHtml("<font color='#6085cb'>" + String.format("%.2f", matchObj.getJcOdds().getLoss()) + "↓</font>"));
            } else {
                holder.last_loss.setText(Html.fromHtml(String.format("%.2f", matchObj.getJcOdds().getLoss()) + "<font color='#bfbfbf'></font>"));
            }
        }else{
            holder.last_win.setText("");
            holder.last_draw.setText("胜平负未开");
            holder.last_loss.setText("");
        }
        //主队名字
        holder.homeName.setText(AppUtils.getCharacters(matchObj.getHomeTeamName(), 10));
        //客队名字
        holder.awayName.setText(AppUtils.getCharacters(matchObj.getAwayTeamName(), 10));
        //主队头像
        LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.teamlogos.example/datacenter/smteams/%d.png", matchObj.getHomeTeamId()), holder.homeImg);
        //客队头像
        LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.teamlogos.example/datacenter/smteams/%d.png", matchObj.getAwatTeamId()), holder.awayImg);
        // Copied into a final local so the click listener created below can capture it.
        final int mid = matchObj.getMatchId();

        // Built once per bind from the current match with the "zj" value, then captured by the
        // click listener.
        final String live_detail_url = AppUtils.getLiveScoreDetailUrl(matchObj.getMatchId(), "zj",
                matchObj.getHomeTeamId(), matchObj.getAwatTeamId(), matchObj.getHomeTeamName(), matchObj.getAwayTeamName(), matchObj.getMatchScore(), matchObj.getMatchInProgress(), matchObj.getMatchTime());
        // The listener is replaced on every bind, so a recycled row always opens the match it
        // currently shows. The id is sent as a string, together with the detail URL and the live
        // title.
        holder.scoreLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ScoreDetailActivity.class);
                intent.putExtra("id", String.valueOf(mid));
                intent.putExtra("url", live_detail_url);
                intent.putExtra("title", context.getResources().getString(R.string.icon_live));
                context.startActivity(intent);
            }
        });


        // Only matches with isLiveMatch == 1 get the popup, which is anchored on the centre block
        // so its position follows the score area.
        holder.scoreLin.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (matchObj.getIsLiveMatch() == 1){
                    showPopup(holder.center_lin, matchObj);
                }
                // A shown popup consumes the long press, so no click opens the detail screen
                // over it when the finger lifts; otherwise the click still runs.
                return matchObj.getIsLiveMatch() == 1;
            }
        });

        return convertView;
    }


    /**
     * Posts the dismissal to mHandler, so it runs on that handler's thread even when this runnable
     * runs on another thread. mScorePopup must be set before it runs.
     */
    private Runnable runnableDisPop = new Runnable(){
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    mScorePopup.dismissPop();
                }
            });
        }
    };
    private ScoreSingPopup mScorePopup;


    /**
     * Set by the constructor and used only to post the popup dismissal.
     */
    private Handler mHandler;


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list to deliver child click events.
        return true;
    }


    /**
     * 显示关注/取消关注弹出框
     * @param view
     */
    private void showPopup(final View view,final JcOddsBean.DataList matchObj){
        // 用于定位弹出框 从屏幕上方弹出还是下方
        int[] location = new int[2];
        // location[1] is the anchor's top edge in screen pixels. Together with the display height,
        // it decides whether the popup opens above or below.
        view.getLocationOnScreen(location);

        //获取适配的高度
        int scaleHeight = getScaleWidth();
        WindowManager wm =  (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Display height in pixels, used both for the half-screen test and for clamping the
        // popup's y offset.
        int windowManagerHeight = wm.getDefaultDisplay().getHeight();

        // 关注本场或取消
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow toggles the match's attention and then closes the popup; cancel only
                // closes it.
                switch (v.getId()) {
                    case R.id.pop_attention:
                        setAttention(matchObj);
                        m_popupWindow.dismiss();
                        break;
                    case R.id.cancle:
                        m_popupWindow.dismiss();
                        break;
                }
            }
        };
        // 一个自定义的布局，作为显示的内容
        View menuView = LayoutInflater.from(context).inflate(R.layout.live_score_pop,null);
        LinearLayout bg_lin = (LinearLayout) menuView.findViewById(R.id.pop_active_bg);
        // A fixed width of 600 pixels, with height taken from the content.
        m_popupWindow = new PopupWindow(menuView, 600, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the window a background drawable, which PopupWindow needs to close on outside
        // touches.
        m_popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null)) ;
        m_popupWindow.setFocusable(true);      // 设置PopupWindow可获得焦点
        m_popupWindow.setOutsideTouchable(true);   //设置PopupWindow外部可触摸
        // 位于屏幕下半部分时在上方弹出，否则在下方弹出
        int top;
        // Example on a 1080×1920 screen: the half mark is 960, so a row at y 1200 with height 200
        // opens above at 1200 − 144 − 200 + 15 = 871, where 144 comes from getScaleWidth; a row at
        // y 300 opens below at 300 + 200 + 10 = 510.
        if(location[1] > windowManagerHeight/2){
            bg_lin.setBackgroundResource(R.drawable.pop_bg_top);
            top = location[1] - scaleHeight - view.getHeight()+15;
        }else{
            top = location[1] + view.getHeight()+10;
            bg_lin.setBackgroundResource(R.drawable.pop_bg);
        }
        TextView attention = (TextView) menuView.findViewById(R.id.pop_attention);
        TextView cancle = (TextView) menuView.findViewById(R.id.cancle);
        cancle.setOnClickListener(listener);
        attention.setOnClickListener(listener);
        // The label reflects the current state: attention 0 offers to follow, and any other value
        // offers to unfollow.
        if (matchObj.getAttention() == 0){
            attention.setText("关注本场");
        }else{
            attention.setText("取消关注");
        }


        // Clamps the offset into the range 0 to the display height, so a row near either edge
        // still yields an on-screen origin.
        if (top < 0){
            top = 0;
        }else if (top > windowManagerHeight) {
            top = windowManagerHeight;
        }
        // With only Gravity.TOP, top is the y distance from the top of the screen.
        m_popupWindow.showAtLocation(view, Gravity.TOP, 0,top);
    }



    /**
     * Despite its name, it returns the estimated popup height in pixels: 85 on a 720-pixel-wide
     * screen, rising by 85 × 1.41 for each further 720 pixels of width. For 1080 wide: rate 0.5,
     * distance 1.705, 85 × 1.705 = 144.9, truncated to 144.
     */
    private int getScaleWidth(){
        WindowManager wm =  (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int mScreenWidth;   //宽度
        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        // The float cast keeps the fraction; integer division would turn 1080/720 into 1 and make
        // the rate 0.
        float timeRate = (float) mScreenWidth/720 - 1;
        double distance = 1 + timeRate*1.41;
        int currdp = (int) (85.0 * distance);
        return currdp;

    }

    /**
     * Requests the opposite of the current state: attention 1 sends type 0 and anything else sends
     * type 1. The JSON goes as the "params" form field next to the action value. A JSONException
     * is only printed, so the request still goes out with whatever was added before the failure.
     */
    private void setAttention(final JcOddsBean.DataList matchObj){
        Map<String,String> params = new HashMap<>();
        params.put("action","119");
        JSONObject param = new JSONObject();
        try {
            param.put("matchid",matchObj.getMatchId());
            if (matchObj.getAttention() == 1){
                param.put("type",0);
            }else{
                param.put("type",1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params",param.toString());
        // Only a reply with a non-null message triggers the toast and the FocusProxy notice, which
        // sends the same toggled type for this match id. matchObj itself is not changed here. The
        // three error callbacks are empty, so a failed request shows nothing and changes no state.
        VolleyUtil.sendStringRequestByPost(context, "JcLiveScoreMatchsAdapter", params, CommonBean.class, new HttpListener<CommonBean>() {
            @Override
            public void onSuccess(CommonBean vo) {
                if (vo != null && vo.getMsg()!= null){
                    Toast.makeText(context,vo.getMsg(),Toast.LENGTH_SHORT).show();
                    int type = (matchObj.getAttention()==1?0:1);
                    FocusProxy.getInstance().notifyFocusChanged(matchObj.getMatchId(),type);
                }
            }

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
     * Plays the bundled asset once on the ring stream. The existing player is reset first because
     * setDataSource requires the idle state. When the ring volume is 0, the data source is set but
     * the player is neither prepared nor started. Every listed exception is printed and swallowed,
     * so a failed sound never reaches the caller.
     */
    void startRingTone() {

        AudioManager audioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        // Switches the audio mode to normal before playback.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (mRingTonePlayer == null) {
            mRingTonePlayer = new MediaPlayer();
        } else {
            // 复用已有的播放器
            mRingTonePlayer.reset();
        }

        try {
            AssetFileDescriptor fd = context.getAssets().openFd("jddshaozi.mp3");
            mRingTonePlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),fd.getLength());
            // 铃声音量不为0时才播放
            if ((audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) ) {
                mRingTonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mRingTonePlayer.setLooping(false);
                // prepare is synchronous, so start runs only after the asset is ready and blocks
                // the calling thread until then.
                mRingTonePlayer.prepare();
                mRingTonePlayer.start();
            }
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches the group row's title and arrow views so recycled group rows skip findViewById.
     */
    public static class GroupExpandableListHolder {
        TextView date;//用于显示分组的标题
        ImageView indicator;
    }


}
