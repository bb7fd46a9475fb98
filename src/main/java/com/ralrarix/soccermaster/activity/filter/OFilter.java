/*
 * Shows a grid of odds-band choices passed in by the caller, lets the user toggle any of them, and
 * returns the chosen bands to the caller as an activity result. onCreate reads the first map from
 * the serialized "filter" list, copies its values into o_matches, and binds OFilterAdapter, which
 * draws each row from that same list. Item taps flip an entry's selected flag in the shared list
 * and redraw the grid. The right top-bar button sends back the lastWin codes of the selected
 * entries in "result_list" with RESULT_OK, while the left button finishes with RESULT_CANCELED.
 */
package com.ralrarix.soccermaster.activity.filter;

import android.app.Activity;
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
import com.ralrarix.soccermaster.bean.OFilterMatch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OFilter extends Activity{

	private static final String TAG = "OFilter";
	
	private TextView top_bar_left;
	private TextView top_bar_middle;
	private TextView top_bar_right;
	private GridView gridview;
	private LayoutInflater inflater;
	private HashMap<String,OFilterMatch> o_filter = new HashMap<String, OFilterMatch>();
	/**
	 * Replaced in onCreate by the caller's "filter" extra, and becomes null when that extra is
	 * absent.
	 */
	private ArrayList<HashMap<String,OFilterMatch>> o_filter_list = new ArrayList<HashMap<String, OFilterMatch>>();
	/**
	 * These codes are matched against OFilterMatch.getLastWin() in getView to pick a label format,
	 * and they are also the values sent back in result_list.
	 */
	public static final int ODDS_15_DOWN = 1;
	public static final int ODDS_18_DOWN = 2;
	public static final int ODDS_20_DOWN = 3;
	public static final int ODDS_20_UP = 4;
	
	private OFilterAdapter oFilterAdapter;
	/**
	 * Backing list for the grid: adapter positions and click positions index straight into it, and
	 * selection state lives on its elements.
	 */
	private List<OFilterMatch> o_matches = new ArrayList<OFilterMatch>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o_filter_layout);
		inflater = getLayoutInflater();
		top_bar_left = (TextView)findViewById(R.id.top_bar_left);
		top_bar_left.setVisibility(View.VISIBLE);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic size
		// is applied first.
		Drawable drawable=getResources().getDrawable(R.drawable.custom_btn_delete);
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		top_bar_left.setCompoundDrawables(drawable, null, null, null);
		top_bar_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				OFilter.this.finish();
			}
		});
		
		top_bar_middle = (TextView)findViewById(R.id.top_bar_middle);
		top_bar_middle.setText(R.string.o_filter);
		
		top_bar_right = (TextView)findViewById(R.id.top_bar_right);
		top_bar_right.setText(R.string.txt_ok);
		top_bar_right.setVisibility(View.VISIBLE);
		top_bar_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The launching intent is reused as the result, so the returned extras still
				// include the original "filter" list.
				Intent intent = getIntent();
				ArrayList<Integer> result_list = new ArrayList<Integer>();
				// Only selected entries contribute, in grid order. For example, with entries coded
				// 1, 3 and 4 and the first and last selected, result_list is [1, 4]. An empty
				// selection still returns RESULT_OK with an empty list.
				for(int i = 0;i<o_matches.size();i++)
				{
					if(o_matches.get(i).isSelected())
					{
						result_list.add(o_matches.get(i).getLastWin());
					}
				}
				intent.putIntegerArrayListExtra("result_list", result_list);
				setResult(RESULT_OK,intent);
				OFilter.this.finish();
			}
		});
		gridview = (GridView)findViewById(R.id.o_gridview);
		
		// Only the first map in the list is used; if the extra is missing or empty, no adapter is
		// set and the grid stays empty.
		o_filter_list = (ArrayList<HashMap<String, OFilterMatch>>) getIntent().getSerializableExtra("filter");
		if(o_filter_list != null && o_filter_list.size()>0)
		{
			o_filter = o_filter_list.get(0);
			
			// Values are appended in HashMap iteration order, which follows neither key nor
			// insertion order, so the grid order is fixed here.
			for (Map.Entry<String, OFilterMatch> entry : o_filter.entrySet()) {
			    Object key = entry.getKey(); 
			    o_matches.add(o_filter.get(key));
			}
			oFilterAdapter = new OFilterAdapter();
			gridview.setAdapter(oFilterAdapter);
		}
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The flag is flipped on the shared element, and getView reads it back, so
				// invalidating the adapter is what redraws the check state.
				o_matches.get(position).setIsSelected(o_matches.get(position).isSelected()?false:true);
				oFilterAdapter.notifyDataSetInvalidated();
			}
		});
	}
	
	private void showTip(String tip) {
		Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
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
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with onPageEnd and onPause in onPause, under the same page name.
		MobclickAgent.onPageStart("OFilter");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OFilter");
		MobclickAgent.onPause(this);
	}
	
	class ViewHolder
	{
		public TextView name;
		public ImageView selected;
	}
	
	class OFilterAdapter extends BaseAdapter
	{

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

		/**
		 * Rows are recycled through a ViewHolder stored as the view tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
	        if (convertView == null) 
	        {
	            convertView = inflater.inflate(R.layout.filter_grid_item, null);
	            viewHolder = new ViewHolder();
	            viewHolder.name = (TextView) convertView.findViewById(R.id.match_name); 
	            viewHolder.selected = (ImageView) convertView.findViewById(R.id.match_selected); 
	            convertView.setTag(viewHolder);
	        } 
	        else 
	        {
	        	viewHolder = (ViewHolder) convertView.getTag(); 
	        }
	        String oddsName = "";
			// The entry's lastWin code picks a format string that is filled with getMatches(); for
			// example, code 2 uses odds_18_down. A code outside 1 to 4 leaves the label empty.
			switch(o_matches.get(position).getLastWin())
			{
			case ODDS_15_DOWN:
				oddsName = String.format(getString(R.string.odds_15_down),o_matches.get(position).getMatches());
				break;
			case ODDS_18_DOWN:
				oddsName = String.format(getString(R.string.odds_18_down),o_matches.get(position).getMatches());
				break;
			case ODDS_20_DOWN:
				oddsName = String.format(getString(R.string.odds_20_down),o_matches.get(position).getMatches());
				break;
			case ODDS_20_UP:
				oddsName = String.format(getString(R.string.odds_20_up),o_matches.get(position).getMatches());
				break;
			}
			viewHolder.name.setText(oddsName);
			// This is set on every bind because a recycled row still carries the previous entry's
			// selected state.
			viewHolder.selected.setSelected(o_matches.get(position).isSelected());
			return convertView;
		}
		
	}
}
