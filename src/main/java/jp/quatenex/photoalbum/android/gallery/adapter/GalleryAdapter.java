/*
 * Backs a grid of device images taken from an IImageList and lets the user select some of them by
 * file path. newView inflates a row wrapper with one ViewHolder per cell, and bindHolder resets a
 * cell, marks it when selected and loads its thumbnail. Thumbnails come from the static
 * bitmapCache or from a GalleryAsyncTask, which adds decoded bitmaps and their byte sizes back
 * through the static methods. Because the caches are static, every adapter instance shares them.
 * Once their total passes 4194304 bytes, the next bind recycles the whole cache. Each selection
 * change is forwarded to the owning activity.
 */
package jp.quatenex.photoalbum.android.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.gallery.IImageList;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.adapter.BaseGridListAdapter;
import jp.quatenex.photoalbum.android.common.util.UIUtils;
import jp.quatenex.photoalbum.android.gallery.async.GalleryAsyncTask;

/**
 * ギャラリー画像の選択機能を提供するアダプタ。
 * 選択済項目をselectedListとして保持し、サムネイル画像はbitmapCacheにキャッシュする。
 * キャッシュサイズが上限を超えるとキャッシュを全て削除する。
 */
public class GalleryAdapter extends BaseGridListAdapter {

	/**
	 * getViewHolder indexes this array from 0 to getNumRows() - 1, so getNumRows() above four
	 * throws ArrayIndexOutOfBoundsException.
	 */
	final private int[] itemLayoutIds = new int[] { R.id.gridview_item_layout_0, R.id.gridview_item_layout_1, R.id.gridview_item_layout_2, R.id.gridview_item_layout_3 };

	private Activity owner;
	/** 選択済項目のパス一覧 */
	private ArrayList<String> selectedList;

	private IImageList allImages;
	/** 選択可能な画像ファイルサイズの上限（10MB） */
	private final static int MAX_IMAGE_SIZE = 10485760;

	/**
	 * Running byte total of the cached bitmaps. GalleryAsyncTask raises it through
	 * addToCurrentCacheSize, and only clearAllCache sets it back to 0.
	 */
	private static double currentCacheSize = 0;

	/**
	 * Bitmaps keyed by file path. Entries are never removed one at a time; the map is only emptied
	 * whole.
	 */
	private static LinkedHashMap<String, Bitmap> bitmapCache = new LinkedHashMap<String, Bitmap>();
	/**
	 * Every thumbnail view created by newView is kept here, so that clearAllCache can detach
	 * bitmaps before recycling them.
	 */
	private static ArrayList<ImageView> imageviewCache = new ArrayList<ImageView>();
	private final static int MAX_CACHE_CAPACITY = 4194304;
	private View.OnClickListener listener;

	public GalleryAdapter(Activity activity, IImageList mAllImages) {
		owner = activity;
		allImages = mAllImages;
		// Throws ClassCastException unless the activity implements View.OnClickListener.
		listener = (View.OnClickListener) owner;
		selectedList = new ArrayList<String>();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public View newView(Context context, ViewGroup cell) {
		LayoutInflater inflater = LayoutInflater.from(owner);
		View base = inflater.inflate(R.layout.npa_myalbum_gallery_item_wrapper, null);
		ViewHolder[] holders = getViewHolder(base);
		base.setTag(holders);

		// The list grows with each inflated wrapper until releaseResource drops the views owned by
		// this activity.
		for(int i = 0; i < getNumRows(); i++) {
			imageviewCache.add(holders[i].thumbnail);
		}

		return base;
	}

	/**
	 * title is the image index. Holders are reused across positions, so the cell is first reset to
	 * unselected with an empty thumbnail and then marked from selectedList.
	 */
	public void bindHolder(int title, GridViewHolder base) {

		ViewHolder holder = (ViewHolder) base;

		String dataPath = allImages.getImageAt(title).getDataPath();
		// GalleryAsyncTask compares this tag with its own position, so a late load only lands if
		// the view still shows this image.
		holder.thumbnail.setTag(R.id.image_position_tag, title);
		holder.selectOption.setVisibility(View.VISIBLE);
		holder.selectOption.setBackgroundResource(R.drawable.npa_gallery_checkbox_off);
		holder.selectOptionBackground.setBackgroundResource(R.drawable.npa_gallery_photo_frame);
		holder.thumbnail.setImageResource(R.drawable.npa_empty);

		// すでに選択されている場合は、選択済にする
		if(selectedList.contains(dataPath)) {
			holder.selectOption.setBackgroundResource(R.drawable.npa_gallery_checkbox_on);
			holder.selectOptionBackground.setBackgroundResource(R.drawable.npa_gallery_selected_frame);
		}

		// キャッシュサイズが上限を超えたらキャッシュを削除
		if(currentCacheSize > MAX_CACHE_CAPACITY) {
			clearAllCache();
		}

		setPictureClickListener(title, holder);
	}

	/**
	 * Size, path and file existence are captured at bind time, so a click acts on these values
	 * until the cell is bound again.
	 */
	private void setPictureClickListener(final int title, final ViewHolder holder) {

		final int dataSize = allImages.getImageAt(title).getSize();
		final String dataPath = allImages.getImageAt(title).getDataPath();

		final boolean exist = setGalleryImage(title, holder, dataPath);

		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("upl", "select"));

				if(!exist) {
					Toast.makeText(owner, "Deleted photo", Toast.LENGTH_SHORT).show();
				} else {
					// A file of exactly 10485760 bytes is rejected; one of 10485759 bytes can be
					// selected.
					if (dataSize >= MAX_IMAGE_SIZE) {
						UIUtils.showDismissableAlertDialog(owner, R.string.alert_over_image_size);
					} else {
						if(selectedList.contains(dataPath)){
							selectedList.remove(dataPath);
							holder.selectOption.setBackgroundResource(R.drawable.npa_gallery_checkbox_off);
							holder.selectOptionBackground.setBackgroundResource(R.drawable.npa_gallery_photo_frame);
						}else{
							selectedList.add(dataPath);
							holder.selectOption.setBackgroundResource(R.drawable.npa_gallery_checkbox_on);
							holder.selectOptionBackground.setBackgroundResource(R.drawable.npa_gallery_selected_frame);
						}
						// The owner hears about both adding and removing, and receives the
						// thumbnail view as the argument.
						listener.onClick(holder.thumbnail);
					}
				}
			}
		});
	}

	/**
	 * Shows a cached bitmap at once or starts an async decode for the position. A missing file
	 * hides the checkbox and returns false.
	 */
	private boolean setGalleryImage(int title, ViewHolder holder, String dataPath) {
		File f = new File(dataPath);
		boolean exist = f.exists();
		if(f.exists()) {
			if(bitmapCache.get(dataPath) != null) {
				holder.thumbnail.setImageBitmap(bitmapCache.get(dataPath));
			} else {
				new GalleryAsyncTask(owner, allImages.getImageAt(title), holder.thumbnail).execute(title);
			}
		}else {
			holder.selectOption.setVisibility(View.GONE);
		}
		return exist;
	}

	public int getItemCount() {
		// A null image list counts as zero items.
		return allImages == null ? 0 : allImages.getCount();
	}

	private ViewHolder[] getViewHolder(View base) {
		ViewHolder[] holder = new ViewHolder[getNumRows()];
		for(int i = 0; i < getNumRows(); i++) {
			holder[i] = new ViewHolder();
			holder[i].layout = (RelativeLayout) base.findViewById(itemLayoutIds[i]);
			holder[i].selectOption = (ImageView) holder[i].layout.findViewById(R.id.selectOption);
			holder[i].selectOptionBackground = (ImageView) holder[i].layout.findViewById(R.id.selectOptionBackground);
			holder[i].thumbnail = (ImageView) holder[i].layout.findViewById(R.id.uploadImage);
		}
		return holder;
	}

	/**
	 * Only views whose context is this owner are dropped, but every shared bitmap is recycled,
	 * including those shown by other instances.
	 */
	public void releaseResource() {
		Iterator<ImageView> views = imageviewCache.iterator();
		while(views.hasNext()) {
			if(views.next().getContext() == owner) {
				views.remove();
			}
		}
		for(Bitmap b : bitmapCache.values()) {
			if(b != null) {
				b.recycle();
			}
		}
		bitmapCache.clear();
	}

	/**
	 * Returns the live list, so changes made by callers alter the selection state.
	 */
	public ArrayList<String> getSelectedList() {
	    return selectedList;
    }

	public synchronized static void addToCurrentCacheSize(double cacheSize) {
		currentCacheSize += cacheSize;
	}

	public synchronized static void addBitmapCache(String dataPath, Bitmap bitmap) {
		bitmapCache.put(dataPath, bitmap);
	}

	/**
	 * Every registered view is cleared first so none keeps a reference to a bitmap that is about
	 * to be recycled. The cache is then emptied, the size counter zeroed and the grid rebound.
	 */
	public synchronized void clearAllCache() {
		for(ImageView iv : imageviewCache) {
			iv.setImageBitmap(null);
		}
		Set<String> keys = bitmapCache.keySet();
		Iterator<String> i = keys.iterator();

		while(i.hasNext()) {
			String key = i.next();
			Bitmap b = bitmapCache.get(key);
			if(b != null) {
				b.recycle();
			}
		}
		bitmapCache.clear();
		currentCacheSize = 0;
		this.notifyDataSetChanged();
	}

	/**
	 * True for any present key, even one mapped to null.
	 */
	public static boolean isBitmapCacheExist(String dataPath) {
		if(bitmapCache.containsKey(dataPath)) {
			return true;
		} else {
			return false;
		}
	}

	class ViewHolder extends GridViewHolder {
		ImageView selectOption;
		ImageView selectOptionBackground;
		ImageView thumbnail;
	}

}
