/*
 * Presents the shared list of OrderingPhoto items as rows of thumbnail cells that can be reordered
 * by dragging. Each bound cell stores its flat index, is registered with the DragController as the
 * drop target for that index, and has a 120x120 cropped thumbnail downloaded into it. Slots past
 * the end are marked empty and unregistered. changeOrder edits the same list in place and does not
 * itself redraw any rows.
 */
package jp.quatenex.photoalbum.android.myalbum.draganddrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;

public class PhotoColumnMappingAdapter extends ColumnMappingAdapter {
    private static final String TAG = "DragAndDrop";
    
    /**
     * newView indexes this array by column, so the column count must not exceed its four entries.
     */
    private static final int[] COLUMN_LAYOUT_IDS = {
        R.id.npa_myalbum_photolist_order_change_layout1,
        R.id.npa_myalbum_photolist_order_change_layout2,
        R.id.npa_myalbum_photolist_order_change_layout3,
        R.id.npa_myalbum_photolist_order_change_layout4
    };
    
    private List<OrderingPhoto> photos;

    private ImageDownloader imageDownloader;
    private ImageDownloaderListenerImpl downloadListener;

    public PhotoColumnMappingAdapter(Context context, DragController dragController,
            List<OrderingPhoto> photos, ImageDownloader imageDownloader, ImageDownloaderListenerImpl downloadListener) {
        super(context, dragController);
        this.photos = photos;
        this.imageDownloader = imageDownloader;
        this.downloadListener = downloadListener;
    }
    
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    
    public int getItemCount() {
        return photos.size();
    }
    
    public View newView(Context context, ViewGroup parent) {
        View view = View.inflate(context, R.layout.npa_myalbum_photolist_order_change_item, null);
        // The array is sized from the column count at creation time and stored in the view's tag,
        // where ColumnMappingAdapter.bindView reads it back for every later bind of this row.
        ColumnHolder[] holders = new ColumnHolder[getNumColumns()];
        for (int idx = 0; idx < getNumColumns(); idx++) {
            holders[idx] = new ColumnHolder();
            holders[idx].layout = view.findViewById(COLUMN_LAYOUT_IDS[idx]);
        }
        view.setTag(holders);
        return view;
    }
    
    public void bindColumnView(int position, ColumnHolder holder, ViewGroup adapterView) {
        Logger.d(TAG, "bindColumnView()");
        ImageCell imageCell = (ImageCell) holder.layout.findViewById(R.id.npa_myalbum_photolist_order_change_image);
        imageCell.cellNumber = position;
        imageCell.empty = false;
        imageCell.setDragController(dragController);
        // The context must implement View.OnLongClickListener, or this cast throws
        // ClassCastException.
        imageCell.setOnLongClickListener((View.OnLongClickListener) context);
        
        
        // During a drag, mDragInfo is read as the Integer index of the dragged photo, with null
        // treated as -1. The cell at that index is hidden along with its parent, and every other
        // cell is shown, so a recycled row does not keep a hidden cell at the wrong index. Outside
        // a drag, visibility is left as it was.
        if (dragController.mDragging) {
            int dragSourcePosition = dragController.mDragInfo != null
                    ? (Integer) dragController.mDragInfo
                    : -1;

            if (dragSourcePosition != -1) {
                if (dragSourcePosition == position) {
                    imageCell.setVisibility(View.INVISIBLE);
                    ((View) imageCell.getParent()).setVisibility(View.INVISIBLE);
                } else {
                    imageCell.setVisibility(View.VISIBLE);
                    ((View) imageCell.getParent()).setVisibility(View.VISIBLE);
                }
            }
        }
        
        // The cell is registered on every bind because recycled rows bring the same ImageCell to
        // new indexes.
        dragController.addDropTarget(position, imageCell);
        String imagePath = ImageProxyURLUtils.makeURL(photos.get(position).getImagePath(),
                ImageProxyURLUtils.ThumbnalType.Crop._120x120);
        imageDownloader.download(imagePath, imageCell, downloadListener);
    }
    
    public void unbindColumnView(int position, ColumnHolder holder, ViewGroup adapterView) {
        ImageCell imageCell = (ImageCell) holder.layout.findViewById(R.id.npa_myalbum_photolist_order_change_image);
        // The values -1 and empty mark the cell as holding no photo, and clearing the listener
        // stops long presses on it from reaching the context.
        imageCell.cellNumber = -1;
        imageCell.empty = true;
        imageCell.setOnLongClickListener(null);
        dragController.removeDropTarget(position);
    }
    
    public class PhotoColumnHolder extends ColumnHolder {
        public ImageCell imageCell;
    }
    
    public void changeOrder(int oldOrder, int newOrder) {
        Logger.d(TAG, "changeOrder() sourcePosition: " + oldOrder + ", targetPosition: " + newOrder);
        // Moves one photo by removing it and then inserting it: in [A, B, C, D], changeOrder(0, 2)
        // removes A to give [B, C, D] and inserts it at 2, giving [B, C, A, D]. Both indexes must
        // lie within the list's range.
        if (oldOrder != newOrder) {
            OrderingPhoto changeTarget = photos.remove(oldOrder);
            photos.add(newOrder, changeTarget);
        }
    }
}
