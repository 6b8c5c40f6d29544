/*
 * Feeds a folder-picker grid from an in-memory list of Item entries. Callers fill or empty the
 * list with addItem and clear, then call updateDisplay, because neither of those two methods
 * notifies the grid by itself. getView inflates a cell once and keeps its three child views in a
 * FolderInfoHolder stored as the view's tag, so recycled cells skip the id lookups. Each cell
 * shows the item's name, plus its thumbnail and count when a thumbnail exists.
 */
package jp.quatenex.photoalbum.android.gallery.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.quatenex.photoalbum.android.R;

class GalleryPickerAdapter extends BaseAdapter {

	ArrayList<Item> mItems = new ArrayList<Item>();
	LayoutInflater mInflater;

	GalleryPickerAdapter(LayoutInflater inflater) {
		mInflater = inflater;
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public void updateDisplay() {
		this.notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// The id is the position itself, so an id follows the slot rather than the item when the
		// list changes.
		return position;
	}

	public String baseTitleForPosition(int pos) {
		// Throws IndexOutOfBoundsException for any pos outside 0 to getCount() - 1, as
		// ArrayList.get does.
		return mItems.get(pos).mName;
	}

	public int getIncludeMediaTypes(int pos) {
		return mItems.get(pos).getIncludeMediaTypes();
	}

	public View getView(int pos, View convertView, ViewGroup parent) {

		View view = convertView;
		FolderInfoHolder holder;
		if (view == null) {
			// The cell is inflated without a parent, so AbsListView layout params are set
			// explicitly to make it fill the column width.
			view = mInflater.inflate(R.layout.npa_myalbum_select_folders_grid_item, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, view.getHeight());
			view.setLayoutParams(params);
			view.requestLayout();
			holder = getFolderInfoHolder(view);
			view.setTag(holder);
		} else {
			// A recycled cell carries the holder stored when this method first inflated it.
			holder = (FolderInfoHolder) view.getTag();
		}

		Item item = mItems.get(pos);
		// The count text is set only when the item has a thumbnail. Otherwise the icon is cleared
		// to transparent, the count text is cleared and the name is updated.
		if (item.mThumbBitmap != null) {
			holder.icon.setImageBitmap(item.mThumbBitmap);
			holder.folderName.setText(item.mName);
			holder.folderCount.setText("" + item.mCount);
		} else {
			holder.icon.setImageResource(android.R.color.transparent);
			holder.folderName.setText(item.mName);
			holder.folderCount.setText("");
		}
		// Requests a new measure of the count text after its content may have changed length.
		holder.folderCount.requestLayout();
		return view;
	}

	/**
	 * Looks up the icon, name and count views by id once per inflated cell.
	 */
	private FolderInfoHolder getFolderInfoHolder(View base) {
		FolderInfoHolder holder = new FolderInfoHolder();
		holder.icon = (ImageView) base.findViewById(R.id.folder_icon);
		holder.folderName = (TextView) base.findViewById(R.id.folder_name);
		holder.folderCount = (TextView) base.findViewById(R.id.folder_count);
		return holder;
	}

	class FolderInfoHolder {
		ImageView icon = null;
		TextView folderName = null;
		TextView folderCount = null;
	}
}
