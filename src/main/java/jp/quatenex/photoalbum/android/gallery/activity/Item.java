package jp.quatenex.photoalbum.android.gallery.activity;

import android.graphics.Bitmap;

import com.android.camera.gallery.IImageList;

/**
 * One folder entry of the picker: its kind, bucket, name, the list of its media and a thumbnail
 * made later from the first image.
 *
 * Types: 0 all images, 2 camera images, 3 any other folder (images and videos).
 */
class Item {

	final int mType;
	final String mBucketId;
	final String mName;
	final IImageList mImageList;
	final int mCount;
	Bitmap mThumbBitmap;

	Item(int type, String bucketId, String name, IImageList list) {
		mType = type;
		mBucketId = bucketId;
		mName = name;
		mImageList = list;
		mCount = list.getCount();
	}

	/**
	 * Camera and folder entries are limited to one bucket; all images are not.
	 */
	boolean needsBucketId() {
		return mType == 2 || mType == 3;
	}

	/**
	 * The media bits the entry's list was made with: 1 images, 4 videos.
	 */
	int getIncludeMediaTypes() {
		return mType == 3 ? 1 | 4 : 1;
	}

	void setThumbBitmap(Bitmap thumbBitmap) {
		mThumbBitmap = thumbBitmap;
	}
}
