/*
 * Lets the user pick which football tournaments to follow, grouped by nation, and saves those
 * picks. Each onResume sends a GET request, and its result fills a left list of nations, with a
 * hot group put first, and a right grid showing the chosen nation's tournaments. Tapping a grid
 * cell flips the isSelect flag on every tournament bean with that id and keeps
 * matchesSelectesList, the running set of picks, in step. onPause copies the picks into the
 * CustomConfiger singleton so the rebuild on the next resume restores them, and the top-right
 * button hands them to CustomConfiger to save to the server before the screen closes.
 * containerView shows one of three views at a time: loading, network error or the main picker.
 */
package com.ralrarix.soccermaster.activity.custom;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.CommonBean;
import com.ralrarix.soccermaster.bean.NationHotInfoBean;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMatches extends BaseActivity {
    /**
     * Used both as the analytics page name and as the Volley request tag.
     */
    private static final String TAG = "CMatches";

    /**
     * Holds exactly one of mainView, loadView or netErroView at a time; every switch clears it
     * first with removeAllViews.
     */
    private LinearLayout containerView;

    private LinearLayout search_bar;
    private TextView top_bar_left;
    private TextView top_bar_middle_left;
    private ImageView arrow_text;
    private TextView top_bar_middle_right;
    private TextView top_bar_right;

    private ListView nation_list;
    private GridView nation_matches_gv;

    private View mainView;
    private View loadView;
    private View netErroView;
    private LayoutInflater inflater;
    /**
     * Both adapters are created anew on each successful load, not reused.
     */
    private NationTournamentAdapter mAdapter;
    private TournamentAdapter tournamentAdapter;

    /**
     * Nation groups from the latest response, with the hot group inserted at index 0; the grid
     * shows the very lists held in these beans, so toggling a cell edits them in place.
     */
    private List<NationHotInfoBean.NationTournamentInfo> nationList;
    /**
     * Tournament list of the nation picked on the left; the same list object is handed to
     * tournamentAdapter, so the activity and the grid always see one list.
     */
    private List<NationHotInfoBean.TourInfo> tourInfoList;

    /**
     * Reused buffer that becomes the hot group's tournament list; it is cleared and refilled on
     * each load.
     */
    private List<NationHotInfoBean.TourInfo> hotTournaments = new ArrayList<>();
    /**
     * Picked tournaments in the order they were picked, with at most one entry per UniTouId
     * because adds happen only when the id is absent.
     */
    private List<MatchesSelectes> matchesSelectesList = new ArrayList<>();

    /**
     * Modal spinner shown while the selection is being saved to the server.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_matches_layout);
        // Must run here, before the first onResume calls initData, because the load reads
        // isCustomed() and getMatcheInfo() from this config.
        CustomConfiger.getSingleInstance().read();
        inflater = getLayoutInflater();
        initDialog();
        initView();
    }

    /**
     * Builds the saving dialog once; outside touches do not close it, so it normally stays up
     * until one of the save callbacks dismisses it.
     */
    private void initDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View v = LayoutInflater.from(this).inflate(R.layout.show_dialog_narmal, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.show_dialog);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img_loading);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        containerView = (LinearLayout) findViewById(R.id.containerView);

        // The three content views are inflated once and reused; the null checks keep a repeated
        // call from replacing views that are already attached.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.custom_match_view, null);
            mainView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (loadView == null) {
            loadView = inflater.inflate(R.layout.loading_view, null);
            loadView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (netErroView == null) {
            netErroView = inflater.inflate(R.layout.page_net_erro, null);
            Button reloadBtn = (Button) netErroView.findViewById(R.id.reload_btn);
            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry swaps in the loading view and repeats the same request; a later
                    // success or network error replaces it again.
                    if (null != containerView) {
                        containerView.removeAllViews();
                        containerView.addView(loadView);
                        initData();
                    }
                }
            });
        }

        search_bar = (LinearLayout) findViewById(R.id.search_bar);
        search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CMatches.this, CustomSearch.class));
            }
        });
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_middle_left = (TextView) findViewById(R.id.top_bar_middle_left);
        arrow_text = (ImageView) findViewById(R.id.arrow_text);
        top_bar_middle_right = (TextView) findViewById(R.id.top_bar_middle_right);
        top_bar_right = (TextView) findViewById(R.id.top_bar_right);

        nation_list = (ListView) mainView.findViewById(R.id.nation_list);
        nation_matches_gv = (GridView) mainView.findViewById(R.id.nation_matches_gv);

        top_bar_left.setVisibility(View.GONE);
        arrow_text.setVisibility(View.GONE);
        top_bar_middle_right.setText(R.string.custom_events1);
        top_bar_middle_left.setVisibility(View.GONE);

        top_bar_right.setText(R.string.channel_complete);
        top_bar_right.setVisibility(View.VISIBLE);
        top_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over matchesSelectesList itself, not a copy as onPause does, then shows
                // the dialog until the save request answers.
                CustomConfiger.getSingleInstance().setMatcheInfo(matchesSelectesList);
                dialog.show();
                CustomConfiger.getSingleInstance().save(CMatches.this, new HttpListener<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        dialog.dismiss();
                        // On success the config is written locally, and a user with no earlier
                        // saved selection is sent on to SoccerActivity. In every success case
                        // listeners are notified, RESULT_OK is set and the screen closes.
                        CustomConfiger.getSingleInstance().write();
                        if (!CustomConfiger.getSingleInstance().isCustomed()) {
                            CustomConfiger.getSingleInstance().end();
                            startActivity(new Intent(CMatches.this, SoccerActivity.class));
                        }
                        CustomProxy.getInstance().notifyCustomChanged();
                        CMatches.this.setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onCodeError(int code, String msg) {
                        // Each failure path only dismisses the dialog and shows a tip, leaving the
                        // picks on screen so the user can press the button again.
                        dialog.dismiss();
                        AppUtils.showTip(CMatches.this, "" + msg);
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        dialog.dismiss();
                        AppUtils.showTip(CMatches.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onException(Exception e) {
                        dialog.dismiss();
                        AppUtils.showTip(CMatches.this, getString(R.string.exception_error));
                    }
                });
            }
        });

        //点击左侧列表刷新赛事列表
        nation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Points the grid at the tapped nation's own list, so later toggles change that
                // nation's beans directly.
                tourInfoList = nationList.get(position).getTournaments();
                tournamentAdapter.setTourInfoList(tourInfoList);
                tournamentAdapter.notifyDataSetChanged();

                // 设置左侧列表选中项
                mAdapter.setSelectItem(position);
                // notifyDataSetInvalidated redraws every row, so the highlight leaves the old row
                // as well as reaching the new one.
                mAdapter.notifyDataSetInvalidated();
            }
        });

        nation_matches_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // temp is read once, before the loop, so every bean with this id gets the same new
                // value whatever order they are met in. The loop also covers the hot group at
                // index 0, so a tournament listed both there and under its nation flips in both
                // places.
                int temp = tourInfoList.get(position).getIsSelect();
                // 搜索是否是推荐赛事，推荐赛事也改变选中状态
                for (int i = 0; i < nationList.size(); i++) {
                    for (int j = 0; j < nationList.get(i).getTournaments().size(); j++) {
                        if (tourInfoList.get(position).getUniTouId() == nationList.get(i)
                                .getTournaments().get(j).getUniTouId()) {
                            switch (temp) {
                                case 0:
                                    nationList.get(i).getTournaments().get(j).setIsSelect(1);
                                    break;
                                case 1:
                                    nationList.get(i).getTournaments().get(j).setIsSelect(0);
                                    break;
                            }
                        }
                    }
                }

                // Example: tapping unselected id 8 sets every id-8 bean to 1 and appends {8,
                // name}; tapping it again sets them to 0 and removes that entry. The index check
                // makes a repeated add or a remove of an absent id do nothing.
                int index = -1;
                for (int i = 0; i < matchesSelectesList.size(); i++) {
                    if (matchesSelectesList.get(i).UniTouId == tourInfoList.get(position).getUniTouId()) {
                        index = i;
                        break;
                    }
                }
                if (temp == 1) {
                    if (index >= 0) {
                        matchesSelectesList.remove(index);
                    }
                } else {
                    if (index < 0) {
                        MatchesSelectes selectes = new MatchesSelectes();
                        selectes.UniTouId = tourInfoList.get(position).getUniTouId();
                        selectes.UniTouName = tourInfoList.get(position).getUniTouName();
                        matchesSelectesList.add(selectes);
                    }
                }

                // Both adapters refresh so the cell's look and the nation badge counts match the
                // new flags.
                tournamentAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches nations and hot tournaments with action=nation and type=1; the reply is parsed into
     * NationHotInfoBean and handled by initListener.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "nation");
        params.put("type", "1");
        VolleyUtil.sendStringRequestByGet(this, TAG, params, NationHotInfoBean.class, initListener);
    }

    /**
     * Rebuilds the whole picker from each response: selection, hot group, flags and both adapters.
     */
    HttpListener<NationHotInfoBean> initListener = new HttpListener<NationHotInfoBean>() {
        @Override
        public void onSuccess(NationHotInfoBean nationHotInfoBean) {
            // The main view replaces the loading view even when the response lists no nations; in
            // that case nothing else changes and the old data stays.
            showData();
            if (nationHotInfoBean.getData().getNations().size() > 0) {
                nationList = nationHotInfoBean.getData().getNations();
                // The selection is rebuilt from scratch on every load, from either the default hot
                // picks or the stored config.
                matchesSelectesList.clear();
                hotTournaments.clear();
                // mAdapter == null means this is the first load in this activity instance; later
                // loads take the stored picks even for a user who has never saved.
                if (!CustomConfiger.getSingleInstance().isCustomed() && mAdapter == null) {
                    for (int i = 0; i < nationHotInfoBean.getData().getHotTournaments().size(); i++) {
                        // When not yet customized, the first build's default selection is at most
                        // the first three hot tournaments. A hot list of two gives two.
                        if (i < 3) {
                            MatchesSelectes matchesSelectes = new MatchesSelectes();
                            matchesSelectes.UniTouId = nationHotInfoBean.getData().getHotTournaments().get(i).getUniTouId();
                            matchesSelectes.UniTouName = nationHotInfoBean.getData().getHotTournaments().get(i).getUniTouName();
                            matchesSelectesList.add(matchesSelectes);
                        }
                    }
                } else {
                    // Otherwise the selection comes from CustomConfiger. onPause stores the
                    // in-progress list there, so picks survive a pause and the refetch on resume.
                    for (int i = 0; i < CustomConfiger.getSingleInstance().getMatcheInfo().size(); i++) {
                        matchesSelectesList.add(CustomConfiger.getSingleInstance().getMatcheInfo().get(i));
                    }
                }
                // Hot tournaments are copied after the selection is built, so the marking pass
                // below can flag them too.
                for (int i = 0; i < nationHotInfoBean.getData().getHotTournaments().size(); i++) {
                    hotTournaments.add(nationHotInfoBean.getData().getHotTournaments().get(i));
                }

                // Pseudo-nation with id -1 that holds the hot group; inserting it first makes the
                // left list open on it.
                NationHotInfoBean.NationTournamentInfo nationTournamentInfo = new NationHotInfoBean.NationTournamentInfo();
                nationTournamentInfo.setNationId(-1);
                nationTournamentInfo.setNationName("热门");
                nationTournamentInfo.setTournaments(hotTournaments);
                nationList.add(0, nationTournamentInfo);
                // 标记所有已选中的赛事
                for (int i = 0; i < nationList.size(); i++) {
                    for (int j = 0; j < nationList.get(i).getTournaments().size(); j++) {
                        for (int k = 0; k < matchesSelectesList.size(); k++) {
                            // Marking only ever sets 1, so a bean whose id is not among the picks
                            // keeps whatever flag the response gave it. Example: picks {8, 12}
                            // flag ids 8 and 12 both in the hot group and under their nations.
                            if (matchesSelectesList.get(k).UniTouId == nationList.get(i).getTournaments().get(j).getUniTouId()) {
                                nationList.get(i).getTournaments().get(j).setIsSelect(1);
                            }
                        }
                    }
                }
                // The left list highlights row 0 and the grid opens on the hot group after each
                // load, dropping any earlier nation choice.
                mAdapter = new NationTournamentAdapter(nationList);
                nation_list.setAdapter(mAdapter);
                mAdapter.setSelectItem(0);
                tournamentAdapter = new TournamentAdapter();
                tourInfoList = nationList.get(0).getTournaments();
                tournamentAdapter.setTourInfoList(tourInfoList);
                nation_matches_gv.setAdapter(tournamentAdapter);
            }
        }

        @Override
        public void onCodeError(int code, String msg) {

        }

        @Override
        public void onVolleyError(VolleyError volleyError) {
            // A network failure shows the error page, whose reload button retries the request.
            netErro();
        }

        @Override
        public void onException(Exception e) {
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is refetched on every resume, which is why onPause must store the picks first. The
        // MobclickAgent calls track the page and pair with those in onPause.
        initData();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current picks so the next onResume rebuild restores them.
        CustomConfiger.getSingleInstance().setMatcheInfo(new ArrayList<>(matchesSelectesList));
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Counts tournaments whose isSelect is exactly 1; an empty list gives 0. Drives the badge next
     * to each nation.
     */
    public int selecNum(List<NationHotInfoBean.TourInfo> tourInfos) {
        int size = tourInfos.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (tourInfos.get(i).getIsSelect() == 1) {
                count++;
            }
        }
        return count;
    }

    private void netErro() {
        // Does nothing if containerView is null; showData below works the same way.
        if (null != containerView) {
            containerView.removeAllViews();
            containerView.addView(netErroView);
        }
    }

    private void showData() {
        if (null != containerView) {
            containerView.removeAllViews();
            containerView.addView(mainView);
        }
    }

    /**
     * Left list adapter: one row per nation group, showing a shortened name, a count of picked
     * tournaments and a highlight on the chosen row.
     */
    class NationTournamentAdapter extends BaseAdapter {
        private List<NationHotInfoBean.NationTournamentInfo> nationList;
        /**
         * -1 means no row is highlighted until setSelectItem is called.
         */
        private int selectItem = -1;

        public NationTournamentAdapter(List<NationHotInfoBean.NationTournamentInfo> nationList) {
            this.nationList = nationList;
        }

        @Override
        public int getCount() {
            return nationList.size();
        }

        @Override
        public Object getItem(int position) {
            return nationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The hot group's id here is -1.
            return nationList.get(position).getNationId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NationHolder holder = null;
            // Rows are recycled; the holder caches the child views so only the first bind looks
            // them up.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nation_item_layout, null);
                holder = new NationHolder();
                holder.select_view = convertView.findViewById(R.id.select_view);
                holder.nation_name = (TextView) convertView.findViewById(R.id.nation_name);
                holder.matches_num = (TextView) convertView.findViewById(R.id.matches_num);
                convertView.setTag(holder);
            } else {
                holder = (NationHolder) convertView.getTag();
            }
            String nation_name = nationList.get(position).getNationName();
            // Names longer than four characters show only their first three: a five-character name
            // shows three, while a four-character name shows in full.
            if (nation_name.length() > 4) {
                holder.nation_name.setText(nation_name.substring(0, 3));
            } else {
                holder.nation_name.setText(nation_name);
            }
            // A zero count hides the badge with INVISIBLE, which keeps its space so the row layout
            // does not shift.
            if (selecNum(nationList.get(position).getTournaments()) > 0) {
                holder.matches_num.setVisibility(View.VISIBLE);
                holder.matches_num.setText(String.valueOf(selecNum(nationList.get(position).getTournaments())));
            } else {
                holder.matches_num.setVisibility(View.INVISIBLE);
            }

            // Each branch sets background, text color and marker, because a recycled row may still
            // carry another row's state.
            if (position == selectItem) {
                convertView.setBackgroundColor(getResources().getColor(R.color.ui_bg_color));
                holder.nation_name.setTextColor(getResources().getColor(R.color.ui_score_green));
                holder.select_view.setVisibility(View.VISIBLE);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                holder.select_view.setVisibility(View.INVISIBLE);
                holder.nation_name.setTextColor(getResources().getColor(R.color.common_txt_color));
            }
            return convertView;
        }

        /**
         * Takes effect only once the caller notifies the adapter.
         */
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        class NationHolder {
            View select_view;
            TextView nation_name;
            TextView matches_num;
        }
    }

    /**
     * Grid adapter for one nation's tournaments; its list is swapped with setTourInfoList and is
     * the same object the activity toggles.
     */
    class TournamentAdapter extends BaseAdapter {
        private List<NationHotInfoBean.TourInfo> tourInfoList;

        public TournamentAdapter() {
            // Starts with an empty list so getCount works before any data arrives.
            this.tourInfoList = new ArrayList<>();
        }

        public void setTourInfoList(List<NationHotInfoBean.TourInfo> tourInfoList) {
            this.tourInfoList = tourInfoList;
        }

        @Override
        public int getCount() {
            return tourInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return tourInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The tournament id doubles as the item id.
            return tourInfoList.get(position).getUniTouId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TournamentHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nation_matches_item_layout, null);
                holder = new TournamentHolder();
                holder.nation_matches_layout = (LinearLayout) convertView.findViewById(R.id.nation_matches_layout);
                holder.nation_matches_icon = (ImageView) convertView.findViewById(R.id.nation_matches_icon);
                holder.nation_matches_name = (TextView) convertView.findViewById(R.id.nation_matches_name);
                holder.nation_matches_select = (ImageView) convertView.findViewById(R.id.nation_matches_select);
                convertView.setTag(holder);
            } else {
                holder = (TournamentHolder) convertView.getTag();
            }
            holder.nation_matches_name.setText(tourInfoList.get(position).getUniTouName());
            // The icon URL is built from the tournament id with %d.
            LoadingImgUtil.loadLiveScoreImg(String.format("http://images.example/datacenter/tournament/%d.jpg", tourInfoList.get(position).getUniTouId()),
                    holder.nation_matches_icon);
            // isSelect 0 and 1 each choose a background and a marker image; both are set on every
            // bind so a recycled cell shows the current state.
            switch (tourInfoList.get(position).getIsSelect()) {
                case 0:
                    holder.nation_matches_layout.setBackgroundResource(R.drawable.nation_matches_item_bg_select);
                    holder.nation_matches_select.setBackgroundResource(R.drawable.select1);
                    break;
                case 1:
                    holder.nation_matches_layout.setBackgroundResource(R.drawable.nation_matches_item_bg_normal);
                    holder.nation_matches_select.setBackgroundResource(R.drawable.select);
                    break;
            }
            return convertView;
        }

        class TournamentHolder {
            LinearLayout nation_matches_layout;
            ImageView nation_matches_icon;
            TextView nation_matches_name;
            ImageView nation_matches_select;
        }
    }

    /**
     * Plain pair of tournament id and name used for the selection list and handed to
     * CustomConfiger; this activity compares entries by UniTouId alone.
     */
    public static class MatchesSelectes {
        public MatchesSelectes() {

        }

        public MatchesSelectes(int UniTouId, String UniTouName) {
            this.UniTouId = UniTouId;
            this.UniTouName = UniTouName;
        }

        public int UniTouId;
        public String UniTouName;
    }
}
