/*
 * Lets the user write a comment and post it. onCreate reads the news id, parent reply id and
 * parent user id from the "json" intent extra into fields, and binds the top bar and text box when
 * that extra is present. The right top-bar button sends those ids plus the typed text as action
 * 511 through VolleyUtil; the left button closes the screen without posting.
 */
package com.ralrarix.soccermaster.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.CommonBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//发表评论页面
public class CommentActivity extends BaseActivity implements View.OnClickListener{
		/**
		 * Serves as the Volley request tag and as the Umeng page name, so the page start and end
		 * calls match.
		 */
		private String TAG = "CommentActivity";
		
		private TextView top_bar_left;
		private TextView top_bar_middle;
		private TextView top_bar_right;
		
		private EditText comment_et;
		
		/**
		 * Set in onCreate and read back unchanged in startCommentTask; they stay null when parsing
		 * stops before reaching them.
		 */
		private String newsid;
		private String preplyid;
		private String puserid;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.comment_activity);
			
			String parms = this.getIntent().getStringExtra("json");
			if(!TextUtils.isEmpty(parms)){
			JSONObject dataJson;
			try {
				dataJson = new JSONObject(parms);
				 // get throws JSONException for an absent key, which skips this and every later
				 // assignment; String.valueOf turns a number such as 42 into "42".
				 newsid = String.valueOf(dataJson.get("newsid"));//新闻id
				 preplyid = String.valueOf(dataJson.get("preplyid"));
				 puserid = String.valueOf(dataJson.get("puserid"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try block, so the views are still bound when a key is missing.
			initView();
		}}

		public void initView() {
			top_bar_left = (TextView)findViewById(R.id.top_bar_left);
			top_bar_left.setOnClickListener(this);
			top_bar_middle = (TextView)findViewById(R.id.top_bar_middle);
			top_bar_middle.setText("发表评论");
			top_bar_right = (TextView)findViewById(R.id.top_bar_right);
			top_bar_right.setOnClickListener(this);
			comment_et = (EditText)findViewById(R.id.comment_et);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_bar_left:
				finish();
				break;
			case R.id.top_bar_right:
				// An empty box shows a prompt instead of sending, but text of only spaces counts
				// as non-empty and is posted.
				if (!TextUtils.isEmpty(comment_et.getText().toString())) {
					startCommentTask();
				}else {
					showToast("说点什么吧!");
				}
				break;
			}
		}
		
		public void showToast(String string) {
			Toast.makeText(CommentActivity.this, string,Toast.LENGTH_SHORT).show();
		}
		
		//发表评论请求
		private void startCommentTask() {
			// The server gets two form fields: action picks the operation and params carries the
			// whole payload as one JSON string.
			Map<String, String> params = new HashMap<String, String>();
			JSONObject param = new JSONObject();
			try {
				param.put("newsid", newsid);
				param.put("preplyid", preplyid);
				param.put("puserid", puserid);
				param.put("content", comment_et.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("action", "511");
			params.put("params", param.toString());
			VolleyUtil.sendStringRequestByPost(this, TAG, params, CommonBean.class, new HttpListener<CommonBean>() {
                        @Override
                        public void onSuccess(CommonBean result) {
                        	// The screen closes only on success, so after any error the typed text
                        	// stays for another try.
                        	showToast(result.getMsg());
                        	finish();
                        }
                        @Override
                        public void onCodeError(int code, String msg) {
                        	showToast(msg);
                        }
                        @Override
                        public void onVolleyError(VolleyError volleyError) {
                        	showToast("网络异常，请稍后！");
                        }
                        @Override
                        public void onException(Exception ex) {
                        	showToast(getString(R.string.exception_error));
                        }
                    });
		}
		
		@Override
		protected void onResume() {
			super.onResume();

			// Started here and ended in onPause, so each visible period counts as one page view.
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
