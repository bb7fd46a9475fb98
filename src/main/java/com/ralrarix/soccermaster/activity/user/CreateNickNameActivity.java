/*
 * Lets the user set a nickname. commit rejects an empty entry with a toast. Otherwise it posts
 * action 102 with the nickname, an empty sex and city id "0", and closes the screen when the
 * server reports success. The LoginProxy.LoginCallback methods all have empty bodies, so login
 * events cause nothing here.
 */
package com.ralrarix.soccermaster.activity.user;

import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNickNameActivity extends BaseActivity implements View.OnClickListener, LoginProxy.LoginCallback {

    private TextView top_bar_left;
    private TextView top_bar_middle;

    private EditText nick_name_et;
    private Button creation_complete;
    /**
     * Used both as the request tag and as the page name reported to analytics in onResume and
     * onPause.
     */
    public static final String TAG = "SettingPwdActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_nickname_layout);

        initView();
    }

    public void initView() {
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(R.string.create_nick_name);

        nick_name_et = (EditText) findViewById(R.id.nick_name_et);
        creation_complete = (Button) findViewById(R.id.creation_complete);

        top_bar_left.setOnClickListener(this);
        creation_complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left:
                finish();
                break;
            case R.id.creation_complete:
                commit();
                break;
        }
    }

    public void commit() {
        String nickName = nick_name_et.getText().toString();
        // Only the empty string is rejected. A name made of spaces passes and is sent as typed.
        if (!nickName.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            JSONObject param = new JSONObject();
            try {
                param.put("nickname", nickName);
                // Sex and city are sent as fixed values with the name, e.g.
                // {"nickname":<name>,"sex":"","cityid":"0"}.
                param.put("sex", "");
                param.put("cityid", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("action", "102");
            params.put("params", param.toString());
            VolleyUtil.sendStringRequestByPost(CreateNickNameActivity.this, TAG, params, UserBean.class, new HttpListener<UserBean>() {
                @Override
                public void onSuccess(UserBean userBean) {
                    // Shows the server's message and closes the screen.
                    Toast.makeText(CreateNickNameActivity.this, userBean.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onCodeError(int code, String msg) {
                    // A server error code shows the returned text and leaves the name in place for
                    // editing.
                    Toast.makeText(CreateNickNameActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {

                }

                @Override
                public void onException(Exception e) {

                }
            });
        } else {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginStart(String loginType, int tag) {

    }

    @Override
    public void onLoginFinished(String loginType, int resultCode, String msg, int tag) {
    }

    @Override
    public void onLogout() {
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
