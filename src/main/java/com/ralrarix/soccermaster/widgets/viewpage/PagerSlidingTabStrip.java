package com.ralrarix.soccermaster.widgets.viewpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle.
 * A tap on a tab shows its page; the selected tab's text takes the selected colour and a line
 * under it follows the pager as it scrolls. The strip listens to the pager itself and hands
 * every page event on to the listener given to setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint();
    private final float mDensity;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;
    private boolean mShouldExpand;
    private int mTextColor = 0xFF666666, mSelectedTextColor = 0xFF666666;
    private int mIndicatorColor = 0xFF666666, mDividerColor = 0x1A000000;
    private int mTextSizePx;
    private int mSelected, mScrollPosition;
    private float mScrollOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTextSizePx = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mScrollPosition = position;
                mScrollOffset = positionOffset;
                scrollToTab(position, positionOffset);
                invalidate();
                if (mDelegate != null) mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mSelected = position;
                updateTabStyles();
                if (mDelegate != null) mDelegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollToTab(mPager.getCurrentItem(), 0);
                }
                if (mDelegate != null) mDelegate.onPageScrollStateChanged(state);
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) (12 * mDensity);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab);
        }
        mSelected = mScrollPosition = mPager.getCurrentItem();
        mScrollOffset = 0;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        mTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        mSelectedTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setDividerColorResource(int resId) {
        mDividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        mIndicatorColor = getResources().getColor(resId);
        invalidate();
    }

    /** Text size of the tabs in pixels. */
    public void setTextSize(int textSizePx) {
        mTextSizePx = textSizePx;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setLayoutParams(mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizePx);
            tab.setTextColor(i == mSelected ? mSelectedTextColor : mTextColor);
        }
        invalidate();
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (int) (52 * mDensity), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        int x0 = mTabsContainer.getLeft();
        mPaint.setColor(mDividerColor);
        int inset = (int) (12 * mDensity);
        for (int i = 0; i < count - 1; i++) {
            float x = x0 + mTabsContainer.getChildAt(i).getRight();
            canvas.drawRect(x, inset, x + Math.max(1, mDensity), height - inset, mPaint);
        }
        View tab = mTabsContainer.getChildAt(Math.min(mScrollPosition, count - 1));
        float left = tab.getLeft(), right = tab.getRight();
        if (mScrollOffset > 0 && mScrollPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mScrollPosition + 1);
            left += mScrollOffset * (next.getLeft() - left);
            right += mScrollOffset * (next.getRight() - right);
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(x0 + left, height - 3 * mDensity, x0 + right, height, mPaint);
    }
}
