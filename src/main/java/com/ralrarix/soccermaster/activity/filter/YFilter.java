/*
 * Shows a grid of named choices passed in by the caller, each with a count, lets the user toggle
 * them, and returns the selected names as an activity result. onCreate takes the first map from
 * the serialized "filter" list, copies its values into y_matches and binds YFilterAdapter over
 * that same list; taps flip an entry's selected flag and redraw the grid. The right top-bar button
 * returns the names of selected entries in "result_list" with RESULT_OK, and the left one finishes
 * with RESULT_CANCELED. The screen reuses o_filter_layout and its o_gridview.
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
import com.ralrarix.soccermaster.bean.YFilterMatch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YFilter extends Activity{

	private static final String TAG = "YFilter";
	
	private TextView top_bar_left;
	private TextView top_bar_middle;
	private TextView top_bar_right;
	private GridView gridview;
	private LayoutInflater inflater;
	private HashMap<String,YFilterMatch> y_filter = new HashMap<String, YFilterMatch>();
	private ArrayList<HashMap<String,YFilterMatch>> y_filter_list = new ArrayList<HashMap<String, YFilterMatch>>();
	
	private YFilterAdapter yFilterAdapter;
	/**
	 * This list is shared by the adapter, the tap handler and the OK handler, and each entry's
	 * isSelected flag is the only selection state.
	 */
	private List<YFilterMatch> y_matches = new ArrayList<YFilterMatch>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o_filter_layout);
		inflater = getLayoutInflater();
		top_bar_left = (TextView)findViewById(R.id.top_bar_left);
		top_bar_left.setVisibility(View.VISIBLE);
		Drawable drawable=getResources().getDrawable(R.drawable.custom_btn_delete);
        // Bounds must be set before setCompoundDrawables, or the icon is not drawn.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		top_bar_left.setCompoundDrawables(drawable, null, null, null);
		top_bar_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				YFilter.this.finish();
			}
		});
		
		top_bar_middle = (TextView)findViewById(R.id.top_bar_middle);
		top_bar_middle.setText(R.string.plate_filter);
		
		top_bar_right = (TextView)findViewById(R.id.top_bar_right);
		top_bar_right.setText(R.string.txt_ok);
		top_bar_right.setVisibility(View.VISIBLE);
		top_bar_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The launch intent is sent back as the result, so the caller's "filter" extra
				// comes back alongside result_list.
				Intent intent = getIntent();
				ArrayList<String> result_list = new ArrayList<String>();
				// Names of selected entries are gathered in grid order; an empty selection still
				// returns RESULT_OK with an empty list.
				for(int i = 0;i<y_matches.size();i++)
				{
					if(y_matches.get(i).isSelected())
					{
						result_list.add(y_matches.get(i).getName());
					}
				}
				intent.putStringArrayListExtra("result_list", result_list);
				setResult(RESULT_OK,intent);
				YFilter.this.finish();
			}
		});
		gridview = (GridView)findViewById(R.id.o_gridview);
		
		// A missing or empty extra leaves y_matches empty and binds no adapter.
		y_filter_list = (ArrayList<HashMap<String, YFilterMatch>>) getIntent().getSerializableExtra("filter");
		if(y_filter_list != null && y_filter_list.size()>0)
		{
			y_filter = y_filter_list.get(0);
			
			// HashMap iteration order decides the grid order; it need not match insertion order
			// but stays fixed for this map while the activity runs.
			for (Map.Entry<String, YFilterMatch> entry : y_filter.entrySet()) {
			    Object key = entry.getKey(); 
			    y_matches.add(y_filter.get(key));
			}
			yFilterAdapter = new YFilterAdapter();
			gridview.setAdapter(yFilterAdapter);
		}
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position maps straight onto y_matches, and the entry is toggled in
				// place.
				y_matches.get(position).setIsSelected(y_matches.get(position).isSelected()?false:true);
				// getView reads isSelected again on each bind, so this redraw is what makes the
				// toggle visible.
				yFilterAdapter.notifyDataSetInvalidated();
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
		// Paired with onPageEnd and onPause in onPause under the same page name, so each visible
		// period is tracked once.
		MobclickAgent.onPageStart("YFilter");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("YFilter");
		MobclickAgent.onPause(this);
	}
	
	class ViewHolder
	{
		public TextView name;
		public ImageView selected;
	}
	
	class YFilterAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return y_matches.size();
		}

		@Override
		public Object getItem(int position) {
			return y_matches.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The ViewHolder kept in the view tag lets recycled rows skip findViewById.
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
	        
			// The label is the name followed by the count in parentheses; for example, name "A"
			// with count 3 gives "A(3)".
			String name = y_matches.get(position).getName()+"("+y_matches.get(position).getCount()+")";
			viewHolder.name.setText(name);
			// This is reapplied on every bind, because a recycled row may hold another entry's
			// state.
			viewHolder.selected.setSelected(y_matches.get(position).isSelected());
			return convertView;
		}
		
	}
}
