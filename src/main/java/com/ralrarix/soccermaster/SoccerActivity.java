/*
 * Hosts the main screen, where a RadioGroup of four tabs swaps fragments inside content_frame.
 * Each tab's fragment is added once under a string tag, then hidden and shown on later switches,
 * and onPause/onResume are called by hand to match. The user tab shows either the user center or
 * the login fragment, depending on AppData's login state. That choice is re-checked on every
 * onResume and after a successful login callback. A connectivity receiver tries an automatic login
 * when the network returns. Pressing back twice within two seconds exits the process.
 */
package com.ralrarix.soccermaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.activity.user.UserCenterFragment;
import com.ralrarix.soccermaster.activity.user.UserLoginFragment;
import com.ralrarix.soccermaster.base.activity.BaseFragmentActivity;
import com.ralrarix.soccermaster.fragment.community.CommunityFragment;
import com.ralrarix.soccermaster.fragment.livescore.SoccerFragment;
import com.ralrarix.soccermaster.fragment.news.NewsFragment;
import com.ralrarix.soccermaster.service.MainService;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.Upgrader;
import com.umeng.analytics.MobclickAgent;

public class SoccerActivity extends BaseFragmentActivity {

    private static final String TAG = "SoccerActivity";
    private RadioGroup rg;
    /**
     * One transaction is begun per tab switch or user-fragment refresh and committed at the end of
     * that same call. It is never reused across calls.
     */
    private FragmentTransaction ft;
    private SoccerFragment soccerFragment;
    private NewsFragment newsFragment;
    private CommunityFragment community;
    private UserCenterFragment userCenterFragment;
    private UserLoginFragment userLoginFragment;

    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always show the hint.
     */
    private long mExitTime = 0;
    private AutoLoginReceiver mAutoLoginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soccer);

        /**
         * 启动后台服务
         * */
        MainService.start(this);
        /**
         * 友盟在线参数配置
         * */
        MobclickAgent.updateOnlineConfig(this);

        rg = (RadioGroup) findViewById(R.id.icon_rg);
        // A recreated activity gets its tabs back from the fragment manager, under the tags they were added with.
        soccerFragment = (SoccerFragment) getSupportFragmentManager().findFragmentByTag("SoccerFragment");
        newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag("NewsFragment");
        community = (CommunityFragment) getSupportFragmentManager().findFragmentByTag("CommunityFragment");
        userCenterFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentByTag("UserCenterFragment");
        userLoginFragment = (UserLoginFragment) getSupportFragmentManager().findFragmentByTag("UserLoginFragment");
        // The fragment manager rebuilds restored fragments without the back visibility and
        // callback set here, so they are applied again.
        if (userLoginFragment != null) {
            userLoginFragment.setBackVisible(View.GONE);
            userLoginFragment.setLoginCallback(loginCallback);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every visible fragment is hidden first, so only the selected tab's fragment ends
                // up shown. hide/show do not change fragment lifecycle, so onPause/onResume are
                // called directly to match visibility.
                ft = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().getFragments() != null) {
                    for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                        Fragment fr = getSupportFragmentManager().getFragments().get(i);
                        if (fr != null) {
                            if (!fr.isHidden()) {
                                ft.hide(fr);
                                fr.onPause();
                            }
                        }
                    }
                }
                switch (checkedId) {
                    case R.id.icon_rg_live:
                        // The first selection adds the fragment under its tag, so
                        // findFragmentByTag can find it after recreation. Later selections only
                        // show it.
                        if (soccerFragment == null) {
                            soccerFragment = new SoccerFragment();
                            ft.add(R.id.content_frame, soccerFragment, "SoccerFragment");
                        } else {
                            ft.show(soccerFragment);
                            soccerFragment.onResume();
                        }
                        break;
                    case R.id.icon_rg_news:
                        if (newsFragment == null) {
                            newsFragment = new NewsFragment();
                            ft.add(R.id.content_frame, newsFragment, "NewsFragment");
                        } else {
                            ft.show(newsFragment);
                            newsFragment.onResume();
                        }
                        break;
                    case R.id.icon_rg_community:
                        if (community == null) {
                            community = new CommunityFragment();
                            ft.add(R.id.content_frame, community, "CommunityFragment");
                        } else {
                            ft.show(community);
                            community.onResume();
                        }
                        break;
                    case R.id.icon_rg_user:
                        // Both user fragments can exist at once. The hide loop above ensures only
                        // the one matching the current login state is shown.
                        if (AppData.getInstance().isUserLogin()) {
                            if (userCenterFragment == null) {
                                userCenterFragment = new UserCenterFragment();
                                ft.add(R.id.content_frame, userCenterFragment, "UserCenterFragment");
                            } else {
                                ft.show(userCenterFragment);
                                userCenterFragment.onResume();
                            }
                        } else {
                            if (userLoginFragment == null) {
                                userLoginFragment = new UserLoginFragment();
                                userLoginFragment.setBackVisible(View.GONE);
                                userLoginFragment.setLoginCallback(loginCallback);
                                ft.add(R.id.content_frame, userLoginFragment, "UserLoginFragment");
                            } else {
                                ft.show(userLoginFragment);
                                userLoginFragment.onResume();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // commitAllowingStateLoss lets a tab switch commit even after the activity state
                // was saved, at the risk that such a switch is missing after restore.
                ft.commitAllowingStateLoss();
            }
        });
        // This fires the listener above, so it must come after it is set; it adds SoccerFragment
        // as the first tab. A recreated activity's tab buttons restore their checked state, which
        // fires it once the restored tabs have their views.
        if (savedInstanceState == null) {
            rg.check(R.id.icon_rg_live);
        }
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as this activity.
        registerAutoLoginReceiver();

        //检查升级
        new Upgrader(SoccerActivity.this).doUpdate();
        //H5更新
        new Upgrader(SoccerActivity.this).h5Update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAutoLoginReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Refreshes the user tab on every return to the screen, so a login or logout done
        // elsewhere is reflected.
        showUserFragment();
    }

    /**
     * 当前为用户页时,根据登录状态显示用户中心或登录fragment
     */
    private void showUserFragment() {
        // Acts only while the user tab is checked. Other tabs are left untouched.
        if (rg.getCheckedRadioButtonId() != R.id.icon_rg_user) {
            return;
        }

        ft = getSupportFragmentManager().beginTransaction();
        if (AppData.getInstance().isUserLogin()) {
            if (userLoginFragment != null) {
                ft.hide(userLoginFragment);
                userLoginFragment.onPause();
            }

            if (userCenterFragment == null) {
                userCenterFragment = new UserCenterFragment();
                ft.add(R.id.content_frame, userCenterFragment, "UserCenterFragment");
            } else {
                ft.show(userCenterFragment);
                userCenterFragment.onResume();
            }
        } else {
            if (userCenterFragment != null) {
                ft.hide(userCenterFragment);
                userCenterFragment.onPause();
            }

            if (userLoginFragment == null) {
                userLoginFragment = new UserLoginFragment();
                userLoginFragment.setBackVisible(View.GONE);
                userLoginFragment.setLoginCallback(loginCallback);
                ft.add(R.id.content_frame, userLoginFragment, "UserLoginFragment");
            } else {
                ft.show(userLoginFragment);
                userLoginFragment.onResume();
            }
        }
        ft.commitAllowingStateLoss();
    }

    private LoginProxy.LoginCallback loginCallback = new LoginProxy.LoginCallback() {
        @Override
        public void onLoginStart(String loginType, int tag) {
        }

        @Override
        public void onLoginFinished(String loginType, int resultCode,
                                    String msg, int tag) {
            // A resultCode of 1 counts as success and switches the user tab to the user center.
            // Any other code shows the returned message in a toast.
            if (resultCode == 1) {
                showUserFragment();
            } else {
                Toast.makeText(SoccerActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLogout() {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Each back press also closes the live-score drawer, if that tab's fragment exists.
            if (soccerFragment != null) {
                soccerFragment.closeDrawer();
            }
            // Example: a press at 10,000 ms shows the hint and stores 10,000. The next press at
            // 11,500 is 1,500 ms later, which is within 2,000, so the process exits. A press at
            // 12,500 instead shows the hint again and resets the timer.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, R.string.again_according_to_exit_the_program, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            // Returning true consumes the back key, so the activity is never finished by the
            // default back handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerAutoLoginReceiver() {
        mAutoLoginReceiver = new AutoLoginReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mAutoLoginReceiver, filter);
    }

    private void unregisterAutoLoginReceiver() {
        unregisterReceiver(mAutoLoginReceiver);
    }

    private class AutoLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On each connectivity change with a working network, an automatic login is tried only
            // if no user is logged in. It uses the Application instance rather than this activity.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (AppUtils.checkNet(SoccerActivity.this)) {
                    if (!AppData.getInstance().isUserLogin()) {
                        LoginProxy.getInstance(AppContext.getInstance()).login();
                    }
                }
            }
        }
    }

    /**
     * Returns the live-score fragment's current page, or -1 when that tab's fragment has never
     * been created.
     */
    public int getCurrentPage() {
        if (soccerFragment != null) {
            return soccerFragment.getCurrentPage();
        }
        return -1;
    }
}
