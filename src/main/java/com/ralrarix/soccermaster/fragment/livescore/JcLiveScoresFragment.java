/*
 * Shows jc live-score matches grouped by issue date in a pull-to-refresh expandable list, loading
 * one date per request and keeping the loaded dates in matchGroupList in date order. The first
 * load of today builds the list view and starts a 5-second timer; each tick that is not paused
 * goes through mHandler to a silent request whose changed matches are patched into the loaded
 * ones. Pulling down or up loads the neighbouring date from the sorted issue list. Every load and
 * filter change rebuilds filter_GroupList, the adapter's data, from the tournament and odds-bucket
 * selections counted in filter and filterOdds.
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
import com.ralrarix.soccermaster.bean.JcOddsBean;
import com.ralrarix.soccermaster.bean.LiveScoresDifferentiationBean;
import com.ralrarix.soccermaster.bean.NewFilterMatch;
import com.ralrarix.soccermaster.bean.OFilterMatch;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.PinnedListview.WrapperExpandableListAdapter;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshBase;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshFloatingGroupExpandableListView;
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

public class JcLiveScoresFragment extends BaseFragment implements FocusProxy.FocusCallback {
	public static final String TAG = "JcLiveScoresFragment";
	public static final int REFRESH_DATA = 1;
	/**
	 * One timer per fragment instance; onDestroyView cancels only the current task, while
	 * onDestroy cancels the timer itself, after which it cannot schedule again.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	private LayoutInflater inflater;
	private SimpleDateFormat sDateFormat;
	private SimpleDateFormat timeFormat;
	private Date nowdate;
	private View mainView;
	private LinearLayout containerView;
	private ImageView top_bar, bottom_bar;
	private PullToRefreshFloatingGroupExpandableListView mPullRefreshListView;
	private ExpandableListView actualListView;
	/**
	 * Issue dates from the latest response, sorted ascending; minPosition and maxPosition index
	 * the earliest and latest loaded dates in it.
	 */
	private String[] matchDateArray;
	private List<JcOddsBean.JcOddsData> matchGroupList = new ArrayList<JcOddsBean.JcOddsData>();
	private String currentDate;
	private JcLiveScoreMatchsAdapter matchsAdapter;
	private ArrayList<LiveScoresDifferentiationBean.DataList> diffList = new ArrayList<LiveScoresDifferentiationBean.DataList>();
	private String mLastTimeStamp;
	/**
	 * False while initData is in flight or the user is touch-scrolling, so the silent refresh
	 * sends no request during those times.
	 */
	private boolean isAutoRefresh = true;
	private int minPosition, maxPosition;
	/**
	 * Direction of the pending pull load, "down" or "up"; initData uses it to prepend or append,
	 * and the error handlers use whether it is empty to choose between finishing the pull and
	 * showing the error page.
	 */
	private String pull;
	private boolean isScroll = true;
	/**
	 * Starts true, so the timer posts nothing until this flag is cleared.
	 */
	public boolean isPause = true;
	/**
	 * Tournament id as a string, mapped to its selection state and match count across all loaded
	 * issues; filtrateMatchList expects the tournament of every loaded match to be a key here,
	 * which initData ensures.
	 */
	private HashMap<String, NewFilterMatch> filter = new HashMap<String, NewFilterMatch>();
	private ArrayList<HashMap<String, NewFilterMatch>> filter_list = new ArrayList<HashMap<String, NewFilterMatch>>();
	/**
	 * Odds bucket number 1 to 4 as a string, mapped to its selection state and match count.
	 */
	private HashMap<String, OFilterMatch> filterOdds = new HashMap<String, OFilterMatch>();
	private ArrayList<HashMap<String, OFilterMatch>> filter_odds_list = new ArrayList<HashMap<String, OFilterMatch>>();
	/**
	 * The adapter's data: for each loaded issue, a new group holding only the matches that pass
	 * both filters, or no group if none pass.
	 */
	private List<JcOddsBean.JcOddsData> filter_GroupList = new ArrayList<>();

	/**
	 * Bound to the Looper of the thread that built the fragment, so ticks from the Timer thread
	 * reach fetchMatchListDataSilent on that thread.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		containerView = (LinearLayout) inflater.inflate(
				R.layout.fragment_container_main_no_title, null);
		this.inflater = inflater;
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		nowdate = new Date();
		// currentDate stays the date the view was created on; BackToToday and the reload button
		// both use it.
		currentDate = sDateFormat.format(nowdate);
		initData(currentDate);
		FocusProxy.getInstance().registerCallback(this);

		return containerView;
	}

	public void onDestroyView() {
		super.onDestroyView();
		FocusProxy.getInstance().unRegisterCallback(this);
		// A new view loads today's issue afresh and builds its own list, which schedules a new
		// task.
		actualListView = null;
		matchGroupList.clear();
		filter.clear();
		filterOdds.clear();
		pull = null;
		// mTimerTask is still null if the list was never built, because only initMainView
		// schedules it.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}

	private void initMainView() {
		mainView = inflater.inflate(R.layout.live_score_jc_main, null);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		mPullRefreshListView = (PullToRefreshFloatingGroupExpandableListView) mainView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// A minPosition of 0 means the earliest issue is already loaded; otherwise
						// the date just before it is requested and prepended on success.
						if (minPosition > 0) {
							pull = "down";
							initData(matchDateArray[minPosition - 1]);
						} else {
							mPullRefreshListView.onRefreshComplete();
							// At the first date, pulling down is turned off: BOTH becomes
							// end-only, and any other mode becomes DISABLED.
							if (mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH) {
								mPullRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							} else {
								mPullRefreshListView
										.setMode(PullToRefreshBase.Mode.DISABLED);
							}

						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// At the last date, pulling up is turned off the same way: BOTH becomes
						// start-only, and any other mode becomes DISABLED.
						if (maxPosition < matchDateArray.length - 1) {
							pull = "up";
							initData(matchDateArray[maxPosition + 1]);
						} else {
							mPullRefreshListView.onRefreshComplete();
							if (mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH) {
								mPullRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								mPullRefreshListView
										.setMode(PullToRefreshBase.Mode.DISABLED);
							}

						}
					}

				});

		actualListView = mPullRefreshListView.getRefreshableView();

		top_bar = (ImageView) mainView.findViewById(R.id.top_bar);
		bottom_bar = (ImageView) mainView.findViewById(R.id.bottom_bar);
		top_bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackToToday();
			}
		});
		bottom_bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackToToday();
			}
		});

		// The adapter is given filter_GroupList itself, so filtrateMatchList can refill that list
		// in place and then notify.
		matchsAdapter = new JcLiveScoreMatchsAdapter(getActivity(), filter_GroupList, mHandler);
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(
				matchsAdapter);
		actualListView.setAdapter(wrapperAdapter);
		actualListView
				.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,
						new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(
									AbsListView absListView,
									int scrollState) {
								// Silent refreshes are skipped from the start of a touch scroll
								// until the list goes idle; a fling leaves the flag unchanged.
								switch (scrollState) {
								case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
									isAutoRefresh = true;
									break;
								case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
									isAutoRefresh = false;
									if (isScroll == false)
										isScroll = true;
									break;
								default:
									break;
								}
							}

							@Override
							public void onScroll(AbsListView absListView,
									int firstVisibleItem,
									int visibleItemCount,
									int totalItemCount) {

							}
						}));

		// Both edges start at today's index; if today is missing from the array they keep their
		// earlier values, 0 on the first build.
		if (matchDateArray != null) {
			for (int i = 0; i < matchDateArray.length; i++) {
				if (currentDate.equals(matchDateArray[i])) {
					minPosition = maxPosition = i;
					break;
				}
			}
		} else {
			// With no issue list, the view is not attached and the timer is not started.
			return;
		}

		containerView.removeAllViews();
		containerView.addView(mainView);

		// Must follow attaching the view; the task starts with no delay, so the first refresh
		// attempt comes at once.
		initRefreshDataTimer();
	}

	private void BackToToday() {
		isScroll = false;
		// Only filtered groups are scanned, so if all of today's matches are filtered out nothing
		// is selected and the bars stay visible.
		for (int i = 0; i < filter_GroupList.size(); i++) {
			if (!TextUtils.isEmpty(filter_GroupList.get(i).getIssue())
					&& currentDate.equals(filter_GroupList.get(i).getIssue())) {
				actualListView.setSelectedGroup(i);
				top_bar.setVisibility(View.GONE);
				bottom_bar.setVisibility(View.GONE);
				break;
			}
		}
	}

	public void onFilterChange(Intent data) {
		// Both extras carry the ids to select: tournament ids for filter and bucket numbers for
		// filterOdds; each id is looked up as a key already in its map.
		final ArrayList<Integer> result_list = data
				.getIntegerArrayListExtra("result_list");
		final ArrayList<Integer> odds_list = data
				.getIntegerArrayListExtra("odds_list");
		// Nothing changes unless both lists are present; then every selection is cleared and only
		// the listed keys are selected again.
		if (result_list != null && odds_list != null) {
			for (Map.Entry<String, NewFilterMatch> entry : filter.entrySet()) {
				Object key = entry.getKey();
				filter.get(key).setIsSelected(false);
			}

			for (int i = 0; i < result_list.size(); i++) {
				filter.get(String.valueOf(result_list.get(i))).setIsSelected(
						true);
			}

			for (Map.Entry<String, OFilterMatch> entry : filterOdds.entrySet()) {
				Object key = entry.getKey();
				filterOdds.get(key).setIsSelected(false);
			}

			for (int i = 0; i < odds_list.size(); i++) {
				filterOdds.get(String.valueOf(odds_list.get(i))).setIsSelected(
						true);
			}
			pull = "";
			filtrateMatchList();
		}
	}

	private void initRefreshDataTimer() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread and only posts a message, leaving the
				// request and list changes to mHandler.
				if (!isPause) {
					mHandler.sendEmptyMessage(REFRESH_DATA);
				}
			}
		};
		// No initial delay, then every 5000 ms.
		mTimer.schedule(mTimerTask, 0, 5000);
	}

	private void fetchMatchListDataSilent() {
		if (isAutoRefresh) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "live");
			params.put("type", "jc");
			// The first silent request carries no pts; after that, the stamp from the last
			// non-empty response is sent.
			if (!TextUtils.isEmpty(mLastTimeStamp)) {
				params.put("pts", mLastTimeStamp);
			}
			VolleyUtil
					.sendStringRequestByGet(
							getActivity(),
							TAG,
							params,
							LiveScoresDifferentiationBean.class,
							new HttpListener<LiveScoresDifferentiationBean>() {
								@Override
								public void onSuccess(
										LiveScoresDifferentiationBean vo) {
									// A missing or empty data list keeps the old stamp and leaves
									// the matches untouched.
									if (vo != null && vo.getData() != null
											&& vo.getData().size() > 0) {
										mLastTimeStamp = vo.getStamp();
										diffList.clear();
										diffList.addAll(vo.getData());
										refreshMatchListView();
									}
								}

								@Override
								public void onCodeError(int code, String msg) {
									// A failed silent refresh never shows the error page; it only
									// finishes a pull that is pending.
									if (!TextUtils.isEmpty(pull)) {
										mPullRefreshListView.onRefreshComplete();
									}
								}

								@Override
								public void onVolleyError(VolleyError e) {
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
	 * filter_GroupList holds the same match objects as matchGroupList, so patching the full list
	 * also updates the filtered groups, and matches filtered out are kept up to date too.
	 */
	private void refreshMatchListView() {
		// Matched by match id; each diff entry is applied to every loaded match with that id, so
		// the cost is diffs times loaded matches.
		for (int i = 0; i < diffList.size(); i++) {
			int matchid = diffList.get(i).getMatchId();
			for (int j = 0; j < matchGroupList.size(); j++) {
				for (int k = 0; k < matchGroupList.get(j).getJcMatches().size(); k++) {
					if (matchid == matchGroupList.get(j).getJcMatches().get(k)
									.getMatchId()) {
						matchGroupList.get(j).getJcMatches().get(k)
								.setMatchScore(diffList.get(i).getJcMatchScore());
						matchGroupList.get(j).getJcMatches().get(k)
								.setMatchInProgress(diffList.get(i).getMatchInProgess());
						matchGroupList.get(j).getJcMatches().get(k)
								.setMatchStatus(diffList.get(i).getMatchStatus());
						matchGroupList.get(j).getJcMatches().get(k)
								.setHalfScore(diffList.get(i).getJcHalfScore());
						matchGroupList.get(j).getJcMatches().get(k)
								.setHomeRedCards(diffList.get(i).getHomeRedCards());
						matchGroupList.get(j).getJcMatches().get(k)
								.setAwayRedCards(diffList.get(i).getAwayRedCards());
						matchGroupList.get(j).getJcMatches().get(k)
								.setEvents(diffList.get(i).getEvents());
						matchGroupList.get(j).getJcMatches().get(k)
								.setJcOdds(diffList.get(i).getJcOdds());
					}
				}
			}
		}
		matchsAdapter.notifyDataSetChanged();
	}

	private void initData(String date) {
		// Stops silent refreshes so they don't patch the lists while a new issue is being added.
		isAutoRefresh = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "182");
		params.put("issue", date);
		params.put("type", "jc");
		VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params,
				JcOddsBean.class, new HttpListener<JcOddsBean>() {
					@Override
					public void onSuccess(JcOddsBean vo) {
						if (vo != null && vo.getData() != null) {
							// "down" prepends and steps minPosition back, for example from 3 to 2,
							// the index just requested; "up" appends and advances maxPosition; the
							// first load just appends.
							if ("down".equals(pull)) {
								minPosition--;
								matchGroupList.add(0, vo.getData());
							} else if ("up".equals(pull)) {
								maxPosition++;
								matchGroupList.add(vo.getData());

							} else {
								matchGroupList.add(vo.getData());
							}
							// Replaced by each response and sorted as strings, which orders
							// yyyy-MM-dd dates by date.
							matchDateArray = vo.getData().getIssueList();
							Arrays.sort(matchDateArray);
							// Only the new issue is counted; the loaded ones were counted when they came.
							ArrayList<JcOddsBean.DataList> matchLists = vo.getData().getJcMatches();
							for (int j = 0; j < matchLists.size(); j++) {
								// The first match of a tournament creates its entry; each later
								// match raises that entry's count by one.
								if (!filter.containsKey(String.valueOf(matchLists.get(j).getUniTouId()))) {
									filter.put(String.valueOf(matchLists.get(j).getUniTouId()),
											new NewFilterMatch(matchLists.get(j).getUniTouId(), matchLists.get(j).getUniTouName()));
								} else {
									NewFilterMatch newFilterMatch = filter.get(String.valueOf(matchLists.get(j).getUniTouId()));
									newFilterMatch.setCount(newFilterMatch.getCount() + 1);
									filter.put(String.valueOf(matchLists.get(j).getUniTouId()), newFilterMatch);
								}

								// The odds used are the smallest of the three, or 0 if any of them
								// is 0; for example win 2.1, draw 3.2 and loss 1.8 give 1.8,
								// bucket 3.
								float win = matchLists.get(j).getJcOdds().getWin();
								float draw = matchLists.get(j).getJcOdds().getDraw();
								float loss = matchLists.get(j).getJcOdds().getLoss();
								float odds = 0.0f;
								if(win != 0.0f && draw != 0.0f && loss != 0.0f){
									if(win > draw){
										if(draw > loss){
											odds = loss;
										}else{
											odds = draw;
										}
									}else{
										if(win > loss){
											odds = loss;
										}else {
											odds = win;
										}
									}
								}

								// Odds bucket: 1 = missing, 2 = below 1.5, 3 = below 2.0, 4 = 2.0 and above
								OFilterMatch oFilterMatch = null;
								if(odds == 0.0f){
									oFilterMatch = new OFilterMatch(1);
								}else if(odds < 1.5f){
									oFilterMatch = new OFilterMatch(2);
								}else if(odds < 2.0f){
									oFilterMatch = new OFilterMatch(3);
								}else{
									oFilterMatch = new OFilterMatch(4);
								}

								// The bucket number is the key; the new OFilterMatch is kept only
								// for the first match in its bucket, and later ones just raise the
								// stored count.
								if (!filterOdds.containsKey(String.valueOf(oFilterMatch.getLastWin()))) {
									filterOdds.put(String.valueOf(oFilterMatch.getLastWin()), oFilterMatch);
								} else {
									OFilterMatch tempMatch = filterOdds.get(String.valueOf(oFilterMatch.getLastWin()));
									tempMatch.setMatches(tempMatch.getMatches() + 1);
									filterOdds.put(String.valueOf(oFilterMatch.getLastWin()), tempMatch);
								}
							}
							updateUiSuccess();
						}
						// Set back to true even when the response or its data is null.
						isAutoRefresh = true;
					}

					@Override
					public void onCodeError(int code, String msg) {
						// With a pull pending, the spinner is finished and refresh resumes;
						// otherwise the page is replaced by the error view and isAutoRefresh stays
						// false until a later load succeeds.
						if (!TextUtils.isEmpty(pull)) {
							mPullRefreshListView.onRefreshComplete();
							isAutoRefresh = true;
						} else {
							netErro();
						}
					}

					@Override
					public void onVolleyError(VolleyError e) {
						if (!TextUtils.isEmpty(pull)) {
							mPullRefreshListView.onRefreshComplete();
							isAutoRefresh = true;
						} else {
							netErro();
						}
					}

					@Override
					public void onException(Exception e) {
						if (!TextUtils.isEmpty(pull)) {
							mPullRefreshListView.onRefreshComplete();
							isAutoRefresh = true;
						} else {
							netErro();
						}
					}
				});

		// Logs an analytics event with the requested issue and the current clock time, sent
		// whatever the request's outcome.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("targe_issue", date);
		map.put("current_time", timeFormat.format(new Date()));
		MobclickAgent.onEvent(getActivity(),"soccer_jc_issue", map);
	}

	private void updateUiSuccess() {
		// The first successful load builds the view; later loads only finish the pull spinner.
		if (actualListView == null || matchsAdapter == null) {
			initMainView();
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
		filtrateMatchList();
	}

	/**
	 * Reached for a failed load with no pull pending. Reload shows the loading
	 * view and requests today again.
	 */
	private void netErro() {
		// Prepared now but shown only when reload is pressed, in place of the error view.
		final View loadView = inflater.inflate(R.layout.loading_view, null);
		loadView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		View netErroView = inflater.inflate(R.layout.page_net_erro, null);
		Button reloadBtn = (Button) netErroView.findViewById(R.id.reload_btn);
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	/**
	 * The same list object is reused on every call and holds the live filter map, not a copy.
	 */
	public ArrayList<HashMap<String, NewFilterMatch>> getFilterList() {
		filter_list.clear();
		filter_list.add(filter);
		return filter_list;
	}

	/**
	 * Reuses its list the same way and holds the live filterOdds map.
	 */
	public ArrayList<HashMap<String, OFilterMatch>> getOddsFilterList() {
		filter_odds_list.clear();
		filter_odds_list.add(filterOdds);
		return filter_odds_list;
	}

	private void filtrateMatchList() {
		// Cleared in place because the adapter holds this exact list.
		filter_GroupList.clear();
		for (int i = 0; i < matchGroupList.size(); i++) {
			boolean hasData = false;
			JcOddsBean.JcOddsData dataList = new JcOddsBean.JcOddsData();
			dataList.setIssue(matchGroupList.get(i).getIssue());
			ArrayList<JcOddsBean.DataList> matchLists = new ArrayList<JcOddsBean.DataList>();

			for (int j = 0; j < matchGroupList.get(i).getJcMatches().size(); j++) {
				// Tournament filter first; the odds are only computed for matches in a selected
				// tournament.
				if (filter.get(String.valueOf(matchGroupList.get(i).getJcMatches().get(j).getUniTouId())).isSelected()) {
					float win = matchGroupList.get(i).getJcMatches().get(j).getJcOdds().getWin();
					float draw = matchGroupList.get(i).getJcMatches().get(j).getJcOdds().getDraw();
					float loss = matchGroupList.get(i).getJcMatches().get(j).getJcOdds().getLoss();
					float odds = 0.0f;
					if(win != 0.0f && draw != 0.0f && loss != 0.0f){
						if(win > draw){
							if(draw > loss){
								odds = loss;
							}else{
								odds = draw;
							}
						}else{
							if(win > loss){
								odds = loss;
							}else {
								odds = win;
							}
						}
					}

					boolean isPass = false;
					// A match passes if its odds fall in any selected bucket; with no bucket
					// selected, nothing passes.
					for (Map.Entry<String, OFilterMatch> entry : filterOdds.entrySet()) {
						if (filterOdds.get(entry.getKey()).isSelected()) {
							switch (filterOdds.get(entry.getKey()).getLastWin()) {
								case 1:
									if(odds == 0.0f){
										isPass = true;
									}
									break;
								case 2:
									if(0.0f < odds && odds < 1.5f){
										isPass = true;
									}
									break;
								case 3:
									// A match passes here for odds from 1.5 up to, not including,
									// 2.0, the bucket it is counted in.
									if(1.5f <= odds && odds < 2.0f){
										isPass = true;
									}
									break;
								case 4:
									// A match passes here for odds of 2.0 and above.
									if(odds >= 2.0f){
										isPass = true;
									}
									break;
							}
						}
					}

					if(isPass){
						matchLists.add(matchGroupList.get(i).getJcMatches().get(j));
						hasData = true;
					}
				}
			}
			dataList.setJcMatches(matchLists);
			// Groups with no passing match are left out, so group indexes here can differ from
			// matchGroupList.
			if (hasData) {
				filter_GroupList.add(dataList);
			}
		}

		matchsAdapter.notifyDataSetChanged();

		// Every group is expanded after each rebuild, so groups the user collapsed open again.
		for (int i = 0; i < filter_GroupList.size(); i++) {
			actualListView.expandGroup(i);
		}
	}

	@Override
	public void onFocusChanged(int matchId, int type) {
		// Only the first match with this id is updated before returning.
		for (int i = 0; i < filter_GroupList.size(); i++) {
			for (int j = 0; j < filter_GroupList.get(i).getJcMatches().size(); j++) {
				if (filter_GroupList.get(i).getJcMatches().get(j)
						.getMatchId() == matchId) {
					// A type of 0 clears the attention mark; any other value sets it to 1.
					if (type == 0) {
						filter_GroupList.get(i).getJcMatches().get(j)
								.setAttention(0);
					} else {
						filter_GroupList.get(i).getJcMatches().get(j)
								.setAttention(1);
					}
					matchsAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * Ring state changes are ignored by this list.
	 */
	@Override
	public void onRingStateChanged(int matchId, int type) {

	}
}
