package com.ralrarix.soccermaster.activity.matches;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseFragmentActivity;
import com.ralrarix.soccermaster.fragment.matches.MatchPage;
import com.umeng.analytics.MobclickAgent;

/**
 * 赛事: one tournament's page (standings, fixtures, scorers, assists), opened with the extras
 * "tournamentId" (int) and "tournamentName".
 */
public class MatchesActivity extends BaseFragmentActivity {

    public static final String TAG = "MatchesActivity";

    private TextView top_bar_left;
    private TextView top_bar_middle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matches_activity_layout);

        int tournamentId = getIntent().getIntExtra("tournamentId", 0);
        String tournamentName = getIntent().getStringExtra("tournamentName");

        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchesActivity.this.finish();
            }
        });
        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(tournamentName);

        // A page restored by the system is already in the frame (its id in its arguments); one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.matches_page_frame, new MatchPage(tournamentId), "MatchPage" + tournamentId)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
