/*
 * Grid layout manager that gives each item a fixed size so that all rows fill the visible area
 * once, with scrolling turned off in both directions. Every path RecyclerView uses to get layout
 * params goes through fitParams. fitParams divides the padded width or height by the row count and
 * subtracts sizeOffset. Call the chainable setSizeOffset before items are laid out, because only
 * params generated afterwards use the new value.
 */
package com.talvenix.multtable.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FitGridLayoutManager extends GridLayoutManager {

    public FitGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Pixels taken off each item's computed size along the layout axis; 0 by default.
     */
    private int sizeOffset = 0;

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    // Sizes each item so that all rows fit into the visible area.
    private RecyclerView.LayoutParams fitParams(RecyclerView.LayoutParams params) {
        // Rows are rounded up for a partly filled last row, e.g. 8 items in 2 spans give 4 rows
        // and 9 give 5.
        int rowCount = getItemCount() / getSpanCount();
        if (getItemCount() % getSpanCount() != 0)
            rowCount++;

        // Example: 9 items in 2 spans on a vertical grid with 800 px of available height give 5
        // rows of 160 px, or 156 px with a size offset of 4. Integer division drops the remainder,
        // so a few pixels may stay unused.
        if (getOrientation() == HORIZONTAL)
            params.width = (getAvailableWidth() / rowCount) - sizeOffset;
        else if (getOrientation() == VERTICAL)
            params.height = (getAvailableHeight() / rowCount) - sizeOffset;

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

    public FitGridLayoutManager setSizeOffset(int sizeOffset) {
        this.sizeOffset = sizeOffset;
        return this;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp);
    }

    public FitGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * With scrolling off, items outside the visible area can never be reached, so the fitted sizes
     * are what keep every row on screen.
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
