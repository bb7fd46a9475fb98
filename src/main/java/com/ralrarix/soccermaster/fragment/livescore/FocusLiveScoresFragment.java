/*
 * Shows followed matches grouped by day in a floating-group expandable list and keeps their scores
 * current. onCreateView records today's date and calls initData. A successful load fills
 * matchGroupList and goes through updateUiSuccess, whose first run builds the list in initMainView
 * and starts a 5-second TimerTask. Each tick posts REFRESH_DATA to mHandler, which calls
 * fetchMatchListDataSilent, and its diff response is merged into matchGroupList by
 * refreshMatchListView. Ticks do nothing while isPause is true, and requests are skipped while
 * isAutoRefresh is false; FocusProxy callbacks, registered while the view exists, remove a match,
 * reload everything, or set a match's ignore flag.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.LiveScoresDifferentiationBean;
import com.ralrarix.soccermaster.bean.NewLiveScoresBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.PinnedListview.FloatingGroupExpandableListView;
import com.ralrarix.soccermaster.widgets.PinnedListview.WrapperExpandableListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FocusLiveScoresFragment extends BaseFragment implements FocusProxy.FocusCallback{
    public static final String TAG = "FocusLiveScoresFragment";
    private LinearLayout containerView;
    private View mainView;
    private View _NoDataView;

    private FloatingGroupExpandableListView actualListView;
    /**
     * Passed by reference to LiveScoreMatchsAdapter and only cleared, refilled or edited in place,
     * never reassigned, so the adapter always sees the current data.
     */
    private List<NewLiveScoresBean.DataList> matchGroupList = new ArrayList<NewLiveScoresBean.DataList>();
    private LayoutInflater inflater;
    private LiveScoreMatchsAdapter matchsAdapter;

    public static final int REFRESH_DATA = 1;
    /**
     * Stamp from the last non-empty diff response, sent back as pts on the next poll. It stays
     * empty until the first such response.
     */
    private String mLastTimeStamp;
    /**
     * One Timer for the fragment's whole life. Each built list adds a TimerTask to it, and
     * onDestroy cancels it, after which a Timer accepts no new tasks.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask;
    private ArrayList<LiveScoresDifferentiationBean.DataList> diffList = new ArrayList<LiveScoresDifferentiationBean.DataList>();
    /**
     * Today as yyyy-MM-dd, fixed when the view is created. refreshMatchListView only updates
     * groups whose match time starts with this string.
     */
    private String currentDate;
    private boolean isAutoRefresh = true;// 是否允许自动刷新
    private boolean isScroll=true;
    /**
     * Starts true, so every timer tick returns without posting anything until this field is set to
     * false.
     */
    public boolean isPause=true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = (LinearLayout) inflater.inflate(R.layout.fragment_container_main_no_title, null);
        this.inflater = inflater;

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sDateFormat.format(new Date());

        initData();
        // Registration lasts until onDestroyView, so focus and ring changes reach this fragment
        // only while its view exists.
        FocusProxy.getInstance().registerCallback(this);
        return containerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FocusProxy.getInstance().unRegisterCallback(this);
        // Frees the kept pages from the old container. A new view builds its own list on its
        // first load, which schedules a new task.
        containerView.removeAllViews();
        actualListView = null;
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }

    /**
     * 初始化HOME主布局
     */
    private void initMainView() {
        mainView = inflater.inflate(R.layout.live_score_focus_main, null);
        mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        actualListView = (FloatingGroupExpandableListView) mainView.findViewById(R.id.pull_refresh_list);
        // Returning true consumes group clicks, so groups stay expanded and tapping a header
        // cannot collapse them.
        actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return true;
            }
        });
        matchsAdapter = new LiveScoreMatchsAdapter(getActivity(), matchGroupList, mHandler, "focus");
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(matchsAdapter);
        actualListView.setAdapter(wrapperAdapter);
        // PauseOnScrollListener pauses image loading during touch scrolls and flings and forwards
        // scroll events to the inner listener. A touch scroll turns auto refresh off and only the
        // idle state turns it back on, so a fling after a touch keeps it off until the list stops.
        actualListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true,new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        isAutoRefresh = true; // 静止时允许自动刷新
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        isAutoRefresh = false;
                        if(!isScroll){
                            isScroll=true;
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        }));
        // 全部展开
        for (int i = 0; i < matchGroupList.size(); i++) {
            actualListView.expandGroup(i);
        }

        // Scrolls to the first group holding a match whose getMatchInProgess() is 1; if there is
        // none, to the first group with a match whose score is empty. With group A (all scores
        // set) and group B (one match at 1), B is selected. flag stops the outer loop once a group
        // is chosen and skips the second search.
        boolean flag=true;
        for(int i=0;i<matchGroupList.size()&&flag;i++){
            for(int j=0;j<matchGroupList.get(i).getMatchList().size();j++){
                if(matchGroupList.get(i).getMatchList().get(j).getMatchInProgess()==1){
                    isScroll=false;
                    actualListView.setSelectedGroup(i);
                    flag=false;
                    break;
                }
            }
        }
        if(flag){
            for(int i=0;i<matchGroupList.size()&&flag;i++){
                for(int j=0;j<matchGroupList.get(i).getMatchList().size();j++){
                    if(TextUtils.isEmpty(matchGroupList.get(i).getMatchList().get(j).getMatchScore())){
                        isScroll=false;
                        actualListView.setSelectedGroup(i);
                        flag=false;
                        break;
                    }
                }
            }
        }
        // Replaces whatever page was shown (loading, error or no data) with the list.
        containerView.removeAllViews();
        containerView.addView(mainView);



        // Runs once for each built main view. onDestroyView cancels this task, so a later view
        // schedules its own.
        initRefreshDataTimer();
    }

    /**
     * 初始化定时器,更新比分
     */
    private void initRefreshDataTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isPause){
                    return;
                }
                mHandler.sendEmptyMessage(REFRESH_DATA);
            }
        };
        // The first run is immediate (delay 0) and later runs follow every 5000 ms on the Timer's
        // own thread. That is why the task only posts a message instead of touching the list.
        mTimer.schedule(mTimerTask, 0, 5000);
    }

    /**
     * 刷新数据
     */
    private void fetchMatchListDataSilent() {
        // Skipped while the first load is pending or a touch scroll is under way, so rows are not
        // rewritten during either.
        if (isAutoRefresh) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "live");
            params.put("type", "gz");
            // Without a stored stamp, the request carries no pts parameter.
            if (!TextUtils.isEmpty(mLastTimeStamp)) {
                params.put("pts", mLastTimeStamp);
            }
            VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params, LiveScoresDifferentiationBean.class, new HttpListener<LiveScoresDifferentiationBean>() {
                        @Override
                        public void onSuccess(LiveScoresDifferentiationBean vo) {
                            // An empty or missing diff leaves mLastTimeStamp unchanged, so the
                            // next tick asks again from the same point. Failures are ignored and
                            // the next tick simply sends another request.
                            if (vo != null && vo.getData() != null && vo.getData().size() > 0) {
                                mLastTimeStamp = vo.getStamp();
                                diffList.clear();
                                diffList.addAll(vo.getData());
                                refreshMatchListView();
                            }
                        }

                        @Override
                        public void onCodeError(int errorCode, String errorMsg) {
                        }

                        @Override
                        public void onVolleyError(VolleyError error) {
                        }

                        @Override
                        public void onException(Exception e) {
                        }
                    }
            );
        }
    }

    /**
     * 刷新比分和状态
     */
    private void refreshMatchListView() {
        // For each changed match, scans every group dated today and copies score, progress,
        // status, half-time score, red cards and events onto each match with the same id.
        // getMatchTime() needs at least 10 characters for the substring, and matches in groups of
        // other days are not updated by the poll.
        for (int i = 0; i < diffList.size(); i++) {
            int matchid = diffList.get(i).getMatchId();
            for (int j = 0; j < matchGroupList.size(); j++) {
                if (currentDate.equals(matchGroupList.get(j).getMatchTime().substring(0, 10))) {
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

        // One notify after all merges rather than one per match.
        matchsAdapter.notifyDataSetChanged();
    }

    /**
     * 首次请求，初始化比赛列表数据
     */
    private void initData() {
        // Blocks timer-driven requests while the full list loads, so a diff is not merged into a
        // list that is about to be replaced.
        isAutoRefresh = false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "182");
        params.put("type", "gz");
        VolleyUtil.sendStringRequestByGet(getActivity(),TAG,params, NewLiveScoresBean.class,new HttpListener<NewLiveScoresBean>() {
            @Override
            public void onSuccess(NewLiveScoresBean vo) {
                // The list is only cleared and refilled on a non-empty result. An empty one shows
                // the no-data page and leaves isAutoRefresh false, so polling stays off until a
                // scroll in the list settles to idle.
                if(vo!=null&&vo.getData()!=null&&vo.getData().getDayMatches()!=null&&vo.getData().getDayMatches().size()>0){
                    matchGroupList.clear();
                    matchGroupList.addAll(vo.getData().getDayMatches());
                    updateUiSuccess();
                    isAutoRefresh = true;

                }else{
                    noData();
                }
            }
            @Override
            public void onCodeError(int errorCode, String errorMsg) {
                // A server error code turns polling back on, while a network error or exception
                // below keeps it off. All three replace the page with the error view.
                isAutoRefresh = true;
                netErro();
            }
            @Override
            public void onVolleyError(VolleyError error) {
                isAutoRefresh = false;
                netErro();
            }
            @Override
            public void onException(Exception e) {
                isAutoRefresh = false;
                netErro();
            }
        });

    }


    /**
     * 处理成功
     */
    private void updateUiSuccess() {
        // A view's first success builds the main view and starts the timer through initMainView.
        // Later successes reuse the view and put it back if another page (no data, error) shows.
        if (actualListView != null && matchsAdapter != null) {
            // A null parent means noData or netErro detached the list, so it must be added back.
            if (containerView != null && mainView.getParent() == null) {
                // 去掉提示，显示比赛列表
                containerView.removeAllViews();
                containerView.addView(mainView);
                _NoDataView = null;
            }
            matchsAdapter.notifyDataSetChanged();
            // Groups that arrive with a reload start collapsed, so every group is expanded again.
            for (int i = 0; i < matchGroupList.size(); i++) {
                actualListView.expandGroup(i);
            }
        } else {
            initMainView();
            // Dropping the cached no-data view makes noData inflate a fresh one the next time it
            // is needed.
            if (_NoDataView != null) {
                _NoDataView = null;
            }
        }
    }



    /**
     * 断网时候显示的view
     */
    private void netErro() {
        // Both views are inflated anew for each error. The loading view appears only after a
        // reload tap; initData then replaces it with the list, the no-data page or another error
        // page.
        final View loadView = inflater.inflate(R.layout.loading_view, null);
        loadView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        View netErroView = inflater.inflate(R.layout.page_net_erro, null);
        Button reloadBtn = (Button) netErroView.findViewById(R.id.reload_btn);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    public void noData(){
        // Inflated once and reused until a successful load clears the reference.
        if (_NoDataView == null) {
            _NoDataView = inflater.inflate(R.layout.no_data_layout, null);
            _NoDataView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if(containerView!=null){
            containerView.removeAllViews();
            containerView.addView(_NoDataView);
        }
    }

    @Override
    public void onFocusChanged(int matchId, int type) {
        // Type 0 removes the first match with this id and shows the no-data page once no group
        // remains. Any other type reloads the whole list through initData.
        if(type == 0){
            for(int i=0;i<matchGroupList.size();i++){
                for(int j=0;j<matchGroupList.get(i).getMatchList().size();j++){
                    if(matchGroupList.get(i).getMatchList().get(j).getMatchId()==matchId){
                        if (matchGroupList.get(i).getMatchList().size() == 1) {
                            // When the match is its group's only one, the whole group goes, so no
                            // group is left without matches. The return below stops the loops
                            // right after the lists change.
                            matchGroupList.remove(i);
                        } else {
                            matchGroupList.get(i).getMatchList().remove(j);
                        }
                        matchsAdapter.notifyDataSetChanged();
                        if (matchGroupList.size()==0){
                            noData();
                        }

                        return;
                    }
                }
            }
        }else {
            initData();
        }
    }

    @Override
    public void onRingStateChanged(int matchId, int type) {
        // Sets ignore to 0 for type 0 and to 1 for any other type on the first match with this id,
        // then stops. An unknown id changes nothing.
        for(int i=0;i<matchGroupList.size();i++){
            for(int j=0;j<matchGroupList.get(i).getMatchList().size();j++){
                if(matchGroupList.get(i).getMatchList().get(j).getMatchId()==matchId){
                    if(type == 0){
                        matchGroupList.get(i).getMatchList().get(j).setIgnore(0);
                    }else{
                        matchGroupList.get(i).getMatchList().get(j).setIgnore(1);
                    }
                    matchsAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so REFRESH_DATA posted from
     * the Timer thread is handled there, not on the Timer thread.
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


}
