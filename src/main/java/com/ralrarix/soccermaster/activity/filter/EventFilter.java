/*
 * Lets the user pick tournaments from an odds list passed in through the "filter" extra, either
 * among all of them or only among those flagged as jc. Two lists are built from the same map:
 * matches with every tournament and matches_jc with the jc ones. The adapter is pointed at one or
 * the other, and type records which. A tap toggles the item in the shown list and copies the new
 * flag to the entry with the same tournament id in the other list. OK returns the ids selected in
 * the full list as "result_list" with RESULT_OK; with none it shows a toast, and the left button
 * returns RESULT_CANCELED.
 */
package com.ralrarix.soccermaster.activity.filter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.OddsFilterMatch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 赔率赛事的筛选界面
 * 
 */
public class EventFilter extends BaseActivity {
	private static final String TAG = "EventFilter";
	private LayoutInflater inflater;
	private TextView top_bar_left, top_bar_middle, top_bar_right,
			event_all_match, jc_match;
	private GridView gridview;
	private MatchFilterAdapter matchFilterAdapter;
	private int type = 0;// 0为显示全部赛事,1为只显示jc赛事
	private HashMap<String, OddsFilterMatch> filter = new HashMap<String, OddsFilterMatch>();
	private ArrayList<HashMap<String, OddsFilterMatch>> filter_list = new ArrayList<HashMap<String, OddsFilterMatch>>();
	private List<OddsFilterMatch> matches = new ArrayList<OddsFilterMatch>();
	/**
	 * Subset of matches whose isJc() is true, holding the same objects in the same relative order.
	 */
	private List<OddsFilterMatch> matches_jc = new ArrayList<OddsFilterMatch>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_filter_layout);
		inflater = getLayoutInflater();// 获取布局填充器

		top_bar_left = (TextView) findViewById(R.id.top_bar_left);
		top_bar_left.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(
				R.drawable.custom_btn_delete);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		top_bar_left.setCompoundDrawables(drawable, null, null, null);
		top_bar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
		top_bar_middle.setText(R.string.event_filter);

		top_bar_right = (TextView) findViewById(R.id.top_bar_right);
		top_bar_right.setText(R.string.txt_ok);
		top_bar_right.setVisibility(View.VISIBLE);
		top_bar_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				ArrayList<Integer> result_list = new ArrayList<Integer>();
				for (int i = 0; i < matches.size(); i++) {
					if(matches.get(i).isSelected()) {
						// Only the full list is read, so a tournament picked while the jc view is
						// shown counts through its entry in matches.
						result_list.add(matches.get(i).getUniqueTournamentId());
					}
				}
				if(result_list.size() > 0) {
					// Reuses the launching intent, so the result keeps the original extras
					// alongside "result_list".
					intent.putIntegerArrayListExtra("result_list", result_list);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// With nothing selected the screen stays open and a short toast is shown
					// instead.
					showTip(getString(R.string.filter_tip));
				}
			}
		});

		event_all_match = (TextView) findViewById(R.id.event_all_match);
		jc_match = (TextView) findViewById(R.id.jc_match);
		gridview = (GridView) findViewById(R.id.gridview);
		filter_list = (ArrayList<HashMap<String, OddsFilterMatch>>) getIntent()
				.getSerializableExtra("filter");
		// Only the first map of the "filter" extra is read. Without it the grid shows nothing.
		if (filter_list != null && filter_list.size() > 0) {
			filter = filter_list.get(0);
			Iterator<Map.Entry<String, OddsFilterMatch>> iter = filter.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, OddsFilterMatch> entry = iter.next();
				Object key = entry.getKey();
				matches.add(filter.get(key));
				// A jc tournament goes into both lists, so each list holds a reference to it.
				if (filter.get(key).isJc()) {
					matches_jc.add(filter.get(key));
				}
			}
		}
		matchFilterAdapter = new MatchFilterAdapter();
		// The adapter starts on the full list, matching the initial type of 0.
		matchFilterAdapter.setData(matches);
		gridview.setAdapter(matchFilterAdapter);

		// 全部赛事
		event_all_match.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// type must change together with the adapter's list, because the click handler
				// uses it to decide which list position indexes.
				type = 0;
				event_all_match.setTextColor(getResources().getColor(
						R.color.ui_score_green));
				jc_match.setTextColor(getResources().getColor(
						R.color.icon_text_normal));
				// The adapter keeps a reference, not a copy, so the notify call is what makes the
				// grid redraw from the newly chosen list.
				matchFilterAdapter.setData(matches);
				matchFilterAdapter.notifyDataSetChanged();
			}
		});
		// jc赛事
		jc_match.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 1;
				event_all_match.setTextColor(getResources().getColor(
						R.color.icon_text_normal));
				jc_match.setTextColor(getResources().getColor(
						R.color.ui_score_green));
				// Switching to the jc subset keeps every flag, since the click handler copies each
				// toggle across both lists.
				matchFilterAdapter.setData(matches_jc);
				matchFilterAdapter.notifyDataSetChanged();
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//全部赛事中被点击,同步jc列表中的同一赛事
				if (type == 0) {
					matches.get(position).setIsSelected(!matches.get(position).isSelected());
					for (int i = 0; i < matches_jc.size(); i++) {
						// Stops at the first match by id, so at most one entry in the other list
						// is updated.
						if (matches.get(position).getUniqueTournamentId() == matches_jc
								.get(i).getUniqueTournamentId()) {
							matches_jc.get(i).setIsSelected(matches.get(position).isSelected());
							break;
						}
					}
				} else if (type == 1) {//jc赛事被点击,同步全部列表中的同一赛事
					// The same toggle in the jc view, copied back to the first entry in matches
					// with that id so OK sees it.
					matches_jc.get(position).setIsSelected(!matches_jc.get(position).isSelected());
					for (int i = 0; i < matches.size(); i++) {
						if (matches.get(i).getUniqueTournamentId() == matches_jc
								.get(position).getUniqueTournamentId()) {
							matches.get(i).setIsSelected(matches_jc.get(position).isSelected());
							break;
						}
					}
				}
				// Rebuilds the grid views so the changed tick is drawn.
				matchFilterAdapter.notifyDataSetInvalidated();
			}
		});
	}

	private void showTip(String tip) {
		// Shows the tip as a short toast built on the application context.
		Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * 筛选适配器
	 * 
	 */
	class MatchFilterAdapter extends BaseAdapter {
		/**
		 * Shadows the activity's matches; it starts empty and shows data only once setData hands
		 * it a list.
		 */
		private List<OddsFilterMatch> matches = new ArrayList<OddsFilterMatch>();

		/**
		 * Stores the caller's list itself, so later changes to that list appear after a notify
		 * call without calling setData again.
		 */
		public void setData(List<OddsFilterMatch> matches) {
			this.matches = matches;
		}

		@Override
		public int getCount() {
			return matches.size();
		}

		@Override
		public Object getItem(int position) {
			return matches.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Cells are inflated once and their views cached in the tag, so recycled cells skip
			// the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.filter_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.match_name);
				viewHolder.selected = (ImageView) convertView
						.findViewById(R.id.match_selected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the tournament name is shown here, with no count or icon.
			viewHolder.name.setText(matches.get(position)
					.getUniqueTournamentName());
			// Set on every bind, as a recycled cell still holds the state of the item it showed
			// before.
			viewHolder.selected
					.setSelected(matches.get(position).isSelected());
			return convertView;
		}
	}

	/**
	 * Holds a cell's label and tick, attached as the cell's tag.
	 */
	class ViewHolder {
		public TextView name;
		public ImageView selected;
	}
}
