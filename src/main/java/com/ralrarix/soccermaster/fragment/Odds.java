/*
 * Shows the day's match odds in an expandable list: each group is a match and each child row is
 * one bookmaker's opening and latest win/draw/loss odds. After the view exists, initView sets up
 * the top bar, inflates the list view and the no-data view, and starts the first request through
 * initData with initListener. A successful response builds a tournament filter map, copies every
 * match into adapter_filter and hands that list to a new OddsAdapter. The filter screen's result
 * and pull-to-refresh later refill that same list in place. The filter map, source_list and
 * adapter_filter are shared by the first load, the filter result and the refresh, so each of them
 * clears and rebuilds all three.
 */
package com.ralrarix.soccermaster.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.filter.MatchFilter;
import com.ralrarix.soccermaster.activity.user.UserCenterActivity;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.FilterMatch;
import com.ralrarix.soccermaster.bean.MatchOddsInfoBean;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 赔率
 * */
public class Odds extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root layout inflated in onCreateView; initView looks up every top-bar view and the container
     * in it.
     */
    View _RootView;
    /**
     * Two alternative contents that are swapped in and out of _container_lin: the odds list, or
     * the no-data panel with its reload button.
     */
    private View _MainView, _NoDataView;
    /**
     * Kept from onCreateView because initView and the adapter's row methods inflate views with it
     * later.
     */
    private LayoutInflater inflater;
    private ExpandableListView odds_list;
    private OddsAdapter oddsAdapter;

    /**
     * Full, unfiltered match list from the last successful response; the filter result selects
     * from it, so it must be set before a filter result is applied.
     */
    private List<MatchOddsInfoBean.MatchOddsInfo> source_list;

    public static final String TAG = "Odds";
    /**
     * Last response received, set by both the first-load listener and the refresh listener.
     */
    private MatchOddsInfoBean oddsInfoBean;

    private TextView top_bar_left, top_bar_middle, top_bar_right;
    /**
     * Host view whose only child is either _MainView or _NoDataView.
     */
    private ViewGroup _container_lin;

    /**
     * Its refresh listener is attached only after a successful load, so pull-to-refresh is
     * unavailable while the no-data view is shown.
     */
    private SwipeRefreshLayout swip_odds;
    /**
     * Posts the delayed reload in onRefresh.
     */
    private Handler handler = new Handler();

    /**
     * Tournament id as a string mapped to its FilterMatch; matches in the same tournament write
     * the same key, so there is one entry per tournament.
     */
    private HashMap<String, FilterMatch> filter = new HashMap<>();
    /**
     * Wrapper list so the map can be passed as an intent extra; it is cleared before each use and
     * holds only one map.
     */
    private ArrayList<HashMap<String, FilterMatch>> filter_list = new ArrayList<>();
    /**
     * The list the adapter holds by reference; every update clears and refills it rather than
     * replacing it, then calls notifyDataSetChanged.
     */
    private List<MatchOddsInfoBean.MatchOddsInfo> adapter_filter = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent; the returned view is attached to the container by the
        // fragment system.
        _RootView = inflater.inflate(R.layout.odds_mainfrm, null);
        return _RootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so _RootView already exists when initView looks up views in it.
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Must run after onCreateView. Besides building the views, it starts the first data request.
     */
    public void initView() {
        _container_lin = (ViewGroup) _RootView.findViewById(R.id.container_lin);


        top_bar_middle = (TextView) _RootView.findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(getResources().getString(R.string.icon_odds));

        top_bar_left = (TextView) _RootView.findViewById(R.id.top_bar_left);
        // Clears all compound drawables so the left item shows only its text.
        top_bar_left.setCompoundDrawables(null, null, null, null);
        top_bar_left.setText("用户");
        top_bar_left.setTextColor(getResources().getColor(R.color.white));
        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button opens the user center when logged in, or the login screen
                // otherwise.
                if (AppData.getInstance().isUserLogin()) {
                    Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        top_bar_right = (TextView) _RootView.findViewById(R.id.top_bar_right);
        top_bar_right.setText(R.string.txt_filter);
        top_bar_right.setVisibility(View.VISIBLE);
        top_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MatchFilter.class);
                // The extra always carries the current selection state as a one-element list;
                // before any successful load the map is empty.
                filter_list.clear();
                filter_list.add(filter);
                intent.putExtra("filter", filter_list);
                // The chosen tournaments come back in onActivityResult under the request code
                // RQ_ODDS.
                startActivityForResult(intent, MatchFilter.RQ_ODDS);
            }
        });
        _MainView = inflater.inflate(R.layout.odds_layout_list, null);
        _NoDataView = inflater.inflate(R.layout.no_data_layout, null);
        // Tapping the no-data view loads again.
        _NoDataView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through initListener, so it follows the same success and no-data
                // paths as the first load.
                initData(initListener);
            }
        });
        odds_list = (ExpandableListView) _MainView.findViewById(R.id.odds_list);
        swip_odds = (SwipeRefreshLayout) _MainView.findViewById(R.id.swip);


        // Returning true consumes group clicks, so tapping a header never collapses it and every
        // group stays expanded.
        odds_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        initData(initListener);
    }

    /**
     * Applies the filter screen's choice by rebuilding adapter_filter from source_list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MatchFilter.RQ_ODDS) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned list holds the tournament ids that should remain visible.
                final ArrayList<Integer> result_list = data.getIntegerArrayListExtra("result_list");
                if (result_list != null) {
                    // Every entry is first deselected, so only the ids in the result end up
                    // selected.
                    for (Map.Entry<String, FilterMatch> entry : filter.entrySet()) {
                        Object key = entry.getKey();
                        filter.get(key).setIsSelected(false);
                    }
                    for (int i = 0; i < result_list.size(); i++) {
                        // Keys are looked up as strings, matching how they were stored; id 17 is
                        // looked up as "17".
                        filter.get(String.valueOf(result_list.get(i))).setIsSelected(true);
                    }
                    // The adapter is told the list is empty before it is refilled.
                    adapter_filter.clear();
                    oddsAdapter.notifyDataSetChanged();
                    // Keeps the source order. If source_list has matches in tournaments 8, 17 and
                    // 8 and only 8 is selected, adapter_filter holds the first and third matches.
                    for (int i = 0; i < source_list.size(); i++) {
                        if (filter.get(String.valueOf(source_list.get(i).getUniqueTournamentId())).isSelected()) {
                            adapter_filter.add(source_list.get(i));
                        }
                    }

                    oddsAdapter.notifyDataSetChanged();
                    // Expands each visible group so that every match shows its bookmaker rows.
                    for (int i = 0; i < adapter_filter.size(); i++) {
                        odds_list.expandGroup(i);
                    }
                }
            }
        }
    }

    /**
     * Handler for the first load and the reload button. An empty or failed response replaces the
     * list with the no-data view.
     */
    HttpListener<MatchOddsInfoBean> initListener = new HttpListener<MatchOddsInfoBean>() {
        @Override
        public void onSuccess(MatchOddsInfoBean matchOddsInfoBean) {
            oddsInfoBean = matchOddsInfoBean;
            if (oddsInfoBean.getData() != null) {
                int length = oddsInfoBean.getData().size();
                if (length > 0) {
                    // The map is rebuilt from scratch, so any earlier filter selection is lost
                    // when new data arrives.
                    filter.clear();
                    for (int i = 0; i < length; i++) {
                        filter.put(String.valueOf(oddsInfoBean.getData().get(i).getUniqueTournamentId()),
                                new FilterMatch(oddsInfoBean.getData().get(i).getUniqueTournamentId(),
                                        oddsInfoBean.getData().get(i).getUniqueTournamentName()));
                    }
                    // Swaps the list in place of whatever the container showed before, such as the
                    // no-data view after a retry.
                    _container_lin.removeAllViews();
                    _container_lin.addView(_MainView);
                    // Pull-to-refresh is first registered here, so onRefresh can only run once
                    // this success path has created oddsAdapter.
                    swip_odds.setOnRefreshListener(Odds.this);
                    // source_list refers to the response's own list, and adapter_filter gets a
                    // separate copy, so filtering never changes source_list.
                    source_list = oddsInfoBean.getData();
                    adapter_filter.clear();
                    for(int i = 0; i < source_list.size();i++){
                        adapter_filter.add(source_list.get(i));
                    }
                    // A new adapter is created on each success of this listener, wrapping
                    // adapter_filter by reference.
                    oddsAdapter = new OddsAdapter(adapter_filter);
                    odds_list.setAdapter(oddsAdapter);
                    // length equals adapter_filter's size at this point, so every group gets
                    // expanded.
                    for (int i = 0; i < length; i++) {
                        odds_list.expandGroup(i);
                    }
                } else {
                    noData();
                }

            } else {
                noData();
            }
        }

        @Override
        public void onCodeError(int code, String msg) {
            // Server error codes, network errors and other exceptions all lead to the same no-data
            // view.
            noData();
        }

        @Override
        public void onVolleyError(VolleyError volleyError) {
            noData();
        }

        @Override
        public void onException(Exception e) {
            noData();
        }
    };

    /**
     * Sends a GET with action "odds" and today's date formatted as yyyy-MM-dd in the device's
     * default time zone. The request is tagged with TAG, and its outcome goes to the given
     * listener.
     */
    public void initData(HttpListener<MatchOddsInfoBean> listener) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, String> params = new HashMap<>();
        params.put("action", "odds");
        params.put("date", df.format(new Date()));
        VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params, MatchOddsInfoBean.class, listener);
    }

    /**
     * Clears the container and adds the no-data view filling it. The view is centered when the
     * container is a RelativeLayout.
     */
    public void noData(){
        _container_lin.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _NoDataView.setLayoutParams(layoutParams);
        _container_lin.addView(_NoDataView);
    }

    /**
     * Groups are matches and children are the entries of each match's getOdds list. All counts are
     * read live from oddsList, so callers change that list and then call notifyDataSetChanged.
     */
    class OddsAdapter extends BaseExpandableListAdapter {
        private List<MatchOddsInfoBean.MatchOddsInfo> oddsList;

        public OddsAdapter(List<MatchOddsInfoBean.MatchOddsInfo> match_list) {
            this.oddsList = match_list;
        }

        /**
         * Leaves oddsList null, so setOddsList has to be called before any count or view method.
         */
        public OddsAdapter() {
            // nothing to do
        }

        /**
         * Replaces the list without notifying the view, and logs each match's home team with its
         * number of odds entries.
         */
        public void setOddsList(List<MatchOddsInfoBean.MatchOddsInfo> oddsList) {
            this.oddsList = oddsList;
            for (int i = 0; i < oddsList.size(); i++) {
                Logger.e(TAG, oddsList.get(i).getHomeTeamName() + " : " + oddsList.get(i).getOdds().size());
            }
        }

        public List<MatchOddsInfoBean.MatchOddsInfo> getOddsList() {
            return oddsList;
        }

        @Override
        public int getGroupCount() {
            return oddsList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return oddsList.get(groupPosition).getOdds().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return oddsList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return oddsList.get(groupPosition).getOdds().get(childPosition);
        }

        /**
         * The group id is the tournament id, so matches in the same tournament share an id.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return oddsList.get(groupPosition).getUniqueTournamentId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return oddsList.get(groupPosition).getOdds().get(childPosition).getBookMarkerId();
        }

        /**
         * Ids are not declared stable; group ids repeat within a tournament.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Uses the view-holder pattern: the views are looked up once per inflated row and are
         * recycled through the tag.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OddsItemHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.odds_item_layout, parent, false);
                holder = new OddsItemHolder();
                holder.tournament_name = (TextView) convertView.findViewById(R.id.tournament_name);
                holder.odds_match_time = (TextView) convertView.findViewById(R.id.odds_match_time);
                holder.odds_home_name = (TextView) convertView.findViewById(R.id.odds_home_name);
                holder.odds_match_score = (TextView) convertView.findViewById(R.id.odds_match_score);
                holder.odds_away_name = (TextView) convertView.findViewById(R.id.odds_away_name);
                holder.odds_right = (TextView) convertView.findViewById(R.id.odds_right);
                holder.group_line = convertView.findViewById(R.id.group_line);
                holder.odds_group_item = (LinearLayout) convertView.findViewById(R.id.odds_group_item);


                convertView.setTag(holder);
            } else {
                holder = (OddsItemHolder) convertView.getTag();
            }
            // The divider line is shown above every group except the first.
            if (groupPosition > 0) {
                holder.group_line.setVisibility(View.VISIBLE);
            } else {
                holder.group_line.setVisibility(View.GONE);
            }
            MatchOddsInfoBean.MatchOddsInfo matchOddsInfo = oddsList.get(groupPosition);
            if (matchOddsInfo != null) {
                holder.tournament_name.setText(matchOddsInfo.getUniqueTournamentName());
                String matchTime = matchOddsInfo.getMatchTime();
                // The match time is parsed as yyyy-MM-dd HH:mm and shown as MM-dd HH:mm, dropping
                // the year.
                SimpleDateFormat matchTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat shownFormat = new SimpleDateFormat("MM-dd HH:mm");
                try {
                    Date date = matchTimeFormat.parse(matchTime);
                    holder.odds_match_time.setText(shownFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Team names longer than four characters are cut to their first four; a
                // six-character name shows only its first four characters.
                if (matchOddsInfo.getHomeTeamName().length() > 4) {
                    holder.odds_home_name.setText(matchOddsInfo.getHomeTeamName().substring(0, 4));
                } else {
                    holder.odds_home_name.setText(matchOddsInfo.getHomeTeamName());
                }
                // A null or empty score is shown as "VS".
                if (matchOddsInfo.getMatchScore() != null && !matchOddsInfo.getMatchScore().equals("")) {
                    holder.odds_match_score.setText(matchOddsInfo.getMatchScore());
                } else {
                    holder.odds_match_score.setText("VS");
                }
                if (matchOddsInfo.getAwayTeamName().length() > 4) {
                    holder.odds_away_name.setText(matchOddsInfo.getAwayTeamName().substring(0, 4));
                } else {
                    holder.odds_away_name.setText(matchOddsInfo.getAwayTeamName());
                }

                // The match id is captured once for both click handlers below, which open the same
                // detail page in WebPageActivity.
                final int matchId = matchOddsInfo.getMatchId();
                holder.odds_group_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url", AppUtils.getLiveScoreDetailUrl(matchId, "pl", matchOddsInfo.getHomeTeamId(), matchOddsInfo.getAwayTeamId(),
                                matchOddsInfo.getHomeTeamName(), matchOddsInfo.getAwayTeamName(), matchOddsInfo.getMatchScore(), 0, matchOddsInfo.getMatchTime()));
                        intent.putExtra("title","赔率");
                        getActivity().startActivity(intent);
                    }
                });
                // The right-hand label opens the same page as a tap anywhere on the header.
                holder.odds_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url", AppUtils.getLiveScoreDetailUrl(matchId, "pl", matchOddsInfo.getHomeTeamId(), matchOddsInfo.getAwayTeamId(),
                                matchOddsInfo.getHomeTeamName(), matchOddsInfo.getAwayTeamName(), matchOddsInfo.getMatchScore(), 0, matchOddsInfo.getMatchTime()));
                        intent.putExtra("title","赔率");
                        getActivity().startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            OddsItemListHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.odds_item_list_layout, parent, false);
                holder = new OddsItemListHolder();
                holder.book_marker_name = (TextView) convertView.findViewById(R.id.book_marker_name);
                holder.first_win = (TextView) convertView.findViewById(R.id.first_win);
                holder.first_draw = (TextView) convertView.findViewById(R.id.first_draw);
                holder.first_loss = (TextView) convertView.findViewById(R.id.first_loss);
                holder.last_win = (TextView) convertView.findViewById(R.id.last_win);
                holder.last_draw = (TextView) convertView.findViewById(R.id.last_draw);
                holder.last_loss = (TextView) convertView.findViewById(R.id.last_loss);
                holder.odds_child_item = (LinearLayout) convertView.findViewById(R.id.odds_child_item);
                convertView.setTag(holder);
            } else {
                holder = (OddsItemListHolder) convertView.getTag();
            }
            MatchOddsInfoBean.MatchOdd odds = oddsList.get(groupPosition).getOdds().get(childPosition);

            if (odds != null) {
                holder.book_marker_name.setText(odds.getBookMarkerName());
                // Odds are shown with two decimals, using the default locale's decimal separator.
                holder.first_win.setText(String.format("%.2f",odds.getFirstWin()));
                holder.first_draw.setText(String.format("%.2f",odds.getFirstDraw()));
                holder.first_loss.setText(String.format("%.2f",odds.getFirstLoss()));

                // The change flags are turned into text and compared with "1" and "-1": 1 gives
                // red bold text with an up arrow, -1 gives blue bold text with a down arrow, and
                // any other value gives plain bold text.
                String lastChangeWin = String.valueOf(odds.getLastChangeWin());
                String lastChangeDraw = String.valueOf(odds.getLastChangeDraw());
                String lastChangeLoss = String.valueOf(odds.getLastChangeLoss());

                if (lastChangeWin.equals("1")) {
                    holder.last_win.setText(Html.fromHtml("<font color='#fe0000'><b>" + String.format("%.2f",odds.getLastWin()) + "↑</b></font>"));
                } else if (lastChangeWin.equals("-1")) {
                    holder.last_win.setText(Html.fromHtml("<font color='#007aff'><b>" + String.format("%.2f",odds.getLastWin()) + "↓</b></font>"));
                } else {
                    // "%.02f" gives two decimals, the same as "%.2f" in the other branches.
                    holder.last_win.setText(Html.fromHtml("<b>" + String.format("%.02f",odds.getLastWin()) + "</b>"));
                }
                if (lastChangeDraw.equals("1")) {
                    holder.last_draw.setText(Html.fromHtml("<font color='#fe0000'><b>" + String.format("%.2f",odds.getLastDraw()) + "↑</b></font>"));
                } else if (lastChangeDraw.equals("-1")) {
                    holder.last_draw.setText(Html.fromHtml("<font color='#007aff'><b>" + String.format("%.2f",odds.getLastDraw()) + "↓</b></font>"));
                } else {
                    holder.last_draw.setText(Html.fromHtml("<b>" + String.format("%.2f",odds.getLastDraw()) + "</b>"));
                }
                if (lastChangeLoss.equals("1")) {
                    holder.last_loss.setText(Html.fromHtml("<font color='#fe0000'><b>" + String.format("%.2f",odds.getLastLoss()) + "↑</b></font>"));
                } else if (lastChangeLoss.equals("-1")) {
                    holder.last_loss.setText(Html.fromHtml("<font color='#007aff'><b>" + String.format("%.2f",odds.getLastLoss()) + "↓</b></font>"));
                } else {
                    holder.last_loss.setText(Html.fromHtml("<b>" + String.format("%.2f",odds.getLastLoss()) + "</b>"));
                }
                // The group's match is captured so that a tap on a bookmaker row opens the same
                // detail page as a tap on the header.
                final int matchId = oddsList.get(groupPosition).getMatchId();
                final MatchOddsInfoBean.MatchOddsInfo matchOddsInfo = oddsList.get(groupPosition);
                holder.odds_child_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url", AppUtils.getLiveScoreDetailUrl(matchId, "pl", matchOddsInfo.getHomeTeamId(), matchOddsInfo.getAwayTeamId(),
                                matchOddsInfo.getHomeTeamName(), matchOddsInfo.getAwayTeamName(), matchOddsInfo.getMatchScore(), 0, matchOddsInfo.getMatchTime()));
                        intent.putExtra("title","赔率");
                        getActivity().startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows can be selected; each one also sets its own click listener.
            return true;
        }

        class OddsItemHolder {
            TextView tournament_name, odds_match_time, odds_home_name, odds_match_score, odds_away_name;
            TextView odds_right;
            View group_line;
            LinearLayout odds_group_item;
        }

        class OddsItemListHolder {
            TextView book_marker_name, first_win, first_draw, first_loss, last_win, last_draw, last_loss;
            LinearLayout odds_child_item;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics SDK records the time spent on this
        // page under TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Reloads after a 1000 ms delay. Unlike initListener, an empty or failed response keeps the
     * current list and only stops the spinner.
     */
    @Override
    public void onRefresh() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData(new HttpListener<MatchOddsInfoBean>() {
                    @Override
                    public void onSuccess(MatchOddsInfoBean matchOddsInfoBean) {
                        oddsInfoBean = matchOddsInfoBean;
                        // A null data list counts as length 0, which falls through to stopping the
                        // spinner.
                        int length = oddsInfoBean.getData() != null ? oddsInfoBean.getData().size() : 0;
                        if (length > 0) {
                            // Rebuilding the map clears any filter, so after a refresh every match
                            // is shown again.
                            filter.clear();
                            for (int i = 0; i < length; i++) {
                                filter.put(String.valueOf(oddsInfoBean.getData().get(i).getUniqueTournamentId()),
                                        new FilterMatch(oddsInfoBean.getData().get(i).getUniqueTournamentId(),
                                                oddsInfoBean.getData().get(i).getUniqueTournamentName()));
                            }
                            source_list = oddsInfoBean.getData();
                            adapter_filter.clear();
                            // Uses the adapter created by initListener; it still holds
                            // adapter_filter, which is emptied and refilled here instead of being
                            // replaced.
                            oddsAdapter.notifyDataSetChanged();
                            for(int i = 0; i < source_list.size();i++){
                                adapter_filter.add(source_list.get(i));
                            }
                            // Re-adds the list view and re-registers this fragment as the refresh
                            // listener, both of which the first load already did.
                            _container_lin.removeAllViews();
                            _container_lin.addView(_MainView);
                            swip_odds.setOnRefreshListener(Odds.this);

                            oddsAdapter.notifyDataSetChanged();
                            for (int i = 0; i < adapter_filter.size(); i++) {
                                odds_list.expandGroup(i);
                            }
                        }
                        // The spinner is stopped on every outcome, including success with no data.
                        swip_odds.setRefreshing(false);
                    }

                    @Override
                    public void onCodeError(int code, String msg) {
                        swip_odds.setRefreshing(false);
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        swip_odds.setRefreshing(false);
                    }

                    @Override
                    public void onException(Exception e) {
                        swip_odds.setRefreshing(false);
                    }
                });
            }
        }, 1000);
    }
}
