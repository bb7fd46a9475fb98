/*
 * Shows and edits the user's live-score push preferences, working on one shared working copy,
 * myFree. On create, the views are bound and the current settings are requested from the server
 * with action 117. A successful reply is shown through initSettings and written to
 * LiveScorePushConfiger. A network failure falls back to the last copy stored there. Checkbox
 * changes and the time-picker dialogs only change myFree and the visibility of sections. The save
 * button posts myFree with action 116, stores it locally only after the server accepts it, and
 * then closes the screen.
 */
package com.ralrarix.soccermaster.activity.push;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.FreeBean;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推送设置
 */
public class LiveScorePushSettings extends BaseActivity {
    public static final String TAG = "LiveScorePushSettings";
	/**
	 * Working copy that every handler edits and that submit sends; initSettings copies values into
	 * this object field by field instead of replacing the reference.
	 */
	private FreeBean.Free myFree=new FreeBean.Free();
	private LiveScorePushConfiger configer;
    /**
     * Holds the per-event checkboxes; it is visible only while the master switch ck_matchevent is
     * checked.
     */
    private LinearLayout live_settings_content;
    /**
     * Holds the start and end time rows; it is visible only while ck_free is checked.
     */
    private LinearLayout free_settings_content;
    private CheckBox ck_matchevent;
    private CheckBox ck_matchstart;
    private CheckBox ck_matchfinish;
    private CheckBox ck_matchgoal;
	private CheckBox ck_matchred;
    private CheckBox ck_free;
    private LinearLayout start_time_layout;
    private LinearLayout end_time_layout;
    private TextView start_time;
    private TextView end_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livesettings);
        // initView must run first, because initData's callbacks call initSettings, which reads
        // every view field bound here.
        initView();
        initData();
    }
    private void initView(){
		TextView top_bar_left = (TextView) findViewById(R.id.top_bar_left);
		top_bar_left.setVisibility(View.VISIBLE);
		top_bar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView top_bar_right = (TextView) findViewById(R.id.top_bar_right);
		top_bar_right.setVisibility(View.VISIBLE);
		top_bar_right.setText(R.string.save);
		top_bar_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		live_settings_content=(LinearLayout)findViewById(R.id.live_settings_content);
        free_settings_content=(LinearLayout)findViewById(R.id.free_settings_content);
        TextView top_bar_middle=(TextView)findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(R.string.title_livepush);
        // The shared listener is attached before initSettings runs, so any state change made there
        // by setChecked also fires the listener and writes into myFree.
        ck_matchevent = (CheckBox) findViewById(R.id.ck_matchevent);
        ck_matchevent.setOnCheckedChangeListener(onCheckedChangeListener);
        ck_matchstart = (CheckBox) findViewById(R.id.ck_matchstart);
        ck_matchstart.setOnCheckedChangeListener(onCheckedChangeListener);
        ck_matchfinish = (CheckBox) findViewById(R.id.ck_matchfinish);
        ck_matchfinish.setOnCheckedChangeListener(onCheckedChangeListener);
        ck_matchgoal = (CheckBox) findViewById(R.id.ck_matchgoal);
        ck_matchgoal.setOnCheckedChangeListener(onCheckedChangeListener);
        ck_matchred = (CheckBox) findViewById(R.id.ck_matchred);
        ck_matchred.setOnCheckedChangeListener(onCheckedChangeListener);
        ck_free = (CheckBox) findViewById(R.id.ck_free);
        ck_free.setOnCheckedChangeListener(onCheckedChangeListener);

        start_time_layout = (LinearLayout)findViewById(R.id.start_time_layout);
        end_time_layout = (LinearLayout)findViewById(R.id.end_time_layout);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        // Each time row opens the picker with the time currently held in myFree; the int argument
        // is 0 for start and 1 for end.
        start_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				showDialog(start_time, 0, myFree.getStarttime());
            }
        });
        end_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				showDialog(end_time, 1, myFree.getEndtime());
            }
        });
	}

    /**
     * Opens a bottom-anchored 24-hour picker preset from an "HH:mm" string, then writes the
     * confirmed value to both tv and the matching field of myFree.
     */
    private void showDialog(final TextView tv, final int start_or_end, String time) {
        // 无法解析已设置的时间时默认是当前时间
        Date date = new Date();
        int hour = date.getHours();
        int minute = date.getMinutes();
        // A null time or a non-numeric part throws, and the empty catch keeps the current-time
        // defaults.
        try {
            String[] times = time.split(":");
            if (times.length == 2) {
                hour = Integer.parseInt(times[0]);
                minute = Integer.parseInt(times[1]);
            }
        } catch (Exception e) {
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(LiveScorePushSettings.this).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite an earlier setContentView.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setContentView(R.layout.dialog_time_layout);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        if (start_or_end == 0) {
            ((TextView)window.findViewById(R.id.start_or_end)).setText(R.string.start_time);
        } else {
            ((TextView)window.findViewById(R.id.start_or_end)).setText(R.string.end_time);
        }
        final TimePicker tp = (TimePicker)window.findViewById(R.id.my_time_picker);
        // 24-hour mode matches the "HH:mm" strings that are parsed above and written back below.
        tp.setIs24HourView(true);
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(minute);
        window.findViewById(R.id.setting_time_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // Values are zero-padded to two digits, so 9 and 5 become "09:05" and 14 and 30
                // stay "14:30".
                int hour;
                String t_hour;
                hour = tp.getCurrentHour();
                if (hour < 10) {
                    t_hour = "0" + tp.getCurrentHour();
                } else {
                    t_hour = String.valueOf(tp.getCurrentHour());
                }
                int minute;
                String t_minute;
                minute = tp.getCurrentMinute();
                if (minute < 10) {
                    t_minute = "0"  + tp.getCurrentMinute();
                } else {
                    t_minute = String.valueOf(tp.getCurrentMinute());
                }

                tv.setText(t_hour + ":" + t_minute);
				// Storing the text in myFree means reopening the dialog starts from the newly
				// picked time rather than the loaded one.
				if(start_or_end == 0){
					myFree.setStarttime(tv.getText().toString());
				}else{
					myFree.setEndtime(tv.getText().toString());
				}
                Logger.e(TAG, "开始时间==" + tv.getText().toString());
            }
        });

        window.findViewById(R.id.setting_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

	/**
	 * Sends every setting as a string inside one JSON object under "params", with action 116.
	 */
	private void submit() {
		Map<String,String> params=new HashMap<String,String>();
        params.put("action","116");
        JSONObject param=new JSONObject();
        try{
      	  // Push counts as open only if the master switch is on and at least one event type is on.
      	  // For example, open with all four events off is sent as "false", the same rule
      	  // initSettings uses to show the switch.
      	  param.put("isopen",String.valueOf(myFree.isopen()&&(myFree.isstart()||myFree.isend()||myFree.isgoal()||myFree.isred())));
      	  param.put("isstart",String.valueOf(myFree.isstart()));
      	  param.put("isend",String.valueOf(myFree.isend()));
      	  param.put("isgoal",String.valueOf(myFree.isgoal()));
		  param.put("isred", String.valueOf(myFree.isred()));
      	  param.put("istime",String.valueOf(myFree.istime()));
      	  // If either time is null, the exception is swallowed, the later keys are left out, and
      	  // the request is still sent.
      	  param.put("starttime",String.valueOf(myFree.getStarttime().toString()));
      	  param.put("endtime",String.valueOf(myFree.getEndtime().toString()));

        }
        catch(Exception e){}
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(AppContext.getInstance(), "LiveScorePushSettings", params, FreeBean.class, new HttpListener<FreeBean>() {
            @Override
            public void onSuccess(FreeBean freeBean) {
               // The cache receives myFree as edited, with its unadjusted isopen flag, and the
               // screen closes only on this path.
               LiveScorePushConfiger.getSingleInstance().write(myFree);
				finish();
            }

            @Override
            public void onCodeError(int errorCode, String errorMsg) {
                // On any failure the activity stays open with the user's edits kept, so saving can
                // be retried.
                AppUtils.showTip(LiveScorePushSettings.this,errorMsg);
            }

			@Override
			public void onException(Exception e) {
				AppUtils.showTip(LiveScorePushSettings.this,getString(R.string.exception_error));
			}

			@Override
			public void onVolleyError(VolleyError e) {
                AppUtils.showTip(LiveScorePushSettings.this,getString(R.string.network_error));
			}

        });
    }

    private void initData(){
		// Action 117 is sent with an empty JSON object as its params.
		Map<String,String> params=new HashMap<String,String>();
	      params.put("action","117");
	      JSONObject param=new JSONObject();
	      params.put("params", param.toString());
	      VolleyUtil.sendStringRequestByPost(this, "LiveScorePushSettings", params, FreeBean.class, new HttpListener<FreeBean>() {
	          @Override
	          public void onSuccess(FreeBean freeBean) {
                // The server reply both fills the screen and refreshes the local cache.
                FreeBean.Free free = freeBean.getData();
                initSettings(free);
                LiveScorePushConfiger.getSingleInstance().write(free);
	          }

	          // Exceptions and code errors leave the views at their layout defaults; only a
	          // network error falls back to the cache.
	          @Override
			public void onException(Exception e) {}

			@Override
			public void onVolleyError(VolleyError error) {
				FreeBean.Free free = LiveScorePushConfiger.getSingleInstance().read();
                initSettings(free);
			}

			@Override
			public void onCodeError(int errorCode, String errorMsg) {}
		});
    }

    /**
     * Mirrors a Free object into the checkboxes, the time labels and myFree.
     */
    private void initSettings(FreeBean.Free free){
		// The master switch is shown on only when isopen is set and at least one event flag is
		// set. For example, isopen true with all four flags false shows it off and hides the event
		// list.
		if(!free.isopen()||(!free.isstart()&&!free.isend()&&!free.isgoal()&&!free.isred())){
			live_settings_content.setVisibility(View.GONE);
			ck_matchevent.setChecked(false);
		}
		else {
			live_settings_content.setVisibility(View.VISIBLE);
			ck_matchevent.setChecked(true);
		}
		ck_matchstart.setChecked(free.isstart());
		ck_matchfinish.setChecked(free.isend());
		ck_matchgoal.setChecked(free.isgoal());
		ck_matchred.setChecked(free.isred());
		// These copies run after the setChecked calls above, so they overwrite whatever the
		// listener wrote. myFree therefore keeps the raw isopen even when the switch is shown off,
		// and submit derives the combined value again.
		myFree.setIsopen(free.isopen());
		myFree.setIstime(free.istime());
		myFree.setIsstart(free.isstart());
		myFree.setIsend(free.isend());
		myFree.setIsgoal(free.isgoal());
		myFree.setIsred(free.isred());

          if (free.istime()) {
				free_settings_content.setVisibility(View.VISIBLE);
              ck_free.setChecked(true);
          } else {
				free_settings_content.setVisibility(View.GONE);
              ck_free.setChecked(false);
          }
          // Times are shown exactly as received, with no reformatting.
          String start_t = free.getStarttime();
          String end_t = free.getEndtime();

		start_time.setText(start_t);
		myFree.setStarttime(start_t);

		end_time.setText(end_t);
		myFree.setEndtime(end_t);
	}

	/**
	 * Normalizes a time through parse and format with the same pattern; for example, "7:5" becomes
	 * "07:05". A parse failure returns an empty string.
	 */
	private String formatDate(String text) {

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");

		String date = "";
		try {
			Date d = sdf.parse(text);
			date = format.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking, paired with the end calls in onPause.
        MobclickAgent.onPageStart("LiveScorePushSettings");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LiveScorePushSettings");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * One listener shared by all six checkboxes, dispatching on view ID. It only updates myFree
     * and section visibility; nothing is sent until the save button is pressed.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener= new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                // The master switch hides the event list but leaves the four event flags
                // unchanged, so they come back as they were when it is turned on again.
                case R.id.ck_matchevent:
                    if(isChecked){
						live_settings_content.setVisibility(View.VISIBLE);
						
                    }else{
					live_settings_content.setVisibility(View.GONE);
					
                    }
					myFree.setIsopen(isChecked);
                    break;
                case R.id.ck_matchstart:
					myFree.setIsstart(isChecked);
                    break;
                case R.id.ck_matchfinish:
					myFree.setIsend(isChecked);
                    break;
                case R.id.ck_matchgoal:
					myFree.setIsgoal(isChecked);
                    break;
				case R.id.ck_matchred:
				myFree.setIsred(isChecked);
                    		break;
                // The time-range switch sets istime and shows or hides the time rows; the stored
                // times are kept either way.
                case R.id.ck_free:
                    if(isChecked){
						free_settings_content.setVisibility(View.VISIBLE);
						
                    }else{
						free_settings_content.setVisibility(View.GONE);
					
                    }
					myFree.setIstime(isChecked);
                    break;
            }
        }
    };

}
