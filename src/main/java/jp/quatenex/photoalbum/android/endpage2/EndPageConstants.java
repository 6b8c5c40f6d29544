/*
 * Constants shared by the end-page code: a request code, string keys, and bit flags for
 * neighbouring positions.
 */
package jp.quatenex.photoalbum.android.endpage2;

public interface EndPageConstants {
	public static final int REQUEST_CODE_EMAIL = 100;

	public static final String ALBUM_ID = "albumId";
	public static final String PHOTO_ID = "photoId";
	public static final String PHOTO_LIST = "photoList";
	public static final String PHOTO_OWNER_HASH = "photoOwnerHash";
	public static final String CURRENT_POSITION = "currentPosition";
	public static final String PHOTO = "photo";
	public static final String INDEX = "index";

	/**
	 * PREV_VALUE, CURRENT_VALUE and NEXT_VALUE are the single bits 1, 2 and 4, so ALL_VALUE (7)
	 * equals their bitwise OR and any mix of them can be combined and tested with bit masks.
	 */
	public static final int PREV_VALUE = 1;
	public static final int CURRENT_VALUE = 2;
	public static final int NEXT_VALUE = 4;
	public static final int ALL_VALUE = 7;

}
