/*
 * Reads and writes album rows in the SQLite table Tbl_Album and turns each row into an Album by
 * looking columns up by name, so a cursor with fewer columns still fills whatever it holds. A
 * caller builds the DAO from a Context, which takes the shared helper's writable database, or from
 * a database that is already open, and every method then works on that one handle. Albums made on
 * the device carry negative local ids: getNextAvailableLocalIndex hands out the next one,
 * updateAlbumIdWithRealId later writes the server album id onto that row, and
 * findAlbumIdMatchingLocalId maps one to the other. Most failures are caught and printed, so
 * callers get -1, 0, null or an empty list rather than an exception.
 */
package jp.quatenex.photoalbum.android.network.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.database.DatabaseHelper;
import jp.quatenex.photoalbum.android.network.model.Album;

public class MyAlbumDAO {
    private static final String TAG = "MyAlbumDAO";
    /**
     * The same table name is also written out inside the query strings below, so renaming the
     * table means changing both.
     */
    static public final String TABLE_NAME = "Tbl_Album";
    
    /**
     * These templates are filled with String.format and %d, so only integers are placed into the
     * SQL text.
     */
    public static final String QUERY_SELECT_BY_ALBUM_ID          = "SELECT * FROM Tbl_Album WHERE albumId=%d";
    public static final String QUERY_SELECT_BY_LOCAL_ID          = "SELECT * FROM Tbl_Album WHERE localId=%d";
    public static final String QUERY_SELECT_ALL                  = "SELECT * FROM Tbl_Album";
    /**
     * Negative localId is the range this class treats as albums created on the device.
     */
    public static final String QUERY_SELECT_VALID_LOCAL_ID       = "SELECT localId FROM Tbl_Album WHERE localId<0";
    public static final String QUERY_DELETE_BY_ALBUM_ID          = "DELETE FROM Tbl_Album WHERE albumId=%d";
    public static final String QUERY_CLEAN                       = "DELETE FROM Tbl_Album";
    /**
     * Keeps rows whose localId is negative, so albums created on the device survive the cleanup.
     */
    public static final String QUERY_CLEAN_EXCEPT_LOCAL          = "DELETE FROM Tbl_Album WHERE localId>=0";
    public static final String QUERY_UPDATE_LAST_UPDATE_DTTM_BY_ALBUM_ID = "UPDATE Tbl_Album SET lastUpdateDttm=?  WHERE albumId=?";
    
    /**
     * Set once by a constructor and used by every method; this class never closes it.
     */
    private final SQLiteDatabase db;
    
    /**
     * Takes the writable database from the helper's shared instance, so every DAO built this way
     * works on that same database.
     */
    public MyAlbumDAO(Context context) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        Logger.d(TAG, "getWritableDatabase()");
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Lets one open handle be shared; deleteAlbum passes its own handle to MyAlbumPhotoDAO this
     * way.
     */
    public MyAlbumDAO(SQLiteDatabase db) {
        this.db = db;
    }
    
    public Album getAlbumInfo(int albumId) throws SQLiteException {
        return selectAlbumInfo(albumId);
    }
    
    /**
     * Returns null when no row has this albumId and an Album built from the first matching row
     * otherwise. Unlike most methods here, any error while querying or reading is rethrown as
     * SQLiteException carrying the original message, and the cursor is still released in the
     * finally block.
     */
    private Album selectAlbumInfo(int albumId) throws SQLiteException {
        Cursor cursor = null; 
        Album albumInfo  = null;
        try {
            try {              
                String query = String.format(QUERY_SELECT_BY_ALBUM_ID, albumId);
                cursor = db.rawQuery(query, null);
                
                if (cursor != null && cursor.getCount() > 0) {
                    // an empty album is returned when the row has no albumId column
                    albumInfo = new Album();
                    // The cursor starts before the first row, so it must be moved before reading;
                    // if several rows share the albumId only the first is used.
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex("albumId");
                    if (idx != -1) {
                        albumInfo = extractAlbumFromCursor(cursor);
                    }
                }
            }
            catch (Exception e) {
                throw new SQLiteException(e.getMessage());
            }
        }
        finally {
            if(cursor != null) {
                cursor.deactivate();
                cursor.close();
            }
        }
        
        return albumInfo;
    }
    
    /**
     * Updates when a row with this albumId already exists, inserts otherwise. The result is the
     * new row id only on insert; after an update ret is still -1, so -1 does not by itself mean
     * failure. For example, saving album 12 when it is already stored runs updateAlbum and returns
     * -1. Exceptions are swallowed here.
     */
    public long insertOrUpdateAlbum(Album entity) 
    {
        long ret = -1;
        try {
            Album existingInfo = getAlbumInfo(entity.getAlbumId());
            if (existingInfo != null) {
                updateAlbum(entity);
            } else {
                ret = insertAlbum(entity);
            }
        }
        catch (Exception e) {

        }
        
        return ret;
    }
    
    /**
     * Writes every column except lastUpdateDttm and visitedUserImagePathList, which have their own
     * update methods. Returns the new row id, or -1 when the insert fails, either from
     * SQLiteDatabase.insert itself or from the catch.
     */
    public long insertAlbum(Album entity) throws SQLiteException {
        long sequence = -1; 
        ContentValues values = new ContentValues();
        values.put("localId", entity.getLocalId());
        values.put("albumId", entity.getAlbumId());
        values.put("albumName", entity.getAlbumName());
        values.put("memo", entity.getMemo());
        values.put("openType", entity.getOpenType());
        values.put("photoCount", entity.getPhotoCount());
        values.put("shareCount", entity.getShareCount());
        values.put("shareUserList", entity.getShareUserList());
        values.put("visitCount", entity.getVisitCount());
        values.put("likeCount", entity.getLikeCount());
        values.put("commentCount", entity.getCommentCount());
        values.put("imagePath", entity.getImagePath());
        values.put("sortNo", entity.getSortNo());
        
        try {
            sequence = db.insert(TABLE_NAME, null, values);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sequence;
    }
    
    /**
     * Changes only lastUpdateDttm on rows with this albumId; the id is bound as a string argument,
     * and the number of changed rows is only logged.
     */
    public void updateLastUpdateDttm(int albumId, String lasetUpdateDttm) {
        ContentValues values = new ContentValues();
        values.put("lastUpdateDttm", lasetUpdateDttm);
        
        String where = "albumId" + "=?";
        String[] whereValues = new String[1];
        whereValues[0] = String.valueOf(albumId);
        
        try {
            long cnt = db.update(TABLE_NAME, values, where, whereValues);
            Logger.d("PhotoListActivity", "updateLastUpdateDttm : cnt=" + cnt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the name, memo, type, counters, image path and sort number; localId, albumId and
     * shareUserList are not written here. Returns the number of rows changed, 0 when no row has
     * the albumId or the update fails.
     */
    public int updateAlbum(Album entity) throws SQLiteException {
        int cnt = 0;
        
        ContentValues values = new ContentValues();
        values.put("albumName", entity.getAlbumName());
        values.put("memo", entity.getMemo());
        values.put("openType", entity.getOpenType());
        values.put("photoCount", entity.getPhotoCount());
        values.put("shareCount", entity.getShareCount());
        values.put("visitCount", entity.getVisitCount());
        values.put("likeCount", entity.getLikeCount());
        values.put("commentCount", entity.getCommentCount());
        values.put("imagePath", entity.getImagePath());
        values.put("sortNo", entity.getSortNo());
        
        String where = "albumId" + "=?";
        String[] whereValues = new String[1];
        whereValues[0] = String.valueOf(entity.getAlbumId());
        
        try {
            cnt = db.update(TABLE_NAME, values, where, whereValues);
            Logger.d("PhotoListActivity", "updateAlbum : cnt=" + cnt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return cnt;
    }
    
    /**
     * Stores the caller's string unchanged; extractAdditionalInfo reads it back into the Album's
     * visitor image path list.
     */
    public int updateAlbumVisitorImagePathList(int albumId, String jsonarrayString) {
        int cnt = 0;
        
        ContentValues values = new ContentValues();
        values.put("visitedUserImagePathList", jsonarrayString);
        
        String where = "albumId" + "=?";
        String[] whereValues = new String[1];
        whereValues[0] = String.valueOf(albumId);
        
        try {
            cnt = db.update(TABLE_NAME, values, where, whereValues);
            Logger.d("PhotoListActivity", "updateAlbumVisitorImagePathList : cnt=" + cnt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return cnt;
    }
    
    /**
     * Reads the cursor's current row, so the caller must position it first. Columns missing from
     * the cursor leave the Album's own defaults in place, so a narrow projection gives a partly
     * filled Album.
     */
    public Album extractAlbumFromCursor(Cursor cursor) {
        Album albumInfo = new Album();
        
        extractBasicInfo(cursor, albumInfo);
        
        extractAdditionalInfo(cursor, albumInfo);
        
        return albumInfo;
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks, so each field is set only when its
     * column is present.
     */
    private void extractAdditionalInfo(Cursor cursor, Album albumInfo) {
        int idx = cursor.getColumnIndex("visitCount");
        if (idx >= 0 ) {
            albumInfo.setVisitCount(cursor.getInt(idx));
        }
        idx = cursor.getColumnIndex("likeCount");
        if (idx >= 0 ) {
            albumInfo.setLikeCount(cursor.getInt(idx));
        }
        idx = cursor.getColumnIndex("commentCount");
        if (idx >= 0 ) {
            albumInfo.setCommentCount(cursor.getInt(idx));
        }
        idx = cursor.getColumnIndex("imagePath");
        if (idx >= 0 ) {
            albumInfo.setImagePath(cursor.getString(idx));
        }
        idx = cursor.getColumnIndex("visitedUserImagePathList");
        if (idx >= 0 ) {
            albumInfo.setVisitorImagePathList(cursor.getString(idx));
        }
        idx = cursor.getColumnIndex("sortNo");
        if (idx >= 0 ) {
            albumInfo.setSortNo(cursor.getInt(idx));
        }
        idx = cursor.getColumnIndex("lastUpdateDttm");
        if (idx >= 0 ) {
            albumInfo.setUpdateDttm(cursor.getString(idx));
        }
    }

    /**
     * The same presence check as extractAdditionalInfo, for the identity, description and sharing
     * columns.
     */
    private void extractBasicInfo(Cursor cursor, Album albumInfo) {
        int idx = cursor.getColumnIndex("localId");
        if (idx >= 0 ) {
            albumInfo.setLocalId(cursor.getInt(idx));
        }
        idx = cursor.getColumnIndex("albumId");
        if (idx >= 0 ) {
            albumInfo.setAlbumId(cursor.getInt(idx));
        } 
        idx = cursor.getColumnIndex("albumName");
        if (idx >= 0 ) {
            albumInfo.setAlbumName(cursor.getString(idx));
        }
        idx = cursor.getColumnIndex("memo");
        if (idx >= 0 ) {
            albumInfo.setMemo(cursor.getString(idx));
        }
        idx = cursor.getColumnIndex("openType");
        if (idx >= 0 ) {
            albumInfo.setOpenType(cursor.getInt(idx));
        }
        idx = cursor.getColumnIndex("photoCount");
        if (idx >= 0 ) {
            albumInfo.setPhotoCount(cursor.getInt(idx));
        }
        idx = cursor.getColumnIndex("shareCount");
        if (idx >= 0 ) {
            albumInfo.setShareCount(cursor.getInt(idx));
        }
        idx = cursor.getColumnIndex("shareUserList");
        if (idx >= 0 ) {
            albumInfo.setShareUserList(cursor.getString(idx));
        }
    }
    
    /**
     * Removes the album row, then that album's photos through MyAlbumPhotoDAO on the same handle;
     * because the row delete's exception is caught, the photo delete runs even if the first step
     * failed.
     */
    public void deleteAlbum(int albumId) throws SQLiteException {
        String query = String.format(QUERY_DELETE_BY_ALBUM_ID, albumId);
        try {
            db.execSQL(query);
        }
        catch (Exception e) {
        e.printStackTrace();
        }
        
        MyAlbumPhotoDAO dao = new MyAlbumPhotoDAO(db);
        dao.deleteAllPhotosFromAlbum(albumId);
    }
    
    /**
     * Returns an open cursor over all rows, highest _ID first, which the caller must close; null
     * when the query fails.
     */
    public Cursor queryAlbumList() {
        Cursor c = null;
        try {
            String orderBy = BaseColumns._ID + " DESC";
            c = db.query(TABLE_NAME, null, null, null, null, null, orderBy );
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return c;
    }
    
    /**
     * Same ordering as queryAlbumList, with each row mapped into the list. If an error or an
     * interrupt of the sleep happens partway, the rows read so far are returned, and the cursor is
     * closed in finally either way.
     */
    public List<Album> getAlbumList() {
        ArrayList<Album> albumList =  new ArrayList<Album>();
        Album albumObj = null;
        Cursor c = null;
        
        try {
            String orderBy = BaseColumns._ID + " DESC";
            c = db.query(TABLE_NAME, null, null, null, null, null, orderBy );

            if (c.moveToFirst()) {
                do {
                    albumObj = extractAlbumFromCursor(c);
                    
                    albumList.add(albumObj);
                    Thread.sleep(0, 1);
                  
                } while (c.moveToNext());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null) c.close();
        }
        
        return albumList;
    }
    
    /**
     * Picks the row with the largest localId among rows where both localId and albumId are
     * negative, which is the one nearest zero; among local ids -1, -2 and -3 it picks -1, the
     * first that getNextAvailableLocalIndex hands out. The row is then read again with the
     * caller's projection. Returns null when there is none or on error.
     */
    public Album getLocalAlbum(String[] projection) {
        Album localAlbum = null;
        int maxLocalId = 0;
        
        Cursor c = null;
        Cursor c2 = null;
        String sql =null;
        try {
            sql = "select MAX(localId) from Tbl_Album where localId<0 AND albumId<0";
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                   
                // MAX over no matching rows gives NULL, which getInt reads as 0; since the filter
                // needs localId below zero, 0 can only mean no local album.
                maxLocalId = c.getInt(0);
                if(maxLocalId!=0){
                    
                    c2 = db.query(TABLE_NAME, projection, "localId == "+ maxLocalId, null, null, null, null);
                    if (c2.moveToFirst()) {
                        localAlbum = extractAlbumFromCursor(c2);
                    }
                     
                }  
            }
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(c != null) c.close();
            if(c2 != null) c2.close();
        }
        
        return localAlbum;
    }
    
    /**
     * Returns the first row with this localId, or null when none matches or reading fails.
     */
    public Album getAlbumInfoByLocalId(int localId) {
        Cursor cursor = null; 
        Album albumInfo  = null;
        try {
            String query = String.format(QUERY_SELECT_BY_LOCAL_ID, localId);
            cursor = db.rawQuery(query, null);
            
            if (cursor != null && cursor.moveToFirst()) {
                albumInfo = extractAlbumFromCursor(cursor);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(cursor != null) {
                cursor.deactivate();
                cursor.close();
            }
        }
        
        return albumInfo;
    }
    
    /**
     * Gives the server album id when the row exists and its albumId is zero or more, and otherwise
     * gives back the localId. For example, local -2 mapped to 57 returns 57, while a row still
     * holding albumId -2, or no row, returns -2.
     */
    public int findAlbumIdMatchingLocalId(int localId) {
        Album album = getAlbumInfoByLocalId(localId);
        if (album != null && album.getAlbumId() >= 0) {
            return album.getAlbumId();
        }
        
        return localId;
    }
    
    /**
     * Counts rows with a negative localId; the sort order has no effect on the count.
     */
    public int getLocalAlbumCount() {
        int albumCount = 0;
        String[] columns = new String[] {
                "localId" 
        };
        String selection = "localId" + "<0";
        String sortOrder = "localId" + " ASC";
        
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection, null, null, null, sortOrder);
            if (cursor != null) {
                albumCount = cursor.getCount();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return albumCount;
    }
    
    /**
     * Writes the new albumId onto every row with this localId and keeps localId, so lookups by
     * local id still find the row afterwards. Returns the number of rows changed.
     */
    public int updateAlbumIdWithRealId(int localId, int albumId) {
        int cnt = 0;
        
        ContentValues values = new ContentValues();
        values.put("albumId", albumId);
        
        String where = "localId" + "=?";
        String[] whereValues = new String[1];
        whereValues[0] = String.valueOf(localId);
        
        try {
            cnt = db.update(TABLE_NAME, values, where, whereValues);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return cnt;
    }
    
    /**
     * Ascending order puts the most negative local id first, and the result is one below it; for
     * stored ids -1, -2 and -5 it reads -5 and returns -6. Gaps are not reused. With no local
     * rows, or on failure, it returns -1.
     */
    public int getNextAvailableLocalIndex() {
        int localId = -1;
        
        String[] columns = new String[] {
                "localId" 
        };
        String selection = "localId" + "<0";
        String sortOrder = "localId" + " ASC";
        
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, selection, null, null, null, sortOrder);
            if (cursor != null) {
                // the first row holds the lowest local id; the next one goes below it
                if (cursor.moveToNext() == true) {
                    int idx = cursor.getInt(cursor.getColumnIndex("localId"));
                    if (idx < 0) {
                        localId = idx-1;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return localId;
    }
    
    /**
     * Deletes every album row, local ones included; photo rows are not touched here.
     */
    public void cleanAllAlbums() {
        String query = QUERY_CLEAN;
        try {
            db.execSQL(query);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes rows with localId zero or above and keeps the negative ones.
     */
    public void cleanDBExceptLocalAlbum() {
        String query = QUERY_CLEAN_EXCEPT_LOCAL;
        try {
            db.execSQL(query);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        
    }
}
