/*
 * Shows the match schedule of one tournament in an expandable list, fetched by a GET request keyed
 * on the tournament id. onCreateView keeps the inflater and an empty root, and onActivityCreated
 * then inflates the list and no-data views and starts the load, so that order is required. The
 * first-load listener puts either the list or the no-data view into the root. Following the
 * response's leagueOrCup value, it builds a league adapter (rounds as groups, current rounds
 * expanded) or a cup adapter (cup rounds as groups, all expanded). Pull-to-refresh waits one
 * second, fetches again and feeds the new lists into the adapters the first load built.
 */
package com.ralrarix.soccermaster.fragment.matches;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.TournamentMatchInfoBean;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赛事赛程
 */

public class MatchesTournamentMatch extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Tournament id sent as uniquetuid in every request; it stays 0 when the fragment has no
     * arguments.
     */
    long uniqueTournamentId;
    /**
     * Passed to VolleyUtil with each request.
     */
    public static final String TAG = "MatchesTournamentMatch";
    /**
     * League and cup adapters are created on the first successful load; a refresh only swaps the
     * lists they hold.
     */
    private ExpandableListViewAdapter expandableListViewAdapter;
    private CupListViewAdapter cupListViewAdapter;
    private ExpandableListView tournament_matches;
    /**
     * Latest parsed response; each successful load or refresh replaces it.
     */
    private TournamentMatchInfoBean tournamentMatchInfoBean;
    private View _MainView;
    private View _NoDataView;
    /**
     * Root from onCreateView; after a load it holds either _MainView or _NoDataView, swapped by
     * removeAllViews followed by addView.
     */
    private ViewGroup _RootView;
    private View reload;
    /**
     * Kept from onCreateView because initView inflates its views later, in onActivityCreated.
     */
    private LayoutInflater inflater;
    private SwipeRefreshLayout swip_matches;
    /**
     * Created with the fragment, so it posts to the looper of the thread that builds it; onRefresh
     * uses it to delay the reload.
     */
    private Handler handler = new Handler();

    public MatchesTournamentMatch() {

    }

    /**
     * Only this constructor sets uniqueTournamentId, and keeps it in the arguments. An instance
     * re-created with the no-argument constructor reads it back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public MatchesTournamentMatch(long uniqueTournamentId) {
        this.uniqueTournamentId = uniqueTournamentId;
        Bundle args = new Bundle();
        args.putLong("uniqueTournamentId", uniqueTournamentId);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with no parent; the root starts empty and gets its child only when the first
        // response arrives.
        _RootView = (ViewGroup) inflater.inflate(R.layout.matches_layout, null);
        return _RootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Restores the id for an instance made by the no-argument constructor.
            uniqueTournamentId = getArguments().getLong("uniqueTournamentId");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView relies on the inflater stored in onCreateView, which runs before this callback,
        // and on getActivity for the request.
        initView();
    }

    public void initView(){
        // Both views are built once here and reused; the root shows one or the other.
        _MainView = inflater.inflate(R.layout.matches_layout_list, null);
        _NoDataView = inflater.inflate(R.layout.no_data_layout,null);
        tournament_matches = (ExpandableListView) _MainView.findViewById(R.id.tournament_matches);
        swip_matches = (SwipeRefreshLayout) _MainView.findViewById(R.id.swip_matches);
        reload = _NoDataView.findViewById(R.id.reload);
        // Tapping the no-data view loads again.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(initListener);
            }
        });
        // First load; pull-to-refresh is attached only if this one succeeds with data.
        initData(initListener);
    }


    /**
     * Sends a GET with action=match and uniquetuid set to the tournament id, parsed into
     * TournamentMatchInfoBean and reported to the given listener, so first load and refresh share
     * the request but react differently.
     */
    public void initData(HttpListener<TournamentMatchInfoBean> initListener){
        Map<String,String> params = new HashMap<>();
        params.put("action","match");
        params.put("uniquetuid", String.valueOf(uniqueTournamentId));
        VolleyUtil.sendStringRequestByGet(getActivity(),TAG,params, TournamentMatchInfoBean.class,initListener);
    }

    /**
     * Listener for the first load only. Its error callbacks show the no-data view, which loads
     * again when tapped.
     */
    HttpListener<TournamentMatchInfoBean> initListener = new HttpListener<TournamentMatchInfoBean>() {
        @Override
        public void onSuccess(TournamentMatchInfoBean tournament) {
            tournamentMatchInfoBean = tournament;
            // A response without data goes straight to the no-data view.
            if (tournamentMatchInfoBean .getData() != null) {
                // 1 selects the league layout and 2 the cup layout; any other value shows the list
                // view without setting an adapter.
                int leagueOrCup = tournamentMatchInfoBean.getData().getLeagueOrCup();
                _RootView.removeAllViews();
                _RootView.addView(_MainView);
                // Pull-to-refresh is enabled only here, after data arrived, so onRefresh finds an
                // adapter built below.
                swip_matches.setOnRefreshListener(MatchesTournamentMatch.this);
                switch (leagueOrCup) {
                    case 1:
                        int leagueSize = tournamentMatchInfoBean.getData().getLeagueMatches().size();
                        if (leagueSize > 0) {
                          expandableListViewAdapter = new ExpandableListViewAdapter(tournamentMatchInfoBean.getData().getLeagueMatches());
                          tournament_matches.setAdapter(expandableListViewAdapter);
                            // Expands every round flagged as current and selects it; if several
                            // are flagged the last stays selected, e.g. flags at groups 2 and 4
                            // leave group 4 selected.
                            for (int j = 0; j < leagueSize; j++) {
                                if (tournamentMatchInfoBean.getData().getLeagueMatches().get(j).isCurrentRound()) {
                                    tournament_matches.expandGroup(j);
                                    tournament_matches.setSelectedGroup(j);
                                }
                            }
                        } else {
                            noData();
                        }
                        break;
                    case 2:
                        int cupSize = tournamentMatchInfoBean.getData().getCupMatches().size();
                        if (cupSize > 0) {
                            cupListViewAdapter = new CupListViewAdapter(tournamentMatchInfoBean.getData().getCupMatches());
                            tournament_matches.setAdapter(cupListViewAdapter);

                            // Every cup round is expanded and the list is scrolled to the first
                            // one.
                            for (int i = 0; i < cupSize; i++) {
                               tournament_matches.expandGroup(i);
                            }

                            tournament_matches.setSelectedGroup(0);
                        } else {
                            noData();
                        }
                        // cup groups stay expanded: consume group clicks
                        tournament_matches.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                return true;
                            }
                        });
                        break;
                }
            } else {
               noData();
            }
        }


        // A server error code, a Volley error and a parse exception all fall back to the no-data
        // view.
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


    /**
     * 空数据
     */
    public void noData(){
        // Clears whatever the root held, the list or an earlier no-data view, so the no-data view
        // is never added twice.
        _RootView.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The no-data view fills the root and is centred in it.
        _NoDataView.setLayoutParams(layoutParams);
        _RootView.addView(_NoDataView);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /* 联赛 */
    class ExpandableListViewAdapter extends BaseExpandableListAdapter {
        private List<TournamentMatchInfoBean.MatchesInfo> leagueMatches;
        /**
         * Taken from the activity when the adapter is constructed, so it must be built while the
         * fragment is attached.
         */
        private LayoutInflater mInflater = getActivity().getLayoutInflater();
        public ExpandableListViewAdapter(List<TournamentMatchInfoBean.MatchesInfo> leagueMatches) {
            this.leagueMatches = leagueMatches;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are plain positions and hasStableIds is false, so ids carry no meaning
            // across data changes.
            return groupPosition;
        }


        @Override
        public Object getGroup(int groupPosition) {
            return leagueMatches.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return leagueMatches.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
           // View holder pattern: findViewById runs once per inflated row, and reused rows read
           // the holder back from the tag.
           GroupExpandableListHolder holder;
           if (convertView == null) {
               convertView = mInflater.inflate(R.layout.group_item_layout, parent, false);
               holder = new GroupExpandableListHolder();
               holder.title = (TextView) convertView.findViewById(R.id.match_round_num);
               holder.indicator = (ImageView) convertView.findViewById(R.id.item_group_status);
               convertView.setTag(holder);
           } else {
               holder = (GroupExpandableListHolder) convertView.getTag();
           }
           // A round number of 0 leaves the title text as the row already had it.
           if (leagueMatches.get(groupPosition).getRoundNo() != 0) {
               holder.title.setText("第" + leagueMatches.get(groupPosition).getRoundNo() + "轮赛程");
           }
           // The arrow icon follows the expanded state passed in by the list.
           if (isExpanded) {
               holder.indicator.setImageResource(R.drawable.icon_up);
           } else {
               holder.indicator.setImageResource(R.drawable.icon_down);
           }
           return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return leagueMatches.get(groupPosition).getRoundMatches().size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are the match ids.
            return leagueMatches.get(groupPosition).getRoundMatches().get(childPosition).getMatchId();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return leagueMatches.get(groupPosition).getRoundMatches().get(childPosition);
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildItemLayoutHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.child_item_layout_0, parent, false);
                holder = new ChildItemLayoutHolder();
                holder.child_top = (LinearLayout) convertView.findViewById(R.id.child_top);
                holder.view_line = convertView.findViewById(R.id.view_line);
                holder.child_time = (TextView) convertView.findViewById(R.id.child_time);
                holder.child_home = (TextView) convertView.findViewById(R.id.child_home);
                holder.child_score = (TextView) convertView.findViewById(R.id.child_score);
                holder.child_away = (TextView) convertView.findViewById(R.id.child_away);
                holder.home_team_icon = (ImageView) convertView.findViewById(R.id.home_team_icon);
                holder.away_team_icon = (ImageView) convertView.findViewById(R.id.away_team_icon);
                convertView.setTag(holder);
            } else {
                holder = (ChildItemLayoutHolder) convertView.getTag();
            }
            // Only the first match of a round shows the top block and line; both branches set
            // visibility because rows are recycled between positions.
            if (childPosition == 0) {
                holder.child_top.setVisibility(View.VISIBLE);
                holder.view_line.setVisibility(View.VISIBLE);
            } else {
                holder.child_top.setVisibility(View.GONE);
                holder.view_line.setVisibility(View.GONE);
            }
            // The match is checked for null before any field is read.
            TournamentMatchInfoBean.MatchInfo matchinfo = leagueMatches.get(groupPosition).getRoundMatches().get(childPosition);
            if (matchinfo != null) {

                String matchTime = matchinfo.getMatchTime();
                // Parses the server time with the full pattern and formats it again without the
                // year; if parsing fails the exception is only printed and the time text is not
                // set.
                SimpleDateFormat matchTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat shownFormat = new SimpleDateFormat("MM-dd HH:mm");
                try {
                    Date date = matchTimeFormat.parse(matchTime);
                    holder.child_time.setText(shownFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.child_home.setText(matchinfo.getHomeTeamName());
                // A null or empty score shows VS; otherwise colons become hyphens, so 2:1 reads
                // 2-1.
                if (matchinfo.getMatchScore() == null || matchinfo.getMatchScore().equals("")) {
                    holder.child_score.setText("VS");
                } else {
                   String score = matchinfo.getMatchScore().replace(":", "-");
                    holder.child_score.setText(score);

                }
                holder.child_away.setText(matchinfo.getAwayTeamName());
                // Each icon URL inserts the team id into a fixed path with %d, one image per team.
                LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.cdn.example/datacenter/smteams/%d.png", matchinfo.getHomeTeamId()), holder.home_team_icon);
                LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.cdn.example/datacenter/smteams/%d.png", matchinfo.getAwayTeamId()), holder.away_team_icon);
            }

            return convertView;
        }


        class GroupExpandableListHolder{
            ImageView indicator;
            TextView title;
        }

        class ChildItemLayoutHolder{
            LinearLayout child_top;
            View view_line;
            TextView child_time;
            TextView child_home;
            TextView child_score;
            TextView child_away;
            ImageView home_team_icon;
            ImageView away_team_icon;
        }
    }

    /**
     * Cup adapter: groups are cup rounds from getCupMatches and children their matches; children
     * here are not selectable, while league children are.
     */
    class CupListViewAdapter extends  BaseExpandableListAdapter{
        private List<TournamentMatchInfoBean.CupMatchesInfo> cupMatchesInfos;
        private LayoutInflater mInflater = getActivity().getLayoutInflater();
        public CupListViewAdapter(List<TournamentMatchInfoBean.CupMatchesInfo> cupMatchesInfos) {
            this.cupMatchesInfos = cupMatchesInfos;
        }

        @Override
        public int getGroupCount() {
            return cupMatchesInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return cupMatchesInfos.get(groupPosition).getRoundMatches().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return cupMatchesInfos.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return cupMatchesInfos.get(groupPosition).getRoundMatches().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return cupMatchesInfos.get(groupPosition).getRoundMatches().get(childPosition).getMatchId();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Same holder pattern as the league adapter, with a different group layout.
            CupListHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.group_item_layout0, parent, false);
                holder = new CupListHolder();
                holder.title = (TextView) convertView.findViewById(R.id.cup_round_num);
                holder.cup_child_top = (LinearLayout) convertView.findViewById(R.id.cup_child_top);
                holder.cup_line_view = convertView.findViewById(R.id.cup_line_view);
                convertView.setTag(holder);
            } else {
                holder = (CupListHolder) convertView.getTag();
            }
            holder.title.setText(cupMatchesInfos.get(groupPosition).getCupRoundName());
            // Round names containing 组 show the extra header block and line, others hide them;
            // both branches run because rows are recycled.
            if (cupMatchesInfos.get(groupPosition).getCupRoundName().contains("组")) {
                holder.cup_child_top.setVisibility(View.VISIBLE);
                holder.cup_line_view.setVisibility(View.VISIBLE);
            } else {
                holder.cup_child_top.setVisibility(View.GONE);
                holder.cup_line_view.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CupChildHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.child_item_layout1, parent, false);
                holder = new CupChildHolder();
                holder.cup_round = (TextView) convertView.findViewById(R.id.cup_round);
                holder.cup_child_time = (TextView) convertView.findViewById(R.id.cup_child_time);
                holder.cup_child_home = (TextView) convertView.findViewById(R.id.cup_child_home);
                holder.cup_child_score = (TextView) convertView.findViewById(R.id.cup_child_score);
                holder.cup_child_away = (TextView) convertView.findViewById(R.id.cup_child_away);
                holder.cup_home_team_icon = (ImageView) convertView.findViewById(R.id.cup_home_team_icon);
                holder.cup_away_team_icon = (ImageView) convertView.findViewById(R.id.cup_away_team_icon);
                convertView.setTag(holder);
            } else {
                holder = (CupChildHolder) convertView.getTag();
            }
            TournamentMatchInfoBean.MatchInfo matchInfo = cupMatchesInfos.get(groupPosition).getRoundMatches().get(childPosition);

            // The round-number label is hidden when the round name contains 赛 and shown otherwise.
            if (cupMatchesInfos.get(groupPosition).getCupRoundName().contains("赛")) {
                holder.cup_round.setVisibility(View.GONE);
            } else {
                holder.cup_round.setVisibility(View.VISIBLE);
            }

            // The number is written even when the label is hidden, so a recycled row that becomes
            // visible shows the right value.
            holder.cup_round.setText(String.valueOf(matchInfo.getCupRoundNo()));
            String matchTime = matchInfo.getMatchTime();
            // Same time handling as the league rows: year dropped, parse failure only printed.
            SimpleDateFormat matchTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat shownFormat = new SimpleDateFormat("MM-dd HH:mm");
            try {
                Date date = matchTimeFormat.parse(matchTime);
                holder.cup_child_time.setText(shownFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.cup_child_home.setText(matchInfo.getHomeTeamName());
            // Same score rule as the league rows: VS when missing, colons turned into hyphens.
            if (matchInfo.getMatchScore() == null || matchInfo.getMatchScore().equals("")) {
                holder.cup_child_score.setText("VS");
            } else {
                String score = matchInfo.getMatchScore().replace(":", "-");
                holder.cup_child_score.setText(score);
            }
            holder.cup_child_away.setText(matchInfo.getAwayTeamName());


            // Team icons use the same id-based path as the league list.
            LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.cdn.example/datacenter/smteams/%d.png", matchInfo.getHomeTeamId()),  holder.cup_home_team_icon);
            LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.cdn.example/datacenter/smteams/%d.png", matchInfo.getAwayTeamId()),  holder.cup_away_team_icon);


            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }


        class CupListHolder{
            TextView title;
            LinearLayout cup_child_top;
            View cup_line_view;
        }

        class CupChildHolder {
            TextView cup_round; /* 轮次 */
            TextView cup_child_time; /* 时间 */
            TextView cup_child_home; /* 主队 */
            TextView cup_child_score; /* 比分 */
            TextView cup_child_away; /* 客队 */
            ImageView cup_home_team_icon; /* 主队头像 */
            ImageView cup_away_team_icon; /* 客队头像 */
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The reload starts one second after the pull, run by the handler on its looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Refresh has its own listener: it reuses the adapters from the first load, and on
                // any error it only stops the spinner, keeping the list on screen instead of
                // switching to no-data.
                initData(new HttpListener<TournamentMatchInfoBean>() {
                    @Override
                    public void onSuccess(TournamentMatchInfoBean tournament) {
                        tournamentMatchInfoBean = tournament;
                        if (tournamentMatchInfoBean .getData() != null) {
                            int leagueOrCup = tournamentMatchInfoBean.getData().getLeagueOrCup();
                            // The spinner is stopped before the layout branch, so an empty result
                            // also stops it.
                            swip_matches.setRefreshing(false);
                            switch (leagueOrCup) {
                                case 1:
                                    int leagueSize = tournamentMatchInfoBean.getData().getLeagueMatches().size();
                                    if (leagueSize > 0) {
                                        // Swaps the list inside the existing adapter and notifies,
                                        // so the view keeps its adapter and the expansion below
                                        // applies to the new rounds; this needs the adapter
                                        // created by the first load.
                                        expandableListViewAdapter.leagueMatches = tournamentMatchInfoBean.getData().getLeagueMatches();
                                        expandableListViewAdapter.notifyDataSetChanged();
                                        for (int j = 0; j < leagueSize; j++) {
                                            if (tournamentMatchInfoBean.getData().getLeagueMatches().get(j).isCurrentRound()) {
                                                tournament_matches.expandGroup(j);
                                                tournament_matches.setSelectedGroup(j);
                                            }
                                        }
                                    } else {
                                        noData();
                                    }
                                    break;
                                case 2:
                                    int cupSize = tournamentMatchInfoBean.getData().getCupMatches().size();
                                    if (cupSize > 0) {
                                        cupListViewAdapter.cupMatchesInfos = tournamentMatchInfoBean.getData().getCupMatches();
                                        cupListViewAdapter.notifyDataSetChanged();
                                        // Groups are expanded again because the new data may hold
                                        // rounds the list has not expanded yet.
                                        for (int i = 0; i < cupSize; i++) {
                                           tournament_matches.expandGroup(i);
                                        }

                                        tournament_matches.setSelectedGroup(0);
                                    } else {
                                        noData();
                                    }
                                    break;
                            }
                        } else {
                            // A response without data switches to the no-data view, whose reload
                            // button runs the first-load path again.
                            noData();
                        }
                    }

                    @Override
                    public void onCodeError(int code, String msg) {
                        // Error callbacks only end the refresh animation; the previous data stays
                        // shown.
                        swip_matches.setRefreshing(false);
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        swip_matches.setRefreshing(false);
                    }

                    @Override
                    public void onException(Exception e) {
                        swip_matches.setRefreshing(false);
                    }
                });
            }
        }, 1000);
    }
}
