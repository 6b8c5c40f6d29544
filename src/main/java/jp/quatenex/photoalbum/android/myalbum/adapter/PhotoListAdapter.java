/*
 * Backs the photo grid with a list of album photos, held by reference from the caller. Photos are
 * added, replaced by photo id or removed through the mutators, none of which notify the grid.
 * toggleItem and selectAll edit the base class's checkedMap, keyed by photo id with the saved
 * image path as value, and then redraw. deleteLocals drops photos whose path is not an http or
 * https URL.
 */
package jp.quatenex.photoalbum.android.myalbum.adapter;

import java.util.List;

import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;

public class PhotoListAdapter extends BasePhotoListAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = PhotoListAdapter.class.getSimpleName();

    /**
     * The caller's list itself, not a copy; getItemCount treats null as empty.
     */
    private List<AlbumDetail.Photo> photoList;

	public PhotoListAdapter( List<AlbumDetail.Photo> photoList, ImageDownloaderListenerImpl downloadListener ) {
        super(downloadListener);
        this.photoList = photoList;
    }

    public void addPhotoList(List<AlbumDetail.Photo> photoList) {
        this.photoList.addAll(photoList);
    }

    public void addPhoto(AlbumDetail.Photo photo) {
    	this.photoList.add(photo);
    }

    public void addOrUpdatePhoto(AlbumDetail.Photo photo) {
    	addOrUpdatePhoto(photo, false);
    }

    /**
     * Scans for the first photo with the same id and replaces it in place; only when none matches
     * does addToHead choose between index 0 and the end.
     */
    public void addOrUpdatePhoto(AlbumDetail.Photo photo, boolean addToHead) {

    	// replace if a photo with given photoId already exists.
    	for (int i = 0; i < photoList.size(); ++i) {

    		if (photoList.get(i).getPhotoId() == photo.getPhotoId()) {

    			photoList.set(i, photo);
    			return;
    		}
    	}

    	if (addToHead) {
    		// if it not exists, add to head
    		photoList.add(0, photo);
    	} else {
    		// or add to tail
    		photoList.add(photo);
    	}
    }

	public void removePhoto(int photoId) {

		// Matches by photo id, not by object identity.
		for (int i = 0; i < photoList.size(); ++i) {
			AlbumDetail.Photo photo = photoList.get(i);

			if (photo.getPhotoId() == photoId) {
				photoList.remove(i);
			}
		}
	}

	@Override
    public int getItemCount() {
        return (photoList == null) ? 0 : photoList.size();
    }

	@Override
	public AlbumDetail.Photo getPhotoItemAt(int position) {
		// Goes through getItem, which this class overrides to read photoList.
		return (AlbumDetail.Photo) getItem(position);
	}

	/**
	 * Requires edit mode, because checkedMap is null before setEditMode(true); ids that are
	 * already checked are overwritten with the same value.
	 */
	public void selectAll() {
    	for (int i = 0; i < photoList.size(); i++) {
    		checkedMap.put(photoList.get(i).getPhotoId(), photoList.get(i).getImagePathSaved());
    	}
    	notifyDataSetChanged();
    }

    public List<AlbumDetail.Photo> getPhotoList() {
        return photoList;
    }

    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void toggleItem(int position) {

        AlbumDetail.Photo photo = (AlbumDetail.Photo) getItem(position);
        // Outside edit mode checkedMap is null, so toggling does nothing.
        if (photo == null || checkedMap == null) {
            return;
        }

        int key = photo.getPhotoId();
        if (checkedMap.containsKey(key)) {
            checkedMap.remove(key);
        } else {
            // The saved image path becomes the value that getCheckedPhotoUrlList returns.
            String value = photo.getImagePathSaved();
            checkedMap.put( key, value );
        }
        notifyDataSetChanged();
    }

    @Override
	public void release() {

	}

    public void deleteLocals() {

        // Walks backward so that removing index i only shifts items already visited; an empty path
        // fails both prefix checks and is removed, unlike bindHolder, which treats it as remote.
        for(int i=photoList.size()-1; i>=0; i--){
           if(!photoList.get(i).getImagePath().startsWith("http://") && !photoList.get(i).getImagePath().startsWith("https://")){
        	   photoList.remove(i);
           }
        }
    }
}
