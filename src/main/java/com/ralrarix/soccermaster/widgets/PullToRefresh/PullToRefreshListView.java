package com.ralrarix.soccermaster.widgets.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The list holds one empty header row, which callers count
 * in their row positions.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }
}
