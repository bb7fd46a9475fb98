/*
 * Process-wide singleton that sends login requests (action "101") and reports each outcome to
 * registered LoginCallback listeners. login() replays the credentials stored by UserConfiger,
 * login(JSONObject, int) sends caller-built parameters, and login(UserBean) records a result
 * obtained elsewhere. All three end in notifyLoginResult, which on success copies the user into
 * AppData and saves it. On failure it clears AppData, and on an expired token it also clears the
 * stored credentials. The listener list is locked on itself, and every notification iterates over
 * a snapshot, so callbacks may register or unregister during dispatch. loginStateChanged is set
 * true on creation and on each success; clearing it is left to callers.
 */
package com.ralrarix.soccermaster.activity.user;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.custom.CustomProxy;
import com.ralrarix.soccermaster.bean.UserBean;
import com.ralrarix.soccermaster.common.UserConfiger;
import com.ralrarix.soccermaster.common.UserConfiger.UserLocalData;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProxy
{
	private static final String TAG = "LoginProxy";
	/**
	 * These string values are what the request's "usertype" field carries, and login(JSONObject,
	 * int) reports them back as loginType.
	 */
	public static final String LOGIN_TYPE_USERNAME = "1";
	public static final String LOGIN_TYPE_QQ = "2";
	public static final String LOGIN_TYPE_IJINSHAN = "3";
	public static final String LOGIN_TYPE_ALIPAY = "4";
	public static final String LOGIN_TYPE_WEIXIN = "5";
	/**
	 * Values for the tag argument of login(JSONObject, int), handed unchanged to the callbacks as
	 * "from".
	 */
	public static final int EXTRA_DATA_NORMAL = 0;
	public static final int EXTRA_DATA_SWITCH = 1;
	public static final String INTENT_PARAM_RESULT = "result";
	/**
	 * Result codes delivered to onLoginFinished; 1 is the only success value, and 5 also wipes the
	 * stored credentials.
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED_CANCEL = 2;
	public static final int RESULT_FAILED_SERVER = 3;
	public static final int RESULT_FAILED_EXCEPTION = 4;
	public static final int RESULT_FAILED_TOKEN_OUTTIME = 5;

	public interface LoginCallback
	{
		void onLoginStart(String loginType, int from);

		void onLoginFinished(String loginType, int result, String msg, int from);

		void onLogout();
	}

	/**
	 * Replaced on every getInstance call, so requests and logout use the Context from the most
	 * recent caller.
	 */
	private static Context context;

	private List<LoginCallback> mCallbackList = new ArrayList<LoginCallback>();
	private static LoginProxy sAutoLogin;

	private boolean loginStateChanged;

	/**
	 * Creation uses double-checked locking on the class, and the new instance starts with
	 * loginStateChanged true.
	 */
	public static LoginProxy getInstance(Context ctx)
	{
		context = ctx;
		if (sAutoLogin == null)
		{
			synchronized (LoginProxy.class)
			{
				if (sAutoLogin == null)
				{
					sAutoLogin = new LoginProxy();

					sAutoLogin.setLoginStateChanged(true);
				}
			}
		}

		return sAutoLogin;
	}

	public void registerCallback(LoginCallback callback)
	{
		synchronized (mCallbackList)
		{
			// Duplicates, as judged by equals, are ignored, so a listener is called at most once
			// per event.
			if (!mCallbackList.contains(callback))
			{
				mCallbackList.add(callback);
			}
		}
	}

	public void unRegisterCallback(LoginCallback callback)
	{
		synchronized (mCallbackList)
		{
			if (mCallbackList.contains(callback))
			{
				mCallbackList.remove(callback);
			}
		}
	}

	public void login()
	{
		UserLocalData localData = UserConfiger.read(AppContext.getInstance());
		// Without a stored user ID it returns without notifying any listener, so callers get
		// neither a start nor a finish callback.
		if (TextUtils.isEmpty(localData.userID))
		{
			return;
		}
		
		try
		{
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("usertype", localData.userType);
			jsonParam.put("userid", localData.userID);
			jsonParam.put("token", localData.userToken);
			// Empty name, password and cmdid fields leave the stored user ID and token as the only
			// credentials.
			jsonParam.put("name", "");
			jsonParam.put("pw", "");
			jsonParam.put("cmdid", "");

			login(jsonParam, EXTRA_DATA_NORMAL);
		}
		catch (JSONException e)
		{

		}
	}

	public void login(JSONObject jsonParam, final int tag)
	{
		String loginType = LOGIN_TYPE_USERNAME;
		try
		{
			// If "usertype" is missing, the type reported to listeners stays "1".
			loginType = jsonParam.getString("usertype");
		}
		catch (JSONException e1)
		{

		}

		final String finalLoginType = loginType;
		// onLoginStart fires before the request is sent and on the calling thread.
		notifyLoginStart(finalLoginType, tag);

		Map<String, String> params = new HashMap<>();
		params.put("action", "101");
		params.put("params", jsonParam.toString());
		VolleyUtil.sendStringRequestByPost(context, TAG, params, UserBean.class, new HttpListener<UserBean>()
		{

			@Override
			public void onSuccess(UserBean userBean)
			{
				UserLocalData localData = new UserLocalData();
				localData.userID = userBean.getData().getId();
				localData.userName = userBean.getData().getName();
				localData.userType = String.valueOf(userBean.getData().getUsertype());
				localData.userToken = userBean.getData().getToken();
				notifyLoginResult(localData, finalLoginType, RESULT_SUCCESS, "", tag);
			}

			@Override
			public void onCodeError(int code, String msg)
			{
				// A server code of -2 is treated as an expired token; any other server error code
				// maps to RESULT_FAILED_SERVER.
				if (code == -2)
				{
					notifyLoginResult(null, finalLoginType, RESULT_FAILED_TOKEN_OUTTIME, msg, tag);
				}
				else
				{
					notifyLoginResult(null, finalLoginType, RESULT_FAILED_SERVER, msg, tag);
				}
			}

			@Override
			public void onVolleyError(VolleyError volleyError)
			{
				notifyLoginResult(null, finalLoginType, RESULT_FAILED_SERVER, AppContext.getInstance().getResources().getString(R.string.network_error), tag);
			}

			@Override
			public void onException(Exception e)
			{
				// Shows the same network_error text as a Volley failure but reports
				// RESULT_FAILED_EXCEPTION, so listeners can tell the two apart only by result
				// code.
				notifyLoginResult(null, finalLoginType, RESULT_FAILED_EXCEPTION, AppContext.getInstance().getResources().getString(R.string.network_error), tag);
			}
		});
	}

	public void login(UserBean userBean)
	{
		UserLocalData localData = new UserLocalData();
		localData.userID = userBean.getData().getId();
		localData.userName = userBean.getData().getName();
		localData.userType = String.valueOf(userBean.getData().getUsertype());
		localData.userToken = userBean.getData().getToken();
		// Listeners receive onLoginFinished without a preceding onLoginStart, tagged as a normal
		// login.
		notifyLoginResult(localData, String.valueOf(userBean.getData().getUsertype()), RESULT_SUCCESS, "", EXTRA_DATA_NORMAL);
	}

	public void logout()
	{
		// Stored credentials and in-memory user data are cleared before CustomConfiger reloads, so
		// the reload no longer sees the old user.
		UserConfiger.clear(AppContext.getInstance());
		
		AppData.getInstance().clear();
		
		CustomConfiger.getSingleInstance().load(context);

		notifyLogout();
	}

	/**
	 * A null localData means failure: in-memory user data is always cleared, and the saved
	 * credentials only for an expired token. Listeners are told last in either case.
	 */
	public void notifyLoginResult(UserLocalData localData, String loginType, int resultCode, String msg, int tag)
	{
		if (localData == null)
		{
			AppData.getInstance().clear();
			if (resultCode == RESULT_FAILED_TOKEN_OUTTIME)
			{
				UserConfiger.clear(AppContext.getInstance());
			}
		}
		else
		{
			setLoginStateChanged(true);
			CustomProxy.getInstance().notifyCustomChanged();
			AppData.getInstance().setUserName(localData.userName);
			AppData.getInstance().setUserId(localData.userID);
			AppData.getInstance().setUserType(localData.userType);
			AppData.getInstance().setUserToken(localData.userToken);
			// The user is put into AppData and saved before listeners are notified, so callbacks
			// can read the new user.
			UserConfiger.save(AppContext.getInstance(), localData);
		}
		
		notifyLoginFinished(loginType, resultCode, msg, tag);

	}

	/**
	 * Copies under the lock and returns the copy, so the callbacks run without holding the lock
	 * and can change the list safely.
	 */
	private List<LoginCallback> copyCallbackListSafe()
	{
		List<LoginCallback> listCopy = new ArrayList<LoginCallback>();
		synchronized (mCallbackList)
		{
			for (LoginCallback callback : mCallbackList)
			{
				listCopy.add(callback);
			}
		}
		return listCopy;
	}

	public void notifyLogout()
	{
		List<LoginCallback> listCopy = copyCallbackListSafe();
		for (LoginCallback callback : listCopy)
		{
			callback.onLogout();
		}
	}

	private void notifyLoginStart(String loginType, int from)
	{
		List<LoginCallback> listCopy = copyCallbackListSafe();
		for (LoginCallback callback : listCopy)
		{
			callback.onLoginStart(loginType, from);
		}
	}

	private void notifyLoginFinished(String loginType, int result, String msg, int from)
	{
		List<LoginCallback> listCopy = copyCallbackListSafe();
		for (LoginCallback callback : listCopy)
		{
			callback.onLoginFinished(loginType, result, msg, from);
		}
	}

	public boolean isLoginStateChanged()
	{
		return loginStateChanged;
	}

	public void setLoginStateChanged(boolean loginStateChanged)
	{
		this.loginStateChanged = loginStateChanged;
	}
}
