/*
 * Shared constants for the album screens. They are key strings with the value strings paired with
 * them, integer request and message codes, request name strings, the column names of a local album
 * row, and the file name for a serialized photo list.
 */
package jp.quatenex.photoalbum.android.myalbum.util;

public class MyAlbumConstFields {
	public static final String KEY_FOLDER_LIST_SELECT_INDEX = "FolderListSelectIndex";
	public static final String KEY_EDIT_ALBUM_OBJ = "EditAlbumObj";
	public static final String KEY_FRIEND_COUNT = "FriendCount";
	public static final String KEY_ALBUM_NAME = "AlbumName";
	public static final String KEY_ALBUM_ID = "AlbumID";
	public static final String KEY_ALBUM = "Album";
	public static final String KEY_PHOTO_PATHS = "PhotoPaths";
	public static final String KEY_IS_FROM_NEWALBUM = "IsFromNewAlbum";
	public static final String KEY_ALBUM_EDIT_TYPE = "AlbumEditType";
	public static final String KEY_ALBUM_EDIT_OBJ = "AlbumEditId";
	/**
	 * Value strings that tell a deleted album apart from an updated one.
	 */
	public static final String VALUE_EDIT_ALBUM_DELETED = "val_album_deleted";
	public static final String VALUE_EDIT_ALBUM_UPDATED = "val_album_updated";
	public static final String KEY_NEW_ALBUM_TYPE = "NewAlbumType";
	/**
	 * The two values of KEY_NEW_ALBUM_TYPE, for adding an album or editing one.
	 */
	public static final String VALUE_NEW_ALBUM_TYPE_ADD = "Add";
	public static final String VALUE_NEW_ALBUM_TYPE_EDIT = "Edit";
	public static final String KEY_KILL_SELF = "KillSelf";
	public static final String KEY_CHECKED_USERS = "CheckedUsers";
	public static final int MAX_SHARED_FRIEND_COUNT = 300;
	/**
	 * Request codes 1 to 3 are distinct, so results for adding photos, the gallery and the gallery
	 * picker can be told apart.
	 */
	public static final int REQ_CODE_ADD_PHOTOS = 1;
	public static final int REQ_CODE_GALLERY = 2;
	public static final int REQ_CODE_GALLERY_PICKER = 3;

	/**
	 * Name strings for saving an album with or without photos, listing share users, deleting and
	 * updating.
	 */
	public static final String GET_SAVE_ALBUM_WITHOUT_PHOTOS = "saveAlbumWithoutPhotos";
	public static final String GET_SAVE_ALBUM_WITH_PHOTOS = "saveAlbumWithPhotos";
	public static final String GET_ALBUM_SHAREUSER_LIST = "getAlbumShareuserList";
	public static final String REQ_ALBUM_DEL = "requestAlbumDel";
	public static final String REQ_ALBUM_UPDATE = "requestAlbumUpdate";
	
	public static final int FRIEND_LIST_REQUEST = 0;
	/**
	 * Column names of a local album row, in this order: id, name, memo, open type and share user
	 * list.
	 */
	public static final String[] LOCAL_ALBUM_PROJECTION = { "localId", "albumName", "memo", "openType", "shareUserList" };
	public static final String PHOTO_LIST_SERIALIZED_FILE_NAME = "serialized_photo_list.dat";
	
	/**
	 * Message codes 0 and 1, distinct from each other.
	 */
	public static final int MSG_REQUEST_ALBUM_LIST = 0;
	public static final int MSG_REQUEST_EXECUTING_TASK_QUEUE = 1;
	
}
