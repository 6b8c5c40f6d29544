/*
 * Image helpers for local photo handling: decoding a file into a bitmap, reading its EXIF rotation
 * as degrees, giving fixed temporary files under an app folder on external storage, and shrinking
 * bitmaps so the longer side is at most 640 pixels. The decode and scale methods share the 640
 * limit, so a bitmap from decodeFile may still be larger and is meant to pass through
 * createScaledBitmap. The two file getters create the folder chain first, so the returned File can
 * be written at once.
 */
package jp.quatenex.photoalbum.android.network.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.quatenex.photoalbum.android.common.log.Logger;

public class MediaStoreUtils {

	public final static int MAX_BITMAP_LENGTH_640 = 640;
	public final static int MAX_BITMAP_LENGTH_480 = 480;

	private final static String VALUE_PATH_ANDROID = "Android/";
	private final static String VALUE_PATH_ANDROID_DATA = "Android/data/";
	private final static String VALUE_PATH_ANDROID_DATA_JP_NAVER_PICK = "Android/data/jp.quatenex.pick/";

	private final static String VALUE_PATH_CAPTURE_IMAGE_TMP = "capture_image.tmp";
	private final static String VALUE_PATH_ROLL_IMAGE_TMP = "roll_image.tmp";
	
	private final static String VALUE_STRING_0 = "0";
	private final static String VALUE_STRING_3 = "3";
	private final static String VALUE_STRING_6 = "6";
	private final static String VALUE_STRING_8 = "8";
	private final static String VALUE_STRING_1 = "1";
	private final static String VALUE_STRING_90 = "90";
	private final static String VALUE_STRING_180 = "180";
	private final static String VALUE_STRING_270 = "270";
	
	private final static String VALUE_STRING_EMPTY = "";
	private final static String VALUE_STRING_GET_ATTRIBUTE = "getAttribute";

	/**
	 * Decodes at a quarter of each dimension first; only when that sampled bitmap is under 640 on
	 * both sides is the file decoded again at full size. For example, 2000x1500 samples to
	 * 500x375, which triggers a full reload, while 4000x3000 samples to 1000x750 and is kept. If
	 * decoding fails, null is returned without a second attempt.
	 */
	public static Bitmap decodeFile(String filePath) {

		// load bitmap with inSampleSize dimensions
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 4;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, option);

		// if the sampled bitmap is small, load it again without inSampleSize.
		if (bitmap != null && bitmap.getWidth() < MAX_BITMAP_LENGTH_640 && bitmap.getHeight() < MAX_BITMAP_LENGTH_640) {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		return bitmap;
	}

	/**
	 * Reads the EXIF orientation of the image through reflection and returns it as degrees ("0", "90", "180", "270").
	 */
	public static String getExifOrientation(String filepath) {
		// "0" is the fallback for every failure path and for EXIF values other than 1, 3, 6 and 8,
		// such as mirrored orientations.
		String degree = VALUE_STRING_0;
		try {
			Constructor<ExifInterface> exif = ExifInterface.class.getConstructor(String.class);
			Object exifObj = exif.newInstance(filepath);
			Method m = ExifInterface.class.getMethod(VALUE_STRING_GET_ATTRIBUTE, String.class);

			try {
				// The EXIF codes map as 1 to 0, 3 to 180, 6 to 90 and 8 to 270 degrees; a missing
				// tag leaves "0".
				String orientation = (String) m.invoke(exifObj, ExifInterface.TAG_ORIENTATION);
				if (null != orientation) {

					if (orientation.equals(VALUE_STRING_1)) {
						degree = VALUE_STRING_0;
					} else if (orientation.equals(VALUE_STRING_3)) {
						degree = VALUE_STRING_180;
					} else if (orientation.equals(VALUE_STRING_6)) {
						degree = VALUE_STRING_90;
					} else if (orientation.equals(VALUE_STRING_8)) {
						degree = VALUE_STRING_270;
					}
				}
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException ie) {
				degree = VALUE_STRING_0;
				ie.printStackTrace();
			}
		} catch (NoSuchMethodException nsme) {
			degree = VALUE_STRING_0;
		} catch (IllegalArgumentException iae) {
			degree = VALUE_STRING_0;
		} catch (InstantiationException ie) {
			degree = VALUE_STRING_0;
		} catch (IllegalAccessException ie) {
			degree = VALUE_STRING_0;
		} catch (InvocationTargetException ie) {
			degree = VALUE_STRING_0;
		}
		return degree;
	}

	public static File getImageCaptureFile() {
		File baseDir = null;
		File dataDir = null;
		File outDir = null;
		// mkdir creates only the last path element, so the three levels are checked and created
		// parent first; reversing the order would leave the deeper ones missing.
		baseDir = new File(Environment.getExternalStorageDirectory(), VALUE_PATH_ANDROID);
		dataDir = new File(Environment.getExternalStorageDirectory(), VALUE_PATH_ANDROID_DATA);
		outDir = new File(Environment.getExternalStorageDirectory(), VALUE_PATH_ANDROID_DATA_JP_NAVER_PICK);
		if (!baseDir.exists()) {
			baseDir.mkdir();
		}
		if (!dataDir.exists()) {
			dataDir.mkdir();
		}
		if (!outDir.exists()) {
			outDir.mkdir();
		}
		// Only the path is returned; the file itself is not created, and each call gives the same
		// path, so a new capture overwrites the last.
		return new File(outDir, VALUE_PATH_CAPTURE_IMAGE_TMP);
	}

	public static File getImageRollFile() {
		File baseDir = null;
		File dataDir = null;
		File outDir = null;
		baseDir = new File(Environment.getExternalStorageDirectory(), VALUE_PATH_ANDROID);
		dataDir = new File(Environment.getExternalStorageDirectory(), VALUE_PATH_ANDROID_DATA);
		outDir = new File(Environment.getExternalStorageDirectory(), VALUE_PATH_ANDROID_DATA_JP_NAVER_PICK);
		if (!baseDir.exists()) {
			baseDir.mkdir();
		}
		if (!dataDir.exists()) {
			dataDir.mkdir();
		}
		if (!outDir.exists()) {
			outDir.mkdir();
		}
		// Same folder as the capture file, with a separate file name so the two temporary images
		// do not clash.
		return new File(outDir, VALUE_PATH_ROLL_IMAGE_TMP);
	}

	public static Bitmap createScaledBitmap(Bitmap bitmap) {
		Logger.i(MediaStoreUtils.class.getSimpleName(), "createScaledBitmap : " + bitmap);
		if (bitmap == null) {
			return null;
		}
		Logger.i(MediaStoreUtils.class.getSimpleName(),
				"createScaledBitmap width : " + bitmap.getWidth() + " :: " + bitmap.getHeight());
		int maxLength = MAX_BITMAP_LENGTH_640;
		Bitmap newBitmap = null;

		// A bitmap under 640 on both sides is returned as the same instance, not a copy.
		if (bitmap.getWidth() < maxLength && bitmap.getHeight() < maxLength) {
			return bitmap;
		}

		// The longer side becomes 640 and the other keeps the ratio with integer division, e.g.
		// 1280x960 gives 640 x (640*960/1280) = 640x480. A square falls to the else branch and
		// becomes 640x640.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			newBitmap = Bitmap.createScaledBitmap(bitmap, maxLength, maxLength * bitmap.getHeight() / bitmap.getWidth(),
					true);
		} else {
			newBitmap = Bitmap.createScaledBitmap(bitmap, maxLength * bitmap.getWidth() / bitmap.getHeight(), maxLength,
					true);
		}
		return newBitmap;
	}
}
