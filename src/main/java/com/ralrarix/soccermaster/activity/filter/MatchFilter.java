/*
 * Lets the user pick tournaments to filter a match list and returns their ids to the screen that
 * opened it. onCreate flattens the first map of the serialized "filter" extra into matches, and
 * MatchFilterAdapter shows that list in one grid. Tapping a cell flips that item's isSelected flag
 * and redraws the grid. The confirm button returns the selected getUniqueTournamentId values as
 * "result_list" with RESULT_OK, or shows a toast when none are selected, and the close button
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
import com.ralrarix.soccermaster.bean.FilterMatch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滤选赛事
 */
public class MatchFilter extends BaseActivity {
	private static final String TAG = "MatchFilter";
	
	public static final int RQ_ODDS = 2;
	public static final int RQ_LIVESCORE = 1;

	// 按钮section
	private TextView top_bar_left;
	private TextView top_bar_middle;
	private TextView top_bar_right;

	private GridView gridview;
	private LayoutInflater inflater;// 用于进行数据加载的Inflater
	private HashMap<String, FilterMatch> filter = new HashMap<String, FilterMatch>();
	private ArrayList<HashMap<String, FilterMatch>> filter_list = new ArrayList<HashMap<String, FilterMatch>>();
	/**
	 * This list backs the grid, and grid positions index directly into it.
	 */
	private List<FilterMatch> matches = new ArrayList<FilterMatch>();
	private MatchFilterAdapter matchFilterAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		inflater = getLayoutInflater();
		top_bar_left = (TextView) findViewById(R.id.top_bar_left);
		top_bar_left.setVisibility(View.VISIBLE);
		Drawable left = getResources().getDrawable(R.drawable.custom_btn_delete);
		left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
		top_bar_left.setCompoundDrawables(left, null, null, null);
		top_bar_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
		top_bar_middle.setText(R.string.all_match);
		top_bar_right = (TextView) findViewById(R.id.top_bar_right);
		top_bar_right.setText(R.string.txt_ok);
		top_bar_right.setVisibility(View.VISIBLE);
		top_bar_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The selected ids are put on the launching Intent and passed back through
				// setResult.
				Intent intent = getIntent();
				final ArrayList<Integer> result_list = new ArrayList<Integer>();
				for(int i = 0; i < matches.size(); i ++){
					if(matches.get(i).isSelected()){
						result_list.add(matches.get(i).getUniqueTournamentId());
					}
				}
				
				// At least one tournament must be selected. With none selected, the toast appears
				// and the screen stays open.
				if(result_list.size() > 0){
					intent.putIntegerArrayListExtra("result_list", result_list);
					setResult(RESULT_OK, intent);
					finish();
				}else{ 
					showTip(getString(R.string.filter_tip));
				}
			}
		});

		gridview = (GridView) findViewById(R.id.gridview);
        
		filter_list = (ArrayList<HashMap<String, FilterMatch>>) getIntent().getSerializableExtra("filter");
		
		// The adapter is created and attached only when the extra holds at least one map.
		// Otherwise the grid has no adapter and shows no cells, so no item click can arrive.
		if(filter_list != null && filter_list.size() > 0){
			filter = filter_list.get(0);
			// HashMap iteration order is unspecified, so the cell order need not match the order
			// in which the caller built the map.
			for(Map.Entry<String, FilterMatch> entry : filter.entrySet()) {
				String key = entry.getKey();
				matches.add(filter.get(key));
			}
			matchFilterAdapter = new MatchFilterAdapter();
			gridview.setAdapter(matchFilterAdapter);
		}

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// position indexes matches directly. After the flag is flipped, the grid is
				// redrawn so the check image updates.
				matches.get(position).setIsSelected(!matches.get(position).isSelected());
				matchFilterAdapter.notifyDataSetInvalidated();
			}
		});


	}
	
	
	private void showTip(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same TAG, pairing the calls for
		// each visible period.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	class ViewHolder{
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
				// recycled cells reuse the holder stored in their tag instead.
				convertView = inflater.inflate(R.layout.filter_grid_item, null);
				viewHolder=new ViewHolder();
				viewHolder.name=(TextView) convertView.findViewById(R.id.match_name);
				viewHolder.selected=(ImageView) convertView.findViewById(R.id.match_selected);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(matches.get(position).getUniqueTournamentName());
			// The selected state is set on every bind, so a recycled cell shows the current item's
			// state.
			viewHolder.selected.setSelected(matches.get(position).isSelected());
	
			return convertView;
		}
		
	}

}
