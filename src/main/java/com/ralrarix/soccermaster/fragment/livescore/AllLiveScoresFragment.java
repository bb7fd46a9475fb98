/*
 * Loads football matches one day at a time from a server and shows them in a pull-to-refresh
 * expandable list grouped by match time, with a five-second poll that patches live scores in
 * place. onCreateView requests today through initData. The first successful load runs
 * initMainView, which builds the list and its adapter and starts the poll timer. filtrateMatchList
 * then copies the selected tournaments from matchGroupList into filter_GroupList, the list the
 * adapter is given. Pulling down or up loads the previous or next date from matchDateArray and
 * widens the minPosition..maxPosition window. Timer ticks go through mHandler to
 * fetchMatchListDataSilent, and the changes it returns are merged by refreshMatchListView.
 */
package com.ralrarix.soccermaster.fragment.livescore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.LiveScoresDifferentiationBean;
import com.ralrarix.soccermaster.bean.NewFilterMatch;
import com.ralrarix.soccermaster.bean.NewLiveScoresBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.PinnedListview.WrapperExpandableListAdapter;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshBase;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshFloatingGroupExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives attention changes from FocusProxy, registered while the view exists, and copies
 * them onto the shown matches.
 */
public class AllLiveScoresFragment extends BaseFragment implements FocusProxy.FocusCallback {
    /**
     * Passed as the request tag to every VolleyUtil call made here.
     */
    public final static String TAG = "AllLiveScoresFragment";
    /**
     * The only message mHandler acts on; each timer tick that is not paused sends it once.
     */
    public final static int REFRESH_DATA = 1;
    private LinearLayout containerView;
    private LayoutInflater inflater;
    private View mainView;
    private PullToRefreshFloatingGroupExpandableListView mPullRefreshListView;
    private LiveScoreMatchsAdapter matchsAdapter;
    private ExpandableListView actualListView;
    private ImageView top_bar, bottom_bar;

    /**
     * Holds the changed matches from the latest non-empty poll. It is replaced wholesale on each
     * such poll, never merged.
     */
    private ArrayList<LiveScoresDifferentiationBean.DataList> diffList = new ArrayList<LiveScoresDifferentiationBean.DataList>();
    /**
     * Holds every loaded day's groups, in the order the dates were loaded. Pull-down prepends and
     * pull-up appends, so the list stays in date order around the first day loaded.
     */
    private List<NewLiveScoresBean.DataList> matchGroupList = new ArrayList<>();
    /**
     * The stamp from the last non-empty poll, sent back as "pts". It stays null until the first
     * poll returns data, so the first poll is sent without it.
     */
    private String mLastTimeStamp;
    /**
     * Set to "down" or "up" for a pull, or to "" after a filter change; it is null on a fresh
     * view. An empty or null value means "not a pull": failures then show the error page and
     * filtrateMatchList jumps to a group.
     */
    private String pull;
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask;
    /**
     * Gates polling. It is false while a day loads and while the user drags the list, so patches
     * never land mid-load or under a finger.
     */
    private boolean isAutoRefresh = true;
    /**
     * Lets onScroll drive the top and bottom bars. BackToToday clears it so its own jump does not
     * re-show a bar, and the next touch scroll sets it again.
     */
    private boolean isScroll = true;
    /**
     * Starts true, so the timer posts nothing until code outside this file clears it.
     */
    public boolean isPause = true;
    /**
     * All dates the server reports as having matches, as yyyy-MM-dd strings sorted in initData.
     * Sorting makes plain string order date order.
     */
    private String[] matchDateArray;
    private SimpleDateFormat sDateFormat;
    private String currentDate;
    /**
     * Holds the current moment, not midnight. A parsed group date for today would therefore test
     * as before it, which is why onScroll checks string equality with currentDate first.
     */
    private Date nowdate;

    /**
     * minPosition and maxPosition bound the loaded dates as indices into matchDateArray. Equal
     * values mean only one day is loaded, for example both 3 when today is the fourth date.
     */
    private int minPosition;
    private int maxPosition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = (LinearLayout) inflater.inflate(R.layout.fragment_container_main_no_title, null);
        this.inflater = inflater;
        // Produces the yyyy-MM-dd form that every date check here compares against the first 10
        // characters of a group's matchTime.
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        nowdate = new Date();
        currentDate = sDateFormat.format(nowdate);
        // The view is built only after this request succeeds, so the container stays empty until
        // then.
        initData(currentDate);
        FocusProxy.getInstance().registerCallback(this);
        return containerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FocusProxy.getInstance().unRegisterCallback(this);
        // A new view loads today afresh and builds its own list, which schedules a new task.
        actualListView = null;
        matchGroupList.clear();
        filter.clear();
        pull = null;
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer itself, not just the task, ends its thread. The fragment must not
        // schedule again after this.
        mTimer.cancel();
    }

    private void initMainView() {
        mainView = inflater.inflate(R.layout.live_score_all_main, null);
        mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mPullRefreshListView = (PullToRefreshFloatingGroupExpandableListView) mainView.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

            @Override
            public void onPullDownToRefresh(
                    final PullToRefreshBase<ExpandableListView> refreshView) {
                // A previous date exists only when today's window does not start at index 0. For
                // example, minPosition 3 loads matchDateArray[2], and onSuccess then lowers
                // minPosition to 2.
                if (minPosition > 0) {
                    pull = "down";
                    initData(matchDateArray[minPosition - 1]);
                } else {
                    mPullRefreshListView.onRefreshComplete();
                    // With no earlier date, pulling from the start is turned off. A list that
                    // allowed both directions keeps only pull-up; otherwise no pull is left.
                    if (mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH) {
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else {
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(
                    final PullToRefreshBase<ExpandableListView> refreshView) {
                // Mirrors pull-down. For example, with 10 dates and maxPosition 8, index 9 is
                // loaded, and at maxPosition 9 pull-up is removed.
                if (maxPosition < matchDateArray.length - 1) {
                    pull = "up";
                    initData(matchDateArray[maxPosition + 1]);
                } else {
                    mPullRefreshListView.onRefreshComplete();
                    if (mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH) {
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        // Returning true consumes group clicks so groups can never collapse; filtrateMatchList
        // expands all of them.
        actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return true;
            }
        });
        top_bar = (ImageView) mainView.findViewById(R.id.top_bar);
        bottom_bar = (ImageView) mainView.findViewById(R.id.bottom_bar);
        top_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackToToday();
            }
        });
        bottom_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackToToday();

            }
        });
        // filter_GroupList is only cleared and refilled in place, never reassigned, so the
        // reference given here stays the one this class updates.
        matchsAdapter = new LiveScoreMatchsAdapter(getActivity(), filter_GroupList, mHandler, "all");
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(matchsAdapter);
        actualListView.setAdapter(wrapperAdapter);
        // Wrapped so image loading pauses while the list is dragged or flung, with the inner
        // listener still getting every event.
        actualListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // Dragging stops polling and re-enables bar tracking after a BackToToday jump.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isAutoRefresh = false;
                        if (!isScroll) {
                            isScroll = true;
                        }
                        break;
                    // Polling resumes only at rest. A fling after a drag leaves it off until the
                    // list settles.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isAutoRefresh = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Bars are tracked only when more than one day is loaded, since with one day there
                // is nothing to return to.
                if (isScroll && minPosition != maxPosition) {
                    // Converts the flat row index to a packed group/child position. The group
                    // comes back as -1 for rows that are not groups or children, which the next
                    // check skips.
                    long pos = actualListView.getExpandableListPosition(firstVisibleItem);
                    int groupPos = ExpandableListView.getPackedPositionGroup(pos);
                    if (groupPos >= 0) {
                        // A group from another day shows the bar pointing back toward today; a
                        // group from today hides both bars.
                        if (!currentDate.equals(filter_GroupList.get(groupPos).getMatchTime().substring(0, 10))) {
                            try {
                                Date d = sDateFormat.parse(filter_GroupList.get(groupPos).getMatchTime().substring(0, 10));
                                // An earlier day shows the top bar and a later day the bottom bar.
                                if (d.before(nowdate)) {
                                    top_bar.setVisibility(View.VISIBLE);
                                    bottom_bar.setVisibility(View.GONE);
                                } else {
                                    top_bar.setVisibility(View.GONE);
                                    bottom_bar.setVisibility(View.VISIBLE);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            top_bar.setVisibility(View.GONE);
                            bottom_bar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }));


        // initMainView does nothing more while matchDateArray is null. The view is not attached,
        // and the timer is not started.
        if (matchDateArray != null) {
            // If today is not among the dates, minPosition and maxPosition keep their previous
            // values.
            for (int i = 0; i < matchDateArray.length; i++) {
                if (currentDate.equals(matchDateArray[i])) {
                    minPosition = i;
                    maxPosition = i;
                    break;
                }
            }
            containerView.removeAllViews();
            containerView.addView(mainView);
            // initMainView runs once a view because actualListView is set above. The timer
            // therefore gets one task a view.
            initRefreshDataTimer();
        }
    }

    private void BackToToday() {
        // Turning tracking off keeps onScroll from re-showing a bar during this jump.
        isScroll = false;
        // The flag marks that no target is found yet. The first pass looks for the first group
        // with a match in progress.
        boolean flag = true;
        for (int i = 0; i < filter_GroupList.size(); i++) {
            if (flag) {
                for (int j = 0; j < filter_GroupList.get(i).getMatchList().size(); j++) {
                    if (filter_GroupList.get(i).getMatchList().get(j).getMatchInProgess() == 1) {
                        actualListView.setSelectedGroup(i);
                        top_bar.setVisibility(View.GONE);
                        bottom_bar.setVisibility(View.GONE);
                        flag = false;
                        break;
                    }
                }
            } else {
                break;
            }
        }
        // With nothing in progress, the second pass takes the first group holding a match with an
        // empty score. If neither pass finds one, nothing moves and the bars stay as they were.
        if (flag) {
            for (int i = 0; i < filter_GroupList.size(); i++) {
                if (flag) {
                    for (int j = 0; j < filter_GroupList.get(i).getMatchList().size(); j++) {
                        if (TextUtils.isEmpty(filter_GroupList.get(i).getMatchList().get(j).getMatchScore())) {
                            actualListView.setSelectedGroup(i);
                            top_bar.setVisibility(View.GONE);
                            bottom_bar.setVisibility(View.GONE);
                            flag = false;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
        }

    }

    public void onFilterChange(Intent data) {
        // The ids come back as Integers and are turned into the string keys the filter map uses.
        ArrayList<Integer> result_list = data.getIntegerArrayListExtra("result_list");
        if (result_list != null) {
            // Every tournament is deselected first, so the returned list fully replaces the
            // selection rather than adding to it.
            Iterator iter = filter.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                filter.get(key).setIsSelected(false);
            }
            for (int i = 0; i < result_list.size(); i++) {
                filter.get(String.valueOf(result_list.get(i).intValue())).setIsSelected(true);
            }
            // An empty pull makes filtrateMatchList jump to a live or unplayed group after
            // refiltering.
            pull = "";
            filtrateMatchList();
        }
    }

    private void initRefreshDataTimer() {
        // This runs on the Timer's own thread, so it only posts a message. The network call and
        // list changes then happen on the Handler's thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!isPause) {
                    mHandler.sendEmptyMessage(REFRESH_DATA);
                }
            }
        };
        // The first tick runs at once, then one every 5000 ms for as long as the task lives.
        mTimer.schedule(mTimerTask, 0, 5000);
    }

    private void fetchMatchListDataSilent() {
        // A tick that arrives while a day loads or the user drags is dropped, not queued; the next
        // tick tries again.
        if (isAutoRefresh) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "live");
            // The stamp lets the server return only what changed since the last non-empty poll.
            if (!TextUtils.isEmpty(mLastTimeStamp)) {
                params.put("pts", mLastTimeStamp);
            }
            VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params, LiveScoresDifferentiationBean.class, new HttpListener<LiveScoresDifferentiationBean>() {
                @Override
                public void onSuccess(LiveScoresDifferentiationBean vo) {
                    // An empty answer keeps the old stamp and the current list, so the next poll
                    // asks from the same point.
                    if (vo != null && vo.getData() != null && vo.getData().size() > 0) {
                        mLastTimeStamp = vo.getStamp();
                        diffList.clear();
                        diffList.addAll(vo.getData());
                        refreshMatchListView();
                    }
                }

                @Override
                public void onCodeError(int code, String msg) {
                    // A poll failure ends a pull spinner only when the last load was a pull;
                    // otherwise it is ignored.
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

    /**
     * Copies each changed match onto the match with the same id, looking only at groups dated
     * today. filter_GroupList holds the same match objects as matchGroupList, so an update made
     * through matchGroupList shows in both, and matches filtered out are kept up to date too.
     */
    private void refreshMatchListView() {
        for (int i = 0; i < diffList.size(); i++) {
            int matchid = diffList.get(i).getMatchId();
            for (int j = 0; j < matchGroupList.size(); j++) {
                // Only today's groups are searched, since live changes apply to today. The first
                // 10 characters of matchTime are its yyyy-MM-dd date.
                if (currentDate.equals(matchGroupList.get(j).getMatchTime().substring(0,10))) {
                    for (int k = 0; k < matchGroupList.get(j).getMatchList().size(); k++) {
                        if (matchid == matchGroupList.get(j).getMatchList().get(k).getMatchId()) {
                            matchGroupList.get(j).getMatchList().get(k).setMatchScore(diffList.get(i).getMatchScore());
                            matchGroupList.get(j).getMatchList().get(k).setMatchInProgess(diffList.get(i).getMatchInProgess());
                            matchGroupList.get(j).getMatchList().get(k).setMatchStatus(diffList.get(i).getMatchStatus());
                            matchGroupList.get(j).getMatchList().get(k).setHalfScore(diffList.get(i).getHalfScore());
                            matchGroupList.get(j).getMatchList().get(k).setHomeRedCards(diffList.get(i).getHomeRedCards());
                            matchGroupList.get(j).getMatchList().get(k).setAwayRedCards(diffList.get(i).getAwayRedCards());
                            matchGroupList.get(j).getMatchList().get(k).setEvents(diffList.get(i).getEvents());
                        }
                    }
                }
            }
        }
        // One redraw covers all patches from this poll.
        matchsAdapter.notifyDataSetChanged();
    }

    /**
     * A Handler made without a Looper runs on the thread that created the fragment, which is where
     * the timer messages end up.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH_DATA:
                    fetchMatchListDataSilent();
                    break;
            }
        }
    };

    private void initData(String date) {
        // Polling is held off while a day is loading. Success turns it back on, and so do failures
        // during a pull; a failed first load leaves it off and shows the error page.
        isAutoRefresh = false;
        Map<String, String> map = new HashMap<String, String>();
        // Requests the full day for the given yyyy-MM-dd date.
        map.put("action", "182");
        map.put("date", date);
        VolleyUtil.sendStringRequestByGet(getActivity(), TAG, map, NewLiveScoresBean.class, new HttpListener<NewLiveScoresBean>() {
            @Override
            public void onSuccess(NewLiveScoresBean vo) {
                if (vo != null && vo.getData() != null) {
                    // A "down" pull prepends the earlier day and an "up" pull appends the later
                    // one. The index moves to match, so minPosition..maxPosition always spans
                    // exactly the loaded days.
                    if ("down".equals(pull)) {
                        minPosition--;
                        matchGroupList.addAll(0, vo.getData().getDayMatches());
                    } else if ("up".equals(pull)) {
                        maxPosition++;
                        matchGroupList.addAll(vo.getData().getDayMatches());
                    } else {
                        matchGroupList.addAll(vo.getData().getDayMatches());
                    }
                    // Replaced on every load, so the dates used for the next pull come from the
                    // latest answer.
                    matchDateArray = vo.getData().getMatchDateList();
                    Arrays.sort(matchDateArray);
                    // Every tournament id seen gets a filter entry. filtrateMatchList looks up an
                    // entry for every match without a null check, so this loop must run before it.
                    // Only the new day is counted; the loaded ones were counted when they came.
                    for (int i = 0; i < vo.getData().getDayMatches().size(); i++) {
                        ArrayList<NewLiveScoresBean.MatchList> matchLists = vo.getData().getDayMatches().get(i).getMatchList();
                        for (int j = 0; j < matchLists.size(); j++) {
                            if (!filter.containsKey(String.valueOf(matchLists.get(j).getUniTouId()))) {
                                filter.put(String.valueOf(matchLists.get(j).getUniTouId()), new NewFilterMatch(matchLists.get(j).getUniTouId(), matchLists.get(j).getUniTouName()));
                            } else {
                                NewFilterMatch newFilterMatch = filter.get(String.valueOf(matchLists.get(j).getUniTouId()));
                                newFilterMatch.setCount(newFilterMatch.getCount() + 1);
                                filter.put(String.valueOf(matchLists.get(j).getUniTouId()), newFilterMatch);
                            }
                        }
                    }
                    // Runs only after the filter map covers the new matches.
                    updateUiSuccess();
                }
                // Polling resumes even when the answer had no data.
                isAutoRefresh = true;
            }

            @Override
            public void onCodeError(int code, String msg) {
                // A failed pull only ends the spinner and resumes polling, keeping the days
                // already shown. A failed non-pull load replaces everything with the error page.
                if (!TextUtils.isEmpty(pull)) {
                    mPullRefreshListView.onRefreshComplete();
                    isAutoRefresh = true;
                } else
                    netErro();

            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                if (!TextUtils.isEmpty(pull)) {
                    mPullRefreshListView.onRefreshComplete();
                    isAutoRefresh = true;
                } else
                    netErro();
            }

            @Override
            public void onException(Exception e) {
                if (!TextUtils.isEmpty(pull)) {
                    mPullRefreshListView.onRefreshComplete();
                    isAutoRefresh = true;
                } else
                    netErro();
            }
        });
        // Logs the requested date as an analytics event for every load, successful or not.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("targetday_datetime", date);
        MobclickAgent.onEvent(getActivity(), "soccer_all_date", hashMap);
    }

    private void updateUiSuccess() {
        // The first success for a view builds the list; later ones only end the pull spinner.
        // Either way filtrateMatchList runs after the adapter exists.
        if (actualListView == null || matchsAdapter == null) {
            initMainView();
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
        filtrateMatchList();
    }

    private void netErro() {
        // The loading view is built now but shown only when reload is pressed.
        final View loadView = inflater.inflate(R.layout.loading_view, null);
        loadView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        View netErroView = inflater.inflate(R.layout.page_net_erro, null);
        Button reloadBtn = (Button) netErroView.findViewById(R.id.reload_btn);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload always asks for today, not the date that failed.
                if (containerView != null) {
                    containerView.removeAllViews();
                    containerView.addView(loadView);
                    initData(currentDate);
                }
            }
        });
        if (containerView != null) {
            containerView.removeAllViews();
            containerView.addView(netErroView);
        }
    }

    private HashMap<String, NewFilterMatch> filter = new HashMap<>();
    private ArrayList<HashMap<String, NewFilterMatch>> filter_list = new ArrayList<>();
    private List<NewLiveScoresBean.DataList> filter_GroupList = new ArrayList<NewLiveScoresBean.DataList>();

    /**
     * Hands out the live filter map inside a one-element list, so changes made to its entries
     * change this fragment's filter.
     */
    public ArrayList<HashMap<String, NewFilterMatch>> getFilterList() {
        filter_list.clear();
        filter_list.add(filter);
        return filter_list;
    }

    /**
     * Rebuilds the shown list from matchGroupList. Each group gets a new DataList holding the same
     * match objects, which lets poll updates reach shown and hidden matches alike.
     */
    private void filtrateMatchList() {
        filter_GroupList.clear();
        for (int i = 0; i < matchGroupList.size(); i++) {
            boolean hasData = false;
            NewLiveScoresBean.DataList dataList = new NewLiveScoresBean.DataList();
            dataList.setMatchTime(matchGroupList.get(i).getMatchTime());
            ArrayList<NewLiveScoresBean.MatchList> matchLists = new ArrayList<NewLiveScoresBean.MatchList>();
            for (int j = 0; j < matchGroupList.get(i).getMatchList().size(); j++) {
                // Every match's tournament must already have a filter entry, which initData
                // guarantees.
                if (filter.get(String.valueOf(matchGroupList.get(i).getMatchList().get(j).getUniTouId())).isSelected()) {
                    matchLists.add(matchGroupList.get(i).getMatchList().get(j));
                    hasData = true;
                }
            }
            dataList.setMatchList(matchLists);
            // Groups left with no selected match are dropped rather than shown empty.
            if (hasData)
                filter_GroupList.add(dataList);
        }
        matchsAdapter.notifyDataSetChanged();
        // Expanded every time because group clicks are consumed and the user cannot expand groups.
        for (int i = 0; i < filter_GroupList.size(); i++) {
            actualListView.expandGroup(i);
        }
        // After a pull the user stays where they are. Otherwise the list jumps as BackToToday
        // does, to the first live group or else the first group with an unplayed match, but
        // without touching the bars.
        if (TextUtils.isEmpty(pull)) {
            boolean flag = true;
            for (int i = 0; i < filter_GroupList.size(); i++) {
                if (flag) {
                    for (int j = 0; j < filter_GroupList.get(i).getMatchList().size(); j++) {
                        if (filter_GroupList.get(i).getMatchList().get(j).getMatchInProgess() == 1) {
                            actualListView.setSelectedGroup(i);
                            flag = false;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            if (flag) {
                for (int i = 0; i < filter_GroupList.size(); i++) {
                    if (flag) {
                        for (int j = 0; j < filter_GroupList.get(i).getMatchList().size(); j++) {
                            if (TextUtils.isEmpty(filter_GroupList.get(i).getMatchList().get(j).getMatchScore())) {
                                actualListView.setSelectedGroup(i);
                                flag = false;
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onFocusChanged(int matchId, int type) {
        // Only shown matches are searched, and the first match with the id ends the search.
        for (int i = 0; i < filter_GroupList.size(); i++) {
            for (int j = 0; j < filter_GroupList.get(i).getMatchList().size(); j++) {
                if (filter_GroupList.get(i).getMatchList().get(j).getMatchId() == matchId) {
                    // Type 0 clears attention; any other type sets it.
                    if (type == 0) {
                        filter_GroupList.get(i).getMatchList().get(j).setAttention(0);
                    } else {
                        filter_GroupList.get(i).getMatchList().get(j).setAttention(1);
                    }
                    matchsAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onRingStateChanged(int matchId, int type) {

    }
}
