/*
 * Shows the matches the user has starred as an expandable list. Each match is a group row with its
 * teams, tournament and kick-off time, and each bookmaker is a child row with its win, draw and
 * loss values. The host passes the full match list to setOddsAttention, which keeps only matches
 * whose ID maps to true in the shared OddsMatchDay.attentions map. refreshData then swaps the
 * container between the list and a no-data view and expands every group. Tapping a star flips that
 * match's entry in the map, writes the map through OddsConfiger.save and rebuilds the filtered
 * list. setOnRefreshListener must be called before the view is built, and refreshData after it,
 * because initView leaves the container empty.
 */
package com.ralrarix.soccermaster.fragment.odds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.TodayMatchOddsInfoBean;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OddsAttention extends BaseFragment {
    public static final String TAG = "OddsAttention";
    private ViewGroup _container_lin;
    private View _MainView;
    private View _NoDataView;

    View _RootView;
    /**
     * Full match list from the last setOddsAttention call; refreshView filters it again after a
     * star is toggled.
     */
    private List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList = new ArrayList<>();
    /**
     * Starred subset of matchOddsInfoList. The adapter holds this same list object, so clearing or
     * filling it changes what the list shows once notifyDataSetChanged runs.
     */
    private List<TodayMatchOddsInfoBean.MatchOddsInfo> oddsAttentionList = new ArrayList<>();
    private SwipeRefreshLayout srl_swip;
    private MatchAttentionAdapter matchAttentionAdapter;
    private ExpandableListView odds_list;
    private LayoutInflater inflater;

    /**
     * Held until initView hands it to the swipe layout; a listener set after that point is never
     * applied.
     */
    private SwipeRefreshLayout.OnRefreshListener listener;

    /**
     * Copies the entries into the fragment's own list, then rebuilds the starred subset. The view
     * is not switched or re-expanded here, so callers follow this with refreshData.
     */
    public void  setOddsAttention(List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList) {
        this.matchOddsInfoList.clear();
        this.matchOddsInfoList.addAll(matchOddsInfoList);

        oddsAttentionList.clear();
        if(matchAttentionAdapter!=null){
            matchAttentionAdapter.notifyDataSetChanged();
        }
        for(int i=0;i<matchOddsInfoList.size();i++){
            // A match is kept only when its ID string maps to Boolean true. The null check comes
            // first so that an ID missing from the map is skipped instead of being unboxed.
            if(OddsMatchDay.attentions.get(String.valueOf(matchOddsInfoList.get(i).getMatchID()))!=null&&
                    OddsMatchDay.attentions.get(String.valueOf(matchOddsInfoList.get(i).getMatchID()))){
                oddsAttentionList.add(matchOddsInfoList.get(i));
            }

        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept because initView and the adapter inflate their views later with it.
        this.inflater=inflater;
        // Inflated without a parent. The list and no-data views are created later in initView,
        // after the activity exists.
        _RootView = inflater.inflate(R.layout.match_odds_layout, null);
        return _RootView;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }
    /**
     * 初始化
     */
    private void initView() {
        _container_lin = (ViewGroup) _RootView.findViewById(R.id.container_lin);
        // The list and the no-data view are each inflated once and kept, so hadData and noData
        // only swap them into the container.
        _MainView = inflater.inflate(R.layout.odds_layout_list, null);
        srl_swip = (SwipeRefreshLayout) _MainView.findViewById(R.id.swip);
        // Uses whatever listener setOnRefreshListener stored before this point, or null if none
        // was set.
        srl_swip.setOnRefreshListener(listener);
        _NoDataView = inflater.inflate(R.layout.no_data_layout, null);
        odds_list = (ExpandableListView) _MainView.findViewById(R.id.odds_list);
        // Consuming every group click stops groups from collapsing. Together with the expandGroup
        // loops, this keeps each match's bookmaker rows visible.
        odds_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;//不允许点开
            }
        });

        // Only the groups present at this moment are expanded here; groups added later are
        // expanded by refreshData.
        int length = oddsAttentionList.size();
        // Passes the fragment's starred list itself, not a copy, so later changes to
        // oddsAttentionList show up after a notify.
        matchAttentionAdapter = new MatchAttentionAdapter(oddsAttentionList);
        odds_list.setAdapter(matchAttentionAdapter);
        //默认伸缩展开
        for (int i = 0; i < length; i++) {
            odds_list.expandGroup(i);
        }
    }

    /**
     * Must run before onActivityCreated, since initView reads the field only once.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.listener=listener;
    }

    /**
     * Does nothing until initView has created the swipe layout.
     */
    public void setRefreshing(boolean isRefreshing){
        if(srl_swip!=null){
            srl_swip.setRefreshing(isRefreshing);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 当Fragment的隐藏状态发生变化时会调用onHiddenChanged()
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Chooses the list or the no-data view from the starred count. If the adapter exists, it then
     * refreshes the adapter and expands every group, because newly added groups start collapsed.
     */
    public void refreshData(){
        if(oddsAttentionList.size()>0){
            hadData();
        }else{
            noData();
        }
        if(matchAttentionAdapter!=null){
            matchAttentionAdapter.notifyDataSetChanged();
            for (int i = 0; i < oddsAttentionList.size(); i++) {
                odds_list.expandGroup(i);
            }
        }
    }

    private void hadData() {
        // The container is null before initView runs, so calls made before the view exists do
        // nothing.
        if (_container_lin != null) {
            _container_lin.removeAllViews();
            _container_lin.addView(_MainView);
        }
    }

    /**
     * 没有数据
     */
    public void noData() {
        if (_container_lin != null) {
            _container_lin.removeAllViews();
            // RelativeLayout params with CENTER_IN_PARENT center the no-data view when the
            // container lays out its children as a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            _NoDataView.setLayoutParams(layoutParams);
            _container_lin.addView(_NoDataView);
        }
    }

    /**
     * 存储关注的信息,刷新关注列表
     */
    private void refreshView() {
        // Saves the whole map before rebuilding. It then filters the full list with the same rule
        // as setOddsAttention, so turning a star off drops its match and turning one on adds it
        // back. refreshData then updates the view.
        OddsConfiger.save(getActivity(), OddsMatchDay.attentions);
        oddsAttentionList.clear();
        matchAttentionAdapter.notifyDataSetChanged();
        for(int i=0;i<matchOddsInfoList.size();i++){
            if(OddsMatchDay.attentions.get(String.valueOf(matchOddsInfoList.get(i).getMatchID()))!=null&&
                    OddsMatchDay.attentions.get(String.valueOf(matchOddsInfoList.get(i).getMatchID()))){
                oddsAttentionList.add(matchOddsInfoList.get(i));
            }

        }
        refreshData();
    }
    /**
     * Adapter over the list given to its constructor, which is the fragment's starred list. It
     * inflates rows with the fragment's inflater, so it must be used only after onCreateView has
     * run.
     */
    class MatchAttentionAdapter extends BaseExpandableListAdapter {
        private List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList;

        public MatchAttentionAdapter(List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList) {
            this.matchOddsInfoList = matchOddsInfoList;
        }

        @Override
        public int getGroupCount() {
            return matchOddsInfoList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child row per entry in the match's odds list; an empty list gives a group with
            // no children.
            return matchOddsInfoList.get(groupPosition).getOdds().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return matchOddsInfoList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return matchOddsInfoList.get(groupPosition).getOdds().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group IDs come from the tournament ID and child IDs from the bookmaker ID. Because
            // hasStableIds returns false, the list does not rely on these IDs being unique.
            return matchOddsInfoList.get(groupPosition).getUniqueTournamentId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return matchOddsInfoList.get(groupPosition).getOdds().get(childPosition).getBookMarkerId();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        //获取展示Group的页面
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder stored as the view's tag. Every bound field is
            // set again on each call, and both click listeners are replaced so they capture this
            // row's match and position.
            final OddsGroupHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.odds_day_group_layout, parent, false);
                holder = new OddsGroupHolder();
                holder.odds_home_icon = (ImageView) convertView.findViewById(R.id.odds_home_icon);
                holder.odds_home_name = (TextView) convertView.findViewById(R.id.odds_home_name);
                holder.odds_match_time = (TextView) convertView.findViewById(R.id.odds_match_time);
                holder.odds_star = (ImageView) convertView.findViewById(R.id.odds_star);
                holder.odds_away_icon = (ImageView) convertView.findViewById(R.id.odds_away_icon);
                holder.odds_away_name = (TextView) convertView.findViewById(R.id.odds_away_name);
                holder.odds_right = (ImageView) convertView.findViewById(R.id.odds_right);
                convertView.setTag(holder);
            } else {
                holder = (OddsGroupHolder) convertView.getTag();
            }
            final TodayMatchOddsInfoBean.MatchOddsInfo matchOddsInfo = matchOddsInfoList.get(groupPosition);
            if(matchOddsInfo!=null){
                holder.odds_home_name.setText(matchOddsInfo.getHomeTeamName());
                holder.odds_away_name.setText(matchOddsInfo.getAwayTeamName());
                //时间格式化
                String match_time=matchOddsInfo.getMatchTime();
                // Parses the stored kick-off text and shows only hours and minutes after the
                // tournament name, so a time ending in 19:30 is shown as "<tournament> 19:30". If
                // parsing fails, the stack trace is printed and the text view keeps whatever a
                // recycled row last showed.
                SimpleDateFormat matchTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat shownFormat=new SimpleDateFormat("HH:mm");
                try {
                    Date date=matchTimeFormat.parse(match_time);
                    holder.odds_match_time.setText(matchOddsInfo.getUniqueTournamentName()+" "+shownFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Team logos are requested from a URL built by putting each team's numeric ID into
                // the %d slot.
                LoadingImgUtil.loadLiveScoreImg(String.format("http://img.example/datacenter/smteams/%d.png", matchOddsInfo.getHomeTeamId()),  holder.odds_home_icon);
                LoadingImgUtil.loadLiveScoreImg(String.format("http://img.example/datacenter/smteams/%d.png", matchOddsInfo.getAwayTeamId()), holder.odds_away_icon);
                int matchID=matchOddsInfo.getMatchID();
                // Built on every bind and captured by the arrow's listener, which opens it in
                // WebPageActivity under the odds title string.
                final String live_detail_url = AppUtils.getLiveScoreDetailUrl(matchID, "pl", matchOddsInfo.getHomeTeamId(), matchOddsInfo.getAwayTeamId(),
                        matchOddsInfo.getHomeTeamName(), matchOddsInfo.getAwayTeamName(), matchOddsInfo.getMatchScore(), 0,matchOddsInfo.getMatchTime());
                holder.odds_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url", live_detail_url);
                        intent.putExtra("title", getString(R.string.icon_odds));
                        getActivity().startActivity(intent);
                    }
                });
                // The star is selected only when the match's entry is true; a missing entry counts
                // as unstarred.
                if(OddsMatchDay.attentions.get(String.valueOf(matchOddsInfo.getMatchID()))!=null){
                    holder.odds_star.setSelected(OddsMatchDay.attentions.get(String.valueOf(matchOddsInfo.getMatchID())));
                }else{
                    holder.odds_star.setSelected(false);
                }
                holder.odds_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the star: true becomes false and removes the group at this row's
                        // position from the adapter's list, while false or missing becomes true.
                        // In every case refreshView then rebuilds the list from the map.
                        if(OddsMatchDay.attentions.get(String.valueOf(matchOddsInfo.getMatchID()))!=null){
                            if(OddsMatchDay.attentions.get(String.valueOf(matchOddsInfo.getMatchID()))){
                                OddsMatchDay.attentions.put(String.valueOf(matchOddsInfo.getMatchID()),false);
                                matchOddsInfoList.remove(groupPosition);
                            }else{
                                OddsMatchDay.attentions.put(String.valueOf(matchOddsInfo.getMatchID()),true);
                            }
                        }else{
                            OddsMatchDay.attentions.put(String.valueOf(matchOddsInfo.getMatchID()),true);
                        }
                        refreshView();
                    }
                });
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Uses the same holder recycling as the group rows; each child shows one bookmaker's
            // latest win, draw and loss values for the match.
            OddsChildHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.odds_day_child_layout, parent, false);
                holder = new OddsChildHolder();
                holder.book_marker_name = (TextView) convertView.findViewById(R.id.book_marker_name);
                holder.last_win = (TextView) convertView.findViewById(R.id.last_win);
                holder.last_draw = (TextView) convertView.findViewById(R.id.last_draw);
                holder.last_loss = (TextView) convertView.findViewById(R.id.last_loss);
                convertView.setTag(holder);
            } else {
                holder = (OddsChildHolder) convertView.getTag();
            }
            TodayMatchOddsInfoBean.OddsInfo oddsInfo = matchOddsInfoList.get(groupPosition).getOdds().get(childPosition);
            if(oddsInfo!=null){
                holder.book_marker_name.setText(oddsInfo.getBookMarkerName());
                String lastChangeWin = String.valueOf(oddsInfo.getLastChangeWin());
                String lastChangeDraw = String.valueOf(oddsInfo.getLastChangeDraw());
                String lastChangeLoss = String.valueOf(oddsInfo.getLastChangeLoss());
                // For the bookmaker named "亚", the draw column shows a handicap name from
                // getHcapName instead of a decimal. Its win and loss columns still use the arrow
                // formatting below.
                if (oddsInfo.getBookMarkerName().equals("亚")) {
                    //亚洲盘
                    holder.last_draw.setText(getHcapName(oddsInfo.getLastDraw()));
                } else if(lastChangeDraw.equals("1")){
                    // Change flags are compared as text. "1" shows the value to two decimals in
                    // bold with an up arrow in one color, and "-1" shows it with a down arrow in
                    // another color. Any other flag shows the bold value with an up arrow in a
                    // third color. Win and loss below follow the same scheme.
                    holder.last_draw.setText(Html.fromHtml("<font color='#c84a94'><b>" + String.format("%.2f", oddsInfo.getLastDraw()) + "↑</b></font>"));
                }else if(lastChangeDraw.equals("-1")){
                    holder.last_draw.setText(Html.fromHtml("<font color='#6085cb'><b>" + String.format("%.2f", oddsInfo.getLastDraw()) + "↓</b></font>"));
                }else{
                    holder.last_draw.setText(Html.fromHtml("<b>" + String.format("%.2f", oddsInfo.getLastDraw()) + "</b><font color='#eaedf1'>↑</font>"));
                }
                if(lastChangeWin.equals("1")){
                    holder.last_win.setText(Html.fromHtml("<font color='#c84a94'><b>"+String.format("%.2f", oddsInfo.getLastWin())+"↑</b></font>"));
                }else if(lastChangeWin.equals("-1")){
                    holder.last_win.setText(Html.fromHtml("<font color='#6085cb'><b>"+String.format("%.2f", oddsInfo.getLastWin())+"↓</b></font>"));
                }else{
                    holder.last_win.setText(Html.fromHtml("<b>"+String.format("%.02f",oddsInfo.getLastWin())+"</b><font color='#eaedf1'>↑</font>"));
                }
                if(lastChangeLoss.equals("1")){
                    holder.last_loss.setText(Html.fromHtml("<font color='#c84a94'><b>"+String.format("%.2f", oddsInfo.getLastLoss())+"↑</b></font>"));
                }else if(lastChangeLoss.equals("-1")){
                    holder.last_loss.setText(Html.fromHtml("<font color='#6085cb'><b>"+String.format("%.2f", oddsInfo.getLastLoss())+"↓</b></font>"));
                }else{
                    holder.last_loss.setText(Html.fromHtml("<b>"+String.format("%.2f",oddsInfo.getLastLoss())+"</b><font color='#eaedf1'>↑</font>"));
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected, so bookmaker rows react to no taps.
            return false;
        }
        class OddsGroupHolder {
            ImageView odds_home_icon;
            TextView odds_match_time;
            TextView odds_home_name;
            TextView odds_away_name;
            ImageView odds_away_icon;
            ImageView odds_right;
            ImageView odds_star;
        }
        class OddsChildHolder {
            TextView book_marker_name;
            TextView last_win;
            TextView last_draw;
            TextView last_loss;
        }
        /**
         * 亚盘转换
         *
         * @param num 初始亚盘
         * @return 亚盘名称
         */
        public String getHcapName(float num) {
            // Turns a signed handicap into a name. Positive values get the "受" prefix, while zero
            // and negatives get none. The whole part indexes the name tables and the fraction
            // picks the form. For -1.25: abs gives 1.25, multiple is 1 and remainder is 0.25,
            // giving numChn0[1] + "/" + numChn1[1]. For 0.5 the result is "受" + numChn1[0]. Any
            // fraction other than 0, 0.25, 0.5 or 0.75 returns an empty string. The equality tests
            // on floats work because those quarter values are exact in binary.
            boolean isPositive = (num > 0);
            num=Math.abs(num);
            int multiple= (int) num;
            float remainder= num-multiple;

            String[] numChn0 = {"平手","一球","两球","三球","四球","五球","六球","七球","八球","九球","十球"};
            String[] numChn1 = {"半球","球半","两球半","三球半","四球半","五球半","六球半","七球半","八球半","九球半","十球半"};
            String[] ss=new String[]{"平","一","两","三","四","五","六","七","八","九","十"};
            String[] ss1=new String[]{"半","球半","两半","三半","四半","五半","六半","七半","八半","九半","十半"};

            String hcapName=isPositive?"受":"";
            if(remainder==0) {
                hcapName +=  numChn0[multiple];
            } else if(remainder==0.25) {
                hcapName +=  numChn0[multiple]+"/"+numChn1[multiple];
            } else if(remainder==0.5) {
                hcapName +=  numChn1[multiple];
            } else if(remainder==0.75) {
                hcapName +=  numChn1[multiple]+"/"+numChn0[multiple+1];
            } else {
                hcapName="";
            }

            return  hcapName;
        }
    }
}
