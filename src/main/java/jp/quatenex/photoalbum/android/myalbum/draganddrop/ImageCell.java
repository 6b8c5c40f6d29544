package jp.quatenex.photoalbum.android.myalbum.draganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.quatenex.photoalbum.android.common.log.Logger;

/**
 * One thumbnail cell of the order change grid. It is both where a drag starts and where a drop
 * lands. The adapter sets cellNumber to the photo position bound to it, or -1 with empty set when
 * the cell holds no photo.
 */
public class ImageCell extends ImageView implements DragSource {
	private static final String TAG = "DragAndDrop";

	public int cellNumber = -1;
	public boolean empty = true;

	private DragController dragController;

	public ImageCell(Context context) {
		super(context);
	}

	public ImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setDragController(DragController controller) {
		this.dragController = controller;
	}

	/**
	 * Only a cell holding a photo takes a drop.
	 */
	public boolean acceptDrop() {
		return !empty && cellNumber >= 0;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		Logger.d(TAG, "onDropCompleted() cellNumber=" + cellNumber + ", success=" + success);
	}
}
