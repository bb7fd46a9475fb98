/*
 * Lets the user pick tournaments and odds-movement categories to filter a match list, then hands
 * the picks back to the screen that opened it. onCreate reads two serialized lists of maps from
 * the launching Intent and flattens the first map of each into matches and o_matches.
 * MatchFilterAdapter and OFilterAdapter bind those two lists to two grids. Tapping a cell, the
 * select-all button or the invert button flips the isSelected flags on the shared list items and
 * redraws the grids. The confirm button returns the selected tournament ids and odds codes with
 * RESULT_OK, but only when both selections are non-empty.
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
import com.ralrarix.soccermaster.bean.OFilterMatch;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滤选赛事
 */
public class JCFilter extends BaseActivity {
	private static final String TAG = "JCFilter";

	/**
	 * These codes are compared with OFilterMatch.getLastWin() to choose each odds cell's label,
	 * and the same getLastWin values are what the screen returns in odds_list.
	 */
	public static final int ODDS_NO_DOWN 	= 1;	// 未降赔
	public static final int ODDS_15_DOWN 	= 2;	// 降赔15%
	public static final int ODDS_20_DOWN 	= 3;	// 降赔20%
	public static final int ODDS_20_UP 		= 4;	// 升赔超 20%

	// 按钮section
	private TextView top_bar_left;
	private TextView top_bar_middle;
	private TextView top_bar_right;

	private GridView gridview;
	private GridView oddsGridview;

	/**
	 * 用于进行数据加载的Inflater
	 */
	private LayoutInflater inflater;
	/**
	 * filter and o_filter end up holding the first map taken from each Intent extra, and the grids
	 * show and edit the values of those maps.
	 */
	private HashMap<String, NewFilterMatch> filter = new HashMap<String, NewFilterMatch>();
	private ArrayList<HashMap<String, NewFilterMatch>> filter_list = new ArrayList<HashMap<String, NewFilterMatch>>();
	private HashMap<String, OFilterMatch> o_filter = new HashMap<String, OFilterMatch>();
	private ArrayList<HashMap<String, OFilterMatch>> o_filter_list = new ArrayList<HashMap<String, OFilterMatch>>();
	/**
	 * This list backs MatchFilterAdapter, and grid position i is index i here, so click positions
	 * index straight into it.
	 */
	private List<NewFilterMatch> matches = new ArrayList<NewFilterMatch>();
	private MatchFilterAdapter matchFilterAdapter;
	/**
	 * This list backs OFilterAdapter and is indexed by the odds grid's positions in the same way.
	 */
	private List<OFilterMatch> o_matches = new ArrayList<OFilterMatch>();
	private OFilterAdapter oFilterAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jc_filter);
		inflater = getLayoutInflater();
		top_bar_left = (TextView) findViewById(R.id.top_bar_left);
		top_bar_left.setVisibility(View.VISIBLE);
		// setCompoundDrawables draws nothing useful unless the drawable has bounds, so the icon is
		// first given its intrinsic size.
		Drawable left = getResources().getDrawable(R.drawable.custom_btn_delete);
		left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
		top_bar_left.setCompoundDrawables(left, null, null, null);
		top_bar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closing returns RESULT_CANCELED and adds no extras.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.check_all).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Marks every tournament and every odds category as selected, and notifies both
				// adapters because both grids read these flags in getView.
				for (int c = 0; c < matches.size(); c ++) {
					matches.get(c).setIsSelected(true);
				}
				matchFilterAdapter.notifyDataSetChanged();
				for (int c = 0; c < o_matches.size(); c ++) {
					o_matches.get(c).setIsSelected(true);
				}
				oFilterAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.invert_selection).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each flag is flipped on its own. For example, with tournament A selected and B
				// not, A becomes unselected and B selected, and the odds list is inverted the same
				// way.
				for (int c = 0; c < matches.size(); c ++) {
					matches.get(c).setIsSelected(!matches.get(c).isSelected());
				}
				matchFilterAdapter.notifyDataSetChanged();
				for (int c = 0; c < o_matches.size(); c ++) {
					o_matches.get(c).setIsSelected(!o_matches.get(c).isSelected());
				}
				oFilterAdapter.notifyDataSetChanged();
			}
		});

		top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
		top_bar_middle.setText(R.string.txt_filter);
		top_bar_right = (TextView) findViewById(R.id.top_bar_right);
		top_bar_right.setText(R.string.txt_ok);
		top_bar_right.setVisibility(View.VISIBLE);
		top_bar_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The result extras are written onto the Intent that launched this screen and
				// handed back through setResult.
				Intent intent = getIntent();
				final ArrayList<Integer> result_list = new ArrayList<Integer>();
				for(int i = 0; i < matches.size(); i ++){
					if(matches.get(i).isSelected()){
						result_list.add(matches.get(i).getUniTouId());
					}
				}

				final ArrayList<Integer> odds_list = new ArrayList<Integer>();
				for(int i = 0; i < o_matches.size(); i ++){
					if(o_matches.get(i).isSelected()){
						// The odds category code is returned, not a match id.
						odds_list.add(o_matches.get(i).getLastWin());
					}
				}

				// Both lists must be non-empty. For example, three tournaments picked with no odds
				// category shows the tip and keeps the screen open.
				if (result_list.size() > 0 && odds_list.size() > 0) {
					intent.putIntegerArrayListExtra("result_list", result_list);
                    intent.putIntegerArrayListExtra("odds_list", odds_list);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					AppUtils.showTip(JCFilter.this, getString(R.string.filter_tip2));
				}
			}
		});

		gridview = (GridView) findViewById(R.id.all_gridview);
		oddsGridview = (GridView) findViewById(R.id.odds_gridview);

		// Only the first map of the serialized list is read, and any later elements are ignored.
		// If the extra is missing or empty, the grid shows nothing.
		filter_list = (ArrayList<HashMap<String, NewFilterMatch>>) getIntent().getSerializableExtra("filter");

		// HashMap iteration order is unspecified, so the grid order need not follow the order in
		// which the caller filled the map.
		if (filter_list != null && filter_list.size() > 0) {
			filter = filter_list.get(0);
			for (Map.Entry<String, NewFilterMatch> entry : filter.entrySet()) {
				String key = entry.getKey();
				matches.add(filter.get(key));
			}
		}
		// The adapter is attached even when no data arrived, so the grid shows zero cells and the
		// check-all and invert handlers can still notify it.
		matchFilterAdapter = new MatchFilterAdapter();
		gridview.setAdapter(matchFilterAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// position is the grid index, which matches the index into matches because the
				// adapter serves items straight from that list.
				matches.get(position).setIsSelected(!matches.get(position).isSelected());
				matchFilterAdapter.notifyDataSetInvalidated();
			}
		});

		// The odds extra is read like the tournament extra: only its first map is used, and a
		// missing or empty extra leaves the odds grid empty.
		o_filter_list = (ArrayList<HashMap<String, OFilterMatch>>) getIntent().getSerializableExtra("odds");

		if (o_filter_list != null && o_filter_list.size() > 0) {
			o_filter = o_filter_list.get(0);
			for (Map.Entry<String, OFilterMatch> entry : o_filter.entrySet()) {
				String key = entry.getKey();
				o_matches.add(o_filter.get(key));
			}
		}
		oFilterAdapter = new OFilterAdapter();
		oddsGridview.setAdapter(oFilterAdapter);

		oddsGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				o_matches.get(position).setIsSelected(!o_matches.get(position).isSelected());
				oFilterAdapter.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same TAG, so the two calls pair
		// up for each visible period.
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
	 * Caches a tournament cell's three child views so that getView looks them up only once per
	 * inflated cell.
	 */
	class ViewHolder{
		public ImageView matches_icon;
		public ImageView selected;
		public TextView name;
		
	}
	class MatchFilterAdapter extends BaseAdapter{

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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView==null){
				// Inflating with a null parent ignores the item layout's root layout params, and
				// recycled cells skip this branch and reuse the holder stored in the tag.
				convertView = inflater.inflate(R.layout.all_filter_grid_item, null);
				viewHolder=new ViewHolder();
				viewHolder.matches_icon=(ImageView) convertView.findViewById(R.id.gv_item_icon);
				viewHolder.name=(TextView) convertView.findViewById(R.id.match_name);
				viewHolder.selected=(ImageView) convertView.findViewById(R.id.match_selected);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// The label is the name followed by the count, so a tournament named League with a
			// count of 12 shows "League(12)".
			viewHolder.name.setText(matches.get(position).getUniTouName() + "(" + matches.get(position).getCount() + ")");
			// The selected state is set on every bind, so a recycled cell takes the current item's
			// state and not the previous item's.
			viewHolder.selected.setSelected(matches.get(position).isSelected());
            // The icon address is built from getUniTouId(), so each cell's image is tied to its
            // tournament id.
            LoadingImgUtil.loadLiveScoreImg(String.format("http://r3.sportsdata.example/datacenter/tournament/%d.jpg", matches.get(position).getUniTouId()), viewHolder.matches_icon);
			return convertView;
		}
		
	}

	/**
	 * Odds cells have no icon, so this holder keeps only the label and the check image.
	 */
	class OddsHolder {
		public ImageView selected;
		public TextView name;
	}

	class OFilterAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return o_matches.size();
		}

		@Override
		public Object getItem(int position) {
			return o_matches.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			OddsHolder viewHolder = null;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.filter_grid_item, null);
				viewHolder = new OddsHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.match_name);
				viewHolder.selected = (ImageView) convertView.findViewById(R.id.match_selected);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (OddsHolder) convertView.getTag();
			}
			// The label starts empty, so a getLastWin value outside the four ODDS_ codes leaves a
			// blank label instead of a stale label from a recycled cell.
			String odds_name = "";
			switch (o_matches.get(position).getLastWin()) {
				case ODDS_NO_DOWN:
					// Each case picks a format string resource and fills it with getMatches() for
					// that category.
					odds_name = String.format(getString(R.string.odds_no_down), o_matches.get(position).getMatches());
					break;
				case ODDS_15_DOWN:
					odds_name = String.format(getString(R.string.jc_odds_15_down), o_matches.get(position).getMatches());
					break;
				case ODDS_20_DOWN:
					odds_name = String.format(getString(R.string.jc_odds_20_down), o_matches.get(position).getMatches());
					break;
				case ODDS_20_UP:
					odds_name = String.format(getString(R.string.jc_odds_20_up), o_matches.get(position).getMatches());
					break;
			}
			viewHolder.name.setText(odds_name);
			// As in the tournament grid, the check image follows the item's current flag on every
			// bind.
			viewHolder.selected.setSelected(o_matches.get(position).isSelected());

			return convertView;
		}

	}

}
