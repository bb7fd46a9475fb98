/*
 * Shows a news photo gallery: the news id and comment count come from the launching intent, a
 * loading animation starts, and the gallery is requested from the main server by that id. On
 * success each returned image gets its own inflated page with a numbered caption; the pages are
 * collected in viewList, which the pager adapter serves, and the comment label is refreshed. The
 * comment label and the bottom reply button both open the comment list for the same id, and the
 * download button passes the current page's image URL to NativeImage on a background thread.
 * onRestart requests the same data again only to refresh the comment count, and onResume/onPause
 * report page time to the analytics agent.
 */
package com.ralrarix.soccermaster.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.bean.NewsImageDetailBen;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.navigator.NativeImage;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻图片tab list Activity
 */
public class NewsImageTabActivity extends Activity {
    /**
     * Shared by every page. The same default drawable covers loading, empty URL and failure, so a
     * page never shows a blank image. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888,
     * and IN_SAMPLE_INT decodes at an integer subsample, which keeps large gallery images within
     * memory.
     */
    private static DisplayImageOptions NEWS_PIC_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.news_default_big)
            .showImageForEmptyUri(R.drawable.news_default_big)
            .showImageOnFail(R.drawable.news_default_big)
            .resetViewBeforeLoading(true).delayBeforeLoading(10).cacheInMemory(true).cacheOnDisc(true)
            .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

    private String TAG = "NewsImageTabActivity";
    private int id = 0;
    private String url;
    private String title;
    private int comment = 0;
    private TextView txtComment;

    private ViewPager viewpager;
    private Intent intent;
    private ArrayList<View> viewList;
    private MyHandler handler = new MyHandler();

    /**
     * Index of the page whose image the download button saves. It is refreshed from the pager on
     * each click and starts at 0.
     */
    private int curreIndex = 0;
    private ArrayList<NewsImageDetailBen.Imglist> imageList;
    private long startTime;
    private long endTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_news_image_tab);
        getIntent();
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        endTime = System.currentTimeMillis();
        super.onDestroy();
    }

    /**
     * Requires the launching intent to carry extras: getExtras() is dereferenced directly. A
     * missing "id" or "comment" key yields 0, and a missing "url" or "title" yields null.
     */
    private void initData() {
        intent = getIntent();
        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("id");
        url = bundle.getString("url");
        title = bundle.getString("title");
        comment = bundle.getInt("comment", 0);
    }

    /**
     * Must run after initData, because the click listeners and the gallery request built here
     * capture the id it loaded.
     */
    private void initView() {
        ImageView imgLoad = (ImageView) findViewById(R.id.news_loading);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.animation);
        imgLoad.startAnimation(hyperspaceJumpAnimation);
        //点击返回按钮
        findViewById(R.id.top_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtComment = (TextView) findViewById(R.id.top_bar_right);
        // Shows the count from the intent straight away; it is replaced once the server answers.
        txtComment.setText(comment + " 跟帖");
        txtComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsImageTabActivity.this, NewsCommentListActivity.class);
                intent.putExtra("id", id);
                // Both comment entry points build the same request, with the comment URL formatted
                // from the news id and an empty title.
                intent.putExtra("url", String.format(HttpConfig.INFORMATION_NEWS_COMMENT, id));
                intent.putExtra("title", "");
                startActivity(intent);
            }
        });

        findViewById(R.id.news_bottom_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsImageTabActivity.this, NewsCommentListActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("url", String.format(HttpConfig.INFORMATION_NEWS_COMMENT, id));
                intent.putExtra("title", "");
                startActivity(intent);
            }
        });

        this.viewpager = (ViewPager) findViewById(R.id.newsImgTabViewPager);

        // 下载功能
        findViewById(R.id.news_bottom_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != viewpager) {
                    curreIndex = viewpager.getCurrentItem();
                }

                // Until the gallery has loaded, imageList is null, so a click only shows a "please
                // wait" toast instead of indexing an empty list.
                if (null != imageList && imageList.size() > 0) {
                    String path = imageList.get(curreIndex).getImageurl();
                    // Runs on a new thread so the image fetch stays off the UI thread. The handler
                    // passed in is this activity's MyHandler, which only defers to Handler's
                    // default behaviour.
                    new Thread(new NativeImage(NewsImageTabActivity.this, handler, path).saveFileRunnable).start();
                } else {
                    Toast.makeText(NewsImageTabActivity.this, "努力加载中，请稍后！", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

        initNewsImageData();
    }

    /**
     * Action "503" with a JSON params object such as {"newsid":42}, sent as a GET to the main
     * server URL. updateCommentCount sends the same request.
     */
    private void initNewsImageData() {
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
            param.put("newsid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "503");
        params.put("params", param.toString());

        VolleyUtil.sendStringRequestByGet(this, HttpConfig.HTTP_MAIN_SERVER_URL, TAG, params, NewsImageDetailBen.class,
                new HttpListener<NewsImageDetailBen>() {
                    @Override
                    public void onSuccess(NewsImageDetailBen newsImageDetailBen) {
                        // Any code of 0 or above counts as success. A negative code skips building
                        // pages and only re-shows the current count.
                        if (newsImageDetailBen.getCode() > -1) {
                            comment = newsImageDetailBen.getData().getReplyCount();
                            imageList = newsImageDetailBen.getData().getImglist();
                            // Pages are built in server order, so page i shows imageList[i]. This
                            // index match is what lets the download button use the pager's current
                            // item as an index into imageList.
                            viewList = new ArrayList<View>();
                            for (int i = 0; i < imageList.size(); i++) {
                                setView(i);
                            }
                            // The adapter is only attached here, after viewList exists, because
                            // getCount reads viewList.size() and would fail on null.
                            viewpager.setAdapter(pagerAdapter);
                            pagerAdapter.notifyDataSetChanged();
                        }
                        txtComment.setText(comment + " 跟帖");
                    }

                    @Override
                    public void onCodeError(int code, String msg) {
                        // On a server error code or a network error, the count from the intent
                        // stays on the label.
                        txtComment.setText(comment + " 跟帖");
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        txtComment.setText(comment + " 跟帖");
                    }

                    @Override
                    public void onException(Exception e) {

                    }
                });
    }

    /**
     * 图片viewpager适配器
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // Every page is prebuilt in setView, so the count is just the number of inflated
            // views.
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in viewList, so instantiateItem can add the same
            // object again when the user swipes back.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned view is also the key object, which is why isViewFromObject compares by
            // identity.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    };

    /**
     * Called once per image, in index order, after viewList has been freshly created. Each call
     * appends exactly one page.
     */
    public void setView(int position) {
        LayoutInflater mInflater = getLayoutInflater();
        // The pager is passed only so the layout parameters resolve. attachToRoot is false because
        // instantiateItem adds the view later, and a view that already has a parent cannot be
        // added again.
        View convertView = mInflater.inflate(R.layout.news_image_datail, (ViewGroup) findViewById(R.id.newsImgTabViewPager), false);
        HoldView holder = new HoldView();
        holder.title = (TextView) convertView.findViewById(R.id.news_tab_title);
        holder.image = (ImageView) convertView.findViewById(R.id.news_tab_img);
        NewsImageDetailBen.Imglist imgdetail = imageList.get(position);
        // Caption is "index/total  text". For example, position 0 of 5 images with content "Goal"
        // gives "1/5  Goal". The scrolling movement method lets long captions scroll inside the
        // TextView.
        holder.title.setText((position + 1) + "/" + imageList.size() + "  " + imgdetail.getContent());
        holder.title.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Loading is asynchronous with the shared options, so the placeholder shows until the
        // image arrives.
        ImageLoader.getInstance().displayImage(imgdetail.getImageurl(), holder.image, NEWS_PIC_OPTIONS);
        viewList.add(convertView);
    }

    private class HoldView {
        public TextView title;
        public ImageView image;
    }

    class MyHandler extends Handler {
        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen, such as the comment list, refetches the count so it
        // reflects replies posted meanwhile. The pages are not rebuilt.
        updateCommentCount();
    }

    private void updateCommentCount() {
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
            param.put("newsid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "503");
        params.put("params", param.toString());

        // Same action and params as initNewsImageData, but sent by POST without the explicit
        // server URL. Only the reply count is used from the answer, and failures leave the label
        // unchanged.
        VolleyUtil.sendStringRequestByPost(this, TAG, params, NewsImageDetailBen.class,
                new HttpListener<NewsImageDetailBen>() {
                    @Override
                    public void onSuccess(NewsImageDetailBen newsImageDetailBen) {
                        if (newsImageDetailBen.getCode() > -1) {
                            comment = newsImageDetailBen.getData().getReplyCount();
                            txtComment.setText(comment + " 跟帖");
                        }
                    }

                    @Override
                    public void onCodeError(int code, String msg) {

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
    protected void onResume() {
        super.onResume();
        //友盟记录点击
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟记录点击
        MobclickAgent.onPageEnd(TAG); //统计页面
        MobclickAgent.onPause(this);
    }
}
