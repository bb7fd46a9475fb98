/*
 * Login form placed inside a host activity. It prefills the last user name from UserConfiger.
 * login() checks that name and password are filled, builds a username-type JSON request, and
 * passes it to LoginProxy. The result is not returned here: it reaches the LoginCallback the host
 * set, which is registered with LoginProxy only between onResume and onPause. So a host has to
 * call setLoginCallback() before the fragment resumes.
 */
package com.ralrarix.soccermaster.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.common.UserConfiger;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: 用户名(手机号)与密码, 经 LoginProxy 登录; 可去找回密码或注册
 */
public class UserLoginFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "UserLoginFragment";
    private View _RootView;
    private TextView top_bar_left;
    private TextView top_bar_middle;
    private EditText login_user_name;
    private EditText login_user_pwd;
    private Button login_btn;
    private TextView login_find_pwd;
    private TextView login_register;

    /**
     * Stored so that a value set before the view exists is applied in initView().
     */
    private int backVisible = View.VISIBLE;
    private LoginProxy.LoginCallback loginCallback;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _RootView = inflater.inflate(R.layout.user_login_layout, null);
        initView();
        return _RootView;
    }

    private void initView() {
        top_bar_left = (TextView) _RootView.findViewById(R.id.top_bar_left);
        top_bar_left.setVisibility(backVisible);
        top_bar_left.setOnClickListener(this);
        top_bar_middle = (TextView) _RootView.findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(R.string.user_login);
        login_user_name = (EditText) _RootView.findViewById(R.id.login_user_name);
        login_user_pwd = (EditText) _RootView.findViewById(R.id.login_user_pwd);
        login_btn = (Button) _RootView.findViewById(R.id.login_btn);
        login_find_pwd = (TextView) _RootView.findViewById(R.id.login_find_pwd);
        login_register = (TextView) _RootView.findViewById(R.id.login_register);
        login_btn.setOnClickListener(this);
        login_find_pwd.setOnClickListener(this);
        login_register.setOnClickListener(this);

        // 上次登录的用户名
        login_user_name.setText(UserConfiger.read(getActivity()).userName);
    }

    /**
     * 可在界面创建前调用, 创建时生效
     */
    public void setBackVisible(int visibility) {
        backVisible = visibility;
        // top_bar_left is null until onCreateView runs, so before that the value is only stored.
        if (top_bar_left != null) {
            top_bar_left.setVisibility(visibility);
        }
    }

    /**
     * Only stores the callback. It is registered at the next onResume, so one set while the
     * fragment is already resumed gets no results until it resumes again.
     */
    public void setLoginCallback(LoginProxy.LoginCallback callback) {
        loginCallback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 只在显示时接收登录结果
        if (loginCallback != null) {
            // Paired with the unregister in onPause, so a paused fragment does not receive login
            // results.
            LoginProxy.getInstance(getActivity()).registerCallback(loginCallback);
        }
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 登录后隐藏时清空密码, 退出登录再显示时不留旧密码
        if (hidden && AppData.getInstance().isUserLogin()) {
            login_user_pwd.setText("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loginCallback != null) {
            LoginProxy.getInstance(getActivity()).unRegisterCallback(loginCallback);
        }
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left:
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.login_find_pwd:
                startActivity(new Intent(getActivity(), FindPwdActivity.class));
                break;
            case R.id.login_register:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
        }
    }

    private void login() {
        String name = login_user_name.getText().toString();
        String pwd = login_user_pwd.getText().toString();
        // Only emptiness is checked. A name of "  " counts as filled, because TextUtils.isEmpty
        // tests for a length of zero.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.user_name_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getActivity(), R.string.password_cannot_be_empty, Toast.LENGTH_SHORT).show();
        } else {
            JSONObject param = new JSONObject();
            try {
                // A username login sends the name and password, with userid, token and cmdid as
                // empty strings.
                param.put("usertype", LoginProxy.LOGIN_TYPE_USERNAME);
                param.put("userid", "");
                param.put("token", "");
                param.put("name", name);
                param.put("pw", pwd);
                param.put("cmdid", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns at once; success or failure reaches the registered LoginCallback later.
            LoginProxy.getInstance(getActivity()).login(param, LoginProxy.EXTRA_DATA_NORMAL);
        }
    }
}
