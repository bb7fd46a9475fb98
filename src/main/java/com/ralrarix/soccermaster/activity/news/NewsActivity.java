/*
 * Shows a pull-to-refresh news list for one column, whose int id comes from the fragment
 * arguments, and opens a detail, carousel or web page when a row is tapped. onCreate sets up
 * per-fragment state: image sizes worked out from the screen width, and today's list of read ids
 * kept in SharedPreferences. onCreateView supplies an empty container; loadData posts the request
 * through VolleyUtil. Its success callback fills newsList and calls updateUiSuccess, which builds
 * the list view once through initMainView and after that only notifies the adapter. The fields
 * freshtype, maxnewsid and newsList are shared by the request callbacks, the refresh listener and
 * the adapter, so a pull must set freshtype (and maxnewsid for a pull-down) before it calls
 * loadData.
 */
package com.ralrarix.soccermaster.activity.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;
import com.ralrarix.soccermaster.bean.NewsListBean;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.PullToRefresh.ILoadingLayout;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshBase;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Fragment and must be created with arguments holding an int under "id"; onCreate reads
 * them with no null check.
 */
public class NewsActivity extends Fragment {
    /**
     * Passed to VolleyUtil as the tag of every request this list sends.
     */
    private String TAG = "NewsActivity";
    /**
     * 栏目ID
     */
    private int id;
    /**
     * 活动上下文对象
     */
    private Context context;
    /**
     * 主视图加载页面布局控件对象
     */
    private LayoutInflater inflater;
    /**
     * 主要内容容器对象
     */
    private LinearLayout containerView;
    /**
     * 主要内容视图对象
     */
    private View mMainView;
    /**
     * Header (pull-down) and footer (pull-up) label proxies; both are null until initMainView
     * runs, and updateUiSuccess touches startLabels only once mMainView exists.
     */
    ILoadingLayout startLabels;
    ILoadingLayout endLabels;
    /**
     * 下拉刷新控件
     */
    PullToRefreshListView mPullToRefreshListView;
    /**
     * The inner ListView of mPullToRefreshListView, which holds the adapter.
     */
    ListView mListView;
    private View moreView;
    private Activity mActivityContext;
    // ===========================================
    private NewsListAdapter newsListAdapter;
    // =========数据======================================
    /**
     * 刷新类型
     */
    private int freshtype = 0;
    /**
     * 最大新闻列表ID
     */
    private int maxnewsid = 0;
    /**
     * 当前页码
     */
    private int pageno = 1;
    private String types = "1";
    /**
     * Pixel sizes for row images, worked out once in onCreate from the screen width; big images
     * are used by list types 2, 4 and 5, small ones by types 1 and 3.
     */
    private int bigImgWidth;
    private int bigImgHeight;
    private int smallImgWidth;
    private int smallImgHeight;
    private int lastItem;
    /**
     * Parses only the leading date part, so a "yyyy-MM-dd HH:mm:ss" create time parses to midnight
     * of its day; the helpers rely on this to compare days and ignore times.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
    /**
     * Ids read today, held as a comma-wrapped string such as ",12,34,", so that searching for
     * ",12," matches id 12 but not 112.
     */
    private String readedlist;
    /**
     * 外露图片显示选项
     */
    private static DisplayImageOptions NEWS_PIC_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.news_default_small).// 设置图片下载期间显示的图片
                    showImageForEmptyUri(R.drawable.news_default_small).// 设置图片Uri为空或错误时显示的图片
                    showImageOnFail(R.drawable.news_default_small).// 设置图片加载或解码过程中发生错误显示的图片
                    resetViewBeforeLoading(true).// 设置图片在下载前是否重置，复位
                    delayBeforeLoading(10).cacheInMemory(true).
                    // 设置下载的图片是否缓存在内存中
                    cacheOnDisc(true).considerExifParams(true).// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    imageScaleType(ImageScaleType.IN_SAMPLE_INT).// 设置图片以如何的编码方式显示
                    bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
    /**
     * Same settings as NEWS_PIC_OPTIONS but with the big placeholder; used for the full-width
     * images of list types 2, 4 and 5.
     */
    private static DisplayImageOptions NEWS_PIC_OPTIONS2 = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.news_default_big).// 设置图片下载期间显示的图片
                    showImageForEmptyUri(R.drawable.news_default_big).// 设置图片Uri为空或错误时显示的图片
                    showImageOnFail(R.drawable.news_default_big).// 设置图片加载或解码过程中发生错误显示的图片
                    resetViewBeforeLoading(true).// 设置图片在下载前是否重置，复位
                    delayBeforeLoading(10).cacheInMemory(true).
                    // 设置下载的图片是否缓存在内存中
                    cacheOnDisc(true).considerExifParams(true).// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    imageScaleType(ImageScaleType.IN_SAMPLE_INT).// 设置图片以如何的编码方式显示
                    bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
    /**
     * Becomes true after the first successful load; later onCreateView calls on the same instance
     * rebuild the list from newsList with no new request.
     */
    private boolean isShow = false;
    //========================= 实现方法 ===========================//

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and carry "id"; it is sent as clltypeid in every
        // request.
        this.id =getArguments().getInt("id");
        this.context = this.getActivity();
        this.mActivityContext = getActivity();

        // Read once per fragment instance; if the stored date is not today, GetReadedList clears
        // the stored list first.
        readedlist = GetReadedList();
        freshtype = 0;
        maxnewsid = 0;
        // These need context, so they must run after it is set above.
        bigImgWidth = getBigWidth();
        bigImgHeight = getBigHeight();
        smallImgWidth = getSmallWidth();
        smallImgHeight = getSmallHeight();
        // Created before any request so that the adapter and the error callback never see a null
        // list.
        newsList = new ArrayList<NewsListBean.DataList>();
// 初始化ImageLoader
        AppContext.getInstance().initImageLoader(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("tester","onCreateView");
        // The previous main view belonged to the previous container, so clearing it makes
        // updateUiSuccess go through initMainView and build the list again inside the new
        // container.
        mMainView = null;
        containerView = (LinearLayout) inflater.inflate(R.layout.activity_news, null);
        this.inflater = inflater;
        // On first creation the container stays empty until the request returns; afterwards the
        // cached rows are shown at once.
        if(!isShow){
            loadData();
        }else{
            updateUiSuccess();
        }
        return containerView;
    }
    /**
     * 加载数据
     */
    private void loadData() {
        // The body is form fields: "action" plus "params", a JSON string. pagesize is fixed at 20,
        // and pageno stays 1 in this class, so paging depends on freshtype and maxnewsid.
        Map<String, String> params = new HashMap<String, String>();
        JSONObject param = new JSONObject();
        try {
            param.put("categoryid", 1);
            param.put("clltypeid", this.id);
            param.put("maxnewsid", this.maxnewsid);
            param.put("freshtype", this.freshtype);
            param.put("pageno", this.pageno);
            param.put("pagesize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "502");
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(context, TAG, params, NewsListBean.class,
                new HttpListener<NewsListBean>() {
                    @Override
                    public void onSuccess(NewsListBean result) {
                        // A full refresh (freshtype 0) swaps in a new list. The adapter reads the
                        // newsList field each time rather than a saved reference, so it sees the
                        // new list.
                        if (freshtype == 0) {
                            newsList = new ArrayList<NewsListBean.DataList>();
                        }
                        // Appends the rows in the order the server sends them; getData() and
                        // getItem() must be non-null or this throws.
                        for (int i = 0; i < result.getData().getItem().size(); i++) {
                            newsList.add(result.getData().getItem().get(i));
                        }
                        if (newsList.size() > 0) {
                            // The id of the last row, e.g. 101 when the rows run from 120 down to
                            // 101, goes out as maxnewsid on the next pull-up; a pull-down resets
                            // it to 0.
                            maxnewsid = newsList.get(newsList.size() - 1).getId();
                        }
                        // Runs before isShow is set, so a throw while building the view leaves
                        // isShow false.
                        updateUiSuccess();
                        isShow = true;
                    }

                    @Override
                    public void onCodeError(int code, String msg) {
                        // A server error code is handled the same way as a network failure.
                        onVolleyError(null);
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        // The error page replaces the content only when a full refresh fails with
                        // nothing to show. A failed append leaves the current rows in place and
                        // stops the pull spinner.
                        if (freshtype == 0 && newsList.size() == 0) {
                            // netErro takes the list out of the container, so the next success
                            // must rebuild it rather than just notify the adapter.
                            mMainView = null;
                            netErro();
                        } else if (mPullToRefreshListView != null) {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        // Any other exception during the request is also handled as a network
                        // failure.
                        onVolleyError(null);
                    }
                });
    }
    /**
     * 数据获取成功后
     */
    private void updateUiSuccess() {
        // Both fields are set only by initMainView; until then there is no list to refresh, so the
        // view is built instead.
        if (mMainView != null && newsListAdapter != null) {
            // Only a full refresh updates the last-update time shown in the header.
            if (freshtype == 0) {
                SimpleDateFormat dfUpdate = new SimpleDateFormat("HH:mm:ss");
                startLabels.setReleaseLabel(Html.fromHtml("放开刷新...<br/>最后更新："+dfUpdate.format(new Date())));
            }
            newsListAdapter.notifyDataSetChanged();
            // Stops the header or footer spinner left running by the pull that started this load.
            mPullToRefreshListView.onRefreshComplete();
        }else{
            initMainView();
        }
    }

    /**
     * 初始化主页面
     */
    private void initMainView() {
        // Inflating with a null parent drops the layout's root size, so match_parent is set again
        // on the next line.
        mMainView = inflater.inflate(R.layout.activity_news_list, null);
        mMainView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        mPullToRefreshListView = (PullToRefreshListView) mMainView.findViewById(R.id.news_pullrefresh_list);
        // BOTH turns on the pull-down refresh and the pull-up load handled by the listener below.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        //listview item之间的分割线为null,相当于官方setDividerHeight(0)
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        // listview的item点击效果
        mPullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        // (true, false) gives the header labels, (false, true) the footer labels.
        startLabels = mPullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel(Html.fromHtml("放开刷新..."));
        endLabels = mPullToRefreshListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
        // The adapter ignores the list passed here and reads newsList directly.
        newsListAdapter = new NewsListAdapter(getActivity(), newsList);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(newsListAdapter);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A pull-down starts again from the top: the list is replaced on success
                        // and maxnewsid goes back to 0.
                        freshtype = 0;
                        maxnewsid = 0;
                        loadData();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A pull-up keeps maxnewsid, so the server gets the id of the last row
                        // shown and the result is appended.
                        freshtype = 2;
                        loadData();
                    }
                });
        // Sets the first update time to when the view is built.
        SimpleDateFormat dfUpdate = new SimpleDateFormat("HH:mm:ss");
        startLabels.setReleaseLabel(Html
                .fromHtml("放开刷新...<br/>最后更新："+dfUpdate.format(new Date())));
        // Swaps out whatever the container held before: nothing, the error page or the loading
        // view.
        containerView.removeAllViews();
        containerView.addView(mMainView);
    }
    /**
     * 网络失败／点击重新加载／重新请求后载入动画
     */
    private void netErro() {
        // Both views are inflated now; the loading view is shown only once the retry button is
        // tapped.
        final View loadView = inflater.inflate(R.layout.loading_view, null);
        loadView.setLayoutParams(new LinearLayout.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        final View netErroView = inflater.inflate(R.layout.page_net_erro,
                null);
        Button reloadBtn = (Button) netErroView
                .findViewById(R.id.reload_btn);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current freshtype and maxnewsid, which after a failed first
                // load are still 0 and 0.
                if(containerView != null){
                    containerView.removeAllViews();
                    containerView.addView(loadView);
                    loadData();
                }
            }
        });
        // The error page takes the whole container, hiding any list that was there.
        if(containerView != null) {
            containerView.removeAllViews();
            containerView.addView(netErroView);
        }
    }
    /**
     * Returns the day as "yyyy-MM-dd" followed by its Chinese weekday name, or "" if the text
     * cannot be parsed.
     */
    private String ShowDateLeft(String date){
        Date d1 = null;
        try {
            d1 = dayFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三",
                "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(d1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index
        // from 0 to 6 into weekDays.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return dayFormat.format(d1) + " " + weekDays[w];
    }
    /**
     * A date header shows on the first row and wherever a row's day differs from the row above.
     * Rows from the same day are grouped only if the server returns them in date order. A row
     * whose date, or the date above it, cannot be read shows no header.
     */
    private boolean IsShowDate(int position){
        boolean ret = false;
        if(position == 0){
            return true;
        }
        String date1 = newsList.get(position).getCreatetime();
        String date2 = newsList.get(position-1).getCreatetime();
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = dayFormat.parse(date1);
            d2 = dayFormat.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            return ret;
        }
        // Both values are already midnight of their day, so comparing the formatted strings
        // compares only the calendar days.
        if(!dayFormat.format(d1).equals(dayFormat.format(d2))){
            ret = true;
        }
        return ret;
    }
    /**
     * The full screen width in pixels is the width of the big images.
     */
    private int getBigWidth(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    private int getBigHeight(){
        // Half the width gives a 2:1 image, e.g. 1080 wide gives 540 high.
        return getBigWidth()/2;
    }
    private int getSmallWidth(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        float scale = context.getResources().getDisplayMetrics().density;
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        // Takes 13dp off each side of the screen and splits the rest into three; at 1080px and
        // density 3 that is (1080 - 78) / 3 = 334.
        return (int)((mScreenWidth - 13*2*scale)/3);
    }
    private int getSmallHeight(){
        // 70 percent of the small width in integer maths, e.g. 334 * 7 / 10 = 233.
        return getSmallWidth()*7/10;
    }
    /**
     * Returns "今天" when the date falls on the device's current day, and "" for any other day or
     * when the text cannot be parsed.
     */
    private String ShowDateRight(String date){
        String ret = "";
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = dayFormat.parse(date);
            d2 = new Date();
        } catch (ParseException e) {
            e.printStackTrace();
            return ret;
        }
        if(dayFormat.format(d1).equals(dayFormat.format(d2))){
            return "今天";
        }
        return ret;
    }
    private String GetDurationShow(int duration){
        return String.valueOf(duration);
    }
    /**
     * Shows "刚刚" under 10 minutes, "N分钟前" from 10 to 59 minutes, and the create time as HH:mm
     * after that. For example, 25 minutes ago gives "25分钟前" and three hours ago gives its clock
     * time. A future time gives a negative difference and so "刚刚"; text that cannot be parsed
     * gives "".
     */
    private String GetDateShow(String date){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
        String s = "";
        try {
            // Formatting and parsing the current time again drops its milliseconds, so both sides
            // are compared to the second.
            Date d1 = df.parse(df.format(new Date()));
            Date d2 = df.parse(date);
            long minus = (d1.getTime() - d2.getTime())/60000;
            if(minus<10){
                s = "刚刚";
            }else if(minus<60){
                s = minus + "分钟前";
            }else{
                s = df2.format(df.parse(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Keeps the read list for one day only: when the stored date is empty or is not today, it
     * stores "," with today's date and returns ","; otherwise it returns the stored list
     * unchanged.
     */
    private String GetReadedList(){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("NewsReaded",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        String defaultStr = ",";
        String newslist = mySharedPreferences.getString("idlist", defaultStr);
        String datestr = mySharedPreferences.getString("date", "");
        if(datestr.trim().equals("") || datestr.trim().isEmpty()){
            editor = mySharedPreferences.edit();
            editor.putString("idlist", defaultStr);
            editor.putString("date", dayFormat.format(new Date()));
            editor.commit();
        }else{
            if(datestr.equals(dayFormat.format(new Date()))){
                defaultStr = newslist;
            }else{
                editor = mySharedPreferences.edit();
                editor.putString("idlist", defaultStr);
                editor.putString("date", dayFormat.format(new Date()));
                editor.commit();
            }
        }
        return defaultStr;
    }
    /**
     * Adds the id to the in-memory and stored list only when it is not already there, e.g. ",12,"
     * becomes ",12,34,", and stamps today's date. commit writes synchronously.
     */
    private void SetReadedList(int id){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("NewsReaded",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        if(readedlist.indexOf(","+id+",")==-1){
            readedlist = readedlist + id + ",";
            editor.putString("idlist", readedlist);
            editor.putString("date", dayFormat.format(new Date()));
        }
        editor.commit();
    }
    /**
     * Views of one row; those that the row's layout does not have stay null. For example, replay
     * is set only for list type 4, and image2 and image3 only for type 3.
     */
    private class HoldView {
        public TextView title;
        public TextView comment;
        public TextView date;
        public TextView replay;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public TextView dateLeft;
        public TextView dateRight;
        public RelativeLayout layoutDate;
    }
    /**
     * 新闻列表数据信息
     */
    private ArrayList<NewsListBean.DataList> newsList;

    /**
     * Reads the outer newsList on every call, so replacing that list in loadData needs no change
     * here.
     */
    class NewsListAdapter extends BaseAdapter {

        private Context mcontext;

        public NewsListAdapter(Context context, ArrayList<NewsListBean.DataList> list) {
            mcontext = context;
        }

        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldView holder = null;
            // Layouts by list type: 0 uses item1 and looks up no image; 1 uses item2 with one
            // small image; 2 and 5 use item3 with one big image; 3 uses item4 with three small
            // images; 4 uses item5 with a big image and a replay count.
            final int listtype = newsList.get(position).getListtype();
            // Item types use different layouts, so each row is always inflated afresh
            if (true) {
                holder = new HoldView();
                switch (listtype) {
                    case 0:
                        convertView = LayoutInflater.from(mcontext).inflate(
                                R.layout.news_item1_layout, null);
                        break;
                    case 2:
                    case 5:
                        convertView = LayoutInflater.from(mcontext).inflate(
                                R.layout.news_item3_layout, null);
                        holder.image1 = (ImageView) convertView
                                .findViewById(R.id.item_img);
                        break;
                    case 4:
                        convertView = LayoutInflater.from(mcontext).inflate(
                                R.layout.news_item5_layout, null);
                        holder.replay = (TextView) convertView
                                .findViewById(R.id.item_replay);
                        holder.image1 = (ImageView) convertView
                                .findViewById(R.id.item_img);
                        break;
                    case 1:
                        convertView = LayoutInflater.from(mcontext).inflate(
                                R.layout.news_item2_layout, null);
                        holder.image1 = (ImageView) convertView
                                .findViewById(R.id.item_img);
                        break;
                    case 3:
                        convertView = LayoutInflater.from(mcontext).inflate(
                                R.layout.news_item4_layout, null);
                        holder.image1 = (ImageView) convertView
                                .findViewById(R.id.item_img1);
                        holder.image2 = (ImageView) convertView
                                .findViewById(R.id.item_img2);
                        holder.image3 = (ImageView) convertView
                                .findViewById(R.id.item_img3);
                        break;

                    default:
                        break;
                }
                // These six ids are used below for every row, so each item layout must contain
                // them.
                holder.title = (TextView) convertView
                        .findViewById(R.id.item_title);
                holder.comment = (TextView) convertView
                        .findViewById(R.id.item_comment);
                holder.date = (TextView) convertView
                        .findViewById(R.id.item_date);
                holder.layoutDate = (RelativeLayout)convertView
                        .findViewById(R.id.item_layout_date);
                holder.dateLeft = (TextView) convertView
                        .findViewById(R.id.item_date_left);
                holder.dateRight = (TextView) convertView
                        .findViewById(R.id.item_date_right);
            } else {
                holder = (HoldView) convertView.getTag();
            }
            // Every row fills in its date header; IsShowDate then decides whether the header is
            // visible.
            holder.dateLeft.setText(ShowDateLeft(newsList.get(position).getCreatetime()));
            holder.dateRight.setText(ShowDateRight(newsList.get(position).getCreatetime()));
            if(IsShowDate(position)){
                holder.layoutDate.setVisibility(View.VISIBLE);
            }else{
                holder.layoutDate.setVisibility(View.GONE);
            }
            // Ids from today's read list get the selected title colour.
            if(readedlist.indexOf(","+newsList.get(position).getId()+",")>=0){
                holder.title.setTextColor(getResources().getColor(R.color.news_item_title_selected));
            }
            // Titles are rendered as HTML.
            holder.title.setText(Html.fromHtml(newsList.get(position).getTitle()));
            holder.date.setText(GetDateShow(newsList.get(position).getCreatetime()));
            holder.comment.setText(newsList.get(position).getReplycount()+" 跟帖");
            // Each image view is sized before loading starts, so the placeholder already takes the
            // final size; an empty image list leaves the layout's own size and no image.
            switch (listtype) {
                case 1:
                    if (newsList.get(position).getImglist().size() > 0) {
                        ViewGroup.LayoutParams para = holder.image1.getLayoutParams();
                        para.height = smallImgHeight;
                        para.width = smallImgWidth;
                        holder.image1.setLayoutParams(para);
                        ImageLoader.getInstance().displayImage(
                                newsList.get(position).getImglist().get(0).getImgthumbnailurl(),
                                holder.image1, NEWS_PIC_OPTIONS);
                    }
                    break;
                case 2:
                case 5:
                    if (newsList.get(position).getImglist().size() > 0) {
                        ViewGroup.LayoutParams para = holder.image1.getLayoutParams();
                        para.width = bigImgWidth;
                        para.height = bigImgHeight;
                        holder.image1.setLayoutParams(para);
                        ImageLoader.getInstance().displayImage(
                                newsList.get(position).getImglist().get(0).getImgthumbnailurl(),
                                holder.image1, NEWS_PIC_OPTIONS2);
                    }
                    break;
                case 3:
                    if (newsList.get(position).getImglist().size() > 0) {
                        ViewGroup.LayoutParams para = holder.image1.getLayoutParams();
                        para.height = smallImgHeight;
                        para.width = smallImgWidth;
                        holder.image1.setLayoutParams(para);
                        ImageLoader.getInstance().displayImage(
                                newsList.get(position).getImglist().get(0).getImgthumbnailurl(),
                                holder.image1, NEWS_PIC_OPTIONS);
                    }
                    if (newsList.get(position).getImglist().size() > 1) {
                        ViewGroup.LayoutParams para = holder.image2.getLayoutParams();
                        para.height = smallImgHeight;
                        para.width = smallImgWidth;
                        holder.image2.setLayoutParams(para);
                        ImageLoader.getInstance().displayImage(
                                newsList.get(position).getImglist().get(1).getImgthumbnailurl(),
                                holder.image2, NEWS_PIC_OPTIONS);
                    }
                    if (newsList.get(position).getImglist().size() > 2) {

                        ViewGroup.LayoutParams para = holder.image3.getLayoutParams();
                        para.height = smallImgHeight;
                        para.width = smallImgWidth;
                        holder.image3.setLayoutParams(para);
                        ImageLoader.getInstance().displayImage(
                                newsList.get(position).getImglist().get(2).getImgthumbnailurl(),
                                holder.image3, NEWS_PIC_OPTIONS);
                    }
                    break;
                case 4:
                    // For type 4 the date field shows the duration in place of the time set above,
                    // and replay shows the read count.
                    holder.date.setText(newsList.get(position).getDuration());
                    holder.replay.setText(String.valueOf(newsList.get(position).getReadcount()));
                    if (newsList.get(position).getImglist().size() > 0) {
                        ViewGroup.LayoutParams para = holder.image1.getLayoutParams();
                        para.width = bigImgWidth;
                        para.height = bigImgHeight;
                        holder.image1.setLayoutParams(para);
                        ImageLoader.getInstance().displayImage(
                                newsList.get(position).getImglist().get(0).getImgthumbnailurl(),
                                holder.image1, NEWS_PIC_OPTIONS2);
                    }
                    break;
                default:
                    break;
            }
            // Acts only on ACTION_UP and returns true for every event, so this listener takes all
            // touches on the row.
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reads the row at touch time through the captured position, so it uses
                    // whatever newsList holds at that moment.
                    int typeid = newsList.get(position).getTypeId();
                    int listtype = newsList.get(position).getListtype();
                    switch (event.getAction()) {//获取事件类型
                        case MotionEvent.ACTION_UP:
                            Intent intent = new Intent(
                                    context, NewsDetailActivity.class);
                            if (typeid == 999) {// 999为轮播图特殊标志，不是正常新闻ID
                                intent = new Intent(context,
                                        CarouselFigureActivity.class);
                            } else if (listtype == 5) {
                                intent = new Intent(context,
                                        WebPageActivity.class);
                            }

                            // A typeid of 999 opens the carousel even when listtype is 5, but a
                            // listtype of 5 still puts its extras on the intent itself rather than
                            // in a Bundle.
                            if (listtype == 5) {
                                intent.putExtra("id", newsList.get(position).getId());
                                intent.putExtra("url", String.format(HttpConfig.INFORMATION_NEWS_SUBJECT, newsList.get(position).getId()));
                                intent.putExtra("title", newsList.get(position).getTitle());
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", newsList.get(position).getId());
                                bundle.putInt("comment", newsList.get(position).getReplycount());
                                bundle.putString("url", String.format(HttpConfig.INFORMATION_NEWS_DETAIL_DETAIL, newsList.get(position).getId()));
                                bundle.putString("title", newsList.get(position).getTitle());
                                intent.putExtras(bundle);
                            }
                            // Recolours the title at once; SetReadedList stores the id so that
                            // later binds colour it too.
                            TextView titleView = (TextView) v.findViewById(R.id.item_title);
                            titleView.setTextColor(getResources().getColor(R.color.news_item_title_selected));
                            SetReadedList(newsList.get(position).getId());
                            startActivity(intent);
                            break;
                    }
                    return true;
                }
            });
            return convertView;
        }

    }
}
