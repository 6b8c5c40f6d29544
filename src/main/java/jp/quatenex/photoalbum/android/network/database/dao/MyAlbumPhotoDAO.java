/*
 * Keeps an album's photos in the Tbl_Album_Photo SQLite table, with each row identified by the
 * pair albumId and photoId. Reads use raw SQL built from the integer ids, and
 * extractPhotoFromCursor turns each row into an AlbumDetail.Photo. Writes and most deletes use
 * ContentValues or bound where-arguments. insertOrUpdatePhoto first looks up the pair, then
 * chooses updatePhoto or insertPhoto. The flags alreadyLiked and isLocal are stored as the text
 * "true" or "false" and parsed back on read, and every method works on the one database handle set
 * in a constructor.
 */
package jp.quatenex.photoalbum.android.network.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.database.DatabaseHelper;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;

public class MyAlbumPhotoDAO {

	public static final String TABLE_NAME = "Tbl_Album_Photo";
	
	/**
	 * String.format fills %d with the album id, so albumId 7 gives "SELECT * FROM Tbl_Album_Photo
	 * WHERE albumId=7 ORDER BY _id DESC", which lists the most recently inserted rows first.
	 */
	public static final String QUERY_SELECT_BY_ALBUM_ID = "SELECT * FROM Tbl_Album_Photo WHERE albumId=%d ORDER BY _id DESC";
	/**
	 * The indexed placeholders take the album id as the first argument and the photo id as the
	 * second.
	 */
	public static final String QUERY_SELECT_BY_ALBUM_PHOTO_ID = "SELECT * FROM Tbl_Album_Photo WHERE albumId=%1$d AND photoId=%2$d";
	public static final String QUERY_DELETE_BY_ALBUM_ID = "DELETE FROM Tbl_Album_Photo WHERE albumId=%d";
	public static final String QUERY_DELETE_BY_ALBUM_PHOTO_ID = "DELETE FROM Tbl_Album_Photo WHERE albumId=%1$d AND photoId=%2$d";
	public static final String QUERY_DELETE_ALBUM_LOCAL_PHOTOS = "DELETE FROM Tbl_Album_Photo WHERE albumId=%d AND isLocal=\"true\"";
	
	private static final String WHERE_ALBUM_ID = "albumId=?";

	
	/**
	 * The handle comes either from the DatabaseHelper singleton, opened writable, or from a caller
	 * that already holds an open database.
	 */
	private final SQLiteDatabase db;

	public MyAlbumPhotoDAO(Context context) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}
	
	public MyAlbumPhotoDAO(SQLiteDatabase db) {
		this.db = db;
	}
	
	public AlbumDetail.Photo getPhoto(int albumId, int photoId) throws SQLiteException {
		return selectPhoto(albumId, photoId);
	}
	
	public List<AlbumDetail.Photo> getPhotoList(int albumId) throws SQLiteException {
		return selectPhotoList(albumId);
	}

	
	
	/**
	 *  Select query
	 */
	private List<AlbumDetail.Photo> selectPhotoList(int albumId) throws SQLiteException {
		Cursor c = null;
		List<AlbumDetail.Photo> photoList = new ArrayList<AlbumDetail.Photo>();
		try {
			String query = String.format(QUERY_SELECT_BY_ALBUM_ID, albumId);
			c = db.rawQuery(query, null);
			if(c != null) {
				// moveToFirst is false on an empty result, so an album with no rows yields an
				// empty list rather than null.
				if (c.moveToFirst()) {
					do {
						photoList.add(extractPhotoFromCursor(c));
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			// Any failure, including one thrown while mapping a row, reaches the caller as an
			// SQLiteException that keeps only the original message.
			throw new SQLiteException(e.getMessage());
		} finally {
			// The cursor is closed on both the success path and the failure path.
			if (c != null) {
				c.deactivate();
				c.close();
			}
		}
		return photoList;
	}
	
	private AlbumDetail.Photo selectPhoto(int albumId, int photoId) throws SQLiteException {
		Cursor c = null;
		AlbumDetail.Photo photo = null;
		try {
			String query = String.format(QUERY_SELECT_BY_ALBUM_PHOTO_ID, albumId, photoId);
			c = db.rawQuery(query, null);
			// Returns null when no row matches. If several rows match, only the first one is
			// mapped.
			if(c != null && c.getCount() > 0) {
				photo = new AlbumDetail.Photo();
				c.moveToFirst();
				photo = extractPhotoFromCursor(c);
			}
		} catch (Exception e) {
			throw new SQLiteException(e.getMessage());
		} finally {
			if (c != null) {
				c.deactivate();
				c.close();
			}
		}
		
		return photo;
	}
	
	/**
	 * Insert
	 */
	public long insertOrUpdatePhoto(int albumId, AlbumDetail.Photo photo) {
		// Stays -1 if the lookup or the write throws, because the catch below discards the
		// exception.
		long ret = -1;
		try {
			// Example: if photo 12 already exists in album 3, updatePhoto runs and returns the
			// number of rows changed. Otherwise insertPhoto runs and returns the new row id.
			AlbumDetail.Photo p = getPhoto(albumId, photo.getPhotoId());
			if(p != null) {
				ret = updatePhoto(albumId, photo);
			} else {
				ret = insertPhoto(albumId, photo);
			}
		} catch (Exception e) { }
		
		return ret;
	}
	
	public long insertPhoto(int albumId, AlbumDetail.Photo photo) {
		// Remains -1 if insert throws; SQLiteDatabase.insert itself also returns -1 on a failed
		// insert.
		long ret = -1;
		ContentValues values = new ContentValues();
		values.put("albumId", albumId);
    	values.put("photoId", photo.getPhotoId());
    	values.put("memo", photo.getMemo());
    	values.put("feedbackCount", photo.getFeedbackCount());
    	values.put("imagePath", photo.getImagePath());
    	values.put("imagePathSaved", photo.getImagePathSaved());
    	values.put("imagePathResize", photo.getImagePathResize());
    	// Booleans are written as the text "true" or "false", which is the form that
    	// extractPhotoFromCursor and the isLocal deletes expect.
    	values.put("alreadyLiked", String.valueOf(photo.isAlreadyLiked()));
    	values.put("sortNo", photo.getSortNo());
    	values.put("isLocal", String.valueOf(photo.isLocal()));
    	try {
			ret = db.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns the count of changed rows: 0 when no row matches the pair and -1 when update throws.
	 * albumId is left out of the values because it is only used as part of the key.
	 */
	public long updatePhoto(int albumId, AlbumDetail.Photo photo) throws SQLiteException {
		long ret = -1;
		ContentValues values = new ContentValues();
    	values.put("photoId", photo.getPhotoId());
    	values.put("memo", photo.getMemo());
    	values.put("feedbackCount", photo.getFeedbackCount());
    	values.put("imagePath", photo.getImagePath());
    	values.put("imagePathSaved", photo.getImagePathSaved());
    	values.put("imagePathResize", photo.getImagePathResize());
    	values.put("alreadyLiked", String.valueOf(photo.isAlreadyLiked()));
    	values.put("sortNo", photo.getSortNo());
    	values.put("isLocal", String.valueOf(photo.isLocal()));
	    	
    	String whereClause = "albumId=? AND photoId=?";
		String[] whereArgs = { String.valueOf(albumId), String.valueOf(photo.getPhotoId()) };
		try {
			ret = db.update(TABLE_NAME, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 *  Utils
	 */
	public AlbumDetail.Photo extractPhotoFromCursor(Cursor c) {
		AlbumDetail.Photo photo = new AlbumDetail.Photo();
		
	    // getColumnIndex returns -1 for a column the cursor lacks, and such a field keeps the
	    // default value of the new Photo.
	    int photoId = c.getColumnIndex("photoId");
	    if(photoId >= 0) {
	    	photo.setPhotoId(c.getInt(photoId));
	    }
	    int memo = c.getColumnIndex("memo");
	    if(memo >= 0) {
	    	photo.setMemo(c.getString(memo));
	    }
	    int feedbackCount = c.getColumnIndex("feedbackCount");
	    if(feedbackCount >= 0) {
	    	photo.setFeedbackCount(c.getInt(feedbackCount));
	    }
	    int imagePath = c.getColumnIndex("imagePath");
	    if(imagePath >= 0) {
	    	photo.setImagePath(c.getString(imagePath));
	    }
	    int imagePathSaved = c.getColumnIndex("imagePathSaved");
	    if(imagePathSaved >= 0) {
	    	photo.setImagePathSaved(c.getString(imagePathSaved));
	    }
	    int imagePathResize = c.getColumnIndex("imagePathResize");
	    if(imagePathResize >= 0) {
	    	photo.setImagePathResize(c.getString(imagePathResize));
	    }
	    int alreadyLiked = c.getColumnIndex("alreadyLiked");
	    if(alreadyLiked >= 0) {
	    	// Boolean.valueOf(String) is true only for "true", ignoring case, so null or any other
	    	// text reads as false.
	    	photo.setAlreadyLiked(Boolean.valueOf(c.getString(alreadyLiked)));
	    }
	    int sortNo = c.getColumnIndex("sortNo");
	    if(sortNo >= 0) {
	    	photo.setSortNo(c.getInt(sortNo));
	    }
	    int isLocal = c.getColumnIndex("isLocal");
	    if(isLocal >= 0) {
	    	photo.setLocal(Boolean.valueOf(c.getString(isLocal)));
	    }
		
	    return photo;
	}
	
	/**
	 *  Delete
	 */
	
	public void deletePhoto(int albumId, int photoId) throws SQLiteException {
		// Errors are printed and not rethrown, even though the method declares SQLiteException.
		String query = String.format(QUERY_DELETE_BY_ALBUM_PHOTO_ID, albumId, photoId);
		try {
			db.execSQL(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The path must match the stored text exactly. Returns the number of rows deleted, which is 0
	 * when nothing matches or when delete throws.
	 */
	public int deletePhotoByImagePath(int albumId, String imagePath) {
		int ret = 0;
		String whereClause = "albumId=? AND imagePath=?";
		String[] whereArgs = { String.valueOf(albumId), imagePath };
		
		try {
			ret = db.delete(TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	public int deleteAllLocalPhotosInAlbum(int albumId) {
		int ret = 0;
		String whereClause = "albumId=? AND isLocal=?";
		// String.valueOf(true) is "true", the same text that insertPhoto writes for local photos.
		String[] whereArgs = { String.valueOf(albumId), String.valueOf(true)};
		
		try {
			ret = db.delete(TABLE_NAME, whereClause, whereArgs);
			Logger.d("PhotoListActivity", "deleteAllLocalPhotosInAlbum : albumId=" + albumId + ", deletedCnt=" + ret);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	

	/**
	 * Deletes every photo of the album whatever its isLocal value, and returns the number of rows
	 * deleted, or 0 on error.
	 */
	public int deleteAllPhotosFromAlbum(int albumId) throws SQLiteException {
		int ret = 0;
		String whereClause = WHERE_ALBUM_ID;
		String[] whereArgs = new String[] { String.valueOf(albumId) };
		
		try {
			ret = db.delete(TABLE_NAME, whereClause, whereArgs);
			Logger.d("PhotoListActivity", "deleteAllPhotosFromAlbum : albumId=" + albumId + ", deletedCnt=" + ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * A null projection returns all columns, and a null orderBy leaves the row order to SQLite.
	 * Returns an open cursor the caller must close, or null if the query throws.
	 */
	public Cursor queryPhotoList(int albumId) {
		Cursor c = null;

		String selection = WHERE_ALBUM_ID;
		String[] selectionArgs = new String[] { String.valueOf(albumId) };
		String orderBy = null;
		
		try {
			c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
}
