/*
 * Feeds an ExpandableListView with live-score data: each group is a date heading, and each child
 * is one match row drawn with one of two layouts, depending on whether the match is in progress.
 * Binding an in-progress row also scans the match's events. For each event of type 3 it plays an
 * asset sound and shows a shared score popup, which a Handler dismisses five seconds later.
 * Long-pressing a row opens a PopupWindow menu whose entries post follow or ring-state toggles to
 * the server and report success through FocusProxy. The typeTag given at construction decides
 * which menu, ring indicator and horizontal offset a row gets.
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
import com.ralrarix.soccermaster.bean.EventInfo;
import com.ralrarix.soccermaster.bean.NewLiveScoresBean;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.DensityUtil;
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

public class LiveScoreMatchsAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference from the constructor and never null afterwards. Each group's match list is
     * assumed non-null by the count and child lookups.
     */
    private List<NewLiveScoresBean.DataList> mMatchGroupList;
    private LayoutInflater mInflater;
    /**
     * Compared against "my", "focus" and "hot"; any other value gets the follow-only menu and no
     * ring indicator handling.
     */
    private String typeTag;
    /**
     * Must be non-null: it schedules the auto-dismiss of the score popup after each alert.
     */
    private Handler mHandler;
    /**
     * Obtained lazily on the first alert and reused for every later one.
     */
    private ScoreSingPopup mScorePopup;
    /**
     * The menu most recently shown; the menu's click listener dismisses through this field.
     */
    private PopupWindow m_popupWindow;
    private Context context;
    /**
     * Created on the first alert and reset before each later one, so one player serves all alerts.
     */
    private MediaPlayer mRingTonePlayer;
    /**
     * One animation shared by every in-progress row's minute tick: a 1000 ms fade from opaque to
     * transparent, repeated up to 5000 times.
     */
    private AlphaAnimation alp;
    /**
     * View-type ids; they must stay within 0..getChildTypeCount()-1, as the adapter framework
     * requires.
     */
    private static final int TYPE_COMMON = 0;
    private static final int TYPE_RUNNING = 1;


    public static final String TAG = "LiveScoreMatchsAdapter";
    /**
     * Posts once more to mHandler before dismissing, so the dismissal runs after whatever that
     * handler already has queued.
     */
    private Runnable runnableDisPop = new Runnable() {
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

    /**
     * A null match list falls back to an empty list, so the count methods are safe before data
     * arrives. The inflater comes from the application context rather than the passed one.
     */
    public LiveScoreMatchsAdapter(Context context,
                                  List<NewLiveScoresBean.DataList> matchGroupList, Handler handler,
                                  String typeTag) {
        mMatchGroupList = new ArrayList<NewLiveScoresBean.DataList>();
        if (matchGroupList != null) {
            mMatchGroupList = matchGroupList;
        }
        this.typeTag = typeTag;
        this.mHandler = handler;
        this.context = context;
        mInflater = (LayoutInflater) AppContext.getInstance().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        alp = new AlphaAnimation(1.0f, 0.0f);
        alp.setDuration(1000);
        alp.setRepeatCount(5000);
    }

    @Override
    public int getGroupCount() {

        return mMatchGroupList.size();
    }

    /**
     * An out-of-range group index yields 0 rather than throwing; getGroup and getChild use the
     * same guard and return null instead.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return mMatchGroupList.size() <= groupPosition ? 0 : mMatchGroupList
                .get(groupPosition).getMatchList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mMatchGroupList.size() <= groupPosition ? null : mMatchGroupList
                .get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        NewLiveScoresBean.DataList matchGroup = (NewLiveScoresBean.DataList) getGroup(groupPosition);
        return matchGroup == null || matchGroup.getMatchList().size() <= childPosition ? null
                : matchGroup.getMatchList().get(childPosition);
    }

    /**
     * Ids are plain positions, and child ids repeat across groups. hasStableIds returning false
     * tells the list not to rely on them across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Caches the heading TextView in the recycled group view's tag so getGroupView skips
     * findViewById on reuse.
     */
    static public class GroupExpandableListHolder {
        TextView date;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupExpandableListHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.live_score_item_group, null);
            holder = new GroupExpandableListHolder();
            holder.date = (TextView) convertView
                    .findViewById(R.id.item_group_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupExpandableListHolder) convertView.getTag();
        }

        // Indexes the list directly, with no range guard, so groupPosition must be valid here.
        holder.date.setText(mMatchGroupList.get(groupPosition).getMatchTime());

        return convertView;
    }

    /**
     * Two types, TYPE_COMMON and TYPE_RUNNING. The list recycles a view only into rows of the same
     * type, which keeps each tagged MatchHolder consistent with its layout.
     */
    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Only matchInProgess == 1 selects the larger in-progress layout; any other value,
        // including 2, uses the common layout.
        return mMatchGroupList.get(groupPosition).getMatchList().get(childPosition).getMatchInProgess() == 1 ? TYPE_RUNNING : TYPE_COMMON;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        int type = getChildType(groupPosition, childPosition);
        MatchHolder matchHolder = null;
        if (convertView == null) {
            matchHolder = new MatchHolder();

            // A common holder leaves matchState, the tick, both arrows, the red-card counts and
            // the half score null; only the TYPE_RUNNING binding below touches those fields.
            switch (type) {
                case TYPE_COMMON:
                    convertView = mInflater.inflate(R.layout.live_score_match_item, null);
                    matchHolder.scoreLin = (RelativeLayout) convertView.findViewById(R.id.live_score_lin);
                    matchHolder.homeImg = (ImageView) convertView.findViewById(R.id.home_team_img);
                    matchHolder.homeName = (TextView) convertView.findViewById(R.id.home_team_name);
                    matchHolder.matchScore = (TextView) convertView.findViewById(R.id.match_score);
                    matchHolder.awayName = (TextView) convertView.findViewById(R.id.away_team_name);
                    matchHolder.awayImg = (ImageView) convertView.findViewById(R.id.away_team_img);
                    matchHolder.center_lin = (LinearLayout) convertView.findViewById(R.id.center_lin);
                    matchHolder.unitouName = (TextView) convertView.findViewById(R.id.unitouname);
                    matchHolder.camera_img = (ImageView) convertView.findViewById(R.id.camera_img);
                    matchHolder.hot_img = (ImageView) convertView.findViewById(R.id.hot_img);
                    matchHolder.ring_state = (ImageView) convertView.findViewById(R.id.ring_state);
                    break;
                case TYPE_RUNNING:
                    convertView = mInflater.inflate(R.layout.live_score_match_big_item, null);
                    matchHolder.match_halfscore = (TextView) convertView.findViewById(R.id.match_halfscore);
                    matchHolder.home_team_red_count = (TextView) convertView.findViewById(R.id.home_team_red_count);
                    matchHolder.away_team_red_count = (TextView) convertView.findViewById(R.id.away_team_red_count);
                    matchHolder.scoreLin = (RelativeLayout) convertView.findViewById(R.id.live_score_lin);
                    matchHolder.center_lin = (LinearLayout) convertView.findViewById(R.id.center_lin);
                    matchHolder.homeImg = (ImageView) convertView.findViewById(R.id.home_team_img);
                    matchHolder.homeName = (TextView) convertView.findViewById(R.id.home_team_name);
                    matchHolder.matchScore = (TextView) convertView.findViewById(R.id.match_score);
                    matchHolder.awayName = (TextView) convertView.findViewById(R.id.away_team_name);
                    matchHolder.awayImg = (ImageView) convertView.findViewById(R.id.away_team_img);
                    matchHolder.matchState = (TextView) convertView.findViewById(R.id.match_state);
                    matchHolder.matchStateRunningTag = (TextView) convertView.findViewById(R.id.match_state_runningtag);
                    matchHolder.unitouName = (TextView) convertView.findViewById(R.id.unitouname);
                    matchHolder.leftArrowImg = (ImageView) convertView.findViewById(R.id.live_score_left_img);
                    matchHolder.rightArrowImg = (ImageView) convertView.findViewById(R.id.live_score_right_img);
                    matchHolder.camera_img = (ImageView) convertView.findViewById(R.id.camera_img);
                    matchHolder.hot_img = (ImageView) convertView.findViewById(R.id.hot_img);
                    matchHolder.ring_state = (ImageView) convertView.findViewById(R.id.ring_state);
                    break;
                default:
                    break;
            }
            convertView.setTag(matchHolder);
        } else {
            matchHolder = (MatchHolder) convertView.getTag();
        }
        // getChild returns null for an out-of-range child, and it is dereferenced unchecked below,
        // so the positions must be valid.
        final NewLiveScoresBean.MatchList matchObj = (NewLiveScoresBean.MatchList) getChild(groupPosition, childPosition);
        switch (type) {
            case TYPE_COMMON:
                // A null or empty score shows a fixed placeholder label at 14sp on the round
                // background instead of a score.
                if (TextUtils.isEmpty(matchObj.getMatchScore())) {
                    matchHolder.matchScore.setText("未开始");
                    matchHolder.matchScore.setTextSize(14);
                    matchHolder.matchScore.setTextColor(context.getResources().getColor(R.color.match_group_txt_color));
                    matchHolder.center_lin.setBackgroundResource(R.drawable.live_score_round_item_bg);
                } else {
                    // Example: "2:1" splits to ["2","1"] and shows "2 - 1" at 20sp in red because
                    // home leads; blue when away leads, green when level. Both parts must parse as
                    // integers, or Integer.valueOf throws NumberFormatException.
                    String[] scores = matchObj.getMatchScore().split(":");
                    if (scores.length > 1) {
                        String homeScore = scores[0];
                        String awayScore = scores[1];
                        matchHolder.matchScore.setText(homeScore + " - " + awayScore);
                        matchHolder.matchScore.setTextSize(20);
                        matchHolder.center_lin.setBackgroundResource(R.drawable.live_score_round_item_white_bg);
                        if (Integer.valueOf(homeScore) > Integer.valueOf(awayScore)) {
                            matchHolder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_pieces_red));
                        } else if (Integer.valueOf(homeScore) < Integer.valueOf(awayScore)) {
                            matchHolder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_blue));
                        } else {
                            matchHolder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_green));
                        }
                    }
                }
                break;
            case TYPE_RUNNING:
                matchHolder.matchState.setText(matchObj.getMatchStatus());

                // Only an all-digit status such as "67" gets the blinking "'" tick beside it; any
                // other status text hides the tick.
                if (!TextUtils.isEmpty(matchObj.getMatchStatus()) && matchObj.getMatchStatus().matches("[0-9]+")) {
                    matchHolder.matchStateRunningTag.setText("'");
                    matchHolder.matchStateRunningTag.setVisibility(View.VISIBLE);
                    matchHolder.matchStateRunningTag.setAnimation(alp);
                    alp.startNow();
                } else {
                    matchHolder.matchStateRunningTag.setVisibility(View.GONE);
                }
                // Unlike the common branch, this split has no emptiness check, so an in-progress
                // match must carry a non-null score.
                String[] scores = matchObj.getMatchScore().split(":");
                if (scores.length > 1) {
                    String homeScore = scores[0];
                    String awayScore = scores[1];
                    matchHolder.matchScore.setText(homeScore + " - " + awayScore);
                    // Home ahead shows the red left arrow, away ahead shows the blue right arrow,
                    // and level shows neither. Each branch sets both arrows because the holder may
                    // be recycled from another match.
                    if (Integer.valueOf(homeScore) > Integer.valueOf(awayScore)) {
                        matchHolder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_pieces_red));
                        matchHolder.leftArrowImg.setVisibility(View.VISIBLE);
                        matchHolder.rightArrowImg.setVisibility(View.INVISIBLE);
                        matchHolder.leftArrowImg.setBackgroundResource(R.drawable.leftarrow_red);
                    } else if (Integer.valueOf(homeScore) < Integer.valueOf(awayScore)) {
                        matchHolder.rightArrowImg.setBackgroundResource(R.drawable.rightarrow_blue);
                        matchHolder.rightArrowImg.setVisibility(View.VISIBLE);
                        matchHolder.leftArrowImg.setVisibility(View.INVISIBLE);
                        matchHolder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_blue));
                    } else {
                        matchHolder.matchScore.setTextColor(context.getResources().getColor(R.color.ui_score_green));
                        matchHolder.leftArrowImg.setVisibility(View.INVISIBLE);
                        matchHolder.rightArrowImg.setVisibility(View.INVISIBLE);
                    }
                }
                int homeRed = matchObj.getHomeRedCards();
                int awayRed = matchObj.getAwayRedCards();
                // A count of zero hides the badge entirely (GONE); any other count is shown as
                // text.
                if (homeRed != 0) {
                    matchHolder.home_team_red_count.setVisibility(View.VISIBLE);
                    matchHolder.home_team_red_count.setText(homeRed + "");
                } else {
                    matchHolder.home_team_red_count.setVisibility(View.GONE);
                }
                if (awayRed != 0) {
                    matchHolder.away_team_red_count.setVisibility(View.VISIBLE);
                    matchHolder.away_team_red_count.setText(awayRed + "");
                } else {
                    matchHolder.away_team_red_count.setVisibility(View.GONE);
                }

                // Example: "1:0" shows a fixed prefix followed by "1 - 0". An empty half score
                // hides the view with INVISIBLE, so its space stays reserved.
                if (!TextUtils.isEmpty(matchObj.getHalfScore())) {
                    String[] halfScores = matchObj.getHalfScore().split(":");
                    if (halfScores.length > 1) {
                        matchHolder.match_halfscore.setText("半 " + halfScores[0] + " - " + halfScores[1]);
                        matchHolder.match_halfscore.setVisibility(View.VISIBLE);
                    }
                } else {
                    matchHolder.match_halfscore.setVisibility(View.INVISIBLE);
                }
                // Each event of type 3 plays the sound and refreshes the popup. showPopupWindow
                // then replaces this match's events with an empty list, so the same events do not
                // alert again the next time this row binds.
                if (matchObj.getEvents() != null && matchObj.getEvents().size() > 0) {
                    for (int i = 0; i < matchObj.getEvents().size(); i++) {
                        if (matchObj.getEvents().get(i).getEventType() == 3) {
                            startRingTone();
                            showPopupWindow(matchObj);
                        }
                    }
                }
                break;
        }

        // An empty league name leaves whatever text the recycled view held; the name passes
        // through AppUtils.getCharacters with 8.
        if (!TextUtils.isEmpty(matchObj.getUniTouName())) {
            matchHolder.unitouName.setText(AppUtils.getCharacters(matchObj.getUniTouName(), 8));
        }

        // A stream URL takes precedence. Without one, isLiveText == 1 shows the text-live icon;
        // otherwise the icon is removed.
        if (!TextUtils.isEmpty(matchObj.getUrl())) {
            matchHolder.camera_img.setImageResource(R.drawable.videol_camera);
            matchHolder.camera_img.setVisibility(View.VISIBLE);
        } else {
            if (matchObj.getIsLiveText() == 1) {
                matchHolder.camera_img.setImageResource(R.drawable.livescore_word);
                matchHolder.camera_img.setVisibility(View.VISIBLE);
            } else {
                matchHolder.camera_img.setVisibility(View.GONE);
            }
        }

        if (matchObj.getIsHotMatch() == 1) {
            matchHolder.hot_img.setVisibility(View.VISIBLE);
        } else {
            matchHolder.hot_img.setVisibility(View.GONE);
        }

        // Team names go through AppUtils.getCharacters with 10.
        matchHolder.homeName.setText(AppUtils.getCharacters(matchObj.getHomeTeamName(), 10));
        matchHolder.awayName.setText(AppUtils.getCharacters(matchObj.getAwayTeamName(), 10));


        // Each logo URL is the team id formatted into a fixed image path with %d.
        LoadingImgUtil.loadLiveScoreImg(String.format(
                "http://images.example/datacenter/smteams/%d.png", matchObj.getHomeTeamId()), matchHolder.homeImg);

        LoadingImgUtil.loadLiveScoreImg(String.format(
                "http://images.example/datacenter/smteams/%d.png", matchObj.getAwatTeamId()), matchHolder.awayImg);


        // Captured as finals on every bind. Because the click listener is replaced each time, a
        // reused view always opens the detail of the match it currently shows.
        final int mid = matchObj.getMatchId();
        final String live_detail_url = AppUtils.getLiveScoreDetailUrl(matchObj.getMatchId(), "zj", matchObj.getHomeTeamId(), matchObj.getAwatTeamId(), matchObj.getHomeTeamName(), matchObj.getAwayTeamName(), matchObj.getMatchScore(), matchObj.getMatchInProgess(), matchObj.getMatchTime());

        matchHolder.scoreLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen receives the match id as a string, the prebuilt detail URL and
                // a title string resource.
                Intent intent = new Intent(context, ScoreDetailActivity.class);
                intent.putExtra("id", String.valueOf(mid));
                intent.putExtra("url", live_detail_url);
                intent.putExtra("title", context.getResources().getString(R.string.icon_live));
                context.startActivity(intent);
            }
        });
        // Final copy of the holder for the anonymous long-click listeners below.
        final MatchHolder holder = matchHolder;

        // In the "my" and "focus" lists the ring indicator is hidden when matchInProgess == 2;
        // otherwise it shows the closed icon when ignore == 1 and the open icon when not. These
        // lists pass menu type 0, which can include the ring toggle.
        if ("my".equals(typeTag) || "focus".equals(typeTag)) {
            if (matchObj.getMatchInProgess() == 2) {
                matchHolder.ring_state.setVisibility(View.GONE);
            } else {
                matchHolder.ring_state.setVisibility(View.VISIBLE);
                if (matchObj.getIgnore() == 1) {
                    matchHolder.ring_state.setImageResource(R.drawable.ring_close);
                } else {
                    matchHolder.ring_state.setImageResource(R.drawable.ring_open);
                }
            }
            holder.scoreLin.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showPopup(holder.center_lin, matchObj, 0);
                    // Consumed, so the platform delivers no click to scoreLin on release and the
                    // detail screen does not open over the menu.
                    return true;
                }
            });
        } else {
            // Other lists pass type 1, which always gives the follow-only menu.
            holder.scoreLin.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showPopup(holder.center_lin, matchObj, 1);
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Builds the long-press menu for one match and places it above or below the anchor v, the
     * row's centre block. type 1 or matchInProgess == 2 selects the follow-only layout.
     */
    private void showPopup(View v, NewLiveScoresBean.MatchList matchObj, int type) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        LayoutInflater layoutInflater = LayoutInflater
                .from(context);
        int height = 0;
        View menuView = null;
        // Estimated menu height derived from screen width; it is used only when the menu is placed
        // above the anchor.
        int scaleHeight = getScaleWidth();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int windowManagerHeight = wm.getDefaultDisplay().getHeight();
        // Every action dismisses through m_popupWindow, which by then holds the window built
        // below.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.pop_attention:
                        setAttention(matchObj);
                        m_popupWindow.dismiss();
                        break;
                    case R.id.pop_active:
                        setRingState(matchObj);
                        m_popupWindow.dismiss();
                        break;
                    case R.id.cancle:
                        m_popupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        // The attention layout adds the ring toggle, whose label depends on ignore, plus an extra
        // offset of v.getHeight()/2 + 20 that is used only when placing the menu above.
        if (matchObj.getMatchInProgess() == 2 || type == 1) {
            menuView = layoutInflater.inflate(R.layout.live_score_pop,
                    null);
        } else {
            menuView = layoutInflater.inflate(R.layout.live_score_attention_pop,
                    null);
            TextView tv = (TextView) menuView
                    .findViewById(R.id.pop_active);
            tv.setOnClickListener(listener);
            if (matchObj.getIgnore() == 1) {
                tv.setText("接受本场消息");
            } else {
                tv.setText("不接受本场消息");
            }
            height = v.getHeight() / 2 + 20;

        }

        LinearLayout bg_lin = (LinearLayout) menuView.findViewById(R.id.pop_active_bg);
        // Fixed 600px width; the height wraps the inflated content.
        m_popupWindow = new PopupWindow(menuView, 600,LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable, here wrapping a null bitmap, is set along with focusable and
        // outside-touchable so that touches outside the menu close it.
        m_popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        m_popupWindow.setFocusable(true);
        m_popupWindow.setOutsideTouchable(true);
        TextView attention = (TextView) menuView
                .findViewById(R.id.pop_attention);
        TextView cancle = (TextView) menuView.findViewById(R.id.cancle);
        int top = 0;
        // An anchor in the lower half gets the menu above it with the upward background. Example:
        // window 1920, anchor y 1500, anchor height 200, scaleHeight 85, extra 120 gives
        // 1500-85-200-120+10 = 1105. In the upper half the top is y + anchor height + 10.
        if (location[1] > windowManagerHeight / 2) {
            bg_lin.setBackgroundResource(R.drawable.pop_bg_top);
            top = location[1] - scaleHeight - v.getHeight() - height + 10;
        } else {
            bg_lin.setBackgroundResource(R.drawable.pop_bg);
            top = location[1] + v.getHeight() + 10;
        }

        cancle.setOnClickListener(listener);
        attention.setOnClickListener(listener);
        // The follow label reads "follow" when attention == 0 and "unfollow" otherwise, matching
        // what setAttention will request.
        if (matchObj.getAttention() == 0) {
            attention.setText("关注本场");
        } else {
            attention.setText("取消关注");
        }

        // Keeps the top between 0 and the display height so the menu cannot be placed off screen
        // vertically.
        if (top < 0) {
            top = 0;
        } else if (top > windowManagerHeight) {
            top = windowManagerHeight;
        }
        int x = 0;
        // Rows in the "my" and "hot" lists shift the menu 15dp left; all others use no offset.
        if ("my".equals(typeTag) || "hot".equals(typeTag)) {
            x = -DensityUtil.dip2px(context, 15);
        } else {
            x = 0;
        }
        m_popupWindow.showAtLocation(v, Gravity.TOP, x, top);
    }

    /**
     * Returns a height despite its name. Example: a 1080px-wide screen gives 1080/720 = 1.5, so
     * ((1.5-1)*1.41+1)*85 = 144.9, truncated to 144. Screens narrower than 720px give less than
     * 85.
     */
    private int getScaleWidth() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float width_scale = 720f;
        int mScreenWidth = dm.widthPixels;
        // Popup height: 85px at a 720px-wide screen, scaled with the screen width
        int currdp = (int) (((mScreenWidth / width_scale - 1) * 1.41 + 1) * 85);
        return currdp;
    }

    /**
     * Removing the pending dismiss first means each new alert gets a full five seconds on screen.
     * The singleton popup view is initialised once, with this adapter's context.
     */
    private void showPopupWindow(NewLiveScoresBean.MatchList m) {
        mHandler.removeCallbacks(runnableDisPop);
        if (mScorePopup == null) {
            mScorePopup = ScoreSingPopup.getInstance();
            mScorePopup.initPopView(context);
        }
        mScorePopup.updataView(m);
        mHandler.postDelayed(runnableDisPop, 5000);
        m.setEvents(new ArrayList<EventInfo>());
    }

    /**
     * reset returns a reused player to the idle state, which setDataSource requires; a second
     * alert would fail without it.
     */
    void startRingTone() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (mRingTonePlayer == null) {
            mRingTonePlayer = new MediaPlayer();
        } else {
            mRingTonePlayer.reset();
        }
        try {
            AssetFileDescriptor fd = context.getAssets().openFd("jddshaozi.mp3");
            mRingTonePlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The sound plays only when the ring stream volume is non-zero; when it is muted the
            // source is set, but the player is never prepared or started. prepare is synchronous
            // on the calling thread.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mRingTonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mRingTonePlayer.setLooping(false);
                mRingTonePlayer.prepare();
                mRingTonePlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true lets the list deliver child clicks; rows also handle clicks and long presses
     * through their own listeners.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * One holder per recycled child view; fields absent from the common layout stay null.
     */
    public class MatchHolder {
        protected TextView home_team_red_count;
        protected TextView away_team_red_count;
        protected TextView matchStateRunningTag;
        protected RelativeLayout scoreLin;
        protected ImageView homeImg;
        protected TextView homeName;
        protected TextView matchScore;
        protected TextView awayName;
        protected ImageView awayImg;
        protected TextView matchState;
        protected LinearLayout center_lin;
        protected TextView unitouName;
        protected ImageView camera_img;
        protected ImageView hot_img;
        protected ImageView ring_state;
        protected ImageView leftArrowImg;
        protected ImageView rightArrowImg;
        protected TextView match_halfscore;
    }

    /**
     * Asks the server for the opposite of the current ring state: type 0 when the match is ignored
     * (ignore == 1), 1 otherwise. matchObj is not changed here; other views learn of the change
     * through FocusProxy.
     */
    private void setRingState(final NewLiveScoresBean.MatchList matchObj) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("action", "114");
        JSONObject param = new JSONObject();
        try {
            param.put("matchid",matchObj.getMatchId());
            param.put("matchtime",matchObj.getMatchTime());
            if (matchObj.getIgnore() == 1) {
                param.put("type", 0);
            } else {
                param.put("type", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params",param.toString());
        // The error callbacks are empty, so a failed request leaves the ring state and the UI
        // unchanged, with no message.
        VolleyUtil.sendStringRequestByPost(context, TAG, params,CommonBean.class, new HttpListener<CommonBean>() {
            @Override
            public void onSuccess(CommonBean vo) {
                if (vo !=null &&vo.getMsg() != null){
                    Toast.makeText(context, vo.getMsg(), Toast.LENGTH_SHORT).show();
                    int type;
                    if (matchObj.getIgnore() == 1) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                    // type is recomputed from matchObj when the response arrives, so it matches
                    // the request as long as ignore has not changed in between.
                    FocusProxy.getInstance().notifyRingStateChanged(matchObj.getMatchId(), type);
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
     * Same request pattern as setRingState, with a different action code and only matchid: type 0
     * unfollows when attention == 1, and 1 follows otherwise.
     */
    private void setAttention(final NewLiveScoresBean.MatchList mc) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("action", "119");
        JSONObject param = new JSONObject();
        try {
            param.put("matchid",mc.getMatchId());
            if (mc.getAttention() == 1) {
                param.put("type", 0);
            } else {
                param.put("type", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params",param.toString());
        // On success with a non-null message the message is toasted and FocusProxy receives the
        // new follow state; failures are silent.
        VolleyUtil.sendStringRequestByPost(context, TAG, params,CommonBean.class, new HttpListener<CommonBean>() {

            @Override
            public void onSuccess(CommonBean vo) {
                if (vo !=null &&vo.getMsg() != null){
                    Toast.makeText(context, vo.getMsg(), Toast.LENGTH_SHORT).show();
                    int type;
                    if (mc.getAttention() == 1) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                    FocusProxy.getInstance().notifyFocusChanged(mc.getMatchId(), type);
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

}
