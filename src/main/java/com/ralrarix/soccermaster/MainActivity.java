/*
 * Hosts the app's four main tabs (live scores, news, odds and matches) in one content frame and
 * switches between them from a radio group. Each tab fragment is created and added under a fixed
 * tag the first time it is chosen, and after that it is only hidden or shown. Checking the live
 * tab in onCreate fires the listener, so that tab is built on first launch. A connectivity
 * receiver, registered in onCreate and removed in onDestroy, starts an auto-login whenever the
 * network is up and no user is logged in. onCreate also starts an upgrade check, and pressing back
 * twice within two seconds ends the process.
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
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.base.activity.BaseFragmentActivity;
import com.ralrarix.soccermaster.fragment.Matches;
import com.ralrarix.soccermaster.fragment.news.NewsFragment;
import com.ralrarix.soccermaster.fragment.Odds;
import com.ralrarix.soccermaster.fragment.livescore.LiveScoresFragment;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.Upgrader;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseFragmentActivity {

	private final static String TAG = MainActivity.class.getSimpleName();

	private LiveScoresFragment liveScores;
	private NewsFragment news;
	private Odds odds;
	private Matches matches;

	private FragmentTransaction ft;

	private long mExitTime = 0;
	private AutoLoginReceiver mAutoLoginReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		MobclickAgent.updateOnlineConfig(this);

		RadioGroup rg = (RadioGroup) findViewById(R.id.icon_rg);

		// A recreated activity gets its tabs back from the fragment manager, under the tags they were added with.
		liveScores = (LiveScoresFragment) getSupportFragmentManager().findFragmentByTag("LiveScoresFragment");
		news = (NewsFragment) getSupportFragmentManager().findFragmentByTag("News");
		odds = (Odds) getSupportFragmentManager().findFragmentByTag("Odds");
		matches = (Matches) getSupportFragmentManager().findFragmentByTag("Matches");

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each tab change gets a fresh transaction that first hides every visible
						// fragment, so only the chosen tab is left showing once the transaction
						// commits.
						ft = getSupportFragmentManager().beginTransaction();

						if (getSupportFragmentManager().getFragments() != null) {
							for (int i = 0; i < getSupportFragmentManager()
									.getFragments().size(); i++) {
								Fragment fragment = getSupportFragmentManager()
										.getFragments().get(i);
								if (fragment != null && !fragment.isHidden()) {
									ft.hide(fragment);
									// Hiding a fragment does not move it through its lifecycle, so
									// onPause here and onResume below are called by hand to let a
									// tab stop and restart its work.
									fragment.onPause();
								}
							}
						}

						// Every tab except news hides the keyboard and pans the window; selecting
						// news leaves whatever soft input mode was set before.
						if (checkedId != R.id.icon_rg_news) {
							getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
													| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						}

						switch (checkedId) {
						case R.id.icon_rg_live:
							// The tag passed to add must match the one looked up in onCreate, or a
							// recreated activity would add a second copy of the tab.
							if (liveScores == null) {
								liveScores = new LiveScoresFragment();
								ft.add(R.id.content_frame, liveScores, "LiveScoresFragment");
							} else {
								ft.show(liveScores);
								liveScores.onResume();
							}
							break;
						case R.id.icon_rg_news:

							if (news == null) {
								news = new NewsFragment();
								ft.add(R.id.content_frame, news,
										"News");
							} else {
								ft.show(news);
								news.onResume();
							}
							break;
						case R.id.icon_rg_odds:

							if (odds == null) {
								odds = new Odds();
								ft.add(R.id.content_frame, odds,
										"Odds");
							} else {
								ft.show(odds);
								odds.onResume();
							}
							break;
						case R.id.icon_rg_matches:

							if (matches == null) {
								matches = new Matches();
								ft.add(R.id.content_frame, matches,
										"Matches");
							} else {
								ft.show(matches);
								matches.onResume();
							}

							break;
						default:
							break;
						}
						// Committing with state loss allowed lets a tab switch go through even
						// after the activity state has been saved, but that switch may then be
						// missing when the state is restored.
						ft.commitAllowingStateLoss();
					}
				});

		// Checking the button calls the listener above, which adds the live tab the first time.
		rg.check(R.id.icon_rg_live);

		//注册一个自动登陆的广播通知
		registerAutoLoginReceiver();
		
		//升级检查
		Upgrader updater = new Upgrader(this);
		updater.doUpdate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销自动登陆的广播的注册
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
	}

	/**
	 * 监控/拦截/屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first back press always shows the toast and records
			// its time; a press 1500 ms later exits, while one 2500 ms later shows the toast again
			// and starts a new window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.again_according_to_exit_the_program, Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();

			} else {
				System.exit(0);
			}
			// Back is always consumed here, so the default finish never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 注册一个自动登陆的广播通知
	 */
	private void registerAutoLoginReceiver() {
		mAutoLoginReceiver = new AutoLoginReceiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mAutoLoginReceiver, filter);
	}

	/**
	 * 注销自动登陆的广播的注册
	 */
	private void unregisterAutoLoginReceiver() {
		unregisterReceiver(mAutoLoginReceiver);
	}

	/**
	 * 自动登录的广播通知
	 */
	private class AutoLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only connectivity changes are handled; that is the only action in the filter.
			if (intent.getAction()
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				//如果该广播与当前网络有关，且当前的网络状态不是未连接，且用户还不是登陆状态，那么就进行自动登录
				if (AppUtils.checkNet(MainActivity.this) && !AppData.getInstance().isUserLogin()) {
					// This can run on every connectivity change while the user stays logged out.
					LoginProxy.getInstance(MainActivity.this).login();
				}
			}
		}
	}

}
