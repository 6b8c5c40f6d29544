/*
 * Tests the album page PhotoListActivity and the screens its menu and info bar open: saving,
 * mailing, order change, edit album, album info and the gallery picker. Albums and photos are put
 * straight into AlbumServer's maps by album and addPhoto, with every id and sortNo taken from
 * server.nextId(). A page is opened either as the owner's (openOwn) or as the feed opens it
 * (openByFeed). Grid cells are reached through cell, which idles a frame and maps a position p to
 * row p / 4 and cell CELLS[p % 4]. The select and save helpers choose a menu function, tap photos,
 * run the screen that was asked for, and hand its result back to the page with receiveResult.
 * After each step the tests check the server, the MyAlbumDAO and MyAlbumPhotoDAO databases and the
 * grid.
 */
package jp.quatenex.photoalbum.android.myalbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloaderHelper;
import jp.quatenex.android.common.image.ImageFileCacherImpl;
import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.util.FileUtils;
import jp.quatenex.photoalbum.android.endpage2.activity.EndPageActivity;
import jp.quatenex.photoalbum.android.feed.util.FeedUtils;
import jp.quatenex.photoalbum.android.gallery.activity.GalleryPickerActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.AlbumInfoActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.NewAlbumActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoListActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoOrderChangeActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.SavePhotosActivity;
import jp.quatenex.photoalbum.android.myalbum.adapter.PhotoListAdapter;
import jp.quatenex.photoalbum.android.myalbum.prefs.MyAlbumPreferences;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumDAO;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumPhotoDAO;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;
import standin.Accounts;
import standin.AlbumServer;
import standin.StandIn;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest {

	/**
	 * The four cell ids of one grid row, indexed by position % 4.
	 */
	private static final int[] CELLS = { R.id.gridview_item_layout_0, R.id.gridview_item_layout_1,
			R.id.gridview_item_layout_2, R.id.gridview_item_layout_3 };

	private StandIns standIns;
	private AlbumServer server;
	/**
	 * The account signed in by setUp; its userHash owns the albums of most tests.
	 */
	private Accounts.Account me;

	@Before
	public void setUp() throws Exception {
		standIns = Host.standIns();
		server = standIns.album;
		// Signing in before any page is built.
		me = signIn(Host.EMAIL, Host.PASSWORD);
	}

	private Accounts.Account signIn(String email, String password) {
		// Calling this again with another account makes the pages opened afterwards belong to that
		// account, as the visitor check does.
		return Host.signIn(standIns, email, password);
	}

	/** An album of the owner on the server with the given number of photos, the first one newest. */
	private AlbumServer.Album album(String ownerHash, String name, int openType, int photos) {
		// Both the album id and its sortNo come from server.nextId(), so later albums get larger
		// values.
		AlbumServer.Album album = new AlbumServer.Album(server.nextId(), ownerHash);
		album.albumName = name;
		album.openType = openType;
		album.sortNo = server.nextId();
		album.createDttm = album.updateDttm = AlbumServer.now();
		server.albums.put(album.albumId, album);
		// Each photo is inserted at index 0, so photos.get(0) is always the most recently added
		// one.
		for (int i = 0; i < photos; i++) {
			addPhoto(album);
		}
		return album;
	}

	private AlbumServer.Photo addPhoto(AlbumServer.Album album) {
		AlbumServer.Photo photo = new AlbumServer.Photo(server.nextId(), album.albumId, album.ownerHash);
		photo.sortNo = server.nextId();
		// The album's update time moves with each added photo, so the album counts as changed.
		photo.createDttm = photo.updateDttm = album.updateDttm = AlbumServer.now();
		album.photos.add(0, photo);
		// The photo goes both into the album's list and into the server's photo map by id.
		server.photos.put(photo.photoId, photo);
		return photo;
	}

	/** The album page as the My album grid opens it. */
	private PhotoListActivity openOwn(AlbumServer.Album serverAlbum) {
		return openOwnController(serverAlbum).setup().get();
	}

	private ActivityController<PhotoListActivity> openOwnController(AlbumServer.Album serverAlbum) {
		// The page gets an Album parcel built from the server album's fields, with "ex_is_myalbum"
		// set to true.
		Album album = new Album();
		album.setAlbumId(serverAlbum.albumId);
		album.setAlbumName(serverAlbum.albumName);
		album.setOpenType(serverAlbum.openType);
		album.setUserHash(serverAlbum.ownerHash);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class);
		intent.putExtra("ex_album_obj", album);
		intent.putExtra("ex_is_myalbum", true);
		// The controller is returned unstarted, so a test can run create alone and look at the
		// page before it loads from the server.
		return Robolectric.buildActivity(PhotoListActivity.class, intent);
	}

	/** The album page as the feed opens another user's album. */
	private PhotoListActivity openByFeed(AlbumServer.Album album) throws Exception {
		// A bare activity acts as the feed; FeedUtils.launchAlbumDetail starts the page from it,
		// and Host.startNext builds that page.
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		FeedUtils.launchAlbumDetail(feed, album.albumId, album.albumName, album.ownerHash);
		return Host.startNext(feed);
	}

	/** The options menu as the page prepares it when the menu (or the status bar's menu button) opens. */
	private static Menu menu(PhotoListActivity page) {
		Menu menu = new RoboMenu(page);
		// Create and prepare both run, so the returned menu has the visibility the page gives each
		// item.
		page.onCreateOptionsMenu(menu);
		page.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Chooses an item the menu shows. */
	private static void choose(PhotoListActivity page, int itemId) {
		// The assert makes a test fail if the page hides the item, rather than clicking a hidden
		// one.
		assertTrue(menu(page).findItem(itemId).isVisible());
		Shadows.shadowOf(page).clickMenuItem(itemId);
	}

	private static void tap(PhotoListActivity page, int position) {
		// Taps a photo's image in the cell at that position.
		cell(page, position).findViewById(R.id.npa_myalbum_photolist_image).performClick();
	}

	/** Selects photos for a function of the menu and confirms with the title button: the screen asked for. */
	private static ShadowActivity.IntentForResult select(PhotoListActivity page, int function, int... positions) {
		// The menu function puts the page into selection mode. Each tap toggles one photo, and the
		// title button confirms. The result is the intent the page started for result, or null if
		// it started none.
		choose(page, function);
		for (int position : positions) {
			tap(page, position);
		}
		page.findViewById(R.id.npa_title_right_button).performClick();
		return Shadows.shadowOf(page).getNextStartedActivityForResult();
	}

	/** Saves as the saving screen does, and returns its result to the page. */
	private static SavePhotosActivity save(PhotoListActivity page, ShadowActivity.IntentForResult request) throws Exception {
		// The saving screen is built from the page's own request and left to finish on its own.
		SavePhotosActivity saver = Robolectric.buildActivity(SavePhotosActivity.class, request.intent).setup().get();
		Host.idleUntil(saver::isFinishing);
		ShadowActivity result = Shadows.shadowOf(saver);
		// The saver's result code and data go back to the page, paired with the same request
		// intent.
		Shadows.shadowOf(page).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
		return saver;
	}

	private static ArrayList<String> savedPaths(SavePhotosActivity saver) {
		// Fails unless the save ended with RESULT_OK before the path list is read.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(saver).getResultCode());
		return Shadows.shadowOf(saver).getResultIntent().getStringArrayListExtra(SavePhotosActivity.RESULT_PARAM_DOWNLOADED_FILEPATH_LIST);
	}

	private static byte[] jpeg(int color) {
		// An 8×8 image of one color, compressed as a JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A cell of the order change grid (4 a row). */
	private static View orderCell(PhotoOrderChangeActivity order, int position) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView grid = order.findViewById(R.id.npa_myalbum_photolist_order_change);
		// Row index = position / 4 minus the first visible row; for example, position 2 with the
		// top row visible is row 0, cell 2.
		ViewGroup row = (ViewGroup) grid.getChildAt(position / 4 - grid.getFirstVisiblePosition());
		// Inside each cell group, its first child is the view that receives the touch.
		return ((ViewGroup) row.getChildAt(position % 4)).getChildAt(0);
	}

	/** A finger touching the middle of a view. */
	private static void touch(Activity activity, int action, long downTime, View at) {
		int[] location = new int[2];
		at.getLocationInWindow(location);
		// Coordinates are in window space, aimed at the view's centre; the down time ties the
		// events into one gesture.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
				location[0] + at.getWidth() / 2f, location[1] + at.getHeight() / 2f, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		// The event is recycled after dispatch because MotionEvent.obtain took it from a pool.
		event.recycle();
	}

	/** A long press on one cell, then the finger moves to another and lifts. */
	private static void drag(PhotoOrderChangeActivity order, int from, int to) {
		View source = orderCell(order, from);
		// Both cells are found before the touch starts, since orderCell idles the looper.
		View target = orderCell(order, to);
		long down = SystemClock.uptimeMillis();
		touch(order, MotionEvent.ACTION_DOWN, down, source);
		// Advances the clock past the long-press timeout, so the press counts as a long press
		// before any movement.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		// A first move at the source and a second at the target, then the finger lifts at the
		// target.
		touch(order, MotionEvent.ACTION_MOVE, down, source);
		touch(order, MotionEvent.ACTION_MOVE, down, target);
		touch(order, MotionEvent.ACTION_UP, down, target);
	}

	private static PhotoListAdapter adapter(PhotoListActivity page) {
		return (PhotoListAdapter) ((ListView) page.findViewById(R.id.npa_myalbum_photolist)).getAdapter();
	}

	private static List<Integer> shownIds(PhotoListActivity page) {
		List<Integer> ids = new ArrayList<Integer>();
		for (AlbumDetail.Photo photo : adapter(page).getPhotoList()) {
			ids.add(photo.getPhotoId());
		}
		return ids;
	}

	/**
	 * Lists the server's undeleted photos in list order, newest first, which is the order the page
	 * is expected to show.
	 */
	private static List<Integer> serverIds(AlbumServer.Album album) {
		List<Integer> ids = new ArrayList<Integer>();
		for (AlbumServer.Photo photo : album.photos) {
			if (!photo.deleted) {
				ids.add(photo.photoId);
			}
		}
		return ids;
	}

	/** The cell of the grid at the position (4 a row). */
	private static View cell(PhotoListActivity page, int position) {
		// A frame passes, so that the grid lays out its rows.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView grid = page.findViewById(R.id.npa_myalbum_photolist);
		// For example, position 5 with the top row visible gives row 1 and CELLS[1].
		View row = grid.getChildAt(position / 4 - grid.getFirstVisiblePosition());
		return row.findViewById(CELLS[position % 4]);
	}

	private static Drawable cellImage(PhotoListActivity page, int position) {
		return ((ImageView) cell(page, position).findViewById(R.id.npa_myalbum_photolist_image)).getDrawable();
	}

	private static String text(android.app.Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void ownAlbumShowsStoredPhotosThenServerPhotosAndStoresThem() throws Exception {
		// Three photos, openType 3 (private).
		AlbumServer.Album album = album(me.userHash, "Summer", 3, 3);
		album.memo = "At the sea";
		PhotoListActivity page = openOwn(album);
		assertEquals("Summer", text(page, R.id.npa_title_text));
		Host.idleUntil(() -> adapter(page).getItemCount() == 3);
		// The page shows the server's photos in the server's order.
		assertEquals(serverIds(album), shownIds(page));
		// The thumbnails are the server's images.
		Host.idleUntil(() -> cellImage(page, 0) instanceof BitmapDrawable);
		assertEquals("At the sea", text(page, R.id.npa_myalbum_photolist_info_memo));
		// With no share users and no visitors, both empty-state views are visible.
		assertEquals(View.VISIBLE, page.findViewById(R.id.npa_myalbum_photolist_info_shareuser_not_exist).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.npa_myalbum_photolist_info_no_one_checked).getVisibility());
		// Nothing is being uploaded: no status, functions available.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.npa_albumview_status_text).getVisibility());
		assertTrue(page.findViewById(R.id.npa_albumview_option_button).isEnabled());
		// The photos and the album's update time are stored in the database.
		assertEquals(3, new MyAlbumPhotoDAO(page).getPhotoList(album.albumId).size());
		assertEquals(album.updateDttm, new MyAlbumDAO(page).getAlbumInfo(album.albumId).getUpdateDttm());

		// Opened again: the stored photos at once, then the changes since (from another device).
		AlbumServer.Photo added = addPhoto(album);
		// One photo is added and another is marked deleted with a new update time; the count stays
		// at 3.
		AlbumServer.Photo deleted = album.photos.get(2);
		deleted.deleted = true;
		deleted.updateDttm = AlbumServer.now();
		// Only create runs, so the page shows just the three stored photos, including the one now
		// deleted on the server.
		ActivityController<PhotoListActivity> controller = openOwnController(album).create();
		PhotoListActivity again = controller.get();
		assertEquals(3, adapter(again).getItemCount());
		assertTrue(shownIds(again).contains(deleted.photoId));
		// The rest of the lifecycle starts the load of changes since the stored update time.
		controller.start().postCreate(null).resume().visible();
		Host.idleUntil(() -> serverIds(album).equals(shownIds(again)));
		// The new photo comes first, and the database again holds exactly three photos.
		assertEquals(added.photoId, shownIds(again).get(0).intValue());
		assertEquals(3, new MyAlbumPhotoDAO(page).getPhotoList(album.albumId).size());
	}

	@Test
	public void friendsAlbumFromFeedShowsPhotosWithoutOwnerFunctionsAndRecordsTheVisit() throws Exception {
		Accounts.Account taro = standIns.accounts.create("taro@example.com", "taro-pass", "Taro");
		server.share(taro.userHash, me.userHash);
		// Taro's album, shared with the signed-in user, openType 1.
		AlbumServer.Album album = album(taro.userHash, "Trip", 1, 2);
		// The visitor's profile picture, an image the server holds.
		AlbumServer.Photo picture = addPhoto(album(me.userHash, "Profile", 3, 0));
		picture.image = jpeg(Color.RED);
		server.user(me).imagePath = picture.imagePath;
		PhotoListActivity page = openByFeed(album);
		assertEquals("Trip", text(page, R.id.npa_title_text));
		// Opening the album from the feed records one visit on the server.
		Host.idleUntil(() -> album.visitCount == 1);
		assertEquals(serverIds(album), shownIds(page));
		Menu menu = menu(page);
		// None of the owner functions are visible to a visitor; saving photos is.
		for (int owner : new int[] { R.id.npa_albumview_menu_add_photos, R.id.npa_albumview_menu_delete_photos,
				R.id.npa_albumview_menu_order_change, R.id.npa_albumview_menu_edit_album }) {
			assertFalse(menu.findItem(owner).isVisible());
		}
		assertTrue(menu.findItem(R.id.npa_albumview_menu_save_photos).isVisible());
		// Another user's album is not stored in the local photo database.
		assertEquals(0, new MyAlbumPhotoDAO(page).getPhotoList(album.albumId).size());

		// The owner sees the visitor in the info bar.
		signIn("taro@example.com", "taro-pass");
		PhotoListActivity own = openOwn(album);
		// The owner's info bar shows the visitor once the visit list has loaded.
		Host.idleUntil(() -> own.findViewById(R.id.npa_myalbum_photolist_info_someone_checked).isShown());
		ViewGroup visitors = own.findViewById(R.id.npa_myalbum_photolist_info_visitor_horizontal_view);
		assertEquals(1, visitors.getChildCount());
		// The visitor thumbnail is tagged with the visitor's user hash.
		assertEquals(me.userHash, visitors.getChildAt(0).getTag());
		ImageView thumbnail = (ImageView) visitors.getChildAt(0);
		Host.idleUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		// The thumbnail is the 8-pixel profile image itself, red at its centre within 8 levels.
		assertEquals(8, shown.getWidth());
		assertEquals(255, Color.red(shown.getPixel(4, 4)), 8);
		assertEquals(0, Color.green(shown.getPixel(4, 4)), 8);
	}

	@Test
	public void photoTapOpensEndPageOnThatPhoto() throws Exception {
		AlbumServer.Album album = album(me.userHash, "Summer", 3, 6);
		PhotoListActivity page = openOwn(album);
		Host.idleUntil(() -> adapter(page).getItemCount() == 6);
		// Position 5 is row 1, CELLS[1]; the intent for EndPageActivity carries the album id, that
		// photo's id and the owner's hash.
		tap(page, 5);
		Intent next = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(EndPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(album.albumId, next.getIntExtra("albumId", 0));
		assertEquals(shownIds(page).get(5).intValue(), next.getIntExtra("photoId", 0));
		assertEquals(me.userHash, next.getStringExtra("photoOwnerHash"));
	}

	@Test
	public void selectedPhotosAreDeletedFromServerGridAndDatabase() throws Exception {
		AlbumServer.Album album = album(me.userHash, "Summer", 3, 5);
		PhotoListActivity page = openOwn(album);
		Host.idleUntil(() -> adapter(page).getItemCount() == 5);
		choose(page, R.id.npa_albumview_menu_delete_photos);
		// Select all checks all five photos, and deselect all clears them.
		choose(page, R.id.npa_albumview_menu_select_all);
		assertEquals(5, adapter(page).getCheckedCount());
		choose(page, R.id.npa_albumview_menu_deselect_all);
		assertEquals(0, adapter(page).getCheckedCount());
		List<Integer> before = shownIds(page);
		tap(page, 0);
		tap(page, 3);
		tap(page, 4);
		// Photo 4 is tapped twice, so only positions 0 and 3 stay checked: a count of 2.
		tap(page, 4);
		assertEquals(2, adapter(page).getCheckedCount());
		page.findViewById(R.id.npa_title_right_button).performClick();
		// After the delete, three photos remain. The photos that were at positions 1 and 2 now sit
		// at positions 0 and 1.
		Host.idleUntil(() -> adapter(page).getItemCount() == 3);
		assertEquals(serverIds(album), shownIds(page));
		assertEquals(before.subList(1, 3), shownIds(page).subList(0, 2));
		assertFalse(serverIds(album).contains(before.get(0)));
		assertEquals(3, new MyAlbumPhotoDAO(page).getPhotoList(album.albumId).size());
		// The database's photo list and the album's photo count both drop to 3.
		assertEquals(3, new MyAlbumDAO(page).getAlbumInfo(album.albumId).getPhotoCount());
		// Selection mode ends after the delete, so the checkboxes are hidden.
		assertEquals(View.GONE, cell(page, 0).findViewById(R.id.npa_albumview_edit_checkbox).getVisibility());
	}

	@Test
	public void selectedPhotosAreSavedToDownloadsWithProgressAndCancelDeletesThem() throws Exception {
		AlbumServer.Album album = album(me.userHash, "Summer", 3, 3);
		// Only the newest photo gets a known image, so its saved file can be compared byte for
		// byte.
		byte[] stored = album.photos.get(0).image = jpeg(Color.BLUE);
		PhotoListActivity page = openOwn(album);
		Host.idleUntil(() -> adapter(page).getItemCount() == 3);
		ShadowActivity.IntentForResult request = select(page, R.id.npa_albumview_menu_save_photos, 0, 1);
		assertEquals(SavePhotosActivity.class.getName(), request.intent.getComponent().getClassName());
		SavePhotosActivity saver = save(page, request);
		// The status shows the album name and the number saved out of the number chosen.
		assertEquals("Summer: 2 / 2", text(saver, R.id.npa_progact_status));
		File downloads = FileUtils.getInstance().getExternalDownloadsFolder(page);
		// Each saved file is named by the hashCode of the photo's imagePath, with ".jpg" after it.
		File first = new File(downloads, album.photos.get(0).imagePath.hashCode() + ".jpg");
		File second = new File(downloads, album.photos.get(1).imagePath.hashCode() + ".jpg");
		assertEquals(new HashSet<String>(Arrays.asList(first.getPath(), second.getPath())),
				new HashSet<String>(savedPaths(saver)));
		assertArrayEquals(stored, Files.readAllBytes(first.toPath()));
		// The other photo gets whatever image the server sends, so it is only checked to decode.
		assertNotNull(BitmapFactory.decodeFile(second.getPath()));
		assertEquals(View.GONE, cell(page, 0).findViewById(R.id.npa_albumview_edit_checkbox).getVisibility());

		// Cancelled once its photo is saved: the saved file is deleted.
		request = select(page, R.id.npa_albumview_menu_save_photos, 2);
		// Only create runs; the download proceeds in the background while the main looper stays
		// idle.
		SavePhotosActivity canceled = Robolectric.buildActivity(SavePhotosActivity.class, request.intent).create().get();
		// The file name follows the same hashCode rule, from the first path in the request's photo
		// list.
		File file = new File(downloads, request.intent.getStringArrayExtra(SavePhotosActivity.EX_PHOTO_LIST)[0].hashCode() + ".jpg");
		// Waits without running the main looper, where the download's end would be reported.
		for (long end = System.currentTimeMillis() + 10000; BitmapFactory.decodeFile(file.getPath()) == null;) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// A further wait after the file can be decoded, before cancelling.
		Thread.sleep(200);
		canceled.findViewById(R.id.npa_progact_cancel_btn).performClick();
		Host.idleUntil(() -> !file.exists());
		assertTrue(canceled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(canceled).getResultCode());
		// Only the two files of the first save remain in the downloads folder.
		assertEquals(2, downloads.list().length);
	}

	@Test
	public void cancelWhileAPhotoIsDownloadingClosesWithoutANetworkError() throws Exception {
		AlbumServer.Album album = album(me.userHash, "Summer", 3, 2);
		PhotoListActivity page = openOwn(album);
		Host.idleUntil(() -> adapter(page).getItemCount() == 2);
		ShadowActivity.IntentForResult request = select(page, R.id.npa_albumview_menu_save_photos, 0, 1);
		// The server holds back the photos until the user has cancelled.
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch cancelled = new CountDownLatch(1);
		// Image requests of kind "image" block in the server until the test has cancelled, so the
		// cancel lands mid-download.
		server.route("/photo/image", image -> {
			if ("image".equals(image.param("kind"))) {
				asked.countDown();
				cancelled.await();
			}
			return new StandIn.Answer(200, "image/jpeg", jpeg(Color.BLUE));
		});
		// The latest alert before the saver runs; any network error would replace it.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		ExecutorService background = Executors.newSingleThreadExecutor();
		// Background tasks run on this single thread instead of the default executor, so the test
		// can wait for them to end.
		ShadowPausedAsyncTask.overrideExecutor(background);
		SavePhotosActivity saver = Robolectric.buildActivity(SavePhotosActivity.class, request.intent).setup().get();
		// Waits until the photo request has reached the server.
		assertTrue(asked.await(10, TimeUnit.SECONDS));
		saver.onBackPressed();
		// The default executor is restored before the blocked request is released.
		ShadowPausedAsyncTask.overrideExecutor(null);
		cancelled.countDown();
		background.shutdown();
		// Waits for the download task to end before the main looper runs.
		assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
		Host.idle();
		// No network error (with its retry) is shown.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(saver.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(saver).getResultCode());
	}

	@Test
	public void aMovedImageIsFetchedFromItsNewPlaceAndARedirectLoopFails() throws Exception {
		String image = album(me.userHash, "Summer", 3, 1).photos.get(0).imagePath;
		// Both paths are on the album host. "moved" redirects to a real photo image; "loop"
		// redirects to itself.
		String moved = "http://" + StandIns.ALBUM_HOST + "/photo/moved";
		String loop = "http://" + StandIns.ALBUM_HOST + "/photo/loop";
		server.route("/photo/moved", request -> redirect(request, image));
		server.route("/photo/loop", request -> redirect(request, loop));
		ImageFileCacherImpl cacher = BeanContainerImpl.instance().getBean(ImageFileCacherImpl.class);
		// Following the redirect gets the image, so the download returns true; the endless loop
		// returns false.
		assertTrue(ImageDownloaderHelper.download(moved, cacher, () -> false));
		assertFalse(ImageDownloaderHelper.download(loop, cacher, () -> false));
	}

	private static StandIn.Answer redirect(StandIn.Request request, String location) {
		// A 302 answer whose Location header holds the given address.
		request.header("Location", location);
		return new StandIn.Answer(302, "text/html", "");
	}

	@Test
	public void selectedPhotosAreMailedOrNoMailAccountIsShown() throws Exception {
		AlbumServer.Album album = album(me.userHash, "Summer", 3, 3);
		PhotoListActivity page = openOwn(album);
		Host.idleUntil(() -> adapter(page).getItemCount() == 3);
		// With no mail app installed, saving for mail ends in the no-email-account alert.
		save(page, select(page, R.id.npa_albumview_menu_send_email, 1));
		assertEquals(page.getString(R.string.npa_albumview_alert_no_email_account),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With a mail app the files go to its send screen.
		ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		ShadowPackageManager packages = Shadows.shadowOf(page.getPackageManager());
		packages.addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
		filter.addDataType("text/plain");
		packages.addIntentFilterForActivity(mail, filter);
		// Photos 0 and 2 are saved, and their paths come back from the saver.
		List<String> paths = savedPaths(save(page, select(page, R.id.npa_albumview_menu_send_email, 0, 2)));
		Intent send = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(mail, send.getComponent());
		List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		for (int i = 0; i < 2; i++) {
			// The send intent's streams are file URIs of the saved paths, in the same order, and
			// each file decodes as an image.
			assertEquals(Uri.fromFile(new File(paths.get(i))), files.get(i));
			assertNotNull(BitmapFactory.decodeFile(files.get(i).getPath()));
		}
	}

	@Test
	public void dragChangesTheOrderAndDoneSendsItToTheServerAndThePage() throws Exception {
		AlbumServer.Album album = album(me.userHash, "Summer", 3, 5);
		for (AlbumServer.Photo photo : album.photos) {
			// Every photo gets the same fixed update time.
			photo.updateDttm = "2020-01-01T00:00:00+0000";
		}
		ActivityController<PhotoListActivity> controller = openOwnController(album).setup();
		PhotoListActivity page = controller.get();
		Host.idleUntil(() -> adapter(page).getItemCount() == 5);
		List<Integer> before = shownIds(page);
		choose(page, R.id.npa_albumview_menu_order_change);
		// Pausing and stopping the page mirrors the order change screen covering it.
		controller.pause().stop();
		ShadowActivity.IntentForResult request = Shadows.shadowOf(page).getNextStartedActivityForResult();
		// A touch screen in use.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		PhotoOrderChangeActivity order = Robolectric.buildActivity(PhotoOrderChangeActivity.class, request.intent)
				.setup().get();

		// The guide on the first visit.
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.orderChangeGuideCloseButton).performClick();
		assertFalse(guide.isShowing());
		// Closing the guide records in the preferences that it has been seen.
		assertTrue(MyAlbumPreferences.hasSeenOrderChangGuide(order));

		// Moving photo 0 to position 2 gives the order 1, 2, 0, 3, 4 of the earlier ids, which is
		// what the server must hold.
		drag(order, 0, 2);
		order.findViewById(R.id.npa_title_right_button).performClick();
		Host.idleUntil(order::isFinishing);
		// Done finishes with RESULT_OK once the server has the new order.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(order).getResultCode());
		List<Integer> after = Arrays.asList(before.get(1), before.get(2), before.get(0), before.get(3), before.get(4));
		assertEquals(after, serverIds(album));

		// Back on the page, onRestart starts a load of the changes before the result arrives.
		controller.restart();
		Shadows.shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null);
		controller.resume();
		Host.idleUntil(() -> after.equals(shownIds(page)));
		// The database still holds all five photos after the reload.
		assertEquals(5, new MyAlbumPhotoDAO(page).getPhotoList(album.albumId).size());

		// No guide on later visits.
		choose(page, R.id.npa_albumview_menu_order_change);
		// A second order change screen is built after the guide was seen.
		Robolectric.buildActivity(PhotoOrderChangeActivity.class, Shadows.shadowOf(page).getNextStartedActivityForResult().intent).setup();
		int guides = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			guides += dialog.findViewById(R.id.orderChangeGuideCloseButton) != null ? 1 : 0;
		}
		// Among all dialogs shown in the test, only one is the guide.
		assertEquals(1, guides);
	}

	@Test
	public void infoBarOpensAlbumInfoAndMenuOpensEditAlbumAndGalleryPicker() throws Exception {
		Accounts.Account taro = standIns.accounts.create("taro@example.com", "taro-pass", "Taro");
		// The signed-in user shares with Taro, so the friend count passed on is 1.
		server.share(me.userHash, taro.userHash);
		AlbumServer.Album album = album(me.userHash, "Summer", 3, 2);
		PhotoListActivity page = openOwn(album);
		Host.idleUntil(() -> adapter(page).getItemCount() == 2);
		page.findViewById(R.id.npa_albumview_info_bar).performClick();
		Intent info = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(AlbumInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(album.albumId, info.<Album> getParcelableExtra(AlbumInfoActivity.EX_ALBUM_DETAIL_ALBUM_OBJ).getAlbumId());
		// The info intent carries the album, the owner flag and the friend count.
		assertTrue(info.getBooleanExtra(AlbumInfoActivity.EX_ALBUM_IS_MINE, false));
		assertEquals(1, info.getIntExtra(AlbumInfoActivity.EX_FRIEND_COUNT, 0));

		choose(page, R.id.npa_albumview_menu_edit_album);
		ShadowActivity.IntentForResult edit = Shadows.shadowOf(page).getNextStartedActivityForResult();
		assertEquals(NewAlbumActivity.class.getName(), edit.intent.getComponent().getClassName());
		// The edit screen is asked for in "Edit" mode, with the album under "EditAlbumObj" and the
		// friend count under "FriendCount".
		assertEquals("Edit", edit.intent.getStringExtra("NewAlbumType"));
		Album edited = edit.intent.getParcelableExtra("EditAlbumObj");
		assertEquals("Summer", edited.getAlbumName());
		assertEquals(1, edit.intent.getIntExtra("FriendCount", 0));
		// What the edit screen returns after a save.
		edited.setAlbumName("Autumn");
		// An updated album result renames the page's title and the stored album.
		Shadows.shadowOf(page).receiveResult(edit.intent, Activity.RESULT_OK,
				new Intent().putExtra("AlbumEditType", "val_album_updated").putExtra("AlbumEditId", edited));
		assertEquals("Autumn", text(page, R.id.npa_title_text));
		assertEquals("Autumn", new MyAlbumDAO(page).getAlbumInfo(album.albumId).getAlbumName());

		choose(page, R.id.npa_albumview_menu_add_photos);
		ShadowActivity.IntentForResult add = Shadows.shadowOf(page).getNextStartedActivityForResult();
		assertEquals(GalleryPickerActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(album.albumId, add.intent.<Album> getParcelableExtra("Album").getAlbumId());
		// The gallery picker gets the album, and its "IsFromNewAlbum" flag is false.
		assertFalse(add.intent.getBooleanExtra("IsFromNewAlbum", true));

		// While photos are selected the bar does not open the album info.
		choose(page, R.id.npa_albumview_menu_save_photos);
		// Cleared so that any activity started by the next click would be the only one pending.
		Shadows.shadowOf(page).clearNextStartedActivities();
		page.findViewById(R.id.npa_albumview_info_bar).performClick();
		assertNull(Shadows.shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void albumOfMoreThanOnePageIsLoadedWhole() throws Exception {
		// 105 photos, more than one page from the server, must all load in server order and be
		// stored.
		AlbumServer.Album album = album(me.userHash, "Big", 3, 105);
		PhotoListActivity page = openOwn(album);
		Host.idleUntil(() -> adapter(page).getItemCount() == 105);
		assertEquals(serverIds(album), shownIds(page));
		assertEquals(105, new MyAlbumPhotoDAO(page).getPhotoList(album.albumId).size());
	}

	@Test
	public void albumNotSharedWithTheUserShowsTheServersMessageAndRecordsNoVisit() throws Exception {
		Accounts.Account taro = standIns.accounts.create("taro@example.com", "taro-pass", "Taro");
		// Taro shares with the signed-in user, but the album is openType 3, so the server refuses
		// it.
		server.share(taro.userHash, me.userHash);
		AlbumServer.Album album = album(taro.userHash, "Private", 3, 2);
		PhotoListActivity page = openByFeed(album);
		Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
		// The server's message is shown as a toast; the grid stays empty and no visit is counted.
		assertEquals("Permission denied.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, adapter(page).getItemCount());
		assertEquals(0, album.visitCount);
	}

	@Test
	public void failedOrderChangeShowsTheServersMessageAndClosesUnchanged() throws Exception {
		AlbumServer.Album album = album(me.userHash, "Summer", 3, 2);
		PhotoListActivity page = openOwn(album);
		Host.idleUntil(() -> adapter(page).getItemCount() == 2);
		List<Integer> before = serverIds(album);
		choose(page, R.id.npa_albumview_menu_order_change);
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		PhotoOrderChangeActivity order = Robolectric.buildActivity(PhotoOrderChangeActivity.class,
				Shadows.shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
		// Photo 1 is dragged to position 0 before the server album is deleted.
		drag(order, 1, 0);
		// Deleted meanwhile on another device.
		album.deleted = true;
		order.findViewById(R.id.npa_title_right_button).performClick();
		// Waits until the latest alert is no longer the progress dialog, so it is the server's
		// answer.
		Host.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The album does not exist.", Shadows.shadowOf(alert).getMessage().toString());
		// The screen stays open while the error is shown.
		assertFalse(order.isFinishing());
		alert.dismiss();
		Host.idle();
		// Dismissing the alert closes the screen with RESULT_CANCELED, and the server keeps its
		// original order.
		assertTrue(order.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(order).getResultCode());
		assertEquals(before, serverIds(album));
	}
}
