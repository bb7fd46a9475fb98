/*
 * Feedback screen. send() rejects blank text, puts the text under "content" in a JSON object, and
 * posts it with action "120" through VolleyUtil, with the response parsed as CommonBean. On
 * success it shows the server's message and closes. A server error code shows the server's
 * message, a network error shows a generic string, and onException leaves the page open with no
 * message. MobclickAgent page tracking wraps onResume and onPause.
 */
package com.ralrarix.soccermaster.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.CommonBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class CustomActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CustomActivity";
    private TextView top_bar_left;
    private TextView top_bar_middle;
    private EditText feedback_et;
    private Button feedback_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        initView();
    }

    private void initView() {
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(this);
        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(R.string.feedback);
        feedback_et = (EditText) findViewById(R.id.feedback_et);
        feedback_send = (Button) findViewById(R.id.feedback_send);
        feedback_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left:
                finish();
                break;
            case R.id.feedback_send:
                send();
                break;
        }
    }

    private void send() {
        String content = feedback_et.getText().toString();
        // Trimming is used only for this check; the untrimmed text is what gets sent. Input of "
        // " shows the empty warning and sends nothing.
        if (TextUtils.isEmpty(content.trim())) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The request has two form fields: "action" selects the server operation and "params"
        // carries the JSON object as a string.
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
            param.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "120");
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(this, TAG, params, CommonBean.class, new HttpListener<CommonBean>() {
            @Override
            public void onSuccess(CommonBean commonBean) {
                // The page closes only on success, so the typed text stays in place after any
                // failure and can be sent again.
                Toast.makeText(CustomActivity.this, commonBean.getMsg(), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onCodeError(int code, String msg) {
                // The message comes from the server response, not from a local string.
                Toast.makeText(CustomActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                Toast.makeText(CustomActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Exception e) {
            }
        });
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
