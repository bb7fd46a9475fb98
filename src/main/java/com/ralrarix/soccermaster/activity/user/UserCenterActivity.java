/*
 * Shows the current user's profile and account actions. initView binds the views, shows the
 * change-password row only when the stored login type is the username type, then calls initData,
 * which posts an action 104 request and fills in the name, avatar and follower and following
 * counts from the reply. The back button closes the screen, the password row opens
 * ChangePwdActivity, and the logout button registers this activity as the LoginProxy callback
 * before logging out, so that onLogout can close it.
 */
package com.ralrarix.soccermaster.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.UserMessageBean;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity implements
		View.OnClickListener, LoginProxy.LoginCallback {

	private TextView top_bar_left;// 用户中心-左边
	private TextView top_bar_middle;// 用户中心-中间
	private ImageView user_icon; // 用户图标
	private TextView center_user_name; // 用户名
	private TextView fans_num;// 粉丝
	private TextView attention_num;// 关注
	private RelativeLayout change_pwd_layout; // 修改密码
	private Button out_login_btn; // 退出登录
	private UserMessageBean.Message userMessage;
	private String TAG = "UserCenterActivity";
	/**
	 * Filled from AppData in initView; it stays empty when no login type is stored.
	 */
	private String userType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_layout);
		initView();
	}

	private void initView() {
		top_bar_left = (TextView) findViewById(R.id.top_bar_left);
		top_bar_left.setVisibility(View.VISIBLE);
		top_bar_left.setOnClickListener(this);
		top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
		top_bar_middle.setText(R.string.user_center);
		user_icon = (ImageView) findViewById(R.id.user_icon);
		center_user_name = (TextView) findViewById(R.id.center_user_name);
		fans_num = (TextView) findViewById(R.id.fans_num);
		attention_num = (TextView) findViewById(R.id.attention_num);
		change_pwd_layout = (RelativeLayout) findViewById(R.id.change_pwd_layout);
		change_pwd_layout.setVisibility(View.VISIBLE);
		out_login_btn = (Button) findViewById(R.id.out_login_btn);
		out_login_btn.setOnClickListener(this);
		userType =AppData.getInstance().getUserType();
		//判断用户类型   只有类型为1的用户才能修改密码
		if(!TextUtils.isEmpty(userType)){
			if(userType.equals(LoginProxy.LOGIN_TYPE_USERNAME)){
				change_pwd_layout.setVisibility(View.VISIBLE);
			}else{
				change_pwd_layout.setVisibility(View.GONE);
			}
		}
		change_pwd_layout.setOnClickListener(this);

		initData();
	}

	private void initData() {
		// 用户信息
		Map<String, String> params = new HashMap<String, String>();
		// The request carries no parameters of its own, so params is sent as an empty JSON object
		// next to the action code.
		JSONObject param = new JSONObject();
		params.put("action", "104");
		params.put("params", param.toString());

		// TAG is given as the request tag.
		VolleyUtil.sendStringRequestByPost(UserCenterActivity.this, TAG,
				params, UserMessageBean.class,
				new HttpListener<UserMessageBean>(){

					@Override
					public void onSuccess(UserMessageBean t) {
						userMessage = t.getData();
						// Nickname comes before name; if both are empty the name view keeps its
						// text from the layout.
						if(!TextUtils.isEmpty(userMessage.getNickname())){
							center_user_name.setText(userMessage.getNickname());
						}else if(!TextUtils.isEmpty(userMessage.getName())){
							center_user_name.setText(userMessage.getName());
						}
						if (!TextUtils.isEmpty(userMessage.getUserface())) {
							ImageLoader.getInstance().displayImage(
									userMessage.getUserface(), user_icon);
						}
						// Appending an empty string turns the count into text, because a number
						// passed straight to setText would be taken as a string resource id.
						fans_num.setText(userMessage.getFanscount() + "");
						attention_num.setText(userMessage.getFollowcount() + "");
					}

					@Override
					public void onCodeError(int code, String msg) {
						// Failures are only logged, so the screen keeps its layout placeholders.
						Logger.e(TAG, "msg==" + msg);
					}

					@Override
					public void onVolleyError(VolleyError volleyError) {
						Logger.e(TAG, "volleyError=" + volleyError);
					}

					@Override
					public void onException(Exception e) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left:
			finish();
			break;
		case R.id.change_pwd_layout:
			// 跳转修改密码页面
			Intent it = new Intent(this, ChangePwdActivity.class);
			startActivity(it);
			break;
		case R.id.out_login_btn:
			// 退出登录
			LoginProxy.getInstance(this).registerCallback(this);
			LoginProxy.getInstance(this).logout();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoginStart(String loginType, int tag) {
	}

	@Override
	public void onLoginFinished(String loginType, int resultCode, String msg,
			int tag) {
	}

	@Override
	public void onLogout() {
		// Closes the user center once logout has gone through.
		finish();
	}

}
