/*
 * Loads today's match odds over the network and splits them into three lists: unfinished matches,
 * finished matches, and every match. Each list feeds one of three child fragments, and a radio
 * group switches between them. The same data builds three filter tables: tournaments, odds bands
 * for the R.string.odds_o bookmaker, and handicap names for the R.string.odds_y bookmaker. The
 * top-bar filter menu opens one filter activity per table, and its result comes back through
 * onActivityResult. That marks the chosen entries selected and calls doFilter, which rebuilds the
 * three lists from the unfiltered server data. Pull-to-refresh in any child reruns initData, while
 * onDestroy drops pending retries and cancels requests tagged with TAG.
 */
package com.ralrarix.soccermaster.fragment.odds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.filter.EventFilter;
import com.ralrarix.soccermaster.activity.filter.OFilter;
import com.ralrarix.soccermaster.activity.filter.YFilter;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.OFilterMatch;
import com.ralrarix.soccermaster.bean.OddsFilterMatch;
import com.ralrarix.soccermaster.bean.TodayMatchOddsInfoBean;
import com.ralrarix.soccermaster.bean.YFilterMatch;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OddsPage extends BaseFragment {
    /**
     * Tags every Volley request made here, so onDestroy can cancel all of them with one
     * cancelAllByTag call.
     */
    public static final String TAG = "OddsPage";

    private View _RootView;

    /**
     * Holds the delayed retry runnables posted after network errors, so onDestroy can remove them
     * all with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();

    /**
     * Its checked id decides which child receives data after a load or a filter pass;
     * endRefreshing also reads it. It is assigned in initView, so initData must not run before
     * initView.
     */
    private RadioGroup page_rg;

    private TextView top_bar_left;
    private TextView top_bar_middle;
    private TextView top_bar_right;

    /**
     * The three children are created once in initView and stacked in the same container;
     * onCheckedChanged shows one and hides the others.
     */
    private OddsAttention oddsAttention;
    private OddsMatchDay oddsMatchDay;
    private OddsMatchSocer oddsMatchSocer;

    /**
     * Kept as a field so the menu-item listener, created inside the same click handler, can
     * dismiss it; a new popup replaces it on every tap of the filter button.
     */
    private  PopupWindow m_popupWindow;

    /**
     * One listener is shared by all three children, so a pull on any tab reloads the data for
     * every tab.
     */
    private  SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        _RootView = inflater.inflate(R.layout.odds_frm_layout, container, false);
        return _RootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs first because initData's callbacks use page_rg and the child fragments
        // that initView sets up.
        initView();
        initData();
    }

    /**
     * Full server result, never filtered in place; doFilter always rebuilds the derived lists from
     * this list. Each successful load replaces the reference rather than clearing it.
     */
    private List<TodayMatchOddsInfoBean.MatchOddsInfo> matchOddsInfoList = new ArrayList<>();
    /**
     * The three derived lists are cleared and refilled in place on each load and filter pass; the
     * same list objects are handed to the children every time.
     */
    private List<TodayMatchOddsInfoBean.MatchOddsInfo> oddsMatchDayList = new ArrayList<>();
    private List<TodayMatchOddsInfoBean.MatchOddsInfo> oddsMatchSocerList = new ArrayList<>();
    private List<TodayMatchOddsInfoBean.MatchOddsInfo> oddsAttentionList = new ArrayList<>();

    /**
     * Tournament filter table, keyed by the tournament id as a string. Each *_filter_list exists
     * only to wrap its map as a one-element ArrayList for the Intent extra "filter".
     */
    private ArrayList<HashMap<String,OddsFilterMatch>> m_filter_list = new ArrayList<>();
    private HashMap<String,OddsFilterMatch> m_filter = new HashMap<>();
    /**
     * Handicap table keyed by the name getHcapName gives to an odds_y row's lastDraw, counting the
     * rows that share each name.
     */
    private ArrayList<HashMap<String,YFilterMatch>> y_filter_list = new ArrayList<>();
    private HashMap<String,YFilterMatch> y_filter = new HashMap<>();
    /**
     * Odds-band table keyed by the band number 1 to 4 as a string; doFilter's switch maps those
     * numbers back to lastWin ranges.
     */
    private ArrayList<HashMap<String,OFilterMatch>> o_filter_list = new ArrayList<>();
    private HashMap<String,OFilterMatch> o_filter = new HashMap<>();

    private Map<String, Boolean> attentions = new HashMap<>();

    private void initData() {
        attentions = OddsConfiger.read(getActivity());
        Map<String,String> params = new HashMap<>();
        // The only request parameter; the request is sent as GET, and the response is parsed into
        // TodayMatchOddsInfoBean before onSuccess.
        params.put("action", "todayodds");

        VolleyUtil.sendStringRequestByGet(getActivity(), TAG, params, TodayMatchOddsInfoBean.class,
                new HttpListener<TodayMatchOddsInfoBean>() {
                    @Override
                    public void onSuccess(TodayMatchOddsInfoBean todayMatchOddsInfoBean) {
                        matchOddsInfoList = todayMatchOddsInfoBean.getData();
                        oddsMatchDayList.clear();
                        oddsMatchSocerList.clear();
                        oddsAttentionList.clear();
                        // Finished matches go to the socer list and all others to the day list,
                        // while every match also goes to the attention list. That makes the
                        // attention list a copy of the full result in server order.
                        for (int i = 0; i < matchOddsInfoList.size(); i++) {
                            if (matchOddsInfoList.get(i).isMatchEnd())
                                oddsMatchSocerList.add(matchOddsInfoList.get(i));
                            else
                                oddsMatchDayList.add(matchOddsInfoList.get(i));
                            oddsAttentionList.add(matchOddsInfoList.get(i));
                        }
                        // Only the visible child is handed its list here; the hidden ones receive
                        // theirs when their tab is checked in onCheckedChanged.
                        switch (page_rg.getCheckedRadioButtonId()) {
                            case R.id.match_day:
                                if (oddsMatchDay != null) {
                                    oddsMatchDay.setMatchOddsInfoList(oddsMatchDayList);
                                    oddsMatchDay.refreshData();
                                }
                                break;
                            case R.id.match_socer:
                                if (oddsMatchSocer != null) {
                                    oddsMatchSocer.setOddsMatchSocer(oddsMatchSocerList);
                                    oddsMatchSocer.refreshData();
                                }
                                break;
                            case R.id.match_concern:
                                if (oddsAttention != null) {
                                    oddsAttention.setOddsAttention(oddsAttentionList);
                                    oddsAttention.refreshData();
                                }
                                break;
                        }
                        // The spinner is stopped before the filter tables are rebuilt, so the
                        // table work below does not delay the list update.
                        endRefreshing();
                        // Rebuilding from scratch discards the previous selections along with
                        // entries for matches no longer in the result.
                        m_filter.clear();
                        y_filter.clear();
                        o_filter.clear();
                        for (int i=0;i<matchOddsInfoList.size();i++){
                            // Creates one entry per tournament id; when several matches share an
                            // id, the first match's name and isJc flag are the ones kept.
                            if (!m_filter.containsKey(String.valueOf(matchOddsInfoList.get(i).getUniqueTournamentId())))
                            m_filter.put(String.valueOf(matchOddsInfoList.get(i).getUniqueTournamentId()), new OddsFilterMatch(matchOddsInfoList.get(i).getUniqueTournamentId(), matchOddsInfoList.get(i).getUniqueTournamentName(), matchOddsInfoList.get(i).isJc()));
                            for (int j=0;j<matchOddsInfoList.get(i).getOdds().size();j++){
                                // Only odds rows whose bookmaker name equals the R.string.odds_o
                                // text count toward the band table; a match with several such rows
                                // is counted once per row.
                                if (matchOddsInfoList.get(i).getOdds().get(j).getBookMarkerName().equals(getString(R.string.odds_o))){
                                    float last_win = matchOddsInfoList.get(i).getOdds().get(j).getLastWin();
                                    OFilterMatch oFilterMatch;
                                    // Banding of lastWin: below 1.5 is band 1, 1.5 up to 1.8 is
                                    // band 2, 1.8 up to 2 is band 3, and 2 or more is band 4. For
                                    // example, 1.75 falls in band 2 and is counted under key "2".
                                    // doFilter's case tests repeat these same limits, so they must
                                    // change together.
                                    if (last_win < 1.5F){
                                        oFilterMatch = new OFilterMatch(1);
                                    } else if (last_win < 1.8F){
                                        oFilterMatch = new OFilterMatch(2);
                                    } else if (last_win < 2F){
                                        oFilterMatch = new OFilterMatch(3);
                                    } else {
                                        oFilterMatch = new OFilterMatch(4);
                                    }
                                    // A repeated band increments the stored entry's match count;
                                    // the first row of a band stores the new object with whatever
                                    // count its constructor sets.
                                    if (o_filter.containsKey(String.valueOf(oFilterMatch.getLastWin()))){
                                        OFilterMatch tempMatch = o_filter.get(String.valueOf(oFilterMatch.getLastWin()));
                                        tempMatch.setMatches(tempMatch.getMatches()+1);
                                        o_filter.put(String.valueOf(oFilterMatch.getLastWin()), tempMatch);
                                    } else {
                                        o_filter.put(String.valueOf(oFilterMatch.getLastWin()), oFilterMatch);
                                    }
                                }
                            }
                            for (int j=0;j<matchOddsInfoList.get(i).getOdds().size();j++){
                                // Works like the band loop but keys by handicap name; any lastDraw
                                // that getHcapName cannot name produces the key "", so all such
                                // rows share one entry.
                                if (matchOddsInfoList.get(i).getOdds().get(j).getBookMarkerName().equals(getString(R.string.odds_y))){
                                    float last_draw = matchOddsInfoList.get(i).getOdds().get(j).getLastDraw();
                                    String draw_state = getHcapName(last_draw);
                                    if (y_filter.containsKey(draw_state)){
                                        YFilterMatch tempMatch = y_filter.get(draw_state);
                                        tempMatch.setCount(tempMatch.getCount()+1);
                                        y_filter.put(draw_state, tempMatch);
                                    } else {
                                        y_filter.put(draw_state, new YFilterMatch(draw_state));
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCodeError(int errorCode, String errorMsg) {
                        endRefreshing();
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        // Network errors retry the whole load after 5 seconds and do not stop the
                        // spinner. The retry repeats for as long as network errors continue, until
                        // the fragment is destroyed.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        }, 5000);
                    }

                    @Override
                    public void onException(Exception exception) {
                        endRefreshing();
                    }
                });
    }

    /**
     * Stops the spinner only on the child whose tab is checked now; the null checks cover a call
     * arriving before initView has created the children.
     */
    private void endRefreshing(){
        switch (page_rg.getCheckedRadioButtonId()) {
            case R.id.match_day:
                if (oddsMatchDay != null) {
                    oddsMatchDay.setRefreshing(false);
                }
                break;
            case R.id.match_socer:
                if (oddsMatchSocer != null) {
                    oddsMatchSocer.setRefreshing(false);
                }
                break;
            case R.id.match_concern:
                if (oddsAttention != null) {
                    oddsAttention.setRefreshing(false);
                }
                break;
        }
    }


    private void initView() {
        top_bar_middle = (TextView) _RootView.findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(getResources().getString(R.string.icon_odds));
        top_bar_right = (TextView) _RootView.findViewById(R.id.top_bar_right);
        top_bar_right.setText(R.string.txt_filter);
        top_bar_right.setVisibility(View.VISIBLE);
        top_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is inflated without a parent because the PopupWindow hosts it.
                View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.public_menu_link_layout, null);
                m_popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A background drawable together with focusable and outside-touchable lets a tap
                // outside the popup, or the back key, dismiss it.
                m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
                m_popupWindow.setFocusable(true);
                m_popupWindow.setOutsideTouchable(true);
                m_popupWindow.showAtLocation(menuView, Gravity.RIGHT | Gravity.TOP, 0, 0);
                m_popupWindow.showAsDropDown(top_bar_right);
                // Tapping the menu's background closes the popup without choosing a filter.
                menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_popupWindow.dismiss();
                    }
                });
                // One listener dispatches on the tapped item's id. Each case closes the popup,
                // wraps the current table in its list, and starts the filter activity with the
                // request code that onActivityResult uses to route the result.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.event_filter:
                                m_popupWindow.dismiss();
                                Intent eventFilterIntent = new Intent(getActivity(), EventFilter.class);
                                // Clearing before adding keeps exactly one map in the list; the
                                // live map itself is added, not a snapshot of it.
                                m_filter_list.clear();
                                m_filter_list.add(m_filter);
                                eventFilterIntent.putExtra("filter", m_filter_list);
                                startActivityForResult(eventFilterIntent, FILTER_MATCH);
                                break;
                            case R.id.plate_filter:
                                m_popupWindow.dismiss();
                                Intent yFilterIntent = new Intent(getActivity(), YFilter.class);
                                y_filter_list.clear();
                                y_filter_list.add(y_filter);
                                yFilterIntent.putExtra("filter", y_filter_list);
                                startActivityForResult(yFilterIntent, FILTER_YAPAN);
                                break;
                            case R.id.o_filter:
                                m_popupWindow.dismiss();
                                Intent oFilterIntent = new Intent(getActivity(), OFilter.class);
                                o_filter_list.clear();
                                o_filter_list.add(o_filter);
                                oFilterIntent.putExtra("filter", o_filter_list);
                                startActivityForResult(oFilterIntent, FILTER_OUPEI);
                                break;
                        }
                    }
                };
                TextView event_filter = (TextView) menuView.findViewById(R.id.event_filter);
                TextView plate_filter = (TextView) menuView.findViewById(R.id.plate_filter);
                // This local shares its name with the o_filter field, but its scope starts here.
                // The listener above was declared earlier, so its o_filter still refers to the
                // field map.
                TextView o_filter = (TextView) menuView.findViewById(R.id.o_filter);
                event_filter.setOnClickListener(listener);
                plate_filter.setOnClickListener(listener);
                o_filter.setOnClickListener(listener);
            }
        });

        // Every pull-to-refresh repeats the full load, including rebuilding the filter tables,
        // which clears any filter selections.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        };

        // All three children go into content_frame in one transaction; commitAllowingStateLoss
        // lets the commit proceed even if the activity's state has already been saved.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        oddsAttention = new OddsAttention();
        oddsAttention.setOnRefreshListener(onRefreshListener);
        oddsMatchSocer = new OddsMatchSocer();
        oddsMatchSocer.setOnRefreshListener(onRefreshListener);
        oddsMatchDay = new OddsMatchDay();
        oddsMatchDay.setOnRefreshListener(onRefreshListener);
        ft.add(R.id.content_frame, oddsAttention, "OddsAttention");
        ft.add(R.id.content_frame, oddsMatchSocer, "OddsMatchSocer");
        ft.add(R.id.content_frame, oddsMatchDay, "OddsMatchDay");
        ft.commitAllowingStateLoss();
        page_rg = (RadioGroup) _RootView.findViewById(R.id.radio_group);
        page_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change hides the other two children, shows the chosen one, and hands it
                // its current list, so a tab always shows the latest load or filter result when it
                // becomes visible.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                switch (checkedId) {
                    case R.id.match_day:
                        if (oddsMatchDay != null) {
                            if (oddsMatchSocer != null)
                                ft.hide(oddsMatchSocer);
                            if (oddsAttention != null)
                                ft.hide(oddsAttention);
                            ft.show(oddsMatchDay);
                            oddsMatchDay.setMatchOddsInfoList(oddsMatchDayList);
                            oddsMatchDay.refreshData();
                        }
                        break;
                    case R.id.match_socer:
                        if (oddsMatchSocer != null) {
                            if (oddsMatchDay != null)
                                ft.hide(oddsMatchDay);
                            if (oddsAttention != null)
                                ft.hide(oddsAttention);
                            ft.show(oddsMatchSocer);
                            oddsMatchSocer.setOddsMatchSocer(oddsMatchSocerList);
                            oddsMatchSocer.refreshData();
                        }
                        break;
                    case R.id.match_concern:
                        if (oddsAttention != null) {
                            if (oddsMatchSocer != null)
                                ft.hide(oddsMatchSocer);
                            if (oddsMatchDay != null)
                                ft.hide(oddsMatchDay);
                            ft.show(oddsAttention);
                            oddsAttention.setOddsAttention(oddsAttentionList);
                            oddsAttention.refreshData();
                        }
                        break;
                }
                ft.commitAllowingStateLoss();
            }
        });

        // Selects the day tab; when this changes the checked id, the listener above shows
        // OddsMatchDay and hides the other two children.
        page_rg.check(R.id.match_day);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending retry and the request in flight end with the fragment.
        handler.removeCallbacksAndMessages(null);
        VolleyUtil.getInstance().cancelAllByTag(TAG);
    }


    /**
     * Request codes for the filter activities. onActivityResult routes FILTER_MATCH to the
     * tournament table, FILTER_YAPAN to the handicap table, and FILTER_OUPEI to the odds-band
     * table.
     */
    public static final int FILTER_YAPAN = 2;
    public static final int FILTER_MATCH = 1;
    public static final int FILTER_OUPEI = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed filter activity leaves every selection and list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FILTER_MATCH:
                    filter_match(data);
                    break;
                case FILTER_YAPAN:
                    filter_yapan(data);
                    break;
                case FILTER_OUPEI:
                    filter_oupei(data);
                    break;
            }
        }
    }

    /**
     * Reads the band numbers the OFilter activity returned. A missing list leaves the table
     * untouched; otherwise every band is deselected, only the returned bands are selected, and the
     * lists are rebuilt. For example, a result of [1, 4] selects keys "1" and "4".
     */
    private void filter_oupei(Intent data) {
        ArrayList<Integer> result_list = data.getIntegerArrayListExtra("result_list");
        if (result_list == null)
            return;
        for (Map.Entry<String,OFilterMatch> entry: o_filter.entrySet()){
            String key = entry.getKey();
            o_filter.get(key).setIsSelected(false);
        }
        for (int i=0;i<result_list.size();i++){
            o_filter.get(String.valueOf(result_list.get(i).intValue())).setIsSelected(true);
        }

        doFilter();
    }

    /**
     * Works like filter_oupei, but the result holds handicap names, which are used directly as
     * keys into y_filter.
     */
    private void filter_yapan(Intent data) {
        ArrayList<String> result_list = data.getStringArrayListExtra("result_list");
        for (Map.Entry<String,YFilterMatch> entry: y_filter.entrySet()){
            String key = entry.getKey();
            y_filter.get(key).setIsSelected(false);
        }
        for (int i=0;i<result_list.size();i++){
            y_filter.get(result_list.get(i)).setIsSelected(true);
        }

        doFilter();
    }

    /**
     * Works like filter_oupei, but the returned integers are tournament ids; each is turned into
     * the string key that initData's success callback used.
     */
    private void filter_match(Intent data) {
        ArrayList<Integer> result_list = data.getIntegerArrayListExtra("result_list");
        if (result_list == null)
            return;
        for (Map.Entry<String,OddsFilterMatch> entry: m_filter.entrySet()){
            String key = entry.getKey();
            m_filter.get(key).setIsSelected(false);
        }
        for (int i=0;i<result_list.size();i++){
            m_filter.get(String.valueOf(result_list.get(i).intValue())).setIsSelected(true);
        }

        doFilter();
    }

    /**
     * Rebuilds the three lists from matchOddsInfoList. A match is kept only when its tournament is
     * selected. If any band is selected, it also needs an odds_o row whose lastWin lies in one
     * selected band. If any handicap is selected, it also needs an odds_y row whose name is
     * selected. A table with nothing selected places no limit, but an unselected tournament always
     * drops its matches.
     */
    private void doFilter() {
        // All three lists are emptied and pushed to every child first, so hidden tabs also lose
        // entries that may no longer pass before the rebuild.
        oddsMatchDayList.clear();
        oddsMatchDay.setMatchOddsInfoList(oddsMatchDayList);
        oddsMatchDay.refreshData();
        oddsMatchSocerList.clear();
        oddsMatchSocer.setOddsMatchSocer(oddsMatchSocerList);
        oddsMatchSocer.refreshData();
        oddsAttentionList.clear();
        oddsAttention.setOddsAttention(oddsAttentionList);
        oddsAttention.refreshData();

        for (int i=0;i<matchOddsInfoList.size();i++){
            // Every match has an entry here, because initData's success callback created one for
            // each tournament id in the same list.
            if (m_filter.get(String.valueOf(matchOddsInfoList.get(i).getUniqueTournamentId())).isSelected()){
                // Checks only whether any band is selected; when none is, the else branch below
                // skips the band test entirely.
                boolean isOfilter = false;
                for (Map.Entry<String,OFilterMatch> entry: o_filter.entrySet()){
                    String key = entry.getKey();
                    if (o_filter.get(key).isSelected()){
                        isOfilter = true;
                        break;
                    }
                }
                if (isOfilter){
                    // Example: with bands 2 and 4 selected, a match whose odds_o lastWin is 1.6
                    // passes in case 2. A match at 1.9 fits neither band, so isPass stays false
                    // and it is dropped. Each break only leaves the inner row loop, so later bands
                    // are still checked, but isPass cannot return to false.
                    boolean isPass = false;
                    for (Map.Entry<String,OFilterMatch> entry: o_filter.entrySet()){
                        if (o_filter.get(entry.getKey()).isSelected()){
                            switch (o_filter.get(entry.getKey()).getLastWin()){
                                case 1:
                                    for (int l=0;l<matchOddsInfoList.get(i).getOdds().size();l++){
                                        if (matchOddsInfoList.get(i).getOdds().get(l).getBookMarkerName().equals(getString(R.string.odds_o))){
                                            if (matchOddsInfoList.get(i).getOdds().get(l).getLastWin() < 1.5F){
                                                isPass = true;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    for (int l=0;l<matchOddsInfoList.get(i).getOdds().size();l++){
                                        if (matchOddsInfoList.get(i).getOdds().get(l).getBookMarkerName().equals(getString(R.string.odds_o))){
                                            if (matchOddsInfoList.get(i).getOdds().get(l).getLastWin() >= 1.5F && matchOddsInfoList.get(i).getOdds().get(l).getLastWin() < 1.8F){
                                                isPass = true;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                case 3:
                                    for (int l=0;l<matchOddsInfoList.get(i).getOdds().size();l++){
                                        if (matchOddsInfoList.get(i).getOdds().get(l).getBookMarkerName().equals(getString(R.string.odds_o))){
                                            if (matchOddsInfoList.get(i).getOdds().get(l).getLastWin() >= 1.8F && matchOddsInfoList.get(i).getOdds().get(l).getLastWin() < 2F){
                                                isPass = true;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                    for (int l=0;l<matchOddsInfoList.get(i).getOdds().size();l++){
                                        if (matchOddsInfoList.get(i).getOdds().get(l).getBookMarkerName().equals(getString(R.string.odds_o))){
                                            if (matchOddsInfoList.get(i).getOdds().get(l).getLastWin() >= 2F){
                                                isPass = true;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    // A match that fails the band test is dropped here, whatever the handicap
                    // selection is.
                    if (isPass){
                        boolean isYfilter = false;
                        for (Map.Entry<String,YFilterMatch> entry: y_filter.entrySet()){
                            String key = entry.getKey();
                            if (y_filter.get(key).isSelected()){
                                isYfilter = true;
                                break;
                            }
                        }
                        // Any one odds_y row whose handicap name is selected is enough to keep the
                        // match; rows with names absent from the table are skipped.
                        if (isYfilter){
                            boolean isYpass = false;
                            for (int l=0;l<matchOddsInfoList.get(i).getOdds().size();l++){
                                if (matchOddsInfoList.get(i).getOdds().get(l).getBookMarkerName().equals(getString(R.string.odds_y))){
                                    String draw_state = getHcapName(matchOddsInfoList.get(i).getOdds().get(l).getLastDraw());
                                    if (y_filter.containsKey(draw_state)){
                                        if (y_filter.get(draw_state).isSelected()){
                                            isYpass = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Placement repeats the split used after loading: finished matches go
                            // to socer, others to day, and every kept match also goes to
                            // attention.
                            if (isYpass){
                                if (matchOddsInfoList.get(i).isMatchEnd())
                                    oddsMatchSocerList.add(matchOddsInfoList.get(i));
                                else
                                    oddsMatchDayList.add(matchOddsInfoList.get(i));
                                oddsAttentionList.add(matchOddsInfoList.get(i));
                            }
                        } else {
                            if (matchOddsInfoList.get(i).isMatchEnd())
                                oddsMatchSocerList.add(matchOddsInfoList.get(i));
                            else
                                oddsMatchDayList.add(matchOddsInfoList.get(i));
                            oddsAttentionList.add(matchOddsInfoList.get(i));
                        }
                    }
                } else {
                    // With no band selected, the match faces only the handicap test, which uses
                    // the same logic as the branch above.
                    boolean isYfilter = false;
                    for (Map.Entry<String,YFilterMatch> entry: y_filter.entrySet()){
                        String key = entry.getKey();
                        if (y_filter.get(key).isSelected()){
                            isYfilter = true;
                            break;
                        }
                    }
                    if (isYfilter){
                        boolean isYpass = false;
                        for (int l=0;l<matchOddsInfoList.get(i).getOdds().size();l++){
                            if (matchOddsInfoList.get(i).getOdds().get(l).getBookMarkerName().equals(getString(R.string.odds_y))){
                                String draw_state = getHcapName(matchOddsInfoList.get(i).getOdds().get(l).getLastDraw());
                                if (y_filter.containsKey(draw_state)){
                                    if (y_filter.get(draw_state).isSelected()){
                                        isYpass = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isYpass){
                            if (matchOddsInfoList.get(i).isMatchEnd())
                                oddsMatchSocerList.add(matchOddsInfoList.get(i));
                            else
                                oddsMatchDayList.add(matchOddsInfoList.get(i));
                            oddsAttentionList.add(matchOddsInfoList.get(i));
                        }
                    } else {
                        if (matchOddsInfoList.get(i).isMatchEnd())
                            oddsMatchSocerList.add(matchOddsInfoList.get(i));
                        else
                            oddsMatchDayList.add(matchOddsInfoList.get(i));
                        oddsAttentionList.add(matchOddsInfoList.get(i));
                    }
                }
            }
        }
        // Only the visible child is refreshed here; the hidden ones already got their rebuilt
        // lists through the shared list objects at the top, or will get them when their tab is
        // checked.
        switch (page_rg.getCheckedRadioButtonId()) {
            case R.id.match_day:
                if (oddsMatchDay != null) {
                    oddsMatchDay.setMatchOddsInfoList(oddsMatchDayList);
                    oddsMatchDay.refreshData();
                }
                break;
            case R.id.match_socer:
                if (oddsMatchSocer != null) {
                    oddsMatchSocer.setOddsMatchSocer(oddsMatchSocerList);
                    oddsMatchSocer.refreshData();
                }
                break;
            case R.id.match_concern:
                if (oddsAttention != null) {
                    oddsAttention.setOddsAttention(oddsAttentionList);
                    oddsAttention.refreshData();
                }
                break;
        }
    }

    /**
     * Turns a handicap value into its name: the whole part picks an entry from the tables, and the
     * fraction chooses a single name or a pair joined by "/". Positive values get a prefix. For
     * example, 0.75 gives the prefix plus srNums1[0] + "/" + srNums0[1], while -1.25 gives
     * srNums0[1] + "/" + srNums1[1] with no prefix.
     */
    public static String getHcapName(float num) {
        boolean isPositive;
        // Zero and negative values get no prefix; only strictly positive values do.
        if (num > 0) {
            isPositive = true;
        } else {
            isPositive = false;
        }

        float absNum = Math.abs(num);
        // The cast truncates toward zero on the absolute value, so 2.5 gives multiple 2 and
        // remainder 0.5.
        int multiple = (int) absNum;
        float remainder = absNum - multiple;

        // The tables hold 11 entries each and are indexed by the whole part, so it must be 10 or
        // less. In the .75 case it must be 9 or less, because that case also reads index multiple
        // + 1.
        String[] srNums0 = {"平手", "一球", "两球", "三球", "四球", "五球", "六球", "七球", "八球", "九球", "十球"};
        String[] srNums1 = {"半球", "球半", "两球半", "三球半", "四球半", "五球半", "六球半", "七球半", "八球半", "九球半", "十球半"};
        String[] ss0 = {"平", "一", "两", "三", "四", "五", "六", "七", "八", "九", "十"};
        String[] ss1 = {"半", "球半", "两半", "三半", "四半", "五半", "六半", "七半", "八半", "九半", "十半"};
        String result = "";

        if (isPositive) {
            result += "受";
        }

        // Exact comparisons work for quarter steps because 0.25, 0.5 and 0.75 are exact in binary
        // and removing the whole part is exact for such inputs. Any other fraction, such as 0.3,
        // reaches the else branch.
        if (0 == remainder) {
            result += srNums0[multiple];
        } else if (0.25 == remainder) {
            result += srNums0[multiple] + "/" + srNums1[multiple];
        } else if (0.5 == remainder) {
            result += srNums1[multiple];
        } else if (0.75 == remainder) {
            result += srNums1[multiple] + "/" + srNums0[multiple + 1];
        } else {
            // Resetting result also drops the positive prefix, so an unnamed fraction always
            // returns the empty string, which initData and doFilter then use as a handicap key.
            result = "";
        }

        return result;
    }
}
