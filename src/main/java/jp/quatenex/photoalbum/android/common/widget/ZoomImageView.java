package jp.quatenex.photoalbum.android.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed by pinching and double-tapping, and panned by dragging, while zoom
 * is enabled. Every touch is also handed to the gesture detector set by setGestureDetector,
 * whether zoom is enabled or not.
 *
 * While zoom is enabled the image is drawn through a matrix: the fit-centre placement times the
 * user's zoom, which stays between 1x and MAX_SCALE. Disabling zoom returns to the original
 * scale type and size.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector zoomDetector;

	private boolean enableZoom = false;
	private ScaleType originalScaleType;

	/** Fit-centre placement of the drawable in the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and pan on top of baseMatrix. */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		originalScaleType = getScaleType();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		zoomDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed in goes back to 1x; 1x zooms in around the tapped point.
				if (getZoomScale() > 1.0f) {
					zoomMatrix.reset();
					applyMatrix();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setGestureDetector(GestureDetector detector) {
		gestureDetector = detector;
	}

	/**
	 * Turning zoom off also resets the image to its original size.
	 */
	public void setEnableZoom(boolean enable) {
		if (enableZoom == enable) {
			return;
		}
		enableZoom = enable;
		if (enable) {
			zoomMatrix.reset();
			setScaleType(ScaleType.MATRIX);
			applyMatrix();
		} else {
			setImageOriginalSize();
		}
	}

	/**
	 * Drops any zoom and pan. With zoom enabled the image stays fitted to the view; otherwise the
	 * original scale type is restored.
	 */
	public void setImageOriginalSize() {
		zoomMatrix.reset();
		if (enableZoom) {
			applyMatrix();
		} else {
			setScaleType(originalScaleType);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		if (enableZoom) {
			scaleDetector.onTouchEvent(event);
			zoomDetector.onTouchEvent(event);
		}
		// Always consumed, so the rest of the gesture comes here and a single tap is confirmed.
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image starts unzoomed, fitted to the view.
		if (enableZoom) {
			zoomMatrix.reset();
			applyMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (enableZoom) {
			applyMatrix();
		}
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getZoomScale();
		float target = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		zoomMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	private float getZoomScale() {
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Recomputes the fit-centre placement, keeps the zoomed image over the view (centred along an
	 * axis where it is smaller than the view) and sets the result as the image matrix.
	 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| viewWidth <= 0 || viewHeight <= 0) {
			return;
		}

		RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		RectF bounds = new RectF(src);
		drawMatrix.mapRect(bounds);

		float dx = 0;
		float dy = 0;
		if (bounds.width() <= viewWidth) {
			dx = (viewWidth - bounds.width()) / 2 - bounds.left;
		} else if (bounds.left > 0) {
			dx = -bounds.left;
		} else if (bounds.right < viewWidth) {
			dx = viewWidth - bounds.right;
		}
		if (bounds.height() <= viewHeight) {
			dy = (viewHeight - bounds.height()) / 2 - bounds.top;
		} else if (bounds.top > 0) {
			dy = -bounds.top;
		} else if (bounds.bottom < viewHeight) {
			dy = viewHeight - bounds.bottom;
		}
		zoomMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);

		setImageMatrix(drawMatrix);
	}
}
