package com.ralrarix.soccermaster.widgets.PullToRefresh;

/**
 * The texts shown by a pull-to-refresh header or footer.
 */
public interface ILoadingLayout {

    /** Shown while the pull is shorter than the refresh distance. */
    void setPullLabel(CharSequence label);

    /** Shown from the release until onRefreshComplete. */
    void setRefreshingLabel(CharSequence label);

    /** Shown once the pull is long enough to refresh on release. */
    void setReleaseLabel(CharSequence label);
}
