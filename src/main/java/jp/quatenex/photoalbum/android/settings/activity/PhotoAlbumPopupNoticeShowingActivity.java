/*
 * An empty subclass of the shared popup notice activity that adds no behavior of its own.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import jp.quatenex.common.android.popupnotice.PopupNoticeShowingActivity;

public class PhotoAlbumPopupNoticeShowingActivity extends PopupNoticeShowingActivity {

}
