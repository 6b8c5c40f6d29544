/*
 * Holds string constants shared across the app; PROJECT_ID is passed to the crash reporter setup.
 */
package jp.quatenex.photoalbum.android;

public final class PhotoAlbumConstFields {

    public PhotoAlbumConstFields() {
        throw new IllegalStateException("only for const fields");
    }

    public static final String PROJECT_ID = "photoalbum-android";

    public static final String POPUP_NOTICE_APP_ID = "photoalbum";
}
