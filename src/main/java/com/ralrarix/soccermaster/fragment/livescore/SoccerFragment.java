/*
 * Hosts a five-page live-score pager under a tab strip, a side drawer listing the user's
 * customized tournaments and teams, and header buttons for push settings and match filters.
 * onCreateView builds the loading dialog, then initView wires the pager through setPager, the
 * drawer adapter and the click listeners, and finally selects page 2. Each page change toggles the
 * header icons and the drawer lock, and sets the page fragments' isPause flags so the shown page
 * is false and the others true. cList is rebuilt from the CustomConfiger singleton whenever the
 * drawer opens. A long-press followed by the clear icon removes an entry and saves the change
 * through the configer. Filter results come back through onActivityResult and go to the Jc or All
 * page, chosen by JCfilter.
 */
package com.ralrarix.soccermaster.fragment.livescore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.custom.CMatches;
import com.ralrarix.soccermaster.activity.custom.CTeams;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.custom.CustomProxy;
import com.ralrarix.soccermaster.activity.filter.AllFilter;
import com.ralrarix.soccermaster.activity.filter.JCFilter;
import com.ralrarix.soccermaster.activity.matches.MatchesActivity;
import com.ralrarix.soccermaster.activity.push.LiveScorePushConfiger;
import com.ralrarix.soccermaster.activity.push.LiveScorePushSettings;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.CommonBean;
import com.ralrarix.soccermaster.bean.CustomizationBean;
import com.ralrarix.soccermaster.bean.FreeBean;
import com.ralrarix.soccermaster.utils.DensityUtil;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.widgets.viewpage.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SoccerFragment extends BaseFragment {

    public static final String TAG = "SoccerFragment";

    /**
     * Row view types for the drawer list. Team rows are stored with type 3 but drawn with the
     * TYPE_COMMON layout, so getViewTypeCount stays 3.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_COMMON = 1;
    private static final int TYPE_NOTHING = 2;
    private ViewPager contentPager;
    private PagerSlidingTabStrip tabs;
    private DrawerLayout drawer;
    private ListView mDrawerList;
    private mPagerAdapter adapter;
    private ImageView customization;
    private ImageView ring;
    private ImageView filter;
    private CustomizationAdapter lAdapter;
    private View containerView;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Rows in order: the "赛事" title, then one row per tournament or a single TYPE_NOTHING row,
     * then the "球队" title, then one row per team or a single TYPE_NOTHING row.
     */
    private List<CustomizationBean> cList = new ArrayList<>();
    /**
     * Set true when page 3 is selected and false when page 4 is. It picks the filter activity to
     * open and the page that receives its result, and starts false.
     */
    private boolean JCfilter = false;
    /**
     * Loading dialog shown while a drawer deletion is saved; it is built once per view creation in
     * initDialog.
     */
    private Dialog dialog;

    /**
     * getItem returns these same instances, and instantiateItem puts restored pages in their place,
     * so the isPause flags set here reach the fragments the pager shows.
     */
    private MyLiveScoresFragment myLiveScoresFragment = new MyLiveScoresFragment();
    private FocusLiveScoresFragment focusLiveScoresFragment = new FocusLiveScoresFragment();
    private HotLiveScoresFragment hotLiveScoresFragment = new HotLiveScoresFragment();
    private AllLiveScoresFragment allLiveScoresFragment = new AllLiveScoresFragment();
    private JcLiveScoresFragment jcLiveScoresFragment = new JcLiveScoresFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null root means the layout's root parameters are not applied against the container;
        // the fragment manager attaches the returned view itself.
        containerView = inflater.inflate(R.layout.score_mainfrm, null);
        this.inflater = inflater;
        // context must be set before initDialog and initView, because both the dialog and the tab
        // text size conversion in setPager use it.
        context = getActivity();
        initDialog();
        initView();
        return containerView;
    }

    /**
     * 初始化dialog
     */
    private void initDialog() {
        // Built before initView so it exists before any clear icon in the drawer can be tapped.
        dialog = new Dialog(context, R.style.dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.show_dialog_narmal, null);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.show_dialog);
        ImageView spaceshipImage = (ImageView) dialogView.findViewById(R.id.img_loading);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.animation);
        // The loading image starts animating here, so it is already moving whenever the dialog is
        // shown later.
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Touches outside do not close the dialog, so it stays up until a save callback dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Rebuilds cList from the configer's state after read(). For example, two saved tournaments
     * and no teams give five rows: title, tournament, tournament, title, nothing.
     */
    public void initData() {
        cList.clear();
        CustomConfiger configer = CustomConfiger.getSingleInstance();
        configer.read();
        List<CMatches.MatchesSelectes> matcheInfoList = configer.getMatcheInfo();
        List<CTeams.TeamSelected> teamInfoList = configer.getTeamInfo();

        // The title text doubles as the key that the title logo's click handler matches on to
        // choose CMatches or CTeams.
        CustomizationBean title = new CustomizationBean();
        title.setName("赛事");
        title.setType(TYPE_TITLE);
        cList.add(title);

        if (matcheInfoList.size() > 0) {
            for (int i = 0; i < matcheInfoList.size(); i++) {
                CustomizationBean common = new CustomizationBean();
                common.setName(matcheInfoList.get(i).UniTouName);
                common.setId(matcheInfoList.get(i).UniTouId);
                common.setType(TYPE_COMMON);
                cList.add(common);
            }
        } else {
            CustomizationBean nothing = new CustomizationBean();
            nothing.setType(TYPE_NOTHING);
            cList.add(nothing);
        }

        CustomizationBean team = new CustomizationBean();
        team.setName("球队");
        team.setType(TYPE_TITLE);
        cList.add(team);

        if (teamInfoList.size() > 0) {
            for (int i = 0; i < teamInfoList.size(); i++) {
                CustomizationBean common = new CustomizationBean();
                common.setName(teamInfoList.get(i).TeamName);
                common.setId(teamInfoList.get(i).TeamId);
                // Type 3 marks a team. getItemViewType maps it to the common layout, while the
                // image URL, the clear handler and the row click read 3 to tell teams from
                // tournaments.
                common.setType(3);
                cList.add(common);
            }
        } else {
            CustomizationBean nothing = new CustomizationBean();
            nothing.setType(TYPE_NOTHING);
            cList.add(nothing);
        }
        // initData is public, so this guard covers a call made before initView creates the
        // adapter.
        if (lAdapter != null) {
            lAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order matters here: setPager must run before setCurrentItem, and ring and filter must be
     * found before that last line, because selecting page 2 fires onPageSelected, which hides them
     * and locks the drawer.
     */
    public void initView() {
        customization = (ImageView) containerView.findViewById(R.id.customization);
        mDrawerList = (ListView) containerView.findViewById(R.id.left_drawer);
        drawer = (DrawerLayout) containerView.findViewById(R.id.content_drawer);
        setPager();
        lAdapter = new CustomizationAdapter();
        mDrawerList.setAdapter(lAdapter);
        customization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customization button toggles the drawer and records an analytics event for
                // each tap.
                if (drawer.isDrawerOpen(mDrawerList)) {
                    drawer.closeDrawer(mDrawerList);
                } else {
                    drawer.openDrawer(mDrawerList);
                }
                MobclickAgent.onEvent(context, "soccer_customization");
            }
        });

        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The list is rebuilt on every opening, so tournaments or teams changed in
                // CMatches or CTeams show up without restarting the fragment.
                initData();
                MobclickAgent.onEvent(context, "soccer_draweropened");
            }

            //删除状态改回去
            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer leaves delete mode: every row is deselected, so no highlight
                // or clear icon remains on the next opening.
                for (int i = 0; i < cList.size(); i++) {
                    cList.get(i).setIsSelect(false);
                }
                lAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        ring = (ImageView) containerView.findViewById(R.id.ring);
        ring.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the push settings screen. onResume later updates the ring icon from
                // whatever those settings saved.
                startActivity(new Intent(context, LiveScorePushSettings.class));
                MobclickAgent.onEvent(context, "soccer_pushsettings");
            }
        });
        filter = (ImageView) containerView.findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The filter activity receives the current filter lists of the matching page. The
                // Jc page also sends its odds filter. Request code 1 is the one onActivityResult
                // accepts.
                if (JCfilter) {
                    intent = new Intent(getActivity(), JCFilter.class);
                    intent.putExtra("filter", jcLiveScoresFragment.getFilterList());
                    intent.putExtra("odds", jcLiveScoresFragment.getOddsFilterList());
                } else {
                    intent = new Intent(getActivity(), AllFilter.class);
                    intent.putExtra("filter", allLiveScoresFragment.getFilterList());
                }
                startActivityForResult(intent, 1);
            }
        });
        // Moving from the initial item 0 to page 2 runs onPageSelected(2), which unpauses the hot
        // page and locks the drawer closed.
        contentPager.setCurrentItem(2);
    }

    private void setPager() {
        contentPager = (ViewPager) containerView.findViewById(R.id.content_pager);
        adapter = new mPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);
        // With five pages, a limit of 5 keeps every page alive offscreen, so the fragments whose
        // isPause flags are toggled stay attached.
        contentPager.setOffscreenPageLimit(5); //keep all panel alive
        tabs = (PagerSlidingTabStrip) containerView.findViewById(R.id.tabs);
        tabs.setShouldExpand(false);
        tabs.setTextColorResource(R.color.white);
        tabs.setDividerColorResource(R.color.transparency);
        // The 18 dp size is converted to pixels with the screen density before it is handed to the
        // tab strip.
        tabs.setTextSize(DensityUtil.dip2px(context, 18));
        tabs.setIndicatorColorResource(R.color.goals_item_color);
        tabs.setSelectedTextColorResource(R.color.goals_item_color);
        tabs.setViewPager(contentPager);
        // The page listener is registered through the tab strip rather than on the pager directly.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change closes the drawer before the lock mode changes.
                closeDrawer();
                // Only page 0 shows the customization and ring buttons and leaves the drawer
                // unlocked. Every other page hides them and locks the drawer closed.
                if (position == 0) {
                    customization.setVisibility(View.VISIBLE);
                    ring.setVisibility(View.VISIBLE);
                    filter.setVisibility(View.GONE);
                    myLiveScoresFragment.isPause = false;
                    hotLiveScoresFragment.isPause = true;
                    allLiveScoresFragment.isPause = true;
                    jcLiveScoresFragment.isPause = true;
                    focusLiveScoresFragment.isPause = true;
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    MobclickAgent.onEvent(context, "soccer_my");
                } else {
                    customization.setVisibility(View.GONE);
                    ring.setVisibility(View.GONE);
                    filter.setVisibility(View.GONE);
                    if (position == 1) {
                        myLiveScoresFragment.isPause = true;
                        hotLiveScoresFragment.isPause = true;
                        jcLiveScoresFragment.isPause = true;
                        allLiveScoresFragment.isPause = true;
                        focusLiveScoresFragment.isPause = false;
                        MobclickAgent.onEvent(context, "soccer_focus");
                    } else if (position == 2) {
                        myLiveScoresFragment.isPause = true;
                        hotLiveScoresFragment.isPause = false;
                        jcLiveScoresFragment.isPause = true;
                        allLiveScoresFragment.isPause = true;
                        focusLiveScoresFragment.isPause = true;
                        MobclickAgent.onEvent(context, "soccer_hot");
                    } else if (position == 3) {
                        // Pages 3 and 4 show the filter button, and JCfilter records which of them
                        // it should serve.
                        filter.setVisibility(View.VISIBLE);
                        myLiveScoresFragment.isPause = true;
                        hotLiveScoresFragment.isPause = true;
                        allLiveScoresFragment.isPause = true;
                        jcLiveScoresFragment.isPause = false;
                        focusLiveScoresFragment.isPause = true;
                        JCfilter = true;
                        MobclickAgent.onEvent(context, "soccer_jc");
                    } else if (position == 4) {
                        filter.setVisibility(View.VISIBLE);
                        myLiveScoresFragment.isPause = true;
                        hotLiveScoresFragment.isPause = true;
                        jcLiveScoresFragment.isPause = true;
                        allLiveScoresFragment.isPause = false;
                        focusLiveScoresFragment.isPause = true;
                        JCfilter = false;
                        MobclickAgent.onEvent(context, "soccer_all");
                    }
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Five fixed pages titled from Title. getItem returns the fragment fields rather than new
     * instances, so the pause flags and filter calls made elsewhere act on these objects.
     */
    private class mPagerAdapter extends FragmentStatePagerAdapter {

        private String[] Title = new String[]{"我的", "关注", "重要", "竞彩", "全部"};

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = myLiveScoresFragment;
                    break;
                case 1:
                    fragment = focusLiveScoresFragment;
                    break;
                case 2:
                    fragment = hotLiveScoresFragment;
                    break;
                case 3:
                    fragment = jcLiveScoresFragment;
                    break;
                case 4:
                    fragment = allLiveScoresFragment;
                    break;
                default:
                    // Positions past 4 do not arise while getCount returns Title.length, which is
                    // 5.
                    fragment = new AllLiveScoresFragment();
                    break;
            }
            return fragment;
        }

        /**
         * A page the pager restored from saved state replaces the field's instance, so the pause
         * flags and filter results reach the page shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment the manager already holds for this position, or
            // one built by getItem. The casts rely on positions 0 to 4 matching the types getItem
            // returns.
            Object fragment = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    myLiveScoresFragment = (MyLiveScoresFragment) fragment;
                    break;
                case 1:
                    focusLiveScoresFragment = (FocusLiveScoresFragment) fragment;
                    break;
                case 2:
                    hotLiveScoresFragment = (HotLiveScoresFragment) fragment;
                    break;
                case 3:
                    jcLiveScoresFragment = (JcLiveScoresFragment) fragment;
                    break;
                case 4:
                    allLiveScoresFragment = (AllLiveScoresFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return Title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Title[position];
        }
    }

    /**
     * Drawer adapter over cList. It uses three row layouts, and its delete and click actions act
     * on the captured row position.
     */
    private class CustomizationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cList.size();
        }

        @Override
        public Object getItem(int position) {
            return cList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Values 0 and 2 keep their own view type, and anything else, meaning 1 or the team
            // value 3, uses TYPE_COMMON. Each result must stay below getViewTypeCount.
            return cList.get(position).getType() == TYPE_TITLE ? TYPE_TITLE : cList.get(position).getType() == TYPE_NOTHING ? TYPE_NOTHING : TYPE_COMMON;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder holder = null;
            // Placeholder rows get a holder whose fields stay null, which is harmless because the
            // second switch has no TYPE_NOTHING branch.
            if (convertView == null) {
                holder = new ViewHolder();

                switch (type) {
                    case TYPE_TITLE:
                        convertView = inflater.inflate(R.layout.customization_item_title, null);
                        holder.title = (TextView) convertView.findViewById(R.id.title_text);
                        holder.logo = (ImageView) convertView.findViewById(R.id.tag_img);
                        break;
                    case TYPE_COMMON:
                        convertView = inflater.inflate(R.layout.customization_item_common, null);
                        holder.title = (TextView) convertView.findViewById(R.id.common_title);
                        holder.logo = (ImageView) convertView.findViewById(R.id.common_img);
                        holder.clear = (ImageView) convertView.findViewById(R.id.clear_img);
                        holder.common_lin = (LinearLayout) convertView.findViewById(R.id.common_lin);
                        break;
                    case TYPE_NOTHING:
                        convertView = inflater.inflate(R.layout.customization_item_nothing, null);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            switch (type) {
                case TYPE_TITLE:
                    final String title = cList.get(position).getName();
                    holder.title.setText(title);
                    // Tapping a section title's logo opens the matching picker, CMatches for
                    // tournaments or CTeams for teams.
                    holder.logo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("赛事".equals(title)) {
                                startActivity(new Intent(context, CMatches.class));
                            } else if ("球队".equals(title)) {
                                startActivity(new Intent(context, CTeams.class));
                            }
                        }
                    });
                    break;
                case TYPE_COMMON:
                    holder.title.setText(cList.get(position).getName());
                    // type 3 entries are teams, the others are tournaments
                    String imgUrl = String.format(cList.get(position).getType() == 3
                            ? "http://r3.cdn.example/datacenter/smteams/%d.png"
                            : "http://r3.cdn.example/datacenter/tournament/%d.jpg", cList.get(position).getId());
                    // The URL's %d is filled with the row's numeric id, so team and tournament
                    // images are looked up by id.
                    LoadingImgUtil.loadLiveScoreImg(imgUrl, holder.logo);
                    // A selected row, chosen by a long press, gets the highlight colour and a
                    // visible clear icon. Other rows are reset, because recycled views may still
                    // carry both.
                    if (cList.get(position).isSelect()) {
                        holder.common_lin.setBackgroundColor(getResources().getColor(R.color.customization_item_color));
                        holder.clear.setVisibility(View.VISIBLE);
                        holder.clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // read() refreshes the configer before removing anything, so the
                                // removal applies to its current lists.
                                CustomConfiger.getSingleInstance().read();
                                boolean mSearch = false;
                                // The scan runs backwards so a removal does not shift entries not
                                // yet visited. For saved ids [5, 7, 5] and deleted id 5, index 2
                                // is removed, index 1 is kept and index 0 is removed, leaving [7].
                                // mSearch records whether any tournament matched.
                                for (int i = CustomConfiger.getSingleInstance().getMatcheInfo().size() - 1; i >= 0; i--) {
                                    int index = -1;
                                    if (cList.get(position).getType() == TYPE_COMMON && cList.get(position).getId() == CustomConfiger.getSingleInstance().getMatcheInfo().get(i).UniTouId) {
                                        index = i;
                                        mSearch = true;
                                    }
                                    if (index != -1) {
                                        CustomConfiger.getSingleInstance().getMatcheInfo().remove(index);
                                    }
                                }

                                boolean tSearch = false;
                                // The same backward removal for teams, matching only rows of type
                                // 3 against TeamId. tSearch records whether any team matched.
                                for (int i = CustomConfiger.getSingleInstance().getTeamInfo().size() - 1; i >= 0; i--) {
                                    int index = -1;
                                    if (cList.get(position).getType() == 3 && cList.get(position).getId() == CustomConfiger.getSingleInstance().getTeamInfo().get(i).TeamId) {
                                        index = i;
                                        tSearch = true;
                                    }
                                    if (index != -1) {
                                        CustomConfiger.getSingleInstance().getTeamInfo().remove(index);
                                    }
                                }

                                cList.remove(position);
                                // && binds tighter than ||, so a placeholder row is inserted when
                                // the deleted row's own section became empty, keeping the layout
                                // title, placeholder, title.
                                if (mSearch && CustomConfiger.getSingleInstance().getMatcheInfo().size() == 0 || tSearch && CustomConfiger.getSingleInstance().getTeamInfo().size() == 0) {
                                    CustomizationBean nothing = new CustomizationBean();
                                    nothing.setType(TYPE_NOTHING);
                                    cList.add(position, nothing);
                                }
                                notifyDataSetChanged();
                                // The dialog blocks interaction while the save runs. On success
                                // write() persists the lists and CustomProxy is notified; each
                                // failure callback dismisses the dialog and calls deleteFailed.
                                dialog.show();
                                CustomConfiger.getSingleInstance().save(context, new HttpListener<CommonBean>() {
                                    @Override
                                    public void onSuccess(CommonBean commonBean) {
                                        dialog.dismiss();
                                        CustomConfiger.getSingleInstance().write();
                                        CustomProxy.getInstance().notifyCustomChanged();
                                    }

                                    @Override
                                    public void onCodeError(int code, String msg) {
                                        dialog.dismiss();
                                        deleteFailed();
                                    }

                                    @Override
                                    public void onVolleyError(VolleyError volleyError) {
                                        dialog.dismiss();
                                        deleteFailed();
                                    }

                                    @Override
                                    public void onException(Exception e) {
                                        dialog.dismiss();
                                        deleteFailed();
                                    }
                                });
                            }
                        });
                    } else {
                        holder.common_lin.setBackgroundColor(getResources().getColor(R.color.transparency));
                        holder.clear.setVisibility(View.GONE);
                    }
                    holder.common_lin.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            // Only one row is selected at a time: every selection is cleared
                            // before the pressed row is marked.
                            for (int i = 0; i < cList.size(); i++) {
                                cList.get(i).setIsSelect(false);
                            }
                            cList.get(position).setIsSelect(true);
                            notifyDataSetChanged();
                            // Consumed, so no click opens the match list on release.
                            return true;
                        }
                    });
                    holder.common_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only tournament rows open MatchesActivity, passing the id and name.
                            // Team rows, type 3, only log their type.
                            if (cList.get(position).getType() == TYPE_COMMON) {
                                Intent it = new Intent(getActivity(), MatchesActivity.class);
                                it.putExtra("tournamentId", cList.get(position).getId());
                                it.putExtra("tournamentName", cList.get(position).getName());
                                startActivity(it);
                            } else {
                                Logger.e(TAG, "type=" + cList.get(position).getType());
                            }
                        }
                    });
                    break;
            }
            return convertView;
        }

        /**
         * Holds the views found at inflation, so recycled rows skip the findViewById lookups.
         * clear and common_lin are set only for common rows.
         */
        class ViewHolder {
            TextView title;
            ImageView logo;
            ImageView clear;
            LinearLayout common_lin;
        }
    }

    /**
     * Shows a toast and re-reads the configer, then refreshes the adapter. cList itself is rebuilt
     * only on the next drawer opening through initData.
     */
    private void deleteFailed() {
        Toast.makeText(getActivity(),getString(R.string.custom_del_failed),Toast.LENGTH_SHORT).show();
        CustomConfiger.getSingleInstance().read();
        if (lAdapter != null) {
            lAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            FreeBean.Free myFree = LiveScorePushConfiger.getSingleInstance().read();
            // && binds tighter than ||, so the ring icon shows when push is open with any of
            // start, end, goal or red set, or whenever istime is set. For example, isopen false
            // with istime true still shows the ring.
            if (myFree.isopen() && (myFree.isstart() || myFree.isend() || myFree.isgoal() || myFree.isred()) || myFree.istime()) {

                ring.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ring));
            } else {

                ring.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.noring));
            }
        }
        // Pairs with onPause: only the current page's flag is cleared. The others keep the values
        // the last page change gave them.
        if (contentPager != null) {
            switch (getCurrentPage()){
                case 0:
                    myLiveScoresFragment.isPause = false;
                    break;
                case 1:
                    focusLiveScoresFragment.isPause = false;
                    break;
                case 2:
                    hotLiveScoresFragment.isPause = false;
                    break;
                case 3:
                    jcLiveScoresFragment.isPause = false;
                    break;
                case 4:
                    allLiveScoresFragment.isPause = false;
                    break;
                default:
                    break;
            }
        }
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        // getCurrentPage gives 0 when the pager does not exist, so this still sets a flag before
        // the view is built.
        switch (getCurrentPage()){
            case 0:
                myLiveScoresFragment.isPause = true;
                break;
            case 1:
                focusLiveScoresFragment.isPause = true;
                break;
            case 2:
                hotLiveScoresFragment.isPause = true;
                break;
            case 3:
                jcLiveScoresFragment.isPause = true;
                break;
            case 4:
                allLiveScoresFragment.isPause = true;
                break;
            default:
                break;
        }
        // The drawer is closed on pause, so it reopens closed, and its deselection runs through
        // onDrawerClosed.
        closeDrawer();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results of request 1, which the filter button starts, are used.
        // JCfilter, set by the last selection of page 3 or 4, chooses the receiving page.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (JCfilter) {
                jcLiveScoresFragment.onFilterChange(data);
            } else {
                allLiveScoresFragment.onFilterChange(data);
            }
        }
    }

    /**
     * Null-safe, because it runs from page changes and onPause and may be called from outside
     * before the view exists.
     */
    public void closeDrawer() {
        if(drawer != null && mDrawerList !=null){
            if (drawer.isDrawerOpen(mDrawerList)) {
                drawer.closeDrawer(mDrawerList);
            }
        }
    }

    /**
     * Returns 0 when there is no pager yet, which is the same index as the "我的" page.
     */
    public int getCurrentPage(){
        return (contentPager != null)?contentPager.getCurrentItem():0;
    }
}
