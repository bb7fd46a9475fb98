/*
 * Changes the user's password from the old one and a new one typed twice. changePwd runs its
 * checks in a fixed order and shows the toast for the first check that fails. Only when all pass
 * does it post action 1036 with type "2", an empty mobile, and the old and new passwords. A
 * successful reply shows the server's message and closes the screen.
 */
package com.ralrarix.soccermaster.activity.user;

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
import com.ralrarix.soccermaster.bean.UserRegisterBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView top_bar_left;
    private TextView top_bar_middle;

    private String TAG = "ChangePwdActivity";

    private EditText old_pwd;
    private EditText new_pwd;
    private EditText new_pwd2;
    private Button change_now;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_layout);
        initView();
    }

    private void initView() {
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(this);
        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(R.string.new_pwd);
        old_pwd = (EditText) findViewById(R.id.old_pwd);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        new_pwd2 = (EditText) findViewById(R.id.new_pwd2);

        change_now = (Button) findViewById(R.id.change_now);
        change_now.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left:
                finish();
                break;
            case R.id.change_now:
                changePwd();
                break;
        }
    }

    private void changePwd() {
        String old = old_pwd.getText().toString();
        String pwd1 = new_pwd.getText().toString();
        String pwd2 = new_pwd2.getText().toString();
        // The checks stop at the first failure. For example, two different 8-character new
        // passwords show old_new_pwd before any length test runs.
        if (TextUtils.isEmpty(old)) {
            Toast.makeText(this, R.string.old_pwd_txt, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd1)) {
            Toast.makeText(this, R.string.new_pwd_txt, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd2)) {
            Toast.makeText(this, R.string.new_pwd1_txt, Toast.LENGTH_SHORT).show();
        } else if (!pwd1.equals(pwd2)) {
            Toast.makeText(this, R.string.old_new_pwd, Toast.LENGTH_SHORT).show();
        } else if (pwd1.length() < 6 || pwd1.length() > 15) {
            Toast.makeText(this, R.string.new_pwd_txt, Toast.LENGTH_SHORT).show();
        } else if (pwd2.length() < 6 || pwd2.length() > 15) {
            Toast.makeText(this, R.string.new_pwd1_txt, Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<>();
            JSONObject param = new JSONObject();
            try {
                // Sent as JSON text inside the params entry, e.g.
                // {"type":"2","mobile":"","oldpwd":<old>,"newpwd":<new>}.
                param.put("type", "2");
                param.put("mobile", "");
                param.put("oldpwd", old);
                param.put("newpwd", pwd1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("action", "1036");
            params.put("params", param.toString());
            VolleyUtil.sendStringRequestByPost(ChangePwdActivity.this, TAG, params, UserRegisterBean.class, new HttpListener<UserRegisterBean>() {
                @Override
                public void onSuccess(UserRegisterBean userRegisterBean) {
                    // Shows the server's message and closes. An error code instead shows the
                    // returned text and keeps the entries for another try.
                    Toast.makeText(ChangePwdActivity.this, userRegisterBean.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onCodeError(int code, String msg) {
                    Toast.makeText(ChangePwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {

                }

                @Override
                public void onException(Exception e) {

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
