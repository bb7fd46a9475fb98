package com.ralrarix.soccermaster.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A badge: the colour given to setBackgroundColor fills a circle in the middle of the view
 * instead of the whole rectangle, and any text is drawn over it.
 */
public class CircleTextView extends TextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0);
    }

    @Override
    public void setBackgroundColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
        super.onDraw(canvas);
    }
}
