/*
 * Shows football matches day by day in a pull-to-refresh expandable list, with a date column
 * beside it that tracks the scrolled day. It loads today first. Pulling down or up loads the
 * neighbouring day from the sorted date list into matchGroupList. filtrateMatchList then keeps
 * only the tournaments selected in filter and rebuilds adapterGroupList for the adapter. A Timer
 * posts REFRESH_DATA to mHandler every five seconds, which fetches score changes for today and
 * patches them into matchGroupList. isAutoRefresh holds those fetches back while a day is loading
 * or the user is dragging the list.
 */
package com.ralrarix.soccermaster.fragment.livescore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.filter.MatchFilter;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.FilterMatch;
import com.ralrarix.soccermaster.bean.LiveScoresBean;
import com.ralrarix.soccermaster.bean.LiveScoresBean.DataList;
import com.ralrarix.soccermaster.bean.LiveScoresBean.MatchList;
import com.ralrarix.soccermaster.bean.LiveScoresBean.TournamentList;
import com.ralrarix.soccermaster.bean.LiveScoresDifferentiationBean;
import com.ralrarix.soccermaster.bean.NewLiveScoresBean;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshBase;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LiveScoresFragment extends BaseFragment {
    public static final String TAG = "LiveScoresFragment";
    /**
     * Message code sent by the timer task; handleMessage answers it with a silent fetch.
     */
    public static final int REFRESH_DATA = 1;
    private LinearLayout containerView;
    private LayoutInflater inflater;
    private String currentDate;
    private PullToRefreshExpandableListView mPullRefreshListView;
    private ListView dateListview;
    private ExpandableListView actualListView;
    private LiveScoreMatchsAdapter matchsAdapter;
    private DateAdapter dAdapter;
    private View mainView;
    /**
     * Every day loaded so far, in date order, before filtering; pull loads add days at the front
     * or back.
     */
    private List<DataList> matchGroupList = new ArrayList<>();
    /**
     * Sorted dates offered by the server; minPosition and maxPosition index into it.
     */
    private String[] matchDateArray;
    /**
     * minPosition..maxPosition is the range of matchDateArray already loaded; both start at
     * today's index, so if today is index 3, one pull down makes the range 2..3.
     */
    private int minPosition;
    private int maxPosition;
    /**
     * While false, onScroll stops moving the date selection, so a position set by code is not
     * overwritten; the next touch scroll turns it back on.
     */
    private boolean isScroll = true;
    /**
     * Null on the first load, "down" or "up" for a pull load, "" after a filter change; it picks
     * where new days go and how the list is positioned.
     */
    private String pull;
    /**
     * One Timer for the fragment's life; only its task is cancelled and replaced.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask;
    private ArrayList<LiveScoresDifferentiationBean.DataList> diffList = new ArrayList<>();
    /**
     * Stamp of the last change set received, sent back as "pts" so the server can return only
     * newer changes.
     */
    private String mLastTimeStamp;
    /**
     * Tournament id as a string mapped to its FilterMatch; initData adds an entry for each
     * tournament it sees, so lookups by a loaded tournament's id find one.
     */
    private HashMap<String, FilterMatch> filter = new HashMap<>();
    /**
     * Wrapper list through which filter is handed to MatchFilter as an intent extra.
     */
    private ArrayList<HashMap<String, FilterMatch>> filter_list = new ArrayList<>();
    /**
     * The days of matchGroupList that have at least one selected tournament, rebuilt by
     * filtrateMatchList; group positions in actualListView are positions in this list.
     */
    private List<DataList> filter_GroupList = new ArrayList<>();
    /**
     * filter_GroupList in the shape LiveScoreMatchsAdapter takes; rebuilt by toAdapterGroupList.
     */
    private List<NewLiveScoresBean.DataList> adapterGroupList = new ArrayList<>();
    /**
     * Timer ticks send no request while this is false; initData clears it during a load and a
     * touch scroll clears it until the list is idle.
     */
    private boolean isAutoRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_main, null);
        containerView = (LinearLayout) view.findViewById(R.id.container_lin);
        this.inflater = inflater;
        initTitle(view);
        // currentDate is compared as text with matchDateArray entries and each day's getMatchDate,
        // so they must share this pattern.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sDateFormat.format(new Date());
        initData(currentDate);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // mTimerTask is only set once initMainView has run, so the timer restarts on resume only
        // after the list exists. onPause cancelled the old task, and a new one is scheduled in its
        // place.
        if (mTimerTask != null && mTimer != null) {
            initRefreshDataTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling only the task stops the five-second fetches while paused. The Timer stays
        // usable for the task made in onResume.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view loads today afresh and builds its own list, which schedules the timer again;
        // onResume leaves that to it.
        actualListView = null;
        matchGroupList.clear();
        pull = null;
        mTimerTask = null;
    }

    private void initTitle(View view) {
        TextView top_bar_right = (TextView) view.findViewById(R.id.top_bar_right);
        top_bar_right.setText(R.string.txt_filter);
        top_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MatchFilter.class);
                // The map is rewrapped on each click so the extra carries its current state;
                // request code 1 is what onActivityResult matches.
                filter_list.clear();
                filter_list.add(filter);
                Logger.e(TAG, "filter.size = " + filter.entrySet().size());
                intent.putExtra("filter", filter_list);
                startActivityForResult(intent, 1);
            }
        });
        top_bar_right.setVisibility(View.VISIBLE);

        TextView top_bar_middle = (TextView) view.findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(getActivity().getResources().getString(R.string.icon_live));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // result_list holds the ids of the tournaments to keep. Every entry is deselected
            // first, so tournaments missing from the list end up hidden.
            ArrayList<Integer> result_list = data.getIntegerArrayListExtra("result_list");
            if (result_list != null) {
                for (Map.Entry<String, FilterMatch> entry : this.filter.entrySet()) {
                    Object key = entry.getKey();
                    this.filter.get(key).setIsSelected(false);
                }
                for (int i = 0; i < result_list.size(); i++) {
                    this.filter.get(String.valueOf(result_list.get(i).intValue())).setIsSelected(true);
                }
                // An empty pull sends filtrateMatchList to its last branch, which jumps to the
                // first group. It also counts as empty for the error handlers, so they leave the
                // pull indicator alone.
                pull = "";
                filtrateMatchList();
            }
        }
    }

    private void initMainView() {

        mainView = inflater.inflate(R.layout.live_score_main, null);
        mainView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mPullRefreshListView = (PullToRefreshExpandableListView) mainView.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A date earlier than the loaded range must exist; at index 0 there is nothing
                // older, so the indicator is simply closed.
                if (minPosition > 0) {
                    pull = "down";
                    initData(matchDateArray[minPosition - 1]);
                } else {
                    mPullRefreshListView.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Same rule at the other end: a later day is loaded only while maxPosition is
                // below the last index of matchDateArray.
                if (maxPosition < matchDateArray.length - 1) {
                    pull = "up";
                    initData(matchDateArray[maxPosition + 1]);
                } else {
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        // Consume group clicks so the groups stay expanded
        actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return true;
            }
        });
        // The adapter gets the adapterGroupList object itself. toAdapterGroupList refills that
        // same list, so notifyDataSetChanged is enough to show new rows.
        matchsAdapter = new LiveScoreMatchsAdapter(getActivity(), adapterGroupList, mHandler, "all");
        actualListView.setAdapter(matchsAdapter);

        dateListview = (ListView) mainView.findViewById(R.id.date_listview);
        // Created with selection 0; setDateListPos moves it to the real day once the view is laid
        // out.
        dAdapter = new DateAdapter(getActivity(), matchDateArray, 0);
        dateListview.setAdapter(dAdapter);
        actualListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true,
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        // Auto refresh pauses while a finger drags the list and resumes at idle. A
                        // fling passes through the default branch and leaves the flag as it was.
                        switch (scrollState) {
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                isAutoRefresh = true;
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                isAutoRefresh = false;
                                // The first touch scroll after a position set by code lets
                                // onScroll drive the date list again.
                                if (!isScroll) {
                                    isScroll = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Keep the date list selection in sync with the first visible match group
                        if (isScroll && matchDateArray != null) {
                            // Maps the flat first visible row to its group, the day in
                            // filter_GroupList. A negative group means no group is under that row,
                            // and then nothing is done.
                            long pos = actualListView.getExpandableListPosition(firstVisibleItem);
                            int groupPos = ExpandableListView.getPackedPositionGroup(pos);
                            if (groupPos >= 0) {
                                for (int i = 0; i < matchDateArray.length; i++) {
                                    if (matchDateArray[i].equals(filter_GroupList.get(groupPos).getMatchDate())
                                            && dAdapter.getSelectItem() != i) {
                                        setDateListPos(i);
                                        break;
                                    }
                                }
                            }

                        }

                    }
                }));

        // The main view is attached and the timer started only once a date list has arrived.
        if (matchDateArray != null) {
            for (int i = 0; i < matchDateArray.length; i++) {
                if (currentDate.equals(matchDateArray[i])) {
                    minPosition = i;
                    maxPosition = i;
                    // Both range ends start at today's index. Scroll sync is off until the user
                    // drags, so the delayed selection below is not overridden.
                    isScroll = false;
                    final int pi = i;
                    // setDateListPos reads the date list's height and first child, which need a
                    // laid-out view. The half-second delay lets containerView attach mainView
                    // first.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setDateListPos(pi);
                        }
                    }, 500);
                    break;
                }
            }
            containerView.removeAllViews();
            containerView.addView(mainView);
            // The first tick comes at once, then one every five seconds while the task lives.
            initRefreshDataTimer();
        }
    }

    private void initRefreshDataTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Run on the Timer's own thread; the message hands the work to mHandler, which
                // runs the request and list updates on its thread.
                mHandler.sendEmptyMessage(REFRESH_DATA);
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000 * 5);
    }

    private void filtrateMatchList() {
        // Builds new day and tournament holders that point at the same MatchList objects. A
        // tournament stays only if its filter entry is selected, and a day stays only if a
        // tournament survived.
        filter_GroupList.clear();
        for (int i = 0; i < matchGroupList.size(); i++) {
            boolean hasdata = false;
            DataList dataList = new DataList();
            dataList.setMatchDate(matchGroupList.get(i).getMatchDate());
            ArrayList<TournamentList> tournamentList = new ArrayList<TournamentList>();
            for (int j = 0; j < matchGroupList.get(i).getTournamentList().size(); j++) {
                boolean hasmatch = false;
                TournamentList tList = new TournamentList();
                tList.setUniqueTournamentName(matchGroupList.get(i).getTournamentList().get(j).getUniqueTournamentName());
                ArrayList<MatchList> matchLists = new ArrayList<MatchList>();
                for (int k = 0; k < matchGroupList.get(i).getTournamentList().get(j).getMatchList().size(); k++) {
                    // The check depends only on the tournament, so a tournament's matches are all
                    // kept or all dropped.
                    if (filter.get(String.valueOf(matchGroupList.get(i).getTournamentList().get(j)
                            .getUniqueTournamentId())).isSelected()) {
                        matchLists.add(matchGroupList.get(i).getTournamentList().get(j).getMatchList().get(k));
                        hasdata = true;
                        hasmatch = true;
                    }
                }
                if (hasmatch) {
                    tList.setMatchList(matchLists);
                    tournamentList.add(tList);
                }
            }
            dataList.setTournamentList(tournamentList);
            if (hasdata) {
                filter_GroupList.add(dataList);
            }
        }
        // The adapter rows are rebuilt before notifying. Groups are then expanded one by one
        // because group clicks are consumed and could not open them.
        toAdapterGroupList();
        matchsAdapter.notifyDataSetChanged();
        for (int i = 0; i < filter_GroupList.size(); i++) {
            actualListView.expandGroup(i);
        }

        // After a pull the date column is moved to the edge of the loaded range. isScroll is
        // cleared so the jump is not undone by onScroll.
        if ("down".equals(pull)) {
            isScroll = false;
            setDateListPos(minPosition);

        } else if ("up".equals(pull)) {
            isScroll = false;
            setDateListPos(maxPosition - 1);
        } else {
            actualListView.setSelectedGroup(0);
        }
    }

    private void fetchMatchListDataSilent() {
        // Skipped entirely while a day loads or the user drags. The next tick, five seconds on,
        // tries again.
        if (isAutoRefresh) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "todaymatch");
            // The first request has no stamp and sends no "pts".
            if (!TextUtils.isEmpty(mLastTimeStamp)) {
                params.put("pts", mLastTimeStamp);
            }
            VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params, LiveScoresDifferentiationBean.class,
                    new HttpListener<LiveScoresDifferentiationBean>() {
                        @Override
                        public void onSuccess(LiveScoresDifferentiationBean vo) {
                            // An empty change set leaves the stamp and the list as they were.
                            if (vo != null && vo.getData() != null && vo.getData().size() > 0) {
                                mLastTimeStamp = vo.getStamp();
                                diffList.clear();
                                diffList.addAll(vo.getData());
                                refreshMatchListView();
                            }
                        }

                        @Override
                        public void onCodeError(int code, String msg) {
                            // A failed silent fetch only needs to end a pull indicator if a pull
                            // is in progress.
                            if (!TextUtils.isEmpty(pull)) {
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }

                        @Override
                        public void onVolleyError(VolleyError volleyError) {
                            if (!TextUtils.isEmpty(pull)) {
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }

                        @Override
                        public void onException(Exception e) {
                            if (!TextUtils.isEmpty(pull)) {
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }
                    });
        }
    }

    // Applies the live score changes to today's matches
    private void refreshMatchListView() {
        // filter_GroupList shares the match objects of matchGroupList, so the full list is
        // patched and matches filtered out are kept up to date too.
        for (int i = 0; i < diffList.size(); i++) {
            // Each change is matched by match id against every match of today's day group. Score,
            // progress and status are overwritten, while other days are never touched.
            int matchid = diffList.get(i).getMatchId();
            for (int j = 0; j < matchGroupList.size(); j++) {
                if (currentDate.equals(matchGroupList.get(j).getMatchDate())) {
                    for (int k = 0; k < matchGroupList.get(j).getTournamentList().size(); k++) {
                        for (int l = 0; l < matchGroupList.get(j).getTournamentList().get(k).getMatchList().size(); l++) {
                            if (matchid == matchGroupList.get(j).getTournamentList().get(k).getMatchList().get(l).getMatchId()) {
                                matchGroupList.get(j).getTournamentList().get(k).getMatchList().get(l).setMatchScore(diffList.get(i).getMatchScore());
                                matchGroupList.get(j).getTournamentList().get(k).getMatchList().get(l).setMatchInProgess(diffList.get(i).getMatchInProgess());
                                matchGroupList.get(j).getTournamentList().get(k).getMatchList().get(l).setMatchStatus(diffList.get(i).getMatchStatus());
                            }
                        }
                    }
                }

            }
        }
        // The adapter rows are copies of the match fields, so they must be rebuilt before
        // notifying, or patched scores would not show.
        toAdapterGroupList();
        matchsAdapter.notifyDataSetChanged();
    }

    /**
     * Copies filter_GroupList into adapterGroupList, one day for one day: the day's date becomes
     * its MatchTime, and the matches of its tournaments are laid out in a row, each carrying its
     * tournament's name.
     */
    private void toAdapterGroupList() {
        // Cleared and refilled in place, as it is the list object handed to the adapter in
        // initMainView.
        adapterGroupList.clear();
        for (DataList day : filter_GroupList) {
            NewLiveScoresBean.DataList adapterDay = new NewLiveScoresBean.DataList();
            adapterDay.setMatchTime(day.getMatchDate());
            ArrayList<NewLiveScoresBean.MatchList> adapterMatches = new ArrayList<>();
            for (TournamentList tournament : day.getTournamentList()) {
                for (MatchList match : tournament.getMatchList()) {
                    NewLiveScoresBean.MatchList adapterMatch = new NewLiveScoresBean.MatchList();
                    adapterMatch.setUniTouName(tournament.getUniqueTournamentName());
                    adapterMatch.setIsCurrentRound(match.isCurrentRound());
                    adapterMatch.setMatchId(match.getMatchId());
                    adapterMatch.setHomeTeamId(match.getHomeTeamId());
                    adapterMatch.setHomeTeamName(match.getHomeTeamName());
                    adapterMatch.setAwatTeamId(match.getAwatTeamId());
                    adapterMatch.setAwayTeamName(match.getAwayTeamName());
                    adapterMatch.setMatchTime(match.getMatchTime());
                    adapterMatch.setMatchScore(match.getMatchScore());
                    adapterMatch.setMatchInProgess(match.getMatchInProgess());
                    adapterMatch.setMatchStatus(match.getMatchStatus());
                    adapterMatches.add(adapterMatch);
                }
            }
            adapterDay.setMatchList(adapterMatches);
            adapterGroupList.add(adapterDay);
        }
    }

    /**
     * Made as a field, so it belongs to the thread that creates the fragment, on which the timer's
     * REFRESH_DATA messages are handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    fetchMatchListDataSilent();
                    break;

                default:
                    break;
            }
        }
    };

    public void setDateListPos(int position) {
        Logger.e(TAG, "position = " + position);
        // Centres the chosen date: with a list 600 high and rows 80 high, the offset is 600/2 -
        // 80/2 = 260. With no row on screen yet the row height counts as 0 and the offset is 300.
        int height = dateListview.getHeight();
        View v = dateListview.getChildAt(0);
        int itemHeight = (v == null) ? 0 : v.getHeight();
        dateListview.setSelectionFromTop(position, height / 2 - itemHeight / 2);
        // The adapter's selected item is what onScroll compares against, so it avoids resetting a
        // date that is already shown.
        dAdapter.setSelectItem(position);
        dAdapter.notifyDataSetInvalidated();
    }

    private void initData(String date) {
        // Timer fetches are held back until this load answers, so a change set cannot be applied
        // to a list that is being extended.
        isAutoRefresh = false;
        Map<String, String> params = new HashMap<>();
        params.put("action", "matches");
        params.put("date", date);
        VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params, LiveScoresBean.class,
                new HttpListener<LiveScoresBean>() {
                    @Override
                    public void onSuccess(LiveScoresBean vo) {
                        if (vo != null && vo.getData() != null) {
                            // "down" puts the day before every loaded day and lowers minPosition.
                            // "up" appends it and raises maxPosition. The first load and a reload
                            // after a filter change simply append.
                            if ("down".equals(pull)) {
                                minPosition = minPosition - 1;
                                matchGroupList.addAll(0, vo.getData().getDayMatches());
                            } else if ("up".equals(pull)) {
                                maxPosition = maxPosition + 1;
                                matchGroupList.addAll(vo.getData().getDayMatches());
                            } else {
                                matchGroupList.addAll(vo.getData().getDayMatches());
                            }
                            matchDateArray = vo.getData().getMatchDateList();
                            // The dates are sorted as text; zero-padded year-month-day strings
                            // sort in calendar order that way.
                            Arrays.sort(matchDateArray);

                            for (int i = 0; i < matchGroupList.size(); i++) {
                                ArrayList<TournamentList> tournamentList = matchGroupList.get(i)
                                        .getTournamentList();
                                for (int j = 0; j < tournamentList.size(); j++) {
                                    // Only unseen tournaments get a new FilterMatch, so selections
                                    // already made survive later loads.
                                    if (!filter.containsKey(String.valueOf(tournamentList.get(j).getUniqueTournamentId()))) {
                                        filter.put(String.valueOf(tournamentList.get(j).getUniqueTournamentId())
                                                , new FilterMatch(tournamentList.get(j).getUniqueTournamentId()
                                                , tournamentList.get(j).getUniqueTournamentName()));
                                    }
                                }
                            }
                            updateUiSuccess();
                        }
                        // Auto refresh resumes after any successful answer, even one with no data.
                        isAutoRefresh = true;
                    }

                    @Override
                    public void onCodeError(int code, String msg) {
                        // An error ends a pull indicator and resumes auto refresh only when a pull
                        // started the load.
                        if (!TextUtils.isEmpty(pull)) {
                            mPullRefreshListView.onRefreshComplete();
                            isAutoRefresh = true;
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        if (!TextUtils.isEmpty(pull)) {
                            mPullRefreshListView.onRefreshComplete();
                            isAutoRefresh = true;
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        if (!TextUtils.isEmpty(pull)) {
                            mPullRefreshListView.onRefreshComplete();
                            isAutoRefresh = true;
                        }
                    }
                });
    }

    /**
     * A view's first successful load builds and attaches the main view. Later loads only end the pull
     * indicator.
     */
    private void updateUiSuccess() {
        // Both fields are null on a first load and after onDestroyView, which is what sends a new
        // view down the build path.
        if (actualListView == null || matchsAdapter == null) {
            initMainView();
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
        // Runs after initMainView, because it uses matchsAdapter and actualListView; the newly
        // loaded day is shown through the current filter.
        filtrateMatchList();
    }

}
