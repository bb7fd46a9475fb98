/*
 * Shows the standings for one tournament. After the activity is created, it builds three content
 * views from the root layout: a league table with a colour legend grid, an expandable cup list and
 * a no-data view. It then requests the standings for uniqueTournamentId. On a reply, initListener
 * clears the container and puts the matching view in it. A pull to refresh waits one second and
 * requests again through a second listener. That listener only replaces adapters in the view
 * already shown and stops both spinners. integralInfo, map and map_list are shared between the
 * listeners and the adapters, and initView relies on onCreateView having stored _RootView and
 * inflater.
 */
package com.ralrarix.soccermaster.fragment.matches;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.IntegralInfoBean;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.CircleTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 比赛信息-积分
 */

public class MatchesIntegral extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Standings tab for one tournament. The server's leagueOrCup value picks the layout: 1 shows a
     * league table with a colour legend, 2 shows cup rounds in an expandable list. Every request
     * made here is tagged with this fragment, so that destroying it cancels its own requests only.
     */
    public static final String TAG = "MatchesIntegral";
    /**
     * Header row and divider above the league table. They are made visible only for a league reply
     * and hidden for cup and no-data views.
     */
    private LinearLayout integral_top;
    private View line_top;
    private GridView gridView;
    private ListView scoreboard_list;
    /**
     * Latest reply. Each successful first load, reload or refresh replaces it before any branch
     * runs.
     */
    private IntegralInfoBean integralInfo;
    private IntegralAdapter integralAdapter;
    private ExpandableListView integral_list;
    private MarkAdapter markAdapter;
    /**
     * Inflater stored by onCreateView. initView and MarkAdapter both use it, so neither can run
     * before onCreateView.
     */
    private LayoutInflater inflater;
    /**
     * The three content views are inflated once in initView and reused. At most one of them sits
     * inside _container_lin at a time, because every swap first calls removeAllViews.
     */
    private View reload, _MainView, _CupView, _NoDataView;
    View _RootView;
    private ViewGroup _container_lin;
    /**
     * Refresh layouts inside the league view and the cup view. Both are given this fragment as
     * listener, but only after a first reply of the matching kind.
     */
    private SwipeRefreshLayout swipeRefreshLayout, cup_swip;
    /**
     * Built when the fragment is constructed and bound to that thread's looper. onRefresh uses it
     * to delay its request, and onDestroy drops anything still queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Legend entries shown by MarkAdapter. They are rebuilt from map on each first load or reload
     * of league data.
     */
    private List<MyColor> map_list = new ArrayList<>();
    /**
     * Sent as the "uniquetuid" query value. Set by the one-argument constructor or restored from
     * the arguments in onCreate.
     */
    long uniqueTournamentId;
    /**
     * Promotion name to colour code. Because initListener checks containsKey before putting, the
     * first colour seen for a name wins: rows "A"/"#FF0000" then "A"/"#00FF00" leave A red.
     */
    private HashMap<String, String> map = new HashMap<>();
    private CupListViewAdapter cupListViewAdapter;

    /**
     * The system uses this empty constructor when it recreates the fragment. onCreate then reads
     * uniqueTournamentId back from the arguments bundle.
     */
    public MatchesIntegral() {
    }

    /**
     * Lint is silenced because the system does not call this constructor on recreation. The id
     * passed here is kept in the arguments, which outlast this instance.
     */
    @SuppressLint("ValidFragment")
    public MatchesIntegral(long uniqueTournamentId) {
        this.uniqueTournamentId = uniqueTournamentId;
        // The bundle key must match the key onCreate reads, or a recreated fragment gets id 0.
        Bundle args = new Bundle();
        args.putLong("uniqueTournamentId", uniqueTournamentId);
        setArguments(args);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. initView later looks up container_lin and the header views in
        // this root.
        _RootView = inflater.inflate(R.layout.scoreboard_layout, null);
        // Kept for initView and MarkAdapter, which inflate outside this method.
        this.inflater = inflater;
        return _RootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the empty constructor was used without setArguments.
        // uniqueTournamentId then stays 0.
        if (getArguments() != null) {
            uniqueTournamentId = getArguments().getLong("uniqueTournamentId");
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending refresh and the requests in flight end with the fragment.
        handler.removeCallbacksAndMessages(null);
        // The tag matches the `this` passed to sendStringRequestByGet in initData, so requests
        // from other screens are left alone.
        VolleyUtil.getInstance().cancelAllByTag(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because both the root view and the activity exist by now. initView uses
        // _RootView, inflater and getActivity().
        initView();

    }

    public void initView() {

        _container_lin = (ViewGroup) _RootView.findViewById(R.id.container_lin);

        integral_top = (LinearLayout) _RootView.findViewById(R.id.integral_top);
        line_top = _RootView.findViewById(R.id.line_top);

        // The three content views are inflated without a parent. They get one when a listener adds
        // them to _container_lin.
        _MainView = inflater.inflate(R.layout.scoreboard_layout_list, null);
        _CupView = inflater.inflate(R.layout.integral_layout, null);
        _NoDataView = inflater.inflate(R.layout.no_data_layout, null);
        scoreboard_list = (ListView) _MainView.findViewById(R.id.scoreboard_list);
        gridView = (GridView) _MainView.findViewById(R.id.integral_gv);
        // The league and cup layouts reuse the id "swip", so each is looked up in its own inflated
        // view.
        swipeRefreshLayout = (SwipeRefreshLayout) _MainView.findViewById(R.id.swip);

        cup_swip = (SwipeRefreshLayout) _CupView.findViewById(R.id.swip);
        integral_list = (ExpandableListView) _CupView.findViewById(R.id.integral_list);
        reload = _NoDataView.findViewById(R.id.reload);
        // Tapping the no-data view loads again.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload goes through initListener, so a good reply swaps the right view back in
                // and rewires refresh.
                initData(initListener);
            }
        });
        // The first load uses initListener, which, unlike the refresh listener, picks and attaches
        // the content view.
        initData(initListener);

        // Returning true consumes group clicks. The rounds that onSuccess expands therefore cannot
        // be collapsed by tapping.
        integral_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

    }

    public void initData(HttpListener<IntegralInfoBean> initListener) {
        // GET query with action=integral and the tournament id in decimal. The caller picks the
        // listener: initListener for first load and reload, an inline one for refresh.
        Map<String, String> params = new HashMap<>();
        params.put("action", "integral");
        params.put("uniquetuid", String.valueOf(uniqueTournamentId));
        VolleyUtil.sendStringRequestByGet(getActivity(), this, params, IntegralInfoBean.class, initListener);
    }

    /**
     * Listener for the first load and for reload. It decides the layout, wires the matching
     * refresh layout and builds the legend.
     */
    HttpListener<IntegralInfoBean> initListener = new HttpListener<IntegralInfoBean>() {

        @Override
        public void onSuccess(IntegralInfoBean bean) {
            integralInfo = bean;
            // A reply with no data goes straight to the no-data view.
            if (bean.getData() != null) {
                // Values other than 1 or 2 change nothing, so whatever view was showing stays.
                switch (integralInfo.getData().getLeagueOrCup()) {
                    case 1:
                        //联赛
                        _container_lin.removeAllViews();
                        _container_lin.addView(_MainView);
                        // Wiring happens only here, so pull to refresh on the league view works
                        // only after a league reply.
                        swipeRefreshLayout.setOnRefreshListener(MatchesIntegral.this);
                        integral_top.setVisibility(View.VISIBLE);
                        line_top.setVisibility(View.VISIBLE);
                        // Assumes the totalIntegrals list is non-null whenever the kind is 1. An
                        // empty list falls to noData.
                        int teamCount = bean.getData().getTotalIntegrals().size();
                        if (teamCount > 0) {
                            integralAdapter = new IntegralAdapter(integralInfo.getData().getTotalIntegrals(), getActivity());
                            scoreboard_list.setAdapter(integralAdapter);

                            // Collects one legend entry per distinct non-null promotion name that has a colour.
                            for (int i = 0; i < teamCount; i++) {
                                if (integralInfo.getData().getTotalIntegrals().get(i).getPromotionName() != null && integralInfo.getData().getTotalIntegrals().get(i).getColorCode() != null && !map.containsKey(integralInfo.getData().getTotalIntegrals().get(i).getPromotionName())) {
                                    map.put(integralInfo.getData().getTotalIntegrals().get(i).getPromotionName(), integralInfo.getData().getTotalIntegrals().get(i).getColorCode());
                                }
                            }

                            // Cleared so a reload does not duplicate legend cells. The refill
                            // follows HashMap iteration order, not table order.
                            map_list.clear();
                            for (Map.Entry<String, String> entry : map.entrySet()) {
                                map_list.add(new MyColor(entry.getKey(), entry.getValue()));
                            }

                            // A fresh adapter reads map_list as it stands now.
                            markAdapter = new MarkAdapter();
                            gridView.setAdapter(markAdapter);
                        } else {
                            noData();
                        }
                        break;

                    case 2:
                        //杯赛
                        integral_top.setVisibility(View.GONE);
                        line_top.setVisibility(View.GONE);
                        // Same clear-then-add rule as the league branch, so _CupView never has two
                        // parents.
                        _container_lin.removeAllViews();
                        _container_lin.addView(_CupView);
                        cup_swip.setOnRefreshListener(MatchesIntegral.this);
                        // One group per round entry. An empty list shows the no-data view instead.
                        int cupSize = integralInfo.getData().getCupIntegrals().size();
                        if (cupSize > 0) {
                            cupListViewAdapter = new CupListViewAdapter(integralInfo.getData().getCupIntegrals());
                            integral_list.setAdapter(cupListViewAdapter);
                            // Every group is expanded so all rounds show their rows at once.
                            // setSelectedGroup(0) then scrolls back to the first round.
                            for (int i = 0; i < cupSize; i++) {
                                integral_list.expandGroup(i);
                            }
                            integral_list.setSelectedGroup(0);
                        } else {
                            noData();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                noData();
            }
        }

        // Failures on the first load show the no-data view, which loads again when tapped.
        @Override
        public void onCodeError(int code, String msg) {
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

    public void noData() {
        // The header is hidden because the no-data view has no table columns under it.
        integral_top.setVisibility(View.GONE);
        line_top.setVisibility(View.GONE);
        // Removing all views also takes the refresh layouts off screen. The reload view is then
        // the only way to load again.
        _container_lin.removeAllViews();

        // Full-size params with a centring rule, set on each call before the view is added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _NoDataView.setLayoutParams(layoutParams);
        _container_lin.addView(_NoDataView);
    }

    @Override
    public void onRefresh() {
        // The request is sent one second after the pull. onDestroy removes this runnable if the
        // fragment goes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unlike initListener, this listener never swaps the container or rebuilds the
                // legend. It only replaces the adapter of the view already attached.
                initData(new HttpListener<IntegralInfoBean>() {
                    @Override
                    public void onSuccess(IntegralInfoBean bean) {
                        integralInfo = bean;
                        // Both spinners are stopped because it is not known which layout started
                        // the refresh.
                        if (bean.getData() == null) {
                            swipeRefreshLayout.setRefreshing(false);
                            cup_swip.setRefreshing(false);
                            noData();
                            return;
                        }
                        switch (integralInfo.getData().getLeagueOrCup()) {
                            case 1:
                                //联赛
                                integral_top.setVisibility(View.VISIBLE);
                                line_top.setVisibility(View.VISIBLE);
                                // Only the spinner of the league view is stopped in this branch,
                                // and only the cup one below.
                                swipeRefreshLayout.setRefreshing(false);
                                int teamCount = bean.getData().getTotalIntegrals().size();
                                // A new adapter replaces the old one, so the table shows the new
                                // rows without a notify call.
                                if (teamCount > 0) {
                                    integralAdapter = new IntegralAdapter(integralInfo.getData().getTotalIntegrals(), getActivity());
                                    scoreboard_list.setAdapter(integralAdapter);

                                } else {
                                    // The spinner was already stopped above, so the no-data view
                                    // does not leave a spinner running off screen.
                                    noData();
                                }
                                break;

                            case 2:
                                //杯赛
                                integral_top.setVisibility(View.GONE);
                                line_top.setVisibility(View.GONE);
                                cup_swip.setRefreshing(false);
                                int cupSize = integralInfo.getData().getCupIntegrals().size();
                                // Same rebuild as in initListener: new adapter, every round
                                // expanded, scrolled to the first.
                                if (cupSize > 0) {
                                    cupListViewAdapter = new CupListViewAdapter(integralInfo.getData().getCupIntegrals());
                                    integral_list.setAdapter(cupListViewAdapter);
                                    for (int i = 0; i < cupSize; i++) {
                                        integral_list.expandGroup(i);
                                    }
                                    integral_list.setSelectedGroup(0);
                                } else {
                                    noData();
                                }
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onCodeError(int code, String msg) {
                        // On any failure both spinners stop and the last content stays on screen.
                        swipeRefreshLayout.setRefreshing(false);
                        cup_swip.setRefreshing(false);

                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        swipeRefreshLayout.setRefreshing(false);
                        cup_swip.setRefreshing(false);
                    }

                    @Override
                    public void onException(Exception e) {
                        swipeRefreshLayout.setRefreshing(false);
                        cup_swip.setRefreshing(false);
                    }
                });

            }
        }, 1000);

    }

    //杯赛adapter

    class CupListViewAdapter extends BaseExpandableListAdapter {

        /**
         * One group per round entry. Its children are either group-stage table rows or match rows,
         * chosen per group by isCupGroupStage.
         */
        private List<IntegralInfoBean.CupIntegralsInfo> cupIntegralsInfos;
        /**
         * Taken from the activity when the adapter is built, so it must be created while the
         * fragment is attached.
         */
        private LayoutInflater mInflater = getActivity().getLayoutInflater();

        public CupListViewAdapter(List<IntegralInfoBean.CupIntegralsInfo> cupIntegralsInfos) {
            this.cupIntegralsInfos = cupIntegralsInfos;
        }

        @Override
        public int getGroupCount() {
            return cupIntegralsInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count is the sum of the three lists, so all three must be non-null. For
            // example, 0 knockout, 4 table and 0 qualifier entries give 4 children.
            return cupIntegralsInfos.get(groupPosition).getKnockoutMatches().size()
                    + cupIntegralsInfos.get(groupPosition).getTotalIntegrals().size()
                    + cupIntegralsInfos.get(groupPosition).getQualifierMatches().size();

        }

        @Override
        public Object getGroup(int groupPosition) {
            return cupIntegralsInfos.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // getChildView reads the lists itself, so nothing here goes through getChild.
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every id is 0. hasStableIds returns false, so the list does not rely on these ids.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            CupGroupHolder cupGroupHolder;
            // View-holder reuse: findViewById runs only when a row is first inflated, and recycled
            // rows get their holder back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.group_item_layout_1, parent, false);
                cupGroupHolder = new CupGroupHolder();
                cupGroupHolder.integral_round_num = (TextView) convertView.findViewById(R.id.integral_round_num);
                cupGroupHolder.integral_child_top = (LinearLayout) convertView.findViewById(R.id.integral_child_top);
                cupGroupHolder.integral_line_view = convertView.findViewById(R.id.integral_line_view);

                convertView.setTag(cupGroupHolder);
            } else {
                cupGroupHolder = (CupGroupHolder) convertView.getTag();
            }

            //积分板
            if (cupIntegralsInfos.get(groupPosition).isCupGroupStage()) {
                // Visibility is set in both branches because a recycled group view may come from a
                // round of the other kind. Group-stage rounds also show the column header and get
                // "积分榜" appended to the round name.
                cupGroupHolder.integral_child_top.setVisibility(View.VISIBLE);
                cupGroupHolder.integral_line_view.setVisibility(View.VISIBLE);
                cupGroupHolder.integral_round_num.setText(cupIntegralsInfos.get(groupPosition).getCupRoundName() + "积分榜");
            } else {
                cupGroupHolder.integral_round_num.setText(cupIntegralsInfos.get(groupPosition).getCupRoundName());
                cupGroupHolder.integral_child_top.setVisibility(View.GONE);
                cupGroupHolder.integral_line_view.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // One layout holds both a table row and a match row. Each bind shows one and hides the
            // other.
            IntegralMatchHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.intrgral_item_layout, parent, false);

                holder = new IntegralMatchHolder();

                holder.integral_child_item = (LinearLayout) convertView.findViewById(R.id.scoreboard_list_item);
                holder.position_total = (CircleTextView) convertView.findViewById(R.id.position_total);
                holder.position_total_txt = (TextView) convertView.findViewById(R.id.position_total_txt);
                holder.team_name = (TextView) convertView.findViewById(R.id.team_name);
                holder.match_num = (TextView) convertView.findViewById(R.id.match_num);
                holder.win_total = (TextView) convertView.findViewById(R.id.win_total);
                holder.draw_total = (TextView) convertView.findViewById(R.id.draw_total);
                holder.loss_total = (TextView) convertView.findViewById(R.id.loss_total);
                holder.points_total = (TextView) convertView.findViewById(R.id.points_total);
                holder.team_icon = (ImageView) convertView.findViewById(R.id.team_icon);

                holder.match_child_item = (LinearLayout) convertView.findViewById(R.id.match_child_item);
                holder.cup_round = (TextView) convertView.findViewById(R.id.cup_round);
                holder.cup_child_time = (TextView) convertView.findViewById(R.id.cup_child_time);
                holder.cup_child_home = (TextView) convertView.findViewById(R.id.cup_child_home);
                holder.cup_child_score = (TextView) convertView.findViewById(R.id.cup_child_score);
                holder.cup_child_away = (TextView) convertView.findViewById(R.id.cup_child_away);
                holder.cup_home_team_icon = (ImageView) convertView.findViewById(R.id.cup_home_team_icon);
                holder.cup_away_team_icon = (ImageView) convertView.findViewById(R.id.cup_away_team_icon);
                convertView.setTag(holder);

            } else {
                holder = (IntegralMatchHolder) convertView.getTag();
            }

            //积分板
            if (cupIntegralsInfos.get(groupPosition).isCupGroupStage()) {
                // In a group-stage round, the child position is used directly as an index into
                // totalIntegrals.
                holder.integral_child_item.setVisibility(View.VISIBLE);
                holder.match_child_item.setVisibility(View.GONE);
                if (cupIntegralsInfos.get(groupPosition).getTotalIntegrals().size() > 0) {
                    // This local shadows the fragment's integralInfo field inside this block.
                    IntegralInfoBean.TeamIntegralInfo integralInfo = cupIntegralsInfos.get(groupPosition).getTotalIntegrals().get(childPosition);
                    holder.position_total_txt.setText(String.valueOf(integralInfo.getPositionTotal()));
                    // toString needs a non-null team name.
                    holder.team_name.setText(integralInfo.getTeamName().toString());
                    holder.match_num.setText(String.valueOf(integralInfo.getMatchesTotal()));
                    holder.win_total.setText(String.valueOf(integralInfo.getWinTotal()));
                    holder.draw_total.setText(String.valueOf(integralInfo.getDrawTotal()));
                    holder.loss_total.setText(String.valueOf(integralInfo.getLossTotal()));
                    holder.points_total.setText(String.valueOf(integralInfo.getPointsTotal()));

                    LoadingImgUtil.loadLiveScoreImg(String.format("http://img.soccerdata.example/datacenter/smteams/%d.png",
                            integralInfo.getTeamId()), holder.team_icon);

                    //晋级取消原本的样式，使用自身返回颜色
                    switch (integralInfo.getPromotionType()) {
                        // Type -1 and type 1 use fixed row backgrounds with the colour circle
                        // hidden and a white position number. Type 0 uses a white row and colours
                        // the circle from colorCode when one is given.
                        case -1:
                            holder.integral_child_item.setBackgroundColor(getResources().getColor(R.color.integral_bg_color));
                            holder.position_total.setVisibility(View.INVISIBLE);
                            holder.position_total_txt.setTextColor(getActivity().getResources().getColor(R.color.white));
                            break;

                        case 0:
                            holder.integral_child_item.setBackgroundColor(getResources().getColor(R.color.white));
                            if (integralInfo.getColorCode() != null) {
                                holder.position_total.setVisibility(View.VISIBLE);
                                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB".
                                // For example, "#4CAF50" gives a green circle, and an unknown
                                // string throws IllegalArgumentException.
                                holder.position_total.setBackgroundColor(Color.parseColor(integralInfo.getColorCode()));
                                holder.position_total_txt.setTextColor(getActivity().getResources().getColor(R.color.white));
                            } else {
                                holder.position_total.setVisibility(View.INVISIBLE);
                                holder.position_total_txt.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
                            }
                            break;

                        case 1:
                            holder.integral_child_item.setBackgroundColor(getResources().getColor(R.color.goals_item_color));
                            holder.position_total.setVisibility(View.INVISIBLE);
                            holder.position_total_txt.setTextColor(getActivity().getResources().getColor(R.color.white));

                            break;
                        default:

                            break;

                    }

                    // Type 0 rows are white, so their text is dark. Every other type gets white
                    // text on the coloured row. points_total keeps whatever colour its layout or
                    // an earlier bind set.
                    if (integralInfo.getPromotionType() == 0) {
                        holder.team_name.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
                        holder.match_num.setTextColor(getActivity().getResources().getColor(R.color.common_txt_color));
                        holder.win_total.setTextColor(getActivity().getResources().getColor(R.color.common_txt_color));
                        holder.draw_total.setTextColor(getActivity().getResources().getColor(R.color.common_txt_color));
                        holder.loss_total.setTextColor(getActivity().getResources().getColor(R.color.common_txt_color));
                    } else {
                        holder.team_name.setTextColor(getActivity().getResources().getColor(R.color.white));
                        holder.match_num.setTextColor(getActivity().getResources().getColor(R.color.white));
                        holder.win_total.setTextColor(getActivity().getResources().getColor(R.color.white));
                        holder.draw_total.setTextColor(getActivity().getResources().getColor(R.color.white));
                        holder.loss_total.setTextColor(getActivity().getResources().getColor(R.color.white));
                    }
                }
            } else {
                //比赛列表
                holder.integral_child_item.setVisibility(View.GONE);
                holder.match_child_item.setVisibility(View.VISIBLE);
                // Both sizes are read per bind to split the child positions between the two match
                // lists.
                int qSize = cupIntegralsInfos.get(groupPosition).getQualifierMatches().size();
                int kSize = cupIntegralsInfos.get(groupPosition).getKnockoutMatches().size();
                IntegralInfoBean.MatchInfo matchInfo;
                // Qualifier matches come first, then knockout matches, one per child.
                if (childPosition < qSize) {
                    matchInfo = cupIntegralsInfos.get(groupPosition).getQualifierMatches().get(childPosition);
                    // Round number 0 hides the round label, but its text is still set to "0".
                    if (matchInfo.getCupRoundNo() == 0) {
                        holder.cup_round.setVisibility(View.GONE);
                    } else {
                        holder.cup_round.setVisibility(View.VISIBLE);
                    }
                    holder.cup_round.setText(String.valueOf(matchInfo.getCupRoundNo()));
                    String time = matchInfo.getMatchTime();
                    // Both formats are built on each bind. The stored "yyyy-MM-dd HH:mm" time is
                    // shown as "MM-dd HH:mm", which drops the year.
                    SimpleDateFormat matchTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    SimpleDateFormat shownFormat = new SimpleDateFormat("MM-dd HH:mm");
                    try {
                        Date date = matchTimeFormat.parse(time);
                        holder.cup_child_time.setText(shownFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.cup_child_home.setText(matchInfo.getHomeTeamName());
                    // A score like "2:1" is shown as "2-1". A null or empty score shows "VS".
                    if (matchInfo.getMatchScore() != null && !matchInfo.getMatchScore().equals("")) {
                        String score = matchInfo.getMatchScore().replace(":", "-");
                        holder.cup_child_score.setText(score);
                    } else {
                        holder.cup_child_score.setText("VS");
                    }
                    holder.cup_child_away.setText(matchInfo.getAwayTeamName());
                    // Both team badges are loaded by the team's numeric id put into the image
                    // address.
                    LoadingImgUtil.loadLiveScoreImg(String.format("http://img.soccerdata.example/datacenter/smteams/%d.png",
                            matchInfo.getHomeTeamId()), holder.cup_home_team_icon);

                    LoadingImgUtil.loadLiveScoreImg(String.format("http://img.soccerdata.example/datacenter/smteams/%d.png",
                            matchInfo.getAwayTeamId()), holder.cup_away_team_icon);

                }
                // Knockout children follow the qualifiers. With qSize 3 and kSize 2, children 3
                // and 4 map to knockout entries 0 and 1.
                if (childPosition >= qSize && kSize > 0) {
                    matchInfo = cupIntegralsInfos.get(groupPosition).getKnockoutMatches().get(childPosition - qSize);
                    if (matchInfo.getCupRoundNo() == 0) {
                        holder.cup_round.setVisibility(View.GONE);
                    } else {
                        holder.cup_round.setVisibility(View.VISIBLE);
                    }
                    holder.cup_round.setText(String.valueOf(matchInfo.getCupRoundNo()));
                    String time = matchInfo.getMatchTime();
                    SimpleDateFormat matchTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    SimpleDateFormat shownFormat = new SimpleDateFormat("MM-dd HH:mm");
                    try {
                        Date date = matchTimeFormat.parse(time);
                        holder.cup_child_time.setText(shownFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.cup_child_home.setText(matchInfo.getHomeTeamName());
                    if (matchInfo.getMatchScore() != null && !matchInfo.getMatchScore().equals("")) {
                        String score = matchInfo.getMatchScore().replace(":", "-");
                        holder.cup_child_score.setText(score);
                    } else {
                        holder.cup_child_score.setText("VS");
                    }
                    holder.cup_child_away.setText(matchInfo.getAwayTeamName());
                    LoadingImgUtil.loadLiveScoreImg(String.format("http://img.soccerdata.example/datacenter/smteams/%d.png",
                            matchInfo.getHomeTeamId()), holder.cup_home_team_icon);

                    LoadingImgUtil.loadLiveScoreImg(String.format("http://img.soccerdata.example/datacenter/smteams/%d.png",
                            matchInfo.getAwayTeamId()), holder.cup_away_team_icon);
                }

            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children cannot be selected, so taps on table or match rows do nothing.
            return false;
        }

        /**
         * Views of a round header, kept in the group view's tag.
         */
        class CupGroupHolder {
            TextView integral_round_num;
            LinearLayout integral_child_top;
            View integral_line_view;
        }

        /**
         * Views of both child row kinds. Which half is visible depends on the round.
         */
        class IntegralMatchHolder {
            LinearLayout integral_child_item;
            CircleTextView position_total;
            TextView position_total_txt;
            TextView team_name;
            TextView match_num;
            TextView win_total;
            TextView draw_total;
            TextView loss_total;
            TextView points_total;
            ImageView team_icon;

            LinearLayout match_child_item;
            TextView cup_round;
            TextView cup_child_time;
            TextView cup_child_home;
            TextView cup_child_score;
            TextView cup_child_away;

            ImageView cup_home_team_icon;
            ImageView cup_away_team_icon;

        }
    }


    /**
     * Adapter over the league table rows. The row count is the size of the list given to it.
     */
    class IntegralAdapter extends BaseAdapter {
        private List<IntegralInfoBean.TeamIntegralInfo> totalIntegrals;
        private Context context;

        public IntegralAdapter(List<IntegralInfoBean.TeamIntegralInfo> totalIntegrals, Context context) {
            this.totalIntegrals = totalIntegrals;
            this.context = context;
        }

        @Override
        public int getCount() {
            return totalIntegrals.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return totalIntegrals.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Fetched from the activity on every call, so binding needs the fragment to be
            // attached.
            LayoutInflater mInflater = getActivity().getLayoutInflater();
            IntegralHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.scoreboard_item_layout, parent, false);

                holder = new IntegralHolder();
                holder.scoreboard_list_item = (LinearLayout) convertView.findViewById(R.id.scoreboard_list_item);
                holder.position_total = (CircleTextView) convertView.findViewById(R.id.position_total);
                holder.position_total_txt = (TextView) convertView.findViewById(R.id.position_total_txt);
                holder.team_name = (TextView) convertView.findViewById(R.id.team_name);
                holder.match_num = (TextView) convertView.findViewById(R.id.match_num);
                holder.win_total = (TextView) convertView.findViewById(R.id.win_total);
                holder.draw_total = (TextView) convertView.findViewById(R.id.draw_total);
                holder.loss_total = (TextView) convertView.findViewById(R.id.loss_total);
                holder.points_total = (TextView) convertView.findViewById(R.id.points_total);
                holder.team_icon = (ImageView) convertView.findViewById(R.id.team_icon);
                convertView.setTag(holder);

            } else {
                holder = (IntegralHolder) convertView.getTag();
            }
            holder.position_total_txt.setText(String.valueOf(totalIntegrals.get(position).getPositionTotal()));
            // toString needs a non-null team name.
            holder.team_name.setText(totalIntegrals.get(position).getTeamName().toString());
            holder.match_num.setText(String.valueOf(totalIntegrals.get(position).getMatchesTotal()));
            holder.win_total.setText(String.valueOf(totalIntegrals.get(position).getWinTotal()));
            holder.draw_total.setText(String.valueOf(totalIntegrals.get(position).getDrawTotal()));
            holder.loss_total.setText(String.valueOf(totalIntegrals.get(position).getLossTotal()));
            holder.points_total.setText(String.valueOf(totalIntegrals.get(position).getPointsTotal()));

            // The team badge is loaded by team id for each bound row.
            LoadingImgUtil.loadLiveScoreImg(String.format("http://img.soccerdata.example/datacenter/smteams/%d.png",
                    totalIntegrals.get(position).getTeamId()), holder.team_icon);

            // A row with a colour code is painted that colour with all text white, for example
            // "#3F51B5" giving a blue row. A row without one gets a white background with dark
            // text. The circle is hidden in both cases.
            if (totalIntegrals.get(position).getColorCode() != null) {
                holder.position_total.setVisibility(View.INVISIBLE);
                holder.scoreboard_list_item.setBackgroundColor(Color.parseColor(totalIntegrals.get(position).getColorCode()));
                holder.position_total_txt.setTextColor(getActivity().getResources().getColor(R.color.white));
                holder.team_name.setTextColor(getActivity().getResources().getColor(R.color.white));
                holder.match_num.setTextColor(getActivity().getResources().getColor(R.color.white));
                holder.win_total.setTextColor(getActivity().getResources().getColor(R.color.white));
                holder.draw_total.setTextColor(getActivity().getResources().getColor(R.color.white));
                holder.loss_total.setTextColor(getActivity().getResources().getColor(R.color.white));
                holder.points_total.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {

                holder.position_total.setVisibility(View.INVISIBLE);
                holder.scoreboard_list_item.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                holder.position_total_txt.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
                holder.team_name.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
                holder.match_num.setTextColor(getActivity().getResources().getColor(R.color.common_txt_color));
                holder.win_total.setTextColor(getActivity().getResources().getColor(R.color.common_txt_color));
                holder.draw_total.setTextColor(getActivity().getResources().getColor(R.color.common_txt_color));
                holder.loss_total.setTextColor(getActivity().getResources().getColor(R.color.common_txt_color));
                holder.points_total.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
            }

            return convertView;
        }

        class IntegralHolder {
            LinearLayout scoreboard_list_item;
            CircleTextView position_total;
            TextView position_total_txt;
            TextView team_name;
            TextView match_num;
            TextView win_total;
            TextView draw_total;
            TextView loss_total;
            TextView points_total;
            ImageView team_icon;
        }
    }

    /**
     * Legend grid. It reads map_list live rather than keeping its own copy.
     */
    class MarkAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return map_list.size();
        }

        @Override
        public Object getItem(int position) {
            return map_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Uses the fragment's stored inflater and inflates without a parent.
                convertView = inflater.inflate(R.layout.integral_gv_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.promotion_name);
                viewHolder.mycolor = (TextView) convertView.findViewById(R.id.text_bg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(map_list.get(position).getName());
            // The cell shows the promotion's colour. parseColor throws on a colour string it does
            // not understand.
            viewHolder.mycolor.setBackgroundColor(Color.parseColor(map_list.get(position).getColor()));
            return convertView;
        }
    }

    /**
     * Holds the name label and colour swatch of one legend cell.
     */
    class ViewHolder {
        public TextView name;
        public TextView mycolor;

    }

    /**
     * A promotion name paired with its colour code, copied from one map entry for the legend list.
     */
    class MyColor {

        String name;
        String color;

        public MyColor(String name, String color) {
            this.name = name;
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
