/*
 * Drives the My album tab and the screens it leads to (new album, select friends, album info, edit
 * and upload) through Robolectric, against the AlbumServer that Host.standIns() provides. Each
 * test checks what reaches the server, the MyAlbumDAO database and the tab's grid. setUp signs in
 * first. Each test then opens the tab with openTab, clicks views by id, and polls with
 * Host.idleUntil until background work shows. The field tab always holds the most recently opened
 * tab, so grid, gridAlbum, newAlbum and backToTab all act on that one. tearDown destroys every tab
 * kept in tabs.
 */
package jp.quatenex.photoalbum.android.myalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.friends.activity.UserPageActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.AlbumInfoActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.MyAlbumActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.NewAlbumActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.SelectFriendsActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.UploadPhotosActivity;
import jp.quatenex.photoalbum.android.myalbum.adapter.AlbumInfoUserAdapter;
import jp.quatenex.photoalbum.android.myalbum.adapter.AlbumListAdapter;
import jp.quatenex.photoalbum.android.myalbum.adapter.NewAlbumAdapter;
import jp.quatenex.photoalbum.android.myalbum.adapter.SelectFriendsAdapter;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumDAO;
import jp.quatenex.photoalbum.android.network.model.Album;
import standin.AlbumServer;
import standin.MediaStoreProvider;
import standin.MyAlbumRoutes;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MyAlbumTest {

	private StandIns standIns;
	private AlbumServer server;
	/**
	 * The signed-in user's hash: owner of the albums the tests put on the server, and the user who
	 * shares with each account made by friends.
	 */
	private String me;
	/**
	 * Replaced on each openTab call; earlier tabs stay alive in tabs until tearDown.
	 */
	private ActivityController<MyAlbumActivity> tab;
	private final List<ActivityController<MyAlbumActivity>> tabs = new ArrayList<ActivityController<MyAlbumActivity>>();

	@Before
	public void setUp() throws Exception {
		standIns = Host.standIns();
		server = standIns.album;
		// The sign-in happens before any screen is built, so every tab the test opens belongs to
		// this account.
		me = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD).userHash;
	}

	@After
	public void tearDown() {
		// The tabs of this test must not hear the tab changes and saved copies of later tests.
		for (ActivityController<MyAlbumActivity> controller : tabs) {
			// Each controller goes through pause, stop and destroy in the order Android's
			// lifecycle expects.
			controller.pause().stop().destroy();
		}
	}

	// ---- the host's part: screens as the user reaches them ----

	/** The main tabs, showing tab 0 (My album) as the platform starts it. */
	private MyAlbumActivity openTab() throws Exception {
		// The main tab activity is fully set up so that its tab host has a current tab spec to
		// read.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The tab starts with the intent its tab spec holds, so it gets the same extras the tab
		// host would give it.
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		tab = Robolectric.buildActivity(MyAlbumActivity.class, intent);
		// The parent is set before setup so that onCreate already sees MainTabActivity as its
		// parent.
		shadowOf(tab.get()).setParent(main);
		tab.setup();
		// Kept so tearDown can destroy it even after a later openTab replaces tab.
		tabs.add(tab);
		return tab.get();
	}

	/** The user comes back to the tab from another screen. */
	private void backToTab() {
		// Pause then resume runs onResume again; the tests expect the grid to reload from the
		// server and database after this.
		tab.pause().resume();
	}

	/**
	 * Reads names from the AlbumListAdapter's album list rather than from laid-out views, so
	 * albums scrolled off screen still count. The order is the adapter's, newest first in these
	 * tests.
	 */
	private List<String> grid() {
		ListView list = tab.get().findViewById(R.id.npa_myalbum_albumlist);
		List<String> names = new ArrayList<String>();
		for (Album album : ((AlbumListAdapter) list.getAdapter()).getAlbumList()) {
			names.add(album.getAlbumName());
		}
		return names;
	}

	/**
	 * Returns the first album with that name, or null when the grid has none.
	 */
	private Album gridAlbum(String name) {
		ListView list = tab.get().findViewById(R.id.npa_myalbum_albumlist);
		for (Album album : ((AlbumListAdapter) list.getAdapter()).getAlbumList()) {
			if (album.getAlbumName().equals(name)) {
				return album;
			}
		}
		return null;
	}

	/**
	 * Reads the database directly. An album with a negative id gets " (local)" appended, so
	 * ["Offline (local)"] means the album exists only on the device.
	 */
	private List<String> db() {
		List<String> names = new ArrayList<String>();
		for (Album album : new MyAlbumDAO(RuntimeEnvironment.getApplication()).getAlbumList()) {
			names.add(album.getAlbumName() + (album.getAlbumId() < 0 ? " (local)" : ""));
		}
		return names;
	}

	private AlbumServer.Album serverAlbum(String name) {
		// Takes the same lock the tests hold when they change albums, so the walk does not meet a
		// half-made change.
		synchronized (server) {
			for (AlbumServer.Album album : server.albums.values()) {
				if (album.albumName.equals(name)) {
					return album;
				}
			}
		}
		return null;
	}

	private NewAlbumActivity newAlbum() throws Exception {
		// The click makes the tab start NewAlbumActivity; Host.startNext builds the screen that
		// was started.
		tab.get().findViewById(R.id.npa_myalbum_new_album_button).performClick();
		return Host.startNext(tab.get());
	}

	/** Types the title and saves with "add photos later". */
	private void saveLater(NewAlbumActivity screen, String title) {
		((EditText) screen.findViewById(R.id.titleEditText)).setText(title);
		// With a title, the title button opens a choice dialog. Item 1 is "add photos later"; item
		// 0 ("add photos now") is what the upload test picks.
		screen.findViewById(R.id.npa_title_right_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
	}

	/** The selected-friends share tab, then its "add" cell. */
	private static void addFriends(NewAlbumActivity screen) {
		// Switches the new album screen to its selected-friends share tab; the frame lets the grid
		// lay out its rows before a child is read.
		screen.findViewById(R.id.selectedImgBtn).performClick();
		frame();
		ListView grid = screen.findViewById(R.id.npa_myalbum_selected_friendG_gridView);
		// The first cell of the first row is the add cell that opens friend selection.
		View addCell = grid.getChildAt(0).findViewById(R.id.gridview_item_layout_0);
		addCell.findViewById(R.id.npa_myalbum_profile_view).performClick();
	}

	/** Album info as the album page's info bar opens it, for an album of the grid. */
	private AlbumInfoActivity albumInfo(String name, int friendCount) throws Exception {
		// The album extra is the grid's own object, so the name must already be on the grid;
		// otherwise gridAlbum returns null and the extra is null.
		Intent intent = new Intent(tab.get(), AlbumInfoActivity.class)
				.putExtra(AlbumInfoActivity.EX_ALBUM_DETAIL_ALBUM_OBJ, gridAlbum(name))
				.putExtra(AlbumInfoActivity.EX_ALBUM_IS_MINE, true).putExtra(AlbumInfoActivity.EX_FRIEND_COUNT, friendCount);
		// setup runs create, start and resume, so the screen begins loading at once.
		return Robolectric.buildActivity(AlbumInfoActivity.class, intent).setup().get();
	}

	/** A finished screen's result, delivered to the screen that started it for one. */
	private static void returnResult(Activity child, Activity parent) {
		ShadowActivity shadow = shadowOf(child);
		// Hands the child's start intent, result code and data to the parent as onActivityResult
		// would. The child must already have set its result.
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	/** The menu key, then an item of the options menu. */
	private static void menu(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		// Create and prepare both run, so the menu's visibility rules apply before the item is
		// selected. Nothing checks that the item is visible.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(itemId));
	}

	/** Lets the screen lay out what changed (a frame or so of the main looper's clock). */
	private static void frame() {
		// Moves the main looper's clock 100 ms on, running whatever becomes due in that time.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static CharSequence alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	private static String text(int id, Object... args) {
		// Formats a resource string with arguments; for example
		// text(R.string.npa_myalbum_edit_delete_alert_sharing, 3, 2) fills in three share users
		// and two photos.
		return String.format(RuntimeEnvironment.getApplication().getString(id), args);
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
		// unwrapping returns the app's own adapter in either case.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private List<String> friends(int count) {
		List<String> hashes = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			// %02d gives "Friend 01" to "Friend 25". A search for "friend 1" therefore matches
			// only Friend 10 to Friend 19 (ten names), because "Friend 01" has a 0 before the 1.
			String nick = String.format("Friend %02d", i);
			String hash = standIns.accounts.create("friend" + i + "@example.com", "pw", nick).userHash;
			// The signed-in user shares with each new account. The hashes come back in creation
			// order, which the select-friends list follows.
			server.share(me, hash);
			hashes.add(hash);
		}
		return hashes;
	}

	// ---- jobs ----

	@Test
	public void gridShowsServerAlbumsKeepsThemAndDropsOnesDeletedOnServer() throws Exception {
		List<AlbumServer.Album> albums = new ArrayList<AlbumServer.Album>();
		for (int i = 1; i <= 21; i++) {
			// Each album gets openType 3; later albums show first, so "Album 21" heads the grid.
			albums.add(MyAlbumRoutes.addAlbum(server, me, "Album " + i, 3));
		}
		openTab();
		// 21 albums are two pages of the list.
		Host.idleUntil(() -> grid().size() == 21);
		assertEquals("Album 21", grid().get(0));
		// Every server album is also stored in the database.
		assertEquals(21, db().size());

		// Deleted from another device; the next start shows the stored albums while the server can't be reached.
		synchronized (server) {
			albums.get(0).deleted = true;
			// The new update time makes the deletion count as a change made after the tab's last
			// load.
			albums.get(0).updateDttm = AlbumServer.now();
		}
		standIns.setOnline(false);
		// While offline, the new tab can show only what the database holds, so all 21 albums are
		// still there.
		openTab();
		Host.idleUntil(() -> grid().size() == 21);
		standIns.setOnline(true);
		// Back online, the reload removes the album deleted on the server from both the grid and
		// the database.
		backToTab();
		Host.idleUntil(() -> grid().size() == 20);
		assertFalse(grid().contains("Album 1"));
		assertFalse(db().contains("Album 1"));
	}

	@Test
	public void newAlbumLaterNeedsTitleAndIsCreatedOnServer() throws Exception {
		openTab();
		NewAlbumActivity screen = newAlbum();
		// With an empty title, save shows the enter-title alert instead of the choice dialog.
		screen.findViewById(R.id.npa_title_right_button).performClick();
		assertEquals(text(R.string.alert_enter_title), alert());

		((EditText) screen.findViewById(R.id.memoEditText)).setText("Summer");
		// The private button makes the album openType 3, which the server check below confirms.
		screen.findViewById(R.id.privateImgBtn).performClick();
		saveLater(screen, "Trip");
		// The screen finishes only after the save, so the server album exists once this wait ends.
		Host.idleUntil(screen::isFinishing);
		AlbumServer.Album album = serverAlbum("Trip");
		assertEquals(3, album.openType);
		assertEquals("Summer", album.memo);

		backToTab();
		Host.idleUntil(() -> grid().contains("Trip"));
		assertTrue(db().contains("Trip"));
	}

	@Test
	public void selectFriendsPagesFiltersAndBecomesShareList() throws Exception {
		// Twenty-five friends, more than one page of the list.
		List<String> friends = friends(25);
		openTab();
		NewAlbumActivity screen = newAlbum();
		addFriends(screen);
		SelectFriendsActivity select = Host.startNext(screen);
		ListView list = select.findViewById(R.id.npa_myalbum_select_friends_listview);
		Host.idleUntil(() -> adapter(list).getCount() == 25);

		EditText search = select.findViewById(R.id.npa_friends_find_friend_edit_text);
		search.setText("friend 1");
		// See friends(): "friend 1" leaves Friend 10 to Friend 19.
		Host.idleUntil(() -> adapter(list).getCount() == 10);
		search.setText("");
		Host.idleUntil(() -> adapter(list).getCount() == 25);

		select.findViewById(R.id.npa_title_right_button).performClick();
		// Confirming with nothing selected shows an alert and does not finish the screen.
		assertEquals(text(R.string.alert_no_friend_selected), alert());
		SelectFriendsAdapter friendsAdapter = (SelectFriendsAdapter) adapter(list);
		menu(select, R.id.select_all);
		assertEquals(25, friendsAdapter.getSelectedFriendList().size());
		menu(select, R.id.cancel);
		assertEquals(0, friendsAdapter.getSelectedFriendList().size());
		// Scrolls back to the top, so children 0 and 2 are Friend 01 and Friend 03, the first and
		// third hashes.
		list.setSelection(0);
		frame();
		list.getChildAt(0).performClick();
		list.getChildAt(2).performClick();
		select.findViewById(R.id.npa_title_right_button).performClick();
		assertTrue(select.isFinishing());
		// The selection reaches the new album screen only through this result.
		returnResult(select, screen);

		saveLater(screen, "Party");
		Host.idleUntil(screen::isFinishing);
		AlbumServer.Album album = serverAlbum("Party");
		// A share list of chosen friends gives openType 2, and shareUsers keeps the order in which
		// friends were selected.
		assertEquals(2, album.openType);
		assertEquals(Arrays.asList(friends.get(0), friends.get(2)), album.shareUsers);
	}

	@Test
	public void albumMadeOfflineIsKeptLocallyThenCreatedByTheQueue() throws Exception {
		openTab();
		// The tab was opened online; only the new album is made while offline.
		standIns.setOnline(false);
		NewAlbumActivity screen = newAlbum();
		saveLater(screen, "Offline");
		Host.idleUntil(screen::isFinishing);
		// The album is kept only in the database, under a negative id.
		assertEquals(Arrays.asList("Offline (local)"), db());
		backToTab();
		Host.idleUntil(() -> grid().contains("Offline"));
		assertTrue(gridAlbum("Offline").getAlbumId() < 0);

		standIns.setOnline(true);
		backToTab();
		// Once back online and the tab resumes, the album is created on the server and its
		// database entry loses the local mark.
		Host.idleUntil(() -> serverAlbum("Offline") != null && db().equals(Arrays.asList("Offline")));
		// The grid entry then takes the id the server gave the album.
		Host.idleUntil(() -> gridAlbum("Offline").getAlbumId() == serverAlbum("Offline").albumId);
	}

	@Test
	public void editAlbumFromAlbumInfoChangesNameMemoAndSharing() throws Exception {
		List<String> friends = friends(2);
		AlbumServer.Album album = MyAlbumRoutes.addAlbum(server, me, "Beach", 2);
		// The album is shared with the second friend only (openType 2).
		album.shareUsers.add(friends.get(1));
		openTab();
		Host.idleUntil(() -> grid().contains("Beach"));
		AlbumInfoActivity info = albumInfo("Beach", 2);

		info.findViewById(R.id.npa_title_right_button).performClick();
		NewAlbumActivity edit = Host.startNext(info);
		// The share tab of the album, with its share list from the server.
		ListView grid = edit.findViewById(R.id.npa_myalbum_selected_friendG_gridView);
		// Waits until the share grid's adapter has two items, after the album's share list arrives
		// from the server.
		Host.idleUntil(() -> ((NewAlbumAdapter) adapter(grid)).getItemCount() == 2);
		((EditText) edit.findViewById(R.id.titleEditText)).setText("Beach 2012");
		((EditText) edit.findViewById(R.id.memoEditText)).setText("Sunny");
		// All-friends sharing gives openType 1 and empties the server's share list.
		edit.findViewById(R.id.allFriendsImgBtn).performClick();
		edit.findViewById(R.id.npa_title_right_button).performClick();
		Host.idleUntil(edit::isFinishing);
		assertEquals("Beach 2012", album.albumName);
		assertEquals("Sunny", album.memo);
		assertEquals(1, album.openType);
		assertTrue(album.shareUsers.isEmpty());

		// The info screen updates its memo and sharing text from the edit screen's result.
		returnResult(edit, info);
		assertEquals("Sunny", ((TextView) info.findViewById(R.id.npa_albuminfo_memo)).getText().toString());
		assertEquals(text(R.string.npa_albuminfo_sharing_with_all_friends),
				((TextView) info.findViewById(R.id.npa_albuminfo_sharing_with)).getText().toString());
		backToTab();
		Host.idleUntil(() -> grid().contains("Beach 2012"));
	}

	@Test
	public void deleteAlbumAsksWithPhotosAndSharingThenRemovesIt() throws Exception {
		List<String> friends = friends(3);
		AlbumServer.Album album = MyAlbumRoutes.addAlbum(server, me, "Old", 2);
		// Three share users and two photos, the two numbers the delete alert reports.
		album.shareUsers.addAll(friends);
		MyAlbumRoutes.addPhoto(server, album, "http://album.alpha.example/img/1");
		MyAlbumRoutes.addPhoto(server, album, "http://album.alpha.example/img/2");
		MyAlbumRoutes.addAlbum(server, me, "Kept", 3);
		openTab();
		Host.idleUntil(() -> grid().size() == 2);
		AlbumInfoActivity info = albumInfo("Old", 3);
		info.findViewById(R.id.npa_title_right_button).performClick();
		NewAlbumActivity edit = Host.startNext(info);
		// Waits for the loading dialog to close before the delete button is used.
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		edit.findViewById(R.id.npa_myalbum_edit_bottom_delete_btn).performClick();
		// The message is formatted with 3 share users, then 2 photos.
		assertEquals(text(R.string.npa_myalbum_edit_delete_alert_sharing, 3, 2), alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(edit::isFinishing);
		assertTrue(album.deleted);

		returnResult(edit, info);
		// After a delete the info screen closes itself and starts MainTabActivity.
		assertTrue(info.isFinishing());
		assertEquals(MainTabActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		backToTab();
		Host.idleUntil(() -> grid().equals(Arrays.asList("Kept")));
		assertEquals(Arrays.asList("Kept"), db());
	}

	@Test
	public void albumInfoShowsMemoSharingAndPagedShareUsers() throws Exception {
		List<String> friends = friends(25);
		AlbumServer.Album album = MyAlbumRoutes.addAlbum(server, me, "Family", 2);
		album.memo = "Our trip";
		// Twenty-five share users, more than one page of the info grid.
		album.shareUsers.addAll(friends);
		openTab();
		Host.idleUntil(() -> grid().contains("Family"));
		AlbumInfoActivity info = albumInfo("Family", 25);

		assertEquals("Our trip", ((TextView) info.findViewById(R.id.npa_albuminfo_memo)).getText().toString());
		// The English text takes a plural "s".
		assertEquals(text(R.string.npa_albuminfo_sharing_with_x_friends, 25) + "s",
				((TextView) info.findViewById(R.id.npa_albuminfo_sharing_with)).getText().toString());
		ListView users = info.findViewById(R.id.npa_albuminfo_user_gridview);
		// Two pages of share users.
		Host.idleUntil(() -> ((AlbumInfoUserAdapter) adapter(users)).getItemCount() == 25);

		frame();
		users.getChildAt(1).findViewById(R.id.gridview_item_layout_1).performClick();
		// Tapping a share user's cell opens that user's page, with the user's hash in the extra
		// "userHash".
		Intent userPage = shadowOf(info).getNextStartedActivity();
		assertEquals(UserPageActivity.class.getName(), userPage.getComponent().getClassName());
		assertEquals(friends.get(1), userPage.getStringExtra("userHash"));
	}

	@Test
	public void albumOrderDragIsSentAndComesBackFromServer() throws Exception {
		MyAlbumRoutes.addAlbum(server, me, "A", 3);
		MyAlbumRoutes.addAlbum(server, me, "B", 3);
		MyAlbumRoutes.addAlbum(server, me, "C", 3);
		MyAlbumActivity screen = openTab();
		// Later albums first: C, B, A.
		Host.idleUntil(() -> grid().equals(Arrays.asList("C", "B", "A")));

		// The title button switches the tab to its edit list, where rows can be dragged.
		screen.findViewById(R.id.npa_title_right_button).performClick();
		frame();
		ListView list = screen.findViewById(R.id.npa_myalbum_edit_albumlist);
		View first = list.getChildAt(0);
		int[] dragger = new int[2];
		first.findViewById(R.id.npa_edit_album_list_dragger).getLocationOnScreen(dragger);
		// The touch lands one pixel inside the dragger handle of the first row, at the vertical
		// middle of the row.
		float x = dragger[0] + 1;
		float from = first.getTop() + first.getHeight() / 2;
		View third = list.getChildAt(2);
		float to = third.getTop() + third.getHeight() / 2;
		// Down on row 0, move to row 2's middle, up there, with event times 0, 10 and 20 ms. C
		// moves from first to third place, so the order becomes B, A, C.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, to, 0));
		// A second press of the title button ends editing and sends the new order.
		screen.findViewById(R.id.npa_title_right_button).performClick();

		Host.idleUntil(() -> grid().equals(Arrays.asList("B", "A", "C")));
		// The server's sortNo values descend in the order shown: B above A above C.
		assertTrue(serverAlbum("B").sortNo > serverAlbum("A").sortNo && serverAlbum("A").sortNo > serverAlbum("C").sortNo);
	}

	// ---- faults ----

	@Test
	public void searchClearedWhileFriendsLoadListsEachFriendOnce() throws Exception {
		// Sixty-five friends, which the list loads in four pages.
		friends(65);
		openTab();
		NewAlbumActivity screen = newAlbum();
		addFriends(screen);
		// Only create runs, so the search edits below happen before the screen starts or resumes.
		ActivityController<SelectFriendsActivity> select = Robolectric.buildActivity(SelectFriendsActivity.class,
				shadowOf(screen).getNextStartedActivity()).create();
		// Typed and cleared at once, while the first of four pages loads.
		EditText search = select.get().findViewById(R.id.npa_friends_find_friend_edit_text);
		search.setText("x");
		search.setText("");
		// Real time passes, so the first page's background load runs while the search text
		// changes.
		Thread.sleep(200);
		select.start().resume().visible();
		ListView list = select.get().findViewById(R.id.npa_myalbum_select_friends_listview);
		// Waits for at least 65 rows, then lets a further frame pass before checking for exactly
		// 65, so late pages that add a friend twice would still be seen.
		Host.idleUntil(() -> adapter(list).getCount() >= 65);
		frame();
		assertEquals(65, adapter(list).getCount());
	}

	@Test
	public void albumDeletedElsewhereInfoAndEditStopWaitingAndEditSaysSo() throws Exception {
		AlbumServer.Album album = MyAlbumRoutes.addAlbum(server, me, "Gone", 1);
		openTab();
		Host.idleUntil(() -> grid().contains("Gone"));
		synchronized (server) {
			// Deleted on the server after the tab has loaded it.
			album.deleted = true;
		}
		// The share list is refused: the wait dialog goes.
		AlbumInfoActivity info = albumInfo("Gone", 0);
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		info.findViewById(R.id.npa_title_right_button).performClick();
		NewAlbumActivity edit = Host.startNext(info);
		// The menu's save checks the title as the title bar's does.
		((EditText) edit.findViewById(R.id.titleEditText)).setText(" ");
		menu(edit, R.id.save);
		assertEquals(text(R.string.alert_enter_title), alert());
		// The update is refused: the saving dialog goes and the refusal is shown.
		((EditText) edit.findViewById(R.id.titleEditText)).setText("Renamed");
		edit.findViewById(R.id.npa_title_right_button).performClick();
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The refused update leaves a toast, keeps the edit screen open and does not rename the
		// server album.
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals("Gone", album.albumName);
	}

	@Test
	public void photoOfThumbnailSizeAddedToAnAlbumMadeOfflineShowsAsItsCover() throws Exception {
		// The device's media store, which the upload screen asks for previews.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// A camera photo of the grid's thumbnail size (140x140): its thumbnail needs no scaling.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// A 140×140 solid red JPEG at quality 90, saved in the camera folder.
		camera.mkdirs();
		File photo = new File(camera, "a.jpg");
		Bitmap image = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		try (OutputStream out = new FileOutputStream(photo)) {
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		openTab();
		// Offline while the album is made, so it is only a local album when the photo is added.
		standIns.setOnline(false);
		NewAlbumActivity screen = newAlbum();
		// Saved with "add photos now"; the photo chosen in the gallery picker goes to the upload screen.
		((EditText) screen.findViewById(R.id.titleEditText)).setText("Trip");
		screen.findViewById(R.id.npa_title_right_button).performClick();
		// Item 0 is "add photos now", which starts a screen for result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The intent the screen started for result is sent to UploadPhotosActivity instead, with
		// the photo's path under "PhotoPaths".
		Intent upload = new Intent(shadowOf(screen).getNextStartedActivityForResult().intent)
				.setClass(screen, UploadPhotosActivity.class)
				.putStringArrayListExtra("PhotoPaths", new ArrayList<String>(Arrays.asList(photo.getPath())));
		UploadPhotosActivity copier = Robolectric.buildActivity(UploadPhotosActivity.class, upload).setup().get();
		// The upload screen finishes once it has handled the photo.
		Host.idleUntil(copier::isFinishing);

		backToTab();
		Host.idleUntil(() -> grid().contains("Trip"));
		// The local album counts the one added photo.
		assertEquals(1, gridAlbum("Trip").getPhotoCount());
		frame();
		ListView list = tab.get().findViewById(R.id.npa_myalbum_albumlist);
		// The first cell of the grid's first row, the newest album, "Trip".
		ImageView cover = list.getChildAt(0).findViewById(R.id.gridview_item_layout_0)
				.findViewById(R.id.npa_myalbum_albumlist_image);
		Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		assertFalse(shown.isRecycled());
		// The cover's centre pixel (70, 70) must be red within 8 levels, allowing for JPEG loss,
		// and its bitmap must not be recycled.
		assertEquals(255, Color.red(shown.getPixel(70, 70)), 8);
	}
}
