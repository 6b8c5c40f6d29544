/*
 * Holds the table and column name strings that Database uses to build the schema and
 * DatabaseHelper uses to upgrade it, with one nested class per table. Most nested classes
 * implement BaseColumns, so they also carry its _ID name, which matches the literal _id column
 * that Database declares in every table. UploadAlbum and UploadAlbumDetail do not; they declare ID
 * themselves and use snake_case names. The same column string, such as imagePath, recurs across
 * classes and only has to be unique within its own table.
 */
package jp.quatenex.photoalbum.android.network.database;

import android.provider.BaseColumns;

//Naver Photo Album DB Column
public final class Columns {

    // constants
    public static final String ALBUM_TABLE_NAME = "Tbl_Album";
    /**
     * Database creates each table under these names, and onUpgrade only adds columns. A renamed
     * constant therefore names a new table on fresh installs, while an upgraded database keeps the
     * old one.
     */
    public static final String ALBUM_PHOTO_TABLE_NAME = "Tbl_Album_Photo";
    public static final String ALBUM_USER_TABLE_NAME = "Tbl_Album_User";
    public static final String FRIEND_TABLE_NAME = "Tbl_Friend_Info";
    public static final String RECOMMEND_TABLE_NAME = "Tbl_Recommend_Info";
    public static final String FEED_TABLE_NAME = "Tbl_Feed_Info";
    /**
     * Rows of these three tables each point at one Tbl_Feed_Info row through a NOT NULL text
     * column declared as a foreign key to feedId.
     */
    public static final String FEED_ALBUM_TABLE_NAME = "Tbl_Feed_Album_Info";
    public static final String FEED_PHOTO_TABLE_NAME = "Tbl_Feed_Photo_Info";
    public static final String FEED_USER_TABLE_NAME = "Tbl_Feed_User_Info";
    /**
     * Each detail row's album_id is declared to reference album_id in Tbl_Upload_Album, not that
     * table's autoincrement _id.
     */
    public static final String UPLOAD_ALBUM_TABLE_NAME = "Tbl_Upload_Album_Info";
    public static final String UPLOAD_ALBUM_DETAIL_TABLE_NAME = "Tbl_Upload_Album_Detail_Info";

    /**
     * A fresh database has these columns in the order Database lists them. An upgraded one has the
     * version-2 and version-3 columns at the end, so reads must find columns by name, not by
     * position.
     */
    public static class Album implements BaseColumns {
        public static final String LOCAL_ID = "localId";
        public static final String ALBUM_ID = "albumId";
        public static final String ALBUM_NAME = "albumName";
        public static final String MEMO = "memo";
        public static final String OPEN_TYPE = "openType";
        public static final String SHARE_COUNT = "shareCount";
        public static final String SHARE_USER_LIST = "shareUserList";
        public static final String SORT_NO = "sortNo";
        /**
         * onUpgrade adds this column to album tables from version 1 (as TEXT), and SORT_NO to those
         * from version 1 or 2 (as INTEGER), at the end of the table.
         */
        public static final String VISITED_USER_IMAGE_PATH_LIST = "visitedUserImagePathList";
        public static final String PHOTO_COUNT = "photoCount";
        public static final String VISIT_COUNT = "visitCount";
        public static final String LIKE_COUNT = "likeCount";
        public static final String COMMENT_COUNT = "commentCount";
        /**
         * Database indexes this column together with ALBUM_ID in album_info_master_index.
         */
        public static final String IMAGE_PATH = "imagePath";
        public static final String LAST_UPDATE_DTTM = "lastUpdateDttm";
    }

    /**
     * Database declares MEMO, the three image paths, ALREADY_LIKED and IS_LOCAL as STRING. SQLite
     * gives that type name numeric affinity, so a stored value such as "1" comes back as the
     * integer 1.
     */
    public static class AlbumPhoto implements BaseColumns {
        public static final String ALBUM_ID = "albumId";
        public static final String PHOTO_ID = "photoId";
        public static final String MEMO = "memo";
        public static final String FEEDBACK_COUNT = "feedbackCount";
        public static final String IMAGE_PATH = "imagePath";
        public static final String IMAGE_PATH_SAVED = "imagePathSaved";
        public static final String IMAGE_PATH_RESIZE = "imagePathResize";
        public static final String ALREADY_LIKED = "alreadyLiked";
        /**
         * onUpgrade adds this column to Tbl_Album_Photo as INTEGER when the stored version is 1 or
         * 2. Fresh databases get it from the create statement.
         */
        public static final String SORT_NO = "sortNo";
        public static final String IS_LOCAL = "isLocal";
    }

    public static class AlbumUser implements BaseColumns {
        public static final String IMAGE_PATH = "imagePath";
        public static final String USER_HASH = "userHash";
    }

    /**
     * userHash, not _id, is this table's primary key. _id is a plain INTEGER, so inserting a
     * second row with the same userHash fails.
     */
    public static final class Friend implements BaseColumns {
        public static final String USER_HASH = "userHash";
        public static final String USER_NICK = "userNick";
        public static final String IMAGE_PATH = "imagePath";
        public static final String IMAGE_PATH_SAVED = "imagePathSaved";
        public static final String IMAGE_PATH_RESIZED = "imagePathResized";
        public static final String RELATION_TYPE = "relationType";
        public static final String RELATION_CREATE_DTTM = "relationCreateDttm";
        /**
         * Declared LONG while RELATION_CREATE_DTTM is TEXT, so the two timestamps are stored with
         * different affinities.
         */
        public static final String RELATION_UPDATE_DTTM = "relationUpdateDttm";
        public static final String DELETE_FLAG = "deleteFlag";
    }

    /**
     * As in Friend, userHash is the primary key and _id is an ordinary column.
     */
    public static final class Recommend implements BaseColumns {
        public static final String USER_HASH = "userHash";
        public static final String USER_NICK = "userNick";
        public static final String IMAGE_PATH = "imagePath";
        public static final String RELATION_TYPE = "relationType";
        public static final String USER_RECOMMEND_SEQ = "userRecommendSeq";
        public static final String DELETE_FLAG = "deleteFlag";
    }

    /**
     * FEED_ID is the text primary key that the three feed child tables reference. Two constant
     * names differ from their column names: FEED_DATA_MESSAGE is stored as message and
     * RECEIVED_USERHASH as receiveUserHash.
     */
    public static final class Feed implements BaseColumns {
        public static final String FEED_ID = "feedId";
        public static final String FEED_SEQ = "feedSeq";
        public static final String ACTIVITY_TYPE = "activityType";
        public static final String CREATE_DTTM = "createDttm";
        public static final String UPDATE_DTTM = "updateDttm";
        public static final String DISPLAY_DTTM = "displayDttm";
        public static final String DELETE_FLAG = "deleteFlag";
        public static final String FEED_DATA_MESSAGE = "message";        
        public static final String RECEIVED_USERHASH = "receiveUserHash";
        public static final String VALID_DTTM = "validDttm";
    }

    public static final class FeedAlbum implements BaseColumns {
        public static final String ALBUM_FEED_ID = "albumFeedId";
        public static final String ALBUM_USER_HASH = "albumUserHash";
        public static final String ALBUM_ID = "albumId";
        public static final String ALBUM_NAME = "albumName";
    }

    public static final class FeedPhoto implements BaseColumns {
        public static final String PHOTO_FEED_ID = "photoFeedId";
        public static final String PHOTO_ID = "photoId";
        public static final String IMAGE_PATH = "imagePath";
        public static final String PHOTO_NAME = "photoName";
        public static final String PHOTO_USER_HASH = "photoUserHash";
        public static final String FEEDBACK_ID = "feedbackId";
        public static final String COMMENT = "comment";
    }

    public static final class FeedUser implements BaseColumns {
        public static final String USER_FEED_ID = "userFeedId";
        public static final String USER_HASH = "userHash";
        public static final String USER_NICK = "userNick";
        public static final String IMAGE_PATH = "imagePath";
    }

    /**
     * Does not implement BaseColumns, so ID supplies the _id name, which Database declares INTEGER
     * PRIMARY KEY AUTOINCREMENT. ALBUM_ID is NOT NULL here.
     */
    public static final class UploadAlbum {
        public static final String ID = "_id";
        public static final String ALBUM_ID = "album_id";
        public static final String ALBUM_NAME = "album_name";
        public static final String ALBUM_TOTAL_COUNT = "album_total_count";
        public static final String ALBUM_CREATE_TIME = "create_time";
        public static final String ALBUM_STATUS = "album_status";
    }

    public static final class UploadAlbumDetail {
        public static final String ID = "_id";
        public static final String FILE_NAME = "file_name";
        public static final String FILE_STATUS = "file_status";
        public static final String FILE_SIZE = "file_size";
        public static final String ALBUM_ID = "album_id";
        public static final String PHOTO_ID = "photo_id";
        public static final String IMAGE_PATH = "image_path";
    }
}
