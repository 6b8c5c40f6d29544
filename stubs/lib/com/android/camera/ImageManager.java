/*
 * Stand-in for the platform gallery's com.android.camera.ImageManager, which is not available as
 * a library. Written from this project's callers (gallery/*); only the members they call.
 * It reads pictures and videos from the device's MediaStore through a ContentResolver into
 * in-memory lists (com.android.camera.gallery.IImageList / IImage). A query that gives no cursor
 * (no media provider) gives an empty list.
 */
package com.android.camera;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.camera.gallery.IImage;
import com.android.camera.gallery.IImageList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ImageManager {

	/** Inclusion bit for pictures. */
	private static final int INCLUDE_IMAGES = 1;
	/** Inclusion bit for videos. */
	private static final int INCLUDE_VIDEOS = 4;

	/** Sort order: oldest first. */
	private static final int SORT_ASCENDING = 1;

	/** Thumbnails decoded from the file are at least this long on their longer side, if the picture is. */
	private static final int THUMB_MIN_SIDE = 256;

	private static final String CAMERA_IMAGE_BUCKET_NAME =
			Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";

	/**
	 * The MediaStore bucket id of the camera folder. MediaStore computes a bucket id as the hash
	 * code of the folder's lower-cased path.
	 */
	public static final String CAMERA_IMAGE_BUCKET_ID =
			String.valueOf(CAMERA_IMAGE_BUCKET_NAME.toLowerCase().hashCode());

	/** Where media are read from: external storage only, or internal and external storage. */
	public enum DataLocation {
		EXTERNAL, ALL
	}

	/** What makeImageList(ContentResolver, ImageListParam) should list. */
	public static class ImageListParam {
		DataLocation location;
		int inclusion;
		int sort;
		String bucketId;
	}

	private ImageManager() {
	}

	/**
	 * inclusion: 1 pictures, 4 videos, or both. sort: 1 oldest first, 2 newest first (by date
	 * taken). bucketId: one folder only, or null for all.
	 */
	public static ImageListParam getImageListParam(DataLocation location, int inclusion, int sort, String bucketId) {
		ImageListParam param = new ImageListParam();
		param.location = location;
		param.inclusion = inclusion;
		param.sort = sort;
		param.bucketId = bucketId;
		return param;
	}

	public static IImageList makeImageList(ContentResolver cr, DataLocation location, int inclusion, int sort, String bucketId) {
		return makeImageList(cr, getImageListParam(location, inclusion, sort, bucketId));
	}

	public static IImageList makeImageList(ContentResolver cr, ImageListParam param) {
		List<MediaImage> images = new ArrayList<MediaImage>();
		if ((param.inclusion & INCLUDE_IMAGES) != 0) {
			query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, param.bucketId, images);
			if (param.location == DataLocation.ALL) {
				query(cr, MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, param.bucketId, images);
			}
		}
		if ((param.inclusion & INCLUDE_VIDEOS) != 0) {
			query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, param.bucketId, images);
			if (param.location == DataLocation.ALL) {
				query(cr, MediaStore.Video.Media.INTERNAL_CONTENT_URI, true, param.bucketId, images);
			}
		}

		final boolean ascending = param.sort == SORT_ASCENDING;
		Collections.sort(images, new Comparator<MediaImage>() {
			@Override
			public int compare(MediaImage a, MediaImage b) {
				int result = a.dateTaken < b.dateTaken ? -1 : (a.dateTaken > b.dateTaken ? 1 : 0);
				if (result == 0) {
					result = a.id < b.id ? -1 : (a.id > b.id ? 1 : 0);
				}
				return ascending ? result : -result;
			}
		});
		return new MediaImageList(images);
	}

	public static IImageList makeEmptyImageList() {
		return new MediaImageList(new ArrayList<MediaImage>());
	}

	/**
	 * True while the media scanner is scanning external storage.
	 */
	public static boolean isMediaScannerScanning(ContentResolver cr) {
		boolean result = false;
		Cursor cursor = cr.query(MediaStore.getMediaScannerUri(),
				new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				result = "external".equals(cursor.getString(0));
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Makes sure DCIM holds a folder with a DCF-style name (three digits and five letters), which
	 * some desktop photo importers need before they recognise the storage as a camera.
	 */
	public static void ensureOSXCompatibleFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/100ANDRO");
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean hasStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static void query(ContentResolver cr, Uri uri, boolean video, String bucketId, List<MediaImage> out) {
		String[] projection = video
				? new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Video.Media.DATE_TAKEN }
				: new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION };
		String selection = null;
		String[] selectionArgs = null;
		if (bucketId != null) {
			selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
			selectionArgs = new String[] { bucketId };
		}

		Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				MediaImage image = new MediaImage();
				image.cr = cr;
				image.video = video;
				image.id = cursor.getLong(0);
				image.dataPath = cursor.getString(1);
				image.size = cursor.getLong(2);
				image.bucketId = cursor.getString(3);
				image.bucketName = cursor.getString(4);
				image.dateTaken = cursor.getLong(5);
				image.rotation = video ? 0 : cursor.getInt(6);
				out.add(image);
			}
		} finally {
			cursor.close();
		}
	}

	private static class MediaImageList implements IImageList {

		private final List<MediaImage> images;

		MediaImageList(List<MediaImage> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isEmpty() {
			return images.isEmpty();
		}

		@Override
		public IImage getImageAt(int index) {
			if (index < 0 || index >= images.size()) {
				return null;
			}
			return images.get(index);
		}

		@Override
		public void close() {
			images.clear();
		}

		@Override
		public HashMap<String, String> getBucketIds() {
			HashMap<String, String> buckets = new HashMap<String, String>();
			for (MediaImage image : images) {
				buckets.put(image.bucketId, image.bucketName);
			}
			return buckets;
		}
	}

	private static class MediaImage implements IImage {

		ContentResolver cr;
		boolean video;
		long id;
		String dataPath;
		long size;
		String bucketId;
		String bucketName;
		long dateTaken;
		int rotation;

		@Override
		public String getDataPath() {
			return dataPath;
		}

		@Override
		public int getSize() {
			return (int) size;
		}

		@Override
		public int getRotate() {
			return rotation;
		}

		/**
		 * MediaStore's mini thumbnail; for a picture without one, the file decoded at a reduced
		 * size and turned upright.
		 */
		@Override
		public Bitmap miniThumbBitmap() {
			if (!BitmapManager.instance().canThreadDecode(Thread.currentThread())) {
				return null;
			}
			if (video) {
				return MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
			}
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			if (bitmap == null && dataPath != null) {
				bitmap = decodeThumbnail(dataPath, rotation);
			}
			return bitmap;
		}

		private static Bitmap decodeThumbnail(String path, int rotation) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int longSide = Math.max(options.outWidth, options.outHeight);
			if (longSide <= 0) {
				return null;
			}
			int sampleSize = 1;
			while (longSide / (sampleSize * 2) >= THUMB_MIN_SIDE) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null && rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (rotated != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotated;
			}
			return bitmap;
		}
	}
}
