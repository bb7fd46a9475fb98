/*
 * Lets the user pick tournaments and teams to follow, from a popular list loaded at start or from
 * keyword search results. Both network paths clear and refill three shared lists (group titles,
 * tours, teams). Each entry whose id is already in the local selection lists is marked, then an
 * expandable list is refreshed in which each group holds one grid. Grid taps flip an entry's
 * isSelect flag and add or remove the matching entry in the selection lists. Those lists are
 * copied from CustomConfiger at creation and written back to it in onPause.
 */
package com.ralrarix.soccermaster.activity.custom;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.custom.CMatches.MatchesSelectes;
import com.ralrarix.soccermaster.activity.custom.CTeams.TeamSelected;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.CustomHotBean;
import com.ralrarix.soccermaster.bean.CustomSearchBean;
import com.ralrarix.soccermaster.bean.NationHotInfoBean.TourInfo;
import com.ralrarix.soccermaster.bean.NationHotInfoBean.TourTeamInfo;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.OtherGridView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomSearch extends BaseActivity {

	/**
	 * TAG is both the request tag that doSearch cancels by and the page name reported to
	 * MobclickAgent.
	 */
	private static final String TAG = "CustomSearch";

	private TextView tv_back, tv_del, tv_search;
	private EditText et_key;
	private ExpandableListView ep_listview;

	/**
	 * Group titles in display order; a title is added only when its section has entries, so group
	 * 0 is the team section when a response has no tours.
	 */
	private List<String> cGroupInfoList = new ArrayList<String>();
	/**
	 * Tour entries backing the tournament grid; isSelect 1 marks a tour whose id is present in
	 * matchesSelectesList.
	 */
	private List<TourInfo> cTourInfoList = new ArrayList<TourInfo>();
	/**
	 * Team entries backing the team grid, with the same isSelect convention checked against
	 * teamSelecteds.
	 */
	private List<TourTeamInfo> cTeamInfoList = new ArrayList<TourTeamInfo>();

	private EpAdapter epAdapter;
	private LayoutInflater mInflater;
	/**
	 * Working copies of the user's selections; grid taps edit these, and onPause hands them to
	 * CustomConfiger.
	 */
	private List<MatchesSelectes> matchesSelectesList = new ArrayList<MatchesSelectes>();
	private List<TeamSelected> teamSelecteds = new ArrayList<TeamSelected>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_search);
		mInflater = getLayoutInflater();
		initView();
		initSelecteds();
		initHotData();
	}

	/**
	 * Refills the local lists with the entries held by CustomConfiger; the entry objects
	 * themselves are shared, only the list containers are separate.
	 */
	private void initSelecteds() {
		matchesSelectesList.clear();
		for (int i = 0; i < CustomConfiger.getSingleInstance().getMatcheInfo().size(); i++) {
			matchesSelectesList.add(CustomConfiger.getSingleInstance().getMatcheInfo().get(i));
		}
		teamSelecteds.clear();
		for (int i = 0; i < CustomConfiger.getSingleInstance().getTeamInfo().size(); i++) {
			teamSelecteds.add(CustomConfiger.getSingleInstance().getTeamInfo().get(i));
		}
	}

	/**
	 * Wires the back, clear and search controls and attaches EpAdapter, which reads the shared
	 * lists directly rather than holding its own data.
	 */
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		et_key = (EditText) findViewById(R.id.et_key);
		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_search = (TextView) findViewById(R.id.tv_search);

		ep_listview = (ExpandableListView) findViewById(R.id.ep_list);

		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomSearch.this.finish();
			}
		});
		et_key.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// After any edit that leaves the field empty, the clear button is hidden and search
			// disabled; any text shows clear and enables search.
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					tv_del.setVisibility(View.GONE);
					tv_search.setEnabled(false);
				} else {
					tv_del.setVisibility(View.VISIBLE);
					tv_search.setEnabled(true);
				}
			}
		});
		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which then hides this button and
				// disables search.
				et_key.setText("");
			}
		});

		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		epAdapter = new EpAdapter();
		ep_listview.setAdapter(epAdapter);
	}

	/**
	 * Loads popular tours and teams by posting action 118 with a JSON params string holding
	 * sourceid 2; the lists are cleared first so a repeated load does not append to old entries.
	 */
	private void initHotData() {
		cGroupInfoList.clear();
		cTourInfoList.clear();
		cTeamInfoList.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "118");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sourceid", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("params", jsonObject.toString());
		VolleyUtil.sendStringRequestByPost(this, TAG, map, CustomHotBean.class, new HttpListener<CustomHotBean>() {
			@Override
			public void onSuccess(CustomHotBean object) {
				// Each tour in the response becomes a TourInfo, flagged selected when its id
				// matches any entry in matchesSelectesList after scanning the whole list.
				if (object.getData().getMatchinfo() != null && object.getData().getMatchinfo().size() > 0) {
					cGroupInfoList.add(getString(R.string.custom_search_tour));
					for (int i = 0; i < object.getData().getMatchinfo().size(); i++) {
						TourInfo tourInfo = new TourInfo();
						tourInfo.setUniTouId(object.getData().getMatchinfo().get(i).getId());
						tourInfo.setUniTouName(object.getData().getMatchinfo().get(i).getName());
						for (int k = 0; k < matchesSelectesList.size(); k++) {
							if (matchesSelectesList.get(k).UniTouId==object.getData().getMatchinfo().get(i).getId()) {
								tourInfo.setIsSelect(1);
							}
						}
						cTourInfoList.add(tourInfo);
					}
				}
				// Teams are mapped the same way, also carrying the nation ids and tour ids that a
				// team selection later copies.
				if (object.getData().getTeaminfo() != null && object.getData().getTeaminfo().size() > 0) {
					cGroupInfoList.add(getString(R.string.custom_search_team));
					for (int i = 0; i < object.getData().getTeaminfo().size(); i++) {

						TourTeamInfo tourTeamInfo = new TourTeamInfo();
						tourTeamInfo.setTeamId(object.getData().getTeaminfo().get(i).getId());
						tourTeamInfo.setTeamName(object.getData().getTeaminfo().get(i).getName());
						tourTeamInfo.setExtNation(object.getData().getTeaminfo().get(i).getNids());
						tourTeamInfo.setExtTour(object.getData().getTeaminfo().get(i).getUids());
						for (int k = 0; k < teamSelecteds.size(); k++) {
							if (teamSelecteds.get(k).TeamId==object.getData().getTeaminfo().get(i).getId()) {
								tourTeamInfo.setIsSelect(1);
							}
						}

						cTeamInfoList.add(tourTeamInfo);
					}
				}
				// Groups are expanded after the notify so every section shows its grid without a
				// tap; with no tours and no teams the title list is empty and nothing is expanded.
				epAdapter.notifyDataSetChanged();
				for (int i = 0; i < cGroupInfoList.size(); i++) {
					ep_listview.expandGroup(i);
				}
			}

			@Override
			public void onCodeError(int code, String msg) {

			}

			@Override
			public void onVolleyError(VolleyError error) {

			}

			@Override
			public void onException(Exception e) {

			}
		});
	}

	/**
	 * Runs a keyword search by GET with action "search" and the URL-encoded field text, so for
	 * example "real madrid" is sent as "real+madrid".
	 */
	private void doSearch() {
		cGroupInfoList.clear();
		cTourInfoList.clear();
		cTeamInfoList.clear();
		// Notifying right after clearing empties the visible list while the request is pending.
		epAdapter.notifyDataSetChanged();
		// A hot load or an earlier search still in flight would add to the lists too.
		VolleyUtil.getInstance().cancelAllByTag(TAG);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "search");
		try {
			map.put("key", URLEncoder.encode(et_key.getText().toString(), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		VolleyUtil.sendStringRequestByGet(this, TAG, map, CustomSearchBean.class, new HttpListener<CustomSearchBean>() {
			@Override
			public void onSuccess(CustomSearchBean object) {
				// The response is mapped as in initHotData, but read from the tours and teams
				// fields, with team nation and tour ids taken from getExtNation and getExtTour.
				if (object.getData().getTours() != null && object.getData().getTours().size() > 0) {
					cGroupInfoList.add(getString(R.string.custom_search_tour));
					for (int i = 0; i < object.getData().getTours().size(); i++) {
						TourInfo tourInfo = new TourInfo();
						tourInfo.setUniTouId(object.getData().getTours().get(i).getId());
						tourInfo.setUniTouName(object.getData().getTours().get(i).getName());
						for (int k = 0; k < matchesSelectesList.size(); k++) {
							if (matchesSelectesList.get(k).UniTouId==object.getData().getTours().get(i).getId()) {
								tourInfo.setIsSelect(1);
							}
						}
						cTourInfoList.add(tourInfo);
					}
				}
				if (object.getData().getTeams() != null && object.getData().getTeams().size() > 0) {
					cGroupInfoList.add(getString(R.string.custom_search_team));
					for (int i = 0; i < object.getData().getTeams().size(); i++) {

						TourTeamInfo tourTeamInfo = new TourTeamInfo();
						tourTeamInfo.setTeamId(object.getData().getTeams().get(i).getId());
						tourTeamInfo.setTeamName(object.getData().getTeams().get(i).getName());
						tourTeamInfo.setExtNation(object.getData().getTeams().get(i).getExtNation());
						tourTeamInfo.setExtTour(object.getData().getTeams().get(i).getExtTour());
						for (int k = 0; k < teamSelecteds.size(); k++) {
							if (teamSelecteds.get(k).TeamId==object.getData().getTeams().get(i).getId()) {
								tourTeamInfo.setIsSelect(1);
							}
						}

						cTeamInfoList.add(tourTeamInfo);
					}
				}
				epAdapter.notifyDataSetChanged();
				for (int i = 0; i < cGroupInfoList.size(); i++) {
					ep_listview.expandGroup(i);
				}
			}

			@Override
			public void onCodeError(int code, String msg) {

			}

			@Override
			public void onVolleyError(VolleyError error) {

			}

			@Override
			public void onException(Exception e) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CustomConfiger.getSingleInstance().setMatcheInfo(matchesSelectesList);
		CustomConfiger.getSingleInstance().setTeamInfo(teamSelecteds);
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * One group per entry in cGroupInfoList; each group's single child is a grid showing every
	 * tour or every team of that section.
	 */
	class EpAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return cGroupInfoList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The whole section lives in one grid row, so the child count is 1 however many items
			// the section has.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Views read the shared lists by position, so group and child objects are not exposed.
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupExpandableListHolder holder;
			if (convertView == null) {
				holder = new GroupExpandableListHolder();
				convertView = mInflater.inflate(R.layout.c_teams_group_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.nation_tournament_name);
				holder.indicator = (ImageView) convertView.findViewById(R.id.nation_tournament_icon);
				convertView.setTag(holder);
			} else {
				holder = (GroupExpandableListHolder) convertView.getTag();
			}
			holder.title.setText(cGroupInfoList.get(groupPosition));
			if (isExpanded) {
				holder.indicator.setImageResource(R.drawable.icon_up);
			} else {
				holder.indicator.setImageResource(R.drawable.icon_down);
			}

			return convertView;
		}

		class GroupExpandableListHolder {
			TextView title;
			ImageView indicator;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
			View view;
			if (getString(R.string.custom_search_tour).equals(cGroupInfoList.get(groupPosition))) {
				final GroupChildHolder holder = new GroupChildHolder();
				view = mInflater.inflate(R.layout.c_teams_child, null);
				holder.gridView = (OtherGridView) view.findViewById(R.id.nation_teams_gv);
				holder.tAdapter = new TournamentAdapter();
				holder.gridView.setAdapter(holder.tAdapter);
				view.setTag(holder);
				holder.tAdapter.notifyDataSetChanged();
				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// temp is the state before the tap; the flag is flipped, then the
						// selection list is searched for the same tour id.
						int temp = cTourInfoList.get(position).getIsSelect();
						cTourInfoList.get(position).setIsSelect(temp == 0 ? 1 : 0);
						int index = -1;
						for (int i=0;i<matchesSelectesList.size();i++){
							if (matchesSelectesList.get(i).UniTouId==cTourInfoList.get(position).getUniTouId()){
								index = i;
								break;
							}
						}
						// A tap on a selected tour removes its entry if found; a tap on an
						// unselected one adds an entry only when none exists. Example: tour 5
						// unselected, a tap adds {5, name}; a second tap finds that index and
						// removes it.
						if (temp == 1) {
							if (index >= 0)
								matchesSelectesList.remove(index);
						} else {
							if (index < 0){
								MatchesSelectes selectes = new MatchesSelectes();
								selectes.UniTouId= cTourInfoList.get(position).getUniTouId();
								selectes.UniTouName= cTourInfoList.get(position).getUniTouName();
								matchesSelectesList.add(selectes);
							}
						}
						// Only this grid's adapter is refreshed, which redraws its items with the
						// new flag; the group rows are left alone.
						holder.tAdapter.notifyDataSetChanged();
					}
				});

			} else {
				final GroupChildHolder holder = new GroupChildHolder();
				view = mInflater.inflate(R.layout.c_teams_child, null);
				holder.gridView = (OtherGridView) view.findViewById(R.id.nation_teams_gv);
				holder.mAdapter = new TeamAdapter();
				holder.gridView.setAdapter(holder.mAdapter);
				view.setTag(holder);
				holder.mAdapter.notifyDataSetChanged();
				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						int temp = cTeamInfoList.get(position).getIsSelect();
						cTeamInfoList.get(position).setIsSelect(temp == 0 ? 1 : 0);
						int index = -1;
						// Scans from the end, so if the same id appears more than once, the last
						// matching entry is the one removed.
						for (int i=teamSelecteds.size()-1;i>=0;i--){
							if (cTeamInfoList.get(position).getTeamId() == teamSelecteds.get(i).TeamId){
								index = i;
								break;
							}
						}
						if (temp == 1) {
							if (index >= 0)
								teamSelecteds.remove(index);
						} else if (index < 0) {
							TeamSelected teamSelected =new TeamSelected();
							teamSelected.TeamId = cTeamInfoList.get(position).getTeamId();
							teamSelected.TeamName = cTeamInfoList.get(position).getTeamName();
							// The team's nation and tour id lists are appended into the new
							// entry's own lists.
							teamSelected.NationId.addAll(cTeamInfoList.get(position).getExtNation());
							teamSelected.UniTouId.addAll(cTeamInfoList.get(position).getExtTour());
							teamSelecteds.add(teamSelected);
						}
						holder.mAdapter.notifyDataSetChanged();
					}
				});
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		class GroupChildHolder {
			GridView gridView;
			TournamentAdapter tAdapter;
			TeamAdapter mAdapter;
		}
	}

	/**
	 * Grid adapter over cTourInfoList, using tour ids as item ids.
	 */
	class TournamentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cTourInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return cTourInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return cTourInfoList.get(position).getUniTouId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TournamentHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nation_matches_item_layout, null);
				holder = new TournamentHolder();
				holder.nation_matches_layout = (LinearLayout) convertView.findViewById(R.id.nation_matches_layout);
				holder.nation_matches_icon = (ImageView) convertView.findViewById(R.id.nation_matches_icon);
				holder.nation_matches_name = (TextView) convertView.findViewById(R.id.nation_matches_name);
				holder.nation_matches_select = (ImageView) convertView.findViewById(R.id.nation_matches_select);
				convertView.setTag(holder);
			} else {
				holder = (TournamentHolder) convertView.getTag();
			}
			holder.nation_matches_name.setText(cTourInfoList.get(position).getUniTouName());
			// The icon URL is built by putting the tour id into %d, so id 17 gives a path ending
			// in tournament/17.jpg.
			LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.cdn.example/datacenter/tournament/%d.jpg", cTourInfoList.get(position).getUniTouId()), holder.nation_matches_icon);
			//是否选中
			switch (cTourInfoList.get(position).getIsSelect()) {
				// isSelect 0 gets the bg_select background and select1 mark, isSelect 1 the
				// bg_normal background and select mark; any other value leaves whatever a recycled
				// view last showed.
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
	 * Same grid adapter shape as TournamentAdapter, over cTeamInfoList, with team ids as item ids
	 * and its own holder class.
	 */
	class TeamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cTeamInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return cTeamInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return cTeamInfoList.get(position).getTeamId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TournamentHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nation_matches_item_layout, null);
				holder = new TournamentHolder();
				holder.nation_matches_layout = (LinearLayout) convertView.findViewById(R.id.nation_matches_layout);
				holder.nation_matches_icon = (ImageView) convertView.findViewById(R.id.nation_matches_icon);
				holder.nation_matches_name = (TextView) convertView.findViewById(R.id.nation_matches_name);
				holder.nation_matches_select = (ImageView) convertView.findViewById(R.id.nation_matches_select);
				convertView.setTag(holder);
			} else {
				holder = (TournamentHolder) convertView.getTag();
			}
			holder.nation_matches_name.setText(cTeamInfoList.get(position).getTeamName());
			// Team icons put the team id into a .png path under smteams.
			LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.cdn.example/datacenter/smteams/%d.png", cTeamInfoList.get(position).getTeamId()), holder.nation_matches_icon);
			//是否选中
			switch (cTeamInfoList.get(position).getIsSelect()) {
				// Same mapping of isSelect to background and mark as the tournament grid.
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
}
