/*
 * Shows one day's football matches with their bookmaker odds in a fragment that switches between a
 * swipe-to-refresh expandable list and a no-data view. The host hands data in through
 * setOddsMatchSocer, then calls refreshData, which picks the view to show, tells the inner adapter
 * to redraw and expands every group. The adapter reads the fragment's own oddsInfoList object, so
 * filling that list and calling refreshData is the whole update path. Views exist only after
 * onActivityCreated runs initView; before that, refreshData, setRefreshing and noData do nothing
 * because their view fields are still null.
 */
package com.ralrarix.soccermaster.fragment.odds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.TodayMatchOddsInfoBean;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OddsMatchSocer extends BaseFragment {
    public static final String TAG = "OddsMatchSocer";

    /**
     * Kept from onCreateView so that initView and the adapter's row builders can inflate layouts
     * later.
     */
    private LayoutInflater inflater;
    View _RootView;
    private ViewGroup _container_lin;

    private SwipeRefreshLayout swip_odds;

    private ExpandableListView odds_list;

    private List<TodayMatchOddsInfoBean.MatchOddsInfo> oddsInfoList = new ArrayList<>();

    private TodayMatchOddsInfoBean matchOddsInfoBean;
    private MatchSocerAdapter matchSocerAdapter;
    private SwipeRefreshLayout.OnRefreshListener listener;
    private View _MainView;
    private SwipeRefreshLayout srl_swip;
    private View _NoDataView;

    public OddsMatchSocer() {
    }


    /**
     * Only swaps the list contents; the screen changes when the caller follows with refreshData,
     * which also expands the new groups.
     */
    public void setOddsMatchSocer(List<TodayMatchOddsInfoBean.MatchOddsInfo> data) {
        oddsInfoList.clear();
        if (matchSocerAdapter != null) {
            matchSocerAdapter.notifyDataSetChanged();
        }
        oddsInfoList.addAll(data);
    }

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before initView runs, because initView and every adapter row inflation depend on
        // it.
        this.inflater = inflater;
        //  res   布局的id   root  : 对应解析文件节点如果不写,就最外层层布局作为根布局  attachToRoot : 如果是false,不会使用root的属性,   如果是true 最外部的布局,制定了宽高属性使用root,否则使用xml文件即可
        _RootView = inflater.inflate(R.layout.match_odds_layout, null);
        return _RootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        // Runs only after onCreateView, since it reads _RootView; the container then holds either
        // _MainView or _NoDataView, never both.
        _container_lin = (ViewGroup) _RootView.findViewById(R.id.container_lin);
        // Inflated with a null root so it stays detached until hadData adds it to the container.
        _MainView = inflater.inflate(R.layout.odds_layout_list, null);
        srl_swip = (SwipeRefreshLayout) _MainView.findViewById(R.id.swip);
        // The listener is read once here, so setOnRefreshListener must be called before the
        // activity is created for swipes to reach it.
        srl_swip.setOnRefreshListener(listener);
        _NoDataView = inflater.inflate(R.layout.no_data_layout, null);
        odds_list = (ExpandableListView) _MainView.findViewById(R.id.odds_list);
        // Returning true consumes the click, so tapping a header never collapses its group and the
        // odds rows stay visible.
        odds_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        int length = oddsInfoList.size();
        // The adapter receives the same list object, not a copy, so later changes to oddsInfoList
        // reach it after notifyDataSetChanged.
        matchSocerAdapter = new MatchSocerAdapter(oddsInfoList);
        odds_list.setAdapter(matchSocerAdapter);
        // Opens each group that exists at this point; groups added later are expanded in
        // refreshData.
        for (int i = 0; i < length; i++) {
            odds_list.expandGroup(i);
        }
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored until initView has created the swipe layout.
     */
    public void setRefreshing(boolean refreshing) {
        if (srl_swip != null) {
            srl_swip.setRefreshing(refreshing);
        }
    }

    /**
     * An empty list shows the no-data view; otherwise the list view goes back into the container,
     * replacing whichever view was there before.
     */
    public void refreshData() {
        if (oddsInfoList.size() > 0) {
            hadData();
        } else {
            noData();
        }
        if (matchSocerAdapter != null) {
            matchSocerAdapter.notifyDataSetChanged();
            // Groups start collapsed after a data change, so each index is expanded again to keep
            // all odds rows open.
            for (int i = 0; i < oddsInfoList.size(); i++) {
                odds_list.expandGroup(i);
            }
        }
    }

    /**
     * 用户有数据
     */
    private void hadData() {
        // Null before initView, in which case the call does nothing.
        if (_container_lin != null) {
            _container_lin.removeAllViews();
            _container_lin.addView(_MainView);
        }
    }

    /**
     * 无数据
     */
    public void noData() {
        if (_container_lin != null) {
            _container_lin.removeAllViews();
            // Full-size, centred parameters are set on each call before the no-data view is added
            // to the container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            _NoDataView.setLayoutParams(params);
            _container_lin.addView(_NoDataView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause with the same TAG, so the two calls always
        // come in pairs.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps each match to a group and each of its bookmaker odds entries to a child row, reading
     * directly from the list it was given.
     */
    class MatchSocerAdapter extends BaseExpandableListAdapter {
        private List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList;

        public MatchSocerAdapter(List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList) {
            this.matchOddsInfoList = matchOddsInfoList;
        }

        @Override
        public int getGroupCount() {
            return matchOddsInfoList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count comes straight from the match's odds list, one row per bookmaker
            // entry.
            return matchOddsInfoList.get(groupPosition).getOdds().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return matchOddsInfoList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return matchOddsInfoList.get(groupPosition).getOdds().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids come from the tournament id and child ids from the bookmaker id; since
            // hasStableIds is false, the list does not rely on them staying fixed across data
            // changes.
            return matchOddsInfoList.get(groupPosition).getUniqueTournamentId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return matchOddsInfoList.get(groupPosition).getOdds().get(childPosition).getBookMarkerId();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OddsGroupHolder holder;
            // A new view is inflated only when none is recycled; its child views are cached in a
            // holder stored as the tag, so reuse skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.odds_socer_group_layout, parent, false);
                holder = new OddsGroupHolder();
                holder.socer_home_icon = (ImageView) convertView.findViewById(R.id.socer_home_icon);
                holder.socer_home_name = (TextView) convertView.findViewById(R.id.socer_home_name);
                holder.socer_match_time = (TextView) convertView.findViewById(R.id.socer_match_time);
                holder.socer_match_score = (TextView) convertView.findViewById(R.id.socer_match_score);
                holder.socer_away_icon = (ImageView) convertView.findViewById(R.id.socer_away_icon);
                holder.socer_away_name = (TextView) convertView.findViewById(R.id.socer_away_name);
                holder.socer_right = (ImageView) convertView.findViewById(R.id.socer_right);
                convertView.setTag(holder);
            } else {
                holder = (OddsGroupHolder) convertView.getTag();
            }
            TodayMatchOddsInfoBean.MatchOddsInfo matchOddsInfo = matchOddsInfoList.get(groupPosition);
            if (matchOddsInfo != null) {
                holder.socer_home_name.setText(matchOddsInfo.getHomeTeamName());
                holder.socer_away_name.setText(matchOddsInfo.getAwayTeamName());
                String time = matchOddsInfo.getMatchTime();
                // The stored time includes the date, but only hours and minutes are shown, after
                // the tournament name; for example, a stored time ending in 20:45 displays as the
                // tournament name followed by 20:45.
                SimpleDateFormat matchTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat shownFormat = new SimpleDateFormat("HH:mm");
                try {
                    Date date = matchTimeFormat.parse(time);
                    holder.socer_match_time.setText(matchOddsInfo.getUniqueTournamentName() + " " + shownFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Each team's crest URL is built by putting the numeric team id into the image
                // path.
                LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.images.example/datacenter/smteams/%d.png", matchOddsInfo.getHomeTeamId())
                        , holder.socer_home_icon);
                LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.images.example/datacenter/smteams/%d.png", matchOddsInfo.getAwayTeamId())
                        , holder.socer_away_icon);
                String score = matchOddsInfo.getMatchScore();
                // The displayed score swaps the colon for a dash, so "2:1" shows as "2-1".
                score = score.replace(":", "-");
                // The goal counts are parsed from the original colon form; for "2:1", home 2 beats
                // away 1 and the red score colour is picked.
                String[] scores = matchOddsInfo.getMatchScore().split(":");
                int homeGoals = Integer.parseInt(scores[0]);
                int awayGoals = Integer.parseInt(scores[1]);
                if (homeGoals > awayGoals) {
                    //主队赢是红色
                    holder.socer_match_score.setTextColor(getResources().getColor(R.color.ui_score_pieces_red));
                } else if (homeGoals < awayGoals) {
                    //客队赢是蓝色
                    holder.socer_match_score.setTextColor(getResources().getColor(R.color.ui_score_blue));
                } else {
                    //平局是绿色
                    holder.socer_match_score.setTextColor(getResources().getColor(R.color.ui_score_green));
                }
                holder.socer_match_score.setText(score);
                final int matchID = matchOddsInfo.getMatchID();
                // The detail URL is built while the row is bound, so the click handler below
                // captures this match's values.
                final String live_detail_url = AppUtils.getLiveScoreDetailUrl(matchID, "pl", matchOddsInfo.getHomeTeamId(),
                        matchOddsInfo.getAwayTeamId(), matchOddsInfo.getHomeTeamName(),
                        matchOddsInfo.getAwayTeamName(), matchOddsInfo.getMatchScore(),
                        0, matchOddsInfo.getMatchTime());
                // A new listener is set on every bind, so a recycled row always opens the match it
                // currently shows.
                holder.socer_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url",live_detail_url);
                        intent.putExtra("title",getString(R.string.icon_odds));
                        getActivity().startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            OddsChildHolder holder;
            if (convertView == null) {
                // Child rows use their own layout and holder, cached on the view tag in the same
                // way as the group rows.
                convertView = inflater.inflate(R.layout.odds_day_child_layout, parent, false);
                holder = new OddsChildHolder();
                holder.book_marker_name = (TextView) convertView.findViewById(R.id.book_marker_name);
                holder.last_win = (TextView) convertView.findViewById(R.id.last_win);
                holder.last_draw = (TextView) convertView.findViewById(R.id.last_draw);
                holder.last_loss = (TextView) convertView.findViewById(R.id.last_loss);
                convertView.setTag(holder);
            } else {
                holder = (OddsChildHolder) convertView.getTag();
            }
            TodayMatchOddsInfoBean.OddsInfo oddsInfo = matchOddsInfoList.get(groupPosition).getOdds().get(childPosition);
            if (oddsInfo != null) {
                holder.book_marker_name.setText(oddsInfo.getBookMarkerName());
                // Each change flag is compared as text: "1" means the price went up, "-1" means it
                // went down, and any other value means no marked change.
                String lastChangeWin = String.valueOf(oddsInfo.getLastChangeWin());
                String lastChangeDraw = String.valueOf(oddsInfo.getLastChangeDraw());
                String lastChangeLoss = String.valueOf(oddsInfo.getLastChangeLoss());
//            判断平手，如果是亚赔，需要使用getHcapName方法
                if (oddsInfo.getBookMarkerName().equals("亚")) {
                    // For this bookmaker the middle column shows a handicap name from getHcapName
                    // instead of a draw price.
                    holder.last_draw.setText(getHcapName(oddsInfo.getLastDraw()));
                } else {
//           根据每项赔率的变化值判断，升水 为1显示为红色  降水为-1显示为蓝色
                    if (lastChangeDraw.equals("1")) {
                        // A price increase shows the value with two decimals, bold, in one colour,
                        // with an up arrow; for example, 1.9 becomes "1.90↑".
                        holder.last_draw.setText(Html.fromHtml("<font color='#c84a94'><b>" + String.format("%.2f",
                                oddsInfo.getLastDraw()) + "↑</b></font>"));
                    } else if (lastChangeDraw.equals("-1")) {
                        holder.last_draw.setText(Html.fromHtml("<font color='#6085cb'><b>" + String.format("%.2f",
                                oddsInfo.getLastDraw()) + "↓</b></font>"));
                    } else {
                        // With no marked change, the value is bold in the default colour and
                        // followed by a pale up arrow.
                        holder.last_draw.setText(Html.fromHtml
                                ("<b>" + String.format("%.2f", oddsInfo.getLastDraw()) + "</b><font color='#eaedf1'>↑</font>"));
                    }
                }
                // Win and loss prices follow the same three-way colour and arrow rule as the draw
                // price, with no handicap exception.
                if (lastChangeWin.equals("1")) {
                    holder.last_win.setText(Html.fromHtml("<font color='#c84a94'><b>" + String.format("%.2f", oddsInfo.getLastWin()) + "↑</b></font>"));
                } else if (lastChangeWin.equals("-1")) {
                    holder.last_win.setText(Html.fromHtml("<font color='#6085cb'><b>" + String.format("%.2f", oddsInfo.getLastWin()) + "↓</b></font>"));
                } else {
                    holder.last_win.setText(
                            Html.fromHtml("<b>" +
                                    String.format("%.02f", oddsInfo.getLastWin()) +
                                    "</b><font color='#eaedf1'>↑</font>"));
                }
                if (lastChangeLoss.equals("1")) {
                    holder.last_loss.setText(Html.fromHtml
                            ("<font color='#c84a94'><b>" + String.format("%.2f", oddsInfo.getLastLoss()) + "↑</b></font>"));
                } else if (lastChangeLoss.equals("-1")) {
                    holder.last_loss.setText(Html.fromHtml
                            ("<font color='#6085cb'><b>" + String.format("%.2f", oddsInfo.getLastLoss()) + "↓</b></font>"));
                } else {
                    holder.last_loss.setText(
                            Html.fromHtml
                                    ("<b>" + String.format("%.2f", oddsInfo.getLastLoss()) + "</b><font color='#eaedf1'>↑</font>"));
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Odds rows cannot be selected; the only interactive element is the arrow icon in the
            // group header.
            return false;
        }

        /**
         * 亚赔盘口转换方法
         *
         * @param num 盘口数值
         * @return 盘口名称
         */
        public String getHcapName(float num) {
            // A positive line gets a prefix marking the side that receives the handicap; zero and
            // negative lines get no prefix.
            boolean isPositive = num > 0f;
            float absValue = Math.abs(num);
            // The whole part indexes the name tables and the fractional part picks the form of the
            // name; the fractions 0.25, 0.5 and 0.75 are exact in float, so the equality tests
            // match.
            int multiple = (int) absValue;
            float remainder = absValue - multiple;
            String strHcapName = "";
            // numChn0 holds the names for whole-goal lines, from level up to ten goals; numChn1
            // holds the matching half-goal names at the same index.
            String[] numChn0 = {"平手", "一球", "两球", "三球", "四球", "五球", "六球", "七球", "八球", "九球", "十球"};
            String[] numChn1 = {"半球", "球半", "两球半", "三球半", "四球半", "五球半", "六球半", "七球半", "八球半", "九球半", "十球半"};
            String[] ss = {"平", "一", "两", "三", "四", "五", "六", "七", "八", "九", "十"};
            String[] ss1 = {"半", "球半", "两半", "三半", "四半", "五半", "六半", "七半", "八半", "九半", "十半"};
            if (isPositive) {
                strHcapName = "受";
            }
            if (remainder == 0f) {
                strHcapName += numChn0[multiple];
            } else if (remainder == 0.25f) {
                // A quarter line joins two names; for example, -1.25 gives multiple 1 and
                // remainder 0.25, so the result is numChn0[1], a slash, then numChn1[1].
                strHcapName += numChn0[multiple] + "/" + numChn1[multiple];
            } else if (remainder == 0.5f) {
                strHcapName += numChn1[multiple];
            } else if (remainder == 0.75f) {
                // A three-quarter line pairs the half-goal name with the next whole-goal name; for
                // example, 0.75 gives numChn1[0], a slash, then numChn0[1], after the positive
                // prefix.
                strHcapName += numChn1[multiple] + "/" + numChn0[multiple + 1];
            } else {
                // Any other fraction resets the result to empty, dropping even the prefix, so the
                // cell shows no handicap name.
                strHcapName = "";
            }
            return strHcapName;

        }

        /**
         * Caches the views of one match header so that recycled group views can be rebound without
         * looking them up again.
         */
        class OddsGroupHolder {
            ImageView socer_home_icon;
            TextView socer_home_name;
            TextView socer_match_time;
            TextView socer_match_score;
            ImageView socer_away_icon;
            TextView socer_away_name;
            ImageView socer_right;
        }

        /**
         * Caches the bookmaker name and the three price cells of one odds row.
         */
        class OddsChildHolder {
            TextView book_marker_name;
            TextView last_win;
            TextView last_draw;
            TextView last_loss;
        }
    }
}
