/*
 * Lets a user set a new password for the phone number passed in the "phone" extra. save() checks
 * both fields locally and then posts action "1036" with a JSON string holding type 1, the mobile
 * number and the new password. On success it shows the server's message and closes the screen. A
 * server error code, a network failure or an exception each shows a toast and leaves the screen
 * open. onResume and onPause mark the page's start and end for Umeng analytics.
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
import com.ralrarix.soccermaster.bean.UserBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNewPwdActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView top_bar_left;
    private TextView top_bar_middle;
    private Button set_pwd_next;
    private EditText register_user_pwd;
    private EditText confirm_password;// 注册确认密码
    public static final String TAG = "SetNewPwdActivity";
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_pwd_layout);
        // getStringExtra returns null when the extra is absent, and that null then replaces the
        // empty default of the field.
        phone = getIntent().getStringExtra("phone");
        initView();
    }

    /**
     * Reuses setting_pwd_layout and relabels it for this screen: both the inline textView and the
     * top bar show new_pwd, and the button shows save.
     */
    public void initView() {
        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(R.string.new_pwd);
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(R.string.new_pwd);
        set_pwd_next = (Button) findViewById(R.id.set_pwd_next);
        register_user_pwd = (EditText) findViewById(R.id.register_user_pwd);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        set_pwd_next.setText(R.string.save);

        // Both listeners lead to onClick, which dispatches by view id.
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
                save();
                break;
        }
    }

    /**
     * The checks run in order and only the first failure shows a toast. The first password's
     * length comes first, then the confirmation's length, then equality; a request is sent only
     * when all three pass.
     */
    private void save() {
        String pwd1 = register_user_pwd.getText().toString();
        String pwd2 = confirm_password.getText().toString();
        // The bounds are inclusive: 6 or 15 characters pass, while 5 or 16 fail and show
        // password_cannot_be_empty.
        if (TextUtils.isEmpty(pwd1) || pwd1.length() < 6 || pwd1.length() > 15)
            showToast(getResources().getString(R.string.password_cannot_be_empty));
        else if (pwd2.isEmpty() || (pwd2.length() < 6 || pwd2.length() > 15))
            showToast(getResources().getString(R.string.new_pwd1_txt));
        else if (!pwd1.equals(pwd2)) {
            // This is reached only when both lengths are valid, so "abc123" against "abc124" lands
            // here.
            showToast(getResources().getString(R.string.old_new_pwd));
        } else {
            Map<String, String> params = new HashMap<>();
            JSONObject param = new JSONObject();
            try {
                param.put("type", 1);
                param.put("mobile", phone);
                // Only the confirmation field is sent; at this point it equals pwd1.
                param.put("newpwd", pwd2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The POST carries two form fields: the action code and the serialized JSON object.
            params.put("action", "1036");
            params.put("params", param.toString());
            VolleyUtil.sendStringRequestByPost(this, TAG, params, UserBean.class, new HttpListener<UserBean>() {
                @Override
                public void onSuccess(UserBean userBean) {
                    Toast.makeText(SetNewPwdActivity.this, userBean.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onCodeError(int code, String msg) {
                    // Prefixing "" turns a null message into the text "null" rather than passing
                    // null to makeText.
                    Toast.makeText(SetNewPwdActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {
                    showToast(getResources().getString(R.string.network_error));
                }

                @Override
                public void onException(Exception e) {
                    showToast(getResources().getString(R.string.exception_error));
                }
            });

        }
    }

    /**
     * A short toast, used for the validation messages and for the failure callbacks of the
     * request.
     */
    public void showToast(String string) {
        Toast.makeText(SetNewPwdActivity.this, string, Toast.LENGTH_SHORT)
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
        // This is paired with onPageStart in onResume so that the analytics library can time each
        // visit to the page.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
