/*
 * Keeps one process-wide connection to npa.db. getInstance builds the helper once, and its
 * constructor opens the database, which makes SQLiteOpenHelper run onCreate for a new file or
 * onUpgrade when the stored version is below DB_VERSION. getWritableDatabase then returns that
 * same connection on every call, and close leaves it open. The transaction methods act on that
 * connection and only begin a transaction when none is active.
 */
package jp.quatenex.photoalbum.android.network.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import jp.quatenex.photoalbum.android.common.log.Logger;

/**
 * NaverPhotoAlbum DB Helper
 * 
 * database initialization and version management
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    
    public static final String DB_NAME = "npa.db";
    
    //DB Version
    public static final int DB_VERSION = 3;
    
    private static DatabaseHelper sTheInstance = null;
    
    private SQLiteDatabase mSQLiteDatabase = null;
    
    private DatabaseHelper(Context context) throws SQLiteException {
        super(context, DB_NAME, null, DB_VERSION);
        
        // Calls the superclass because the override below returns this field, which is still null
        // at this point.
        mSQLiteDatabase = super.getWritableDatabase();
    }
    
    /**
     * The context is used only on the first call, and synchronization keeps two threads from
     * building two helpers.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if(sTheInstance == null){
            sTheInstance = new DatabaseHelper(context);
        }
        return sTheInstance;
    }
    
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("DatabaseHelper", "onCreate");
        // create album info table
        String[][] stmts = new String[][] {        
                Database.getCreateAlbumInfoTableDDL(),
                };
        
        // Runs each statement with execSQL in array order. If any statement throws, the exception
        // leaves onCreate.
        for (int i = 0; i < stmts.length; i++)
            for (int j = 0; j < stmts[i].length; j++)
                db.execSQL(stmts[i][j]);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("DatabaseHelper", "onUpgrade");
        
        // SQLite appends new columns at the end of the table
        final String MODIFY_COLUMN_SQL = 
            "ALTER TABLE %1$s ADD %2$s TEXT;";
        final String MODIFY_INT_COLUMN_SQL = 
            "ALTER TABLE %1$s ADD %2$s INTEGER;";
        
        // With no break after case 1, a database at version 1 gets the TEXT column and then both
        // INTEGER columns. A database at version 2 gets only the INTEGER columns, such as "ALTER
        // TABLE Tbl_Album ADD sortNo INTEGER;". Any other old version changes nothing.
        switch( oldVersion){
        case 1 :
            db.execSQL(String.format(MODIFY_COLUMN_SQL, Columns.ALBUM_TABLE_NAME, Columns.Album.VISITED_USER_IMAGE_PATH_LIST,
                    Columns.Album.SHARE_USER_LIST));
        case 2 :
            db.execSQL(String.format(MODIFY_INT_COLUMN_SQL, Columns.ALBUM_TABLE_NAME, Columns.Album.SORT_NO, Columns.Album.VISITED_USER_IMAGE_PATH_LIST));
            db.execSQL(String.format(MODIFY_INT_COLUMN_SQL, Columns.ALBUM_PHOTO_TABLE_NAME, Columns.AlbumPhoto.SORT_NO, Columns.AlbumPhoto.ALREADY_LIKED));
            break;
        }
    }
    
    public synchronized SQLiteDatabase getWritableDatabase() {
        return mSQLiteDatabase;
    }
    
    /**
     * Has an empty body, so the shared connection stays open for later getInstance callers.
     */
    public void close() {
    }

    /**
     * begin transaction
     * 
     * @throws SQLiteException
     *             exception while calling beginTransaction
     */
    public void beginTransaction() throws SQLiteException {
        try {
            // Because a begin inside an open transaction is skipped, nested begin/end pairs
            // collapse into one transaction, and the first endTransaction ends it.
            if (!mSQLiteDatabase.inTransaction())
                mSQLiteDatabase.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is only printed; callers receive a new SQLiteException with a
            // fixed message.
            throw new SQLiteException("Exception in beginTransaction");
        }
    }
    
    /**
     * sets the transaction successful
     * 
     * @throws SQLiteException
     *             exception while calling setTransactionSuccessful
     */
    public void setTransactionSuccessful() throws SQLiteException {
        try {
            // When no transaction is active, nothing is marked and the method returns quietly.
            if (mSQLiteDatabase.inTransaction())
                mSQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteException("Exception in setTransactionSuccessful");
        }
    }

    /**
     * ends transaction
     * 
     * @throws SQLiteException
     *             exception while calling endTransaction
     */
    public void endTransaction() throws SQLiteException {
        try {
            // The first call ends the open transaction. Further calls find none active and do
            // nothing.
            if (mSQLiteDatabase.inTransaction())
                mSQLiteDatabase.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteException("Exception in endTransaction");
        }
    }

}
