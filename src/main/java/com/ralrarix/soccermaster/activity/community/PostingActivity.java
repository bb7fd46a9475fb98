/*
 * Lets the user compose a new community post. The screen reads a type id from the launching
 * intent, and the right top-bar button checks that the body text is not empty. The title, body and
 * type id are then packed into one JSON string and posted to the server in a single form request.
 * A successful reply shows a centred toast with an image and the server message, then closes the
 * screen; a server error code only shows its message, leaving the draft in place. Page start and
 * end are reported for analytics in onResume and onPause.
 */
package com.ralrarix.soccermaster.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.CommonObjectBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostingActivity extends BaseActivity implements View.OnClickListener{
        /**
         * Serves both as the request tag passed to VolleyUtil and as the page name reported to
         * MobclickAgent, so both refer to this screen by the same string.
         */
        private String TAG = "PostingActivity";
        private TextView top_bar_left,top_bar_middle,top_bar_right;
        private EditText title_et,comment_et;
    /**
     * 类型id
     */
    private String clltypeid;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.posting_activity);

            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra falls back to 0, so the id becomes the string "0"; if there is
                // no intent at all the field stays null.
                clltypeid = String.valueOf(intent.getIntExtra("clltypeid", 0));
            }

            initView();
        }

        public void initView(){
            top_bar_left = (TextView) findViewById(R.id.top_bar_left);
            top_bar_left.setVisibility(View.VISIBLE);
            top_bar_left.setOnClickListener(this);

            top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
            top_bar_middle.setText("发表主题");

            top_bar_right = (TextView) findViewById(R.id.top_bar_right);
            top_bar_right.setBackgroundColor(getResources().getColor(R.color.transparency));
            top_bar_right.setTextColor(getResources().getColor(R.color.white));
            top_bar_right.setTextSize(16);
            top_bar_right.setVisibility(View.VISIBLE);
            // This right-hand button is the submit action, handled by the top_bar_right case in
            // onClick.
            top_bar_right.setText("发帖");
            top_bar_right.setOnClickListener(this);

            comment_et = (EditText) findViewById(R.id.comment_et);
            title_et = (EditText)findViewById(R.id.title_et);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.top_bar_left:
                    PostingActivity.this.finish();
                    break;
                case R.id.top_bar_right:
                    // Only the body is required; the title may be empty, and a body of spaces
                    // alone counts as non-empty because nothing is trimmed.
                    if(!TextUtils.isEmpty(comment_et.getText().toString())){
                        startCommentTask();
                    }else{
                        showToast("说点什么吧!");
                    }
                    break;
            }
        }

        /**
         * 显示Toast
         * @param message
         */
        public void showToast(final String message) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    /**
     * 带图片的Toast
     * @param message
     */
    public void showImgToast(String message){
        // Built on the application context rather than the activity, so the toast can keep showing
        // after onSuccess finishes this screen.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        //获取Toast得LinearLayout
        LinearLayout toastView = (LinearLayout) toast.getView();
        //创建ImageView
        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setImageResource(R.drawable.posting_success);
        //在LinearLayout的第一个位置添加ImageView
        toastView.addView(imageView,0);
        toast.show();

    }

    /**
         * 发送评论给服务器的Task
         */
        private void startCommentTask() {
            Map<String, String> params = new HashMap<String, String>();
            JSONObject param = new JSONObject();
            try {
                param.put("clltypeid",clltypeid);
                param.put("title", title_et.getText().toString());
                // The file field is always sent as an empty string; this screen collects no
                // attachment.
                param.put("file","");
                param.put("content", comment_et.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("action", "510");//接口
            // The whole post travels as one JSON string under a single form field, next to the
            // action code.
            params.put("params", param.toString());//参数
            VolleyUtil.sendStringRequestByPost(this, TAG, params, CommonObjectBean.class, new HttpListener<CommonObjectBean>(){

                @Override
                public void onSuccess(CommonObjectBean result) {
                    showImgToast(result.getMsg());
                    // Closing only on success keeps the typed text on screen whenever the server
                    // rejects the post.
                    PostingActivity.this.finish();
                }

                @Override
                public void onCodeError(int code, String msg) {
                    // The screen stays open here, so the user can edit the post and send it again.
                    showToast(msg);
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {
                }

                @Override
                public void onException(Exception e) {
                }
            });
        }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired: it starts here and ends in onPause under the same tag.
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
