/*
 * Shows a pull-to-refresh list of posts for one post type, taken from the launching intent's
 * "typeId" extra, under a header with the type's icon, name, follower count and post count.
 * loadData posts a JSON request in which freshtype (0 first load, 1 pull-down, 2 pull-up) picks
 * which tracked post id is sent. onSuccess then either replaces or appends to communityContents,
 * updates maxnewsid and minnewsid, and calls updateUiSuccess, which puts the list, an empty view
 * or a network-error view into containerView. The adapter reads the same list directly, so every
 * change to it must be followed by notifyDataSetChanged. Tapping a row opens the detail screen,
 * and the top bar's right button opens posting or login.
 */
package com.ralrarix.soccermaster.activity.community;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.base.activity.BaseActivity;
import com.ralrarix.soccermaster.bean.CommunityListBean;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.PullToRefresh.ILoadingLayout;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshBase;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityListActivity extends BaseActivity {
    public static final String TAG = "CommunityListActivity";
    private static final int REQ_REPLY = 18;
    private PullToRefreshListView mPullToRefreshListView;
    private LayoutInflater inflater;
    private CommunityAdapter communityAdapter;
    ListView mListView;
    ILoadingLayout startLabels;
    ILoadingLayout endLabels;
    private TextView top_bar_left;
    private TextView top_bar_right;
    private int id;//帖子类型Id
    private View mainView;
    private View loadView;
    private View netErroView;
    private LinearLayout containerView;
    View nodataCustomView;
    private LinearLayout community_header;
    private ImageView community_icon;
    private TextView community_name;
    private TextView focus_on_text_num;
    private TextView post_text_num;
    private Button add_follow_btn;
    /**
     * Highest and lowest ids among non-pinned posts after a fresh load; minnewsid is also lowered
     * when pages are appended. A value of 0 means no id has been recorded yet.
     */
    private int maxnewsid = 0;
    private int minnewsid = 0;
    /**
     * Request mode: 0 first load, 1 pull-down, 2 pull-up. It is read again inside onSuccess, so a
     * response is handled by the value current when it arrives, not the value it was sent with.
     */
    private int freshtype = 0;
    /**
     * Sent with every request; nothing in this class changes it from 1.
     */
    private int pageno = 1;
    /**
     * Loading dialog built by initDialog; each failure callback dismisses it.
     */
    private Dialog dialog;
    private boolean isShow = false;

    /**
     * Backing list shared by the success callback, which fills it, and CommunityAdapter, which
     * renders it.
     */
    private List<CommunityListBean.CommunityContent> communityContents = new ArrayList<CommunityListBean.CommunityContent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        // Falls back to 0 when the launching intent carries no "typeId" extra.
        id = getIntent().getIntExtra("typeId", 0);
        // Must come before initView, which looks up the header and container views in this layout.
        setContentView(R.layout.community_list_layout);
        initDialog();
        initView();
        // Zeroing these makes the first request a plain first load (freshtype 0, maxnewsid 0).
        maxnewsid = 0;
        freshtype = 0;
        minnewsid = 0;
        loadData();
    }

    /**
     * Builds a non-cancel-on-outside-touch dialog whose loading image runs an animation.
     */
    private void initDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View v = LayoutInflater.from(this).inflate(R.layout.show_dialog_narmal, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.show_dialog);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img_loading);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each swappable content view is inflated only when its field is still null, so repeated calls
     * reuse the same instances. containerView then holds exactly one of them at a time.
     */
    private void initView() {
        community_header = (LinearLayout) findViewById(R.id.community_header);
        containerView = (LinearLayout) findViewById(R.id.containerView);
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.activity_community_list, null);
            mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (loadView == null) {
            loadView = inflater.inflate(R.layout.loading_view, null);
            loadView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        if (netErroView == null) {
            netErroView = inflater.inflate(R.layout.page_net_erro, null);
            Button reloadBtn = (Button) netErroView.findViewById(R.id.reload_btn);
            // Retry swaps the error view for the loading view and re-requests using whatever
            // freshtype was last set.
            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (containerView != null) {
                        containerView.removeAllViews();
                        containerView.addView(loadView);
                        loadData();
                    }
                }
            });
        }

        // No-data view is sized to fill and centred; it replaces the list when a load returns no
        // posts.
        if (nodataCustomView == null) {
            nodataCustomView = inflater.inflate(R.layout.no_data_layout, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            nodataCustomView.setLayoutParams(layoutParams);
        }
        top_bar_left = (TextView) findViewById(R.id.top_bar_left);
        top_bar_left.setVisibility(View.VISIBLE);
        top_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_bar_right = (TextView) findViewById(R.id.top_bar_right);
        top_bar_right.setVisibility(View.VISIBLE);
        top_bar_right.setBackgroundResource(android.R.color.transparent);
        Drawable drawable = getResources().getDrawable(R.drawable.edit);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic size
        // is set first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        top_bar_right.setCompoundDrawables(drawable, null, null, null);
        top_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.e(TAG, "===========发帖=============");
                // Logged-in users go to the posting screen with this post type as "clltypeid";
                // others are sent to login.
                if (AppData.getInstance().isUserLogin()) {
                    Intent intent = new Intent(CommunityListActivity.this, PostingActivity.class);
                    intent.putExtra("clltypeid", id);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(CommunityListActivity.this, UserLoginActivity.class));
                }
            }
        });
        community_icon = (ImageView) findViewById(R.id.community_icon);
        community_name = (TextView) findViewById(R.id.community_name);
        focus_on_text_num = (TextView) findViewById(R.id.focus_on_text_num);
        post_text_num = (TextView) findViewById(R.id.post_text_num);
        add_follow_btn = (Button) findViewById(R.id.add_follow_btn);
        add_follow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关注
            }
        });
        // The list lives inside mainView rather than the activity layout, so it has to be looked
        // up through mainView.
        mPullToRefreshListView = (PullToRefreshListView) mainView.findViewById(R.id.community_pullrefresh_list);
        // BOTH enables pull-down and pull-up, which drive the two refresh callbacks below.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        mPullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel(Html.fromHtml("放开刷新..."));

        endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");

        communityAdapter = new CommunityAdapter();
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDividerHeight(3);
        mListView.setAdapter(communityAdapter);

        // Each direction sets freshtype before calling loadData, because the request body and the
        // success handling both branch on it.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                freshtype = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                freshtype = 2;
                loadData();
            }
        });
        // The callback's id parameter shadows the field id; this handler only uses the post's own
        // id.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(CommunityListActivity.this, CommunityDetailActivity.class);
                // Fetches the row through the adapter the list view holds, so position is read by
                // the same adapter that produced the row.
                CommunityListBean.CommunityContent content = (CommunityListBean.CommunityContent) parent.getAdapter().getItem(position);
                it.putExtra("id", content.getId());
                it.putExtra("num", content.getReplycount());
                startActivity(it);
            }
        });
    }

    /**
     * Builds the request body from the tracking fields. Example: after a load whose non-pinned ids
     * were 105, 101 and 98, a pull-down sends maxnewsid 105 with freshtype 1. A pull-up sends 98
     * under the same "maxnewsid" key with freshtype 2.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
            param.put("categoryid", 2);
            param.put("clltypeid", id);
            // Any other freshtype value leaves "maxnewsid" out of the body.
            switch (freshtype) {
                case 0:
                    param.put("maxnewsid", 0);
                    break;
                case 1:
                    param.put("maxnewsid", maxnewsid);
                    break;
                case 2:
                    param.put("maxnewsid", minnewsid);
                    break;
            }
            param.put("freshtype", freshtype);
            param.put("pageno", pageno);
            param.put("pagesize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "502");
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(this, TAG, params, CommunityListBean.class, new HttpListener<CommunityListBean>() {
            @Override
            public void onSuccess(CommunityListBean communityListBean) {
                Logger.e(TAG, "getData = " + communityListBean.getData());
                // Header is only refreshed when the response names the type; otherwise it keeps
                // its previous values.
                if (communityListBean.getData() != null && !TextUtils.isEmpty(communityListBean.getData().getName())) {
                    LoadingImgUtil.loadLiveScoreImg(communityListBean.getData().getFaceurl(), community_icon);
                    community_name.setText(communityListBean.getData().getName());
                    focus_on_text_num.setText(String.valueOf(communityListBean.getData().getFollowcount()));
                    post_text_num.setText(String.valueOf(communityListBean.getData().getPostcount()));
                }
                // With no data or no item list, communityContents stays as it was, but
                // updateUiSuccess below still runs.
                if (communityListBean.getData() != null && communityListBean.getData().getItem() != null) {
                    switch (freshtype) {
                        case 0://首次加载
                        case 1://刷新
                            // First load and pull-down replace the whole list and recompute both
                            // ids from scratch.
                            communityContents.clear();
                            maxnewsid = 0;
                            minnewsid = 0;
                            communityContents.addAll(communityListBean.getData().getItem());
                            if (communityContents.size() > 0) {
                                for (int index = 0; index < communityContents.size(); index++) {
                                    if (!communityContents.get(index).istop()) {//如果数据集中不是置顶
                                        // Both ids at 0 means none seen yet, so the first
                                        // non-pinned post seeds both. Example: pinned 200, then
                                        // 105, 101, 98 gives max 105 and min 98, with 200 ignored.
                                        // If every post is pinned both stay 0, and the next
                                        // pull-down sends 0.
                                        if (maxnewsid == 0 && minnewsid == 0) {
                                            maxnewsid = communityContents.get(index).getId();
                                            minnewsid = communityContents.get(index).getId();
                                        } else {
                                            if (maxnewsid < communityContents.get(index).getId()) {
                                                maxnewsid = communityContents.get(index).getId();
                                            }
                                            if (minnewsid > communityContents.get(index).getId()) {
                                                minnewsid = communityContents.get(index).getId();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 2://追加数据
                            // Pull-up appends the page without removing duplicates. The scan then
                            // covers the whole list, pinned posts included, and only ever lowers
                            // minnewsid; maxnewsid is untouched. Example: min 98 plus a page of 97
                            // and 90 gives min 90.
                            communityContents.addAll(communityListBean.getData().getItem());
                            if (communityContents.size() > 0) {
                                for (int i = 0; i < communityContents.size(); i++) {
                                    if (minnewsid > communityContents.get(i).getId()) {
                                        minnewsid = communityContents.get(i).getId();
                                    }
                                }
                            }
                            break;
                    }
                }
                // Runs on every success, so an empty result swaps in the no-data view.
                updateUiSuccess();
            }

            @Override
            public void onCodeError(int code, String msg) {
                // Server-side error codes stop the refresh spinner but leave the current content
                // view in place.
                dialog.dismiss();
                mPullToRefreshListView.onRefreshComplete();
                Logger.e(TAG, "onCodeError = " + msg);
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                // Transport failures hide the header and replace the content with the retry view.
                dialog.dismiss();
                netErro();
                mPullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onException(Exception e) {
                dialog.dismiss();
                mPullToRefreshListView.onRefreshComplete();
                Logger.e(TAG, "onException", e);
            }
        });
    }

    /**
     * Picks the content view from the list size after the update. It then notifies the adapter and
     * ends the pull-to-refresh animation, in that order.
     */
    private void updateUiSuccess() {
        if (communityContents.size() > 0) {
            showData();
        } else {
            nodataCustom();
        }
        communityAdapter.notifyDataSetChanged();
        mPullToRefreshListView.onRefreshComplete();
    }

    /**
     * Header is hidden whenever the error view is shown.
     */
    private void netErro() {
        if (containerView != null) {
            community_header.setVisibility(View.GONE);
            containerView.removeAllViews();
            containerView.addView(netErroView);
        }
    }

    /**
     * Only the data view shows the header.
     */
    private void showData() {
        if (containerView != null) {
            community_header.setVisibility(View.VISIBLE);
            containerView.removeAllViews();
            containerView.addView(mainView);
        }
    }

    /**
     * Empty results hide the header like the error view does.
     */
    private void nodataCustom() {
        if (containerView != null) {
            community_header.setVisibility(View.GONE);
            containerView.removeAllViews();
            containerView.addView(nodataCustomView);
        }
    }

    /**
     * Pinned rows fill only community_title; all other fields belong to the normal row layout.
     */
    class CommunityHolder {
        ImageView user_img;
        ImageView comm_item_img1;
        ImageView comm_item_img2;
        ImageView comm_item_img3;
        TextView nick_name;
        TextView create_time;
        TextView comment_text;
        TextView praise;
        TextView comm_item_title;
        TextView comm_item_info;
        TextView number_text;
        TextView community_title;
        RelativeLayout img_layout;
    }

    /**
     * Adapter over communityContents; the item id it reports is the post's own id.
     */
    class CommunityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return communityContents.size();
        }

        @Override
        public Object getItem(int position) {
            return communityContents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return communityContents.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Pinned status picks both the row layout and which fields get filled.
            boolean istop = communityContents.get(position).istop();
            CommunityHolder holder;
            // Rows are always inflated anew, since pinned and normal items use different layouts
            if (true) {
                holder = new CommunityHolder();
                if (istop) {
                    convertView = inflater.inflate(R.layout.community_item_layout_1, null);
                    holder.community_title = (TextView) convertView.findViewById(R.id.community_title);
                } else {
                    convertView = inflater.inflate(R.layout.community_item_layout_2, null);
                    holder.user_img = (ImageView) convertView.findViewById(R.id.user_img);
                    holder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
                    holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
                    holder.comment_text = (TextView) convertView.findViewById(R.id.comment_text);
                    holder.praise = (TextView) convertView.findViewById(R.id.praise);
                    holder.comm_item_title = (TextView) convertView.findViewById(R.id.comm_item_title);
                    holder.comm_item_info = (TextView) convertView.findViewById(R.id.comm_item_info);
                    holder.img_layout = (RelativeLayout) convertView.findViewById(R.id.img_layout);
                    holder.comm_item_img1 = (ImageView) convertView.findViewById(R.id.comm_item_img1);
                    holder.comm_item_img2 = (ImageView) convertView.findViewById(R.id.comm_item_img2);
                    holder.comm_item_img3 = (ImageView) convertView.findViewById(R.id.comm_item_img3);
                    holder.number_text = (TextView) convertView.findViewById(R.id.number_text);
                    // Image strip starts hidden; the image count below decides whether it is
                    // shown.
                    holder.img_layout.setVisibility(View.GONE);
                }
            } else {
                holder = (CommunityHolder) convertView.getTag();
            }
            if (istop) {
                holder.community_title.setText(communityContents.get(position).getTitle());
            } else {
                LoadingImgUtil.loadLiveScoreImg(communityContents.get(position).getUserface(), holder.user_img);
                holder.nick_name.setText(communityContents.get(position).getNickname());
                holder.create_time.setText(communityContents.get(position).getCreatetime());
                holder.comment_text.setText(String.valueOf(communityContents.get(position).getReplycount()));
                holder.praise.setText(String.valueOf(communityContents.get(position).getLikecount()));
                holder.comm_item_title.setText(communityContents.get(position).getTitle());
                holder.comm_item_info.setText(communityContents.get(position).getSummary());
                // Count decides how many thumbnails appear. Cases 1 to 3 read that many entries of
                // imglist, and any other non-zero count reads three. Example: count 5 shows three
                // thumbnails plus the label "共5张".
                int count = communityContents.get(position).getCount();
                switch (count) {
                    case 0:
                        holder.img_layout.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.img_layout.setVisibility(View.VISIBLE);
                        holder.comm_item_img1.setVisibility(View.VISIBLE);
                        LoadingImgUtil.loadLiveScoreImg(communityContents.get(position).getImglist().get(0).getImgthumbnailurl(), holder.comm_item_img1);
                        break;
                    case 2:
                        holder.img_layout.setVisibility(View.VISIBLE);
                        holder.comm_item_img1.setVisibility(View.VISIBLE);
                        LoadingImgUtil.loadLiveScoreImg(communityContents.get(position).getImglist().get(0).getImgthumbnailurl(), holder.comm_item_img1);
                        holder.comm_item_img2.setVisibility(View.VISIBLE);
                        LoadingImgUtil.loadLiveScoreImg(communityContents.get(position).getImglist().get(1).getImgthumbnailurl(), holder.comm_item_img2);
                        break;
                    case 3:
                        holder.img_layout.setVisibility(View.VISIBLE);
                        holder.comm_item_img1.setVisibility(View.VISIBLE);
                        LoadingImgUtil.loadLiveScoreImg(communityContents.get(position).getImglist().get(0).getImgthumbnailurl(), holder.comm_item_img1);
                        holder.comm_item_img2.setVisibility(View.VISIBLE);
                        LoadingImgUtil.loadLiveScoreImg(communityContents.get(position).getImglist().get(1).getImgthumbnailurl(), holder.comm_item_img2);
                        holder.comm_item_img3.setVisibility(View.VISIBLE);
                        LoadingImgUtil.loadLiveScoreImg(communityContents.get(position).getImglist().get(2).getImgthumbnailurl(), holder.comm_item_img3);
                        break;
                    default:
                        holder.img_layout.setVisibility(View.VISIBLE);
                        holder.comm_item_img1.setVisibility(View.VISIBLE);
                        LoadingImgUtil.loadLiveScoreImg(communityContents.get(position).getImglist().get(0).getImgthumbnailurl(), holder.comm_item_img1);
                        holder.comm_item_img2.setVisibility(View.VISIBLE);
                        LoadingImgUtil.loadLiveScoreImg(communityContents.get(position).getImglist().get(1).getImgthumbnailurl(), holder.comm_item_img2);
                        holder.comm_item_img3.setVisibility(View.VISIBLE);
                        LoadingImgUtil.loadLiveScoreImg(communityContents.get(position).getImglist().get(2).getImgthumbnailurl(), holder.comm_item_img3);
                        // Total label appears only for counts outside 0 to 3, since the cases
                        // above never make it visible.
                        holder.number_text.setVisibility(View.VISIBLE);
                        holder.number_text.setText("共" + count + "张");
                        break;
                }
            }
            return convertView;
        }
    }
}
