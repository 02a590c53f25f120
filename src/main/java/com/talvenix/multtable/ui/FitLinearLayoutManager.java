/*
 * Linear layout manager that divides the padded width or height evenly among all items, so the
 * list fills its visible area without scrolling. Every layout-params path goes through fitParams,
 * which sets the size along the orientation axis only and leaves the other axis as the parent
 * produced it.
 */
package com.talvenix.multtable.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FitLinearLayoutManager extends LinearLayoutManager {

    public FitLinearLayoutManager(Context context) {
        super(context);
    }

    public FitLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    // Splits the visible area evenly between all items.
    private RecyclerView.LayoutParams fitParams(RecyclerView.LayoutParams params) {
        // Divides by the total item count and rounds to the nearest pixel, e.g. 1000 px over 3
        // items gives 333 each and 1000 px over 6 items gives 166.67, rounded to 167.
        if (getOrientation() == HORIZONTAL)
            params.width = (int) Math.round(getAvailableWidth() / (double) getItemCount());
        else if (getOrientation() == VERTICAL)
            params.height = (int) Math.round(getAvailableHeight() / (double) getItemCount());

        return params;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return fitParams(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return fitParams(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return fitParams(super.generateLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp);
    }

    /**
     * Scrolling is turned off in both directions because every item is sized to fit on screen.
     */
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
