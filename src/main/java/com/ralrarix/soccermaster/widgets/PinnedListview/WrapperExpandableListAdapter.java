/*
 * Delegating adapter: the list talks to this object, while all data, ids, views and view types
 * come from mWrapped. The observer registered in the constructor re-raises the wrapped adapter's
 * changed and invalidated events from this adapter, so a list attached here refreshes whenever the
 * wrapped data changes.
 */
package com.ralrarix.soccermaster.widgets.PinnedListview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Passes every call on to the wrapped adapter, and passes the wrapped adapter's change
 * notifications on to whatever list shows this one.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

    private final BaseExpandableListAdapter mWrapped;

    public WrapperExpandableListAdapter(BaseExpandableListAdapter wrapped) {
        mWrapped = wrapped;
        // Registered once for the wrapper's lifetime and never unregistered; because the observer
        // refers to this wrapper, the wrapped adapter keeps the wrapper reachable.
        mWrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getGroupCount() {
        return mWrapped.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mWrapped.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mWrapped.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mWrapped.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mWrapped.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mWrapped.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Forwarded so that the list's state restoring, which relies on stable ids, follows the
        // wrapped adapter.
        return mWrapped.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return mWrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return mWrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return mWrapped.isChildSelectable(groupPosition, childPosition);
    }

    /**
     * The type counts must be forwarded: BaseExpandableListAdapter defaults them to 1, and without
     * these overrides rows of different layouts would be recycled into each other's convertView.
     */
    @Override
    public int getGroupTypeCount() {
        return mWrapped.getGroupTypeCount();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return mWrapped.getGroupType(groupPosition);
    }

    @Override
    public int getChildTypeCount() {
        return mWrapped.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return mWrapped.getChildType(groupPosition, childPosition);
    }

    /**
     * Expand and collapse callbacks are passed on so the wrapped adapter sees them; the base
     * implementations would do nothing with them.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        mWrapped.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        mWrapped.onGroupCollapsed(groupPosition);
    }
}
