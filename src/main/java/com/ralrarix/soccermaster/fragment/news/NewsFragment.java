/*
 * Builds the news screen: a pager with one tab per news category, where the category list comes
 * from a POST request and falls back to a copy saved in shared preferences. onCreateView starts
 * initData, and both its success callback and initFromCache fill the parallel fragmentList and
 * titleList, save or reuse the stored categories through SetNewsType and GetNewsType, then call
 * SetPager. The adapter reads those lists by position, so they are filled before SetPager binds
 * it. Selecting a tab reports an analytics event keyed by the category id.
 */
package com.ralrarix.soccermaster.fragment.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.news.NewsActivity;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.NewsTypeBean;
import com.ralrarix.soccermaster.utils.DensityUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.viewpage.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 新闻 Fragment
 */
public class NewsFragment extends BaseFragment {

    public final static String TAG = "NewsFragment";

    private View containerView;
    private ViewPager viewPager;
    private Context context;
    /**
     * One NewsActivity fragment per category, index-aligned with titleList; the adapter reads both
     * by page position.
     */
    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> typeIDList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    private PagerSlidingTabStrip tabs;
    private DrawerLayout drawer;
    private ArrayList<NewsTypeBean.DataList> listTop = new ArrayList<>();
    private ArrayList<NewsTypeBean.DataList> listSlide = new ArrayList<>();
    /**
     * Incremented before the category request is sent and reset to 0 only in the success callback.
     */
    private int requestNum = 0;
    private int prePageIndex = 0;
    private MyViewPagerAdapter myViewPagerAdapter;
    private View _RootView;
    private DisplayMetrics dm;
    private LayoutInflater inflater;
    /**
     * Categories from the last successful request; it is assigned only in onSuccess, so after a
     * cache-only load it stays null and onPageSelected skips the event.
     */
    private ArrayList<NewsTypeBean.DataList> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.news_mainfrm, null);
        this.inflater = inflater;
        this.context = getActivity();
        fragmentList = new ArrayList<Fragment>();
        initData();


        return containerView;

    }

    /**
     * Requests the category list with action "24" and an empty JSON object as params. The
     * error-code, Volley-error and exception callbacks all fall back to initFromCache, so the tabs
     * can still be built from the last saved list.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        params.put("action", "24");
        params.put("params", param.toString());
        requestNum++;
        VolleyUtil.sendStringRequestByPost(context, TAG, params, NewsTypeBean.class, new HttpListener<NewsTypeBean>() {

            @Override
            public void onSuccess(NewsTypeBean newsTypeBean) {
                list = newsTypeBean.getData();
                // Each category yields a fragment whose "id" argument carries the category id, and
                // its name as tab title, so both lists grow at the same index.
                for (int i = 0; i < list.size(); i++) {
                    NewsActivity newsActivity = new NewsActivity();
                    Bundle data = new Bundle();
                    data.putInt("id", list.get(i).getId());
                    newsActivity.setArguments(data);
                    fragmentList.add(newsActivity);
                    titleList.add(list.get(i).getName());
                }
                // Saves the fresh list before building the pager so a later failed request can
                // rebuild the tabs from it.
                SetNewsType(newsTypeBean);
                requestNum = 0;
                SetPager();
            }

            @Override
            public void onCodeError(int ErrorStatus, String message) {
                initFromCache();
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                initFromCache();
            }

            @Override
            public void onException(Exception e) {
                initFromCache();
            }
        });
    }


    /**
     * Builds the same tabs from the saved category list; when GetNewsType returns null it only
     * shows a toast and SetPager is never called.
     */
    private void initFromCache() {
        NewsTypeBean newsTypeBean = GetNewsType();
        if (newsTypeBean == null) {
            Toast.makeText(context, "网络连接失败，请检查你的网络", Toast.LENGTH_LONG).show();
        } else {
            // This local list shadows the field, so the field used by onPageSelected is not set
            // here.
            final ArrayList<NewsTypeBean.DataList> list = newsTypeBean.getData();
            for (int i = 0; i < list.size(); i++) {
                NewsActivity newsActivity = new NewsActivity();
                Bundle data = new Bundle();
                data.putInt("id", list.get(i).getId());
                newsActivity.setArguments(data);
                fragmentList.add(newsActivity);
                titleList.add(list.get(i).getName());
            }
            SetNewsType(newsTypeBean);
            SetPager();
        }
    }


    private void SetPager() {
        viewPager = (ViewPager) containerView.findViewById(R.id.newsViewPager);

        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // created.
        viewPager.setOffscreenPageLimit(0);
        myViewPagerAdapter = null;
        // Uses the child fragment manager because the pages are nested inside this fragment.
        myViewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(myViewPagerAdapter);

        tabs = (PagerSlidingTabStrip) containerView.findViewById(R.id.newsTabs);
        tabs.setShouldExpand(false);
        tabs.setTextColorResource(R.color.white);
        tabs.setDividerColorResource(R.color.transparency);
        // Tab text size is 18 dp converted to pixels for the current screen density.
        tabs.setTextSize(DensityUtil.dip2px(context, 18));
        tabs.setIndicatorColorResource(R.color.goals_item_color);
        tabs.setSelectedTextColorResource(R.color.goals_item_color);
        // Binding the strip after setAdapter lets it take its tab labels from the adapter's
        // getPageTitle.
        tabs.setViewPager(viewPager);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                prePageIndex = position;
                if (list != null) {
                    // Page position indexes list directly, which holds because the pages were
                    // built from it in the same order. An id of -1 is reported as 0, so selecting
                    // such a category sends the event "news_0".
                    int id = list.get(position).getId();
                    if (id == -1) {
                        id = 0;
                    }
                    MobclickAgent.onEvent(context, "news_" + id);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Reads the JSON string stored under "typeList" in the "NewsTypes" preferences and parses it
     * with Gson. It returns null when no parse took place.
     */
    private NewsTypeBean GetNewsType() {
        String result;
        SharedPreferences spfPreferences = context.getSharedPreferences("NewsTypes", 0);
        result = spfPreferences.getString("typeList", "");
        NewsTypeBean newsTypeBean = null;
        if (result != "") {
            newsTypeBean = new Gson().fromJson(result,
                    NewsTypeBean.class);
        }
        return newsTypeBean;

    }

    /**
     * Serialises the whole bean to JSON and overwrites the stored copy; commit writes
     * synchronously before returning.
     */
    private void SetNewsType(NewsTypeBean newsTypeBean) {
        String result = new Gson().toJson(newsTypeBean);

        SharedPreferences mySharedPreferences = context.getSharedPreferences(
                "NewsTypes", 0);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("typeList", result);
        editor.commit();
    }


    /**
     * onPageStart here and onPageEnd in onPause bracket the time this page is visible for the
     * analytics page statistics.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * FragmentPagerAdapter calls getItem only when it has no fragment for a position yet, and here
     * it returns the prebuilt fragment instead of creating one.
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fm;

        MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads titleList at the same index as fragmentList, so each tab's label matches its
            // page.
            return titleList.get(position);
        }

    }

}
