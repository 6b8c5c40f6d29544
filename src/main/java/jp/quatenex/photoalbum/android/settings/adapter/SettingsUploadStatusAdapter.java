/*
 * List adapter that shows one row per uploading album with its name, completed/total count and an
 * upload-state label or spinner. The owner replaces the whole list through changeUploadList, and
 * each getView rebinds a recycled row's views from the current item.
 */
package jp.quatenex.photoalbum.android.settings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.upload.UploadAlbumInfo;
import jp.quatenex.photoalbum.android.network.upload.UploadInfo;

public class SettingsUploadStatusAdapter extends BaseAdapter
{
	private List<UploadAlbumInfo> mItems = new ArrayList<UploadAlbumInfo>();

	public int getCount()
	{
		return mItems.size();
	}

	public UploadAlbumInfo getItem(int position)
	{
		return mItems.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public void changeUploadList(List<UploadAlbumInfo> items)
	{
		// The given list is kept by reference, not copied, so getUploadList returns the same
		// object the caller passed in.
		mItems = (items);

		notifyDataSetChanged();
	}

	public List<UploadAlbumInfo> getUploadList()
	{
		return mItems;
	}

	/**
	 * Returns convertView unchanged (possibly null) when the position is outside the current list.
	 * Otherwise it inflates or reuses a row, then looks up the child views again and fills them.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = convertView;

		int nSize = 0;

		if (mItems != null)
			nSize = mItems.size();

		if (position >= 0 && position < nSize && nSize != 0)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				result = LayoutInflater.from(parent.getContext()).inflate(R.layout.npa_settings_upload_status_item,
						null);

				viewHolder = new ViewHolder();
				result.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
				result = convertView;
			}
			
			UploadAlbumInfo item = mItems.get(position);
			UploadInfo info = item.getUploadInfo();
			
			viewHolder.albumName = (TextView) result.findViewById(R.id.npa_settings_upload_albumName);
			viewHolder.totalCount = (TextView) result.findViewById(R.id.npa_settings_upload_count);
			viewHolder.uploadLabel = (TextView) result.findViewById(R.id.npa_settings_upload_status_label);
			viewHolder.progress = (ProgressBar)result.findViewById(R.id.npa_settings_upload_progress);
			
			viewHolder.albumName.setText(item.getAlbumName());
			// Shows completed over total, e.g. 3 of 5 uploaded becomes "(3/5)".
			viewHolder.totalCount.setText("(" + info.getCompletedItemCount() + "/" + info.getTotalItemCount() + ")");
			// The row position is stored on the count view's tag.
			viewHolder.totalCount.setTag(position);

			// 업로드 상태
			setHolderUploadData(viewHolder, info);
		}

		return result;
	}
	
	/**
	 * 홀더를 갱신한다.
	 * 
	 * @param holder
	 * @param info
	 */
	private void setHolderUploadData(ViewHolder holder, UploadInfo info)
	{

		switch (info.getStatus())
		{
			case READY:
				holder.uploadLabel.setVisibility(View.VISIBLE);
				holder.uploadLabel.setText(R.string.npa_settings_ready);
				holder.progress.setVisibility(View.GONE);
				break;
			case UPLOADING:
				holder.uploadLabel.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
				break;
			case COMPLETE:
				holder.uploadLabel.setVisibility(View.VISIBLE);
				holder.uploadLabel.setText(R.string.npa_settings_complete);
				holder.progress.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.uploadLabel.setVisibility(View.VISIBLE);
				holder.uploadLabel.setText(R.string.npa_settings_fail);
				holder.progress.setVisibility(View.GONE);
				break;
		}
	}
	
	static class ViewHolder
	{
		TextView albumName;
		TextView totalCount;
		TextView uploadLabel;
		ProgressBar progress;
	}
}
