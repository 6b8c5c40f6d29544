/*
 * Shows the users an album is shared with as a grid whose wrapper view holds up to four item
 * slots, each with a nickname, a visited marker and a 140x140 cropped thumbnail requested through
 * an image proxy URL. newView builds the slot holders once per wrapper, and bindHolder fills one
 * slot from userList at the given position. Downloads go through a shared ImageDownloader with a
 * listener that rounds the corners of whatever bitmap ends up in the view. Every ImageView handed
 * to the downloader is also added to imageViewSet.
 */
package jp.quatenex.photoalbum.android.myalbum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import jp.quatenex.android.common.image.SafeBitmap;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.adapter.BaseGridListAdapter;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.common.util.ImageUtils;
import jp.quatenex.photoalbum.android.network.model.AlbumShareuserList;
import jp.quatenex.photoalbum.android.network.util.GraphicsUtils;

public class AlbumInfoUserAdapter extends BaseGridListAdapter {

	/**
	 * Slot ids inside the wrapper layout; newView indexes this by row, so getNumRows() may not
	 * exceed these four entries.
	 */
	private static final int[] ITEM_LAYOUT_IDS = {
		R.id.gridview_item_layout_0, R.id.gridview_item_layout_1,
		R.id.gridview_item_layout_2, R.id.gridview_item_layout_3};

	private List<AlbumShareuserList.User> userList;

	private ImageDownloader imageDownloader;
	private RoundedImageDownloaderListener downloadListener;

	private OnGridItemClickListener onGridItemClickListener;

	/**
	 * Every photo ImageView ever bound is added here and never removed by this class, so it spans
	 * all downloads started by this adapter.
	 */
	public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();
	
	public AlbumInfoUserAdapter(Context context, List<AlbumShareuserList.User> userList) {
		this.userList = userList;
		BeanContainer container = BeanContainerImpl.instance();
		imageDownloader = container.getBean(ImageDownloader.class);
		downloadListener = new RoundedImageDownloaderListener(context);
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged, unlike addData and clear.
	 */
	public void setData(List<AlbumShareuserList.User> userList) {
		this.userList = userList;
	}

	/**
	 * Appends into the list object last given to the constructor or setData, so the caller's list
	 * changes too.
	 */
	public void addData(List<AlbumShareuserList.User> userList) {
		this.userList.addAll(userList);

		notifyDataSetChanged();
	}

	public List<AlbumShareuserList.User> getUserList() {
		return userList;
	}

	public void clear() {
		userList.clear();

		notifyDataSetChanged();

	}
	@Override
	public int getItemCount() {
		return userList.size();
	}

	@Override
	public View newView(Context context, ViewGroup parent) {

		LinearLayout layout = (LinearLayout)View.inflate(context, R.layout.npa_albuminfo_user_gridview_item_wrapper, null);

		// One holder per slot; the array is stored as the wrapper's tag so the slots can be reused
		// without repeated findViewById calls.
		ViewHolder[] holders = new ViewHolder[getNumRows()];

		for (int i = 0; i < getNumRows(); i++) {
			holders[i] = new ViewHolder();
			holders[i].layout = layout.findViewById(ITEM_LAYOUT_IDS[i]);
			holders[i].photoView = (ImageView)holders[i].layout.findViewById(R.id.npa_albuminfo_user_image);
			holders[i].visitedImage = (ImageView)holders[i].layout.findViewById(R.id.npa_albuminfo_user_image_visited_icon);
			holders[i].userNameView = (TextView)holders[i].layout.findViewById(R.id.npa_albuminfo_user_image_name);
		}

		layout.setTag(holders);


		return layout;

	}

	@Override
	public void bindHolder(final int position, GridViewHolder gridViewHolder) {

		ViewHolder holder = (ViewHolder)gridViewHolder;
		// The position is fixed at bind time, but the user is read from userList at click time, so
		// it reflects the list contents when clicked.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onGridItemClickListener != null) {
					onGridItemClickListener.onItemClick(v, position, userList.get(position));					
				}
			}
		});
		
		if (userList.get(position).isAlreadyVisited()) {
			holder.visitedImage.setVisibility(View.VISIBLE);
		} else {
			holder.visitedImage.setVisibility(View.GONE);
		}
		
		holder.userNameView.setText(userList.get(position).getUserNick());
		
		String rawImagePath = userList.get(position).getImagePath();
		// The thumbnail is always requested at the 140x140 crop size, whatever the raw path.
		String imagePath = ImageProxyURLUtils.makeURL(rawImagePath, ImageProxyURLUtils.ThumbnalType.Crop._140x140);

		imageViewSet.add(holder.photoView);
		imageDownloader.download(imagePath, holder.photoView, downloadListener);


	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder extends GridViewHolder {
		ImageView photoView;
		ImageView visitedImage;
		TextView  userNameView;
	}


	public interface OnGridItemClickListener {
		void onItemClick(View view, int position, AlbumShareuserList.User user);
	}


	public void setOnCustomGridItemClickListener(
		OnGridItemClickListener onCustomGridItemClickListener) {
		onGridItemClickListener = onCustomGridItemClickListener;
	}

	
	/**
	 * Uses npa_default_profile_5 as the fallback image given to the base listener and rounds the
	 * loaded result by a 4 dp radius.
	 */
	class RoundedImageDownloaderListener extends ImageDownloaderListenerImpl {
		
		private static final int DEFAULT_THUMBNAIL_ROUND_DP = 4;
		private int roundPixels;
		
		public RoundedImageDownloaderListener(Context currentContext) {
			super(R.drawable.npa_default_profile_5, currentContext);
			roundPixels = GraphicsUtils.convertDpToPixel(DEFAULT_THUMBNAIL_ROUND_DP);
			Logger.d("RoundedImageDownloaderListener", "roundPixels = " + roundPixels);
		}
		
		@Override
		public void onLoadCompleted(ImageView iv, boolean result, SafeBitmap safeBitmap) {
			// The base class sets the view's drawable first; only if that leaves a BitmapDrawable
			// is it replaced by a rounded copy, so other drawable types stay square.
			super.onLoadCompleted(iv, result, safeBitmap);
			if (iv.getDrawable() instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable)iv.getDrawable();
				Bitmap src = bd.getBitmap();
				iv.setImageBitmap(ImageUtils.createRoundedCornerBitmap(src, roundPixels));
			}			
		}
	}
}
