/*
 * Tracks one pull gesture with a four-state machine: IDLE, PULL while shorter than
 * mRefreshDistance, RELEASE once long enough, and REFRESHING after a release past the distance,
 * lasting until onRefreshComplete. Moves are taken from the child list only once startPull accepts
 * them; pullDistance halves the finger's travel, and showPull resizes the header or footer to that
 * height and relabels both. mFromStart, set when a pull starts, chooses the header with
 * onPullDownToRefresh or the footer with onPullUpToRefresh. The constructor calls
 * createRefreshableView before any subclass field is initialised.
 */
package com.ralrarix.soccermaster.widgets.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout holding a list between a header and a footer. Dragging down while the list
 * shows its top, or up while it shows its bottom, pulls the header or footer out; releasing it
 * past the refresh distance calls the listener and keeps the "refreshing" text until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public enum Mode {
        BOTH, PULL_FROM_START, PULL_FROM_END, DISABLED
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Only showPull switches between PULL and RELEASE; REFRESHING holds until onRefreshComplete
     * sets IDLE.
     */
    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private final T mRefreshableView;
    private final LoadingView mHeader, mFooter;
    private final int mTouchSlop, mRefreshDistance;
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener2<T> mListener;
    private int mState = IDLE;
    private boolean mFromStart;
    private float mDownX, mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 60 dp in pixels; since pullDistance halves the finger's travel, the finger has
        // to move about 120 dp to reach it.
        mRefreshDistance = (int) (60 * density);
        mHeader = new LoadingView(context, "下拉刷新...");
        mFooter = new LoadingView(context, "上拉刷新...");
        // Runs inside this constructor, before a subclass constructor body, so an override must
        // not depend on the subclass's own fields.
        mRefreshableView = createRefreshableView(context);
        // Header and footer start at height 0 and the list takes the remaining space through
        // weight 1; later, showPull changes only the header and footer heights.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Creates the list shown between the header and the footer. */
    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * Read only when a new pull starts, so changing it mid-pull does not stop the current pull.
     */
    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Sets the texts of the header (includeStart), of the footer (includeEnd), or of both. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        // Each setter writes the chosen views' label fields and then re-shows the current state,
        // so a new label appears at once if that state is on screen.
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeader.mPull = label;
                if (includeEnd) mFooter.mPull = label;
                refreshLabels();
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeader.mRefreshing = label;
                if (includeEnd) mFooter.mRefreshing = label;
                refreshLabels();
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeader.mRelease = label;
                if (includeEnd) mFooter.mRelease = label;
                refreshLabels();
            }
        };
    }

    /** Ends the refreshing state and hides the header and footer. */
    public final void onRefreshComplete() {
        // Also reached on a short release or a cancel; from IDLE it does nothing, and showPull(0)
        // hides both the header and the footer.
        if (mState != IDLE) {
            mState = IDLE;
            showPull(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPull(ev)) {
                    // Returning true takes the gesture from the list, so the following events go
                    // to onTouchEvent.
                    showPull(pullDistance(ev));
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Returning true on down keeps this view receiving the gesture when no child
                // consumed it, as over an empty list area.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startPull(ev)) {
                    showPull(pullDistance(ev));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an active pull ends here; in REFRESHING a release does nothing, so the
                // refreshing header stays. With density 2 the distance is 120 px, so a 250 px drag
                // gives 125 and an UP starts a refresh, while a CANCEL never does.
                if (mState == PULL || mState == RELEASE) {
                    int distance = pullDistance(ev);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= mRefreshDistance) {
                        mState = REFRESHING;
                        // Holds the view at exactly the refresh distance while refreshing; the
                        // state is already REFRESHING, so showPull does not reset it to PULL or
                        // RELEASE.
                        showPull(mRefreshDistance);
                        if (mListener != null) {
                            if (mFromStart) {
                                mListener.onPullDownToRefresh(this);
                            } else {
                                mListener.onPullUpToRefresh(this);
                            }
                        }
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
        }
        return false;
    }

    /** True while a pull is under way, or when this move starts one the mode and list allow. */
    private boolean startPull(MotionEvent ev) {
        // Once a pull is under way every move counts, even one that reverses direction, and
        // pullDistance then clamps at 0.
        if (mState == PULL || mState == RELEASE) {
            return true;
        }
        float dy = ev.getY() - mDownY;
        // Refuses while refreshing, while the vertical travel is within the touch slop, or when
        // the drag is more horizontal than vertical.
        if (mState != IDLE || Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        if (dy > 0 && (mMode == Mode.BOTH || mMode == Mode.PULL_FROM_START) && isListAtTop()) {
            mFromStart = true;
        } else if (dy < 0 && (mMode == Mode.BOTH || mMode == Mode.PULL_FROM_END) && isListAtBottom()) {
            mFromStart = false;
        } else {
            return false;
        }
        mState = PULL;
        return true;
    }

    private int pullDistance(MotionEvent ev) {
        // Measured from the down point in the pull's direction and halved; pulling down 90 px
        // gives 45, and travel the other way gives 0.
        float dy = mFromStart ? ev.getY() - mDownY : mDownY - ev.getY();
        return Math.max(0, (int) (dy / 2));
    }

    /** Shows the header or footer at the given height (0 hides both) with the text of the state. */
    private void showPull(int height) {
        if (mState == PULL || mState == RELEASE) {
            // Flips between PULL and RELEASE at mRefreshDistance as the height changes, and leaves
            // IDLE and REFRESHING alone.
            mState = height >= mRefreshDistance ? RELEASE : PULL;
        }
        LoadingView shown = mFromStart ? mHeader : mFooter;
        LoadingView hidden = mFromStart ? mFooter : mHeader;
        hidden.setHeight(0);
        shown.setHeight(height);
        refreshLabels();
        // The height lives in the layout params, so a layout pass is needed before the new size
        // shows.
        requestLayout();
    }

    private void refreshLabels() {
        mHeader.show(mState);
        mFooter.show(mState);
    }

    private boolean isListAtTop() {
        T list = mRefreshableView;
        // An empty list, or one with no laid-out rows, counts as being at both its top and its
        // bottom, so either pull is allowed.
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        // At the top only when the first adapter row is visible and not scrolled above the top
        // padding.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private boolean isListAtBottom() {
        T list = mRefreshableView;
        int n = list.getChildCount();
        if (list.getCount() == 0 || n == 0) {
            return true;
        }
        // Mirror of isListAtTop: the last row is visible and its bottom sits inside the bottom
        // padding.
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /** A header or footer: a spinner shown while refreshing and the text of the state. */
    private static class LoadingView extends LinearLayout {
        /**
         * The label fields are package-visible so the ILoadingLayout proxy can write them
         * directly; only the pull text differs between the header and the footer.
         */
        CharSequence mPull, mRelease = "放开刷新...", mRefreshing = "正在载入...";
        private final ProgressBar mProgress;
        private final TextView mText;

        LoadingView(Context context, CharSequence pull) {
            super(context);
            mPull = pull;
            setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(View.GONE);
            mText = new TextView(context);
            mText.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
            addView(mProgress);
            addView(mText);
            setVisibility(View.GONE);
            show(IDLE);
        }

        void setHeight(int height) {
            // Needs the layout params set by addView, so it only works once the view is in its
            // parent; a height of 0 also hides the view with GONE.
            getLayoutParams().height = height;
            setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        }

        void show(int state) {
            // REFRESHING shows the spinner and the refreshing text, RELEASE shows the release
            // text, and both IDLE and PULL show the pull text.
            mText.setText(state == REFRESHING ? mRefreshing : state == RELEASE ? mRelease : mPull);
            mProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        }
    }
}
