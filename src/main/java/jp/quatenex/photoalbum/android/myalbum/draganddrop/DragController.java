package jp.quatenex.photoalbum.android.myalbum.draganddrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoOrderChangeActivity;

/**
 * Runs one drag of a photo cell over the order change list. The DragLayer feeds it the touch
 * events, draws the floating copy of the cell and is told when a drag starts and ends. On a drop
 * onto another cell the photo is moved there and the move is recorded by the activity.
 */
public class DragController {
	private static final String TAG = "DragAndDrop";

	public static final int DRAG_ACTION_MOVE = 0;

	/**
	 * Near the top or bottom edge of the list (this part of its height) the list scrolls.
	 */
	private static final float SCROLL_ZONE_RATIO = 0.15f;
	private static final int SCROLL_DELAY = 50;
	private static final int SCROLL_STEP = 30;

	public interface DragListener {
		void onDragStart(DragSource source, Object info, int dragAction);

		void onDragEnd();
	}

	private Context context;
	private ListView listView;
	private DragListener listener;
	private Handler handler = new Handler();

	public boolean mDragging = false;
	/**
	 * The position of the dragged photo, as an Integer, while a drag runs.
	 */
	public Object mDragInfo;

	private DragSource dragSource;
	private Bitmap dragBitmap;
	private Paint dragPaint = new Paint();

	/**
	 * Last touch point, in screen coordinates, and the offset of that point inside the dragged
	 * cell.
	 */
	private float lastRawX;
	private float lastRawY;
	private float touchOffsetX;
	private float touchOffsetY;

	private int scrollDelta = 0;

	/**
	 * Cells currently bound by the adapter, by photo position.
	 */
	private HashMap<Integer, ImageCell> dropTargets = new HashMap<Integer, ImageCell>();

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mDragging && scrollDelta != 0) {
				listView.smoothScrollBy(scrollDelta, SCROLL_DELAY);
				handler.postDelayed(this, SCROLL_DELAY);
			}
		}
	};

	public DragController(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
		dragPaint.setAlpha(180);
	}

	public void setDragListener(DragListener listener) {
		this.listener = listener;
	}

	public void addDropTarget(int position, ImageCell cell) {
		// A recycled cell is registered again under its new position only.
		Iterator<Map.Entry<Integer, ImageCell>> iter = dropTargets.entrySet().iterator();
		while (iter.hasNext()) {
			if (iter.next().getValue() == cell) {
				iter.remove();
			}
		}
		dropTargets.put(position, cell);
	}

	public void removeDropTarget(int position) {
		dropTargets.remove(position);
	}

	/**
	 * Starts a drag of v from the last touch point. The list is rebound so that the source cell
	 * is hidden while its copy follows the finger.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		Logger.d(TAG, "startDrag() dragInfo=" + dragInfo);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		touchOffsetX = lastRawX - location[0];
		touchOffsetY = lastRawY - location[1];

		dragBitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(dragBitmap));

		dragSource = source;
		mDragInfo = dragInfo;
		mDragging = true;
		if (listener != null) {
			listener.onDragStart(source, dragInfo, dragAction);
		}
		notifyDataSetChanged();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		lastRawX = ev.getRawX();
		lastRawY = ev.getRawY();
		return mDragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		lastRawX = ev.getRawX();
		lastRawY = ev.getRawY();
		if (!mDragging) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			updateScroll();
			break;
		case MotionEvent.ACTION_UP:
			drop();
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			dragSource.onDropCompleted(null, false);
			endDrag();
			break;
		}
		return true;
	}

	/**
	 * Draws the floating copy of the dragged cell under the finger. view is the layer drawing it.
	 */
	public void drawDragView(Canvas canvas, View view) {
		if (mDragging && dragBitmap != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			canvas.drawBitmap(dragBitmap, lastRawX - touchOffsetX - location[0],
					lastRawY - touchOffsetY - location[1], dragPaint);
		}
	}

	private void updateScroll() {
		int[] location = new int[2];
		listView.getLocationOnScreen(location);
		float zone = listView.getHeight() * SCROLL_ZONE_RATIO;
		int delta = 0;
		if (lastRawY < location[1] + zone) {
			delta = -SCROLL_STEP;
		} else if (lastRawY > location[1] + listView.getHeight() - zone) {
			delta = SCROLL_STEP;
		}
		if (delta != scrollDelta) {
			scrollDelta = delta;
			handler.removeCallbacks(scrollRunnable);
			if (delta != 0) {
				handler.post(scrollRunnable);
			}
		}
	}

	private void drop() {
		int from = (Integer) mDragInfo;
		ImageCell target = findDropTarget();
		if (target != null && target.cellNumber != from) {
			int to = target.cellNumber;
			((PhotoColumnMappingAdapter) listView.getAdapter()).changeOrder(from, to);
			((PhotoOrderChangeActivity) context).appendHistoryToBulk(to);
			dragSource.onDropCompleted(target, true);
		} else {
			dragSource.onDropCompleted(target, false);
		}
	}

	private ImageCell findDropTarget() {
		Rect rect = new Rect();
		int[] location = new int[2];
		for (ImageCell cell : dropTargets.values()) {
			if (!cell.isShown() || !cell.acceptDrop()) {
				continue;
			}
			cell.getLocationOnScreen(location);
			rect.set(location[0], location[1], location[0] + cell.getWidth(), location[1] + cell.getHeight());
			if (rect.contains((int) lastRawX, (int) lastRawY)) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * The adapter only touches visibility while a drag runs, so the hidden source cell is shown
	 * again here before the list is rebound.
	 */
	private void endDrag() {
		handler.removeCallbacks(scrollRunnable);
		scrollDelta = 0;
		for (ImageCell cell : dropTargets.values()) {
			cell.setVisibility(View.VISIBLE);
			((View) cell.getParent()).setVisibility(View.VISIBLE);
		}
		mDragging = false;
		mDragInfo = null;
		dragSource = null;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		if (listener != null) {
			listener.onDragEnd();
		}
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}
}
