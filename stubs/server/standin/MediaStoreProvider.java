/*
 * Stand-in for the device's media store (the platform's media provider, outside code): tests register it for
 * MediaStore's authority through Robolectric and add the image files they make, as the media scanner would, by
 * inserting their path (and orientation) into MediaStore.Images.Media.EXTERNAL_CONTENT_URI. It keeps one table per
 * content URI (volume, then images or video) and answers queries with the scanner's columns, read from the file:
 * size, folder (bucket) and date taken. A thumbnail (MediaStore.Images.Thumbnails.getThumbnail) is the row's own
 * image file scaled down to the size asked.
 */
package standin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

public class MediaStoreProvider extends ContentProvider {

	/** Rows by table, the content URI's path without an id (e.g. external/images/media). */
	private final Map<String, List<ContentValues>> tables = new LinkedHashMap<String, List<ContentValues>>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Adds the file at values' _data, with its optional orientation, as the scanner would; returns its row's URI. */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
		File folder = file.getParentFile();
		ContentValues row = new ContentValues(values);
		long id = nextId++;
		row.put(MediaStore.MediaColumns._ID, id);
		row.put(MediaStore.MediaColumns.SIZE, file.length());
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		// A bucket id is the hash code of the folder's lower-cased path.
		row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode()));
		row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
		row.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
		if (!row.containsKey(MediaStore.MediaColumns.ORIENTATION)) {
			row.put(MediaStore.MediaColumns.ORIENTATION, 0);
		}
		tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<ContentValues>()).add(row);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	/** Only a selection of the form "column = ?" is understood; the order is the order of insertion. */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String column = null;
		if (selection != null) {
			if (!selection.matches("\\s*\\w+\\s*=\\s*\\?\\s*")) {
				throw new IllegalArgumentException("selection not understood: " + selection);
			}
			column = selection.substring(0, selection.indexOf('=')).trim();
		}
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[0]);
		List<ContentValues> rows = tables.get(uri.getPath());
		if (rows == null) {
			return cursor;
		}
		for (ContentValues row : rows) {
			if (column != null && !selectionArgs[0].equals(row.getAsString(column))) {
				continue;
			}
			Object[] values = new Object[cursor.getColumnCount()];
			for (int i = 0; i < values.length; i++) {
				values[i] = row.get(cursor.getColumnName(i));
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/**
	 * The thumbnail of the row at uri, as ContentResolver.loadThumbnail asks for it: the row's image file scaled down
	 * to fit opts' ContentResolver.EXTRA_SIZE, as a JPEG.
	 */
	@Override
	public synchronized AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
			throws FileNotFoundException {
		String table = uri.getPath().substring(0, uri.getPath().lastIndexOf('/'));
		long id = ContentUris.parseId(uri);
		for (ContentValues row : tables.getOrDefault(table, new ArrayList<ContentValues>())) {
			if (row.getAsLong(MediaStore.MediaColumns._ID) != id) {
				continue;
			}
			Bitmap image = BitmapFactory.decodeFile(row.getAsString(MediaStore.MediaColumns.DATA));
			if (image == null) {
				throw new FileNotFoundException("not an image: " + uri);
			}
			Point size = opts.getParcelable(ContentResolver.EXTRA_SIZE, Point.class);
			float scale = Math.min(1f, Math.min((float) size.x / image.getWidth(), (float) size.y / image.getHeight()));
			Bitmap thumbnail = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
					Math.max(1, Math.round(image.getHeight() * scale)), true);
			try {
				File file = File.createTempFile("thumbnail", ".jpg", getContext().getCacheDir());
				try (OutputStream out = new FileOutputStream(file)) {
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
				ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
				file.delete();
				return new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
			} catch (IOException e) {
				throw new FileNotFoundException(e.getMessage());
			}
		}
		throw new FileNotFoundException("no row: " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete");
	}
}
