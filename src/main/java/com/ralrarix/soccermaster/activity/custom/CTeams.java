/*
 * Lets the user pick teams through a left list of nation entries and an expandable list on the
 * right, where each tournament expands into a grid of team tiles that toggle when tapped. Every
 * onResume requests the nation list, and its listener rebuilds the nation entries, the shared
 * teamSelecteds picks and both adapters. A nation's tournaments are fetched only when it is first
 * tapped, then cached on its entry. A pick is held twice: as a TeamSelected in teamSelecteds and
 * as isSelect on every loaded copy of that team, while defaultCount stands in as the badge count
 * for nations not yet loaded. The complete button hands teamSelecteds to the CustomConfiger
 * singleton, saves it over the network and closes with RESULT_OK on success.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.CommonBean;
import com.ralrarix.soccermaster.bean.NationHotInfoBean;
import com.ralrarix.soccermaster.bean.NationTournamentBean;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.OtherGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTeams extends BaseActivity{

    /**
     * Used both as the Volley request tag and as the analytics page name for this screen.
     */
    private static final String TAG = "CMatches";
    private LayoutInflater inflater;

    /**
     * Host whose single child is swapped among mainView, loadView and netErroView by showData, the
     * reload button and netErro.
     */
    private LinearLayout containerView;
    private View mainView;
    private View loadView;
    private View netErroView;

    private LinearLayout search_bar;
    private TextView top_bar_left;
    private TextView top_bar_middle_left;
    private ImageView arrow_text;
    private TextView top_bar_middle_right;
    private TextView top_bar_right;
    private ListView nation_list;
    private ExpandableListView nation_matches_gv;
    private NationTournamentAdapter mAdapter;
    /**
     * Nation entries from the last nation reply, with the synthetic hot entry inserted at index 0;
     * NationTournamentAdapter, teamListener and the grid click handler all read and change this
     * same list.
     */
    private List<NationHotInfoBean.NationTournamentInfo> nationList;
    /**
     * Index of the nation whose tournaments were last requested; teamListener stores its response
     * on this entry, so it must be set before the request is sent.
     */
    private int nationPosition = 0;
    /**
     * Hot tournaments from the nation reply; this list becomes the tournaments of the hot entry.
     */
    private List<NationHotInfoBean.TourInfo> tourInfoList;
    /**
     * Tournaments currently shown in the expandable list, always those of the entry last shown on
     * the right.
     */
    private List<NationHotInfoBean.TourInfo> tourInfos;
    private TeamsAdapter teamsAdapter;
    /**
     * Loading dialog shown while the selection is saved and while one nation's teams are fetched.
     */
    private Dialog dialog;

    /**
     * Ordered picks that the complete button saves; a TeamSelected is matched to grid teams only
     * by TeamId.
     */
    private List<TeamSelected> teamSelecteds = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_teams_layout);
        // Calls read on the singleton before the first nation request, because that request's
        // listener consults isCustomed and getTeamInfo on it.
        CustomConfiger.getSingleInstance().read();
        inflater = getLayoutInflater();
        // initDialog runs before initView, so dialog is already set when any click handler wired
        // there calls show on it.
        initDialog();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the loading dialog from a layout with an animated image; the animation starts once
     * here, and touches outside do not cancel the dialog, so it stays up until a listener
     * dismisses it.
     */
    private void initDialog(){
        dialog = new Dialog(this, R.style.dialog);
        View v = LayoutInflater.from(this).inflate(R.layout.show_dialog_narmal,null);
        LinearLayout layout = (LinearLayout)v.findViewById(R.id.show_dialog);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img_loading);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Inflates the three swappable content views once and wires the search bar, the top bar and
     * the nation list; it sends no request itself, because onResume does that.
     */
    private void initView(){
        containerView = (LinearLayout)findViewById(R.id.containerView);
        if(mainView == null){
            mainView = inflater.inflate(R.layout.custom_team_view,null);
            mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if(loadView==null){
            loadView = inflater.inflate(R.layout.loading_view, null);
            loadView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if(netErroView == null){
            netErroView  = inflater.inflate(R.layout.page_net_erro, null);
            Button reloadBtn = (Button) netErroView.findViewById(R.id.reload_btn);
            // Retry path: shows the loading view and repeats the nation request, whose listener
            // then swaps in mainView or the error view again.
            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(containerView != null){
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
                startActivity(new Intent(CTeams.this,CustomSearch.class));
            }
        });


        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_middle_left = (TextView) findViewById(R.id.top_bar_middle_left);
        arrow_text = (ImageView) findViewById(R.id.arrow_text);
        top_bar_middle_right = (TextView) findViewById(R.id.top_bar_middle_right);
        top_bar_right = (TextView) findViewById(R.id.top_bar_right);


        // The nation list and the team list live inside mainView, not in the activity layout, so
        // they are looked up there.
        nation_list = (ListView) mainView.findViewById(R.id.nation_list);

        // Reduces the top bar to a title and a complete button.
        top_bar_left.setVisibility(View.GONE);
        arrow_text.setVisibility(View.GONE);
        top_bar_middle_left.setText(R.string.custom_teams1);
        top_bar_middle_right.setVisibility(View.GONE);


        top_bar_right.setText(R.string.channel_complete);
        top_bar_right.setVisibility(View.VISIBLE);
        top_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the live teamSelecteds list here, whereas onPause passes a copy.
                CustomConfiger.getSingleInstance().setTeamInfo(teamSelecteds);
                dialog.show();
                // On success it calls write, calls end when isCustomed is false, notifies
                // CustomProxy and closes with RESULT_OK. Each failure callback only closes the
                // dialog and shows a tip, so the user stays on the screen and can press again.
                CustomConfiger.getSingleInstance().save(CTeams.this,new HttpListener<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        dialog.dismiss();
                        CustomConfiger.getSingleInstance().write();
                        if (!CustomConfiger.getSingleInstance().isCustomed()) {
                            CustomConfiger.getSingleInstance().end();
                        }
                        CustomProxy.getInstance().notifyCustomChanged();
                        CTeams.this.setResult(RESULT_OK);
                        CTeams.this.finish();
                    }

                    @Override
                    public void onCodeError(int code, String errMessage) {
                        dialog.dismiss();
                        AppUtils.showTip(CTeams.this, errMessage + "");
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        dialog.dismiss();
                        AppUtils.showTip(CTeams.this,getString(R.string.network_error));
                    }

                    @Override
                    public void onException(Exception e) {
                        dialog.dismiss();
                        AppUtils.showTip(CTeams.this,getString(R.string.exception_error));
                    }
                });
            }
        });

        nation_matches_gv = (ExpandableListView) mainView.findViewById(R.id.nation_matches_teams);

        // Highlights the tapped nation and shows its tournaments with every group expanded.
        // Position 0 is always the hot entry, whose tournaments are set when the list is built, so
        // tapping it never triggers a request.
        nation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mAdapter.setSelectItem(i);
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();
                if(i == 0){
                    tourInfos = nationList.get(0).getTournaments();
                    teamsAdapter.setTourInfoList(tourInfos);
                    teamsAdapter.notifyDataSetChanged();
                    for (int index = 0; index < tourInfos.size(); index++) {
                        nation_matches_gv.expandGroup(index);
                    }
                    nation_matches_gv.setSelectedGroup(0);
                }else{
                    // nationPosition is recorded before the request so teamListener knows which
                    // entry to fill; null tournaments mean the nation has not been loaded yet.
                    nationPosition = i;
                    if(nationList.get(nationPosition).getTournaments() == null){
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("action", "nteam");
                        params.put("nationid",String.valueOf(nationList.get(i).getNationId()));
                        // The dialog stays up until teamListener dismisses it in one of its
                        // callbacks.
                        dialog.show();
                        VolleyUtil.sendStringRequestByGet(CTeams.this,TAG,params, NationTournamentBean.class,teamListener);
                    }else{
                        // Already loaded: reuses the cached tournaments, whose isSelect flags have
                        // been kept current by grid taps.
                        tourInfos = nationList.get(nationPosition).getTournaments();
                        teamsAdapter.setTourInfoList(tourInfos);
                        teamsAdapter.notifyDataSetChanged();
                        // Every group is expanded because each holds a single child, the team
                        // grid; selecting group 0 scrolls back to the top.
                        for (int index = 0; index < tourInfos.size(); index++) {
                            nation_matches_gv.expandGroup(index);
                        }
                        nation_matches_gv.setSelectedGroup(0);
                    }
                }
            }
        });
    }

    /**
     * Requests the nation list together with the hot teams, and initListener handles the reply.
     * Called on every onResume and from the reload button.
     */
    private void initData(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "nation");
        params.put("type", "2");

        VolleyUtil.sendStringRequestByGet(this,TAG,params, NationHotInfoBean.class,initListener);
    }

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
        // Requesting on every resume makes the reply rebuild nationList and both adapters from the
        // singleton's stored picks.
        initData();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pushes the in-progress picks into the singleton. The refetch in onResume rebuilds
        // teamSelecteds from that stored list, so picks made before leaving survive.
        CustomConfiger.getSingleInstance().setTeamInfo(new ArrayList<>(teamSelecteds));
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
     * Handles the nation reply: shows mainView, rebuilds teamSelecteds, prepends the hot entry,
     * marks picks on loaded teams, counts them for unloaded nations, then creates fresh adapters.
     * An empty nation list leaves mainView shown with the adapters unchanged.
     */
    HttpListener<NationHotInfoBean> initListener = new HttpListener<NationHotInfoBean>() {
        @Override
        public void onSuccess(NationHotInfoBean nationHotInfoBean) {
            showData();
            if(nationHotInfoBean.getData().getNations().size() > 0){
                nationList = nationHotInfoBean.getData().getNations();
                tourInfoList = nationHotInfoBean.getData().getHotTeams();
                // Cleared so the picks come from one source only: the defaults or the singleton's
                // list.
                teamSelecteds.clear();
                // With no custom selection, the first build preselects the first three teams in
                // hot-list order. For example, hot tournaments with 2 and 5 teams give both teams of
                // the first and the first team of the second.
                if(!CustomConfiger.getSingleInstance().isCustomed() && mAdapter == null){//默认设置
                    // m counts picks across all tournaments and is never reset, so the cap of
                    // three applies to the whole hot list.
                    for (int m = 0, i = 0; i < tourInfoList.size(); i++) {
                        for (int j = 0; j < tourInfoList.get(i).getTeams().size(); j++) {
                            if(m < 3){
                                TeamSelected teamSelected = new TeamSelected();
                                teamSelected.NationId.addAll(tourInfoList.get(i).getTeams().get(j).getExtNation());
                                teamSelected.UniTouId.addAll(tourInfoList.get(i).getTeams().get(j).getExtTour());
                                teamSelected.TeamId = tourInfoList.get(i).getTeams().get(j).getTeamId();
                                teamSelected.TeamName = tourInfoList.get(i).getTeams().get(j).getTeamName();
                                teamSelecteds.add(teamSelected);
                                m++;
                            }
                        }
                    }
                }else{
                    // Otherwise the singleton's list is copied element by element; the
                    // TeamSelected objects themselves are shared, not copied.
                    for (int i = 0; i < CustomConfiger.getSingleInstance().getTeamInfo().size(); i++) {
                        teamSelecteds.add(CustomConfiger.getSingleInstance().getTeamInfo().get(i));
                    }
                }

                // Synthetic hot entry with nation id -1 that holds the hot tournaments; inserting
                // it at index 0 makes list position 0 always map to it.
                NationHotInfoBean.NationTournamentInfo nationTournamentInfo = new NationHotInfoBean.NationTournamentInfo();
                nationTournamentInfo.setNationId(-1);
                nationTournamentInfo.setNationName("热门");
                nationTournamentInfo.setTournaments(tourInfoList);
                nationList.add(0,nationTournamentInfo);

                // For an unloaded nation, defaultCount rises once per pick whose NationId contains
                // that nation's id; for example, two picks that both list nation 12 add 2. For a
                // loaded entry, every team whose TeamId matches a pick gets isSelect 1, so a team
                // that appears in several tournaments is marked in each.
                for (int i = 0; i < nationList.size(); i++) {
                    if(nationList.get(i).getTournaments()==null){
                        for (int k = 0; k < teamSelecteds.size(); k++) {
                            if(teamSelecteds.get(k).NationId.contains(nationList.get(i).getNationId())){
                                nationList.get(i).setDefaultCount(nationList.get(i).getDefaultCount()+1);
                            }
                        }
                    }else{
                        for (int j = 0; j < nationList.get(i).getTournaments().size(); j++) {
                            for (int k = 0; k < nationList.get(i).getTournaments().get(j).getTeams().size(); k++) {
                                for (int m = 0; m < teamSelecteds.size(); m++) {
                                    if(teamSelecteds.get(m).TeamId == nationList.get(i).getTournaments().get(j).getTeams().get(k).getTeamId()){
                                        nationList.get(i).getTournaments().get(j).getTeams().get(k).setIsSelect(1);
                                    }
                                }
                            }
                        }
                    }
                }
                // New adapters replace any from an earlier resume, and selectItem is reset to 0 so
                // the hot entry is highlighted.
                mAdapter = new NationTournamentAdapter();
                mAdapter.setNationList(nationList);
                nation_list.setAdapter(mAdapter);

                mAdapter.setSelectItem(0);

                teamsAdapter = new TeamsAdapter();
                tourInfos = nationList.get(0).getTournaments();
                teamsAdapter.setTourInfoList(tourInfos);
                nation_matches_gv.setAdapter(teamsAdapter);
                for (int i = 0; i < tourInfos.size(); i++) {
                    nation_matches_gv.expandGroup(i);
                }
                nation_matches_gv.setSelectedGroup(0);
            }
        }

        // Every failure replaces the content with the error view that holds the reload button.
        @Override
        public void onCodeError(int code,String errMessage) {
            netErro();
        }

        @Override
        public void onVolleyError(VolleyError error) {
            netErro();
        }


        @Override
        public void onException(Exception e) {
            netErro();
        }
    };

    /**
     * Handles one nation's tournaments: marks the picks, caches the result on the entry at
     * nationPosition and shows it. Failures only close the dialog, so the grid keeps the previous
     * entry's teams while the nation list highlights the tapped one.
     */
    HttpListener<NationTournamentBean> teamListener = new HttpListener<NationTournamentBean>() {
        @Override
        public void onSuccess(NationTournamentBean nationTournamentBean) {
            dialog.dismiss();
            tourInfos = nationTournamentBean.getData().getTournaments();
            int size = tourInfos.size();
            if (size > 0) {
                for (int i = 0; i < tourInfos.size(); i++) {
                    for (int j = 0; j < tourInfos.get(i).getTeams().size(); j++) {
                        for (int k = 0; k < teamSelecteds.size(); k++) {
                            if(teamSelecteds.get(k).TeamId == tourInfos.get(i).getTeams().get(j).getTeamId()){
                                tourInfos.get(i).getTeams().get(j).setIsSelect(1);
                            }
                        }
                    }
                }
            }
            // Caching on the entry lets later taps reuse it. It also switches the nation's badge
            // in selecNum from defaultCount to a count of isSelect flags.
            nationList.get(nationPosition).setTournaments(tourInfos);
            mAdapter.setNationList(nationList);
            mAdapter.notifyDataSetChanged();
            teamsAdapter.setTourInfoList(tourInfos);
            teamsAdapter.notifyDataSetChanged();
            for (int i = 0; i < tourInfos.size(); i++) {
                nation_matches_gv.expandGroup(i);
            }
            nation_matches_gv.setSelectedGroup(0);
        }

        @Override
        public void onCodeError(int code,String errMessage) {
            dialog.dismiss();
        }

        @Override
        public void onVolleyError(VolleyError error) {
            dialog.dismiss();
        }


        @Override
        public void onException(Exception e) {
            dialog.dismiss();
        }
    };

    /**
     * Badge count for a nation entry. A loaded entry counts its distinct selected team ids across
     * all its tournaments, using map keys to drop duplicates, so team 7 selected in two
     * tournaments counts once. An unloaded entry returns its defaultCount.
     */
    public int selecNum(NationHotInfoBean.NationTournamentInfo nationTournamentInfo){
        List<NationHotInfoBean.TourInfo> tourInfos = nationTournamentInfo.getTournaments();
        Map<String,String> map = new HashMap<String, String>();
        if(tourInfos != null){
            for (int i = 0, size = tourInfos.size(); i < size; i++) {
                for (int j = 0; j < tourInfos.get(i).getTeams().size(); j++) {
                    if (tourInfos.get(i).getTeams().get(j).getIsSelect() == 1) {
                        map.put(String.valueOf(tourInfos.get(i).getTeams().get(j).getTeamId()), "");
                    }
                }
            }
            return map.keySet().size();
        }
        return nationTournamentInfo.getDefaultCount();
    }

    /**
     * Left list of nation entries: the entry at selectItem is drawn highlighted, and each row's
     * badge comes from selecNum.
     */
    class NationTournamentAdapter extends BaseAdapter{

        private List<NationHotInfoBean.NationTournamentInfo> nationList;
        /**
         * Starts at -1, so no row is highlighted until the first nation build sets it to 0.
         */
        private int selectItem = -1;

        public void setNationList(List<NationHotInfoBean.NationTournamentInfo> nationList) {
            this.nationList = nationList;
        }

        @Override
        public int getCount() {
            return nationList.size();
        }

        @Override
        public Object getItem(int i) {
            return nationList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the nation id as the row id, so the hot entry's id is -1.
            return nationList.get(i).getNationId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            NationHolder holder;
            if(view == null){
                view = inflater.inflate(R.layout.nation_item_layout,null);
                holder = new NationHolder();
                holder.select_view = view.findViewById(R.id.select_view);
                holder.nation_name = (TextView) view.findViewById(R.id.nation_name);
                holder.matches_num = (TextView) view.findViewById(R.id.matches_num);
                view.setTag(holder);
            }else{
                holder = (NationHolder) view.getTag();
            }
            holder.nation_name.setText(nationList.get(i).getNationName());
            String nation_name = nationList.get(i).getNationName();
            // Names longer than four characters are cut to their first three, so a five-character
            // name shows three characters while a four-character name is shown whole. The setText
            // just above is overwritten in both branches.
            if(nation_name.length() > 4){
                holder.nation_name.setText(nation_name.substring(0,3));
            }else{
                holder.nation_name.setText(nation_name);
            }

            int count = selecNum(nationList.get(i));
            // INVISIBLE rather than GONE keeps the badge's space, so names stay aligned whether or
            // not a count shows.
            if(count > 0){
                holder.matches_num.setVisibility(View.VISIBLE);
                holder.matches_num.setText(String.valueOf(count));
            }else{
                holder.matches_num.setVisibility(View.INVISIBLE);
            }

            // Both branches set the background, text colour and marker, because a recycled row
            // still carries the previous row's state.
            if(i == selectItem){
                view.setBackgroundColor(getResources().getColor(R.color.ui_bg_color));
                holder.nation_name.setTextColor(getResources().getColor(R.color.ui_score_green));
                holder.select_view.setVisibility(View.VISIBLE);
            }else{
                view.setBackgroundColor(Color.TRANSPARENT);
                holder.select_view.setVisibility(View.INVISIBLE);
                holder.nation_name.setTextColor(getResources().getColor(R.color.common_txt_color));
            }
            return view;
        }


        public void setSelectItem(int i){
            this.selectItem = i;
        }

        class NationHolder{
            View select_view ;
            TextView nation_name;
            TextView matches_num;
        }
    }

    /**
     * Shows the tournaments of the selected nation entry as groups; each group has exactly one
     * child, a grid of all its teams.
     */
    class TeamsAdapter extends BaseExpandableListAdapter{

        private List<NationHotInfoBean.TourInfo> tourInfoList;

        public void setTourInfoList(List<NationHotInfoBean.TourInfo> tourInfoList) {
            this.tourInfoList = tourInfoList;
        }

        @Override
        public int getGroupCount() {
            return tourInfoList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child per group: the whole team grid, not one row per team.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return tourInfoList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The child object is the group's whole team list, which matches the single grid
            // child.
            return tourInfoList.get(groupPosition).getTeams();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return tourInfoList.get(groupPosition).getUniTouId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Because childPosition is always 0, this returns the id of the group's first team.
            return tourInfoList.get(groupPosition).getTeams().get(childPosition).getTeamId();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupExpandableListHolder holder;
            if(convertView == null){
                holder = new GroupExpandableListHolder();
                convertView = inflater.inflate(R.layout.c_teams_group_item,null);
                holder.title = (TextView) convertView.findViewById(R.id.nation_tournament_name);
                holder.indicator = (ImageView) convertView.findViewById(R.id.nation_tournament_icon);
                convertView.setTag(holder);
            }else{
                holder = (GroupExpandableListHolder) convertView.getTag();
            }
            holder.title.setText(tourInfoList.get(groupPosition).getUniTouName());
            // The indicator image follows the expanded state passed in by the list.
            if(isExpanded){
                holder.indicator.setImageResource(R.drawable.icon_up);
            }else{
                holder.indicator.setImageResource(R.drawable.icon_down);
            }
            return convertView;
        }

        /**
         * Binds the team grid for a group and installs a fresh click listener on every bind,
         * capturing groupPosition, so a recycled child view acts on the group it now shows.
         */
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            GroupChildHolder holder;
            if(convertView == null){
                holder = new GroupChildHolder();
                 convertView = inflater.inflate(R.layout.c_teams_child, null);
                // Each child view owns one TournamentAdapter, created with the view and reused
                // when the view is recycled.
                holder.gridView = (OtherGridView) convertView.findViewById(R.id.nation_teams_gv);
                holder.mAdapter = new TournamentAdapter();
                holder.gridView.setAdapter(holder.mAdapter);
                convertView.setTag(holder);
            }else{
                holder = (GroupChildHolder) convertView.getTag();
            }
            holder.mAdapter.setTourTeamInfoList(tourInfoList.get(groupPosition).getTeams());
            holder.mAdapter.notifyDataSetChanged();
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // temp is the tapped team's state before the tap, so 1 means the team is being
                    // deselected.
                    int temp = tourInfoList.get(groupPosition).getTeams().get(i).getIsSelect();
                    int index = -1;
                    // Searches from the end for the last pick with the same TeamId; index stays -1
                    // if none matches.
                    for(int j = teamSelecteds.size() - 1; j >= 0; j--){
                        if(tourInfoList.get(groupPosition).getTeams().get(i).getTeamId() == teamSelecteds.get(j).TeamId){
                            index = j;
                            break;
                        }
                    }
                    if(temp == 1){
                        teamSelecteds.remove(index);
                    }else{
                        // Selecting builds a new pick from the team's id, name, ExtNation ids and
                        // ExtTour ids, and appends it at the end.
                        TeamSelected teamSelected = new TeamSelected();
                        teamSelected.TeamId = tourInfoList.get(groupPosition).getTeams().get(i).getTeamId();
                        teamSelected.TeamName = tourInfoList.get(groupPosition).getTeams().get(i).getTeamName();
                        teamSelected.NationId.addAll(tourInfoList.get(groupPosition).getTeams().get(i).getExtNation());
                        teamSelected.UniTouId.addAll(tourInfoList.get(groupPosition).getTeams().get(i).getExtTour());

                        teamSelecteds.add(teamSelected);
                    }


                    // Propagates the new state so every copy agrees. Loaded entries set isSelect
                    // on each team with the same id, such as a team that is in both the hot list
                    // and its own nation. Unloaded entries whose id is in the team's ExtNation
                    // have defaultCount moved by one, which is what selecNum shows for them until
                    // they load.
                    for (int j = 0; j < nationList.size(); j++) {
                        if(nationList.get(j).getTournaments()!=null){
                            for (int k = 0; k < nationList.get(j).getTournaments().size(); k++) {
                                for (int m = 0; m < nationList.get(j).getTournaments().get(k).getTeams().size(); m++) {
                                    if(tourInfoList.get(groupPosition).getTeams().get(i).getTeamId() == nationList.get(j).getTournaments().get(k).getTeams().get(m).getTeamId()){
                                        nationList.get(j).getTournaments().get(k).getTeams().get(m).setIsSelect(temp == 1?0:1);
                                    }
                                }
                            }
                        }else{
                            if(tourInfoList.get(groupPosition).getTeams().get(i).getExtNation().contains(nationList.get(j).getNationId())){
                                if(temp == 1){
                                    nationList.get(j).setDefaultCount(nationList.get(j).getDefaultCount()-1);
                                }else{
                                    nationList.get(j).setDefaultCount(nationList.get(j).getDefaultCount()+1);
                                }
                            }
                        }
                    }
                    // Refreshes this grid's tiles and the nation badges; the grid's list holds the
                    // same team objects, so the changed flags show without rebinding.
                    holder.mAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();

                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returns false because taps are handled by the grid's own item listener, not by the
            // expandable list.
            return false;
        }

        class GroupExpandableListHolder{
            TextView title;
            ImageView indicator;
        }

        class GroupChildHolder{
            GridView gridView;
            TournamentAdapter mAdapter;
        }
    }

    /**
     * Grid of team tiles for one tournament, drawing each team's name, an icon loaded from a URL
     * built from its team id, and its selection state.
     */
    class TournamentAdapter extends BaseAdapter{

        private List<NationHotInfoBean.TourTeamInfo> tourTeamInfoList = new ArrayList<>();
        /**
         * Keeps its own list but fills it with the caller's team objects, so isSelect changes on
         * those objects appear after notifyDataSetChanged.
         */
        public void setTourTeamInfoList(List<NationHotInfoBean.TourTeamInfo> tourTeamInfoList) {
            this.tourTeamInfoList.clear();
            this.tourTeamInfoList.addAll(tourTeamInfoList);
        }

        @Override
        public int getCount() {
            return tourTeamInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return tourTeamInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return tourTeamInfoList.get(i).getTeamId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TournamentHolder holder;
            if(view == null){
                view = inflater.inflate(R.layout.nation_matches_item_layout,null);
                holder = new TournamentHolder();
                holder.nation_matches_layout = (LinearLayout) view.findViewById(R.id.nation_matches_layout);
                holder.nation_matches_icon = (ImageView) view.findViewById(R.id.nation_matches_icon);
                holder.nation_matches_name = (TextView) view.findViewById(R.id.nation_matches_name);
                holder.nation_matches_select = (ImageView) view.findViewById(R.id.nation_matches_select);
                view.setTag(holder);
            }else{
                holder = (TournamentHolder) view.getTag();
            }

            holder.nation_matches_name.setText(tourTeamInfoList.get(i).getTeamName());
            // Formatting the team id into the path yields one icon URL per team.
            String imgUrl = String.format("http://r3.images.example/datacenter/smteams/%d.png",
                    tourTeamInfoList.get(i).getTeamId());
            LoadingImgUtil.loadLiveScoreImg(imgUrl, holder.nation_matches_icon);

            // A value other than 0 or 1 sets neither drawable, so a recycled tile keeps its
            // previous look.
            switch (tourTeamInfoList.get(i).getIsSelect()){
                case 0://未选
                    holder.nation_matches_layout.setBackgroundResource(R.drawable.nation_matches_item_bg_select);
                    holder.nation_matches_select.setBackgroundResource(R.drawable.select1);
                    break;
                case 1://选中
                    holder.nation_matches_layout.setBackgroundResource(R.drawable.nation_matches_item_bg_normal);
                    holder.nation_matches_select.setBackgroundResource(R.drawable.select);
                    break;
            }

            return view;
        }

        class TournamentHolder{
            LinearLayout nation_matches_layout;
            ImageView nation_matches_icon;
            TextView nation_matches_name;
            ImageView nation_matches_select;
        }
    }


    /**
     * Saved form of one pick: the team's id and name, its ExtNation ids, which decide which
     * nations' defaultCount it feeds, and its ExtTour ids.
     */
    public static class TeamSelected {
        public int TeamId;
        public String TeamName;
        public  List<Integer> NationId = new ArrayList<>();
        public List<Integer> UniTouId = new ArrayList<>();

        /**
         * Leaves both id lists empty and ready for addAll.
         */
        public TeamSelected(){}

        /**
         * Stores the given lists themselves rather than copies, so later changes to those lists
         * show through this pick.
         */
        public TeamSelected(int TeamId,String TeamName,List<Integer> NationId,List<Integer> UniTouId){
            this.TeamId = TeamId;
            this.TeamName = TeamName;
            this.NationId = NationId;
            this.UniTouId = UniTouId;
        }
    }

    /**
     * Replaces the content with the error view; the null check skips this if initView has not run
     * yet.
     */
    private void netErro() {
        if(containerView != null){
            containerView.removeAllViews();
            containerView.addView(netErroView);
        }
    }

    /**
     * Replaces the content with mainView; it runs on each nation reply, and removing the current
     * views first keeps repeated replies from stacking views.
     */
    private void showData(){
        if(containerView != null) {
            containerView.removeAllViews();
            containerView.addView(mainView);
        }
    }
}
