/*
 * Drives the friends tab of the app end to end under Robolectric. Each test seeds accounts and
 * shares on the album server held by StandIns, is signed in by setUp, starts from the splash
 * screen to reach the main tabs, and then clicks through the friend list, find-friends, search,
 * user page and contact invite screens. The helpers read back what the screens show (list
 * sections, row views, dialog items, options menus, row colours) and what the app wrote to its
 * local tables. Assertions can then compare screen, server and local store after each step.
 * Background loads are awaited by handing a condition on the visible state to Host.idleUntil.
 */
package jp.quatenex.photoalbum.android.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.SplashScreenActivity;
import jp.quatenex.photoalbum.android.friends.activity.ContactInviteActivity;
import jp.quatenex.photoalbum.android.friends.activity.FindFriendsActivity;
import jp.quatenex.photoalbum.android.friends.activity.FriendListActivity;
import jp.quatenex.photoalbum.android.friends.activity.FriendsActivity;
import jp.quatenex.photoalbum.android.friends.activity.SearchActivity;
import jp.quatenex.photoalbum.android.friends.activity.UserPageActivity;
import jp.quatenex.photoalbum.android.friends.activity.UserPictureActivity;
import jp.quatenex.photoalbum.android.friends.adapter.FriendListAdapter;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoListActivity;
import jp.quatenex.photoalbum.android.myalbum.adapter.AlbumListAdapter;
import jp.quatenex.photoalbum.android.network.database.DatabaseHelper;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.User;
import standin.AlbumServer;
import standin.ContactsStandIn;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Timestamp written onto seeded shares so that they count as old. A share made with
	 * album.share alone, like Yuki's in the first test, lands in the "new" section instead.
	 */
	private static final String LONG_AGO = "2012-05-01T12:00:00+0900";
	/**
	 * ARGB colour expected as the background of a recommendation row that is new since the last
	 * visit. Rows already seen are expected to be Color.WHITE.
	 */
	private static final int NEW_RECOMMEND = 0xFFFFFBE1;

	private StandIns standIns;
	private AlbumServer album;
	private String me;
	/**
	 * Set only by friendsTab and null before it; tests read the new-count badge on the tab bar
	 * through it.
	 */
	private MainTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		// The StandIns must exist before signing in, because signIn takes them; me then holds the
		// signed-in user's hash, used as one side of the shares.
		standIns = Host.standIns();
		album = standIns.album;
		me = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD).userHash;
	}

	/** Another account of the album service. */
	private String user(String nick) {
		// The address is derived from the nick: lowercased, with spaces turned into dots. "Sato
		// 03" gets the local part "sato.03", which the search test relies on when it looks that
		// account up by address.
		return standIns.accounts.create(nick.toLowerCase().replace(' ', '.') + "@example.com", "pass", nick).userHash;
	}

	/** a shares with b since long ago. */
	private void sharedLongAgo(String a, String b) {
		// The share is made first; then both timestamps of that same share are overwritten with
		// LONG_AGO.
		album.share(a, b);
		album.shareDates(a, b).createDttm = LONG_AGO;
		album.shareDates(a, b).updateDttm = LONG_AGO;
	}

	/** Starts the app as the launcher does (signed in, the splash opens the main tabs), then taps the Friends tab. */
	private FriendsActivity friendsTab() throws Exception {
		// setup() takes the splash through create, start and resume before the next activity is
		// taken from it.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		tabs = Host.startNext(splash);
		// Clicking the tab button switches the main tabs; the friends activity is then started as
		// the current tab.
		tabs.findViewById(R.id.npa_friends_tab_button).performClick();
		return Host.startCurrentTab(tabs);
	}

	/** The friend list tab once its first load has ended. */
	private FriendListActivity friendList(FriendsActivity friends) throws Exception {
		FriendListActivity list = Host.startCurrentTab(friends);
		// The first load counts as ended once the loading layout is GONE. Some tests still wait on
		// section sizes afterwards before asserting on them.
		Host.idleUntil(() -> list.findViewById(R.id.npa_friends_loading_layout).getVisibility() == View.GONE);
		return list;
	}

	/** The rows of a list, without its header and footers. */
	private static ListAdapter rows(Activity activity, int listId) {
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		// A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter.
		// Unwrapping it makes position 0 the first data row and keeps footers out of getCount.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** One row as the list shows it. */
	private static View row(Activity activity, int listId, int position) {
		// Builds a fresh row view with a null convertView, parented to the list. Clicks go to the
		// listeners the adapter sets while building it, not to a row on screen.
		return rows(activity, listId).getView(position, null, activity.findViewById(listId));
	}

	/** Picks an item of the menu dialog on screen. */
	private static void pick(int item) {
		// The index is the 0-based position in the item list of the latest alert dialog.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The options menu as the window opens it on the menu key; null when the activity shows none. */
	private static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// Follows the window's order: create, then prepare. Because of &&, prepare is skipped when
		// create returns false, and null is returned when either call returns false.
		return activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
				&& activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu) ? menu : null;
	}

	private static boolean shown(Activity activity, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The background colour of a row of the recommendations. */
	private static int background(FindFriendsActivity find, int position) {
		// Casts the row background to ColorDrawable, so the row must use a plain colour
		// background.
		return ((ColorDrawable) row(find, R.id.npa_find_friends_list, position).getBackground()).getColor();
	}

	/** The nicknames in one section of the friend list. */
	private static List<String> section(FriendListActivity list, String name) {
		// The sections map is keyed by the names "new", "myfriend" and "sharingwithme". An unknown
		// name gives null from get, and getCount then fails.
		Adapter adapter = ((FriendListAdapter) rows(list, R.id.npa_friends_list)).sections.get(name);
		List<String> nicks = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			nicks.add(((User) adapter.getItem(i)).getUserNick());
		}
		return nicks;
	}

	/** The rows of a local table, as "userHash:relationType". */
	private static List<String> rowsOf(String table) {
		// Reads through the app's DatabaseHelper instance. The table name is joined into the SQL,
		// so only the fixed table names of these tests are passed. Ordering by userHash makes the
		// list independent of insertion order.
		Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select userHash, relationType from " + table + " order by userHash", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(0) + ":" + c.getString(1));
		}
		// Closed before returning, so each call leaves no cursor open.
		c.close();
		return rows;
	}

	@Test
	public void friendListShowsNewFriendsOnTopAndFetchesOnlyChanges() throws Exception {
		String kenji = user("Kenji");
		String mari = user("Mari");
		String taro = user("Taro");
		// Kenji only receives (type 1), Mari only shares with me (2), and Taro shares both ways
		// (3). Expected sections: Kenji and Taro in myfriend, Mari in sharingwithme.
		sharedLongAgo(me, kenji);
		sharedLongAgo(mari, me);
		sharedLongAgo(me, taro);
		sharedLongAgo(taro, me);

		FriendsActivity friends = friendsTab();
		FriendListActivity list = friendList(friends);
		// Waits for both friends to be in myfriend before asserting on the sections.
		Host.idleUntil(() -> section(list, "myfriend").size() == 2);
		assertEquals(List.of(), section(list, "new"));
		assertEquals(List.of("Kenji", "Taro"), section(list, "myfriend"));
		assertEquals(List.of("Mari"), section(list, "sharingwithme"));
		assertEquals(List.of(kenji + ":1", mari + ":2", taro + ":3"), rowsOf("Tbl_Friend_Info"));

		// Yuki starts sharing with me and Mari stops; tapping the Friends title loads again.
		String yuki = user("Yuki");
		// Yuki's share keeps its own dates, so it is not old and shows in "new". Mari's removal
		// drops her from sharingwithme and removes her row from the table.
		album.share(yuki, me);
		album.unshare(mari, me);
		// The left title button starts another load of the list.
		friends.findViewById(R.id.npa_friends_title_left_button).performClick();
		Host.idleUntil(() -> section(list, "new").size() == 1 && section(list, "sharingwithme").isEmpty());
		assertEquals(List.of("Yuki"), section(list, "new"));
		assertEquals(List.of("Kenji", "Taro"), section(list, "myfriend"));
		assertEquals(List.of(kenji + ":1", taro + ":3", yuki + ":2"), rowsOf("Tbl_Friend_Info"));
	}

	@Test
	public void emptyFriendListLeadsToFindFriends() throws Exception {
		FriendsActivity friends = friendsTab();
		FriendListActivity list = friendList(friends);
		// With no shares at all, the no-friend layout is shown in place of sections.
		assertTrue(shown(list, R.id.npa_friends_no_friend_layout));

		list.findViewById(R.id.npa_friends_find_friend_button).performClick();
		// Tab index 1 of the friends activity is the find-friends screen.
		assertEquals(1, friends.getTabHost().getCurrentTab());
		FindFriendsActivity find = Host.startCurrentTab(friends);
		Host.idleUntil(() -> !FindFriendsActivity.isNowDataInitializing());
		// Without friends, no friend-of-friend exists to recommend, so the list is empty.
		assertEquals(0, rows(find, R.id.npa_find_friends_list).getCount());
	}

	@Test
	public void shareWithSomeoneSharingWithMeFromTheList() throws Exception {
		String mari = user("Mari");
		sharedLongAgo(mari, me);
		FriendListActivity list = friendList(friendsTab());
		assertEquals(List.of("Mari"), section(list, "sharingwithme"));

		// Mari is the only row, so position 0 is her row.
		row(list, R.id.npa_friends_list, 0).findViewById(R.id.npa_friends_share_button).performClick();
		Host.idleUntil(() -> section(list, "myfriend").size() == 1);
		assertTrue(album.shares(me, mari));
		assertEquals(List.of(), section(list, "sharingwithme"));
		// Sharing back turns her relation from 2 into 3.
		assertEquals(List.of(mari + ":3"), rowsOf("Tbl_Friend_Info"));
	}

	@Test
	public void shareRefusedByTheServerIsShownAndTheListCatchesUp() throws Exception {
		String kenji = user("Kenji");
		sharedLongAgo(kenji, me);
		FriendListActivity list = friendList(friendsTab());
		// The server already has me sharing with Kenji, while the loaded list still shows him as
		// type 2.
		album.share(me, kenji); // from another device, after the list was loaded

		row(list, R.id.npa_friends_list, 0).findViewById(R.id.npa_friends_share_button).performClick();
		Host.idleUntil(() -> section(list, "myfriend").size() == 1);
		// The server refuses the second share. The refusal is shown as a toast, yet the list still
		// moves Kenji to myfriend and stores type 3.
		assertEquals("The user is already a friend.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(kenji + ":3"), rowsOf("Tbl_Friend_Info"));
	}

	@Test
	public void deleteFriendsFromTheListMenuAndFromTheUserPage() throws Exception {
		String kenji = user("Kenji");
		String taro = user("Taro");
		sharedLongAgo(me, kenji);
		sharedLongAgo(me, taro);
		sharedLongAgo(taro, me);
		FriendsActivity friends = friendsTab();
		FriendListActivity list = friendList(friends);
		Host.idleUntil(() -> section(list, "myfriend").size() == 2);

		// Row 1 is Taro, since myfriend shows Kenji then Taro. In the long-click menu, item 1
		// removes him.
		row(list, R.id.npa_friends_list, 1).findViewById(R.id.npa_friends_list_item).performLongClick();
		pick(1); // "Remove from friends"
		Host.idleUntil(() -> section(list, "sharingwithme").size() == 1);
		assertFalse(album.shares(me, taro));
		assertEquals(List.of("Kenji"), section(list, "myfriend"));
		// Taro still shares with me, so his relation drops from 3 to 2 and he moves to
		// sharingwithme.
		assertEquals(List.of(kenji + ":1", taro + ":2"), rowsOf("Tbl_Friend_Info"));

		// Row 0 is Kenji; clicking the row opens his user page from the friends activity.
		row(list, R.id.npa_friends_list, 0).findViewById(R.id.npa_friends_list_item).performClick();
		UserPageActivity page = Host.startNext(friends);
		Host.idleUntil(() -> shown(page, R.id.npa_user_page_myfriend_buton_layout));
		page.findViewById(R.id.npa_user_page_myfriend_buton_layout).performClick();
		// On the user page's menu, removal is item 0, not item 1 as in the list menu.
		pick(0); // "Remove from friends"
		// After removal, the page shows the share button again.
		Host.idleUntil(() -> shown(page, R.id.npa_user_page_share_buton_layout));
		assertFalse(album.shares(me, kenji));
	}

	@Test
	public void findFriendsShowsNewRecommendationsThenIgnoreAndShare() throws Exception {
		String taro = user("Taro");
		String kenji = user("Kenji");
		String jiro = user("Jiro");
		String mari = user("Mari");
		sharedLongAgo(me, taro);
		sharedLongAgo(taro, me);
		// Kenji and Jiro are linked to my friend Taro. Mari is linked too, but with suggest
		// switched off, which leaves two recommendations for the badge.
		sharedLongAgo(taro, kenji);
		sharedLongAgo(jiro, taro);
		sharedLongAgo(mari, taro);
		album.user(standIns.accounts.byHash(mari)).suggest = false;

		FriendsActivity friends = friendsTab();
		TextView badge = tabs.findViewById(R.id.npa_friends_new_count);
		Host.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());

		friends.findViewById(R.id.npa_friends_title_right_button).performClick();
		FindFriendsActivity find = Host.startCurrentTab(friends);
		ListAdapter rows = rows(find, R.id.npa_find_friends_list);
		Host.idleUntil(() -> !FindFriendsActivity.isNowDataInitializing() && rows.getCount() == 2);
		// Opening find-friends hides the badge again.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertEquals(List.of(kenji + ":4", jiro + ":4"), rowsOf("Tbl_Recommend_Info"));
		assertEquals(NEW_RECOMMEND, background(find, 0));
		assertEquals(NEW_RECOMMEND, background(find, 1));
		// Kenji sits at position 1, so Jiro is at 0.
		assertEquals("Kenji", ((User) rows.getItem(1)).getUserNick());

		row(find, R.id.npa_find_friends_list, 1).findViewById(R.id.npa_friends_list_item).performLongClick();
		// Item 2 of the row's menu ignores Kenji. The server records him in my ignored list, and
		// his local row goes.
		pick(2); // "Ignore"
		Host.idleUntil(() -> rows.getCount() == 1);
		assertTrue(album.user(standIns.accounts.byHash(me)).ignored.contains(kenji));
		assertEquals(List.of(jiro + ":4"), rowsOf("Tbl_Recommend_Info"));

		// Sharing with the last recommendation, Jiro, empties both the list and the local table.
		row(find, R.id.npa_find_friends_list, 0).findViewById(R.id.npa_friends_share_button).performClick();
		Host.idleUntil(() -> rows.getCount() == 0);
		assertTrue(album.shares(me, jiro));
		assertEquals(List.of(), rowsOf("Tbl_Recommend_Info"));
	}

	@Test
	public void onlyRecommendationsNewSinceTheLastVisitAreColoured() throws Exception {
		String taro = user("Taro");
		sharedLongAgo(me, taro);
		// Kenji becomes the single recommendation through Taro; this first visit marks him as
		// seen.
		sharedLongAgo(taro, user("Kenji"));
		FriendsActivity friends = friendsTab();
		TextView badge = tabs.findViewById(R.id.npa_friends_new_count);
		Host.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		friends.findViewById(R.id.npa_friends_title_right_button).performClick();
		FindFriendsActivity find = Host.startCurrentTab(friends);
		ListAdapter rows = rows(find, R.id.npa_find_friends_list);
		Host.idleUntil(() -> !FindFriendsActivity.isNowDataInitializing() && rows.getCount() == 1);

		// Jiro becomes a friend of a friend; a push makes the main tabs ask for the counts again.
		sharedLongAgo(user("Jiro"), taro);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("jp.quatenex.photoalbum.android.action.push_receive"));
		Host.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		// Only Jiro is new since the visit, so the badge shows 1 rather than 2.
		assertEquals("1", badge.getText().toString());
		// Clicking the right title button while find-friends is already open loads it again.
		friends.findViewById(R.id.npa_friends_title_right_button).performClick();
		Host.idleUntil(() -> !FindFriendsActivity.isNowDataInitializing() && rows.getCount() == 2);
		assertEquals("Jiro", ((User) rows.getItem(0)).getUserNick());
		assertEquals(NEW_RECOMMEND, background(find, 0));
		// Jiro, new, comes first with the new colour; Kenji, already seen, is white.
		assertEquals(Color.WHITE, background(find, 1));
	}

	@Test
	public void searchPagesResultsWhileScrollingAndBackReturnsToTheList() throws Exception {
		// %02d makes the nicks "Sato 01" to "Sato 25", 25 matches for "sato".
		for (int i = 1; i <= 25; i++) {
			user(String.format("Sato %02d", i));
		}
		String sato03 = standIns.accounts.byEmail("sato.03@example.com").userHash;
		FriendsActivity friends = friendsTab();
		FriendListActivity list = friendList(friends);

		list.findViewById(R.id.npa_friends_search_text).performClick();
		// Search is tab index 2, and opening it hides the friends title bar.
		assertEquals(2, friends.getTabHost().getCurrentTab());
		assertFalse(shown(friends, R.id.titlebar_layout));
		SearchActivity search = Host.startCurrentTab(friends);
		((EditText) search.findViewById(R.id.npa_user_page_search_edittext)).setText("sato");
		search.findViewById(R.id.npa_user_page_search_imageview).performClick();
		// The first page holds 20 of the 25 matches.
		Host.idleUntil(() -> search.adapter.getCount() == 20);

		ListView results = search.findViewById(R.id.npa_friends_list);
		// Selecting the last loaded row scrolls the list to its end, which loads the remaining 5.
		results.setSelection(19);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a frame: the list lays out there and reports the scroll
		Host.idleUntil(() -> search.adapter.getCount() == 25);

		// Row 2 is the third match, Sato 03, whose share the server then confirms.
		row(search, R.id.npa_friends_list, 2).findViewById(R.id.npa_friends_share_button).performClick();
		Host.idleUntil(() -> search.adapter.getItem(2).getRelationType() == 1);
		assertTrue(album.shares(me, sato03));

		((EditText) search.findViewById(R.id.npa_user_page_search_edittext)).setText("nobody");
		search.findViewById(R.id.npa_user_page_search_imageview).performClick();
		Host.idleUntil(() -> shown(search, R.id.npa_friends_search_not_found_layout));
		assertEquals(0, search.adapter.getCount());

		// Back from search returns to tab 0 and shows the title bar again.
		search.onBackPressed();
		assertEquals(0, friends.getTabHost().getCurrentTab());
		assertTrue(shown(friends, R.id.titlebar_layout));
	}

	@Test
	public void userPageShowsProfileAlbumsAndTheRelationMenu() throws Exception {
		String kenji = user("Kenji");
		sharedLongAgo(kenji, me);
		AlbumServer.User profile = album.user(standIns.accounts.byHash(kenji));
		profile.description = "Out hiking";
		profile.imagePath = "http://" + StandIns.ALBUM_HOST + "/profile/kenji.jpg";
		profile.imagePathSaved = "http://" + StandIns.ALBUM_HOST + "/profile/kenji-original.jpg";
		for (int i = 1; i <= 26; i++) {
			AlbumServer.Album a = new AlbumServer.Album(album.nextId(), kenji);
			a.albumName = "Trip " + i;
			// openType 3 marks album 26 as private; albums 1 to 25 are of type 1.
			a.openType = i == 26 ? 3 : 1; // the newest is private
			a.sortNo = i;
			a.createDttm = a.updateDttm = AlbumServer.now();
			album.albums.put(a.albumId, a);
		}
		FriendsActivity friends = friendsTab();
		FriendListActivity list = friendList(friends);
		row(list, R.id.npa_friends_list, 0).findViewById(R.id.npa_friends_list_item).performClick();
		UserPageActivity page = Host.startNext(friends);
		ListAdapter albums = rows(page, R.id.npa_myalbum_albumlist);
		// 25 albums are expected: the 26 seeded minus the private one.
		Host.idleUntil(() -> ((AlbumListAdapter) albums).getItemCount() == 25);
		assertEquals("Kenji", ((TextView) page.findViewById(R.id.npa_user_page_name_text)).getText().toString());
		assertEquals("Out hiking", ((TextView) page.findViewById(R.id.npa_user_page_message_text)).getText().toString());
		// Kenji shares with me only, so the page shows the sharing button.
		assertTrue(shown(page, R.id.npa_user_page_sharing_buton_layout));

		page.findViewById(R.id.npa_user_page_sharing_buton_layout).performClick();
		// Item 1 pauses the share, and on the paused button item 1 resumes it. Item 0 of the
		// sharing menu shares back, turning the page to the myfriend button.
		pick(1); // pause
		Host.idleUntil(() -> shown(page, R.id.npa_user_page_sharing_paused_buton_layout));
		assertTrue(album.paused(me, kenji));
		page.findViewById(R.id.npa_user_page_sharing_paused_buton_layout).performClick();
		pick(1); // resume
		Host.idleUntil(() -> shown(page, R.id.npa_user_page_sharing_buton_layout));
		assertFalse(album.paused(me, kenji));
		page.findViewById(R.id.npa_user_page_sharing_buton_layout).performClick();
		pick(0); // "Share with Kenji"
		Host.idleUntil(() -> shown(page, R.id.npa_user_page_myfriend_buton_layout));
		assertTrue(album.shares(me, kenji));

		page.findViewById(R.id.npa_user_page_thumbnail_view).performClick();
		UserPictureActivity picture = Host.startNext(page);
		// The thumbnail opens the picture screen with the saved image path and Kenji's nick as
		// title.
		assertEquals(profile.imagePathSaved, picture.getIntent().getStringExtra("imagePathSaved"));
		assertEquals("Kenji", ((TextView) picture.findViewById(R.id.npa_title_text)).getText().toString());

		// Item 0 of the first grid row is "Trip 25", the highest sortNo that is not private.
		row(page, R.id.npa_myalbum_albumlist, 0).findViewById(R.id.gridview_item_layout_0).performClick();
		Intent open = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(PhotoListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Trip 25", ((Album) open.getParcelableExtra("ex_album_obj")).getAlbumName());
		// The default passed here is true, so a false result means the extra was set to false.
		assertFalse(open.getBooleanExtra("ex_is_myalbum", true));
	}

	@Test
	public void userPageMenuWaitsForTheProfile() throws Exception {
		sharedLongAgo(user("Kenji"), me);
		FriendsActivity friends = friendsTab();
		row(friendList(friends), R.id.npa_friends_list, 0).findViewById(R.id.npa_friends_list_item).performClick();
		// A PausedExecutorService keeps AsyncTask work queued until runAll, so the profile request
		// stays pending.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background); // the profile request waits
		UserPageActivity page = Host.startNext(friends);
		assertFalse(shown(page, R.id.npa_user_page_sharing_buton_layout));
		// Before the profile arrives, neither the sharing button nor an options menu is shown.
		assertNull(optionsMenu(page)); // the menu key before the profile has arrived

		// The override is cleared before runAll, so tasks started later do not queue on the paused
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.runAll();
		Host.idleUntil(() -> shown(page, R.id.npa_user_page_sharing_buton_layout));
		Menu menu = optionsMenu(page);
		assertTrue(menu.findItem(R.id.pause).isVisible());
		assertTrue(menu.findItem(R.id.sharing_with).isVisible());
		// Once the profile is in, the pause and share items are visible, titled with the user's
		// nick.
		assertEquals("Share with Kenji", menu.findItem(R.id.sharing_with).getTitle().toString());
	}

	@Test
	public void contactInviteListsFiltersAndSendsTheInviteMail() throws Exception {
		ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		// Contact 1 has two addresses and contact 3 is passed false, so two people are expected in
		// the list: Aiko and Bob.
		contacts.addEmail(1, "Aiko Tanaka", "aiko@example.com", true);
		contacts.addEmail(1, "Aiko Tanaka", "aiko.work@example.com", true);
		contacts.addEmail(2, "Bob", "bob@example.com", true);
		contacts.addEmail(3, "Hidden", "hidden@example.com", false);
		FriendsActivity friends = friendsTab();
		friends.findViewById(R.id.npa_friends_title_right_button).performClick();
		FindFriendsActivity find = Host.startCurrentTab(friends);
		Host.idleUntil(() -> !FindFriendsActivity.isNowDataInitializing());
		ListView findList = find.findViewById(R.id.npa_find_friends_list);
		// Makes the list build its items, so that the contact layout can be clicked.
		Shadows.shadowOf(findList).populateItems();
		find.findViewById(R.id.npa_friends_contact_layout).performClick();

		// The invite screen is built from the intent that find-friends started.
		ActivityController<ContactInviteActivity> controller = Robolectric.buildActivity(ContactInviteActivity.class,
				Shadows.shadowOf(find).getNextStartedActivity()).setup();
		ContactInviteActivity invite = controller.get();
		Host.idleUntil(() -> ((ListView) invite.findViewById(R.id.npa_invite_list)).getAdapter() != null);
		ListAdapter people = rows(invite, R.id.npa_invite_list);
		assertEquals(2, people.getCount());
		((EditText) invite.findViewById(R.id.npa_contact_find_friend_edit_text)).setText("aik");
		Host.idleUntil(() -> people.getCount() == 1);

		View aiko = row(invite, R.id.npa_invite_list, 0);
		assertEquals("Aiko Tanaka", ((TextView) aiko.findViewById(R.id.npa_friends_id_text)).getText().toString());
		// Her share button opens a dialog of her addresses. The executor is paused before pick(1),
		// her second address, so that the invite text request waits.
		aiko.findViewById(R.id.npa_friends_share_button).performClick();
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background); // the invite text request waits
		pick(1); // aiko.work@example.com
		// The screen is turned while the invite text is on its way; the first screen still writes the mail.
		Configuration turned = new Configuration(invite.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The rotation recreates the activity. The assertions below still read the first instance,
		// which must write the mail.
		controller.configurationChange(turned);
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.runAll();
		// Waits both for an activity to be started and for the server to record the invitation.
		Host.idleUntil(() -> Shadows.shadowOf(invite).peekNextStartedActivity() != null
				&& album.invitations.containsKey("aiko.work@example.com"));
		Intent chooser = Shadows.shadowOf(invite).getNextStartedActivity();
		// The started intent is a chooser, and it wraps the ACTION_SEND intent under EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("aiko.work@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("An invitation to share photo albums", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith(Host.NICKNAME + " invites you"));
	}
}
