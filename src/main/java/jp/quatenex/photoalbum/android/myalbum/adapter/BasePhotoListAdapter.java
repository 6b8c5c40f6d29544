/*
 * Binds album photos into grid rows of several cells and tracks which photos are checked while
 * edit mode is on. newView builds one holder per cell. bindHolder fills one holder for a position:
 * it resolves the photo through the subclass's getPhotoItemAt, picks a local or proxied remote
 * path, and passes it to bindView. Checked state lives in checkedMap, keyed by photo id; bindView
 * reads it to draw checkboxes, and subclasses fill it through toggleItem and selectAll. Remote
 * cells are recorded in imageViewSet and local bitmaps are kept in mBitmapCache, so
 * clearBitmapCache can release both together.
 */
package jp.quatenex.photoalbum.android.myalbum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.adapter.BaseGridListAdapter;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.myalbum.util.GeneralBitmapCache;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;

public abstract class BasePhotoListAdapter extends BaseGridListAdapter {

	private static final int THUMBNAIL_MAX_COUNT = 100;

	/**
	 * Cell container ids within one grid row, indexed by cell; newView reads one per row holder,
	 * so getNumRows() must not exceed four.
	 */
	private static final int[] ITEM_LAYOUT_IDS = { R.id.gridview_item_layout_0, R.id.gridview_item_layout_1,
			R.id.gridview_item_layout_2, R.id.gridview_item_layout_3 };

    /**
     * Image views handed to the remote downloader, kept so clearBitmapCache can release their
     * bitmaps; entries are only added, and a recycled view is stored once because this is a set.
     */
    protected HashSet<ImageView> imageViewSet = new HashSet<ImageView>();

    protected ImageDownloader imageDownloader;
    protected ImageDownloaderListenerImpl downloadListener;
    protected OnGridItemClickListener onGridItemClickListener;

    /**
     * Checked photos in edit mode, mapping photo id to the string later returned by
     * getCheckedPhotoUrlList; null until setEditMode(true) first runs.
     */
    protected HashMap<Integer, String> checkedMap;
    protected boolean isEditMode = false;
    
    /**
     * Adapter position recorded on the last ACTION_DOWN on any photo cell; -1 until a touch
     * occurs.
     */
    private int lastTouchedPosition = -1;

    /**
     * The view that received the touch recorded in lastTouchedPosition.
     */
    private View lastTouchedView;

    /**
     * Holds bitmaps for local image paths; read in bindView and emptied by clearBitmapCache.
     */
    private GeneralBitmapCache mBitmapCache =
    		new GeneralBitmapCache(THUMBNAIL_MAX_COUNT, 140, 140);

    /**
     * Keeps the listener passed to every remote download and fetches the shared ImageDownloader
     * from the bean container.
     */
    public BasePhotoListAdapter(ImageDownloaderListenerImpl downloadListener) {
        this.downloadListener = downloadListener;
        BeanContainer container = BeanContainerImpl.instance();
        this.imageDownloader = container.getBean(ImageDownloader.class);
    }

    /**
     * Returns null here, and getItemId returns 0; PhotoListAdapter overrides both to read its own
     * list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Entering edit mode always starts a fresh checkedMap, so earlier selections are dropped;
     * leaving it keeps the map but hides the checkboxes, and either way the grid is redrawn.
     */
    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            checkedMap = new HashMap<Integer, String>();
        }
        this.isEditMode = isEdit;
        notifyDataSetChanged();
    }

    public void clearCheckedMap() {
    	if( checkedMap != null ) {
    		checkedMap.clear();
    	}
    }

    public void deselectAll() {
        clearCheckedMap();
        notifyDataSetChanged();
    }

    /**
     * A null map, meaning edit mode was never entered, counts as nothing selected.
     */
    public boolean isSelectedNone() {
        return checkedMap == null || checkedMap.size() == 0;
    }

    /**
     * Compares only counts: all items count as selected once the map has as many entries as
     * getItemCount().
     */
    public boolean isSelectedAll() {
        return checkedMap != null && checkedMap.size() == getItemCount();
    }

    public int getCheckedCount() {
        return checkedMap == null ? 0 : checkedMap.size();
    }

    /**
     * Collects map values in HashMap iteration order, which is not tied to grid position; needs
     * checkedMap to be set, so call it only after setEditMode(true).
     */
    public List<String> getCheckedPhotoUrlList() {
        List<String> checkedPhotoUrlList = new ArrayList<String>();
        Iterator<Integer> iter = checkedMap.keySet().iterator();
        while(iter.hasNext()) {
            checkedPhotoUrlList.add(checkedMap.get(iter.next()));
        }
        return checkedPhotoUrlList;
    }

    /**
     * Same precondition as getCheckedPhotoUrlList; ids come out in HashMap key order.
     */
    public List<Integer> getCheckedPhotoIdList() {
        List<Integer> checkedPhotoIdList = new ArrayList<Integer>();
        checkedPhotoIdList.addAll(checkedMap.keySet());
        return checkedPhotoIdList;
    }

    /**
     * Inflates one row wrapper, finds the photo, feedback count, checkbox and frame views of each
     * cell, and stores the holder array as the row's tag.
     */
    public View newView(Context context, ViewGroup container) {
        LinearLayout layout = (LinearLayout)View.inflate(context, R.layout.npa_myalbum_photolist_grid_item_wrapper, null);
        ViewHolder[] holders = new ViewHolder[getNumRows()];
        for (int i = 0; i < getNumRows(); i++) {
            holders[i] = new ViewHolder();
            holders[i].layout = (RelativeLayout)layout.findViewById(ITEM_LAYOUT_IDS[i]);
            holders[i].photoView = (ImageView)holders[i].layout.findViewById(R.id.npa_myalbum_photolist_image);
            holders[i].feedbackCountView = (TextView)holders[i].layout.findViewById(R.id.npa_myalbum_photolist_feedback_count);
            holders[i].checkBox = (ImageView)holders[i].layout.findViewById(R.id.npa_albumview_edit_checkbox);
            holders[i].checkedFrame = (ImageView)holders[i].layout.findViewById(R.id.npa_albumview_edit_frame);
        }
        layout.setTag(holders);
        return layout;
    }

    public void bindHolder(int position, GridViewHolder gridViewHolder) {

        ViewHolder holder = (ViewHolder) gridViewHolder;

        AlbumDetail.Photo photoObj = getPhotoItemAt(position);

        int feedbackCount = photoObj.getFeedbackCount();
        int photoId = photoObj.getPhotoId();

        String rawImagePath = photoObj.getImagePath();

        // A non-empty path with no http or https scheme is a local file; an empty path fails the
        // first test and is treated as remote, so it goes through the proxy URL builder.
        boolean isLocal = false;

        if (!TextUtils.isEmpty(rawImagePath) && !rawImagePath.startsWith("http://")
        		&& !rawImagePath.startsWith("https://")) {
        	isLocal = true;
        }

        // Remote paths are rewritten to a 120x120 crop URL through ImageProxyURLUtils; local paths
        // are used as they are.
        final String imagePath =
        		isLocal ? rawImagePath :
        			ImageProxyURLUtils.makeURL(
        				rawImagePath, ImageProxyURLUtils.ThumbnalType.Crop._120x120);

        bindView(holder, feedbackCount, photoId, imagePath, isLocal);

        // Records which position and view got the last press; returning false lets the click
        // listener below still fire.
        holder.photoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					lastTouchedPosition = position;
					lastTouchedView = v;
				}
				return false;
			}
		});

        // Reports the click through onGridItemClickListener, if one is set, with the photo looked
        // up at click time.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onGridItemClickListener != null) {

                	// Prefers the last touched position while it was recorded on this view and is
                	// within the item count, and otherwise uses the position captured when this
                	// cell was bound.
                	if( lastTouchedView == v && lastTouchedPosition >= 0 && lastTouchedPosition < getItemCount() ) {
                		onGridItemClickListener.onItemClick(v, lastTouchedPosition, getPhotoItemAt(lastTouchedPosition));
                	} else {
                		onGridItemClickListener.onItemClick(v, position, getPhotoItemAt(position));
                	}
                }
            }
        });
    }

    /**
     * Fills one cell: the feedback badge, the edit-mode checkbox and frame, then the image.
     */
    private void bindView(ViewHolder holder, int feedbackCount, int photoId, String imagePath, boolean isLocal) {

    	// Zero or negative counts hide the badge, and GONE also removes its space; a count of 3
    	// shows the text "3".
    	if (feedbackCount > 0) {

            holder.feedbackCountView.setVisibility(View.VISIBLE);
            holder.feedbackCountView.setText(""+feedbackCount);
        } else {

            holder.feedbackCountView.setVisibility(View.GONE);
        }

    	// Relies on checkedMap being non-null whenever isEditMode is true, which setEditMode
    	// guarantees.
    	if (isEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (checkedMap.containsKey(photoId)) {
                holder.checkBox.setImageResource(R.drawable.npa_gallery_checkbox_on);
                holder.checkedFrame.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setImageResource(R.drawable.npa_gallery_checkbox_off);
                holder.checkedFrame.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkedFrame.setVisibility(View.GONE);
        }

        if(isLocal) {
            // Any exception from the cache read leaves the empty placeholder drawable in the cell.
            try {
            	// local image. load immediately.

            	Bitmap bmp = mBitmapCache.get(imagePath);

                holder.photoView.setImageBitmap(bmp);
            } catch (Exception e) {
                holder.photoView.setImageResource(R.drawable.npa_empty);
            }
        } else {

        	// remote photo
        	imageViewSet.add(holder.photoView);
        	// Downloads asynchronously into the view, reporting to downloadListener; the view was
        	// added to imageViewSet just above so clearBitmapCache can reach it.
        	imageDownloader.download(imagePath, holder.photoView, downloadListener);
        }
    }

    /**
     * Releases the bitmaps of every tracked remote view through ImageCacheHelper, then empties the
     * local cache; imageViewSet itself is not cleared.
     */
    public void clearBitmapCache() {
        ImageCacheHelper.releaseBitmapInHashSet(imageViewSet);
        mBitmapCache.clear();
    }

    public void setOnCustomGridItemClickListener(OnGridItemClickListener onCustomGridItemClickListener) {
        this.onGridItemClickListener = onCustomGridItemClickListener;
    }

    public interface OnGridItemClickListener {
        void onItemClick(View view, int position, AlbumDetail.Photo photos);
    }

    abstract public void release();
    /**
     * PhotoListAdapter implements toggleItem and selectAll by editing checkedMap and redrawing.
     */
    abstract public void toggleItem(int position);
    abstract public void selectAll();

    /**
     * Supplies the photo for a grid position; bindHolder and the click handler both depend on it.
     */
    abstract public AlbumDetail.Photo getPhotoItemAt(int position);

    /**
     * Per-cell views; layout comes from GridViewHolder and is set in newView.
     */
    public class ViewHolder extends GridViewHolder {
        ImageView photoView;
        TextView feedbackCountView;
        ImageView checkBox;
        ImageView checkedFrame;
    }
}
