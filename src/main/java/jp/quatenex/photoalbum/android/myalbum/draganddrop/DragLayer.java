package jp.quatenex.photoalbum.android.myalbum.draganddrop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The layout holding the order change list. Once a drag has started it takes the touch events
 * away from the list, hands them to the DragController and draws the dragged cell on top of its
 * children.
 */
public class DragLayer extends FrameLayout implements DragController.DragListener {
	private DragController dragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController controller) {
		this.dragController = controller;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dragController == null) {
			return super.onInterceptTouchEvent(ev);
		}
		return dragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragController == null) {
			return super.onTouchEvent(ev);
		}
		boolean handled = dragController.onTouchEvent(ev);
		invalidate();
		return handled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragController != null) {
			dragController.drawDragView(canvas, this);
		}
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		invalidate();
	}

	@Override
	public void onDragEnd() {
		invalidate();
	}
}
