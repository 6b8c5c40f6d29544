/*
 * Backs the per-file list of the upload detail screen with a thumbnail, status text or progress
 * bars, and a button for each file. Thumbnails come from a bounded cache keyed by file path that
 * decodes scaled-down bitmaps. Each row's button is switched between delete and retry by status,
 * carries its position in the tag, and is routed through a shared wrapper to the listener the
 * activity registered. clearBitmapCache lets the owner release thumbnails when it pauses.
 */
package jp.quatenex.photoalbum.android.settings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.upload.UploadStatus;
import jp.quatenex.photoalbum.android.network.upload.file.LocalFile;
import jp.quatenex.photoalbum.android.settings.util.BoundedCacheMap;

public class SettingsUploadStatusDetailAdapter extends BaseAdapter
{
	/**
	 * Capacity passed to the thumbnail cache.
	 */
	private static final int THUMBNAIL_MAX_COUNT = 50;
	/**
	 * Target pixel count used to pick the decode sample size in onMissingCache.
	 */
	private static final int THUMBNAIL_PIXELS = 6724; // 82x82
	
	private List<LocalFile> mItems = new ArrayList<LocalFile>();
	
	private BitmapCache mBitmapCache = new BitmapCache(THUMBNAIL_MAX_COUNT);
	
	private Context mContext;

	private OnDeleteButtonClickListener mDeleteClickListener;
	private OnRetryButtonClickListener mRetryClickListener;

	private DeleteButtonClickListenerWrapper mDeleteClickListenerWrapper = new DeleteButtonClickListenerWrapper();
	private RetryButtonClickListenerWrapper mRetryClickListenerWrapper = new RetryButtonClickListenerWrapper();

	public SettingsUploadStatusDetailAdapter(Context context)
	{
		// The application context is kept rather than the activity.
		mContext = context.getApplicationContext();
	}
	
	public void clearBitmapCache()
	{
		mBitmapCache.clear();
	}

	public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener listener)
	{
		mDeleteClickListener = listener;
	}

	public void setOnRetryButtonClickListener(OnRetryButtonClickListener listener)
	{
		mRetryClickListener = listener;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public LocalFile getItem(int position)
	{
		return mItems.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Replaces the list by reference and redraws every visible row.
	 */
	public void changeUploadFileList(List<LocalFile> items)
	{
		mItems = items;

		notifyDataSetChanged();
	}

	public List<LocalFile> getUploadList()
	{
		return mItems;
	}

	/**
	 * Out-of-range positions return convertView unchanged. Otherwise child views are found again
	 * on every bind, the thumbnail is set and the progress bar is reset before the status decides
	 * the row's visibility.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = convertView;

		int nSize = 0;

		if (mItems != null)
		{
			nSize = mItems.size();
		}

		if (position >= 0 && position < nSize && nSize != 0)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				result = LayoutInflater
							.from(parent.getContext())
							.inflate(R.layout.npa_settings_upload_status_detail_item, null);

				viewHolder = new ViewHolder();
				result.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
				result = convertView;
			}

			LocalFile item = mItems.get(position);
			UploadStatus status = item.getStatus();
			// The lookup key is the file's absolute path, which is also the path onMissingCache
			// decodes from.
			Bitmap thumbNail = mBitmapCache.get(item.getAbsolutePath());
			
			viewHolder.thumbNail = (ImageView) result.findViewById(R.id.npa_settings_upload_status_detail_thumbnail);
			viewHolder.completeText = (TextView) result.findViewById(R.id.npa_settings_upload_status_complete_text);
			viewHolder.failText = (TextView) result.findViewById(R.id.npa_settings_upload_status_fail_text);
			viewHolder.progress = (ProgressBar)result.findViewById(R.id.npa_settings_upload_status_progress);
			viewHolder.progressBar = (ProgressBar)result.findViewById(R.id.npa_settings_upload_status_upload_progress_bar);
			viewHolder.button = (Button)result.findViewById(R.id.npa_settings_upload_status_button);

			viewHolder.thumbNail.setImageBitmap(thumbNail);
			
			viewHolder.progressBar.setProgress(0);
			updateStatusGUI(position, viewHolder, status);
		}

		return result;
	}
	
	/**
	 * Sets the row's visibility for the given status. READY shows a delete button, UPLOADING shows
	 * both progress views at 0, COMPLETE shows the done text with the bar at 100, and FAIL shows a
	 * retry button. The button gets a listener only in READY and FAIL, so a recycled row never
	 * keeps a stale handler.
	 */
	private void updateStatusGUI(int position, ViewHolder holder, UploadStatus status)
	{
		switch (status)
		{
			case READY:
				holder.completeText.setVisibility(View.GONE);
				holder.failText.setVisibility(View.GONE);
				holder.progress.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.button.setVisibility(View.VISIBLE);
				
				holder.button.setText(R.string.npa_settings_delete);
				// The position goes into the button tag because the shared wrapper has no other
				// way to know which row was clicked.
				holder.button.setTag(position);
				holder.button.setOnClickListener(mDeleteClickListenerWrapper);
				
				break;
			case UPLOADING:
				holder.completeText.setVisibility(View.GONE);
				holder.failText.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(0);
				
				holder.button.setVisibility(View.GONE);
				holder.button.setOnClickListener(null);
				break;
			case COMPLETE:
				holder.completeText.setVisibility(View.VISIBLE);
				holder.failText.setVisibility(View.GONE);
				holder.progress.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(100);
				
				holder.button.setVisibility(View.GONE);
				holder.button.setOnClickListener(null);
				break;
			case FAIL:
				holder.completeText.setVisibility(View.GONE);
				holder.failText.setVisibility(View.VISIBLE);
				holder.progress.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.button.setVisibility(View.VISIBLE);
				
				holder.button.setText(R.string.npa_settings_retry);
				holder.button.setTag(position);
				holder.button.setOnClickListener(mRetryClickListenerWrapper);
				break;
		}
	}
	
	private static class ViewHolder
	{
		ImageView thumbNail;
		TextView completeText;
		TextView failText;
		ProgressBar progress;
		ProgressBar progressBar;
		Button button;
	}

	private class DeleteButtonClickListenerWrapper implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{

			if(mDeleteClickListener != null)
			{
				// The tag is unboxed as an Integer, so it must be the position set in
				// updateStatusGUI.
				int position = (Integer)v.getTag();
				mDeleteClickListener.onClick(v, position);
			}
		}
	}

	private class RetryButtonClickListenerWrapper implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{

			if(mRetryClickListener != null)
			{
				int position = (Integer)v.getTag();
				mRetryClickListener.onClick(v, position);
			}
		}
	}
	
	private class BitmapCache extends BoundedCacheMap<String,Bitmap>
	{
		
		public BitmapCache(int capacity) {
			super(capacity);
		}
		
		@Override
		public Bitmap onMissingCache(String key)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(key, options);
			
			options.inSampleSize = (int)Math.sqrt(options.outWidth * options.outHeight / THUMBNAIL_PIXELS);
			options.inDither = false;
			options.inJustDecodeBounds = false;
			
			Bitmap bitmap = BitmapFactory.decodeFile(key, options);
			return bitmap;
		}
	}

	public interface OnDeleteButtonClickListener
	{
		void onClick(View view, int position);
	}

	public interface OnRetryButtonClickListener
	{
		void onClick(View view, int position);
	}
}
