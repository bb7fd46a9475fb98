/*
 * Lets the user move tournament channels between two grids. The user and other channel lists are
 * read once through ChannelManage at creation. Each ChannelAdapter wraps one of those same list
 * objects, so a click changes a list in place, and saveChannel() writes both lists back and
 * redraws both grids. Page-start and page-end events go to MobclickAgent in onResume and onPause.
 */
package com.ralrarix.soccermaster.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.ChannelItem;
import com.ralrarix.soccermaster.utils.ChannelManage;
import com.ralrarix.soccermaster.utils.PreferencesUtils;
import com.ralrarix.soccermaster.utils.db.SQLHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 赛事频道管理: tapping a user channel moves it to the other channels, tapping an other channel
 * adds it as the last tab. Every move is saved at once through ChannelManage. The channel added
 * last is kept in prefs "CHANNELID", so the matches page jumps to its tab. Leaving always returns
 * RESULT_OK.
 */
public class ChannelActivity extends BaseActivity {

    public static final String TAG = "ChannelActivity";
    /**
     * Preferences key holding the id of the channel added most recently; a new add overwrites the
     * old value.
     */
    public static final String CHANNELID = "CHANNELID";

    private TextView top_bar_left;
    private TextView top_bar_middle;
    private GridView userGridView;
    private GridView otherGridView;
    private ChannelAdapter userAdapter;
    private ChannelAdapter otherAdapter;

    /**
     * These are the very lists the adapters hold, so a click must change them in place. Assigning
     * new lists here would leave the grids showing the old ones.
     */
    private List<ChannelItem> userChannelList;
    private List<ChannelItem> otherChannelList;

    private SQLHelper sqlHelper;
    private PreferencesUtils preUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_activity_layout);
        sqlHelper = new SQLHelper(this);
        preUtil = new PreferencesUtils(this);
        userChannelList = ChannelManage.getManage(sqlHelper).getUserChannel();
        otherChannelList = ChannelManage.getManage(sqlHelper).getOtherChannel();

        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        top_bar_middle = (TextView) findViewById(R.id.top_bar_middle);
        top_bar_middle.setText(R.string.old_channel_title);

        userGridView = (GridView) findViewById(R.id.user_gridview);
        otherGridView = (GridView) findViewById(R.id.other_gridview);
        userAdapter = new ChannelAdapter(userChannelList);
        otherAdapter = new ChannelAdapter(otherChannelList);
        userGridView.setAdapter(userAdapter);
        otherGridView.setAdapter(otherAdapter);

        userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is also the list index, because getItem() reads
                // channelList.get(position). The removed channel goes to the front of the other
                // list. Example: user [A,B,C], tap B (position 1), gives user [A,C] and other
                // [B,...].
                ChannelItem item = userChannelList.remove(position);
                otherChannelList.add(0, item);
                // A channel added and removed again is no longer a tab to jump to.
                if (preUtil.getInt(CHANNELID, 0) == item.getId()) {
                    preUtil.remove(CHANNELID);
                }
                saveChannel();
            }
        });
        otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelItem item = otherChannelList.remove(position);
                userChannelList.add(item);
                // Only the latest added channel is remembered; adding X and then Y leaves Y's id
                // stored.
                preUtil.putInt(CHANNELID, item.getId());
                saveChannel();
            }
        });
    }

    /**
     * Both lists are saved and both grids refreshed on every move, because each move takes an item
     * out of one list and puts it into the other.
     */
    private void saveChannel() {
        ChannelManage.getManage(sqlHelper).saveUserChannel(userChannelList);
        ChannelManage.getManage(sqlHelper).saveOtherChannel(otherChannelList);
        userAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }

    /**
     * RESULT_OK is set even when nothing moved, so the caller cannot tell from the result code
     * whether the channels changed.
     */
    private void back() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The back key goes through back() as well, so the result is set however the user leaves.
     */
    @Override
    public void onBackPressed() {
        back();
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

    class ChannelAdapter extends BaseAdapter {

        private List<ChannelItem> channelList;

        public ChannelAdapter(List<ChannelItem> channelList) {
            this.channelList = channelList;
        }

        @Override
        public int getCount() {
            return channelList.size();
        }

        @Override
        public Object getItem(int position) {
            return channelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and only its name text is set again for the new
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChannelActivity.this).inflate(R.layout.channel_item_layout, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.channel_name);
            name.setText(channelList.get(position).getName());
            return convertView;
        }
    }
}
