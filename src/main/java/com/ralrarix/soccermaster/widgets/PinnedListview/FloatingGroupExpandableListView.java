/*
 * After the normal rows are drawn, dispatchDraw finds the group of the first visible row, asks the
 * adapter for that group's header view, measures and lays it out at the list's inner width, and
 * draws it at the top inside the padding. mFloatingView is handed back to getGroupView as
 * convertView, so one view is reused from frame to frame.
 */
package com.ralrarix.soccermaster.widgets.PinnedListview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that draws the header of the group at the top of the list over the rows,
 * so it stays pinned while that group's rows scroll under it. The next group's header pushes it
 * up as it arrives.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    private View mFloatingView;

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        long packed = getExpandableListPosition(first);
        int type = getPackedPositionType(packed);
        int group = getPackedPositionGroup(packed);
        if (type == PACKED_POSITION_TYPE_NULL || group < 0 || group >= adapter.getGroupCount()) {
            return;
        }
        int top = getPaddingTop();
        // When the first visible row is a group header that is fully in place, nothing extra is
        // drawn; a header partly scrolled off is covered by the floating copy.
        if (type == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= top) {
            return;
        }
        mFloatingView = adapter.getGroupView(group, isGroupExpanded(group), mFloatingView, this);
        if (mFloatingView.getLayoutParams() == null) {
            mFloatingView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A positive fixed layout height is used exactly, while MATCH_PARENT, WRAP_CONTENT or 0
        // measure the header unconstrained at its natural height.
        int lpHeight = mFloatingView.getLayoutParams().height;
        mFloatingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                lpHeight > 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mFloatingView.getMeasuredHeight();
        mFloatingView.layout(0, 0, width, height);

        int offset = 0;
        // Push-up: if the next group's header is on screen and its top is within the floating
        // header's height, the header moves up by the overlap; with top 0, height 40 and the next
        // header at 25, the offset is -15.
        if (group + 1 < adapter.getGroupCount()) {
            int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - first;
            if (next >= 0 && next < getChildCount()) {
                int nextTop = getChildAt(next).getTop();
                if (nextTop < top + height) {
                    offset = nextTop - top - height;
                }
            }
        }
        int saved = canvas.save();
        // Clipped to the padded area so a pushed-up header does not draw over the top padding.
        canvas.clipRect(getPaddingLeft(), top, getPaddingLeft() + width, getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top + offset);
        mFloatingView.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
