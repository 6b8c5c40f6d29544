package jp.quatenex.photoalbum.android.gallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import standin.MediaStoreProvider;

/**
 * The device's part for the gallery and upload tests: mounted storage with a media store holding the photos a test
 * takes, and the end of the app's uploads.
 */
final class Device {

	/**
	 * One external storage folder for the whole run: the gallery keeps the camera folder's bucket id from its first
	 * use, as a process does, while Robolectric gives each test a storage folder of its own.
	 */
	private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"),
			"gallery-storage-" + ProcessHandle.current().pid());

	private static final int[] CELLS = { R.id.gridview_item_layout_0, R.id.gridview_item_layout_1,
			R.id.gridview_item_layout_2, R.id.gridview_item_layout_3 };

	private static long taken = 1500000000000L;

	private Device() {
	}

	/** Empty mounted storage and a media store without photos. */
	static MediaStoreProvider storage() {
		delete(STORAGE);
		STORAGE.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(STORAGE, 1 << 20, 1 << 19, 1 << 19);
		return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** A JPEG the camera takes into folder (under the storage), scanned into the media store; later ones are newer. */
	static File photo(String folder, String name, int width, int height) throws Exception {
		return scan(take(folder, name, width, height));
	}

	/** A JPEG the camera takes into folder, not scanned yet. */
	static File take(String folder, String name, int width, int height) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour(name));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		file.setLastModified(taken += 60000);
		return file;
	}

	/** The colour of the photo the camera takes as name. */
	static int colour(String name) {
		return Color.rgb(name.hashCode() & 0xff, 120, 200);
	}

	/** Adds a file to the media store, as the media scanner does. */
	static File scan(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
		return file;
	}

	/**
	 * Lets the app's uploads end with the test: HostProcess gives the next test a new process, but a thread of this
	 * one still running would reach into it (the bean container and database helper are process-wide).
	 */
	static void endUploads() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("UploadThread")) {
				thread.join(20000);
			}
		}
	}

	/** The uploader of a new process, as when the app is closed and started again; the old one hears no more. */
	static void newUploader() throws Exception {
		FileUploader.getInstance().unregistReceiver();
		Field field = FileUploader.class.getDeclaredField("sigleton");
		field.setAccessible(true);
		field.set(null, null);
	}

	/** The thumbnail of the gallery's photo at index, four a row. */
	static View galleryPhoto(ListView grid, int index) {
		View row = grid.getAdapter().getView(index / CELLS.length, null, grid);
		return row.findViewById(CELLS[index % CELLS.length]).findViewById(R.id.uploadImage);
	}

	/** The activity from started for a result, built and set up. */
	static <T extends Activity> T startForResult(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result of a finished activity to the one that started it, as the platform does. */
	static void returnResult(Activity finished, Activity to) {
		ShadowActivity result = Shadows.shadowOf(finished);
		Shadows.shadowOf(to).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
