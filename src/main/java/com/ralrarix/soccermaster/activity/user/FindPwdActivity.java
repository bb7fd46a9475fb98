/*
 * First step of a password reset: it collects a phone number, requires it to be exactly 11
 * characters long, and passes it in the "phone" extra to FindCodeActivty before closing itself.
 */
package com.ralrarix.soccermaster.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "FindPwdActivity";

    private TextView top_bar_left;

    private TextView top_bar_middle;

    private EditText bind_phone_num;

    private Button find_pwd_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd_layout);
        initView();
    }

    private void initView()
    {
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);

        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);

        bind_phone_num = (EditText) findViewById(R.id.bind_phone_num);

        find_pwd_btn = (Button) findViewById(R.id.find_pwd_btn);

        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(this);

        top_bar_middle.setText(R.string.find_pwd);

        find_pwd_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.top_bar_left:
            finish();
            break;

        case R.id.find_pwd_btn:
            next();
            break;

        default:
            break;
        }
    }

    private void next()
    {
        String tel = bind_phone_num.getText().toString();

        // Empty input shows the bind_phone message, any other length than 11 shows the tel_empty
        // message, and neither case leaves the screen.
        if (!TextUtils.isEmpty(tel))
        {
            // Only the length is checked, so 11 characters of any kind are accepted.
            if (tel.length() == 11)
            {
                Intent it = new Intent(FindPwdActivity.this, FindCodeActivty.class);

                // FindCodeActivty reads this exact "phone" key in its onCreate.
                it.putExtra("phone", tel);

                startActivity(it);
                // Finishing removes this screen, so pressing back on the code screen does not
                // return here.
                finish();
            }
            else
            {
                showToast(getResources().getString(R.string.tel_empty));
            }
        }
        else
        {
            showToast(getResources().getString(R.string.bind_phone));
        }
    }

    private void showToast(String str)
    {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Analytics page tracking starts in onResume and ends in onPause, so each visible period
        // is counted once.
        MobclickAgent.onPageStart("FindPwdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("FindPwdActivity");
        MobclickAgent.onPause(this);
    }
}
