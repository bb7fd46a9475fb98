/*
 * Shows account settings filled from the AppData singleton: the avatar, nickname, phone number and
 * app version. It shows either the change-password row or the change-phone row, depending on the
 * user type. An update check marks a newer version, and taps on the rows open other screens.
 * Logging out goes through a confirmation dialog; LoginProxy logs the user out, then action "112"
 * is requested to rebuild CustomConfiger. CustomProxy is notified and the screen closes, whether
 * that request succeeds or fails. Changing the avatar is a chain of activity results: a gallery
 * pick or camera shot is cropped, then saved and uploaded through UploadPictureUtil.
 */
package com.ralrarix.soccermaster.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.CustomActivity;
import com.ralrarix.soccermaster.activity.custom.CMatches;
import com.ralrarix.soccermaster.activity.custom.CTeams;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.custom.CustomProxy;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.CustomBean;
import com.ralrarix.soccermaster.bean.UpdateBean;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.Upgrader;
import com.ralrarix.soccermaster.utils.UploadPictureUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to VolleyUtil with the custom-data request and used as the page name in the analytics
     * calls.
     */
    private static final String TAG = "SettingActivity";
    private TextView top_bar_left;
    private TextView top_bar_middle;
    private View ll_user_icon;
    private ImageView setting_user_icon;//用户头像
    private RelativeLayout change_phone, change_pwd;
    private RelativeLayout out_login;
    private RelativeLayout check_new_version;
    private RelativeLayout feedback;
    private RelativeLayout nick_name_ly;
    private PopupWindow popupWindow;
    private TextView tv_phone, tv_version_name, tv_new_version;
    /**
     * view7 is shown and hidden together with change_pwd, and view71 together with change_phone.
     */
    private View view7, view71;
    private TextView user_nick_name;
    private UploadPictureUtil uploadUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initView();
    }

    /**
     * Each view looked up here is used later, either in onClick or in the update-check callback,
     * so initView must run in onCreate after setContentView.
     */
    private void initView() {
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
        setting_user_icon = (ImageView) findViewById(R.id.setting_user_icon);
        nick_name_ly = (RelativeLayout) findViewById(R.id.nick_name_ly);
        user_nick_name = (TextView) findViewById(R.id.user_nick_name);
        change_phone = (RelativeLayout) findViewById(R.id.change_phone);
        change_pwd = (RelativeLayout) findViewById(R.id.change_pwd);
        check_new_version = (RelativeLayout) findViewById(R.id.check_new_version);//检查最新版本
        feedback = (RelativeLayout) findViewById(R.id.feedback);//意见反馈
        out_login = (RelativeLayout) findViewById(R.id.out_login);//退出当前登录状态
        view71 = findViewById(R.id.view71);
        view7 = findViewById(R.id.view7);

        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_middle.setText(R.string.setting);
        //更换用户头像
        ll_user_icon = findViewById(R.id.ll_user_icon);
        ll_user_icon.setOnClickListener(this);

        top_bar_left.setOnClickListener(this);
        nick_name_ly.setOnClickListener(this);
        change_phone.setOnClickListener(this);
        change_pwd.setOnClickListener(this);
        feedback.setOnClickListener(this);
        out_login.setOnClickListener(this);
        check_new_version.setOnClickListener(this);
        tv_new_version = (TextView) findViewById(R.id.tv_new_version);
        tv_version_name = (TextView) findViewById(R.id.tv_version_name);
        // This shows the fixed AppData.APPVERSION text; the update check below may hide it in
        // favor of tv_new_version.
        tv_version_name.setText(AppData.APPVERSION);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone.setText(AppData.getInstance().getMobile());

        // A user type of exactly LOGIN_TYPE_USERNAME shows the change-password row and hides
        // change-phone. Any other value, including null, shows the opposite pair. Calling equals on
        // the constant keeps a null type from throwing.
        if (!LoginProxy.LOGIN_TYPE_USERNAME.equals(AppData.getInstance().getUserType())) {
            view7.setVisibility(View.GONE);
            change_pwd.setVisibility(View.GONE);
            view71.setVisibility(View.VISIBLE);
            change_phone.setVisibility(View.VISIBLE);
        } else {
            view7.setVisibility(View.VISIBLE);
            change_pwd.setVisibility(View.VISIBLE);
            view71.setVisibility(View.GONE);
            change_phone.setVisibility(View.GONE);
        }
        LoadingImgUtil.loadRounedImg(AppData.getInstance().getUserface(), setting_user_icon);
        // An empty or null nickname leaves the text from the layout in place; onResume repeats
        // this check.
        if (!TextUtils.isEmpty(AppData.getInstance().getNickname())) {
            user_nick_name.setText(AppData.getInstance().getNickname());
        }

        //检查最新版本给提示
        new Upgrader(this).checkUpdate(new Upgrader.UpgraderListener() {

            @Override
            public void onCheckVersion(UpdateBean updateBean) {
                UpdateBean.JsonData data = updateBean.getData();
                // The marker appears only when the server's version code is strictly greater than
                // the app's. With vercode 12 and an app code of 11 the marker replaces the version
                // name, while 11 against 11 changes nothing. A null data object is ignored.
                if (data != null && data.getVercode() > AppData.getAPPVERSIONCODE()) {
                    tv_new_version.setVisibility(View.VISIBLE);
                    tv_version_name.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * onStart, onRestart, onStop and onDestroy only call through to super.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so a nickname changed in UpdateNickNameActivity
        // shows up without recreating the activity.
        if (!TextUtils.isEmpty(AppData.getInstance().getNickname())) {
            user_nick_name.setText(AppData.getInstance().getNickname());
        }

        // 统计时长
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left://返回
                finish();
                break;
            case R.id.ll_user_icon://更改用户头像
                // Created on the first avatar tap (or by onActivityResult when the screen was
                // recreated in between) and then reused for the pick, camera and crop results.
                if (uploadUtil == null) uploadUtil = new UploadPictureUtil(this, setting_user_icon);
                uploadUtil.showPickDialog();
                break;
            case R.id.nick_name_ly://修改昵称
                startActivity(new Intent(this, UpdateNickNameActivity.class));
                break;
            case R.id.change_phone://更改用户绑定的手机号码
                startActivity(new Intent(this, ChangePhoneActivity.class));
                break;
            case R.id.change_pwd://更改密码
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.check_new_version://检查最新版本
                // Unlike the passive check in initView, this starts the update flow when the row
                // is tapped.
                new Upgrader(this).doUpdate(true);
                break;
            case R.id.feedback://意见反馈
                startActivity(new Intent(this, CustomActivity.class));
                break;
            case R.id.out_login://退出当前登录状态
                showPopupWindow();
                break;
        }
    }

    /**
     * Builds an AlertDialog pinned to the bottom of the screen, full width and wrap-content in
     * height, that can be dismissed by back or an outside touch.
     */
    private void showPopupWindow() {
        final AlertDialog alertDialog = new AlertDialog.Builder(SettingActivity.this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        // The custom layout goes into the dialog's window after show(), and both buttons are
        // looked up in that window rather than in the activity.
        window.setContentView(R.layout.login_out_pop);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        TextView confirm_quit = (TextView) window.findViewById(R.id.confirm_quit);
        confirm_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is dismiss, then log out locally, then refetch the custom data; every
                // callback of loadDeviceCustom ends in finish(), so the screen closes after
                // logout.
                alertDialog.dismiss();
                LoginProxy.getInstance(SettingActivity.this).logout();
                loadDeviceCustom();

            }
        });
        TextView confirm_cancel = (TextView) window.findViewById(R.id.confirm_cancel);
        confirm_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    //自定义接口
    private void loadDeviceCustom() {

        // The request body holds action "112" and an empty JSON object as its params.
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        params.put("action", "112");
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(this, TAG, params, CustomBean.class, new HttpListener<CustomBean>() {
            @Override
            public void onSuccess(CustomBean customBean) {
                // A null data object skips downloadData, so CustomConfiger is neither cleared nor
                // written; listeners are still notified and the screen still closes.
                CustomBean.CustomData customData = customBean.getData();
                if (customData != null) {
                    downloadData(customData);

                }
                CustomProxy.getInstance().notifyCustomChanged();
                finish();
            }

            @Override
            public void onCodeError(int code, String msg) {
                // The three failure callbacks do the same thing: they clear the configuration,
                // write it out empty, notify listeners and close.
                CustomConfiger.getSingleInstance().clear();
                CustomConfiger.getSingleInstance().write();
                CustomProxy.getInstance().notifyCustomChanged();
                finish();
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                CustomConfiger.getSingleInstance().clear();
                CustomConfiger.getSingleInstance().write();
                CustomProxy.getInstance().notifyCustomChanged();
                finish();
            }

            @Override
            public void onException(Exception e) {
                CustomConfiger.getSingleInstance().clear();
                CustomConfiger.getSingleInstance().write();
                CustomProxy.getInstance().notifyCustomChanged();
                finish();
            }
        });
    }


    /**
     * Clears the stored matches and teams first, then refills them from the response. If either
     * list is null, the cleared configuration is written as it is, so both match and team
     * selections end up empty.
     */
    private void downloadData(CustomBean.CustomData customData) {
        CustomConfiger.getSingleInstance().clear();
        if (customData != null && customData.getMatcheInfo() != null && customData.getTeamInfo() != null) {
            for (int i = 0; i < customData.getMatcheInfo().size(); i++) {
                CustomConfiger.getSingleInstance().getMatcheInfo().add(new CMatches.MatchesSelectes(customData.getMatcheInfo().get(i).getId(), customData.getMatcheInfo().get(i).getName()));
            }
            for (int i = 0; i < customData.getTeamInfo().size(); i++) {
                List<Integer> NationId = new ArrayList<>();
                List<Integer> UniTouId = new ArrayList<>();
                // nids and uids are comma-separated integer lists, and any entry that fails to
                // parse is dropped without notice. For example "3,5,x" gives [3, 5], and "3, 5"
                // gives only [3], because parseInt rejects " 5" with its leading space. An empty
                // or null string gives an empty list.
                if (!TextUtils.isEmpty(customData.getTeamInfo().get(i).getNids())) {
                    String[] nids = customData.getTeamInfo().get(i).getNids().split(",");
                    for (int j = 0; j < nids.length; j++) {
                        try {
                            NationId.add(Integer.parseInt(nids[j]));
                        } catch (Exception e) {
                        }
                    }
                }
                if (!TextUtils.isEmpty(customData.getTeamInfo().get(i).getUids())) {
                    String[] uids = customData.getTeamInfo().get(i).getUids().split(",");
                    for (int j = 0; j < uids.length; j++) {
                        try {
                            UniTouId.add(Integer.parseInt(uids[j]));
                        } catch (Exception e) {
                        }
                    }
                }
                // Each team entry always gets both lists, which may be empty.
                CTeams.TeamSelected teamSelected = new CTeams.TeamSelected(customData.getTeamInfo().get(i).getId(), customData.getTeamInfo().get(i).getName(), NationId, UniTouId);
                CustomConfiger.getSingleInstance().getTeamInfo().add(teamSelected);
            }
        }

        //写入数据
        CustomConfiger.getSingleInstance().write();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results for every request code are ignored here.
        if (resultCode == RESULT_OK) {
            // This recreates the helper when the activity was rebuilt while the picker, camera or
            // cropper was in front; mBufferPath is then read from the new instance.
            if (uploadUtil == null) uploadUtil = new UploadPictureUtil(this, setting_user_icon);
            switch (requestCode) {
                case UploadPictureUtil.REQUEST_TOUXIANG_SELECT_PHOTO://点击打开照片就进来了
                    if (data != null) {
                        // The picked image is copied to the buffer path before cropping starts on
                        // its Uri; a null intent skips both steps.
                        uploadUtil.saveFile(uploadUtil.mBufferPath, uploadUtil.getAbsolutePathFromUri(data.getData()));//写入临时文件
                        uploadUtil.startPhotoZoom(data.getData());
                    }
                    break;
                case UploadPictureUtil.REQUEST_TOUXIANG_TAKE_PHOTO://打开相机就进来了
                    File temp = new File(uploadUtil.mBufferPath);
                    // Cropping starts only if the camera left a file at mBufferPath; otherwise the
                    // flow stops here with no message.
                    if (temp.exists()) {
                        uploadUtil.startPhotoZoom(Uri.fromFile(temp));
                    }
                    break;
                case UploadPictureUtil.REQUEST_TOUXIANG_CLIP_PHOTO://图片最后保存到自建目录--图片裁剪完后就进来这里了
                    if (data != null) {
                        // The cropped result is saved first, because uploadTouXiangFromLocal
                        // uploads from local storage.
                        uploadUtil.saveAfterCrop(data);
                        uploadUtil.uploadTouXiangFromLocal();
                    } else {
                        uploadUtil.deleteFile(uploadUtil.mBufferPath);// 图片裁剪的时候取消了,就把临时文件删除
                    }
                    break;
            }
        }
    }
}
