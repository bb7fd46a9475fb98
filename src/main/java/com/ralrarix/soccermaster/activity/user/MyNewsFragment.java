/*
 * Shows a paged news list fetched by POST requests and lets the user mark, open and delete items.
 * loadData sends the current pageno. Its callback reads freshtype and pageno at reply time: it
 * clears or appends to newsList, then updateUiSuccess, nodataCustom or netErro puts one view
 * inside _RootView. Pull-down, onResume and a successful login reset to page one. Pull-up advances
 * pageno, and a failed load-more steps it back. The adapter reads newsList and readedlist
 * directly, so delete, logout and read marking all act through that shared state.
 */
package com.ralrarix.soccermaster.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.ralrarix.soccermaster.activity.news.CarouselFigureActivity;
import com.ralrarix.soccermaster.activity.news.NewsDetailActivity;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.BaseBean;
import com.ralrarix.soccermaster.bean.NewsListBean;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.Logger;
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

public class MyNewsFragment extends BaseFragment implements LoginProxy.LoginCallback {
	
	public static final String TAG = "MyNewsFragment";
    /**
     * Options for small thumbnails: the small placeholder stands in while loading, for an empty
     * URI and on failure. Images are cached in memory and on disk, subsampled by an integer factor
     * and decoded as RGB_565, which uses two bytes per pixel.
     */
    private static DisplayImageOptions NEWS_PIC_OPTIONS = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.news_default_small)
    		.showImageForEmptyUri(R.drawable.news_default_small)
            .showImageOnFail(R.drawable.news_default_small)
            .resetViewBeforeLoading(true)
            .delayBeforeLoading(10)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Same settings as the small options but with the big placeholder; rows of listtype 2 and 4
     * use these.
     */
    private static DisplayImageOptions NEWS_PIC_OPTIONS2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.news_default_big)
    		.showImageForEmptyUri(R.drawable.news_default_big)
            .showImageOnFail(R.drawable.news_default_big)
            .resetViewBeforeLoading(true)
            .delayBeforeLoading(10)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    
    /**
     * Holds exactly one child at a time, swapped among the list layout, the no-data view, the
     * network error page and the loading view.
     */
    private ViewGroup _RootView;
    /**
     * Null means the list layout must be rebuilt by initMainView on the next successful load.
     */
    private View mMainView;
    private LayoutInflater inflater;//视图容器  
    
    /**
     * One-based page number sent to the server; pull-up raises it before the request and a failed
     * load-more lowers it again.
     */
    private int pageno = 1;
    /**
     * Read by every load callback to decide whether the reply replaces the list or is appended to
     * it.
     */
    private int freshtype = 1; //1=刷新，2=加载  
    /**
     * Backing data of the adapter, changed by loads, deletes and logout; after each change the
     * adapter must be notified or rebuilt.
     */
    private ArrayList<NewsListBean.DataList> newsList = new ArrayList<>();  
    private ListView mListView;
    PullToRefreshListView mPullToRefreshListView;
    private NewsListAdapter newsListAdapter;
    /**
     * parse reads only the leading day part of a createtime string, so a value with a trailing
     * time parses to midnight of that day.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
    /**
     * Ids are kept between commas with a leading and a trailing comma, so ",5,12," contains ",12,"
     * but not ",2,"; this lets a plain indexOf match whole ids only.
     */
    private String readedlist;//新闻已读列表
    /**
     * Pixel sizes computed once in onCreate and applied to every image row in getView.
     */
    private int bigImgWidth,bigImgHeight,smallImgWidth,smallImgHeight;
    ILoadingLayout startLabels,endLabels;//自定义下拉刷新文字
    View nodataCustomView;
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// A new root is inflated here, so the old list layout is dropped and the first successful
    	// load builds a fresh one.
    	mMainView = null;
        this.inflater = inflater;
		_RootView = (ViewGroup) inflater.inflate(R.layout.activity_news, null);
		// The no-data view is inflated once for each view (onDestroyView drops the old one with
		// its root). Its params center it inside a RelativeLayout parent.
		if(nodataCustomView == null){ //第一次加载没有数据时的视图   
			nodataCustomView = inflater.inflate(R.layout.no_data_layout, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(  
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			nodataCustomView.setLayoutParams(layoutParams);
		}
        // Paired with unRegisterCallback in onDestroyView, so login events reach this fragment
        // only while its view exists.
        LoginProxy.getInstance(getActivity()).registerCallback(this);
		return _RootView;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The read list and image sizes are cached once; getView uses these fields for every row.
        readedlist = GetReadedList();//获取当天已读新闻的列表
        bigImgWidth = getBigWidth();
        bigImgHeight = getBigHeight();
        smallImgWidth = getSmallWidth();
        smallImgHeight = getSmallHeight();
        // The loader must be set up before any getView call uses ImageLoader.getInstance().
        AppContext.getInstance().initImageLoader(getActivity());
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from a detail screen, reloads page one and replaces the
        // list.
        freshtype = 1;
        pageno = 1;
        loadData();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next onCreateView inflates a new no-data view along with the new root.
        nodataCustomView = null;
        LoginProxy.getInstance(getActivity()).unRegisterCallback(this);
    }
    
    /** 
     * 加载数据 
     */
    private void loadData() {
        // The form body has two fields: "action" and "params", the second a JSON string with type
        // 3, the page number and a page size of 10.
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
			param.put("type", 3);
			param.put("pageno", pageno);
			param.put("pagesize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("action", "108");
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(getActivity(), TAG, params,
				NewsListBean.class, new HttpListener<NewsListBean>() {
					@Override
					public void onSuccess(NewsListBean newsListBean) {
						// A reload replaces the list; a load-more (freshtype 2) keeps what is
						// shown and appends the new page.
						if(freshtype == 1){
							newsList.clear();
						}
						// Items are appended in server order. updateUiSuccess then either builds
						// the list layout or refreshes the existing one.
						if(newsListBean.getData().getItem().size() > 0){
							ArrayList<NewsListBean.DataList> tempList = new ArrayList<NewsListBean.DataList>();  
			    			for (int i = 0; i < newsListBean.getData().getItem().size(); i++) {
			    				tempList.add(newsListBean.getData().getItem().get(i));
			    			}
			    			newsList.addAll(tempList);
			    			updateUiSuccess();
						}else{
							// An empty load-more leaves the list and pageno as they are.
							if(freshtype == 1){//第一次请求就没数据时,显示自定义的无数据视图
								nodataCustom();
							}
						}
						// The null check is needed because the pull list exists only after
						// initMainView has run once.
						if(mPullToRefreshListView != null){
							mPullToRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onCodeError(int code, String msg) {
						// A failed load-more asks for the same page next time.
						if(freshtype == 2){
							pageno--;
						}
						if(mPullToRefreshListView != null){
							mPullToRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onVolleyError(VolleyError volleyError) {
						// The error page replaces the view only when a reload fails with nothing
						// to show. Clearing mMainView forces a rebuild on the next success,
						// because the list layout was just removed from the root.
						if(freshtype == 1 && newsList.size() == 0){
							mMainView = null;
							netErro();
						}
						if(freshtype == 2){
							pageno--;
						}
						if(mPullToRefreshListView != null){
							mPullToRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onException(Exception e) {
						// Only ends the refresh animation; pageno and the shown view stay
						// unchanged.
						if(mPullToRefreshListView != null){
							mPullToRefreshListView.onRefreshComplete();
						}
					}
		});
    }
    
    /*
     * 数据请求成功后按当前情况更新视图
     */
    private void updateUiSuccess(){
    	// A rebuild happens on the first success or after the error page cleared mMainView.
    	// Otherwise the existing layout is put back, since the root may be showing the loading or
    	// no-data view, and the adapter is notified.
    	if(mMainView == null || newsListAdapter == null){
    		initMainView();
        }else{
        	if(freshtype == 1){
        		SimpleDateFormat dfUpdate = new SimpleDateFormat("HH:mm:ss");
            	// Only a reload updates the "last updated" time in the pull-down label, formatted
            	// as HH:mm:ss.
            	startLabels.setReleaseLabel(Html.fromHtml("放开刷新...<br/>最后更新："+dfUpdate.format(new Date())));
           }
    		_RootView.removeAllViews();
            _RootView.addView(mMainView);
        	newsListAdapter.notifyDataSetChanged();
    		mPullToRefreshListView.onRefreshComplete();
        }
    }
    /**
     *第一次请求就没数据
     */
    private void nodataCustom(){
    	//此处避免空数据时下拉刷新，故与无视图相同去处理
    	if(_RootView != null){
    		// From this view only onResume or a successful login calls loadData again.
    		_RootView.removeAllViews();
            _RootView.addView(nodataCustomView);
    	}
    	
    }
    /*
     * 无网络连接情况
     */
    private void netErro(){
    	//无网络情况下视图
    	View loadView = inflater.inflate(R.layout.loading_view,null);
    	// The loading view is built now but shown only when the retry button is pressed.
    	loadView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View netErroView = inflater.inflate(R.layout.page_net_erro, null);
        Button reloadBtn = (Button) netErroView.findViewById(R.id.reload_btn);
        // The retry reuses freshtype and pageno as they stand, which after a failed reload means
        // page one.
        reloadBtn.setOnClickListener(new View.OnClickListener(){//加载无网络提示页面的重新加载按钮
            @Override
            public void onClick(View v) {
                    if(_RootView != null){
                        _RootView.removeAllViews();
                        _RootView.addView(loadView);
                        loadData();
                    }
            }});
        if(_RootView != null){
        	// The error page replaces whatever the root held, including the loading view from an
        	// earlier retry.
        	_RootView.removeAllViews();
            _RootView.addView(netErroView);
        }
    }
    
    private void initMainView(){
    	// Builds the pull list, its labels, the adapter and the click and refresh listeners.
    	// updateUiSuccess calls it whenever mMainView or the adapter is null.
    	mMainView = inflater.inflate(R.layout.activity_news_list,null);
    	mMainView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	mPullToRefreshListView = (PullToRefreshListView) mMainView.findViewById(R.id.news_pullrefresh_list);
    	// BOTH enables pull-down for a reload and pull-up for the next page.
    	mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    	mPullToRefreshListView.getRefreshableView().setDivider(null);
    	mPullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        /*自定义下拉刷新字体 start*/
        startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示  
        startLabels.setRefreshingLabel("正在载入...");// 刷新时  
        startLabels.setReleaseLabel(Html.fromHtml("放开刷新..."));// 下来达到一定距离时，显示的提示  
        endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示  
        endLabels.setRefreshingLabel("正在载入...");// 刷新时  
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示  
        /*自定义下拉刷新字体 end*/
    	newsListAdapter = new NewsListAdapter(getActivity());
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(newsListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, which is newsList itself, so position indexes
				// newsList directly.
				NewsListBean.DataList news = (NewsListBean.DataList) (parent.getAdapter()).getItem(position);
				int typeid = news.getTypeId();
				int listtype = news.getListtype();
				
	        	Intent intent = new Intent(getActivity(),NewsDetailActivity.class);//默认为普通新闻类的跳转
	        	// The target is chosen first: typeid 999 opens the carousel, any other listtype 5
	        	// opens the web page, and everything else opens the detail screen. The extras
	        	// depend only on listtype, so an item with typeid 999 and listtype 5 reaches the
	        	// carousel with the subject-page extras.
	        	if(typeid == 999){//轮播图片新闻
	        		intent = new Intent(getActivity(), CarouselFigureActivity.class);
	        	}else if(listtype == 5){ //专题类新闻用网页打开
	        		intent = new Intent(getActivity(), WebPageActivity.class);
	        	}
	        	// Subject items get the id, a subject URL built from the id and the title as plain
	        	// extras. Other items get a bundle that also carries the reply count and the
	        	// detail URL.
	        	if(listtype == 5){ //专题类新闻
					intent.putExtra("id", news.getId());
					intent.putExtra("url", String.format(HttpConfig.INFORMATION_NEWS_SUBJECT, news.getId()));
					intent.putExtra("title", news.getTitle());
				}else{
		        	Bundle bundle = new Bundle();  
		        	bundle.putInt("id", news.getId());//新闻id
		        	bundle.putInt("comment", news.getReplycount());//评论条数
		        	bundle.putString("url", String.format(HttpConfig.INFORMATION_NEWS_DETAIL_DETAIL, news.getId()));//新闻内容url
		        	bundle.putString("title", news.getTitle());//新闻标题
		        	intent.putExtras(bundle);
				}
	        	// The clicked row is recolored at once because the list is not rebound here.
	        	// SetReadedList stores the id, so later getView calls color it too.
	        	TextView titleView = (TextView)view.findViewById(R.id.item_title);//标题改为已读颜色
	        	titleView.setTextColor(getResources().getColor(R.color.news_item_title_selected));
	        	SetReadedList(news.getId());//记录已点击的新闻id
				startActivity(intent);
			}
		});
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page one and replaces the list on success.
				freshtype = 1;
    			pageno = 1;
    			loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests the next page; the error callbacks undo this increment.
				freshtype = 2;
	            pageno++;
	            loadData();
			}
        });
        // The first build sets the "last updated" time, because the initial load never passes
        // through the reload branch of updateUiSuccess.
        SimpleDateFormat dfUpdate = new SimpleDateFormat("HH:mm:ss");
    	startLabels.setReleaseLabel(Html.fromHtml("放开刷新...<br/>最后更新："+dfUpdate.format(new Date())));
    	_RootView.removeAllViews();
        _RootView.addView(mMainView);
    }
    
    /**
     * Per-row view references. Fields that a row's layout does not use stay null, for example
     * image2 outside listtype 3.
     */
    private class HoldView {  
        public TextView title;  
        public TextView comment;  
        public TextView date;  
        public ImageView image1;  
        public TextView replay;//播放次数
        public RelativeLayout layoutDate;//按天显示新闻顶部日期
        public TextView dateLeft;//日期-左
        public TextView dateRight;//日期-右
        public ImageView image2; //三个推荐形式共用img
        public ImageView image3;
        public TextView clear;
    }  
    
    /**
     * Reads the fragment's newsList directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class NewsListAdapter extends BaseAdapter {  
    	private Context mcontext;
    	public NewsListAdapter(Context context) {
    		mcontext = context;
    	}
    	
    	@Override
    	public int getCount() {
    		Logger.e(TAG, "count="+newsList.size());
    		return newsList.size();
    	}
    	
    	@Override
    	public Object getItem(int pos) {
    		return newsList.get(pos);
    	}
    	
    	@Override
    	public long getItemId(int pos) {
    		return newsList.get(pos).getId();
    	}
    	
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, chosen by listtype, so the getTag branch
            // below is never taken.
            HoldView holder = null;
            int listtype = newsList.get(position).getListtype();//布局类型
            if (true) {  //不复用convertView，每次按布局类型重新创建
            	holder = new HoldView();
            	switch (listtype) {
            	case 0://没图片
    				convertView = LayoutInflater.from(mcontext).inflate(R.layout.news_item1_layout, null);
    				break;
            	case 1://一张小图片推荐
            		convertView = LayoutInflater.from(mcontext).inflate(R.layout.news_item2_layout, null);
            		holder.image1= (ImageView)convertView.findViewById(R.id.item_img);
					break;
            	case 2://一张大轮播图片推荐
            		convertView = LayoutInflater.from(mcontext).inflate(R.layout.news_item3_layout, null);
            		holder.image1= (ImageView)convertView.findViewById(R.id.item_img);
					break;
            	case 3://三张小图片推荐
            		convertView = LayoutInflater.from(mcontext).inflate(R.layout.news_item4_layout, null);
            		holder.image1= (ImageView)convertView.findViewById(R.id.item_img1);
            		holder.image2= (ImageView)convertView.findViewById(R.id.item_img2);
            		holder.image3= (ImageView)convertView.findViewById(R.id.item_img3);
					break;
            	case 4://一张图片推荐带播放,多显示视频时长
            		convertView = LayoutInflater.from(mcontext).inflate(R.layout.news_item5_layout, null);
            		holder.replay = (TextView)convertView.findViewById(R.id.item_replay);
            		holder.image1= (ImageView)convertView.findViewById(R.id.item_img);
					break;
				default:
					break;
				}
                // These views are looked up in every row layout, so each layout must contain them.
                // A listtype outside 0 to 4 leaves convertView as passed in.
                holder.title = (TextView) convertView.findViewById(R.id.item_title);  
                holder.comment = (TextView) convertView.findViewById(R.id.item_comment);  
                holder.date = (TextView) convertView.findViewById(R.id.item_date);  
                holder.clear = (TextView) convertView.findViewById(R.id.news_clear);
                holder.layoutDate = (RelativeLayout) convertView.findViewById(R.id.item_layout_date);  
                holder.dateLeft = (TextView) convertView.findViewById(R.id.item_date_left);
                holder.dateRight = (TextView) convertView.findViewById(R.id.item_date_right);
                // The clear button is shown on every row and wired for deletion further down.
                holder.clear.setVisibility(View.VISIBLE);
            } else {  
                holder = (HoldView) convertView.getTag();  
            }
            //日期显示
            holder.dateLeft.setText(ShowDateLeft(newsList.get(position).getCreatetime()));
            // Every row sets its header text, but only the first row of each day makes it visible.
            holder.dateRight.setText(ShowDateRight(newsList.get(position).getCreatetime()));
            if(IsShowDate(position)){
            	holder.layoutDate.setVisibility(View.VISIBLE);
            }else{
            	holder.layoutDate.setVisibility(View.GONE);
            }
            //是否读过
            if(readedlist.indexOf(","+newsList.get(position).getId()+",") >= 0){
            	// A read id turns the title to the read color; unread rows keep the layout's
            	// default color.
            	holder.title.setTextColor(getResources().getColor(R.color.news_item_title_selected));
            }
            
            holder.title.setText(newsList.get(position).getTitle());  
            holder.date.setText(GetDateShow(newsList.get(position).getCreatetime()));
            holder.comment.setText(newsList.get(position).getReplycount()+" 跟帖");   
            // Image sizes for a 1080 px wide screen with density 3: small is (1080 - 78) / 3 = 334
            // wide and 334 * 7 / 10 = 233 high, and big is 1080 by 540. Each image is set only if
            // the item has that many images.
            switch (listtype) {
        	case 1://一张小图片推荐
        		if(newsList.get(position).getImglist().size() > 0){
        			ViewGroup.LayoutParams para;  
        			para = holder.image1.getLayoutParams();  
	        		para.height = smallImgHeight;  
	        		para.width = smallImgWidth;  
	        		holder.image1.setLayoutParams(para);
	        		ImageLoader.getInstance().displayImage(newsList.get(position).getImglist().get(0).getImgthumbnailurl(), holder.image1,NEWS_PIC_OPTIONS);
        		}
				break;
        	case 2://一张大轮播图片推荐
        		if(newsList.get(position).getImglist().size() > 0){
        			ViewGroup.LayoutParams para;  
        			para = holder.image1.getLayoutParams();  
        			para.width = bigImgWidth;  
        			para.height = bigImgHeight;
	        		holder.image1.setLayoutParams(para);
	        		ImageLoader.getInstance().displayImage(newsList.get(position).getImglist().get(0).getImgthumbnailurl(), holder.image1,NEWS_PIC_OPTIONS2);
        		}
				break;
        	case 3://三张小图片推荐
        		if(newsList.get(position).getImglist().size() > 0){
        			ViewGroup.LayoutParams para;  
                    para = holder.image1.getLayoutParams();  
	        		para.height = smallImgHeight;  
	        		para.width = smallImgWidth;  
	        		holder.image1.setLayoutParams(para);
	        		ImageLoader.getInstance().displayImage(newsList.get(position).getImglist().get(0).getImgthumbnailurl(), holder.image1,NEWS_PIC_OPTIONS);
        		}
                // Up to three thumbnails are shown, each only when the image list is long enough;
                // missing ones keep the layout's own state.
                if(newsList.get(position).getImglist().size() > 1){
                	ViewGroup.LayoutParams para;  
                    para = holder.image2.getLayoutParams();  
	        		para.height = smallImgHeight;  
	        		para.width = smallImgWidth;  
	        		holder.image2.setLayoutParams(para);
	        		ImageLoader.getInstance().displayImage(newsList.get(position).getImglist().get(1).getImgthumbnailurl(), holder.image2,NEWS_PIC_OPTIONS);
        		}
                if(newsList.get(position).getImglist().size() > 2){
                	ViewGroup.LayoutParams para;  
                    para = holder.image3.getLayoutParams();  
	        		para.height = smallImgHeight;  
	        		para.width = smallImgWidth;  
	        		holder.image3.setLayoutParams(para);
	        		ImageLoader.getInstance().displayImage(newsList.get(position).getImglist().get(2).getImgthumbnailurl(), holder.image3,NEWS_PIC_OPTIONS);
        		}
				break;
        	case 4://一张图片推荐带播放
        		// Video rows show the duration where the other rows show the time, and the read
        		// count in the replay field.
        		holder.date.setText(newsList.get(position).getDuration());//视频时长
        		holder.replay.setText(String.valueOf(newsList.get(position).getReadcount()));
        		if(newsList.get(position).getImglist().size() > 0){
        			ViewGroup.LayoutParams para;  
        			para = holder.image1.getLayoutParams();  
        			para.width = bigImgWidth;  
        			para.height = bigImgHeight;
	        		holder.image1.setLayoutParams(para);
	        		ImageLoader.getInstance().displayImage(newsList.get(position).getImglist().get(0).getImgthumbnailurl(), holder.image1,NEWS_PIC_OPTIONS2);
        		}
				break;
			default:
				break;
            	}
            // The click uses the position captured at bind time and passes that item to
            // DeleteNews.
            holder.clear.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View view) {
    				DeleteNews(newsList.get(position));
    			}  
            });  
            return convertView;  
        }  
    }  
    
    /**
     * 删除新闻函数
     * @param dataList
     */
    private void DeleteNews(final NewsListBean.DataList dataList){
    	// Sends action "110" with type 2 and the news id. On success the item is removed by equals
    	// and the view is refreshed. A code error shows the server message, and network errors and
    	// exceptions are ignored. updateUiSuccess sees the freshtype of the last load, so after a
    	// reload it also refreshes the label time.
    	Logger.e(TAG, "getID = "+dataList.getId());
    	Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
			param.put("type", 2);
			param.put("newsid", dataList.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("action", "110");
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(getActivity(), TAG, params,
				BaseBean.class, new HttpListener<BaseBean>() {
					@Override
					public void onSuccess(BaseBean baseBean) {
						AppUtils.showTip(getActivity(), getString(R.string.delete_new));
						newsList.remove(dataList);
						updateUiSuccess();
					}

					@Override
					public void onCodeError(int code, String msg) {
						AppUtils.showTip(getActivity(), msg);
					}

					@Override
					public void onVolleyError(VolleyError volleyError) {
					}

					@Override
					public void onException(Exception e) {
					}
		});
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取是否显示新闻顶部日期
	 * @param position
	 * @return
	 */
	private boolean IsShowDate(int position){
		// Compares only the day parts of this row and the one above. Two items on the same day but
		// at different times share a single header, and row 0 always has one.
		boolean IsShow = false;
		if(position == 0){//第一条肯定显示
			IsShow = true;
		}else{//比对两条时间是否一致
			String date1 = newsList.get(position).getCreatetime();
			String date2 = newsList.get(position-1).getCreatetime();
			Date d1 = null;
			Date d2 = null;
			try {
				d1 = dayFormat.parse(date1);
				d2 = dayFormat.parse(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(!dayFormat.format(d1).equals(dayFormat.format(d2))){//与上条日期比较不同就显示
				IsShow = true;
			}
		}
		return IsShow;
	}
	
	private int getBigWidth(){//大图
		// Full screen width in pixels, used as the big image width.
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	private int getBigHeight(){//大图
		// Big images are shown at a 2:1 ratio, half the width high.
		return getBigWidth()/2;
	}
	
	private int getSmallWidth(){//小图
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		float scale = getActivity().getResources().getDisplayMetrics().density;
		wm.getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		// 26 dp is converted to pixels with the density and taken off the screen width, and the
		// rest is split three ways for the three-image row.
		return (int) ((mScreenWidth - 26 * scale) / 3);
	}
	private int getSmallHeight(){//小图
		// Integer math: a width of 334 gives 334 * 7 / 10 = 233.
		return getSmallWidth()*7/10;
	}
	
	/**
	 * 新闻顶部日期左边显示格式
	 * @param date
	 * @return
	 */
	private String ShowDateLeft(String date){
		// Returns the day as yyyy-MM-dd followed by a weekday name, or "" if the string does not
		// parse.
		Date d1;
		try {
			d1 = dayFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		Calendar cal = Calendar.getInstance(); 
        cal.setTime(d1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // weekDays from 0 to 6.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) w = 0;
		return dayFormat.format(d1) + " " + weekDays[w];
	}
	
	/**
	 * 新闻顶部日期右边显示格式
	 * @param date
	 * @return
	 */
	private String ShowDateRight(String date){
		// Returns "今天" when the item's day is the current day, otherwise "".
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = dayFormat.parse(date);
			d2 = new Date();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(dayFormat.format(d1).equals(dayFormat.format(d2))){
			return "今天";
		}else{
			return "";
		}
	}
	
	/*
	 * 新闻list日期显示形式
	 */
	private String GetDateShow(String date){
		// Now is formatted and parsed again, which drops its milliseconds. The difference is
		// counted in whole minutes: under 10 shows "刚刚", so does a future time with a negative
		// difference, 25 shows "25分钟前", and 60 or more shows the item's HH:mm. A parse failure
		// returns "".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
		Date d1;
		Date d2;
		String s="";
		try {
			d1 = df.parse(df.format(new Date()));
			d2 = df.parse(date);
			long minus = (d1.getTime() - d2.getTime()) / 60000;
			if(minus < 10L){
				s = "刚刚";
			}else if(minus < 60L){
				s = minus+"分钟前";
			}else{
				s = df2.format(df.parse(date));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 获取当天已点过的新闻id
	 * @return
	 */
	private String GetReadedList(){
		// The stored list is kept only for the day it was written. On first use or on a new day,
		// "," and today's day are stored and "," is returned, so reads from earlier days are
		// dropped.
		SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("NewsReaded", Context.MODE_PRIVATE);
		String defaultStr = ",";
		
		String newslist = mySharedPreferences.getString("idlist",defaultStr);
		String datestr = mySharedPreferences.getString("date","");
		if(datestr.trim().equals("") || datestr.trim().isEmpty()){//第一次进入取个日期和空id
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("idlist", defaultStr);
			editor.putString("date", dayFormat.format(new Date()));
			editor.commit();
		}else{//对比日期是否是当天，否就清空id
			if(datestr.equals(dayFormat.format(new Date()))){
				defaultStr = newslist;
			}else{
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("idlist", defaultStr);
				editor.putString("date", dayFormat.format(new Date()));
				editor.commit();
			}
		}
		return defaultStr;
	}
	
	/**
	 * 设置已点击news
	 */
	private void SetReadedList(int id){
		SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("NewsReaded", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// A new id is appended with a trailing comma, so ",5," becomes ",5,12,". Both the memory
		// copy and the preference are updated, and the day is refreshed with it.
		if(readedlist.indexOf(","+id+",") == -1){//没点击过
			readedlist = readedlist+id+",";
			editor.putString("idlist", readedlist);
			editor.putString("date", dayFormat.format(new Date()));
		}
		editor.commit();
	}

	@Override
	public void onLoginStart(String loginType, int tag) {
	}

	@Override
	public void onLoginFinished(String loginType, int resultCode, String msg, int tag) {
		// Login events arrive while the view exists, between registerCallback in onCreateView and
		// unRegisterCallback in onDestroyView.
		Logger.e(TAG, "resultCode="+resultCode);
		switch (resultCode) {
		// Only RESULT_SUCCESS reloads page one; other results change nothing.
		case LoginProxy.RESULT_SUCCESS:
			freshtype = 1;
			pageno = 1;
			loadData();
			break;
		}
	}

	@Override
	public void onLogout() {
		// Pagination state is left as it is; the next onResume or a pull-down reload resets it to
		// page one.
		Logger.e(TAG, "退出登录=");
		// The adapter reads newsList directly, so it is told at once that the rows are gone.
		newsList.clear();
		if(newsListAdapter != null){
			newsListAdapter.notifyDataSetChanged();
		}
	}

}
