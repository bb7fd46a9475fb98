/*
 * Shows a ranked list of goal scorers for one tournament, fetched over HTTP with Volley into a
 * container that swaps between a list view and a no-data view. The tournament id comes from the
 * constructor or the fragment arguments. onCreateView must run before onActivityCreated calls
 * initView, which relies on the inflater and root view saved there. initView inflates both child
 * views once and fires the first request, whose listener either puts the list in the container
 * with a new adapter or calls noData. Pull-to-refresh repeats the same request after a one-second
 * delay and only updates the existing adapter's list.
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
import com.ralrarix.soccermaster.bean.PlayerGoalsInfoBean;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchesPlayerGoals extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{

    /**
     * Leaves uniqueTournamentId at zero until onCreate reads it from the arguments, if any were
     * set.
     */
    public MatchesPlayerGoals()
    {
    }

    /**
     * The system re-creates fragments through the empty constructor. In that case
     * uniqueTournamentId is read back from the arguments in onCreate.
     */
    @SuppressLint("ValidFragment")
    public MatchesPlayerGoals(long uniqueTournamentId)
    {
        // Stored on the field and in the arguments under the same key onCreate reads, so the value
        // is kept across re-creation.
        this.uniqueTournamentId = uniqueTournamentId;
        Bundle args = new Bundle();
        args.putLong("uniqueTournamentId", uniqueTournamentId);
        setArguments(args);
    }

    /**
     * Root layout returned from onCreateView; initView finds the container inside it.
     */
    private View _RootView;
    /**
     * Inflated once in initView; _MainView and _NoDataView are swapped in and out of
     * _container_lin, which is cleared before each add so only one is attached after a response.
     */
    private View _MainView;
    private View _NoDataView;

    private ViewGroup _container_lin;

    /**
     * Kept from onCreateView because initView inflates the child layouts later.
     */
    private LayoutInflater inflater;

    private ListView goals_list;
    private View reload;
    private SwipeRefreshLayout swip_goals;

    /**
     * Last response from either the first load or a refresh.
     */
    private PlayerGoalsInfoBean playerGoals;
    /**
     * Package-private and zero when no arguments were supplied.
     */
    long uniqueTournamentId;

    /**
     * Created only on a first load with a non-empty list, in the same branch that attaches the
     * refresh listener, so onRefresh only runs once this exists.
     */
    private PlayerGoalsAdapter playerGoalsAdapter;

    /**
     * Also passed to VolleyUtil as the request tag.
     */
    public static final String TAG = "MatchesPlayerGoals";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the empty constructor was used and nothing set them, so the id
        // stays zero.
        if (getArguments() != null) {
            uniqueTournamentId = getArguments().getLong("uniqueTournamentId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        // Inflated with a null parent; the fragment framework attaches the returned view itself.
        _RootView = inflater.inflate(R.layout.goals_layout, null);

        return _RootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initView needs the views from onCreateView and an attached activity for the request.
        initView();
    }

    public void initView()
    {
        _container_lin = (ViewGroup) _RootView.findViewById(R.id.container_lin);
        // Both children are inflated without a parent so they can be added to _container_lin later
        // on demand.
        _MainView = inflater.inflate(R.layout.goals_layout_list, null);
        _NoDataView = inflater.inflate(R.layout.no_data_layout, null);

        goals_list = (ListView) _MainView.findViewById(R.id.goals_list);
        swip_goals = (SwipeRefreshLayout) _MainView.findViewById(R.id.swip_goals);
        reload = _NoDataView.findViewById(R.id.reload);
        // Tapping the no-data view loads again.
        reload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                initData(initListener);
            }
        });

        //初始化数据
        initData(initListener);
    }

    /**
     * Builds a GET with action=goals and the tournament id as uniquetuid; the listener is a
     * parameter so the first load and refreshes can handle responses differently.
     */
    public void initData(HttpListener<PlayerGoalsInfoBean> listener)
    {
        Map<String, String> params = new HashMap<>();
        params.put("action", "goals");
        params.put("uniquetuid", String.valueOf(uniqueTournamentId));
        VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params, PlayerGoalsInfoBean.class, listener);
    }

    /**
     * Handles the first load and reload taps: every failure callback, a null list and an empty
     * list all end in noData.
     */
    HttpListener<PlayerGoalsInfoBean> initListener = new HttpListener<PlayerGoalsInfoBean>()
    {
        @Override
        public void onCodeError(int code, String msg)
        {
            noData();
        }

        @Override
        public void onSuccess(PlayerGoalsInfoBean playerGoalsInfoBean)
        {
            playerGoals = playerGoalsInfoBean;
            // For example, 12 entries show a list of 12 rows, while a null list or size 0 shows
            // the no-data view.
            if (playerGoalsInfoBean.getData() != null)
            {
                int len = playerGoalsInfoBean.getData().size();

                if (len > 0)
                {
                    // Clearing first removes the no-data view when a reload tap succeeds.
                    _container_lin.removeAllViews();
                    _container_lin.addView(_MainView);
                    swip_goals.setOnRefreshListener(MatchesPlayerGoals.this);
                    // A new adapter is built on each successful first load or reload, replacing
                    // any earlier one.
                    playerGoalsAdapter = new PlayerGoalsAdapter(playerGoals.getData(), getActivity());
                    goals_list.setAdapter(playerGoalsAdapter);
                }
                else
                {
                    noData();
                }
            }
            else
            {
                noData();
            }
        }

        @Override
        public void onVolleyError(VolleyError volleyError)
        {
            noData();
        }

        @Override
        public void onException(Exception e)
        {
            noData();
        }
    };

    /**
     * Replaces whatever the container holds with the no-data view.
     */
    public void noData()
    {
        _container_lin.removeAllViews();

        // Explicit params are set because the view was inflated without a parent: they fill the
        // container and centre the view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _NoDataView.setLayoutParams(layoutParams);
        _container_lin.addView(_NoDataView);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted work runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onRefresh()
    {
        // Waits 1000 ms before sending, so the spinner shows for at least a second plus the
        // request time.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                initData(new HttpListener<PlayerGoalsInfoBean>()
                {
                    @Override
                    public void onSuccess(PlayerGoalsInfoBean playerGoalsInfoBean)
                    {
                        playerGoals = playerGoalsInfoBean;
                        // Unlike the first load, an empty or null result leaves the old rows in
                        // place rather than showing the no-data view; a refresh returning 0 items
                        // keeps the previous list.
                        int len = playerGoalsInfoBean.getData() != null ? playerGoalsInfoBean.getData().size() : 0;

                        if (len > 0)
                        {
                            // hand the fresh list to the adapter before redrawing
                            playerGoalsAdapter.goalsInfos = playerGoalsInfoBean.getData();
                            playerGoalsAdapter.notifyDataSetChanged();
                        }

                        // Each callback stops the spinner; without this the indicator would keep
                        // turning after a failure.
                        swip_goals.setRefreshing(false);
                    }

                    @Override
                    public void onCodeError(int code, String msg)
                    {
                        // Failures keep the current rows and only stop the refresh indicator.
                        swip_goals.setRefreshing(false);
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError)
                    {
                        swip_goals.setRefreshing(false);
                    }

                    @Override
                    public void onException(Exception e)
                    {
                        swip_goals.setRefreshing(false);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Adapts the list of goal entries to rows, using the fragment's activity for inflating and
     * resources.
     */
    class PlayerGoalsAdapter extends BaseAdapter
    {

        /**
         * Holds the bean's list itself, with no copy made; it must not be null since getCount
         * calls size, which the non-empty checks before every assignment ensure.
         */
        private List<PlayerGoalsInfoBean.GoalsInfo> goalsInfos;
        private Context context;

        public PlayerGoalsAdapter(List<PlayerGoalsInfoBean.GoalsInfo> goalsInfos, Context context)
        {
            this.goalsInfos = goalsInfos;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return goalsInfos.size();
        }

        @Override
        public Object getItem(int position)
        {
            return goalsInfos.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids are not stable across a refresh that reorders
            // entries.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates from the fragment's activity rather than the stored context, so this needs
            // the fragment attached.
            LayoutInflater mInflater = getActivity().getLayoutInflater();
            PlayerGoalsHolder holder;

            // Holder pattern: lookups run only when a row is first inflated, and recycled rows
            // reuse the holder stored in their tag.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.goals_item_layout, parent, false);
                holder = new PlayerGoalsHolder();

                holder.item_layout = (LinearLayout) convertView.findViewById(R.id.goals_list_item);
                holder.goals_position_total = (TextView) convertView.findViewById(R.id.goals_position_total);
                holder.goals_player_name = (TextView) convertView.findViewById(R.id.goals_player_name);
                holder.goals_player_icon = (ImageView) convertView.findViewById(R.id.goals_player_icon);
                holder.goals_team_name = (TextView) convertView.findViewById(R.id.goals_team_name);
                holder.goals_total = (TextView) convertView.findViewById(R.id.goals_total);

                convertView.setTag(holder);
            }
            else
            {
                holder = (PlayerGoalsHolder) convertView.getTag();
            }

            PlayerGoalsInfoBean.GoalsInfo goalsInfo = goalsInfos.get(position);

            if (goalsInfo != null)
            {
                // Rank is the 1-based position, so row 0 shows 1.
                holder.goals_position_total.setText(String.valueOf(position + 1));
                holder.goals_player_name.setText(goalsInfo.getPlayerName());
                holder.goals_team_name.setText(goalsInfo.getTeamName());
                holder.goals_total.setText(String.valueOf(goalsInfo.getGoalsTotal()));

                // Positions 0, 1 and 2 get the highlight; both branches set every colour because a
                // recycled row may still carry the other style.
                if(position < 3)
                {
                    holder.item_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.goals_item_color));
                    holder.goals_position_total.setTextColor(getActivity().getResources().getColor(R.color.white));
                    holder.goals_player_name.setTextColor(getActivity().getResources().getColor(R.color.white));
                    holder.goals_team_name.setTextColor(getActivity().getResources().getColor(R.color.white));
                    holder.goals_total.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
                else
                {
                    holder.item_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                    holder.goals_position_total.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
                    holder.goals_player_name.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
                    holder.goals_team_name.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_black_color));
                    holder.goals_total.setTextColor(getActivity().getResources().getColor(R.color.ui_txt_color));
                }

                // Fills the entry's team id into an image address and hands it to LoadingImgUtil
                // to load into the icon view.
                LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.cdn.example/datacenter/smteams/%d.png", goalsInfos.get(position).getTeamId()), holder.goals_player_icon);
            }

            return convertView;
        }

        /**
         * Caches one row's child views so getView can fill recycled rows without calling
         * findViewById again.
         */
        class PlayerGoalsHolder
        {
            TextView goals_position_total;

            TextView goals_player_name;
            TextView goals_team_name;
            TextView goals_total;

            ImageView goals_player_icon;
            LinearLayout item_layout;
        }
    }

}
