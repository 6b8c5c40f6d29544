/*
 * Draws a horizontal progress bar with its own stored drawable, stretched from the left edge to a
 * width proportional to the progress. setProgressDrawable records the drawable and, for a
 * nine-patch, its minimum width. onDraw then chooses between a plain bounded draw and a clipped
 * full-width draw.
 */
package jp.quatenex.photoalbum.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import jp.quatenex.photoalbum.android.common.log.Logger;

public class CustomProgressBar extends ProgressBar {
    /**
     * Static, so one value is shared by every instance. The last nine-patch given to any bar sets
     * it, and a drawable that is not a nine-patch leaves it unchanged.
     */
    private static int ninePatchMinWidth = 0;
    private Drawable progressDrawable;

    public CustomProgressBar(Context context) {
        super(context);
    }
    
    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        if (d instanceof NinePatchDrawable) {
            ninePatchMinWidth = ((NinePatchDrawable) d).getMinimumWidth();
        }
        progressDrawable = d;
    }
    
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int progressBarWidth = 0;
        if (getMax() != 0) {
            // Example: width 200, progress 30 and max 100 give 60. Integer division truncates, and
            // a max of 0 leaves the width at 0.
            progressBarWidth = getWidth() * getProgress() / getMax();
        }
        boolean clipped = false;
        // With a minimum of 80, a 60-pixel bar is drawn 200 wide and clipped back to 60, so the
        // nine-patch is never squeezed below its minimum.
        if (progressBarWidth < ninePatchMinWidth) {
            Logger.d("ProgressBar", "progressBarWidth < ninePatchMinWidth");
            // Below the nine-patch minimum width, draw it full width and clip to the progress.
            canvas.save();
            canvas.clipRect(0, 0, progressBarWidth, getHeight());
            progressBarWidth = getWidth();
            clipped = true;
        }
        Rect r = new Rect(0, 0, progressBarWidth, getHeight());
        progressDrawable.setBounds(r);
        progressDrawable.draw(canvas);
        if (clipped) {
            canvas.restore();
        }
    }

}
