/*
 * Shows the "hot" live scores as an expandable list of matches grouped by day, next to a list of
 * dates, and keeps the two lists in step as the user scrolls or taps. onCreateView starts
 * initData. A successful load builds the main view once per view and afterwards only refreshes it,
 * while a failed load shows a retry page that calls initData again. After the main view is built,
 * a Timer ticks every five seconds and posts to mHandler, which asks the server for changes since
 * the last stamp and copies them into today's matches. Shared flags coordinate this: isAutoRefresh
 * blocks polling during loads and drags, isScroll stops the date list from following the match
 * list after a jump made in code, and isPause silences timer ticks.
 */
package com.ralrarix.soccermaster.fragment.livescore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.LiveScoresDifferentiationBean;
import com.ralrarix.soccermaster.bean.NewLiveScoresBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with FocusProxy in onCreateView and unregistered in onDestroyView, so focus callbacks
 * only arrive while a view exists.
 */
public class HotLiveScoresFragment extends BaseFragment implements
        FocusProxy.FocusCallback {
    public static final String TAG = "HotLiveScoresFragment";
    /**
     * The only message code mHandler acts on. The timer sends it, and mHandler is also handed to
     * the match adapter.
     */
    public static final int REFRESH_DATA = 1;

    private LayoutInflater inflater;
    /**
     * Holds the date last highlighted by setDateListPos. A date tap sends it to analytics as the
     * previous date before it changes.
     */
    private String today_datetime;

    /** 容器布局 */
    private LinearLayout containerView;
    private View mainView;
    private ExpandableListView actualListView;
    private LiveScoreMatchsAdapter matchsAdapter;
    /**
     * The adapter is built on this same list object, so loads clear and refill it in place rather
     * than assigning a new list.
     */
    private List<NewLiveScoresBean.DataList> matchGroupList = new ArrayList<NewLiveScoresBean.DataList>();
    private ListView dateListview;
    private DateAdapter dAdapter;
    /**
     * Dates in yyyy-MM-dd form. They are matched against the first ten characters of each group's
     * match time.
     */
    private String[] matchDateArray;
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask;
    private ArrayList<LiveScoresDifferentiationBean.DataList> diffList = new ArrayList<LiveScoresDifferentiationBean.DataList>();
    /**
     * The stamp from the last non-empty change answer, sent as "pts". It is empty until then, so
     * the first poll sends no "pts".
     */
    private String mLastTimeStamp;
    private boolean isAutoRefresh = true;
    private String currentDate;
    /**
     * When false, onScroll leaves the date selection alone. Code that jumps the list clears it,
     * and the next touch drag sets it again.
     */
    private boolean isScroll = true;
    /**
     * Starts true, and timer ticks post nothing while it is true.
     */
    public boolean isPause = true;

    /**
     * Moves each tick off the Timer thread onto this handler's looper thread before fetching. Any
     * message code other than REFRESH_DATA is ignored.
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

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent. Its single child is swapped between the main view, the error
        // page and the loading view.
        containerView = (LinearLayout) inflater.inflate(
                R.layout.fragment_container_main_no_title, null);
        this.inflater = inflater;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Fixed once per view. refreshMatchListView merges changes only into the group for this
        // date, and initMainView falls back to it.
        currentDate = sDateFormat.format(new Date());
        initData();
        FocusProxy.getInstance().registerCallback(this);
        return containerView;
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
    public void onDestroyView() {
        super.onDestroyView();
        FocusProxy.getInstance().unRegisterCallback(this);
        // A new view builds its own list on its first load, which schedules a new task.
        actualListView = null;
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Timer accepts no new tasks, so it is cancelled only when the fragment itself
        // goes. A destroyed view only cancels its own task.
        mTimer.cancel();
    }

    private void initMainView() {
        mainView = inflater.inflate(R.layout.live_score_hot_main, null);
        mainView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        actualListView = (ExpandableListView) mainView
                .findViewById(R.id.pull_refresh_list);
        // Returning true consumes group clicks, so groups cannot be collapsed by tapping and stay
        // as expanded in code.
        actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView,
                    View view, int groupPosition, long id) {
                return true;
            }
        });
        matchsAdapter = new LiveScoreMatchsAdapter(getActivity(),
                matchGroupList, mHandler, "hot");
        actualListView.setAdapter(matchsAdapter);

        dateListview = (ListView) mainView.findViewById(R.id.date_listview);
        dAdapter = new DateAdapter(getActivity(), matchDateArray, 1);
        dateListview.setAdapter(dAdapter);
        dateListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("today_datetime", today_datetime);
                map.put("targetday_datetime", matchDateArray[position]);
                MobclickAgent.onEvent(getActivity(), "soccer_hot_daytime", map);
                // Clearing isScroll stops the scroll events caused by setSelectedGroup from moving
                // the highlight away from the tapped date.
                isScroll = false;
                setDateListPos(position);
                // Jumps to the first group whose match time starts with the tapped date. If none
                // does, only the highlight moves.
                for (int i = 0; i < matchGroupList.size(); i++) {
                    if (matchDateArray[position].equals(matchGroupList.get(i)
                            .getMatchTime().substring(0, 10))) {
                        actualListView.setSelectedGroup(i);
                        break;
                    }
                }
            }
        });
        // The wrapper pauses image loading during both drag and fling and passes every event on to
        // the inner listener.
        actualListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView,
                    int scrollState) {
                switch (scrollState) {
                // A fling leaves isAutoRefresh as the drag set it.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    isAutoRefresh = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Dragging stops polling until the list is idle, and lets the date list follow
                    // the match list again.
                    isAutoRefresh = false;
                    if (!isScroll) {
                        isScroll = true;
                    }
                    break;

                default:
                    break;
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (isScroll && null != matchDateArray) {
                    // Converts the top visible row's flat position into a packed group and child.
                    // A negative group, for a row outside any group, is skipped.
                    long pos = actualListView
                            .getExpandableListPosition(firstVisibleItem);
                    int groupPos = ExpandableListView.getPackedPositionGroup(pos);
                    if (groupPos >= 0) {
                        for (int i = 0; i < matchDateArray.length; i++) {
                            // For example, if the top group's match time starts with the date at
                            // index 3 and index 3 is not yet selected, the date list moves to
                            // index 3.
                            if (matchDateArray[i].equals(matchGroupList.get(
                                    groupPos).getMatchTime().substring(0, 10))
                                    && dAdapter.getSelectItem() != i) {
                                setDateListPos(i);
                                break;
                            }
                        }
                    }
                }
            }
        }));

        // All groups are expanded here because tapping a group never toggles it.
        for (int i = 0; i < matchGroupList.size(); i++) {
            actualListView.expandGroup(i);
        }
        boolean flag = true;

        String time = currentDate;
        // The first pass picks the first group holding any match with getMatchInProgess() equal to
        // 1. Clearing flag ends both loops and skips the second pass.
        for (int i = 0; i < matchGroupList.size() && flag; i++) {
            for (int j = 0; j < matchGroupList.get(i).getMatchList().size(); j++) {
                if (matchGroupList.get(i).getMatchList().get(j)
                        .getMatchInProgess() == 1) {
                    isScroll = false;
                    actualListView.setSelectedGroup(i);
                    flag = false;
                    time = matchGroupList.get(i).getMatchTime().substring(0, 10);
                    break;
                }
            }
        }
        if (flag) {
            // The second pass runs only if nothing was in progress. It picks the first group
            // holding a match with an empty score.
            for (int i = 0; i < matchGroupList.size() && flag; i++) {
                for (int j = 0; j < matchGroupList.get(i).getMatchList().size(); j++) {
                    if (TextUtils.isEmpty(matchGroupList.get(i).getMatchList()
                            .get(j).getMatchScore())) {
                        isScroll = false;
                        actualListView.setSelectedGroup(i);
                        flag = false;
                        time = matchGroupList.get(i).getMatchTime()
                                .substring(0, 10);
                        break;
                    }
                }
            }
        }

        // Highlights the chosen group's date, or currentDate if no group was chosen. If no date in
        // the array is equal, nothing is highlighted.
        for (int i = 0; i < matchDateArray.length; i++) {
            if (time.equals(matchDateArray[i])) {
                setDateListPos(i);
                break;
            }
        }

        // Replaces the loading or error view that the container held until now.
        containerView.removeAllViews();
        containerView.addView(mainView);

        // The polling timer is started only here, so each view starts polling only after its first
        // successful load.
        initRefreshDataTimer();

    }

    private void initRefreshDataTimer() {
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                if (!isPause) {
                    mHandler.sendEmptyMessage(REFRESH_DATA);
                }
            }
        };
        // The first run has no delay, and later runs follow every 5000 ms.
        mTimer.schedule(mTimerTask, 0, 5000);
    }

    public void setDateListPos(int position) {
        // Offsets the row so it sits centred. For example, a 600 px list with 80 px rows gives
        // 600/2 - 80/2 = 260 px from the top. Before any row is laid out, the row height is 0 and
        // the offset is 300.
        int height = dateListview.getHeight();
        View v = dateListview.getChildAt(0);
        int itemHeight = 0;
        if (v != null) {
            itemHeight = v.getHeight();
        }
        dateListview.setSelectionFromTop(position, height / 2 - itemHeight / 2);
        dAdapter.setSelectItem(position);
        dAdapter.notifyDataSetInvalidated();
        today_datetime = matchDateArray[position];
    }

    private void fetchMatchListDataSilent() {
        // This is false while the user drags the list (touch scroll) and while the initial load
        // is in flight. A skipped tick is simply lost, and the next one retries.
        if (isAutoRefresh) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "live");
            params.put("type", "hot");
            // Sends "pts" only once a stamp is known, so the server can answer with changes since
            // that stamp.
            if (!TextUtils.isEmpty(mLastTimeStamp)) {
                params.put("pts", mLastTimeStamp);
            }
            VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params,
                    LiveScoresDifferentiationBean.class,
                    new HttpListener<LiveScoresDifferentiationBean>() {

                        @Override
                        public void onSuccess(LiveScoresDifferentiationBean vo) {
                            // An empty or missing answer keeps the old stamp and changes nothing,
                            // so the next tick asks from the same point.
                            if (null != vo && null != vo.getData()
                                    && vo.getData().size() > 0) {
                                mLastTimeStamp = vo.getStamp();
                                diffList.clear();
                                diffList.addAll(vo.getData());
                                refreshMatchListView();
                            }
                        }

                        // Failed polls are ignored and leave the stamp unchanged. The next tick
                        // tries again.
                        @Override
                        public void onException(Exception e) {

                        }

                        @Override
                        public void onVolleyError(VolleyError volleyError) {

                        }

                        @Override
                        public void onCodeError(int code, String msg) {
                        }
                    });
        }
    }

    private void refreshMatchListView() {
        // For each change, searches only groups whose date equals currentDate. Every match there
        // with the same id is updated, because the inner loop does not stop at the first hit.
        for (int i = 0; i < diffList.size(); i++) {
            int matchid = diffList.get(i).getMatchId();
            for (int j = 0; j < matchGroupList.size(); j++) {
                if (currentDate.equals(matchGroupList.get(j).getMatchTime()
                        .substring(0, 10))) {
                    for (int k = 0; k < matchGroupList.get(j).getMatchList()
                            .size(); k++) {
                        if (matchid == matchGroupList.get(j).getMatchList()
                                .get(k).getMatchId()) {
                            matchGroupList.get(j).getMatchList().get(k)
                                    .setMatchScore(diffList.get(i).getMatchScore());
                            matchGroupList
                                    .get(j)
                                    .getMatchList()
                                    .get(k)
                                    .setMatchInProgess(
                                            diffList.get(i).getMatchInProgess());
                            matchGroupList.get(j).getMatchList().get(k)
                                    .setMatchStatus(diffList.get(i).getMatchStatus());
                            matchGroupList.get(j).getMatchList().get(k)
                            		.setHalfScore(diffList.get(i).getHalfScore());
                            matchGroupList.get(j).getMatchList().get(k)
                            		.setHomeRedCards(diffList.get(i).getHomeRedCards());
                            matchGroupList.get(j).getMatchList().get(k)
                            		.setAwayRedCards(diffList.get(i).getAwayRedCards());
                            matchGroupList.get(j).getMatchList().get(k)
                            		.setEvents(diffList.get(i).getEvents());
                        }
                    }
                }
            }
        }
        // A single notify after all changes are copied redraws the list once per poll.
        matchsAdapter.notifyDataSetChanged();
    }

    private void initData() {
        // Blocks timer polls while the full list loads. Every callback below sets the flag back.
        isAutoRefresh = false;
        Map<String, String> params = new HashMap<String, String>();
        // This full-list request uses action "182", while polls use "live" and send only changes.
        params.put("action", "182");
        params.put("type", "hot");
        VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params,
                NewLiveScoresBean.class, new HttpListener<NewLiveScoresBean>() {

                    @Override
                    public void onSuccess(NewLiveScoresBean vo) {
                        // A null answer or null data leaves the current screen as it is, though
                        // polling is still re-enabled.
                        if (null != vo && null != vo.getData()) {
                            // The answer replaces the groups held before.
                            matchGroupList.clear();
                            matchGroupList.addAll(vo.getData().getDayMatches());
                            matchDateArray = vo.getData().getMatchDateList();
                            updateUiSuccess();
                        }
                        isAutoRefresh = true;
                    }

                    @Override
                    public void onCodeError(int code, String msg) {
                        isAutoRefresh = true;
                        netErro();
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        isAutoRefresh = true;
                        // Every failure shows the error page, whose reload asks again.
                        netErro();
                    }

                    @Override
                    public void onException(Exception e) {
                        isAutoRefresh = true;
                        netErro();
                    }
                });
    }

    private void updateUiSuccess() {
        // A view's first successful load builds the main view. Later loads only notify the
        // adapters and re-expand groups, since groups start out collapsed.
        if (actualListView == null || matchsAdapter == null) {
            initMainView();
        } else {
            matchsAdapter.notifyDataSetChanged();
            dAdapter.notifyDataSetChanged();

            for (int i = 0; i < matchGroupList.size(); i++) {
                actualListView.expandGroup(i);
            }
        }
    }

    private void netErro() {
        // The loading view is built with the error page so the reload button can show it while
        // initData runs again.
        final View loadView = inflater.inflate(R.layout.loading_view, null);
        loadView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        final View netErroView = inflater
                .inflate(R.layout.page_net_erro, null);
        Button reloadBtn = (Button) netErroView.findViewById(R.id.reload_btn);
        reloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloading clears the error page, so a further failure shows a freshly inflated
                // error page.
                if (containerView != null) {
                    containerView.removeAllViews();
                    containerView.addView(loadView);
                    initData();
                }
            }
        });
        if (containerView != null) {
            containerView.removeAllViews();
            containerView.addView(netErroView);
        }
    }

    @Override
    public void onFocusChanged(int matchId, int type) {
        // Only the first match with this id is updated, and then the method returns. A type of 0
        // clears attention, and any other type sets it to 1.
        for (int i = 0; i < matchGroupList.size(); i++) {
            for (int j = 0; j < matchGroupList.get(i).getMatchList().size(); j++) {
                if (matchGroupList.get(i).getMatchList().get(j).getMatchId() == matchId) {
                    if (type == 0) {
                        matchGroupList.get(i).getMatchList().get(j).setAttention(0);
                    } else {
                        matchGroupList.get(i).getMatchList().get(j).setAttention(1);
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
