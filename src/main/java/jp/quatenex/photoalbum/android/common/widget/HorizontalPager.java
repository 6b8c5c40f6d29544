package jp.quatenex.photoalbum.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewGroup that shows its children as full-width pages side by side and scrolls between them.
 * A drag moves the pages with the finger; on release, a fling goes one page in its direction and
 * a slow release snaps to the nearest page. scrollLeft and scrollRight move one page.
 *
 * Listeners hear every scroll position while the pages move, and the current page once a scroll
 * has settled. setCurrentPage jumps without animation and reports the page as settled too.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScrollListener {
		/** Called with the new horizontal scroll position while the pages move. */
		void onScroll(int scrollX);

		/** Called when the pages have settled on curPage. */
		void onViewScrollFinished(int curPage);
	}

	private static final int SNAP_VELOCITY = 600;
	private static final int SNAP_DURATION = 300;
	private static final int ANIMATION_FRAME_DELAY = 16;

	private final Scroller scroller;
	private final int touchSlop;
	private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();

	private int currentPage = 0;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private boolean dragging = false;

	/**
	 * Steps the snap animation. It is posted rather than driven from computeScroll, so the pages
	 * settle even when nothing is drawn.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollToX(scroller.getCurrX());
				postDelayed(this, ANIMATION_FRAME_DELAY);
			} else {
				scrollToX(currentPage * getWidth());
				notifyScrollFinished();
			}
		}
	};

	public HorizontalPager(Context context) {
		this(context, null);
	}

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addOnScrollListener(OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Shows page at once, without animation. Out-of-range pages are clamped.
	 */
	public void setCurrentPage(int page) {
		stopScrolling();
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		scrollToX(currentPage * getWidth());
		notifyScrollFinished();
	}

	public void scrollLeft() {
		if (currentPage > 0) {
			snapToPage(currentPage - 1);
		}
	}

	public void scrollRight() {
		if (currentPage < getChildCount() - 1) {
			snapToPage(currentPage + 1);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, height);
		}
		// The page may have been chosen before the first layout, when the width was still 0.
		if (scroller.isFinished() && !dragging) {
			scrollToX(currentPage * width);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = event.getX();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Taps go to the pages; only horizontal drags are taken over.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			stopScrolling();
			lastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE: {
			dragging = true;
			int delta = (int) (lastMotionX - event.getX());
			lastMotionX = event.getX();
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollToX(Math.max(0, Math.min(maxX, getScrollX() + delta)));
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			int page;
			if (velocityX > SNAP_VELOCITY && currentPage > 0) {
				page = currentPage - 1;
			} else if (velocityX < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
				page = currentPage + 1;
			} else {
				page = getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : currentPage;
			}
			snapToPage(page);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		}
		return true;
	}

	private void snapToPage(int page) {
		stopScrolling();
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		int delta = currentPage * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
		post(scrollStep);
	}

	private void stopScrolling() {
		removeCallbacks(scrollStep);
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	private void scrollToX(int x) {
		if (x != getScrollX()) {
			scrollTo(x, 0);
			for (OnScrollListener listener : scrollListeners) {
				listener.onScroll(x);
			}
		}
	}

	private void notifyScrollFinished() {
		for (OnScrollListener listener : scrollListeners) {
			listener.onViewScrollFinished(currentPage);
		}
	}
}
