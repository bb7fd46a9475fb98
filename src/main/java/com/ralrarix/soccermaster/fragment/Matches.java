/*
 * Shows one swipeable tab per followed tournament, and each tab is a MatchPage for that
 * tournament's id. When the activity is created, the followed list is read from the local store
 * through ChannelManage. If that list is empty, all tournaments are fetched over the network, the
 * first ten are kept as followed and the rest as others, both are saved, and the pager is built.
 * The arrow beside the tabs opens ChannelActivity; on an OK result the followed list is reloaded,
 * the pager is rebuilt and the tab for a channel id left in preferences is selected.
 * userChannelList is shared by the network callback, the adapter and the result handler, so the
 * adapter shows whichever list was assigned last.
 */
package com.ralrarix.soccermaster.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.ChannelActivity;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.ChannelItem;
import com.ralrarix.soccermaster.bean.TournamentInfoBean;
import com.ralrarix.soccermaster.fragment.matches.MatchPage;
import com.ralrarix.soccermaster.utils.ChannelManage;
import com.ralrarix.soccermaster.utils.PreferencesUtils;
import com.ralrarix.soccermaster.utils.db.SQLHelper;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.viewpage.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Matches extends BaseFragment {

    /**
     * The root container whose children are cleared and replaced, either by the tab view or by the
     * no-data view.
     */
    LinearLayout _RootView;
    public static final String TAG = "Matches";
    private PreferencesUtils preUtil;
    private SQLHelper sqlHelper;
    private View _NoDataView;
    /**
     * The tournaments shown as tabs, in tab order. The adapter reads this field on every call, so
     * it must be filled before setPager runs.
     */
    private ArrayList<ChannelItem> userChannelList;
    private ArrayList<ChannelItem> otherChannelList;
    private MyFragmentStatePagerAdapter pagerAdapter;
    private ViewPager contentPager;
    private LayoutInflater inflater;
    private ImageView arrows_down;
    /****
     * 类型pagerslidingTabStrip
     *****/
    private PagerSlidingTabStrip tabs;
    private View _MainView;
    /**
     * Holds the delayed network retries, so that onDestroy can drop them all at once.
     */
    private Handler handler = new Handler();

    /**
     * Request code that ties the ChannelActivity result to onActivityResult.
     */
    public static final int RQ_MATCHES = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers need the activity, so they are made here, before onActivityCreated reads
        // the stored channels through sqlHelper.
        preUtil = new PreferencesUtils(getActivity());
        sqlHelper = new SQLHelper(getActivity());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because setPager and the no-data path inflate views later, from
        // inside network callbacks.
        this.inflater = inflater;
        _RootView = (LinearLayout) inflater.inflate(R.layout.fragment_container_main_no_title, null);
        return _RootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

/******
 * 从联网获取比赛信息,以及初始化赛事页
*******************/

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "tournament");
        // A GET request tagged with TAG, so onDestroy can cancel it; the response is parsed into a
        // TournamentInfoBean.
        VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params, TournamentInfoBean.class,
                new HttpListener<TournamentInfoBean>() {
                    @Override
                    public void onSuccess(TournamentInfoBean tournamentInfo) {
                        int tournamentCount = tournamentInfo.getData().size();

                        if (tournamentCount > 0) {

                            otherChannelList = new ArrayList<>();
                            userChannelList = new ArrayList<>();
                            // Tournaments keep the server's order. With 14 entries, indices 0 to 9
                            // become the ten tabs and 10 to 13 go to the other list; with 4
                            // entries, all four are tabs and the other list stays empty.
                            for (int i = 0; i < tournamentCount; i++) {
                                ChannelItem channelItem = new ChannelItem();
                                // The cast to int keeps only the low 32 bits of an id outside the
                                // int range.
                                channelItem.setId((int) tournamentInfo.getData().get(i).getUniqueTournamentId());
                                channelItem.setName(tournamentInfo.getData().get(i).getUniqueTournamentName());
                                if (i < 10) {            //只取出前10条作为显示
                                    userChannelList.add(channelItem);
                                } else {
                                    otherChannelList.add(channelItem);
                                }
                            }
                            // Both lists are saved before setPager, so the next onActivityCreated
                            // finds these tabs in the store and skips the network.
                            ChannelManage.getManage(sqlHelper).saveUserChannel(userChannelList);
                            ChannelManage.getManage(sqlHelper).saveOtherChannel(otherChannelList);
                            setPager();
                        } else {
                            //干掉apger  显示错误信息
                            _RootView.removeAllViews();
                            // With no tournaments the tabs are never built, so pagerAdapter stays
                            // null. The no-data view is inflated once and reused if this path runs
                            // again.
                            if (_NoDataView == null) {
                                _NoDataView = inflater.inflate(R.layout.no_data_layout, null);
                            }
                            // Layout params are set by hand because the view was inflated without
                            // a parent.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            _NoDataView.setLayoutParams(params);
                            _RootView.addView(_NoDataView);
                        }
                    }

                    @Override
                    public void onCodeError(int code, String msg) {

                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        // On a network failure the whole request is repeated after 5000 ms, with
                        // no limit on attempts until the fragment is destroyed; code errors and
                        // exceptions end without any retry.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                initData();
                            }
                        }, 5000);
                    }

                    @Override
                    public void onException(Exception e) {

                    }
                });
    }

    private void setPager() {
        // Builds the tab view fresh on each call and swaps it into the root. It reads
        // userChannelList through the adapter, so callers must fill that list first.
        _MainView = inflater.inflate(R.layout.matches_mainfrm, null);
        arrows_down = (ImageView) _MainView.findViewById(R.id.arrows_down);
        _NoDataView = inflater.inflate(R.layout.no_data_layout, null);
        contentPager = (ViewPager) _MainView.findViewById(R.id.content_pager);
        // The child fragment manager makes the MatchPage fragments belong to this fragment rather
        // than to the activity.
        pagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        tabs = (PagerSlidingTabStrip) _MainView.findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.ui_banner_txt_color);
        tabs.setDividerColorResource(R.color.transparency);
        tabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_xmediu));
        tabs.setIndicatorColorResource(R.color.white);
        tabs.setSelectedTextColorResource(R.color.white);
        // The strip is bound after the pager has its adapter, so it can take its tab titles from
        // that adapter.
        tabs.setViewPager(contentPager);
        arrows_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ChannelActivity.class);
                // Starting from the fragment routes the result back to this fragment's
                // onActivityResult with RQ_MATCHES.
                startActivityForResult(intent, RQ_MATCHES);
            }
        });
        _RootView.removeAllViews();
        _RootView.addView(_MainView);

    }

    /*****
     * 从数据库中获取选中的赛事
     *****/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A stored, non-empty list means tabs were saved before, so no request is made; a null or
        // empty list falls back to the network fetch.
        userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(sqlHelper).getUserChannel();
        if (userChannelList!=null&&userChannelList.size()>0){
            setPager();
        }else{
            initData();
        }

    }

    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new MatchPage is made for each position, given that tab's tournament id. The state
            // adapter may discard pages out of view and ask for them again.
            return new MatchPage(userChannelList.get(position).getId());
        }

        @Override
        public int getCount() {
            return userChannelList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return userChannelList.get(position).getName();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired by TAG, so the analytics library can time visits to this
        // screen.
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
        // The pending retry and the request in flight end with the fragment.
        handler.removeCallbacksAndMessages(null);
        VolleyUtil.getInstance().cancelAllByTag(TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null pagerAdapter means setPager has not run yet, so there are no tabs to refresh.
        if (requestCode == RQ_MATCHES && resultCode == Activity.RESULT_OK && pagerAdapter != null) {
            // The list is reassigned before the new adapter is set, because the adapter reads this
            // field for its count and titles.
            userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(sqlHelper).getUserChannel();
            tabs.notifyDataSetChanged();
            // A fresh adapter makes the pager build its pages again from the reloaded list.
            contentPager.setAdapter(pagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager()));
            // ChannelActivity may leave a channel id in preferences. The default of 0, used when
            // the key is absent, skips the search.
            int channelId=preUtil.getInt(ChannelActivity.CHANNELID,0);
            if (channelId!=0){
                // Example: reloaded tabs with ids 5, 17 and 9 and a stored id of 17 select tab 1.
                // The key is removed only on a match, so an id not among the tabs stays stored.
                for (int i = 0; i < userChannelList.size(); i++) {
                    if (userChannelList.get(i).getId() == channelId) {
                        contentPager.setCurrentItem(i);
                        preUtil.remove(ChannelActivity.CHANNELID);
                        break;
                    }
                }
            }
        }
    }
}
