/*
 * Draws an image view's bitmap rotated about the view centre into a rectangle supplied by the
 * caller, optionally limited by a mask bitmap. The setters only store the rectangle, angle, mask
 * and fallback image, and nothing redraws until the view is invalidated. onDraw draws nothing
 * before setDrawableBoundRect is called and never uses the superclass drawing.
 */
package jp.quatenex.photoalbum.android.common.widget;

import android.content.Context;
import android.graphics.AvoidXfermode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotatableImageView extends ImageView {
    private float angle = 0f;
    private Rect drawableRect = null;
    private BitmapDrawable emptyDrawable;
    private BitmapDrawable maskingDrawable;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG);

    public RotatableImageView(Context context) {
        super(context);
    }

    public RotatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setDrawableBoundRect(Rect rect) {
    	drawableRect = rect;
    }
    
    public void setRotateAngle(float angle) {
        this.angle = angle;
    }
    
    /**
     * Ids of 0 or less, and resources that are not bitmaps, are ignored and any earlier mask is
     * kept; setEmptyDrawable follows the same rule.
     */
    public void setMaskingDrawable(int maskingDrawableResId) {
        if (maskingDrawableResId > 0) {
            Drawable drawable = getContext().getResources().getDrawable(maskingDrawableResId);
            if (drawable instanceof BitmapDrawable) {
                maskingDrawable = (BitmapDrawable)drawable;
            }
        }
    }
    
    public void setEmptyDrawable(int emptyDrawableResId) {
        if (emptyDrawableResId > 0) {
            Drawable drawable = getContext().getResources().getDrawable(emptyDrawableResId);
            if (drawable instanceof BitmapDrawable) {
                emptyDrawable = (BitmapDrawable)drawable;
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	if (drawableRect == null) {
    	    return;
    	}
    	
        final Drawable d = getDrawable();
        BitmapDrawable originalImage = null;
        canvas.save();
        
        // The mask is drawn unrotated first. The Xfermode then limits the later bitmap draw to
        // destination pixels close to the given colour, within a tolerance of 0x40, and it stays
        // set on the shared paint afterwards.
        if (maskingDrawable != null) {
            maskingDrawable.setBounds(drawableRect);
            maskingDrawable.draw(canvas);
            paint.setXfermode(new AvoidXfermode(0xFFffffFF, 0x40, AvoidXfermode.Mode.TARGET));
        }
        
    	if (d != null && d instanceof BitmapDrawable) {
    		originalImage = (BitmapDrawable) d;
    	}
    	else {
            // With neither a bitmap drawable nor a fallback, only the mask (if any) stays drawn.
            // The restore balances the earlier save.
            if (emptyDrawable == null) {
                canvas.restore();
                return;
            }
    	    originalImage = emptyDrawable;
    	}
    	
        // The angle is in degrees and turns about the view centre, not the rectangle's centre. The
        // null source rect scales the whole bitmap into drawableRect.
        canvas.rotate(angle, getWidth()/2, getHeight()/2);
        canvas.drawBitmap(originalImage.getBitmap(), null, drawableRect, paint);
        canvas.restore();
    }
}
