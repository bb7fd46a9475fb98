/*
 * Shows a grid of tournaments passed in through the "filter" intent extra and lets the user pick
 * which ones to keep. The tournaments become the matches list, which the adapter renders and which
 * the item, select-all and invert handlers change in place through each item's selected flag.
 * Pressing OK gathers the ids of the selected items into "result_list" and returns them with
 * RESULT_OK. With nothing selected it shows a tip and stays open, while the left button returns
 * RESULT_CANCELED. Page analytics start in onResume and end in onPause.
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

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.NewFilterMatch;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 全部赛事的筛选界面
 * 
 */
public class AllFilter extends BaseActivity {
	/**
	 * Page name reported to the analytics agent when the screen starts and ends.
	 */
	private static final String TAG = "AllFilter";
	private LayoutInflater inflater;
	public static final int RQ_LIVESCORE = 1;
	public static final int RQ_ODDS = 2;
	private TextView top_bar_left, top_bar_middle, top_bar_right;
	private GridView gridview;
	private MatchFilterAdapter matchFilterAdapter;
	/**
	 * First map taken from the "filter" extra, keyed by string; its values are the tournaments
	 * shown.
	 */
	private HashMap<String, NewFilterMatch> filter = new HashMap<String, NewFilterMatch>();
	private ArrayList<HashMap<String, NewFilterMatch>> filter_list = new ArrayList<HashMap<String, NewFilterMatch>>();
	/**
	 * Items backing the grid, in the map's iteration order; they are the same objects as the map's
	 * values, so selection changes made here live on those objects.
	 */
	private List<NewFilterMatch> matches = new ArrayList<NewFilterMatch>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_filter);
		inflater = getLayoutInflater();// 获取布局填充器

		top_bar_left = (TextView) findViewById(R.id.top_bar_left);
		top_bar_left.setVisibility(View.VISIBLE);
		// The bounds are set by hand because setCompoundDrawables draws a drawable only once
		// setBounds has been called on it.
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
		//全选
		findViewById(R.id.check_all).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets every item to selected, then refreshes the grid so each tick redraws.
				for(int i = 0; i < matches.size(); i++) {
					matches.get(i).setIsSelected(true);
				}
				matchFilterAdapter.notifyDataSetChanged();
			}
		});
		//反选
		findViewById(R.id.invert_selection).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips each item's flag, e.g. items that are selected, unselected, selected
				// become unselected, selected, unselected.
				for(int i = 0; i < matches.size(); i++) {
					matches.get(i).setIsSelected(!matches.get(i).isSelected());
				}
				matchFilterAdapter.notifyDataSetChanged();
			}
		});

		top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
		top_bar_middle.setText(R.string.txt_filter);

		top_bar_right = (TextView) findViewById(R.id.top_bar_right);
		top_bar_right.setText(R.string.txt_ok);
		top_bar_right.setVisibility(View.VISIBLE);
		top_bar_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The launching intent is reused as the result, so it goes back still carrying its
				// original extras plus "result_list".
				Intent intent = getIntent();
				ArrayList<Integer> result_list = new ArrayList<Integer>();
				for (int i = 0; i < matches.size(); i++) {
					if(matches.get(i).isSelected()) {
						result_list.add(matches.get(i).getUniTouId());
					}
				}
				// An empty choice is refused: the screen stays open until at least one tournament
				// is selected or the user cancels.
				if(result_list.size() > 0) {
					intent.putIntegerArrayListExtra("result_list", result_list);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					AppUtils.showTip(AllFilter.this, getString(R.string.filter_tip));
				}
			}
		});
		gridview = (GridView) findViewById(R.id.all_gridview);
		filter_list = (ArrayList<HashMap<String, NewFilterMatch>>) getIntent()
				.getSerializableExtra("filter");
		// Only the first map in the "filter" extra is read. Without it the grid shows nothing.
		if (filter_list != null && filter_list.size() > 0) {
			filter = filter_list.get(0);
			Iterator<Map.Entry<String, NewFilterMatch>> iter = filter.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, NewFilterMatch> entry = iter.next();
				Object key = entry.getKey();
				// Each value is appended in HashMap iteration order, so the grid order is not tied
				// to the order in which the caller built the map.
				matches.add(filter.get(key));
			}
		}
		matchFilterAdapter = new MatchFilterAdapter();
		gridview.setAdapter(matchFilterAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//赛事被点击
				matches.get(position).setIsSelected(!matches.get(position).isSelected());
				
				// Invalidating makes the grid rebuild its views so the toggled tick shows.
				matchFilterAdapter.notifyDataSetInvalidated();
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
		 * The count follows matches, which is filled before the adapter is attached and keeps its
		 * size afterwards.
		 */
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
			// Recycled cells keep their ViewHolder in the tag, so the child views are looked up
			// only when a cell is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.all_filter_grid_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.matches_icon = (ImageView) convertView
						.findViewById(R.id.gv_item_icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.match_name);
				viewHolder.selected = (ImageView) convertView
						.findViewById(R.id.match_selected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The label is the tournament name followed by its count in brackets, e.g. a count of
			// 12 gives "name(12)".
			viewHolder.name.setText(matches.get(position).getUniTouName() + "("
					+ matches.get(position).getCount() + ")");
			// Set on every bind, since a recycled cell still holds the state of the item it showed
			// before.
			viewHolder.selected
					.setSelected(matches.get(position).isSelected());
			// The icon URL embeds the tournament id, e.g. id 17 loads ".../tournament/17.jpg".
			LoadingImgUtil.loadLiveScoreImg(String.format(
					"http://r3.images.example/datacenter/tournament/%d.jpg",
					matches.get(position).getUniTouId()),
					viewHolder.matches_icon);
			
			return convertView;
		}
	}

	/**
	 * Caches a grid cell's icon, label and tick views, stored as the cell's tag.
	 */
	class ViewHolder {
		public ImageView matches_icon;
		public TextView name;
		public ImageView selected;
	}
}
