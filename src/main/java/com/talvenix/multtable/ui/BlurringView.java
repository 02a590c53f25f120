/*
 * Draws a blurred, downscaled copy of another view that is set through setBlurredView. onDraw
 * renders that view into a small bitmap, blurs it with StackBlur and draws it scaled back up. The
 * bitmap and its blur are rebuilt only when the computed bitmap size changes, and otherwise the
 * cached result is drawn again. Detaching from the window recycles the bitmap and drops the
 * reference to the blurred view.
 */
package com.talvenix.multtable.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.talvenix.multtable.Program;

import app.util.StackBlur;

public class BlurringView extends View {

    private int blurRadius;
    private int downscaleFactor;
    private Bitmap blurBitmap;
    private View blurredView;

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The factor is the pixel count returned by Program.dpToPx(3.0f). The bitmap is that many
        // times smaller on each side, which also reduces the blur work.
        downscaleFactor = Program.dpToPx(3.0f);
        setBlurRadius(2);
    }

    protected void applyBlur() {
        StackBlur.blur(blurBitmap, blurRadius);
    }

    protected boolean refreshBitmap() {
        // Only create a new bitmap when the size has changed.
        int width = blurredView.getWidth() / downscaleFactor;
        int height = blurredView.getHeight() / downscaleFactor;

        // Rounds down to a multiple of 4 and then adds 4, e.g. 101 and 100 both become 104, so the
        // bitmap is always a little larger than the view's scaled size.
        width = width - (width % 4) + 4;
        height = height - (height % 4) + 4;

        if (blurBitmap != null && blurBitmap.getWidth() == width && blurBitmap.getHeight() == height) {
            return false;
        }

        blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (blurBitmap != null) {
            Canvas canvas = new Canvas(blurBitmap);
            // Scaling the canvas lets the full-size view draw itself into the small bitmap, and
            // filling with white first makes transparent areas blur against white.
            canvas.scale(1f / downscaleFactor, 1f / downscaleFactor);
            blurBitmap.eraseColor(Color.WHITE);
            blurredView.draw(canvas);
            return true;
        }

        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blurBitmap != null) {
            blurBitmap.recycle();
        }
        blurBitmap = null;
        blurredView = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (blurredView != null) {
            // Blurs only after a rebuild, because blurring the cached bitmap again would blur it
            // twice.
            if (refreshBitmap()) {
                applyBlur();
            }
            if (blurBitmap != null) {
                canvas.save();
                // Scaling back up by the same factor stretches the small bitmap over the view's
                // area.
                canvas.scale(downscaleFactor, downscaleFactor);
                canvas.drawBitmap(blurBitmap, 0, 0, null);
                canvas.restore();
            }
        }
    }

    public void setBlurredView(View view) {
        blurredView = view;
    }

    public void setBlurRadius(int value) {
        blurRadius = value;
    }
}
