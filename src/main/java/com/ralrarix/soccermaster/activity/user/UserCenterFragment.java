/*
 * Builds the user-centre tab: a settings button, a tappable avatar, the user's display name and a
 * two-page tab strip over child fragments. Each onResume posts action "104" and, on success, shows
 * the returned name and avatar and copies userface, nickname and mobile into AppData. Tapping the
 * avatar opens UploadPictureUtil's pick dialog. The picked or captured image comes back through
 * onActivityResult, where the fragment steps it through cropping and then upload. onCreateView
 * must run before initView, because every view lookup goes through _RootView.
 */
package com.ralrarix.soccermaster.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.UserMessageBean;
import com.ralrarix.soccermaster.utils.DensityUtil;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.UploadPictureUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.viewpage.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment {

    /**
     * Set in onCreateView; initView, called from onActivityCreated, finds all its views through
     * it.
     */
    private View _RootView;
    private LayoutInflater inflater;

    public static final String TAG = "UserCenterFragment";
    private ImageView user_icon;
    private TextView top_bar_right;
    private PagerSlidingTabStrip tabs;
    private ViewPager contentPager;
    private mPagerAdapter adapter;
    private TextView center_user_name;

    /**
     * Both page fragments are created once with this fragment, and getItem returns these same
     * instances for positions 0 and 1.
     */
    private MyCustomizedFragment myCustomizedFragment = new MyCustomizedFragment();
    private MyNewsFragment myNewsFragment = new MyNewsFragment();
    /**
     * Created lazily on the first avatar tap or in onActivityResult, then reused for the select,
     * crop and upload steps.
     */
    private UploadPictureUtil uploadUtil;
    /**
     * Holds the last user data from a successful action 104 response; it stays null until the
     * first one.
     */
    private UserMessageBean.Message userMessage;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with a null parent, so the root's layout_* attributes from the XML are not
        // applied against the container.
        _RootView = inflater.inflate(R.layout.new_user_center_layout, null);
        return _RootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user info is re-fetched on every resume, so a nickname or avatar changed on another
        // screen shows when this fragment returns.
        initUserInfo();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void initView() {
        top_bar_right = (TextView) _RootView.findViewById(R.id.top_bar_right);
        top_bar_right.setVisibility(View.VISIBLE);
        top_bar_right.setText(R.string.setting);
        top_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), SettingActivity.class);
                startActivity(it);
            }
        });

        center_user_name = (TextView) _RootView.findViewById(R.id.center_user_name);
        user_icon = (ImageView) _RootView.findViewById(R.id.user_icon);
        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first avatar tap, or by onActivityResult when the screen was
                // recreated in between, and then reused.
                if (uploadUtil == null)
                    uploadUtil = new UploadPictureUtil(UserCenterFragment.this, getActivity(), user_icon);
                uploadUtil.showPickDialog();
            }
        });

        setPager();

    }

    private void setPager() {
        contentPager = (ViewPager) _RootView.findViewById(R.id.content_pager);
        adapter = new mPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive whichever page is shown.
        contentPager.setOffscreenPageLimit(2);
        tabs = (PagerSlidingTabStrip) _RootView.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setTextColorResource(R.color.ui_txt_black_color);
        tabs.setDividerColorResource(R.color.transparency);
        // The 18 is passed through DensityUtil.dip2px before it reaches setTextSize.
        tabs.setTextSize(DensityUtil.dip2px(getActivity(), 18));
        tabs.setIndicatorColorResource(R.color.goals_item_color);
        tabs.setSelectedTextColorResource(R.color.goals_item_color);
        tabs.setViewPager(contentPager);
        // The listener is attached to the tab strip rather than the pager, and it only logs the
        // selected position.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.e(TAG, "position = " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private class mPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The array length sets the page count, and each index gives the title of the page getItem
         * returns at that position: 0 is match, 1 is collection.
         */
        private int[] Title = {R.string.match, R.string.collection};


        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return Title.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // getCount is 2, so the pager asks only for positions 0 and 1, and the default branch
            // is not reached.
            switch (position) {
                case 0:
                    fragment = myCustomizedFragment;
                    break;
                case 1:
                    fragment = myNewsFragment;
                    break;
                default:
                    fragment = new MyCustomizedFragment();
                    break;
            }
            return fragment;


        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getActivity().getResources().getString(Title[position]);
        }


    }

    private void initUserInfo() {
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();

        // No request fields are needed, so "params" is sent as the empty JSON object "{}".
        params.put("action", "104");
        params.put("params", param.toString());

        VolleyUtil.sendStringRequestByPost(getActivity(), TAG, params, UserMessageBean.class, new HttpListener<UserMessageBean>() {
            @Override
            public void onSuccess(UserMessageBean userMessageBean) {
                userMessage = userMessageBean.getData();
                // The nickname is shown first and the name only when the nickname is empty; if
                // both are empty, the label keeps whatever text it had before.
                if (! TextUtils.isEmpty(userMessage.getNickname())){
                    center_user_name.setText(userMessage.getNickname());
                }else if (! TextUtils.isEmpty(userMessage.getName())){
                    center_user_name.setText(userMessage.getName());
                }
                LoadingImgUtil.loadRounedImg(userMessage.getUserface(),user_icon);
                AppData.getInstance().setUserface(userMessage.getUserface());
                // The nickname is stored as received, even when it is empty, and
                // UpdateNickNameActivity prefills its field from this value.
                AppData.getInstance().setNickname(userMessage.getNickname());
                AppData.getInstance().setMobile(userMessage.getMobile());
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as a cancelled picker, camera or crop, are ignored here, including
        // any file left at the buffer path.
        if (resultCode == Activity.RESULT_OK) {
            // The helper is rebuilt here if this fragment was recreated while the picker or camera
            // was open, so the result still has a target.
            if (uploadUtil == null)
                uploadUtil = new UploadPictureUtil(UserCenterFragment.this, getActivity(), user_icon);
            switch (requestCode) {
                case UploadPictureUtil.REQUEST_TOUXIANG_SELECT_PHOTO:
                    // 选取图片返回的数据
                    if (data != null) {
                        // The buffer path and the selected image's absolute path go to saveFile,
                        // then cropping starts from the original URI.
                        uploadUtil.saveFile(uploadUtil.mBufferPath, uploadUtil.getAbsolutePathFromUri(data.getData()));
                        uploadUtil.startPhotoZoom(data.getData());
                    }
                    break;

                case UploadPictureUtil.REQUEST_TOUXIANG_CLIP_PHOTO:
                    // 从剪切图片返回的数据
                    if (data != null) {
                        // When the crop returns data, the cropped image is saved and uploaded;
                        // with no data, the buffer file is deleted instead.
                        uploadUtil.saveAfterCrop(data);
                        uploadUtil.uploadTouXiangFromLocal();
                    } else {
                        uploadUtil.deleteFile(uploadUtil.mBufferPath);
                    }
                    break;
                case UploadPictureUtil.REQUEST_TOUXIANG_TAKE_PHOTO:
                    // 从缓存文件读取拍摄的图片
                    File temp = new File(uploadUtil.mBufferPath);
                    if (temp.exists()) {
                        uploadUtil.startPhotoZoom(Uri.fromFile(temp));
                    }
                    break;
            }
        }
    }

}
