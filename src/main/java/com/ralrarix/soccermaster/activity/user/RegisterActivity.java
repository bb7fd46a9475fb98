/*
 * First registration step. getCode() checks the phone field, starts a 60-second countdown on the
 * code button, and posts action "1031". verification() checks phone and code, posts action "1032",
 * and on success opens SettingPwdActivity with extra "phone". The countdown runs on a
 * java.util.Timer thread: each CountTimerTask tick posts its work to mHandler, so mTimeCount,
 * mTimer and the button are touched only on the main thread. onDestroy stops the timer.
 */
package com.ralrarix.soccermaster.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.UserBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步: 手机号与验证码, 验证通过后去设置密码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView top_bar_left;
    private TextView top_bar_middle;

    private static final String TAG = "RegisterActivity";

    private EditText register_phone;
    private EditText auto_code;
    private Button btn_again_code;

    // timer
    private Handler mHandler;
    /**
     * Null whenever no countdown is running; the tick body checks this to skip redrawing the
     * button after a stop.
     */
    private Timer mTimer;
    /**
     * Seconds left, shown on the button. It starts at 60 and drops by one each tick.
     */
    private int mTimeCount;
    private Button register_next_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_register_layout);

        // Created on the main thread in onCreate, so every Runnable posted to it from the timer
        // thread runs on the main thread.
        mHandler = new Handler();
        initView();
    }

    public void initView() {
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(R.string.user_register);

        register_phone = (EditText) findViewById(R.id.register_phone);
        auto_code = (EditText) findViewById(R.id.auto_code);
        btn_again_code = (Button) findViewById(R.id.btn_again_code);
        register_next_btn = (Button) findViewById(R.id.register_next_btn);
        register_next_btn.setOnClickListener(this);

        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(this);
        btn_again_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left:
                finish();
                break;
            case R.id.btn_again_code:
                getCode();
                break;
            case R.id.register_next_btn:
                verification();
                break;
        }
    }

    private void verification() {
        final String tel = register_phone.getText().toString();
        String code = auto_code.getText().toString();
        // Only the length is checked: any 11 characters pass. A 10-character number such as
        // "1380013800" shows the tel_empty toast.
        if (tel.isEmpty() || tel.length() != 11) {
            Toast.makeText(this, R.string.tel_empty, Toast.LENGTH_SHORT).show();
        } else if (code.isEmpty() || code.length() != 6) {
            Toast.makeText(this, R.string.code_empty, Toast.LENGTH_SHORT).show();
        } else {
            // 验证手机号与验证码
            Map<String, String> params = new HashMap<>();
            JSONObject param = new JSONObject();
            try {
                param.put("mobile", tel);
                param.put("verifycode", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("action", "1032");
            params.put("params", param.toString());
            VolleyUtil.sendStringRequestByPost(this, TAG, params, UserBean.class, new HttpListener<UserBean>() {
                @Override
                public void onSuccess(UserBean userBean) {
                    // The verified phone goes forward as extra "phone". finish() removes this step
                    // from the back stack, so going back from the password page skips it.
                    Intent it = new Intent(RegisterActivity.this, SettingPwdActivity.class);
                    it.putExtra("phone", tel);
                    startActivity(it);
                    finish();
                }

                @Override
                public void onCodeError(int code, String msg) {
                    Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {
                    Toast.makeText(RegisterActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(Exception e) {

                }
            });
        }
    }

    // 启动60秒倒计时，每秒更新一次
    private void startCountTimer() {
        if (mTimer == null) {
            // Created as a daemon thread named "Count" and reused if it already exists;
            // stopCountTimer() nulls it, so each new countdown gets a fresh Timer.
            mTimer = new Timer("Count", true);
        }
        mTimeCount = 60;

        CountTimerTask task = new CountTimerTask();
        // A delay of 0 makes the first tick run at once and show "60s", then one tick runs each
        // second.
        mTimer.schedule(task, 0, 1000);

        // Disabled so a second tap cannot schedule a second task while a countdown is running.
        btn_again_code.setEnabled(false);
    }

    // 停止定时器执行
    private void stopCountTimer() {
        // A cancelled Timer cannot schedule again, which is why the field is set to null here,
        // letting startCountTimer() build a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Puts the button back in its clickable look with the "get again" label.
        btn_again_code.setEnabled(true);
        btn_again_code.setBackgroundResource(R.drawable.code_bg);
        btn_again_code.setTextColor(getResources().getColor(R.color.ui_score_green));
        btn_again_code.setText("重新获取");
    }

    public void getCode() {
        String tel = register_phone.getText().toString();
        if (tel.isEmpty() || tel.length() != 11) {
            Toast.makeText(this, R.string.tel_empty, Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts before the request is sent, so the button stays locked for 60
            // seconds even if the request fails.
            startCountTimer();
            // 发送验证码
            Map<String, String> params = new HashMap<>();
            JSONObject param = new JSONObject();
            try {
                param.put("mobile", tel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("action", "1031");
            params.put("params", param.toString());
            VolleyUtil.sendStringRequestByPost(this, TAG, params, UserBean.class, new HttpListener<UserBean>() {
                @Override
                public void onSuccess(UserBean userBean) {
                    Toast.makeText(RegisterActivity.this, userBean.getMsg(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCodeError(int code, String msg) {
                    Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {
                    Toast.makeText(RegisterActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(Exception e) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the timer so no more ticks are posted once the activity is destroyed.
        stopCountTimer();
    }


    class CountTimerTask extends TimerTask {
        @Override
        public void run() {
            // run() executes on the Timer's thread, so all view and field work is handed to the
            // main thread through mHandler.
            RegisterActivity.this.mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mTimeCount < 0) {
                        mTimeCount = 0;
                    }
                    // A tick that was already queued when the timer was stopped finds mTimer null
                    // and skips the countdown look.
                    if (mTimer != null) {
                        btn_again_code.setText(mTimeCount + "s");
                        btn_again_code.setBackgroundResource(R.drawable.code_bg_normal);
                        btn_again_code.setTextColor(getResources().getColor(R.color.white));
                    }
                    // Trace: the first tick shows "60s" and leaves 59. The tick about 60 seconds
                    // later shows "0s", and stopCountTimer() then replaces it with the "get again"
                    // label in the same pass.
                    if (mTimeCount == 0) {
                        stopCountTimer();
                    }
                    mTimeCount--;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
