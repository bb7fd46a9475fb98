/*
 * Replaces the parent class's plain list with a FloatingGroupExpandableListView, which is still an
 * ExpandableListView, so callers use it the same way and only the pinned header drawing changes.
 */
package com.ralrarix.soccermaster.widgets.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.ralrarix.soccermaster.widgets.PinnedListview.FloatingGroupExpandableListView;

/**
 * Pull-to-refresh around a FloatingGroupExpandableListView, which pins the current group's header.
 */
public class PullToRefreshFloatingGroupExpandableListView extends PullToRefreshExpandableListView {

    public PullToRefreshFloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context) {
        // Built with null attributes, so XML attributes given to this layout do not reach the
        // list.
        return new FloatingGroupExpandableListView(context, null);
    }
}
