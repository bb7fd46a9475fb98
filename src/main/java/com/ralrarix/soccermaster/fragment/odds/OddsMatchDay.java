/*
 * Shows one day's matches with their bookmaker odds in an expandable list, where each match is a
 * group and each bookmaker line is a child row, with a star to mark a match and an arrow that
 * opens a detail page. The host passes data in through setMatchOddsInfoList and then calls
 * refreshData, which puts either the list view or the empty view into the container and expands
 * every group. The fragment and its adapter share one list object, so all updates change that list
 * in place. Star state lives in the static attentions map: it is read from OddsConfiger when the
 * activity is created and saved back on every star tap. The refresh listener must be set before
 * onActivityCreated, because initView hands it to the SwipeRefreshLayout only once.
 */
package com.ralrarix.soccermaster.fragment.odds;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OddsMatchDay extends BaseFragment {

    View _RootView;

    public static final String TAG = "OddsMatchDay";

    /**
     * Starred state keyed by the match ID as a decimal string, where true means starred. Being
     * static, the map is shared by all instances, and onActivityCreated replaces it with the
     * stored copy.
     */
    public static Map<String, Boolean> attentions = new HashMap<>();

    private LayoutInflater inflater;

    private ViewGroup _container_lin;

    /**
     * 简单列表数据的View
     */
    private View _MainView;

    /**
     * 无数据时候显示的View
     */
    private View _NoDataView;

    /**
     * 赛事列表
     */
    private List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList = new ArrayList<>();

    /**
     * 赔率适配器
     */
    private MatchDayAdapter matchDayAdapter;

    /**
     * 赔率列表
     */
    private ExpandableListView odds_list;

    /**
     * 下拉刷新监听器
     */
    private SwipeRefreshLayout.OnRefreshListener listener;

    private SwipeRefreshLayout srl_swip;

    private Handler handler = new Handler();

    /**
     * Clears and refills the existing list instead of assigning a new one, because the adapter
     * holds this same list object. The adapter is notified after the clear but not after the
     * addAll, so new rows appear only once refreshData notifies it again. A null argument throws
     * in addAll after the list has already been emptied.
     */
    public void setMatchOddsInfoList(List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList) {
        this.matchOddsInfoList.clear();
        if (matchDayAdapter != null) {
            matchDayAdapter.notifyDataSetChanged();
        }
        this.matchOddsInfoList.addAll(matchOddsInfoList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The layout is inflated without a parent, and the container children are added later by
        // initView and refreshData.
        _RootView = inflater.inflate(R.layout.match_odds_layout, null);
        return _RootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved stars are loaded before the adapter is built, so the first binding pass
        // already shows them.
        attentions = OddsConfiger.read(getActivity());
        initView();
    }

    /**
     * Builds the list view and the empty view once, but attaches neither; refreshData decides
     * which one goes into the container. Groups present now are expanded here, and groups added
     * later are expanded by refreshData.
     */
    private void initView() {
        _container_lin = (ViewGroup) _RootView.findViewById(R.id.container_lin);
        _MainView = inflater.inflate(R.layout.odds_layout_list, null);
        srl_swip = (SwipeRefreshLayout) _MainView.findViewById(R.id.swip);
        srl_swip.setOnRefreshListener(listener);
        _NoDataView = inflater.inflate(R.layout.no_data_layout, null);
        odds_list = (ExpandableListView) _MainView.findViewById(R.id.odds_list);
        odds_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true; // groups stay expanded
            }
        });
        // The size is read before the adapter is created; with an empty list the expand loop does
        // not run.
        int length = matchOddsInfoList.size();
        matchDayAdapter = new MatchDayAdapter(matchOddsInfoList);
        odds_list.setAdapter(matchDayAdapter);
        for (int i = 0; i < length; i++) {
            odds_list.expandGroup(i);
        }
    }

    /**
     * Only stores the listener. Calls made after initView do not reach the SwipeRefreshLayout.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The null check covers calls from the host that arrive before initView has found the
     * SwipeRefreshLayout.
     */
    public void setRefreshing(final boolean flag) {
        if (srl_swip != null) {
            srl_swip.setRefreshing(flag);
        }
    }

    /**
     * For example, with three matches the list view is attached, the adapter is notified, and
     * groups 0 to 2 are expanded; with zero matches the empty view is shown and the loop is
     * skipped. Before initView both the container and the adapter are null, so this call does
     * nothing.
     */
    public void refreshData() {
        if (matchOddsInfoList.size() > 0) {
            hadData();
        } else {
            noData();
        }
        if (matchDayAdapter != null) {
            matchDayAdapter.notifyDataSetChanged();
            for (int i = 0; i < matchOddsInfoList.size(); i++) {
                odds_list.expandGroup(i);
            }
        }
    }

    /**
     * Removing all views first keeps only one of the two views in the container. It also frees
     * _MainView from its old parent, since adding a view that already has a parent throws
     * IllegalStateException.
     */
    private void hadData() {
        if (_container_lin != null) {
            _container_lin.removeAllViews();
            _container_lin.addView(_MainView);
        }
    }

    /**
     * Public so the host can force the empty state; like hadData, it does nothing until initView
     * has found the container.
     */
    public void noData() {
        if (_container_lin != null) {
            _container_lin.removeAllViews();
            // The empty view fills the container both ways.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
        // Page statistics are paired: onPageStart here and onPageEnd in onPause, both under the
        // same TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
     * Saves the whole star map and then redraws the rows so each star shows its new state. This
     * assumes initView has already created the adapter.
     */
    private void refreshView() {
        OddsConfiger.save(getActivity(), attentions);
        matchDayAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the fragment's list by reference. The group count is the number of matches, and the
     * child count is the size of that match's odds list.
     */
    class MatchDayAdapter extends BaseExpandableListAdapter {

        private List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList;

        public MatchDayAdapter(List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList) {
            this.matchOddsInfoList = matchOddsInfoList;
        }

        @Override
        public int getGroupCount() {
            return matchOddsInfoList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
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
            // Group ids come from the tournament id and child ids from the bookmaker id. Since
            // hasStableIds returns false, the list does not rely on these ids to track rows.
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
            // View holder pattern: the child views are looked up once per inflated row and stored
            // in the tag, so recycled rows skip findViewById.
            final OddsGroupHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.odds_day_group_layout, parent, false);
                holder = new OddsGroupHolder();
                holder.odds_home_icon = (ImageView) convertView.findViewById(R.id.odds_home_icon);
                holder.odds_home_name = (TextView) convertView.findViewById(R.id.odds_home_name);
                holder.odds_match_time = (TextView) convertView.findViewById(R.id.odds_match_time);
                holder.odds_star = (ImageView) convertView.findViewById(R.id.odds_star);
                holder.odds_away_icon = (ImageView) convertView.findViewById(R.id.odds_away_icon);
                holder.odds_away_name = (TextView) convertView.findViewById(R.id.odds_away_name);
                holder.odds_right = (ImageView) convertView.findViewById(R.id.odds_right);
                convertView.setTag(holder);
            } else {
                holder = (OddsGroupHolder) convertView.getTag();
            }
            final TodayMatchOddsInfoBean.MatchOddsInfo matchOddsInfo = matchOddsInfoList.get(groupPosition);
            if (matchOddsInfo != null) {
                holder.odds_home_name.setText(matchOddsInfo.getHomeTeamName());
                holder.odds_away_name.setText(matchOddsInfo.getAwayTeamName());
                // The match time must have the form "yyyy-MM-dd HH:mm"; only the clock part is
                // shown after the tournament name, for example "<tournament> 19:45". If parsing
                // fails, this pass does not set the time text.
                String time = matchOddsInfo.getMatchTime();
                SimpleDateFormat matchTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat shownFormat = new SimpleDateFormat("HH:mm");
                try {
                    Date date = matchTimeFormat.parse(time);
                    holder.odds_match_time.setText(matchOddsInfo.getUniqueTournamentName() + " " + shownFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Crest URLs are built by putting the numeric team id into a fixed path, once for
                // the home team and once for the away team.
                LoadingImgUtil
                        .loadLiveScoreImg(String.format("http://r3.scores.example/datacenter/smteams/%d.png", matchOddsInfo.getHomeTeamId()),
                                holder.odds_home_icon);
                LoadingImgUtil
                        .loadLiveScoreImg(String.format("http://r3.scores.example/datacenter/smteams/%d.png", matchOddsInfo.getAwayTeamId()),
                                holder.odds_away_icon);
                // The detail URL is worked out on every binding and captured by a new click
                // listener, so a recycled row always opens the match it currently shows.
                final int matchID = matchOddsInfo.getMatchID();
                final String live_detail_url = AppUtils.getLiveScoreDetailUrl(matchID, "pl", matchOddsInfo.getHomeTeamId(),
                        matchOddsInfo.getAwayTeamId(), matchOddsInfo.getHomeTeamName(), matchOddsInfo.getAwayTeamName(),
                        matchOddsInfo.getMatchScore(), 0, matchOddsInfo.getMatchTime());
                holder.odds_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url", live_detail_url);
                        intent.putExtra("title", getString(R.string.icon_odds));
                        getActivity().startActivity(intent);
                    }
                });
                // A missing key means the match is not starred. Setting the state explicitly in
                // both branches stops a recycled row from keeping the previous match's star.
                if (attentions.get(matchOddsInfo.getMatchID() + "") != null) {
                    holder.odds_star.setSelected(attentions.get(matchOddsInfo.getMatchID() + ""));
                } else {
                    holder.odds_star.setSelected(false);
                }
                holder.odds_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the star: a missing key becomes true, and a present key is
                        // flipped. For example, the first tap on match "123" stores true, and the
                        // next tap stores false.
                        if (attentions.get(matchOddsInfo.getMatchID() + "") != null) {
                            attentions.put(matchOddsInfo.getMatchID() + "", !attentions.get(matchOddsInfo.getMatchID() + ""));
                        } else {
                            attentions.put(matchOddsInfo.getMatchID() + "", true);
                        }
                        refreshView();
                    }
                });
            }
            return convertView;
        }

        class OddsGroupHolder {
            ImageView odds_home_icon;
            TextView odds_home_name;
            TextView odds_match_time;
            ImageView odds_star;
            ImageView odds_away_icon;
            TextView odds_away_name;
            ImageView odds_right;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            OddsChildHolder holder;
            if (convertView == null) {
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
            // Each child row shows one bookmaker's latest win, draw and loss values for the match
            // in its group.
            final List<TodayMatchOddsInfoBean.OddsInfo> oddsInfos = matchOddsInfoList.get(groupPosition).getOdds();
            TodayMatchOddsInfoBean.OddsInfo odds = oddsInfos.get(childPosition);
            if (odds != null) {
                holder.book_marker_name.setText(odds.getBookMarkerName());
                // The change flags are turned into strings and compared with "1" and "-1": "1"
                // shows the value in one colour with ↑, "-1" in another colour with ↓, and any
                // other value shows the plain bold number followed by a faint ↑.
                String lastChangeWin = String.valueOf(odds.getLastChangeWin());
                String lastChangeDraw = String.valueOf(odds.getLastChangeDraw());
                String lastChangeLoss = String.valueOf(odds.getLastChangeLoss());
                // For a bookmaker named "亚", the draw column shows OddsPage.getHcapName of the
                // draw value instead of a two-decimal number, and no change marker is drawn.
                if (odds.getBookMarkerName().equals("亚")) {
                    holder.last_draw.setText(OddsPage.getHcapName(odds.getLastDraw()));
                } else {
                    if (lastChangeDraw.equals("1")) {
                        // "%.2f" always prints two decimals, so 1.9 becomes "1.90".
                        holder.last_draw.setText(Html.fromHtml("<font color='#c84a94'><b>" + String.format("%.2f", odds.getLastDraw())
                                + "↑</b></font>"));
                    } else if (lastChangeDraw.equals("-1")) {
                        holder.last_draw.setText(Html.fromHtml("<font color='#6085cb'><b>" + String.format("%.2f", odds.getLastDraw())
                                + "↓</b></font>"));
                    } else {
                        holder.last_draw.setText(Html.fromHtml("<b>" + String.format("%.2f", odds.getLastDraw())
                                + "</b><font color='#eaedf1'>↑</font>"));
                    }
                }
                if (lastChangeWin.equals("1")) {
                    holder.last_win.setText(Html.fromHtml("<font color='#c84a94'><b>" + String.format("%.2f", odds.getLastWin())
                            + "↑</b></font>"));
                } else if (lastChangeWin.equals("-1")) {
                    holder.last_win.setText(Html.fromHtml("<font color='#6085cb'><b>" + String.format("%.2f", odds.getLastWin())
                            + "↓</b></font>"));
                } else {
                    // "%.02f" gives the same two decimals as "%.2f" in the other branches.
                    holder.last_win.setText(Html.fromHtml("<b>" + String.format("%.02f", odds.getLastWin())
                            + "</b><font color='#eaedf1'>↑</font>"));
                }
                if (lastChangeLoss.equals("1")) {
                    holder.last_loss.setText(Html.fromHtml("<font color='#c84a94'><b>" + String.format("%.2f", odds.getLastLoss())
                            + "↑</b></font>"));
                } else if (lastChangeLoss.equals("-1")) {
                    holder.last_loss.setText(Html.fromHtml("<font color='#6085cb'><b>" + String.format("%.2f", odds.getLastLoss())
                            + "↓</b></font>"));
                } else {
                    holder.last_loss.setText(Html.fromHtml("<b>" + String.format("%.2f", odds.getLastLoss())
                            + "</b><font color='#eaedf1'>↑</font>"));
                }
            }
            return convertView;
        }

        /**
         * Holds the four text views of an odds row, stored in the row's tag.
         */
        class OddsChildHolder {
            TextView book_marker_name;
            TextView last_draw;
            TextView last_loss;
            TextView last_win;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Odds rows cannot be selected, so tapping them does nothing; group taps are already
            // consumed by the listener set in initView.
            return false;
        }
    }
}
