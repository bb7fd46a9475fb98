/*
 * Hosts UserLoginFragment directly in android.R.id.content. Each onCreate reuses the fragment
 * found by tag, or adds one, then gives it the back visibility and this activity's LoginCallback.
 * The fragment registers that callback with LoginProxy while it is resumed. A success result
 * closes this screen; any other result shows the message.
 */
package com.ralrarix.soccermaster.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.base.activity.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录页: 承载 UserLoginFragment, 登录成功后关闭; 等待登录的页面由 LoginProxy 的回调得知结果
 */
public class UserLoginActivity extends BaseFragmentActivity {

    private static final String TAG = "UserLoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the system has already restored the fragment under this tag. Looking it
        // up avoids stacking a second copy over the content.
        UserLoginFragment userLoginFragment = (UserLoginFragment) getSupportFragmentManager().findFragmentByTag(UserLoginFragment.TAG);
        if (userLoginFragment == null) {
            userLoginFragment = new UserLoginFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, userLoginFragment, UserLoginFragment.TAG).commit();
        }
        // Applied to restored fragments too, since a fragment rebuilt by the system comes back
        // with its fields reset and no callback.
        userLoginFragment.setBackVisible(View.VISIBLE);
        userLoginFragment.setLoginCallback(loginCallback);
    }

    private LoginProxy.LoginCallback loginCallback = new LoginProxy.LoginCallback() {
        @Override
        public void onLoginStart(String loginType, int tag) {
        }

        @Override
        public void onLoginFinished(String loginType, int resultCode, String msg, int tag) {
            // Only RESULT_SUCCESS closes the screen; every other result code shows msg as a toast
            // and keeps the form open.
            if (resultCode == LoginProxy.RESULT_SUCCESS) {
                finish();
            } else {
                Toast.makeText(UserLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLogout() {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 在注册等后续页面中已登录, 回到这里时关闭
        if (AppData.getInstance().isUserLogin()) {
            finish();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
