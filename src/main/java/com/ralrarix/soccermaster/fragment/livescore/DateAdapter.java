/*
 * Turns an array of "yyyy-MM-dd" strings into list items, each showing the two-digit day of the
 * month above either a weekday or a month name taken from string-array resources. getView parses
 * the string at each position and formats its day, then fills the second line through dayForWeek
 * or dayForMonth depending on type. The caller marks one position through setSelectItem. That
 * position is drawn with white text on a rounded background, and every other one uses the normal
 * text color on a transparent background.
 */
package com.ralrarix.soccermaster.fragment.livescore;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期 适配器
 */

public class DateAdapter extends BaseAdapter{


    /**
     * Position drawn as selected. The initial -1 matches no position, so nothing is highlighted at
     * first.
     */
    private int selectItem = -1;
    private String[] mDateArray;
    private Context context;
    SimpleDateFormat dateTarget = new SimpleDateFormat("dd");
    SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared by every getView call rather than local to one, so each parse overwrites it.
     */
    Date dateTime = new Date();
    //0 显示星期，其他显示月份
    private int type = 0;
    private LayoutInflater mInflater;


    /**
     * A null dateArray is ignored. The inflater comes from the application instance, while context
     * is kept for the resource lookups in getView, dayForWeek and dayForMonth.
     */
    public DateAdapter(Context context, String[] dateArray, int type){
        if(dateArray != null){
            this.mDateArray = dateArray;
        }
        this.context = context;
        mInflater = (LayoutInflater) AppContext.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
    }


    /**
     * Null is ignored and the previous array stays. Nothing is redrawn here, so the list only
     * shows new data after the adapter is notified.
     */
    public void setDatas(String[] dateArray){
        if(dateArray != null){
            this.mDateArray = dateArray;
        }
    }

    /**
     * Only stores the position. The highlight moves when the list next calls getView, for example
     * after notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem){
        this.selectItem = selectItem;
    }

    public int getSelectItem(){
        return selectItem;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return mDateArray.length;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        TextView date;
        TextView weeks;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 每次都重新创建条目视图
        if (true) {
            convertView = mInflater.inflate(R.layout.live_score_date_item, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.item_date);
            holder.weeks = (TextView) convertView.findViewById(R.id.item_weeks);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // On a ParseException the stack trace is printed and dateTime keeps the date from the
        // previous parse (or the construction time), so that date is shown for this item.
        try {
            dateTime = dateFm.parse(mDateArray[position]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.date.setText(dateTarget.format(dateTime));

        if(type == 0){
            holder.weeks.setText(dayForWeek(dateTime));
        }else{
            holder.weeks.setText(dayForMonth(dateTime));
        }

        if(position == selectItem){
            holder.date.setTextColor(Color.WHITE);
            holder.weeks.setTextColor(Color.WHITE);
            convertView.setBackgroundResource(R.drawable.live_score_round_date_item_bg);
        }else{
            holder.date.setTextColor(context.getResources().getColor(R.color.odds_txt_color));
            holder.weeks.setTextColor(context.getResources().getColor(R.color.odds_txt_color));
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * 获取日期是周几
     */
    public String dayForWeek(Date date) {
        // Calendar numbers Sunday 1 through Saturday 7, and the next lines shift this to Monday 1
        // through Sunday 7. Wednesday (4) becomes 3 and reads weeks[2]; Sunday (1) becomes 7 and
        // reads weeks[6], so entry 0 of the resource is used for Monday.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayForWeek = 0;
        if (c.get(Calendar.DAY_OF_WEEK) == 1)
            dayForWeek = 7;
        else
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;

        String week = "";
        String[] weeks = context.getResources().getStringArray(R.array.weeks);
        // A resource array with fewer than seven entries yields an empty label instead of an index
        // error.
        if (weeks != null && weeks.length >= 7) {
            switch (dayForWeek) {
            case 1:
                week = weeks[0];
                break;
            case 2:
                week = weeks[1];
                break;
            case 3:
                week = weeks[2];
                break;
            case 4:
                week = weeks[3];
                break;
            case 5:
                week = weeks[4];
                break;
            case 6:
                week = weeks[5];
                break;
            case 7:
                week = weeks[6];
                break;
            default:
                week = "";
            }
        }
        return week;
    }


    /**
     * Calendar.MONTH is zero-based, so January reads months[0] and December months[11]. A resource
     * with fewer than twelve entries gives an empty string.
     */
    public String dayForMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        String month = "";
        int monthIndex = c.get(Calendar.MONTH);
        String[] months = context.getResources().getStringArray(R.array.months);
        if (months != null && months.length >= 12) {
            month = months[monthIndex];
        }
        return month;
    }
}
