/*
 * Frame layout that measures itself as a square whenever at least one dimension is bounded, using
 * the smaller bounded side for both. Otherwise it measures like a plain FrameLayout.
 */
package com.talvenix.multtable.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // When both sides are fixed, or both are unbounded, there is no single side to copy, so
        // FrameLayout's own measuring is kept.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY ||
                widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Use the smaller of the bounded dimensions for both sides.
        int result = -1;

        // Both-unspecified returned early, so at least one branch below assigns result and -1
        // never reaches makeMeasureSpec. For example, width EXACTLY 300 with height AT_MOST 200
        // gives 200 by 200, and width AT_MOST 300 with height UNSPECIFIED gives 300 by 300.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY)
            result = viewWidth;
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY)
            result = result > -1 ? Math.min(viewHeight, result) : viewHeight;

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(result, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(result, MeasureSpec.EXACTLY));
    }
}
