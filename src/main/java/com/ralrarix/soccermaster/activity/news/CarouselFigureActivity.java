/*
 * Shows a news item's images as a swipeable pager with a page counter and caption, and offers
 * collecting the item, opening its comment list and saving the current image. initData reads the
 * news id either from a push extra "nid" or from the bundle fields id, url, title and comment.
 * initView then wires the buttons and calls initNewsImageData, which requests action 503 and, on
 * success, fills imageList, the favourite flag and the reply count before attaching the adapter.
 * hasClickCollect is shared by the collect button, the login callback, the comment-list launch and
 * both server responses. onRestart fetches the count and favourite flag again.
 */
package com.ralrarix.soccermaster.activity.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.push.LiveScorePushConfiger;
import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.bean.BaseBean;
import com.ralrarix.soccermaster.bean.NewsImageDetailBen;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.navigator.NativeImage;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.photoview.PhotoView;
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
 * 新闻-图片详情
 * 
 */
public class CarouselFigureActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Used as the Volley request tag and as the page name reported to MobclickAgent.
     */
    private String TAG = CarouselFigureActivity.class.getSimpleName();
    private Context context;

    private Intent intent;
    /**
     * News id sent as "newsid" in every request made here; stays 0 if neither launch path supplies
     * a usable value.
     */
    private int id = 0;
    private String url;
    private String title;
    /**
     * Reply count shown in the top bar as "N 跟帖"; starts from the bundle (0 for push launches) and
     * is overwritten by server responses.
     */
    private int comment = 0;

    private TextView pageText,txtComment;
    private ViewPager viewpager;

    /**
     * Null until the first successful 503 response; the adapter and the download button both read
     * it.
     */
    private ArrayList<NewsImageDetailBen.Imglist> imageList;

    /**
     * Synced from the pager only when the download button is tapped, because the page-change
     * callbacks here are empty.
     */
    private int curreIndex = 0;
    /**
     * Written by setPrimaryItem each time the pager settles on a page.
     */
    private int preIndex = 0;

    /**
     * Given to NativeImage for the save thread; its handleMessage only does the default handling.
     */
    private MyHandler handler = new MyHandler();

    private int windowManagerWidth = 0;
    private int windowManagerHeight = 0;

    /**
     * Set from the server's isFavor value and passed to the comment list so that screen starts
     * with the same state.
     */
    private boolean hasClickCollect = false;// 是否已点击收藏标记

    private ImageView imageCollect;
    
    /**
     * True only when the activity was started with a "nid" extra; back navigation then opens
     * SoccerActivity first.
     */
    private boolean fromPush = false;

    /** 支持手势 **/
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Reads imageList without a null check, so the adapter may only be attached after
            // imageList is set, as initNewsImageData does.
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is the PhotoView itself, so identity comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new zoomable view; ImageLoader shows the default picture while
            // loading, for an empty URI or on failure.
            PhotoView img = new PhotoView(container.getContext());
            ImageLoader.getInstance().displayImage(imageList.get(position).getImageurl(), img, NEWS_PIC_OPTIONS);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // For position 2 of 5 images this gives "3/5  " followed by that image's text.
            pageText.setText((position + 1) + "/" + imageList.size() + "  "
                    + imageList.get(position).getContent());
            // The caption scrolls (see initView), so it is reset to the top when a new page
            // becomes primary.
            pageText.scrollTo(0, 0);
            super.setPrimaryItem(container, position, object);
            preIndex = position;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView shows comment and starts the request
        // that uses id.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.news_carouselfigure);
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        // Balances the registration made when an anonymous user taps collect.
        LoginProxy.getInstance(context).unRegisterCallback(loginCallback);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Only a "nid" extra reloads the page; the id goes through string concatenation so an
        // Integer or a String extra both parse.
        if(intent.getExtras().get("nid") != null) {
            try {
                id = Integer.parseInt(intent.getExtras().get("nid") + "");
                title = "";
                // If parsing fails, id keeps its previous value and the request below still goes
                // out with it.
                url = String.format(HttpConfig.INFORMATION_NEWS_DETAIL_DETAIL, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replaces imageList and re-attaches the adapter when the response arrives.
            initNewsImageData();
        }
    }

    private void initData() {
        intent = getIntent();
        Bundle bundle = getIntent().getExtras();
        
        // Push launches carry "nid"; normal navigation carries the bundle fields below.
        if(intent.getExtras().get("nid") != null) {
            // 接收服务器推送的数据
            try {
                id = Integer.parseInt(intent.getExtras().get("nid") + "");
                url = String.format(HttpConfig.INFORMATION_NEWS_DETAIL_DETAIL, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 标记通知来源--推送信息
            fromPush = true;
            // 加载推送相关的配置数据
            CustomConfiger.getSingleInstance(). load(this);
            // 加载比分推送配置
            LiveScorePushConfiger.getSingleInstance().load(this);
        } else {
            // 接收页面跳转传入的数据
            id = bundle.getInt("id");
            url = bundle.getString("url");
            title = bundle.getString("title");
            // Defaults to 0 when the caller passes no count.
            comment = bundle.getInt("comment", 0);
        }
    }

    private void initView() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManagerWidth = wm.getDefaultDisplay().getWidth();
        windowManagerHeight = wm.getDefaultDisplay().getHeight();

        final ImageView imgLoad = (ImageView) findViewById(R.id.news_loading);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.animation);
        imgLoad.startAnimation(hyperspaceJumpAnimation);

        pageText = (TextView) findViewById(R.id.news_tab_title);
        // Lets long captions scroll inside the fixed-size text view.
        pageText.setMovementMethod(ScrollingMovementMethod.getInstance());

        findViewById(R.id.top_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the back-key handling in onKeyDown for push launches.
                if(fromPush) {
                    Intent intentMain = new Intent(CarouselFigureActivity.this, SoccerActivity.class);
                    startActivity(intentMain);
                }
                finish();
            }
        });

        txtComment = (TextView) findViewById(R.id.top_bar_right);
        // Shows the initial count until a server response replaces it.
        txtComment.setText(comment + " 跟帖");
        txtComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCommentList();
            }
        });

        // 收藏
        imageCollect = (ImageView) findViewById(R.id.news_collect);
        imageCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Anonymous users are sent to login; onLoginFinished then performs the collect.
                if(!AppData.getInstance().isUserLogin()) {
                    LoginProxy.getInstance(context).registerCallback(loginCallback);
                    context.startActivity(new Intent(context, UserLoginActivity.class));
                } else if (hasClickCollect) {
                    showToast("你已收藏，请勿重复提交");
                } else {

                    // Set before the request so a second tap during the request shows the repeat
                    // message; the network error path clears it again.
                    hasClickCollect = true;
                    collectNews(id);
                }
            }
        });

        // 参与评论
        findViewById(R.id.news_bottom_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCommentList();
            }
        });

        viewpager = (ViewPager) findViewById(R.id.newsImgTabViewPager);

        findViewById(R.id.news_bottom_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewpager != null) {
                    // Reads the live page so the saved image matches what is on screen.
                    curreIndex = viewpager.getCurrentItem();
                }
                // Before the image list arrives, the tap only shows a "still loading" toast.
                if (imageList != null && imageList.size() > 0) {
                    String path = imageList.get(curreIndex).getImageurl();
                    // The save runs on a new thread; NativeImage receives the handler to report
                    // back to the UI thread.
                    new Thread(new NativeImage(CarouselFigureActivity.this, handler, path).saveFileRunnable).start();
                } else {
                    Toast.makeText(CarouselFigureActivity.this, "努力加载中，请稍后！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        initNewsImageData();
    }

    // 进入跟帖列表
    private void toCommentList() {
        // Passes id, the current favourite flag and type 0 to the comment list.
        Intent intent = new Intent(context, NewsCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putBoolean("hasClickCollect", hasClickCollect);
        bundle.putInt("type", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Posts action 110 with a JSON params string holding newsid and type 1.
     */
    private void collectNews(int newsid) {
        Map<String, String> params =new HashMap<String, String>();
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
            public void onVolleyError(VolleyError volleyError) {
                // Cleared so the user can retry; code errors leave the flag set and only show the
                // server message.
                hasClickCollect = false;
                showToast("网络异常，请稍后！");
            }
            
            @Override
            public void onSuccess(BaseBean baseBean) {
                showToast("收藏成功");
            }
            
            @Override
            public void onException(Exception e) {
                
            }
            
            @Override
            public void onCodeError(int code, String msg) {
                showToast(msg);
            }
        });
    }

    public void showToast(String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handler for NativeImage's save thread; adds no behaviour of its own.
     */
    class MyHandler extends Handler {
        public MyHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private LoginProxy.LoginCallback loginCallback = new LoginProxy.LoginCallback() {

        @Override
        public void onLoginStart(String loginType, int tag) {
        }

        @Override
        public void onLoginFinished(String loginType,
                int resultCode, String msg, int tag) {
            // A result code of 1 counts as a successful login, after which the collect request is
            // sent automatically.
            if(resultCode == 1) {
                hasClickCollect = true;
                collectNews(id);
            } else {
                hasClickCollect = false;
            }
        }

        @Override
        public void onLogout() {}
    };

    /** 加载状态，手势 **/
    private static DisplayImageOptions NEWS_PIC_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.news_default_big) // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.news_default_big)// 设置图片Uri为空时显示的图片
            .showImageOnFail(R.drawable.news_default_big) // 设置图片加载/解码过程中错误时候显示的图片
            .resetViewBeforeLoading(true)
            .delayBeforeLoading(10) // 下载前的延迟时间
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡上
            .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int currentPage) {
    }

    /**
     * Sends action 503 by GET to the main server; the response drives the whole pager.
     */
    private void initNewsImageData() {

        Map<String, String> params = new HashMap<String, String>();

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
                        // A code of 0 or more counts as success; negative codes leave the images
                        // untouched.
                        if (newsImageDetailBen.getCode() > -1) {
                            // isFavor of 1 marks the item as already collected, so the collect
                            // button reports a repeat.
                            hasClickCollect = newsImageDetailBen.getData().getIsFavor()==1 ? true : false;
                            comment = newsImageDetailBen.getData().getReplyCount();

                            // 设置数据
                            imageList = newsImageDetailBen.getData().getImglist();
                            // Sets the first caption right away instead of waiting for
                            // setPrimaryItem after layout.
                            if (imageList.size() > 0) {
                                pageText.setText("1/" + imageList.size() + "  " + imageList.get(0).getContent());
                            }
                            // Attached on every success, so a reload from onNewIntent rebuilds all
                            // pages from the new list.
                            viewpager.setAdapter(pagerAdapter);
                            pagerAdapter.notifyDataSetChanged();
                        }
                        // The count label is refreshed on every path, including negative codes.
                        txtComment.setText(comment + " 跟帖");
                    }
                    
                    @Override
                    public void onException(Exception e) {
                    }
                    
                    @Override
                    public void onCodeError(int code, String msg) {
                        txtComment.setText(comment + " 跟帖");
                    }
                    
                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        Log.d("debugtag", "网络异常");
                        txtComment.setText(comment + " 跟帖");
                    }
                });
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when returning from another screen, such as the comment list, where the count may
        // have changed.
        updateCommentCount();
    }
    
    // 评论回来，统计评论数量
    private void updateCommentCount() {
        Map<String, String> params = new HashMap<String, String>();

        JSONObject param = new JSONObject();
        try {
            param.put("newsid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "503");
        params.put("params", param.toString());
        
        // Same action 503 but by POST; only the count and the favourite flag are updated, not the
        // images.
        VolleyUtil.sendStringRequestByPost(this, TAG, params, NewsImageDetailBen.class, new HttpListener<NewsImageDetailBen>() {
            
            @Override
            public void onVolleyError(VolleyError volleyError) {
            }
            
            @Override
            public void onSuccess(NewsImageDetailBen newsImageDetailBen) {
                if(newsImageDetailBen.getCode() > -1) {
                    comment = newsImageDetailBen.getData().getReplyCount();
                    txtComment.setText(comment + " 跟帖");
                    hasClickCollect = newsImageDetailBen.getData().getIsFavor()==1 ? true : false;
                }
            }
            
            @Override
            public void onException(Exception e) {
                
            }
            
            @Override
            public void onCodeError(int code, String msg) {
            }
        });
    }

    private class HoldView {
        public ImageView image;
        public TextView title;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Push launches go to SoccerActivity on back; every other key, and back in normal
        // launches, uses the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && fromPush) {
            Intent intentMain = new Intent(CarouselFigureActivity.this, SoccerActivity.class);
            startActivity(intentMain);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPageEnd and onPause calls in onPause for page and session statistics.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
