/*
 * Stores pending photo uploads in two SQLite tables, linked by album_id. Tbl_Upload_Album_Info
 * holds one row per album and Tbl_Upload_Album_Detail_Info holds one row per file.
 * insertUploadAlbum writes both tables, selectUploadAlbumList reads them back as UploadAlbum
 * objects, and the update and delete methods change rows matched by album_id and file_name. Reads
 * look up file rows by album_id, so changing an album's id needs both updateAlbumId and
 * updateAlbumDetailId. Otherwise the files no longer load with their album.
 */
package jp.quatenex.photoalbum.android.network.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.upload.UploadAlbum;
import jp.quatenex.photoalbum.android.network.upload.UploadStatus;
import jp.quatenex.photoalbum.android.network.upload.file.LocalFile;

public class UploadDAO {

	private static final String WHERE_ALBUMID = "album_id=?";
	private static final String WHERE_ALBUMID_AND_FILENAME = "album_id=? AND file_name=?";

	private static final String WHERE_ALBUM_DEATIL_ID = "album_id=?";

	private static final String NULL_SELECTION = null;
	private static final String NULL_GROUPBY = null;
	private static final String NULL_HAVING = null;
	/**
	 * Null is passed for query clauses that are not used, and a null selection matches every row.
	 */
	private static final String[] NULL_SELECTION_ARGS = null;

	/**
	 * Column order fixes the cursor indexes read in selectUploadAlbumInfoList: 0 is album_id, 1 is
	 * album_name, 2 is create_time.
	 */
	private static final String[] COLUMN_ALBUMID_ALBUMNAME_CREATETIME = {
			"album_id",
			"album_name",
			"create_time" };

	/**
	 * Cursor indexes in selectUploadAlbumDetailList follow this order: 0 is image_path, 1 is
	 * file_status, 2 is photo_id.
	 */
	private static final String[] COLUMN_IMAGEPATH_FILESTATUS_PHOTOID = {
			"image_path",
			"file_status",
			"photo_id" };

	private final SQLiteDatabase mDatabase;

	protected UploadDAO(SQLiteDatabase database) {
		mDatabase = database;
	}

	/**
	 * Writes the album row before its file rows and opens no transaction of its own. If a file
	 * insert throws, the rows already written stay unless the caller wraps the call in a
	 * transaction.
	 */
	void insertUploadAlbum(UploadAlbum uploadAlbum) throws SQLiteException {
		insertAlbum(uploadAlbum.getAlbumId(), uploadAlbum.getAlbumName(),
				uploadAlbum.getCreateTime());
		insertAlbumDetails(uploadAlbum);
	}

	private void insertAlbum(int albumId, String albumName, long createTime)
			throws SQLiteException {
		ContentValues cv = new ContentValues();
		cv.put("album_id", albumId);
		cv.put("album_name", albumName);
		cv.put("create_time", createTime);

		mDatabase.insertOrThrow("Tbl_Upload_Album_Info", null,
				cv);
	}

	private void insertAlbumDetails(UploadAlbum uploadAlbum)
			throws SQLiteException {
		final int albumId = uploadAlbum.getAlbumId();
		final int size = uploadAlbum.size();
		// Null entries are skipped, so an album of 3 files with one null yields 2 detail rows. The
		// status is stored by enum name so that UploadStatus.valueOf can restore it on read.
		for (int i = 0; i < size; i++) {
			final LocalFile file = uploadAlbum.get(i);
			if (file == null) {
				continue;
			}
			ContentValues cv = new ContentValues();
			cv.put("file_name", file.getName());
			cv.put("image_path", file.getAbsolutePath());
			cv.put("file_size", file.getSize());
			cv.put("file_status", file.getStatus().name());
			cv.put("photo_id", file.getPhotoId());
			cv.put("album_id", albumId);
			mDatabase.insertOrThrow("Tbl_Upload_Album_Detail_Info",
					null, cv);
		}
	}

	/**
	 * Rewrites an album row's id; for example, localId 5 and realId 120 turn album_id 5 into 120.
	 * Any exception is printed and swallowed, so a return of 0 means either no matching row or a
	 * failure.
	 */
	int updateAlbumId(int localId, int realId) {
		int cnt = 0;
		ContentValues cv = new ContentValues();
		cv.put("album_id", String.valueOf(realId));
		try {
			cnt = mDatabase.update("Tbl_Upload_Album_Info", cv,
					WHERE_ALBUMID, new String[] { String.valueOf(localId) });
			Logger.d(
					"UploadDAO",
					"updateAlbumId : localId=" + localId + ", realId=" + realId
							+ ", updated=" + cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cnt;
	}

	/**
	 * Companion to updateAlbumId for the file rows. Call both with the same ids so
	 * selectUploadAlbumDetailList still finds the files under the new id.
	 */
	int updateAlbumDetailId(int localId, int realId) {
		int cnt = 0;
		ContentValues cv = new ContentValues();
		cv.put("album_id", String.valueOf(realId));
		try {
			cnt = mDatabase.update("Tbl_Upload_Album_Detail_Info",
					cv, WHERE_ALBUM_DEATIL_ID,
					new String[] { String.valueOf(localId) });
			Logger.d(
					"UploadDAO",
					"updateAlbumDetailId : localId=" + localId + ", realId="
							+ realId + ", updated=" + cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cnt;
	}

	/**
	 * Returns albums ordered by create_time, each with its files ordered by _id. Albums with no
	 * file rows are dropped, and null is returned instead of an empty list when no album remains.
	 */
	ArrayList<UploadAlbum> selectUploadAlbumList() throws SQLiteException {

		final ArrayList<UploadAlbum> list;
		final ArrayList<UploadAlbumInfo> infoList = selectUploadAlbumInfoList();

		if (!infoList.isEmpty()) {
			final ArrayList<UploadAlbum> albumList = new ArrayList<UploadAlbum>(
					infoList.size());
			for (UploadAlbumInfo info : infoList) {
				final ArrayList<LocalFile> fileList = selectUploadAlbumDetailList(info.albumId);
				if (!fileList.isEmpty()) {
					albumList.add(new UploadAlbum(info.albumId,
							info.albumName, info.createTime, fileList));
				}
			}
			list = albumList.isEmpty() ? null : albumList;
		}
		else {
			list = null;
		}
		return list;
	}

	private ArrayList<UploadAlbumInfo> selectUploadAlbumInfoList()
			throws SQLiteException {

		ArrayList<UploadAlbumInfo> list;
		Cursor cur = null;

		try {
			cur = mDatabase.query("Tbl_Upload_Album_Info",
					COLUMN_ALBUMID_ALBUMNAME_CREATETIME, NULL_SELECTION,
					NULL_SELECTION_ARGS, NULL_GROUPBY, NULL_HAVING,
					"create_time");
			// The list is sized to the row count before the cursor is walked. The finally block
			// closes the cursor even when the query or a read throws.
			list = new ArrayList<UploadAlbumInfo>(cur.getCount());
			while (cur.moveToNext()) {
				list.add(new UploadAlbumInfo(cur.getInt(0), cur.getString(1),
						cur.getLong(2)));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}

	private ArrayList<LocalFile> selectUploadAlbumDetailList(int albumId)
			throws SQLiteException {

		ArrayList<LocalFile> list;
		Cursor cur = null;

		try {
			cur = mDatabase.query(
					"Tbl_Upload_Album_Detail_Info",
					COLUMN_IMAGEPATH_FILESTATUS_PHOTOID, WHERE_ALBUMID,
					new String[] { String.valueOf(albumId) }, NULL_GROUPBY,
					NULL_HAVING, "_id");
			list = new ArrayList<LocalFile>(cur.getCount());
			while (cur.moveToNext()) {
				final LocalFile file = new LocalFile(albumId, cur.getString(0));
				// valueOf throws IllegalArgumentException if the stored text names no UploadStatus
				// constant.
				file.setStatus(UploadStatus.valueOf(cur.getString(1)));
				file.setPhotoId(cur.getInt(2));
				list.add(file);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}

	/**
	 * Changes one file's status, matched by album id and file name. Zero matched rows is reported
	 * as an SQLiteException rather than ignored.
	 */
	void updateAlbumDetail(int albumId, String fileName, UploadStatus status)
			throws SQLiteException {

		ContentValues cv = new ContentValues();
		cv.put("file_status", status.name());

		final int update = mDatabase.update(
				"Tbl_Upload_Album_Detail_Info", cv,
				WHERE_ALBUMID_AND_FILENAME, new String[] {
						String.valueOf(albumId), fileName });
		if (update == 0) {
			throw new SQLiteException("update failed : " + albumId + ", "
					+ fileName + ", " + status);
		}
	}

	/**
	 * Same as the three-argument form but also stores the photo id; localId is matched against the
	 * album_id column.
	 */
	void updateAlbumDetail(int localId, String fileName, UploadStatus status,
			int photoId) throws SQLiteException {

		ContentValues cv = new ContentValues();
		cv.put("file_status", status.name());
		cv.put("photo_id", photoId);

		final int update = mDatabase.update(
				"Tbl_Upload_Album_Detail_Info", cv,
				WHERE_ALBUMID_AND_FILENAME, new String[] {
						String.valueOf(localId), fileName });

		if (update == 0) {
			throw new SQLiteException("update failed : " + localId + ", "
					+ fileName + ", " + status);
		}
	}

	/**
	 * The album row is deleted first, and if none matched, the file rows are not touched. If the
	 * album row is removed but no file rows match, the exception is thrown after the album row is
	 * already gone.
	 */
	void deleteAlbum(String albumId) throws SQLiteException {

		final String[] whereArgs = { albumId };
		int delete = mDatabase.delete("Tbl_Upload_Album_Info",
				WHERE_ALBUMID, whereArgs);
		if (delete == 0) {
			throw new SQLiteException("delete failed. (album)");
		}
		delete = mDatabase.delete(
				"Tbl_Upload_Album_Detail_Info", WHERE_ALBUMID,
				whereArgs);
		if (delete == 0) {
			throw new SQLiteException("delete failed (album) : " + albumId);
		}
	}

	void deleteAlbumDetail(String albumId, String fileName)
			throws SQLiteException {
		int delete = mDatabase.delete(
				"Tbl_Upload_Album_Detail_Info",
				WHERE_ALBUMID_AND_FILENAME, new String[] { albumId, fileName });
		if (delete == 0) {
			throw new SQLiteException("delete failed (album detail) : "
					+ albumId + ", " + fileName);
		}
	}

	/**
	 * A null where clause removes every row of both tables, and the returned counts are not
	 * checked.
	 */
	void deleteAll() throws SQLiteException {
		mDatabase.delete("Tbl_Upload_Album_Info", null, null);
		mDatabase.delete("Tbl_Upload_Album_Detail_Info", null,
				null);

	}

	/**
	 * Holds one album row while its file rows are loaded separately in selectUploadAlbumList.
	 */
	private static class UploadAlbumInfo {

		private final int albumId;
		private final String albumName;
		private final long createTime;

		private UploadAlbumInfo(int albumId, String albumName, long createTime) {
			this.albumId = albumId;
			this.albumName = albumName;
			this.createTime = createTime;
		}
	}
}
