/*
 * Shows live scores for the user's customised teams and competitions. initData fetches the full
 * match list grouped by day, and initMainView lays it out as a date column beside an expandable
 * match list. A 5-second timer sends a message to mHandler, so fetchMatchListDataSilent runs on
 * the handler's thread, pulls changed matches and patches today's entries in place. matchGroupList
 * and matchDateArray are shared by both lists, the scroll listeners and the proxy callbacks.
 * containerView swaps between the main view and the loading, error, empty and no-customisation
 * pages.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.custom.CMatches;
import com.ralrarix.soccermaster.activity.custom.CTeams;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.custom.CustomProxy;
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
 * @description:自定义的比分
 */
public class MyLiveScoresFragment extends BaseFragment implements
		FocusProxy.FocusCallback {
	/** LOG TAG */
	public static final String TAG = "MyLiveScoresFragment";
	/**
	 * Message code that the timer task sends and mHandler turns into a silent poll.
	 */
	public static final int REFRESH_DATA = 0x0001;
	private LinearLayout containerView;
	private View loading_view, mainView;
	private LayoutInflater inflater;
	/**
	 * Alternate pages, inflated only while still null, so a recreated view reuses the same page
	 * objects and their listeners.
	 */
	View loadView, netErroView, notingCustomView, nodataCustomView;
	private ExpandableListView actualListView;
	private ListView dateListview;
	
	private DateAdapter dAdapter;
	private LiveScoreMatchsAdapter matchsAdapter;
	/**
	 * Passed to matchsAdapter by reference, which is why loads clear and refill it in place rather
	 * than assigning a new list.
	 */
	private List<NewLiveScoresBean.DataList> matchGroupList = new ArrayList<NewLiveScoresBean.DataList>();
	/**
	 * One Timer for the fragment's whole life, cancelled only in onDestroy, while tasks come and
	 * go with each view.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	/**
	 * Scratch list holding the changed matches from the latest non-empty poll.
	 */
	private ArrayList<LiveScoresDifferentiationBean.DataList> diffList = new ArrayList<>();
	/**
	 * Today as yyyy-MM-dd, set once per view; polls patch only groups of this date, and
	 * initMainView falls back to it when picking a date to highlight.
	 */
	private String currentDate;
	/**
	 * 默认滚动当前日期的时间
	 */
	private String today_datetime;
	/**
	 * Reassigned on each load rather than mutated, so DateAdapter only sees a new array once
	 * setDatas is called.
	 */
	private String[] matchDateArray = new String[] {};
	/**
	 * Polls are skipped while false: initData clears it until its request answers, and a touch
	 * scroll clears it until the list comes to rest.
	 */
	private boolean isAutoRefresh = true;
	/**
	 * False right after the code jumps to a group, so onScroll does not move the date highlight in
	 * response; the next touch scroll sets it back to true.
	 */
	private boolean isScroll = true;
	/**
	 * While true, timer ticks post nothing, so no polls run.
	 */
	public boolean isPause = false;
	/**
	 * Stamp from the last poll that returned data, sent as pts on the next poll; empty until then,
	 * when no pts is sent.
	 */
	private String mLastTimeStamp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews runs before initData because the request callbacks use the adapters and pages
		// it builds, and the proxy registrations here pair with the unregistrations in
		// onDestroyView.
		containerView = (LinearLayout) inflater.inflate(R.layout.fragment_container_main_no_title, null);
		this.inflater = inflater;
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		currentDate=sDateFormat.format(new Date());
		initViews();
		// Type 0 sends "custom"; onChanged reloads with type 1, which sends "cc".
		initData(0);
		CustomProxy.getInstance().registerCallback(customCallback);
		FocusProxy.getInstance().registerCallback(this);
		return containerView;
	}

	@Override
	public void onDestroyView() {
		CustomProxy.getInstance().unRegisterCallback(customCallback);
		FocusProxy.getInstance().unRegisterCallback(this);
		// Frees the kept pages from the old container; a new view schedules a new task.
		containerView.removeAllViews();
		// A cancelled TimerTask can't be scheduled again, so the field is nulled and
		// initRefreshDataTimer's null check builds a fresh task for the next view.
		mTimerTask.cancel();
		mTimerTask = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the timer thread; nothing can be scheduled on mTimer after this.
		mTimer.cancel();
	}

	private CustomProxy.CustomCallback customCallback = new CustomProxy.CustomCallback() {

		@Override
		public void onCustomChanged() {
			// Called by CustomProxy when the customisation changes.
			MyLiveScoresFragment.this.onChanged();
		}

	};

	/**
	 * Cancels every pending request tagged TAG (full loads and polls share it), empties the data,
	 * shows the loading page, then reloads 100 ms later with type 1.
	 */
	private void onChanged() {
		// 取消刚才的比赛网络请求
		VolleyUtil.getInstance().cancelAllByTag(TAG);
		// Cleared so that the list shows nothing of the old customisation while the new one loads.
		matchGroupList.clear();
		matchDateArray = new String[] {};
		matchsAdapter.notifyDataSetChanged();
		dAdapter.notifyDataSetChanged();
		loadingView();
		// Posted to mHandler, so initData runs on the same thread as every other update here.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initData(1);
			}
		}, 100);
	}
	
	
	private void initViews() {
		loading_view = containerView.findViewById(R.id.loading_view);
		mainView=inflater.inflate(R.layout.live_score_hot_main, null);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		actualListView=(ExpandableListView) mainView.findViewById(R.id.pull_refresh_list);
		actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view,
					int groupPosition, long id) {
				// Consuming group clicks keeps every group open, since initMainView expands them
				// all.
				return true;
			}
		});
		// The adapter reads matchGroupList directly, so in-place changes show after
		// notifyDataSetChanged.
		matchsAdapter = new LiveScoreMatchsAdapter(getActivity(), matchGroupList, mHandler ,"my");
		actualListView.setAdapter(matchsAdapter);
		dateListview=(ListView) mainView.findViewById(R.id.date_listview);
		dAdapter=new DateAdapter(getActivity(), matchDateArray, 1);
		dateListview.setAdapter(dAdapter);
		dateListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The map is built before setDateListPos overwrites today_datetime, so the event
				// records the previously highlighted date and the tapped one.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("today_datetime", today_datetime);
				map.put("targetday_datetime", matchDateArray[position]);
				MobclickAgent.onEvent(getActivity(), "soccer_my_daytime",map);
				// Stops the scroll caused by setSelectedGroup from moving the highlight to another
				// date.
				isScroll=false;
				setDateListPos(position);
				for (int i = 0 ;i < matchGroupList.size() ; i++) {
					// Needs getMatchTime to start with a 10-character date in the same form as the
					// date array; the first group with that date is shown.
					if(matchDateArray[position].equals(matchGroupList.get(i).getMatchTime().substring(0,10))){
						actualListView.setSelectedGroup(i);
						break;
					}
				}
			}
		});
		
		// Pauses image loading during both touch scrolls and flings, and passes each event on to
		// the inner listener.
		actualListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
					// A fling leaves the flag as the touch scroll set it, so polling resumes only
					// once the list is idle.
					isAutoRefresh = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
					isAutoRefresh = false;
					if(!isScroll){
						isScroll=true;
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				if(!isScroll||matchDateArray == null){
					return;
				}
				// Turns the first visible flat row into its group; for example, a row inside group
				// 2 whose date equals matchDateArray[3] highlights index 3.
				long pos = actualListView.getExpandableListPosition(firstVisibleItem);
				int groupPos = ExpandableListView.getPackedPositionGroup(pos);
				// A negative group means the row belongs to no group, so there is nothing to
				// highlight.
				if (groupPos < 0) {
					return;
				}
				for (int i = 0 ;i < matchDateArray.length ; i++) {
					// Skipping the index already selected stops the date column from being
					// re-centred on every scroll frame.
					if(matchDateArray[i].equals(matchGroupList.get(groupPos).getMatchTime().substring(0,10)) && dAdapter.getSelectItem()!=i){
						setDateListPos(i);
						return;
					}
				}
			}
		}));
		
		
		if(loadView==null){
			loadView=inflater.inflate(R.layout.loading_view, null);
			loadView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		if(netErroView==null){
			netErroView=inflater.inflate(R.layout.page_net_erro, null);
			Button reloadBtn=(Button) netErroView.findViewById(R.id.reload_btn);
			reloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Retry always reloads with type 0, whichever type the failed load used.
					if(containerView!=null){
						containerView.removeAllViews();
						containerView.addView(loadView);
						initData(0);
					}
				}
			});
		}
		if(notingCustomView==null){
			notingCustomView=inflater.inflate(R.layout.page_nothing_custom, null);
			Button custom_team=(Button) notingCustomView.findViewById(R.id.custom_team);
			Button custom_competition=(Button) notingCustomView.findViewById(R.id.custom_competition);
			custom_team.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Started from the parent fragment with request code 0x101, so the result goes
					// to the parent.
					getParentFragment().startActivityForResult(new Intent(getActivity(),CTeams.class), 0x101);
				}
			});
			custom_competition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getParentFragment().startActivityForResult(new Intent(getActivity(),CMatches.class), 0x101);
				}
			});
		}
		if(nodataCustomView==null){
			nodataCustomView=inflater.inflate(R.layout.no_data_layout, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			nodataCustomView.setLayoutParams(layoutParams);
			
		}
		
		// Started last, once mHandler and the adapters exist.
		initRefreshDataTimer();
	}
	
	/**
	 * Shows the main view, gives the adapter the new date array and expands every group. It jumps
	 * to the first group holding a match in progress, or else the first holding a match with an
	 * empty score, and highlights that group's date. If neither exists, currentDate is
	 * highlighted; if currentDate is not in the array, nothing is highlighted.
	 */
	private void initMainView() {
		containerView.removeAllViews();
		containerView.addView(mainView);
		matchsAdapter.notifyDataSetChanged();
		dAdapter.setDatas(matchDateArray);
		dAdapter.notifyDataSetChanged();
		for (int i = 0; i < matchGroupList.size(); i++) {
			actualListView.expandGroup(i);
		}
		// Clearing flag also ends the outer loop, so only the first hit counts.
		boolean flag=true;
		String time=currentDate;
		for (int i = 0 ;i < matchGroupList.size() && flag ; i++) {
			for (int j = 0 ; j < matchGroupList.get(i).getMatchList().size() ; j++) {
				if(matchGroupList.get(i).getMatchList().get(j).getMatchInProgess() == 1){
					isScroll = false;
					actualListView.setSelectedGroup(i);
					flag = false;
					time=matchGroupList.get(i).getMatchTime().substring(0,10);
					break;
				}
			}
		}
		if(flag){
			for (int i = 0 ;i < matchGroupList.size() && flag ; i++) {
				for (int j = 0 ; j < matchGroupList.get(i).getMatchList().size() ; j++) {
					if(TextUtils.isEmpty(matchGroupList.get(i).getMatchList().get(j).getMatchScore())){
						isScroll = false;
						actualListView.setSelectedGroup(i);
						flag = false;
						time=matchGroupList.get(i).getMatchTime().substring(0,10);
						break;
					}
				}
			}
		}
		// Example: with groups A (all finished) and B (one match in progress), time is B's date,
		// and its index in matchDateArray is highlighted.
		for (int i = 0; i < matchDateArray.length; i++) {
			if(time.equals(matchDateArray[i])){
				setDateListPos(i);
				break;
			}
		}
	}
	
	/**
	 * 刷新数据定时器
	 */
	private void initRefreshDataTimer() {
		// Guards against a second task for the same view; the first run is immediate, then one
		// every 5000 ms.
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					if(!isPause){
						// TimerTask runs on the Timer's thread, so the fetch is handed to
						// mHandler, bound to the looper of the thread that built the fragment.
						mHandler.sendEmptyMessage(REFRESH_DATA);
					}
				}
			};
			mTimer.schedule(mTimerTask, 0, 5*1000);
		}
	}
	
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
	
	/**
	 * 此处主要设置日期背景高亮
	 */
	public void setDateListPos(int position) {
		// Centres the chosen row: with a 600 px list and 80 px rows, the top offset is 600/2 -
		// 80/2 = 260. The row height comes from the first visible child, or is 0 when none exists.
		// The position must be a valid index of matchDateArray.
		int h = dateListview.getHeight();
		int childh = 0;
		View v = dateListview.getChildAt(0);
		if (v != null) {
			childh = v.getHeight();
		}
		dateListview.setSelectionFromTop(position,(h / 2) - (childh / 2));
		dAdapter.setSelectItem(position);
		dAdapter.notifyDataSetInvalidated();
		today_datetime=matchDateArray[position];
	}
	
	private void fetchMatchListDataSilent() {
		// Only a reply holding at least one item changes the stamp or the list; empty replies and
		// every failure leave both as they were.
		if(isAutoRefresh){
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "live");
			params.put("type", "custom");
			if(!TextUtils.isEmpty(mLastTimeStamp)){
				params.put("pts", mLastTimeStamp);
			}
			VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params, LiveScoresDifferentiationBean.class, new HttpListener<LiveScoresDifferentiationBean>() {

				@Override
				public void onSuccess(LiveScoresDifferentiationBean vo) {
					if (vo != null && vo.getData() != null&& vo.getData().size() > 0) {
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
				public void onVolleyError(VolleyError volleyError) {
					
				}
				@Override
				public void onException(Exception ex) {
					
				}
			});
		}
	}
	
	/**
	 * For each changed match, searches only the groups dated currentDate and copies seven fields
	 * onto every entry with the same id. Changes to matches in other days' groups are dropped.
	 */
	private void refreshMatchListView(){
		for (int i = 0; i < diffList.size(); i++) {
			int matchid = diffList.get(i).getMatchId();
			for (int j = 0; j < matchGroupList.size(); j++) {
				if(currentDate.equals(matchGroupList.get(j).getMatchTime().substring(0, 10))){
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
		matchsAdapter.notifyDataSetChanged();
	}
	private void initData(int type) {
		isAutoRefresh = false;
		// With no teams and no competitions customised, no request is sent and the
		// no-customisation page is shown.
		if(CustomConfiger.getSingleInstance().getTeamInfo().size() == 0 && CustomConfiger.getSingleInstance().getMatcheInfo().size() == 0){
			notingCustom();
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "182");
			if(type==0){
				params.put("type", "custom");
			}else{
				params.put("type", "cc");
			}
			VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params, NewLiveScoresBean.class, new HttpListener<NewLiveScoresBean>() {

				@Override
				public void onSuccess(NewLiveScoresBean vo) {
					// The reply replaces the date array as well as the groups.
					if (vo != null && vo.getData() != null) {
						// The answer replaces the groups held before.
						matchGroupList.clear();
						matchGroupList.addAll(vo.getData().getDayMatches());
						matchDateArray = vo.getData().getMatchDateList();
						updateUiSuccess();
					} else {
						nodataCustom();
					}
					// Each of the four callbacks turns polling back on once the full load has
					// answered.
					isAutoRefresh = true;
				}

				@Override
				public void onCodeError(int errorCode, String errorMsg) {
					isAutoRefresh = true;
					nodataCustom();
				}

				@Override
				public void onVolleyError(VolleyError volleyError) {
					isAutoRefresh = true;
					// Only a network failure shows the page with the reload button; the other
					// failures show the no-data page.
					netErro();
				}
				@Override
				public void onException(Exception ex) {
					isAutoRefresh = true;
					nodataCustom();
				}
			});
		}
		
	}

	private void updateUiSuccess() {
			initMainView();
	}

	private void netErro(){
		if(containerView!=null){
			containerView.removeAllViews();
			containerView.addView(netErroView);
		}
	}
	private void notingCustom(){
		if(containerView!=null){
			containerView.removeAllViews();
			containerView.addView(notingCustomView);
		}
	}
	private void nodataCustom(){
		if(containerView!=null){
			containerView.removeAllViews();
			containerView.addView(nodataCustomView);
		}
	}
	/**
	 * loading_view comes from the container's own layout, unlike loadView, so this puts the
	 * original child back.
	 */
	private void loadingView(){
		if(containerView!=null){
			containerView.removeAllViews();
			containerView.addView(loading_view);
		}
	}
	@Override
	public void onFocusChanged(int matchId ,int type) { //type 1关注 0未关注
		for (int i = 0; i < matchGroupList.size(); i++) {
			for (int j = 0; j < matchGroupList.get(i).getMatchList().size(); j++) {
				if(matchGroupList.get(i).getMatchList().get(j).getMatchId() == matchId){
					if(type==0){
						matchGroupList.get(i).getMatchList().get(j).setAttention(0);
					}else{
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
		for (int i = 0; i < matchGroupList.size(); i++) {
			for (int j = 0; j < matchGroupList.get(i).getMatchList().size(); j++) {
				if(matchGroupList.get(i).getMatchList().get(j).getMatchId() == matchId){
					if(type==0){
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
}
