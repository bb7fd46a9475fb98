/*
 * Supplies a plain ExpandableListView as the pulled list; all pull handling comes from
 * PullToRefreshBase, and getRefreshableView returns this list for adapters and listeners.
 */
package com.ralrarix.soccermaster.widgets.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Pull-to-refresh around an ExpandableListView.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context) {
        return new ExpandableListView(context);
    }
}
