/*
 * Lets the user change their nickname on a screen built from the nickname-creation layout, with
 * two of its views hidden and the field prefilled from the nickname stored in AppData. Tapping the
 * right top-bar button runs commit(), which posts action "102" with the nickname in a JSON
 * "params" string. The local nickname is replaced and the screen closes only after the server
 * reports success. A server error code shows the returned message and leaves the screen open.
 */
package com.ralrarix.soccermaster.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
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

/**
 * UpdateNickNameActivity
 * 修改昵称
 *
 */

public class UpdateNickNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView top_bar_left;
    private TextView top_bar_middle;
    private TextView top_bar_right;
    /**
     * Filled from AppData in both initView and onResume, so the stored nickname is what the user
     * starts editing.
     */
    private EditText update_nickname;

    private static final String TAG = "UpdateNickNameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_nickname_layout);
        initView();
    }

    private void initView() {
        // These two views come from create_nickname_layout and are hidden on this screen.
        findViewById(R.id.textView1).setVisibility(View.GONE);
        findViewById(R.id.creation_complete).setVisibility(View.GONE);

        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
        top_bar_right = (TextView) findViewById(R.id.top_bar_right);

        update_nickname = (EditText) findViewById(R.id.nick_name_et);

        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(this);
        top_bar_middle.setText(R.string.update_nm);
        update_nickname.setHint("");
        update_nickname.setText(AppData.getInstance().getNickname());
        top_bar_right.setText(R.string.channel_complete);
        top_bar_right.setVisibility(View.VISIBLE);
        top_bar_right.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        update_nickname.setText(AppData.getInstance().getNickname());
        // Puts the cursor after the last character, e.g. position 3 for "abc"; this needs
        // getNickname() to be non-null, or length() throws.
        update_nickname.setSelection(AppData.getInstance().getNickname().length());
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
    public void onClick(View v) {
        // Only the two top-bar views are registered with this listener, so other ids fall through
        // without action.
        switch (v.getId()) {
            case R.id.top_bar_left:
                finish();
                break;
            case R.id.top_bar_right:
                commit();
                break;
        }
    }


    private void commit() {

        // Declared final so the success callback can store exactly the text that was sent.
        final String nickName = update_nickname.getText().toString();
        // TextUtils.isEmpty checks only length, so a nickname of spaces is still sent.
        if (!TextUtils.isEmpty(nickName)) {
            Map<String, String> params = new HashMap<>();
            JSONObject param = new JSONObject();
            try {
                param.put("nickname",nickName );
                // The request always sends sex as an empty string and cityid as "0" alongside the
                // new nickname.
                param.put("sex","");
                param.put("cityid","0" );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("action", "102");
            params.put("params", param.toString());

            VolleyUtil.sendStringRequestByPost(this, TAG, params, UserBean.class, new HttpListener<UserBean>() {
                @Override
                public void onSuccess(UserBean userBean) {
                    Toast.makeText(UpdateNickNameActivity.this, userBean.getMsg(), Toast.LENGTH_SHORT).show();
                    // AppData is updated only here, so a rejected request leaves the stored
                    // nickname unchanged.
                    AppData.getInstance().setNickname(nickName);
                    finish();

                }

                @Override
                public void onCodeError(int code, String msg) {
                    Toast.makeText(UpdateNickNameActivity.this, msg, Toast.LENGTH_SHORT).show();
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


}
