/*
 * Drives the gallery picker and the gallery screen under Robolectric over photos that Device
 * writes into freshly emptied, mounted storage and scans into the media store. Each test adds
 * photos, opens the picker as the album page does for album 7, waits for the folder list to
 * settle, then reads adapter rows and clicks. The last test carries the chosen photos through the
 * gallery's result back to the picker and checks the intent the picker then starts for the upload
 * screen.
 */
package jp.quatenex.photoalbum.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.gallery.activity.GalleryActivity;
import jp.quatenex.photoalbum.android.gallery.activity.GalleryPickerActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.UploadPhotosActivity;
import jp.quatenex.photoalbum.android.network.model.Album;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void setUp() throws Exception {
		// Storage is wiped and remounted before every test, so no photo from an earlier test
		// reaches the media store; the returned provider is not needed here.
		Device.storage();
	}

	@Test
	public void pickerListsCameraAllImagesAndEachFolderWithCountAndThumbnail() throws Exception {
		// Each photo gets a modification time one minute later than the one before, so b is newer
		// than a and c is the newest.
		Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		Device.photo("DCIM/Camera", "b.jpg", 80, 60);
		Device.photo("Pictures/Trip", "c.jpg", 60, 80);

		ListView folders = folders(openPicker());

		// The camera folder leads, then All photos with the total of all three, then every other
		// folder with its own count.
		assertEquals(Arrays.asList("Camera 2", "All photos 3", "Trip 1"),
				Arrays.asList(folder(folders, 0), folder(folders, 1), folder(folders, 2)));
		for (int i = 0; i < 3; i++) {
			// A row built with no view to recycle must carry a loaded bitmap; any other drawable
			// fails the cast.
			ImageView icon = folders.getAdapter().getView(i, null, folders).findViewById(R.id.folder_icon);
			assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() > 0);
		}
	}

	@Test
	public void pickerListsAllImagesOnlyWhenTheyAreMoreThanTheCamerasOnes() throws Exception {
		Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		Device.photo("DCIM/Camera", "b.jpg", 80, 60);

		ListView folders = folders(openPicker());

		// All photos would count the same 2 as the camera folder, so it is left out and one entry
		// remains.
		assertEquals(1, folders.getAdapter().getCount());
		assertEquals("Camera 2", folder(folders, 0));
	}

	@Test
	public void pickerWithoutPhotosSaysSoAndCloses() throws Exception {
		GalleryPickerActivity picker = openPicker();
		// The no-photo alert is shown only after the media store has been read, so the test waits
		// for it to exist.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.alert_no_photo_title), Shadows.shadowOf(dialog).getTitle().toString());
		assertEquals(text(R.string.alert_no_photo_message), Shadows.shadowOf(dialog).getMessage().toString());

		// Pressing OK finishes the picker; the idle lets the posted work run before finishing is
		// checked.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void galleryChoosesPhotosOfAFolderRefusingTenMegabytesAndHandsThemToTheUpload() throws Exception {
		File a = Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		File b = Device.photo("DCIM/Camera", "b.jpg", 80, 60);
		// big is written unscanned and grown to exactly 10 * 1024 * 1024 = 10485760 bytes first,
		// so the scan records that size and the gallery refuses a file at exactly the limit.
		File big = Device.take("DCIM/Camera", "big.jpg", 80, 60);
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			file.setLength(10 * 1024 * 1024);
		}
		Device.scan(big);
		GalleryPickerActivity picker = openPicker();
		ListView folders = folders(picker);
		// Position 0 is the camera folder, which the picker opens in the gallery for a result.
		folders.performItemClick(null, 0, 0);
		GalleryActivity gallery = Device.startForResult(picker);
		TextView photoCount = gallery.findViewById(R.id.npa_myalbum_gallery_footer_textview);
		// The footer stays empty until the folder's photos are loaded.
		Host.idleUntil(() -> photoCount.getText().length() > 0);
		assertEquals("3 photos", photoCount.getText().toString());

		// Newest first: big, b, a.
		ListView grid = gallery.findViewById(R.id.uploadSelectGrid);
		// Index 1 is b and index 2 is a; four to a row, index 2 is cell 2 of row 0.
		Device.galleryPhoto(grid, 1).performClick();
		Device.galleryPhoto(grid, 2).performClick();
		TextView count = gallery.findViewById(R.id.uploadSelectButton_count);
		assertEquals("(2)", count.getText().toString());
		assertTrue(gallery.findViewById(R.id.uploadSelectButton).isEnabled());
		// Choosing big shows the size alert instead of selecting it, so the count stays at two.
		Device.galleryPhoto(grid, 0).performClick();
		assertEquals(text(R.string.alert_over_image_size),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("(2)", count.getText().toString());

		gallery.findViewById(R.id.uploadSelectButton).performClick();
		assertTrue(gallery.isFinishing());
		Device.returnResult(gallery, picker);
		ShadowActivity.IntentForResult upload = Shadows.shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(UploadPhotosActivity.class.getName(), upload.intent.getComponent().getClassName());
		// The paths follow the order of choosing, b before a, not the order in the grid.
		assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()),
				upload.intent.getStringArrayListExtra("PhotoPaths"));
		assertEquals(7, ((Album) upload.intent.getParcelableExtra("Album")).getAlbumId());
		// The default is true, so false proves the picker forwarded the album page's extra.
		assertFalse(upload.intent.getBooleanExtra("IsFromNewAlbum", true));
	}

	/** The picker as the album page opens it to add photos to album 7. */
	private static GalleryPickerActivity openPicker() {
		Album album = new Album();
		album.setAlbumId(7);
		album.setAlbumName("Summer");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPickerActivity.class)
				.putExtra("Album", album).putExtra("IsFromNewAlbum", false);
		return Robolectric.buildActivity(GalleryPickerActivity.class, intent).setup().get();
	}

	/** The picker's folder list once every entry has its thumbnail and count. */
	private static ListView folders(GalleryPickerActivity picker) throws Exception {
		ListView folders = picker.findViewById(R.id.folderListView);
		// Only finished when there is at least one entry and every row's count text is filled;
		// with no photos this never holds.
		Host.idleUntil(() -> {
			int n = folders.getAdapter().getCount();
			for (int i = 0; i < n; i++) {
				TextView count = folders.getAdapter().getView(i, null, folders).findViewById(R.id.folder_count);
				if (count.getText().length() == 0) {
					return false;
				}
			}
			return n > 0;
		});
		return folders;
	}

	/**
	 * Joins a row's name and count, for example "Camera 2".
	 */
	private static String folder(ListView folders, int position) {
		View view = folders.getAdapter().getView(position, null, folders);
		return ((TextView) view.findViewById(R.id.folder_name)).getText() + " "
				+ ((TextView) view.findViewById(R.id.folder_count)).getText();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
