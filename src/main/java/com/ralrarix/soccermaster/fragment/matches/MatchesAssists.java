/*
 * Fetches the assists ranking for one tournament with a GET request and lists it, or shows a
 * no-data view whose reload button fetches again. onCreate restores the tournament id from the
 * arguments, onCreateView inflates the outer layout, and onActivityCreated calls initView.
 * initView inflates the list view and the no-data view separately and starts the first load.
 * initListener then swaps the container's content: the list with a new adapter when the response
 * has entries, the no-data view otherwise. Pull to refresh waits one second and reloads through a
 * second listener that hands new entries to the existing adapter and stops the spinner.
 */
package com.ralrarix.soccermaster.fragment.matches;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.AssistsInfoBean;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchesAssists extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    public static final String TAG = "MatchesPlayerGoals";

    private View _RootView;

    private SwipeRefreshLayout swip_goals;
    private ListView goals_list;
    /**
     * Holds either _MainView or _NoDataView; both are inflated once and reused, so each swap
     * clears the container first, as a view can only have one parent.
     */
    private ViewGroup _container_lin;
    private View _MainView;
    private View _NoDataView;
    /**
     * Kept from onCreateView because initView inflates two more layouts after onActivityCreated.
     */
    private LayoutInflater inflater;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it; used
     * for the refresh delay.
     */
    private Handler handler = new Handler();
    private View reload;


    /**
     * 联赛或杯赛id
     */

    long uniqueTournamentId;
    /**
     * Latest response, replaced on every success of either listener.
     */
    private AssistsInfoBean assists;
    private AssistAdapter assistAdapter;

    public MatchesAssists() {

    }
    /**
     * MatchPage passes an int id, which widens to this long; the id goes into both the field and
     * the arguments so a re-created page can read it in onCreate.
     */
    @SuppressLint("ValidFragment")
    public MatchesAssists(long uniqueTournamentId) {
        this.uniqueTournamentId= uniqueTournamentId;
        Bundle args = new Bundle();
        args.putLong("uniqueTournamentId", uniqueTournamentId);
        setArguments(args);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent, so layout attributes on the layout's root are not applied.
        _RootView = inflater.inflate(R.layout.assists_layout, null);
        return _RootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uniqueTournamentId = getArguments().getLong("uniqueTournamentId");
        }
    }

    public  void  initView() {
        _container_lin = (ViewGroup)_RootView.findViewById(R.id.container_lin);
        // Both views start detached and are only added to the container by the success listener or
        // noData.
        _MainView = inflater.inflate(R.layout.goals_layout_list, null);
        _NoDataView = inflater.inflate(R.layout.no_data_layout, null);
        goals_list = (ListView)_MainView.findViewById(R.id.goals_list);
        swip_goals = (SwipeRefreshLayout)_MainView.findViewById(R.id.swip_goals);
        reload = _NoDataView.findViewById(R.id.reload);
        // Tapping the no-data view loads again.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(initListener);
            }
        });
        // The first load uses the same listener as reload taps, so both paths end in the same
        // list-or-no-data result.
        initData(initListener);
    }

    HttpListener<AssistsInfoBean> initListener = new HttpListener<AssistsInfoBean>() {
        @Override
        public void onSuccess(AssistsInfoBean assistsInfoBean) {
            assists = assistsInfoBean;
            // A null data list and an empty one both lead to the no-data view.
            if (assistsInfoBean.getData()!=null) {
                int length = assistsInfoBean.getData().size();
                if(length > 0) {
                    _container_lin.removeAllViews();
                    _container_lin.addView(_MainView);
                    // Attached only once a list is shown, so onRefresh can count on assistAdapter
                    // already existing.
                    swip_goals.setOnRefreshListener(MatchesAssists.this);
                    // Each successful load builds a fresh adapter over the new entries, so a
                    // reload after the no-data view starts clean.
                    assistAdapter = new AssistAdapter(assists.getData(), getActivity());
                    goals_list.setAdapter(assistAdapter);
                }else {
                    noData();
                }
            }else {
                noData();
            }
        }

        // Errors show the no-data view, which loads again when tapped.
        @Override
        public void onCodeError(int code, String msg) {
            noData();
        }

        @Override
        public void onVolleyError(VolleyError volleyError) {
            noData();
        }

        @Override
        public void onException(Exception e) {
            noData();
        }
    };

    /**
     * Takes the listener as a parameter so the initial load and the refresh can react differently;
     * for tournament 17 the parameters are action=assists and uniquetuid=17.
     */
    public void  initData(final HttpListener<AssistsInfoBean> initListener){
        Map< String,String> params = new HashMap<>();
        params.put("action","assists");
        params.put("uniquetuid",String.valueOf(uniqueTournamentId));
        VolleyUtil.sendStringRequestByGet(getActivity(),TAG,params, AssistsInfoBean.class,initListener);
    }

    public  void  noData(){
        // Clears whatever is shown, list included, then adds the no-data view sized to match the
        // parent and asking to be centred.
        _container_lin.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _NoDataView.setLayoutParams(layoutParams);
        _container_lin.addView(_NoDataView);

    }

    @Override
    public void onRefresh() {
        // After a 1000 ms delay, reloads with a listener that never swaps views: an empty, null or
        // failed response leaves the current list in place and only stops the spinner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData(new HttpListener<AssistsInfoBean>() {
                    @Override
                    public void onSuccess(AssistsInfoBean assistsInfoBean) {
                        assists = assistsInfoBean;
                        if (assistsInfoBean.getData() != null && assistsInfoBean.getData().size() > 0) {
                            // 刷新后的数据交给适配器
                            assistAdapter.assistsInfos = assists.getData();
                            // The adapter's private list is assigned directly, which Java allows
                            // from the enclosing class; this call then makes the ListView re-read
                            // the count and rows.
                            assistAdapter.notifyDataSetChanged();
                        }
                        // Runs on success whether or not entries came back, ending the refresh
                        // indicator.
                        swip_goals.setRefreshing(false);
                    }

                    @Override
                    public void onCodeError(int code, String msg) {
                        swip_goals.setRefreshing(false);
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        swip_goals.setRefreshing(false);
                    }

                    @Override
                    public void onException(Exception e) {
                        swip_goals.setRefreshing(false);
                    }
                });


            }
        }, 1000);

    }

    /**
     * Rows come straight from the list it holds; getCount reads its size, and both places here
     * that set that list pass a non-empty one.
     */
    class  AssistAdapter extends BaseAdapter{

        private Context context;
        private List<AssistsInfoBean.AssistsInfo> assistsInfos;

        public AssistAdapter(List<AssistsInfoBean.AssistsInfo> assistsInfos, Context context){
            this.assistsInfos = assistsInfos;
            this.context = context;
        }

        @Override
        public int getCount() {
            return assistsInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return assistsInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows carry their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            AssistHolder assistHolder = null;
            LayoutInflater mInflater = getActivity().getLayoutInflater();
            if (convertView== null){
                convertView = mInflater.inflate(R.layout.goals_item_layout,parent,false);

                assistHolder = new AssistHolder();
                assistHolder.item_layout = (LinearLayout)convertView.findViewById(R.id.goals_list_item);
                assistHolder.goals_position_total = (TextView)convertView.findViewById(R.id.goals_position_total);
                assistHolder.goals_player_name = (TextView)convertView.findViewById(R.id.goals_player_name);
                assistHolder.goals_player_icon = (ImageView)convertView.findViewById(R.id.goals_player_icon);
                assistHolder.goals_team_name = (TextView)convertView.findViewById(R.id.goals_team_name);
                assistHolder.goals_total = (TextView)convertView.findViewById(R.id.goals_total);
                convertView.setTag(assistHolder);

            }else {
                assistHolder = (AssistHolder) convertView.getTag();
            }

            AssistsInfoBean.AssistsInfo assistsInfo = assistsInfos.get(position);
            if (assistsInfo!=null){
                // The rank text comes from the entry itself, while the highlight below goes by
                // list position.
                assistHolder.goals_position_total.setText(String.valueOf(assistsInfo.getRanking()));
                assistHolder.goals_player_name.setText(assistsInfo.getPlayerName());
                assistHolder.goals_team_name.setText(assistsInfo.getTeamName());
                assistHolder.goals_total.setText(String.valueOf(assistsInfo.getAssistsCount()));
                // Positions 0, 1 and 2 get the highlight colours; the else branch sets every
                // colour back, which a recycled row once in the top three needs, e.g. position 2's
                // view reused for position 9.
                if(position<3){
                    assistHolder.item_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.goals_item_color));
                    assistHolder.goals_position_total.setTextColor(getActivity().getResources().getColor(R.color.white));
                    assistHolder.goals_player_name.setTextColor(getActivity().getResources().getColor(R.color.white));
                    assistHolder.goals_team_name.setTextColor(getActivity().getResources().getColor(R.color.white));
                    assistHolder.goals_total.setTextColor(getActivity().getResources().getColor(R.color.white));

                }else {
                    assistHolder.item_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                    assistHolder.goals_position_total.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
                    assistHolder.goals_player_name.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
                    assistHolder.goals_team_name.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
                    assistHolder.goals_total.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_color));
                }
                // The team id fills the format's %d, e.g. 42 gives an image path ending in 42.png,
                // loaded into the row's icon.
                LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.soccerdata.example/datacenter/smteams/%d.png", assistsInfos.get(position).getTeamId()), assistHolder.goals_player_icon);//设置球队的图片
            }

            return convertView;
        }

        /**
         * The views come from the shared goals row layout; in this list goals_total shows the
         * assists count.
         */
        class  AssistHolder{
            LinearLayout item_layout;
            TextView goals_position_total; //排名
            TextView goals_player_name; //球员的名字
            ImageView goals_player_icon;
            TextView goals_team_name; // 球队名字
            TextView goals_total; //助攻总数
        }
    }
}
