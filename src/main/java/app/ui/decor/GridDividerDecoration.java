/*
 * Draws thin lines between the cells of a grid list with a fixed column count, using a solid color
 * drawable. getItemOffsets reserves thickness pixels left of every cell outside the first column
 * and above every cell outside the first row, and onDraw paints horizontal lines under each full
 * row and vertical lines right of each first-row cell into that space.
 */
package app.ui.decor;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private int spanCount;
    /**
     * In pixels; setThickness changes both the reserved gap and the drawn line width.
     */
    private int thickness = 1;

    public GridDividerDecoration(int color, int spanCount) {
        this.divider = new ColorDrawable(color);
        this.spanCount = spanCount;
    }

    private void drawBottomDividers(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // Integer division skips a partly filled last row: 7 children with 3 columns give 2 lines.
        int rowCount = childCount / spanCount;

        // Draw bottom dividers
        for (int i = 0; i < rowCount; i++) {
            View child = parent.getChildAt(i * spanCount);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + thickness;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawRightDividers(Canvas c, RecyclerView parent) {
        c.save();

        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        // Only first-row children set the x positions, and each line spans the full padded height.
        for (int i = 0; i < spanCount && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getRight() + params.rightMargin;
            int right = left + thickness;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With 3 columns, position 4 gives 4 % 3 = 1 and 4 >= 3, so it gets both a left and a top
        // gap, while position 0 gets neither; spanCount must be nonzero or the modulo throws.
        if (!(parent.getChildAdapterPosition(view) % spanCount == 0))
            outRect.left = thickness;
        if (!(parent.getChildAdapterPosition(view) < spanCount))
            outRect.top = thickness;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawBottomDividers(c, parent);
        drawRightDividers(c, parent);
    }

    public GridDividerDecoration setThickness(int thickness) {
        this.thickness = thickness;
        return this;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }
}
