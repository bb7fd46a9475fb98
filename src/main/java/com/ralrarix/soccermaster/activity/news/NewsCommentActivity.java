/*
 * Shows the comments on one news item in a pull-to-refresh list and lets the user post, reply to,
 * like and report comments, and collect the news item. A full load is two chained POST requests:
 * initData(int) fetches up to five hot comments and rebuilds commentList from them, then calls
 * loadData, which appends up to ten newest comments and keeps the last id in maxreplyid as the
 * paging cursor. updateUiSuccess then shows the empty view, builds the list on the first load that
 * has data (initMainView), or just refreshes the adapter. Popups and list rows report back through
 * MyHandler messages, and a fast rightward swipe closes the activity.
 */
package com.ralrarix.soccermaster.activity.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.R.drawable;
import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.activity.user.LoginProxy.LoginCallback;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.bean.BaseBean;
import com.ralrarix.soccermaster.bean.NewsCommentBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.PullToRefresh.ILoadingLayout;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshBase;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshBase.Mode;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshBase.OnRefreshListener2;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 新闻评论页加载类
 */
public class NewsCommentActivity extends Activity implements OnTouchListener {
    private String TAG = "NewsCommentActivity";
    private Context context;
    private Intent intent;

    private FrameLayout containerView;
    private View mMainView;
    private ImageView imageCollect;
    private RelativeLayout parentLayout;
    private NewsCommentPopupWindow mPopupWindow;

    private int id;
    /**
     * Id of the last comment in the most recent newest-comment page; loadData sends it as the
     * paging cursor, and it is reset to 0 before every full reload.
     */
    private int maxreplyid = 0;
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared with the comment, reply and like-count popups, which post messages here to trigger
     * replies, likes, reports or a reload.
     */
    private MyHandler handler = new MyHandler();

    /**
     * Neither preplyid nor puserid is assigned in this class, so the bottom comment button and the
     * empty view always open the popup with 0 for both.
     */
    private int preplyid = 0;
    private int puserid = 0;

    /**
     * Read from the intent extras; 3 hides the collect button, and the value goes out with every
     * comment request and with the popup's data.
     */
    private int categoryid = 1;

    PullToRefreshListView mPullToRefreshListView;
    ListView mListView;
    ILoadingLayout startLabels;
    ILoadingLayout endLabels;
    /**
     * Hot comments come first, followed by the newest ones; a full reload replaces the whole list
     * object, and the adapter reads this field directly, so the new list shows after
     * notifyDataSetChanged.
     */
    ArrayList<NewsCommentBean.DataList> commentList = new ArrayList<NewsCommentBean.DataList>();
    CommentListAdapter commentListAdapter;
    /**
     * Number of leading commentList entries that came from the hot request; the adapter uses it to
     * place the section headers.
     */
    int hotcount = 0;
    /**
     * Total comment count from the first newest page (freshtype 0), shown in the newest-comments
     * header; pull-up pages leave it unchanged.
     */
    int allcount = 0;
    /**
     * Side length in pixels of inline emoticon images, computed once in initView; scaleHeight is
     * set equal to it, so emoticons are square.
     */
    private int scaleWidth = 0;
    private int scaleHeight = 0;
    /**
     * Starts from the caller's extra and is set to true before the collect request is sent, so
     * repeat taps only toast; a network error sets it back to false so the user can retry.
     */
    private boolean hasClickCollect = false;
    /**
     * Avatar options: the user icon stands in while loading, for an empty URI and on failure;
     * results are cached in memory and on disk, decoded as RGB_565 and drawn with 15 px rounded
     * corners.
     */
    private static DisplayImageOptions NEWS_PIC_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.user) // resource or drawable
            .showImageForEmptyUri(R.drawable.user) // resource or drawable
            .showImageOnFail(R.drawable.user) // resource or drawable
            .resetViewBeforeLoading(true)
            .delayBeforeLoading(10).cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(15))
            .build();

    /**
     * Resolves each img src in comment HTML to a bundled drawable through getResourceId, scaled to
     * scaleWidth by scaleHeight; the bounds are the bitmap's own size so Html can place it inline.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Bitmap bitmap = zoomDrawable(getResourceId(source), scaleWidth,scaleHeight);
            Drawable d = new BitmapDrawable(bitmap);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    /**
     * Registered only when the user taps collect while logged out; on resultCode 1 it collects the
     * news and unregisters itself, and any other result clears the collected flag.
     */
    private LoginCallback loginCallback = new LoginCallback(){
        @Override
        public void onLoginStart(String loginType, int pageID) {

        }

        @Override
        public void onLoginFinished(String loginType, int resultCode, String message, int pageID) {
            imageCollect.setImageResource(R.drawable.news_collect_active);
            if (resultCode == 1) {
                hasClickCollect = true;
                collectNews(id);
                LoginProxy.getInstance(context).unRegisterCallback(loginCallback);
            } else {
                hasClickCollect = false;
            }
        }

        @Override
        public void onLogout() {
        }
    };

    /**
     * context must be set first because initData and initView hand it to popups and requests;
     * initData must run before initView, which reads id, categoryid and hasClickCollect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this; // 很关键

        // 粘贴屏幕
        setContentView(R.layout.activity_news_comment);

        // 编码初始化
        initData();

        // 控件初始化
        initView();
    }

    @Override
    public void onDestroy() {
        // Drops the login callback so the shared LoginProxy stops calling into this finished
        // activity; mPopupWindow was created in initView.
        LoginProxy.getInstance(context).unRegisterCallback(loginCallback);
        mPopupWindow.unRegisterCallback();
        super.onDestroy();
    }

    /**
     * Bundle.getInt returns 0 and getBoolean returns false for a missing key, so absent extras
     * give news id 0, category 0 and not collected.
     */
    private void initData() {
        intent = getIntent();

        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("id");
        hasClickCollect = bundle.getBoolean("hasClickCollect");
        categoryid = bundle.getInt("categoryid");
    }

    /**
     * Sets emoticon size, listeners and the collect icon, then starts the first full load with
     * initData(0); the list view itself is only inflated later, by updateUiSuccess.
     */
    private void initView() {
        if(categoryid == 3){
            findViewById(R.id.news_collect).setVisibility(View.GONE);
        }
        scaleWidth = getScaleWidth();
        scaleHeight = scaleWidth;
        containerView = (FrameLayout) findViewById(R.id.layout_content);
        parentLayout = (RelativeLayout) findViewById(R.id.news_comment_list);
        // The page's root layout gets the swipe-to-close handler from onTouch.
        parentLayout.setOnTouchListener(this);

        // 发布评论选择组件
        mPopupWindow = new NewsCommentPopupWindow(context, handler, TAG, parentLayout);

        findViewById(R.id.top_bar_left).setVisibility(View.VISIBLE);
        findViewById(R.id.top_bar_left).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // 底部按钮初始化
        ((TextView) findViewById(R.id.news_comment)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the popup for a new top-level comment on this news item.
                mPopupWindow.initData(id, preplyid, puserid, categoryid);
                mPopupWindow.showPopupWindow();
            }
        });

        imageCollect = (ImageView) findViewById(R.id.news_collect);
        imageCollect.setOnClickListener(new OnClickListener() {// 收藏点击事件

            @Override
            public void onClick(View v) {
                // A logged-out user is sent to the login screen; collecting resumes in
                // loginCallback once login reports success.
                if (!AppData.getInstance().isUserLogin()) {
                    LoginProxy.getInstance(context).registerCallback(loginCallback);
                    Intent intent = new Intent(context, UserLoginActivity.class);
                    context.startActivity(intent);
                } else {
                    if (hasClickCollect) {
                        showToast("你已收藏，请勿重复提交");
                    } else {
                        hasClickCollect = true;
                        imageCollect.setImageResource(R.drawable.news_collect_active);
                        collectNews(id);
                    }
                }
            }
        });

        // Reflects a collected state passed in by the caller before any tap.
        if (hasClickCollect) {
            imageCollect.setImageResource(R.drawable.news_collect_active);
        }
        initData(0);
    }

    /**
     * Builds the comment list the first time a load succeeds with data and swaps it into
     * containerView, replacing the loading, error or empty view. Mode.BOTH enables both gestures:
     * pulling down runs a full reload through initData(0), pulling up fetches the next page
     * through loadData(2).
     */
    private void initMainView() {
        mMainView = LayoutInflater.from(context).inflate(
                R.layout.activity_news_comment_content, null);

        mPullToRefreshListView = (PullToRefreshListView) mMainView
                .findViewById(R.id.news_comment_pullrefresh_list);
        mPullToRefreshListView.setMode(Mode.BOTH);
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        mPullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel(Html.fromHtml("放开刷新..."));

        // 开始刷新栏目
        endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);

        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");

        commentListAdapter = new CommentListAdapter(context, commentList);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(commentListAdapter);

        mPullToRefreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Resets the cursor so the newest comments start again from the first
                        // page.
                        maxreplyid = 0;
                        initData(0);
                    }

                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // freshtype 2 only appends: loadData adds to the existing commentList and
                        // leaves allcount unchanged.
                        loadData(2);
                    }
                });

        SimpleDateFormat dfUpdate = new SimpleDateFormat("HH:mm:ss");

        // The release label also shows when the list was last updated, as HH:mm:ss.
        startLabels.setReleaseLabel(Html.fromHtml("放开刷新..."
                + "<br/>最后更新："
                + dfUpdate.format(new Date())));

        containerView.removeAllViews();
        containerView.addView(mMainView);
    }

    /**
     * Shows the network error page; its reload button swaps in the loading view and restarts a
     * full load with initData(0).
     */
    private void netErro() {
        final View loadView = LayoutInflater.from(context).inflate(
                R.layout.loading_view, null);
        loadView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        View netErroView = LayoutInflater.from(context).inflate(
                R.layout.page_net_erro, null);
        Button reloadBtn = (Button) netErroView.findViewById(R.id.reload_btn);
        reloadBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (containerView != null) {
                    containerView.removeAllViews();
                    containerView.addView(loadView);
                    initData(0);
                }
            }
        });
        if (containerView != null) {
            containerView.removeAllViews();
            containerView.addView(netErroView);
        }
    }

    /**
     * Shows the empty-comments view; its text opens the comment popup so the first comment can be
     * posted from there.
     */
    private void noData() {
        final View loadView = LayoutInflater.from(context).inflate(
                R.layout.activity_news_comment_nodata, null);
        loadView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        TextView reloadBtn = (TextView) loadView.findViewById(R.id.news_comment_sf);
        reloadBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                mPopupWindow.initData(id, preplyid, puserid, categoryid);
                mPopupWindow.showPopupWindow();
            }
        });
        if (containerView != null) {
            containerView.removeAllViews();
            containerView.addView(loadView);
        }
    }

    /**
     * Posts a collect request for the news id with action 110 and type 1; a server error code
     * leaves hasClickCollect true and shows the server's message.
     */
    private void collectNews(int newsid) {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject param = new JSONObject();
        try {
            param.put("newsid", newsid);
            param.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "110");
        params.put("params", param.toString());

        VolleyUtil.sendStringRequestByPost(context, TAG, params, BaseBean.class, new HttpListener<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {
                showToast("收藏成功");
            }

            @Override
            public void onCodeError(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                hasClickCollect = false;
                showToast("网络异常，请稍后！");
            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

    /**
     * First of the two chained requests: up to five hot comments (type 1, pageno 1). Both success
     * and a server error code go on to loadData with the same freshtype, so the newest comments
     * load even if the hot list fails.
     */
    private void initData(final int freshtype) {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject param = new JSONObject();
        try {
            param.put("categoryid", categoryid);
            param.put("type", 1);
            param.put("newsid", id);
            param.put("maxreplyid", 0);
            param.put("freshtype", freshtype);
            param.put("pageno", 1);
            param.put("pagesize", 5);// 热跟单5条，最新跟单10条
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "504");
        params.put("params", param.toString());

        VolleyUtil.sendStringRequestByPost(context, TAG, params, NewsCommentBean.class, new HttpListener<NewsCommentBean>() {
            @Override
            public void onSuccess(NewsCommentBean data) {
                // A new list replaces the old one instead of clearing it, and hotcount restarts at
                // 0, so a reload never keeps comments from the previous load.
                commentList = new ArrayList<NewsCommentBean.DataList>();
                hotcount = 0;
                if (data.getCode() > -1) {
                    if (data != null && data.getData() != null
                            && data.getData().getItem() != null) {
                        ArrayList<NewsCommentBean.DataList> list = data.getData().getItem();
                        hotcount = list.size();
                        for (int i = 0; i < list.size(); i++) {
                            NewsCommentBean.DataList commentBen = list.get(i);
                            // Marks the entry as hot so synData can tell it apart from the same
                            // comment's copy in the newest section.
                            commentBen.setIsHot(1);
                            commentList.add(commentBen);
                        }
                    }
                }
                // The adapter is null until initMainView first runs.
                if (commentListAdapter != null) {
                    commentListAdapter.notifyDataSetChanged();
                }
                loadData(freshtype);
            }

            @Override
            public void onCodeError(int code, String msg) {
                commentList = new ArrayList<NewsCommentBean.DataList>();
                hotcount = 0;
                if (commentListAdapter != null) {
                    commentListAdapter.notifyDataSetChanged();
                }
                loadData(freshtype);
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                // The error page replaces the content on a full load that has nothing to show, or
                // while no list view has been built yet. Otherwise the existing list stays and only
                // the spinner is stopped.
                if ((freshtype == 0) && (commentList.size() == 0) || mPullToRefreshListView == null) {
                    netErro();
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

    /**
     * Second request: up to ten newest comments (type 0) after maxreplyid, appended to
     * commentList. For example, with two hot comments and a page whose last id is 87, the list
     * grows to 12 entries and the next pull-up sends maxreplyid 87.
     */
    private void loadData(final int freshtype) {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject param = new JSONObject();
        try {
            param.put("categoryid", categoryid);
            param.put("type", 0);
            param.put("newsid", id);
            param.put("maxreplyid", maxreplyid);
            param.put("freshtype", freshtype);
            param.put("pageno", 1);
            param.put("pagesize", 10);// 热跟单5条，最新跟单10条
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "504");
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(context, TAG, params, NewsCommentBean.class, new HttpListener<NewsCommentBean>() {
            @Override
            public void onSuccess(NewsCommentBean data) {
                if (data.getCode() > -1) {
                    if (data != null && data.getData() != null
                            && data.getData().getItem() != null) {
                        ArrayList<NewsCommentBean.DataList> list = data.getData()
                                .getItem();
                        for (int i = 0; i < list.size(); i++) {
                            NewsCommentBean.DataList commentBen = list.get(i);
                            commentList.add(commentBen);
                        }
                        if (list.size() > 0) {
                            // The last comment's id becomes the cursor for the next pull-up; an
                            // empty page leaves the cursor unchanged.
                            maxreplyid = list.get(list.size() - 1).getId();
                        }
                        // The total is only taken on a full load, so appended pages don't
                        // overwrite the header count.
                        if (freshtype == 0) {
                            allcount = data.getData().getCount();
                        }
                    }
                }
                // Runs even when the code is negative or there are no items, so an empty result
                // still reaches the noData check.
                updateUiSuccess(freshtype);
            }

            @Override
            public void onCodeError(int code, String msg) {
                // If the list already exists, only the refresh spinner is stopped and the shown
                // comments stay; before the first list, the error page is shown.
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete();
                } else {
                    netErro();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete();
                } else {
                    netErro();
                }
            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

    /**
     * An empty commentList always shows the empty view. If the list exists, the adapter is
     * refreshed and the spinner stopped, and a full load also updates the last-updated time.
     * Otherwise the list is built now.
     */
    private void updateUiSuccess(int freshtype) {
        if (commentList.size() == 0) {// 没有数据情况
            noData();
            return;
        }
        if (mMainView != null && commentListAdapter != null) {
            if (freshtype == 0) {
                SimpleDateFormat dfUpdate = new SimpleDateFormat("HH:mm:ss");
                startLabels.setReleaseLabel(Html.fromHtml(
                        "放开刷新..." + "<br/>最后更新："
                                + dfUpdate.format(new Date())));
            }
            commentListAdapter.notifyDataSetChanged();
            mPullToRefreshListView.onRefreshComplete();
        } else {
            initMainView();
        }
    }

    /**
     * The same comment can appear twice, once in the hot section and once in the newest, with the
     * same id but a different isHot value; this copies the like flag and count to that other copy
     * and stops at the first match. For example, liking hot comment 42 also updates the
     * newest-section copy of 42.
     */
    private void synData(NewsCommentBean.DataList newsComment) {
        for (NewsCommentBean.DataList item : commentList) {
            if ((item.getId() == newsComment.getId())
                    && (item.getIsHot() != newsComment.getIsHot())) {
                item.setHasDianZan(newsComment.getHasDianZan());
                item.setLikeCount(newsComment.getLikeCount());
                break;
            }
        }
    }

    /**
     * Builds one nested reply row with nickname, rounded avatar, relative time and HTML text whose
     * emoticons go through imageGetter.
     */
    private View addChildView(Context context, final NewsCommentBean.ChildList childBen) {
        View child = LayoutInflater.from(context).inflate(R.layout.activity_news_comment_child_item, null);
        ((TextView) child.findViewById(R.id.comment_child_nickname)).setText(childBen
                .getNickName());
        ImageLoader.getInstance()
                .displayImage(
                        childBen.getUserFace(), (ImageView) child.findViewById(R.id.comment_child_uesrface),
                        NEWS_PIC_OPTIONS);
        ((TextView) child.findViewById(R.id.comment_child_createtime))
                .setText(GetDateShow(childBen.getCreateTime()));
        ((TextView) child.findViewById(R.id.comment_child_replaycontent))
                .setText(Html.fromHtml(childBen.getReplyContent(), imageGetter, null));
        return child;
    }

    /**
     * 得到资源文件中图片的ID
     *
     * @param source 传进来的图片名称
     * @return 对应的图片资源ID
     */
    public int getResourceId(String source) {
        int re = R.drawable.liebao_001;
        try {
            Class<drawable> c = R.drawable.class;
            Field field = c.getField("liebao_"
                    + source.substring(source.indexOf("_") + 1,
                    source.indexOf("_") + 4));
            // The field is a static int on R.drawable, so it is read with a null instance.
            re = Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
        }
        return re;
    }

    /**
     * 对图片进行缩放处理
     */
    private Bitmap zoomDrawable(int drawImg, int w, int h) {
        Bitmap oldbmp = BitmapFactory.decodeResource(context.getResources(), drawImg);
        int width = oldbmp.getWidth();
        int height = oldbmp.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix,
                true);
    }

    /**
     * 根据屏幕宽度计算表情图片的尺寸
     */
    private int getScaleWidth() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        double baseScale = (mScreenWidth / 720.0F) - 1.0F;// 以720为基础尺寸
        return (int) (100 * (1 + baseScale * 1.41));
    }

    // 转换时间
    private String GetDateShow(String date) {
        if (date != null && date.trim() != "") {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat df2 = new SimpleDateFormat("MM-dd HH:mm");
            try {
                // Formatting and reparsing the current time drops its milliseconds, so both times
                // compare at one-second precision.
                Date d1 = df.parse(df.format(new Date()));
                Date d2 = df.parse(date);
                long diff = (d1.getTime() - d2.getTime()) / (60 * 1000);
                if (diff < 10) {
                    date = "刚刚";
                } else if (diff < 60) {
                    date = diff + "分钟前";
                } else {
                    date = df2.format(df.parse(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            date = "";
        }
        return date;
    }

    /**
     * Posts a like with action 505. On success it raises the local count by one, marks the comment
     * liked, updates its twin and shows the floating +1 popup at the screen location captured
     * before the request. A server error code still marks the comment liked and shows the server's
     * message; a network error only toasts.
     */
    private void dianZan(int categoryid, int newsid, int preplyid,
                         int islike, final int position, final LinearLayout likeLayout, final int[] location) {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject param = new JSONObject();
        try {
            param.put("categoryid", categoryid);
            param.put("newsid", newsid);
            param.put("replyid", preplyid);
            param.put("islike", islike);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "505");
        params.put("params", param.toString());

        VolleyUtil.sendStringRequestByPost(context, TAG, params, BaseBean.class, new HttpListener<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {
                // position is the comment's index in commentList when the like was requested.
                NewsCommentBean.DataList newsComment = commentList.get(position);
                newsComment.setLikeCount(newsComment.getLikeCount() + 1);

                showToast("赞成功");
                newsComment.setHasDianZan(1);
                synData(newsComment);
                commentListAdapter.notifyDataSetChanged();
                NewsCommentAddLikeCount addCount = new NewsCommentAddLikeCount(context, handler, TAG, likeLayout, location);
                addCount.showPopupWindow();
            }

            @Override
            public void onCodeError(int code, String msg) {
                NewsCommentBean.DataList newsComment = commentList.get(position);
                newsComment.setHasDianZan(1);
                synData(newsComment);
                commentListAdapter.notifyDataSetChanged();
                showToast(msg);
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                showToast("网络异常，请稍后！");
            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

    /**
     * Posts a report for one comment with action 113 and toasts the server's message; a network
     * error is silent.
     */
    private void report(int newsid, int preplyid) {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject param = new JSONObject();
        try {
            param.put("newsid", newsid);
            param.put("replyid", preplyid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "113");
        params.put("params", param.toString());

        VolleyUtil.sendStringRequestByPost(context, TAG, params, BaseBean.class, new HttpListener<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {
                showToast(result.getMsg());
            }

            @Override
            public void onCodeError(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

    public void showToast(String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each message carries a JSON string in obj. what 1 opens the reply popup for the given
     * comment and user, 2 likes the comment at the given position, 3 reports a comment, and 99
     * resets the cursor and reloads everything. If the JSON fails to parse, the ids and position
     * stay 0.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {// 回复
                String value = String.valueOf(msg.obj);
                JSONObject jsonObject;
                int newsid = 0;
                int replyid = 0;
                int userid = 0;
                JSONTokener jsonParser = new JSONTokener(value);
                try {
                    jsonObject = (JSONObject) jsonParser.nextValue();
                    newsid = jsonObject.getInt("newsid");
                    replyid = jsonObject.getInt("preplyid");
                    userid = jsonObject.getInt("puserid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPopupWindow.initData(newsid, replyid, userid, categoryid);
                mPopupWindow.showPopupWindow();
            } else if (msg.what == 2) {// 点赞
                String value = String.valueOf(msg.obj);
                JSONObject jsonObject;
                int position = 0;
                JSONTokener jsonParser = new JSONTokener(value);
                try {
                    jsonObject = (JSONObject) jsonParser.nextValue();
                    // getInt throws if a key is missing, so newsid and preplyid must be present
                    // even though they are not used; otherwise position stays 0.
                    jsonObject.getInt("newsid");
                    jsonObject.getInt("preplyid");
                    position = jsonObject.getInt("position");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NewsCommentBean.DataList newsComment = commentList.get(position);
                if (newsComment.getHasDianZan() == 0) {
                    // getChildAt only counts attached rows, so the first visible position is
                    // subtracted to turn the data position into a child index.
                    int firstVisibleIndex = mListView.getFirstVisiblePosition();
                    LinearLayout likeLayout = (LinearLayout)mListView.getChildAt(position-firstVisibleIndex+1).findViewById(R.id.news_comment_click_like);
                    int[] location = new int[2];
                    likeLayout.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
                    dianZan(2, id, newsComment.getId(), 1, position, likeLayout, location);
                } else {
                    showToast("你已赞过");
                }
                // The comment is marked liked at once in both branches, so a second tap before the
                // response only shows "你已赞过".
                newsComment.setHasDianZan(1);
                synData(newsComment);
                commentListAdapter.notifyDataSetChanged();
            }else if(msg.what == 3){//举报
                String value = String.valueOf(msg.obj);
                JSONObject jsonObject;
                int newsid = 0;
                int replyid = 0;
                JSONTokener jsonParser = new JSONTokener(value);
                try {
                    jsonObject = (JSONObject) jsonParser.nextValue();
                    newsid = jsonObject.getInt("newsid");
                    replyid = jsonObject.getInt("preplyid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                report(newsid,replyid);
            }else if(msg.what == 99){
                maxreplyid = 0;
                initData(0);
            }
        }
    }

    /**
     * The list argument is not stored; size and rows always come from the outer commentList field.
     */
    class CommentListAdapter extends BaseAdapter {

        private Context mcontext;

        public CommentListAdapter(Context context, ArrayList<NewsCommentBean.DataList> list) {
            this.mcontext = context;
        }

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final NewsCommentBean.DataList newsComment = commentList.get(position);
            View view = LayoutInflater.from(mcontext).inflate(R.layout.activity_news_comment_item, null);
            // 左右滑动监听
            view.setOnTouchListener(NewsCommentActivity.this);
            // 热门跟单
            if ((hotcount > 0) && (position == 0)) {
                ((LinearLayout) view.findViewById(R.id.news_comment_tab))
                        .setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.news_comment_title)).setText("热门跟帖(" + hotcount + ")");
            }

            // 最新跟单
            if (position == hotcount) {
                ((LinearLayout) view.findViewById(R.id.news_comment_tab))
                        .setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.news_comment_title)).setText("最新跟帖(" + allcount + ")");
            }

            // 昵称
            ((TextView) view.findViewById(R.id.news_comment_nickname)).setText(newsComment.getNickName());
            // 头像
            ImageLoader.getInstance()
                    .displayImage(
                            newsComment.getUserFace(), (ImageView) view.findViewById(R.id.news_comment_userface),
                            NEWS_PIC_OPTIONS);

            // 赞处理
            if (newsComment.getHasDianZan() == 1) {
                ((ImageView) view.findViewById(R.id.news_comment_like)).setImageResource(R.drawable.plding_active);
            }
            // Tapping like does the same as a like message: it only sends a request when the
            // comment isn't liked yet, then syncs the twin copy and redraws.
            final LinearLayout likeLayout = (LinearLayout) view.findViewById(R.id.news_comment_click_like);
            likeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newsComment.getHasDianZan() == 0) {
                        int[] location = new int[2];
                        // The on-screen position is taken now, so the +1 popup can appear over
                        // this row when the response arrives.
                        likeLayout.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
                        dianZan(2, id, newsComment.getId(), 1, position, likeLayout, location);
                    } else {
                        newsComment.setHasDianZan(1);
                        showToast("你已赞过");
                    }
                    synData(newsComment);
                    commentListAdapter.notifyDataSetChanged();
                }
            });

            ((TextView) view.findViewById(R.id.news_comment_likecount)).setText(String.valueOf(newsComment
                    .getLikeCount()));
            // 时间
            ((TextView) view.findViewById(R.id.news_comment_createtime)).setText(GetDateShow(newsComment
                    .getCreateTime()));

            // 回复正文
            final TextView replayContent = ((TextView) view.findViewById(R.id.news_comment_replaycontent));
            // Comment HTML is rendered with emoticons resolved through imageGetter.
            replayContent.setText(Html.fromHtml(newsComment.getReplyContent(), imageGetter, null));
            replayContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose isShow is 1 open no reply popup.
                    if (newsComment.getIsShow() != 1) {
                        CommentReplayPopupWindow popupWindow = new CommentReplayPopupWindow(context, handler, TAG, id, newsComment.getId(),
                                newsComment.getUserId(), replayContent, position);
                        popupWindow.showPopupWindow();
                    }
                }
            });

            // 评论子内容
            if ((newsComment.getChild() != null) && (newsComment.getChild()).size() > 0) {
                // Nested replies are added in server order, below the comment.
                LinearLayout layoutChild = ((LinearLayout) view.findViewById(R.id.news_comment_child));
                for (NewsCommentBean.ChildList childBen : newsComment.getChild()) {
                    layoutChild.addView(addChildView(mcontext, childBen));
                }
            }
            return view;

        }
    }

    /**
     * Minimum horizontal speed in pixels per second, since getScrollVelocity measures over a 1000
     * ms unit.
     */
    private static final int XSPEED_MIN = 100;
    /**
     * Minimum rightward travel in pixels from the touch-down point.
     */
    private static final int XDISTANCE_MIN = 150;
    private VelocityTracker mVelocityTracker;
    private float xDown;
    private float xMove;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                int distanceX = (int) (xMove - xDown);
                int xSpeed = getScrollVelocity();
                if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
                    finish();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The tracker is released on finger-up and obtained again by createVelocityTracker
                // on the next event.
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * Lazily obtains a tracker and feeds it every event, so velocity is measured from the
     * gesture's first event onward.
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * The absolute value discards direction, so only distanceX in onTouch decides whether the
     * swipe went right.
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);// 计算速度
        int velocity = (int) mVelocityTracker.getXVelocity();// 获取X方向速度
        return Math.abs(velocity);
    }
}
