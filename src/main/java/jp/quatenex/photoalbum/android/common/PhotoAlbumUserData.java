/*
 * Static save and restore hooks for instance state; neither method reads or writes the given
 * Bundle.
 */
package jp.quatenex.photoalbum.android.common;

import android.os.Bundle;

public class PhotoAlbumUserData {
    public static void onSaveInstanceState(Bundle outState) {
    }
    
    public static void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
