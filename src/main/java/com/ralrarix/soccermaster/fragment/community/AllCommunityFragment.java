/*
 * Lists community circles grouped by category. Each category is a group header in an expandable
 * list, and under it a single row holds a grid of that category's circles. Every onResume posts a
 * request for the full list; the response refills the shared list, and containerView switches to
 * the list, to a no-data view, or to a network-error view with a reload button. The four state
 * views are inflated once and kept in fields, so they outlive the fragment's view and are detached
 * in onDestroyView. Tapping a circle in a grid opens CommunityListActivity with that circle's id
 * as typeId.
 */
package com.ralrarix.soccermaster.fragment.community;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.community.CommunityListActivity;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.bean.CommunityBean;
import com.ralrarix.soccermaster.utils.LoadingImgUtil;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.widgets.LineGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllCommunityFragment extends BaseFragment {

    public static final String TAG = "AllCommunityFragment";

    /**
     * The inflated layout. Its containerView is cleared and given one state view on each switch.
     */
    private ViewGroup _RootView;
    private Dialog dialog;
    private ExpandableListView all_circle_type_list;
    /**
     * Shared by the request callback and both adapters. It is cleared and refilled in place, so
     * the adapter keeps the same list object.
     */
    private List<CommunityBean.Community> communitiy_list = new ArrayList<CommunityBean.Community>();
    private CommunityAdapter communityAdapter;
    private LayoutInflater inflater;
    private View mainView;
    private View netErroView;
    private View loadView;
    private LinearLayout containerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        _RootView = (ViewGroup) inflater.inflate(R.layout.all_community_layout, null);
        return _RootView;
    }

    // 请求数据时的 动画显示
    private void initDialog(){
        // A loading dialog with a spinning image; touches outside it do not close it.
        dialog = new Dialog(getActivity(), R.style.dialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.show_dialog_narmal, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.show_dialog);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img_loading);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initDialog runs first because the request callbacks dismiss the dialog.
        initDialog();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting in onResume reloads the list each time the fragment returns to the
        // foreground, after onActivityCreated has set up the views.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The state views are kept for the next view, so they leave this one's container.
        containerView.removeAllViews();
    }

    public void initView() {

        // containerView is looked up on every view creation, since each new view has its own
        // container.
        containerView = (LinearLayout) _RootView.findViewById(R.id.containerView);


        // The state views are created only on the first call and reused afterwards. That is why
        // onDestroyView must detach them before they can join a new container.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.all_community_list_layout, null);
            mainView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (loadView == null) {//加载页面
            loadView = inflater.inflate(R.layout.loading_view, null);
            loadView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (netErroView == null) {//加载失败，点击重试页面
            netErroView = inflater.inflate(R.layout.page_net_erro, null);
            Button reloadBtn = (Button) netErroView.findViewById(R.id.reload_btn);
            reloadBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows the loading view while the retry is in flight; the request callback
                    // then replaces it.
                    if (containerView != null) {
                        containerView.removeAllViews();
                        containerView.addView(loadView);
                        initData();
                    }
                }
            });

        }
        if (nodataCustomView == null) {
            nodataCustomView = inflater.inflate(R.layout.no_data_layout, null);
            // Centred, full-size params for the no-data view, set here because it was inflated
            // without a parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            nodataCustomView.setLayoutParams(params);
        }

        // The list view lives in the reused mainView, so each view creation gives it a new adapter
        // over the same shared list.
        all_circle_type_list = (ExpandableListView) mainView.findViewById(R.id.all_community_type_list);
        communityAdapter = new CommunityAdapter();
        all_circle_type_list.setAdapter(communityAdapter);

        /*去掉默认的分组展开功能*/
        all_circle_type_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so a group header never collapses its grid.
                return true;
            }
        });
    }

    // 联网 加载社区列表
    private void initData() {

        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        // Action 501 is sent with an empty JSON object as its params, posted and tagged with TAG.
        params.put("action", "501");
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(getActivity(), TAG, params, CommunityBean.class,
                new HttpListener<CommunityBean>() {
                    @Override
                    public void onSuccess(CommunityBean communityBean) {
                        // A null data field keeps the previous list, so what is shown then depends
                        // on what the last successful load left.
                        if (communityBean.getData() != null) {
                            communitiy_list.clear();
                            communitiy_list.addAll(communityBean.getData());
                        }
                        // Example: three categories give three groups, each expanded by the loop
                        // below, and group 0 is selected; zero categories show the no-data view.
                        if (communitiy_list.size() > 0){
                            showData();
                            // showData attaches the list first; notifyDataSetChanged then rebuilds
                            // the groups, so expandGroup has indices to work on.
                            communityAdapter.notifyDataSetChanged();
                            for (int i=0;i<communitiy_list.size();i++) {
                                all_circle_type_list.expandGroup(i);//设置分组展开
                            }
                            all_circle_type_list.setSelectedGroup(0);

                        }
                        else {
                            nodataCustom();
                        }



                    }

                    @Override
                    public void onCodeError(int code, String msg) {
                        // Code errors and exceptions only close the dialog and leave whichever
                        // state view is showing.
                        dialog.dismiss();

                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        // Only network failures switch to the error view with its reload button.
                        netErro();
                        dialog.dismiss();
                    }

                    @Override
                    public void onException(Exception e) {
                        dialog.dismiss();
                    }
                });
    }
    private void netErro() {
        if (containerView != null) {
            containerView.removeAllViews();
            containerView.addView(netErroView);
        }
    }
    private void showData() {
        if (containerView != null) {
            containerView.removeAllViews();
            containerView.addView(mainView);
        }
    }
    View nodataCustomView;
    private void nodataCustom() {
        if (containerView != null) {
            containerView.removeAllViews();
            containerView.addView(nodataCustomView);
        }
    }
    class CommunityAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // One group per category, in the server's order.
            return communitiy_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has a single child row, and that row's grid shows every circle of the
            // group, so the number of circles does not enter here.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return communitiy_list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return communitiy_list.get(groupPosition).getCirlist().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids come from the category ids. hasStableIds returns false, so these ids are
            // not promised to stay with the same row across data changes.
            return communitiy_list.get(groupPosition).getId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return communitiy_list.get(groupPosition).getCirlist().get(childPosition).getId();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Views are found once per inflated row and kept in the tag, so recycled rows skip
            // findViewById.
            GroupExpandableListHolder holder = null;
            if (convertView == null) {
                holder = new GroupExpandableListHolder();
                convertView = inflater.inflate(R.layout.community_group_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.community_type);
                convertView.setTag(holder);
            } else {
                holder = (GroupExpandableListHolder) convertView.getTag();
            }

            holder.title.setText((communitiy_list.get(groupPosition).getName()));
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            GroupChildHolder holder;
            if (convertView == null) {
                holder = new GroupChildHolder();
                convertView = inflater.inflate(R.layout.community_child, null);
                holder.gridView = (LineGridView) convertView.findViewById(R.id.community_gv);
                // Each child row owns its grid and its ChildAdapter. When the row is recycled for
                // another group, the adapter is refilled below rather than replaced.
                holder.mAdapter = new ChildAdapter();
                holder.gridView.setAdapter(holder.mAdapter);
                convertView.setTag(holder);
            } else {
                holder = (GroupChildHolder) convertView.getTag();
            }
            // The item list and the click listener are reset on every bind, since a recycled row
            // may have shown another group.
            holder.mAdapter.setItemList(communitiy_list.get(groupPosition).getCirlist());
            holder.mAdapter.notifyDataSetChanged();
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent it = new Intent(getActivity(), CommunityListActivity.class);
                    // groupPosition is final so the listener can read it, and position is the
                    // tapped cell, so the extra holds that circle's id.
                    it.putExtra("typeId", communitiy_list.get(groupPosition).getCirlist().get(position).getId());
                    startActivity(it);// 圈子分类子类型
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable as list items; taps are handled by the grid's own
            // listener.
            return false;
        }
    }

    class GroupChildHolder {
        GridView gridView;
        ChildAdapter mAdapter;
    }

    class GroupExpandableListHolder {
        TextView title;
    }

    class ChildAdapter extends BaseAdapter {

        private List<CommunityBean.CommunityItem> itemList = new ArrayList<CommunityBean.CommunityItem>();

        /**
         * Copies the entries into the adapter's own list, so the grid sees later changes to the
         * group's list only after the next call.
         */
        public void setItemList(List<CommunityBean.CommunityItem> itemList) {
            this.itemList.clear();
            this.itemList.addAll(itemList);
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return itemList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.community_child_item, null);
                holder = new ChildHolder();
                holder.community_child_item_icon = (ImageView) convertView.findViewById(R.id.community_child_item_icon);
                holder.community_child_title = (TextView) convertView.findViewById(R.id.community_child_title);
                holder.note_num = (TextView) convertView.findViewById(R.id.note_num);
                holder.follow_num = (TextView) convertView.findViewById(R.id.follow_num);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.community_child_title.setText(itemList.get(position).getName());
            // Labels the post count and the follow count with fixed prefixes.
            holder.note_num.setText("帖子:" + itemList.get(position).getPostcount());
            holder.follow_num.setText("关注:" + itemList.get(position).getFollowcount());
            // The icon view is reused by recycled cells, so the image is loaded from its URL on
            // every bind.
            LoadingImgUtil.loadLiveScoreImg(itemList.get(position).getFaceurl(), holder.community_child_item_icon);
            return convertView;
        }
    }

    class ChildHolder {
        ImageView community_child_item_icon;
        TextView community_child_title;
        TextView follow_num;
        TextView note_num;
    }
}
