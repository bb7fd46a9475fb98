/*
 * Sets the first password for the phone number in the "phone" extra. commit() checks the length of
 * both fields and posts action "1035" with mobile, pw and confpw. A response with code 0 logs the
 * user in with the returned bean, opens CreateNickNameActivity and closes this screen. Any other
 * code in a successful response shows the message and keeps the screen open. onResume and onPause
 * bracket the page for Umeng analytics.
 */
package com.ralrarix.soccermaster.activity.user;

import android.content.Intent;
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

public class SettingPwdActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView top_bar_left;
    private TextView top_bar_middle;
    private Button set_pwd_next;
    private EditText register_user_pwd;
    private EditText confirm_password;// 注册确认密码
    public static final String TAG = "SettingPwdActivity";
    private String phone = "";
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_pwd_layout);
        // getStringExtra gives null when the extra is missing, and that null overwrites the empty
        // default.
        phone = getIntent().getStringExtra("phone");
        initView();
    }

    /**
     * Uses the same setting_pwd_layout as SetNewPwdActivity, but sets only the top-bar title and
     * keeps the button text from the layout.
     */
    public void initView() {
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(R.string.set_pwd);
        set_pwd_next = (Button) findViewById(R.id.set_pwd_next);
        register_user_pwd = (EditText) findViewById(R.id.register_user_pwd);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        top_bar_left.setOnClickListener(this);
        set_pwd_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_bar_left:
                finish();
                break;
            case R.id.set_pwd_next:
                commit();
                break;
            default:
                break;
        }
    }

    /**
     * Each field must be 6 to 15 characters, inclusive; a failure in the first field shows
     * password_cannot_be_empty and one in the second shows new_pwd1_txt. The two values are not
     * compared here; both go to the server, as pw and confpw.
     */
    public void commit() {
        String pwd1 = register_user_pwd.getText().toString();
        String pwd2 = confirm_password.getText().toString();
        // A 5-character password fails this check and a 6-character one passes; the check on pwd2
        // runs only after pwd1 passes.
        if (pwd1.isEmpty() || (pwd1.length() < 6 || pwd1.length() > 15))
            showToast(getResources().getString(R.string.password_cannot_be_empty));
        else if (pwd2.isEmpty() || (pwd2.length() < 6 || pwd2.length() > 15))
            showToast(getResources().getString(R.string.new_pwd1_txt));
        else {
            Map<String, String> params = new HashMap<>();
            JSONObject param = new JSONObject();
            try {
                param.put("mobile", phone);
                param.put("pw", pwd1);
                param.put("confpw", pwd2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The POST carries the action code plus the JSON object serialized into a single
            // "params" field.
            params.put("action", "1035");
            params.put("params", param.toString());
            VolleyUtil.sendStringRequestByPost(this, TAG, params, UserBean.class, new HttpListener<UserBean>() {
                @Override
                public void onSuccess(UserBean userBean) {
                    // The server's message is shown before the code is checked, so non-zero codes
                    // arriving here still give feedback.
                    Toast.makeText(SettingPwdActivity.this, userBean.getMsg(), Toast.LENGTH_SHORT).show();
                    if (userBean.getCode() == 0) {
                        // The user is logged in with the returned bean before the nickname screen
                        // opens, and this screen is then finished so that back does not return to
                        // it.
                        LoginProxy.getInstance(SettingPwdActivity.this).login(userBean);
                        Intent it = new Intent(SettingPwdActivity.this, CreateNickNameActivity.class);
                        startActivity(it);
                        finish();
                    }
                }

                @Override
                public void onCodeError(int code, String msg) {
                    // Prefixing "" shows "null" when the message is null.
                    Toast.makeText(SettingPwdActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                }

                // Network failures and exceptions have empty handlers, so the user sees no message
                // and the form stays as it is.
                @Override
                public void onVolleyError(VolleyError volleyError) {

                }

                @Override
                public void onException(Exception e) {

                }
            });

        }
    }

    /**
     * A short toast, used only for the two validation messages.
     */
    public void showToast(String string) {
        Toast.makeText(SettingPwdActivity.this, string, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计时长
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This ends the analytics page started in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
