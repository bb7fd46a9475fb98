/*
 * Second step of a password reset: it shows the phone number passed in the "phone" extra, asks the
 * server to send a verification code to it (action "1031"), and submits the typed code with the
 * phone (action "1032"). When the check succeeds it opens SetNewPwdActivity with the same phone
 * and closes. Requesting a code starts a 60-second countdown. A daemon Timer fires every second
 * and posts each tick to a main-thread Handler, which relabels the button and calls stopCountTimer
 * at zero. mTimer is non-null only while a countdown runs; stopCountTimer nulls it, and onDestroy
 * calls it too.
 */
package com.ralrarix.soccermaster.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

public class FindCodeActivty extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = "FindCodeActivty";

    private TextView top_bar_left;

    private TextView top_bar_middle;

    private TextView bind_tel;

    private EditText find_auto_code;

    private Button find_code_btn;

    private Button find_next_btn;

    /**
     * Read once in onCreate from the "phone" extra and sent as "mobile" in both requests; it stays
     * null if the extra is absent.
     */
    String tel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_code_layout);
        tel = getIntent().getStringExtra("phone");

        // The no-argument Handler binds to the main thread's Looper, so timer ticks posted through
        // it may touch views; it must exist before any countdown starts.
        mHandler = new Handler();
        initView();

        // Starts with no countdown running and the code button clickable.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        find_code_btn.setEnabled(true);

    }

    private void initView()
    {
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);

        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);

        bind_tel = (TextView) findViewById(R.id.bind_tel);

        find_auto_code = (EditText) findViewById(R.id.find_auto_code);

        find_code_btn = (Button) findViewById(R.id.find_code_btn);

        find_next_btn = (Button) findViewById(R.id.find_next_btn);

        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(this);

        top_bar_middle.setText(R.string.input_code);
        bind_tel.setText(tel);
        find_code_btn.setOnClickListener(this);
        find_next_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.top_bar_left:
            finish();
            break;

        case R.id.find_code_btn:
            getCode();
            break;

        case R.id.find_next_btn:
            verification();
            break;

        default:
            break;
        }
    }

    private void verification()
    {
        String code = find_auto_code.getText().toString();

        // Only the length is checked: any six characters pass, and empty input or any other length
        // shows a toast without a request.
        if (TextUtils.isEmpty(code) || code.length() != 6)
        {
            showToast("请输入正确的验证码");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();

        JSONObject param = new JSONObject();

        try
        {
            param.put("mobile", tel);
            param.put("verifycode", code);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.put("action", "1032");
        params.put("params", param.toString());

        // The request body is a flat form map: "action" selects the server operation, and "params"
        // carries the JSON object as a string.
        VolleyUtil.sendStringRequestByPost(FindCodeActivty.this, TAG, params, UserBean.class,
                new HttpListener<UserBean>()
                {
                    @Override
                    public void onSuccess(UserBean userBean)
                    {
                        Intent it = new Intent(FindCodeActivty.this, SetNewPwdActivity.class);

                        // The phone travels on under the same "phone" key that this screen read
                        // from its own extra.
                        it.putExtra("phone", tel);

                        startActivity(it);
                        // Finishing here removes the code screen from the back stack once
                        // verification has passed.
                        finish();
                    }

                    @Override
                    public void onCodeError(int code, String msg)
                    {
                        showToast(msg);
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError)
                    {
                        showToast(getString(R.string.network_error));
                    }

                    @Override
                    public void onException(Exception e)
                    {
                        showToast(getString(R.string.exception_error));
                    }
                });
    }

    private void getCode()
    {
        // The countdown starts before the request is sent, so it runs whatever the server replies.
        startCountTimer();
        Map<String, String> params = new HashMap<String, String>();
        JSONObject param = new JSONObject();

        try
        {
            param.put("mobile", tel);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.put("action", "1031");
        params.put("params", param.toString());

        VolleyUtil.sendStringRequestByPost(FindCodeActivty.this, TAG, params, UserBean.class,
                new HttpListener<UserBean>()
                {
                    @Override
                    public void onSuccess(UserBean userBean)
                    {
                        showToast(userBean.getMsg());
                    }

                    @Override
                    public void onCodeError(int code, String msg)
                    {
                        Toast.makeText(FindCodeActivty.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError)
                    {
                        showToast(getString(R.string.network_error));
                    }

                    @Override
                    public void onException(Exception e)
                    {
                        showToast(getString(R.string.exception_error));
                    }
                });
    }

    public void showToast(String str)
    {
        Toast.makeText(FindCodeActivty.this, str, Toast.LENGTH_SHORT).show();
    }

    private int mTimeCount;

    private Handler mHandler;

    private Timer mTimer;

    private void startCountTimer()
    {
        if (null == mTimer)
        {
            mTimer = new Timer("Count", true);
        }
        // With a 0 ms delay and a 1000 ms period the first tick shows "60s" at once and the count
        // then falls by one per second.
        mTimeCount = 60;
        CountTimerTask task = new CountTimerTask();

        // The button is disabled right after scheduling, so the user cannot request another code
        // until stopCountTimer re-enables it.
        mTimer.schedule(task, 0, 1 * 1000);

        find_code_btn.setEnabled(false);
    }

    private void stopCountTimer()
    {
        // Timer.cancel stops future ticks; nulling the field marks the countdown as stopped, so
        // startCountTimer creates a new Timer next time and pending ticks skip the label update.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        find_code_btn.setEnabled(true);
        find_code_btn.setBackgroundResource(R.drawable.code_bg);
        find_code_btn.setTextColor(getResources().getColor(R.color.ui_score_green));
        // Replaces whatever countdown text was showing with the retry label, after the colors are
        // switched back to the idle style.
        find_code_btn.setText("重新获取");
    }

    /**
     * Runs on the timer thread, so it only forwards work to mHandler; all counting and view
     * changes happen on the main thread.
     */
    class CountTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // A tick that arrives after a stop would find the count at -1; clamping it to
                    // 0 keeps that tick on the stop branch instead of counting further down.
                    if (mTimeCount < 0)
                    {
                        mTimeCount = 0;
                    }
                    if (null != mTimer)
                    {
                        find_code_btn.setText(mTimeCount + "s");
                        find_code_btn.setBackgroundResource(R.drawable.code_bg_normal);
                        find_code_btn.setTextColor(getResources().getColor(R.color.white));

                    }

                    // Trace: the tick that finds 0 first shows "0s", then stopCountTimer sets the
                    // retry label, then the count becomes -1. That gives 61 ticks across 60
                    // seconds.
                    if (mTimeCount == 0)
                    {
                        stopCountTimer();
                    }
                    mTimeCount--;
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels the Timer so its thread stops posting ticks to this screen once it is destroyed.
        stopCountTimer();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same page name.
        MobclickAgent.onPageStart("FindCodeActivty");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("FindCodeActivty");
        MobclickAgent.onPause(this);
    }
}
