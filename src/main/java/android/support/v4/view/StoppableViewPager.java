package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off. While paging is disabled, touches are neither
 * intercepted nor handled, so they go to the pages' own views and the current page stays put.
 * Programmatic page changes (setCurrentItem) still work.
 */
public class StoppableViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public StoppableViewPager(Context context) {
		super(context);
	}

	public StoppableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!pagingEnabled) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pagingEnabled) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}
