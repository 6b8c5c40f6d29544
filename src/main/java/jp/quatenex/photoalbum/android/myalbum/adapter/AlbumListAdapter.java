/*
 * Shows albums in a grid of three slots per wrapper view, each slot a rotated photo inside a
 * themed frame plus the album name and photo count. The constructor turns theme dimensions into
 * two Rects, which every holder then uses as the drawable bounds of its photo and frame views. The
 * album list is merged either by album id or by local id, with new albums appended at the tail or
 * inserted at the head. bindHolder picks the frame and rotation from the position, and takes the
 * image from the in-memory bitmap cache for local paths or from the proxy downloader for remote
 * ones. A touch listener records the last pressed slot so that the click handler can report it.
 */
package jp.quatenex.photoalbum.android.myalbum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.adapter.BaseGridListAdapter;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.common.widget.RotatableImageView;
import jp.quatenex.photoalbum.android.myalbum.util.GeneralBitmapCache;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.settings.theme.ThemeUtils;

public class AlbumListAdapter extends BaseGridListAdapter {

	/**
	 * Capacity of mBitmapCache, which holds 140x140 bitmaps.
	 */
	private static final int THUMBNAIL_MAX_COUNT = 15;
	private static final int NUM_ROWS = 3;
	private static final int[] ITEM_LAYOUT_IDS = {R.id.gridview_item_layout_0, R.id.gridview_item_layout_1, R.id.gridview_item_layout_2 };
	
	/**
	 * FRAME_IMGS and ROTATE_DEGREES are both indexed by position % 9, so each must keep nine
	 * entries in matching order.
	 */
	private static final int[] FRAME_IMGS = { R.attr.imgFrame1, R.attr.imgFrame2, R.attr.imgFrame3, R.attr.imgFrame4, R.attr.imgFrame5, R.attr.imgFrame6, R.attr.imgFrame7, R.attr.imgFrame8, R.attr.imgFrame9 };
	private static final int[] ROTATE_DEGREES = { R.attr.floatAlbumGridRotation1, R.attr.floatAlbumGridRotation2, R.attr.floatAlbumGridRotation3, 
		R.attr.floatAlbumGridRotation4, R.attr.floatAlbumGridRotation5, R.attr.floatAlbumGridRotation6, R.attr.floatAlbumGridRotation7, R.attr.floatAlbumGridRotation8, R.attr.floatAlbumGridRotation9 };

	private Context context;
	
	private List<Album> albumList;

	private ImageDownloader imageDownloader;
	private ImageDownloaderListenerImpl downloadListener;

	private OnGridItemClickListener onGridItemClickListener;

	public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();

	/**
	 * Position seen on the last ACTION_DOWN; -1 means no touch has been recorded yet.
	 */
	private int lastTouchedPosition = -1;

	/**
	 * The view that received the touch recorded in lastTouchedPosition.
	 */
	private View lastTouchedView;

	private GeneralBitmapCache mBitmapCache = new GeneralBitmapCache(THUMBNAIL_MAX_COUNT, 140, 140);
	
	/**
	 * Both rects are the background size inset by themed margins, e.g. a width of 100 with left
	 * and right margins of 5 gives left 5 and right 95.
	 */
	private Rect photoFrameViewRect;
	private Rect photoViewRect;
	
	public AlbumListAdapter(Context context, List<Album> albumList) {
		this.context = context;
		this.albumList = albumList;
		BeanContainer container = BeanContainerImpl.instance();
		imageDownloader = container.getBean(ImageDownloader.class);
		downloadListener = container.getBean(ImageDownloaderListenerImpl.class);

		int bgWidth = ThemeUtils.getDimension(context, R.attr.dimenAlbumGridItemWidth);
		int bgHeight = ThemeUtils.getDimension(context, R.attr.dimenAlbumGridItemHeight);
		
		int frameMarginLeft = ThemeUtils.getDimension(context, R.attr.dimenAlbumGridItemFrameMarginLeft);
		int frameMarginRight = ThemeUtils.getDimension(context, R.attr.dimenAlbumGridItemFrameMarginRight);
		int frameMarginTop = ThemeUtils.getDimension(context, R.attr.dimenAlbumGridItemFrameMarginTop);
		int frameMarginBottom = ThemeUtils.getDimension(context, R.attr.dimenAlbumGridItemFrameMarginBottom);
		photoFrameViewRect = new Rect(
				frameMarginLeft, frameMarginTop, 
				bgWidth - frameMarginRight, bgHeight - frameMarginBottom);
		
		int photoMarginLeft = ThemeUtils.getDimension(context, R.attr.dimenAlbumGridItemPhotoMarginLeft);
		int photoMarginRight = ThemeUtils.getDimension(context, R.attr.dimenAlbumGridItemPhotoMarginRight);
		int photoMarginTop = ThemeUtils.getDimension(context, R.attr.dimenAlbumGridItemPhotoMarginTop);
		int photoMarginBottom = ThemeUtils.getDimension(context, R.attr.dimenAlbumGridItemPhotoMarginBottom);
		
		photoViewRect = new Rect(photoMarginLeft, photoMarginTop, 
				bgWidth - photoMarginRight, bgHeight - photoMarginBottom);
		
		// Must match the three ids in ITEM_LAYOUT_IDS, since the holders are filled by indexing
		// that array with each row.
		setNumRows(NUM_ROWS);
	}

	/**
	 * Merges by album id: known albums are updated in place, and new ones keep their batch order
	 * at the tail.
	 */
	public void addAlbumList(List<Album> albumList) {
		for (Album album : albumList) {
			addTailOrUpdateAlbum(album);
		}
	}

	/**
	 * Each new album is inserted at index 0 in turn, so a batch of new albums A then B ends up as
	 * B, A at the head.
	 */
	public void updateAlbumList(List<Album> albumList) {
		for (Album album : albumList) {			
			addHeadOrUpdateAlbum(album);
		}		
	}
	
	public void addTailOrUpdateAlbum(Album album) {
		// A negative result means no album with that id, as the branch below shows.
		int position = MyAlbumUtils.findPositionByAlbumId(album.getAlbumId(), albumList);
		if (position >= 0) {
			albumList.get(position).update(album);
		} else {
			albumList.add(album);
		}
	}

	public void deleteAlbum(Album album) {
		int position = MyAlbumUtils.findPositionByAlbumId(album.getAlbumId(), albumList);
		if (position >= 0) {
			albumList.remove(position);
		}
	}

	/**
	 * Three outcomes: an id match is updated in place; a negative local id that matches an
	 * existing entry only copies the album id onto it and drops the rest of the incoming data;
	 * anything else goes to the head.
	 */
	public void addHeadOrUpdateAlbum(Album album) {
		int position = MyAlbumUtils.findPositionByAlbumId(album.getAlbumId(), albumList);
		if (position >= 0) {
			albumList.get(position).update(album);
		} else {
			//update albumId matching with localId
			if (album.getLocalId() < 0) {
				int matchingLocalIdPosition = MyAlbumUtils.findPositionByLocalId(album.getLocalId(), albumList);
				if (matchingLocalIdPosition >= 0) {
					Album target = albumList.get(matchingLocalIdPosition);
					target.setAlbumId(album.getAlbumId());
					return;
				}
			}			
			albumList.add(0, album);
		}
	}
	
	//sets albumId on the album whose localId matches
	public void updateAlbumIdMatchingLocalId(int albumId, int localId) {
		int matchingLocalIdPosition = MyAlbumUtils.findPositionByLocalId(localId, albumList);
		if (matchingLocalIdPosition >= 0) {
			Album target = albumList.get(matchingLocalIdPosition);
			target.setAlbumId(albumId);
		}
	}
	
	//updates the album whose localId matches, or adds it at the head
	public void updateOrAddAlbumMatchingLocalId(Album album, int localId) {
		int matchingLocalIdPosition = MyAlbumUtils.findPositionByLocalId(localId, albumList);
		if (matchingLocalIdPosition >= 0) {
			Album target = albumList.get(matchingLocalIdPosition);
			target.update(album);
		} else {
			albumList.add(0, album);
		}		
	}
	
	/**
	 * Appends with no id check, so the same album can end up in the list twice.
	 */
	public void addAlbum(Album album) {
		albumList.add(album);
	}

	public List<Album> getAlbumList() {
		return albumList;
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return albumList.size();
	}

	@Override
	public View newView(Context context, ViewGroup parent) {
		View view = View.inflate(context, R.layout.npa_myalbum_albumlist_grid_item_wrapper, null);
		ViewHolder[] holders = getHolderFilledFromLayout(view);
		view.setTag(holders);
		return view;
	}

	@Override
	public void bindHolder(final int position, GridViewHolder gridHolder) {

		ViewHolder holder = (ViewHolder)gridHolder;
		// Returns false so the touch is not consumed and the click listener still fires.
		holder.layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastTouchedPosition = position;
					lastTouchedView = v;
				}
				return false;
			}
		});

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (onGridItemClickListener != null) {
					Logger.d("ClickTest", "ClickTest : position=" + position + ", lastTouchedPosition=" + lastTouchedPosition);
					// A touch recorded on ACTION_DOWN on this view wins over the position captured
					// at bind time. The bound position is used when nothing has been touched yet
					// (-1), the touch was on another view, or the list has since shrunk below the
					// touched index.
					if (lastTouchedView == v && lastTouchedPosition >= 0 && lastTouchedPosition < albumList.size()) {
						onGridItemClickListener.onItemClick(v, lastTouchedPosition, albumList.get(lastTouchedPosition));
					} else {
						onGridItemClickListener.onItemClick(v, position, albumList.get(position));
					}
				}
			}
		});

		// Unlike the click handler, binding reads the list at the bound position directly, so it
		// must be within range here.
		final Album albumObj = albumList.get(position);
		holder.albumNameView.setText(albumObj.getAlbumName());
		int photoCnt = albumObj.getPhotoCount();
		// A count of zero or less hides the count label instead of showing "0".
		if (photoCnt > 0) {
			holder.photoCountView.setText(photoCnt + "");
			holder.photoCountView.setVisibility(View.VISIBLE);			
		} else {
			holder.photoCountView.setVisibility(View.GONE);
		}
		
		bindImage(holder, albumObj);
		bindFrame(position, holder, photoCnt);
	}

	
	private void bindFrame(int position, ViewHolder holder, int photoCnt) {
		
		// Example: position 10 gives index 1, so slot 10 uses imgFrame2 and
		// floatAlbumGridRotation2, and the pattern repeats every nine albums.
		int pos = position % 9;
		float rotateDegrees = ThemeUtils.getFloat(context, ROTATE_DEGREES[pos]);
		int frameImgResId = ThemeUtils.resolveAttribute(context, FRAME_IMGS[pos]);
		int emptyFrameImgResId = ThemeUtils.resolveAttribute(context, R.attr.imgFrameEmpty, frameImgResId);
		// The photo and its frame get the same angle so that they stay aligned.
		holder.photoView.setRotateAngle(rotateDegrees);
		holder.photoFrameView.setRotateAngle(rotateDegrees);
		// Only albums with more than one photo get the regular frame; counts of 0 or 1 get the
		// empty-frame image.
		if (photoCnt > 1) {
			holder.photoFrameView.setImageResource(frameImgResId);
		} else {
			holder.photoFrameView.setImageResource(emptyFrameImgResId);
		}
	}

	private void bindImage(ViewHolder holder, final Album albumObj) {
		
		final String rawImagePath = albumObj.getImagePath();

		// An empty path shows the placeholder. A non-http(s) path with a nonzero photo count is
		// taken only from mBitmapCache, with no download started. Every other path, including a
		// local path with a count of zero, is sent to the proxy downloader.
		if (TextUtils.isEmpty(rawImagePath)) {
			holder.photoView.setImageResource(R.drawable.npa_empty);
		} else if (!rawImagePath.startsWith("http://") && !rawImagePath.startsWith("https://") && albumObj.getPhotoCount() != 0) { //local image	
			Bitmap bmp = mBitmapCache.get(rawImagePath);
			// A cache miss falls back to the empty placeholder, and nothing here loads the file,
			// so the bitmap must already be in mBitmapCache.
			if (bmp == null) {
				holder.photoView.setImageResource(R.drawable.npa_empty);
			} else {			
				holder.photoView.setImageBitmap(bmp);				
			}
		} else {
			String imagePath = ImageProxyURLUtils.makeURL(rawImagePath, ImageProxyURLUtils.ThumbnalType.Crop._140x140);
			// Tracked so that clearBitmapCache can release the bitmaps that were downloaded into
			// these views.
			imageViewSet.add(holder.photoView);
			imageDownloader.download(imagePath, holder.photoView, downloadListener);
		}
	}
	

	private ViewHolder[] getHolderFilledFromLayout(View layout) {
		ViewHolder[] holders = new ViewHolder[getNumRows()];
		// A mask is applied only when the resolved id is positive.
		int maskResId = ThemeUtils.resolveAttribute(context, R.attr.imgBitmapMask, 0);
		
		for (int i = 0; i < getNumRows(); i++) {
			holders[i] = new ViewHolder();
			holders[i].layout = (LinearLayout)layout.findViewById(ITEM_LAYOUT_IDS[i]);
			holders[i].photoView = (RotatableImageView)holders[i].layout.findViewById(R.id.npa_myalbum_albumlist_image);
			holders[i].photoFrameView = (RotatableImageView)holders[i].layout.findViewById(R.id.npa_myalbum_albumlist_image_frame);
			holders[i].albumNameView = (TextView)holders[i].layout.findViewById(R.id.npa_myalbum_albumlist_album_name);
			holders[i].photoCountView = (TextView)holders[i].layout.findViewById(R.id.npa_myalbum_albumlist_photo_count);
			
			holders[i].photoView.setDrawableBoundRect(photoViewRect);
			holders[i].photoView.setEmptyDrawable(R.drawable.npa_empty);
			if (maskResId > 0) {
				holders[i].photoView.setMaskingDrawable(maskResId);
			}
			holders[i].photoFrameView.setDrawableBoundRect(photoFrameViewRect);
		}

		return holders;
	}

	class ViewHolder extends GridViewHolder {
		RotatableImageView photoView;
		RotatableImageView photoFrameView;
		TextView albumNameView;
		TextView photoCountView;
	}

	public interface OnGridItemClickListener {
		void onItemClick(View view, int position, Album album);
	}

	public void setOnCustomGridItemClickListener(
		OnGridItemClickListener onCustomGridItemClickListener) {
		onGridItemClickListener = onCustomGridItemClickListener;
	}
	
	/**
	 * Releases the bitmaps held by the tracked download views first, then empties the local-image
	 * cache.
	 */
	public void clearBitmapCache() {
		ImageCacheHelper.releaseBitmapInHashSet(imageViewSet);
		mBitmapCache.clear();
	}
	
	/**
	 * Empties the shared album list object and frees the images, but does not call
	 * notifyDataSetChanged.
	 */
	public void clear() {
		albumList.clear();
		clearBitmapCache();
	}
}
