/*
 * Draws a faint horizontal line under each visible row of a list except the last, starting a fixed
 * inset in from the left padding.
 */
package app.ui.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.multtable.R;

import app.util.ThemeColors;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private int insetLeft;
    private float strokeWidth;
    private Paint paint;

    public ListDividerDecoration(Context context) {
        insetLeft = context.getResources().getDimensionPixelSize(R.dimen.m_size_72);
        // One density-independent pixel converted to pixels for this screen.
        strokeWidth = 1.0f * context.getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ThemeColors.getPrimaryColor());
        // Must follow setColor, which would replace the alpha; 40 of 255 leaves the line mostly
        // transparent.
        paint.setAlpha(40);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + insetLeft;
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Translation is added so lines move with rows during item animations.
            float top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());

            canvas.drawLine(left, top, right, top, paint);
        }
    }
}
