/*
 * Runs photo uploads end to end under Robolectric: photos from Device are chosen through the
 * picker and the gallery, or handed straight to the upload screen, and the app sends them to the
 * AlbumServer held in StandIns, whose album records the tests then read. setUp gives each test
 * empty storage, the StandIns from Host and a signed-in account, and tearDown waits for upload
 * threads so none runs into the next test. Failures are made by ending the server session or
 * dropping the network; recovery comes from signing in again and opening upload status, from a
 * reconnect, or from a restart with a new uploader. watch and previews record what the screens
 * show over time, so tests check sequences as well as end states.
 */
package jp.quatenex.photoalbum.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.gallery.activity.GalleryActivity;
import jp.quatenex.photoalbum.android.gallery.activity.GalleryPickerActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.NewAlbumActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoListActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.UploadPhotosActivity;
import jp.quatenex.photoalbum.android.myalbum.adapter.PhotoListAdapter;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumConstFields;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumDAO;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumPhotoDAO;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.upload.UploadStatus;
import jp.quatenex.photoalbum.android.settings.activity.SettingsImageQualityActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsUploadStatusActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsUploadStatusDetailActivity;
import standin.Accounts;
import standin.AlbumServer;
import standin.MediaStoreProvider;
import standin.SignInServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/**
	 * The monitor choose locks while the upload screen starts; the provider holds its copy back
	 * while the lock is held.
	 */
	private MediaStoreProvider mediaStore;
	private StandIns standIns;
	private Accounts.Account account;

	@Before
	public void setUp() throws Exception {
		// Storage comes first so the media store exists before the app touches it; signing in last
		// fills account, which album needs for the owner hash.
		mediaStore = Device.storage();
		standIns = Host.standIns();
		signIn();
	}

	@After
	public void tearDown() throws Exception {
		// Joins each thread named UploadThread for up to 20 seconds.
		Device.endUploads();
	}

	@Test
	public void photosAddedOnTheAlbumPageAreCopiedThenUploadedWithTheStatusBarFollowing() throws Exception {
		// b is taken after a, so in the gallery b is index 0 and a is index 1.
		Device.photo("DCIM/Camera", "a.jpg", 160, 120);
		Device.photo("DCIM/Camera", "b.jpg", 120, 160);
		AlbumServer.Album summer = album("Summer");
		PhotoListActivity albumPage = openAlbumPage(summer);
		// Watching starts before the upload, so the first status text is caught too.
		List<String> seen = watch(albumPage.findViewById(R.id.npa_albumview_status_text));

		// The add photos menu starts the picker for a result from the album page.
		Shadows.shadowOf(albumPage).clickMenuItem(R.id.npa_albumview_menu_add_photos);
		GalleryPickerActivity picker = Device.startForResult(albumPage);
		// Chooses b first, then a.
		UploadPhotosActivity upload = choose(picker, 0, 1);
		// Each photo's preview is its media store thumbnail (96x96 at most), b's first.
		List<Bitmap> previews = previews(upload);
		assertEquals(2, previews.size());
		// Scaled to fit 96x96 keeping the aspect ratio: b at 120x160 becomes 120*96/160 = 72 by
		// 96, and a at 160x120 becomes 96 by 72.
		assertPreview(previews.get(0), "b.jpg", 72, 96);
		assertPreview(previews.get(1), "a.jpg", 96, 72);
		// The copies wait in the album as local photos.
		List<String> copies = new ArrayList<String>();
		for (AlbumDetail.Photo photo : new MyAlbumPhotoDAO(RuntimeEnvironment.getApplication()).getPhotoList(summer.albumId)) {
			assertTrue(photo.isLocal());
			// Copies are named with a leading number and "___"; stripping that leaves the original
			// name, and sorting makes the check independent of order.
			copies.add(new File(photo.getImagePath()).getName().replaceFirst("^\\d+___", ""));
		}
		Collections.sort(copies);
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), copies);
		// Results go back one screen at a time, as the platform would deliver them: upload to
		// picker, then picker to album page.
		Device.returnResult(upload, picker);
		Device.returnResult(picker, albumPage);

		String complete = albumPage.getString(R.string.npa_albumview_status_upload_complete);
		Host.idleUntil(() -> seen.contains(complete));
		assertEquals("2 photos waiting to upload", seen.get(0));
		assertEquals(complete, seen.get(seen.size() - 1));
		// Every text between the first and the last must be a progress line of the form "Uploading
		// 0 of 2" or "Uploading 1 of 2".
		for (String uploading : seen.subList(1, seen.size() - 1)) {
			assertTrue(uploading, uploading.matches("Uploading [01] of 2"));
		}
		// b was chosen first; the newest photo comes first.
		assertEquals(2, summer.photos.size());
		// a is 160x120, so a sits first on the server, having been uploaded after b.
		assertEquals("160x120", size(summer.photos.get(0).image));
		assertEquals("120x160", size(summer.photos.get(1).image));
		// The local copies give way to the photos from the server.
		List<Integer> uploaded = Arrays.asList(summer.photos.get(0).photoId, summer.photos.get(1).photoId);
		// Compared in order, so the page must show exactly the server's photos as the server lists
		// them.
		Host.idleUntil(() -> uploaded.equals(shownIds(albumPage)));
	}

	@Test
	public void aNewAlbumWithPhotosAddedNowIsMadeOnTheServerDuringTheUploadAndTakesItsId() throws Exception {
		Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		// newAlbumWithPhotosNow saves the title and picks "add photos now", which starts the
		// picker for a result.
		NewAlbumActivity newAlbum = newAlbumWithPhotosNow("Trip");
		GalleryPickerActivity picker = Device.startForResult(newAlbum);
		UploadPhotosActivity upload = choose(picker, 0);
		Host.idleUntil(upload::isFinishing);
		// Exactly one album now exists on the server, made while the upload screen was open.
		assertEquals(1, standIns.album.albums.size());
		AlbumServer.Album trip = standIns.album.albums.values().iterator().next();
		assertEquals("Trip", trip.albumName);
		MyAlbumDAO albums = new MyAlbumDAO(upload);
		// The database holds the album under the server's id, and no device-only album remains.
		assertEquals("Trip", albums.getAlbumInfo(trip.albumId).getAlbumName());
		assertEquals(1, new MyAlbumPhotoDAO(upload).getPhotoList(trip.albumId).size());
		assertNull(albums.getLocalAlbum(MyAlbumConstFields.LOCAL_ALBUM_PROJECTION));
		Device.returnResult(upload, picker);
		Device.returnResult(picker, newAlbum);
		// The new album screen receives OK once the results have been passed back along the chain.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(newAlbum).getResultCode());

		Host.idleUntil(() -> trip.photos.size() == 1);
		assertEquals("80x60", size(trip.photos.get(0).image));
	}

	@Test
	public void aNewAlbumTheServerRefusesStaysOnTheDeviceWithItsPhotosWaiting() throws Exception {
		Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		// With the session ended before saving, the server refuses to make the album.
		expireSession();
		UploadPhotosActivity upload = choose(Device.startForResult(newAlbumWithPhotosNow("Trip")), 0);
		Host.idleUntil(upload::isFinishing);
		assertTrue(standIns.album.albums.isEmpty());
		Album local = new MyAlbumDAO(upload).getLocalAlbum(null);
		assertEquals("Trip", local.getAlbumName());
		// A negative id marks an album that exists only on the device.
		assertTrue(local.getAlbumId() < 0);
		assertTrue(new MyAlbumPhotoDAO(upload).getPhotoList(local.getAlbumId()).get(0).isLocal());
		// The upload waits for the album to exist on the server.
		assertEquals(UploadStatus.READY, FileUploader.getInstance().getAlbumUploadInfo(local.getAlbumId()).getStatus());
	}

	@Test
	public void anEmptyPhotoFileIsPassedOverAndTheOthersUpload() throws Exception {
		File a = Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		// broken is taken but never scanned, so it only reaches the upload through the path list
		// below.
		File broken = Device.take("DCIM/Camera", "broken.jpg", 80, 60);
		// A picture the camera failed to write.
		Files.write(broken.toPath(), new byte[0]);
		AlbumServer.Album summer = album("Summer");
		PhotoListActivity albumPage = openAlbumPage(summer);
		List<String> seen = watch(albumPage.findViewById(R.id.npa_albumview_status_text));

		// broken is handed in before a, so the upload has to pass over it to reach a.
		upload(summer, broken, a);
		String complete = albumPage.getString(R.string.npa_albumview_status_upload_complete);
		Host.idleUntil(() -> seen.contains(complete));
		// Only a reaches the server.
		assertEquals(1, summer.photos.size());
		assertEquals("80x60", size(summer.photos.get(0).image));
	}

	@Test
	public void aPhotoTooBigToCopyIsPassedOverAndTheAlbumCountsAndShowsTheOthers() throws Exception {
		Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		// big is taken after a, so big is gallery index 0 and a is index 1.
		File big = Device.photo("DCIM/Camera", "big.jpg", 60, 80);
		// Saved again over 10 MB after the media scanner saw it, so the gallery still lets it be chosen.
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// 11 << 20 is 11 * 1048576 = 11534336 bytes.
			file.setLength(11 << 20);
		}
		// Chooses a first, then big.
		UploadPhotosActivity upload = choose(Device.startForResult(newAlbumWithPhotosNow("Trip")), 1, 0);
		Host.idleUntil(upload::isFinishing);
		AlbumServer.Album trip = standIns.album.albums.values().iterator().next();
		Album album = new MyAlbumDAO(upload).getAlbumInfo(trip.albumId);
		// The album counts only a, and its cover image is a's copy.
		assertEquals(1, album.getPhotoCount());
		assertTrue(album.getImagePath().endsWith("___a.jpg"));
		assertEquals(1, new MyAlbumPhotoDAO(upload).getPhotoList(trip.albumId).size());

		Host.idleUntil(() -> trip.photos.size() == 1);
		assertEquals("80x60", size(trip.photos.get(0).image));
	}

	@Test
	public void anUploadTheServerRefusesStopsAndARetryFromUploadStatusFinishesIt() throws Exception {
		File a = Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		File b = Device.photo("DCIM/Camera", "b.jpg", 80, 60);
		AlbumServer.Album summer = album("Summer");
		PhotoListActivity albumPage = openAlbumPage(summer);
		List<String> seen = watch(albumPage.findViewById(R.id.npa_albumview_status_text));
		// Ending the session after the page opens makes the upload's requests fail.
		expireSession();

		upload(summer, a, b);
		// The status bar reports the stop with none of the two photos sent.
		Host.idleUntil(() -> seen.contains("Upload stopped (0 of 2)"));
		assertTrue(summer.photos.isEmpty());

		signIn();
		// Opening upload status with a valid session again is enough to restart the stopped
		// upload, as the wait below shows.
		Robolectric.buildActivity(SettingsUploadStatusActivity.class).setup();
		String complete = albumPage.getString(R.string.npa_albumview_status_upload_complete);
		Host.idleUntil(() -> seen.contains(complete));
		assertEquals(2, summer.photos.size());
	}

	@Test
	public void uploadStatusShowsEachAlbumAndItsFilesWithTheirStates() throws Exception {
		File a = Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		File b = Device.photo("DCIM/Camera", "b.jpg", 80, 60);
		AlbumServer.Album summer = album("Summer");
		expireSession();
		upload(summer, a, b);

		SettingsUploadStatusActivity status = Robolectric.buildActivity(SettingsUploadStatusActivity.class).setup().get();
		ListView albums = status.getListView();
		// The row appears before its label reads Failed, so the wait checks both the count and the
		// label.
		Host.idleUntil(() -> albums.getAdapter().getCount() == 1 && "Failed".equals(text(albums, 0, R.id.npa_settings_upload_status_label)));
		// Album name and count joined: nothing of 2 has been sent.
		assertEquals("Summer (0/2)", text(albums, 0, R.id.npa_settings_upload_albumName) + " "
				+ text(albums, 0, R.id.npa_settings_upload_count));

		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		SettingsUploadStatusDetailActivity detail = Host.startNext(status);
		ListView files = detail.getListView();
		assertEquals("Summer (0/2)", ((TextView) detail.findViewById(R.id.npa_title_text)).getText().toString());
		// Row 0 is a, the file that failed, shown with Retry and its failure text; row 1 is b,
		// still waiting, shown with Delete.
		assertEquals("Retry", text(files, 0, R.id.npa_settings_upload_status_button));
		assertEquals(View.VISIBLE, files.getAdapter().getView(0, null, files)
				.findViewById(R.id.npa_settings_upload_status_fail_text).getVisibility());
		assertEquals("Delete", text(files, 1, R.id.npa_settings_upload_status_button));

		// Deleting the waiting file takes it off the upload and off the album's local photos.
		files.getAdapter().getView(1, null, files).findViewById(R.id.npa_settings_upload_status_button).performClick();
		assertEquals("Summer (0/1)", ((TextView) detail.findViewById(R.id.npa_title_text)).getText().toString());
		assertEquals(1, files.getAdapter().getCount());
		MyAlbumPhotoDAO photos = new MyAlbumPhotoDAO(detail);
		Host.idleUntil(() -> photos.getPhotoList(summer.albumId).size() == 1);
		// The local photo left behind is a's copy.
		assertTrue(photos.getPhotoList(summer.albumId).get(0).getImagePath().endsWith("___a.jpg"));
	}

	@Test
	public void theSyncServiceRestartsAnUploadStoppedForWantOfNetworkWhenTheNetworkReturns() throws Exception {
		File a = Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		AlbumServer.Album summer = album("Summer");
		// The app's start bound its SyncService, which listens for network changes.
		network(NetworkInfo.State.DISCONNECTED);

		upload(summer, a);
		// The upload ends as FAIL while no network is active.
		Host.idleUntil(() -> FileUploader.getInstance().getAlbumUploadInfo(summer.albumId).getStatus() == UploadStatus.FAIL);
		assertTrue(summer.photos.isEmpty());

		// Reconnecting is all the test does; the upload's finishing shows that the listener
		// restarted it.
		network(NetworkInfo.State.CONNECTED);
		Host.idleUntil(() -> summer.photos.size() == 1);
		assertEquals("80x60", size(summer.photos.get(0).image));
	}

	@Test
	public void theAppsStartResumesTheUploadsItsTablesHold() throws Exception {
		File a = Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		File b = Device.photo("DCIM/Camera", "b.jpg", 60, 80);
		AlbumServer.Album summer = album("Summer");
		expireSession();
		upload(summer, a, b);
		// With the session ended, both photos stay unsent and recorded in the app's tables.
		Host.idleUntil(() -> FileUploader.getInstance().getAlbumUploadInfo(summer.albumId).getStatus() == UploadStatus.FAIL);

		// The app is closed, then started again and signed in anew.
		Device.newUploader();
		signIn();
		// Starting the main tab, as when the app opens, is what resumes the upload.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Host.idleUntil(() -> summer.photos.size() == 2);
		// b is 60x80, so b sits first, having been uploaded after a.
		assertEquals("60x80", size(summer.photos.get(0).image));
		assertEquals("80x60", size(summer.photos.get(1).image));
	}

	@Test
	public void theImageQualitySettingDecidesWhetherUploadsAreScaledTo640x960() throws Exception {
		File photo = Device.photo("DCIM/Camera", "big.jpg", 720, 1080);
		AlbumServer.Album summer = album("Summer");
		SettingsImageQualityActivity quality = Robolectric.buildActivity(SettingsImageQualityActivity.class).setup().get();

		// Original quality: the 720x1080 photo arrives unchanged.
		quality.findViewById(R.id.npa_settings_orignal_check).performClick();
		upload(summer, photo);
		Host.idleUntil(() -> summer.photos.size() == 1);
		assertEquals("720x1080", size(summer.photos.get(0).image));

		// Middle quality scales by 640/720, so 720x1080 becomes 640x960; the newer upload sits
		// first.
		quality.findViewById(R.id.npa_settings_mid_check).performClick();
		upload(summer, photo);
		Host.idleUntil(() -> summer.photos.size() == 2);
		assertEquals("640x960", size(summer.photos.get(0).image));
	}

	/** The device's network comes or goes, and the platform tells the apps. */
	private static void network(NetworkInfo.State state) {
		// The detailed state follows the state given; the network is Wi-Fi, subtype 0, and
		// available.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		Context app = RuntimeEnvironment.getApplication();
		// The active network is set before the broadcast, so a receiver asking the
		// ConnectivityManager sees the new state.
		Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
	}

	/** The previews the upload screen shows, each change once, until it finishes. */
	private static List<Bitmap> previews(UploadPhotosActivity upload) throws Exception {
		ImageView preview = upload.findViewById(R.id.uploadImagePreview);
		List<Bitmap> shown = new ArrayList<Bitmap>();
		// Runs the main looper one task at a time instead of idling it all at once, so the preview
		// can be sampled after every task.
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		while (!upload.isFinishing()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// When the main looper has nothing to run, sleeping lets background threads post their
			// work.
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
			if (preview.getDrawable() instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
				// Compared by identity, so the same bitmap shown again is recorded once.
				if (shown.isEmpty() || shown.get(shown.size() - 1) != bitmap) {
					shown.add(bitmap);
				}
			}
		}
		return shown;
	}

	/** A preview made from the photo the camera took as name (its colour), of the given size. */
	private static void assertPreview(Bitmap preview, String name, int width, int height) {
		assertEquals(width + "x" + height, preview.getWidth() + "x" + preview.getHeight());
		// The centre pixel is checked only for red and blue, to within 8 each for JPEG loss; red
		// depends on the name, so it tells the photos apart.
		int pixel = preview.getPixel(width / 2, height / 2);
		assertEquals(Color.red(Device.colour(name)), Color.red(pixel), 8);
		assertEquals(Color.blue(Device.colour(name)), Color.blue(pixel), 8);
	}

	/** The ids of the photos an album page shows. */
	private static List<Integer> shownIds(PhotoListActivity albumPage) {
		List<Integer> ids = new ArrayList<Integer>();
		ListView grid = albumPage.findViewById(R.id.npa_myalbum_photolist);
		for (AlbumDetail.Photo photo : ((PhotoListAdapter) grid.getAdapter()).getPhotoList()) {
			ids.add(photo.getPhotoId());
		}
		return ids;
	}

	/** The text of a view in a list's row. */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The texts a status bar shows from now on, each change once. */
	private static List<String> watch(TextView status) {
		List<String> seen = new ArrayList<String>();
		status.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable text) {
				// Empty texts, and a text equal to the last one recorded, are skipped.
				if (text.length() > 0 && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text.toString()))) {
					seen.add(text.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		return seen;
	}

	/** The width and height of a JPEG. */
	private static String size(byte[] jpeg) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are read; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		return options.outWidth + "x" + options.outHeight;
	}

	/** An album of the signed-in user on the server. */
	private AlbumServer.Album album(String name) {
		AlbumServer server = standIns.album;
		// nextId gives the album's id here and its sortNo below.
		AlbumServer.Album album = new AlbumServer.Album(server.nextId(), account.userHash);
		album.albumName = name;
		// Private, as the app numbers open types.
		album.openType = 3;
		album.sortNo = server.nextId();
		album.createDttm = AlbumServer.now();
		album.updateDttm = album.createDttm;
		// Keyed by id, the same map the tests read back from standIns.album.
		server.albums.put(album.albumId, album);
		return album;
	}

	/** The album as the app knows it from the album list. */
	private static Album appAlbum(AlbumServer.Album serverAlbum) {
		// Carries only id, name and owner hash.
		Album album = new Album();
		album.setAlbumId(serverAlbum.albumId);
		album.setAlbumName(serverAlbum.albumName);
		album.setUserHash(serverAlbum.ownerHash);
		return album;
	}

	/** The album page as the My album tab opens it. */
	private static PhotoListActivity openAlbumPage(AlbumServer.Album serverAlbum) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class)
				.putExtra("ex_album_obj", appAlbum(serverAlbum)).putExtra("ex_is_myalbum", true);
		return Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
	}

	/** The new album screen, as the My album tab opens it, saving a title with "add photos now". */
	private static NewAlbumActivity newAlbumWithPhotosNow(String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAlbumActivity.class)
				.putExtra("NewAlbumType", "Add");
		NewAlbumActivity newAlbum = Robolectric.buildActivity(NewAlbumActivity.class, intent).setup().get();
		((EditText) newAlbum.findViewById(R.id.titleEditText)).setText(title);
		// The title bar's right button saves, and item 0 of the dialog that follows is "add photos
		// now".
		newAlbum.findViewById(R.id.npa_title_right_button).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return newAlbum;
	}

	/** Hands photos to the upload screen, as the picker does after the gallery, and waits until it queued them. */
	private static void upload(AlbumServer.Album serverAlbum, File... photos) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (File photo : photos) {
			paths.add(photo.getAbsolutePath());
		}
		// Built as the picker builds it for an existing album, with the paths in the order given.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadPhotosActivity.class)
				.putExtra("Album", appAlbum(serverAlbum)).putExtra("IsFromNewAlbum", false)
				.putStringArrayListExtra("PhotoPaths", paths);
		UploadPhotosActivity upload = Robolectric.buildActivity(UploadPhotosActivity.class, intent).setup().get();
		// The screen finishes once the photos are queued; the upload itself goes on afterwards.
		Host.idleUntil(upload::isFinishing);
	}

	/** Signs in again, as after the session ended. */
	private void signIn() {
		account = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD);
	}

	/** The server ends the app's login session, as when it expires. */
	private void expireSession() {
		// The app keeps its cookie; only the server forgets the session, so the app's next request
		// is refused.
		for (Cookie cookie : BeanContainerImpl.instance().getBean(LoginInfo.class).getAuthCookie().getCookies()) {
			if (cookie.getName().equals(SignInServer.COOKIE)) {
				standIns.accounts.closeSession(cookie.getValue());
			}
		}
	}

	/** Chooses photos (by position, newest first) of the picker's first folder: the upload screen opens. */
	private UploadPhotosActivity choose(GalleryPickerActivity picker, int... photos) throws Exception {
		ListView folders = picker.findViewById(R.id.folderListView);
		// Waits only for entries to appear, not for their counts, since the first folder is all
		// that is clicked.
		Host.idleUntil(() -> folders.getAdapter().getCount() > 0);
		folders.performItemClick(null, 0, 0);
		GalleryActivity gallery = Device.startForResult(picker);
		ListView grid = gallery.findViewById(R.id.uploadSelectGrid);
		// The grid has no adapter until the gallery's photos are loaded, and clicks before that
		// would find no cells.
		Host.idleUntil(() -> grid.getAdapter() != null);
		for (int photo : photos) {
			Device.galleryPhoto(grid, photo).performClick();
		}
		gallery.findViewById(R.id.uploadSelectButton).performClick();
		Device.returnResult(gallery, picker);
		// The screen copies each photo in the background after asking the media store for its thumbnail; the media
		// store holds the copy back until the screen is up, so that every preview is seen.
		synchronized (mediaStore) {
			// The lock is held until the upload screen has been built and set up, then released
			// when this returns.
			return Device.startForResult(picker);
		}
	}
}
