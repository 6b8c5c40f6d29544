/*
 * Builds the SQL that creates a fresh database as one array of statements, taking every table and
 * column name from Columns. DatabaseHelper.onCreate runs the statements in array order, so the
 * index on Tbl_Album is placed after that table's create statement. Keys differ by table: the
 * album, album-photo, album-user and feed child tables key on _id, friend and recommend on
 * userHash, feed on feedId, and the two upload tables on an autoincrement _id. Nothing here runs
 * on an existing database; schema changes there happen only through onUpgrade.
 */
package jp.quatenex.photoalbum.android.network.database;

import jp.quatenex.photoalbum.android.network.database.Columns.Album;
import jp.quatenex.photoalbum.android.network.database.Columns.AlbumPhoto;
import jp.quatenex.photoalbum.android.network.database.Columns.AlbumUser;
import jp.quatenex.photoalbum.android.network.database.Columns.Feed;
import jp.quatenex.photoalbum.android.network.database.Columns.FeedAlbum;
import jp.quatenex.photoalbum.android.network.database.Columns.FeedPhoto;
import jp.quatenex.photoalbum.android.network.database.Columns.FeedUser;
import jp.quatenex.photoalbum.android.network.database.Columns.Friend;
import jp.quatenex.photoalbum.android.network.database.Columns.Recommend;
import jp.quatenex.photoalbum.android.network.database.Columns.UploadAlbum;
import jp.quatenex.photoalbum.android.network.database.Columns.UploadAlbumDetail;

/**
 * creates table creation DDL statement
 * 
 */
public class Database {
    
    //Command to create album info table
    public static String[] getCreateAlbumInfoTableDDL() {
        // create album info table
        String[] stmts = new String[] {
                "create table " +
                	Columns.ALBUM_TABLE_NAME + // table name
                	" (_id INTEGER PRIMARY KEY, " + // column name - id
                	Album.LOCAL_ID + " INTEGER, " +
                	Album.ALBUM_ID + " INTEGER, " +
                	Album.ALBUM_NAME + " TEXT, " +
                	Album.MEMO + " TEXT, " +
                	Album.OPEN_TYPE + " INTEGER, " +
                	Album.PHOTO_COUNT + " INTEGER, " +
                	Album.SHARE_COUNT + " INTEGER, " +
                	Album.SHARE_USER_LIST + " TEXT, " +
                	Album.VISITED_USER_IMAGE_PATH_LIST + " TEXT, " +
                	Album.SORT_NO + " INTEGER, " +
                	Album.VISIT_COUNT + " INTEGER, " +
                	Album.LIKE_COUNT + " INTEGER, " +
                	Album.COMMENT_COUNT + " INTEGER, " +
                	Album.IMAGE_PATH + " TEXT, " +
                	Album.LAST_UPDATE_DTTM + " TEXT " +
                	") ",
                
            "create table " +
                    Columns.ALBUM_PHOTO_TABLE_NAME + // table name
                    " (_id INTEGER PRIMARY KEY, " + // column name - id
                    AlbumPhoto.ALBUM_ID + " INTEGER, " +
                    AlbumPhoto.PHOTO_ID + " INTEGER, " +
                    AlbumPhoto.MEMO + " STRING, " +
                    AlbumPhoto.FEEDBACK_COUNT + " INTEGER, " +
                    AlbumPhoto.IMAGE_PATH + " STRING, " +
                    AlbumPhoto.IMAGE_PATH_SAVED + " STRING, " +
                    AlbumPhoto.IMAGE_PATH_RESIZE + " STRING, " +
                    AlbumPhoto.ALREADY_LIKED + " STRING, " +
                    AlbumPhoto.SORT_NO + " INTEGER, " +
                    AlbumPhoto.IS_LOCAL + " STRING " +
                    ") ",
                    
            "create table " +
                    Columns.ALBUM_USER_TABLE_NAME + // table name
                    " (_id INTEGER PRIMARY KEY, " + // column name - id
                    AlbumUser.IMAGE_PATH + " STRING, " +
                    AlbumUser.USER_HASH + " STRING " +
                    ") ",
                    
            "CREATE INDEX album_info_master_index ON " + Columns.ALBUM_TABLE_NAME
                    + " (" + Album.ALBUM_ID + ", "
                    + Album.IMAGE_PATH + ")",
                    
            "create table " +
                    Columns.FRIEND_TABLE_NAME + // table name
                    " (_id INTEGER, " + // friend id
                    Friend.USER_HASH + " TEXT PRIMARY KEY, " +
                    Friend.USER_NICK + " TEXT, " +
                    Friend.IMAGE_PATH + " TEXT, " +
                    Friend.IMAGE_PATH_SAVED + " TEXT, " +
                    Friend.IMAGE_PATH_RESIZED + " TEXT, " +
                    Friend.RELATION_TYPE + " TEXT, " +
                    Friend.RELATION_CREATE_DTTM + " TEXT, " +
                    Friend.RELATION_UPDATE_DTTM + " LONG, " +
                    Friend.DELETE_FLAG + " INTEGER " +
                    ") ",
                    
            "create table " +
                    Columns.RECOMMEND_TABLE_NAME + // table name
                    " (_id INTEGER, " + // friend id
                    Recommend.USER_HASH + " TEXT PRIMARY KEY, " +
                    Recommend.USER_NICK + " TEXT, " +
                    Recommend.IMAGE_PATH + " TEXT, " +
                    Recommend.RELATION_TYPE + " TEXT, " +
                    Recommend.USER_RECOMMEND_SEQ + " LONG" +
                    ") ",
                    /* for feed data*/
           "create table " +
                    Columns.FEED_TABLE_NAME + // table name
                    " (_id INTEGER, " + // feed id
                    Feed.FEED_ID + " TEXT PRIMARY KEY, " +
                    Feed.FEED_SEQ + " TEXT, " +
                    Feed.ACTIVITY_TYPE + " INTEGER, " +
                    Feed.RECEIVED_USERHASH + " TEXT, " +
                    Feed.CREATE_DTTM + " TEXT, " +
                    Feed.UPDATE_DTTM + " TEXT, " +
                    Feed.DISPLAY_DTTM + " TEXT, " +
                    Feed.FEED_DATA_MESSAGE + " TEXT, " +
                    Feed.DELETE_FLAG + " INTEGER, " +
                    Feed.VALID_DTTM + " LONG " +
                    ") ",
                    
                    /* for feed data*/
            "create table " +
                    Columns.FEED_ALBUM_TABLE_NAME + // table name
                    " (_id INTEGER PRIMARY KEY, " +
                    FeedAlbum.ALBUM_ID + " INTEGER, " +
                    FeedAlbum.ALBUM_NAME + " TEXT, " +
                    FeedAlbum.ALBUM_USER_HASH + " TEXT, " +
                    FeedAlbum.ALBUM_FEED_ID + " TEXT NOT NULL, " +
                    " FOREIGN KEY (" + FeedAlbum.ALBUM_FEED_ID + ") REFERENCES " + Columns.FEED_TABLE_NAME + "(" + Feed.FEED_ID + " )" + 
                    ");",

                    /* for feed data*/
            "create table " +
                    Columns.FEED_PHOTO_TABLE_NAME + // table name
                    " (_id INTEGER PRIMARY KEY, " + // column name - id
                    FeedPhoto.PHOTO_ID + " INTEGER, " +
                    FeedPhoto.IMAGE_PATH + " TEXT, " +
                    FeedPhoto.PHOTO_NAME + " TEXT, " +
                    FeedPhoto.PHOTO_USER_HASH + " TEXT, " +
                    FeedPhoto.FEEDBACK_ID + " TEXT, " +
                    FeedPhoto.COMMENT + " TEXT, " +
                    FeedPhoto.PHOTO_FEED_ID + " TEXT NOT NULL, " +
                    " FOREIGN KEY (" + FeedPhoto.PHOTO_FEED_ID + ") REFERENCES " + Columns.FEED_TABLE_NAME + "(" 
                    + Feed.FEED_ID + " )" + 
                    ");",

                    /* for feed data*/            
            "create table " +
                    Columns.FEED_USER_TABLE_NAME + // table name
                    " (_id INTEGER PRIMARY KEY, " + // column name - id
                    FeedUser.USER_HASH + " TEXT, " +
                    FeedUser.IMAGE_PATH + " TEXT, " +
                    FeedUser.USER_NICK + " TEXT, " +
                    FeedUser.USER_FEED_ID + " TEXT NOT NULL, " +
                    " FOREIGN KEY (" + FeedUser.USER_FEED_ID + ") REFERENCES " + Columns.FEED_TABLE_NAME + "("
                    + Feed.FEED_ID + " )" + 
                    ");",
            
            "create table " +
                    Columns.UPLOAD_ALBUM_TABLE_NAME + // table name
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT , " + 
                    UploadAlbum.ALBUM_ID + " INTEGER NOT NULL, " +
                    UploadAlbum.ALBUM_NAME + " TEXT, " +
                    UploadAlbum.ALBUM_TOTAL_COUNT + " INTEGER, " +
                    UploadAlbum.ALBUM_CREATE_TIME + " INTEGER, " +
                    UploadAlbum.ALBUM_STATUS + " TEXT " + 
                    ") ",
            
            "create table " +
                    Columns.UPLOAD_ALBUM_DETAIL_TABLE_NAME + // table name
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT , " + // column name - id
                    UploadAlbumDetail.FILE_NAME + " TEXT, " +
                    UploadAlbumDetail.IMAGE_PATH + " TEXT, " +
                    UploadAlbumDetail.FILE_SIZE + " TEXT, " +
                    UploadAlbumDetail.FILE_STATUS + " TEXT, " +
                    UploadAlbumDetail.PHOTO_ID + " INTEGER, " +
                    UploadAlbumDetail.ALBUM_ID + " INTEGER" +
                    " REFERENCES " +
                    Columns.UPLOAD_ALBUM_TABLE_NAME + "(" + UploadAlbum.ALBUM_ID + ")" + 
                    ")",
        };
        
        // A new array is built on each call. Its first statement begins "create table Tbl_Album
        // (_id INTEGER PRIMARY KEY, localId INTEGER, albumId INTEGER, ...". A column added here
        // reaches only new installs, so existing databases need a matching ALTER in onUpgrade and
        // a higher DB_VERSION. SQLite accepts any type name and gives both LONG and STRING numeric
        // affinity.
        return stmts;
    }
}
