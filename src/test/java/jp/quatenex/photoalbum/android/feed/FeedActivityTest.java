/*
 * Tests FeedActivity, the feed tab of MainTabActivity, against the StandIns servers. Each test
 * seeds albums, photos, comments and friend shares made by Taro, starts the app signed in from
 * SplashScreenActivity, taps the feed tab, and waits until the list has loaded and no dialog is
 * showing. Helpers read rows through the FeedAdapter inside a HeaderViewListAdapter, and scroll a
 * row into view before clicking it, because only rows on screen are list children. started() takes
 * the next intent recorded on the application, so each call moves on to the following start.
 */
package jp.quatenex.photoalbum.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.apache.http.cookie.Cookie;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.SplashScreenActivity;
import jp.quatenex.photoalbum.android.feed.activity.FeedActivity;
import jp.quatenex.photoalbum.android.common.widget.RefreshableListView;
import jp.quatenex.photoalbum.android.endpage2.activity.EndPageActivity;
import jp.quatenex.photoalbum.android.feed.adapter.FeedAdapter;
import jp.quatenex.photoalbum.android.friends.activity.UserPageActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoListActivity;
import jp.quatenex.photoalbum.android.network.database.dao.NpaDAO;
import standin.Accounts;
import standin.AlbumServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

	private StandIns standIns;
	private AlbumServer server;
	private Accounts.Account me;
	private Accounts.Account taro;

	@Before
	public void setUp() throws Exception {
		standIns = Host.standIns();
		server = standIns.album;
		me = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD);
		taro = standIns.accounts.create("taro@example.com", "taro-pass", "Taro");
	}

	/** Taro's album shared with me (open to chosen friends). */
	private AlbumServer.Album album(String name) {
		AlbumServer.Album album = album(taro, name);
		album.openType = 2;
		album.shareUsers.add(me.userHash);
		return album;
	}

	/** A private album. */
	private AlbumServer.Album album(Accounts.Account owner, String name) {
		AlbumServer.Album album = new AlbumServer.Album(server.nextId(), owner.userHash);
		album.albumName = name;
		album.openType = 3;
		album.createDttm = album.updateDttm = AlbumServer.now();
		server.albums.put(album.albumId, album);
		return album;
	}

	private AlbumServer.Photo photo(AlbumServer.Album album) {
		AlbumServer.Photo photo = new AlbumServer.Photo(server.nextId(), album.albumId, album.ownerHash);
		// Each photo's image is a path on the album host built from the photo's id.
		photo.imagePath = "http://" + StandIns.ALBUM_HOST + "/image/" + photo.photoId;
		photo.createDttm = photo.updateDttm = AlbumServer.now();
		album.photos.add(photo);
		server.photos.put(photo.photoId, photo);
		return photo;
	}

	/** Starts the app signed in, then taps the feed tab. */
	private FeedActivity openFeed() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		MainTabActivity tabs = Host.startNext(splash);
		tabs.findViewById(R.id.npa_feed_tab_button).performClick();
		FeedActivity feed = Host.startCurrentTab(tabs);
		// Loading ends once rows or the empty layout are shown and the latest dialog, if any, is
		// no longer showing.
		Host.idleUntil(() -> !loading(feed) && !progressShowing());
		return feed;
	}

	private static boolean loading(FeedActivity feed) {
		// True only while the empty layout is hidden and the adapter has no rows.
		return feed.findViewById(R.id.npa_feed_no_feed_layout).getVisibility() != View.VISIBLE && adapter(feed).getCount() == 0;
	}

	private static FeedAdapter adapter(FeedActivity feed) {
		ListView list = feed.findViewById(R.id.refreshable_list);
		return (FeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static boolean progressShowing() {
		// Any dialog counts, so with no dialog at all or a dismissed one this is false.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** The row the list shows for the adapter's position, scrolled to. */
	private static View row(FeedActivity feed, int position) {
		ListView list = feed.findViewById(R.id.refreshable_list);
		// Positions passed to setSelection include the headers, hence the offset. The child index
		// subtracts the first visible position because the list keeps children only for rows on
		// screen. For example, with one header and position 2 shown first, the child index is 1 +
		// 2 - 3 = 0.
		list.setSelection(list.getHeaderViewsCount() + position);
		Host.idle();
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	private static TextView message(View row) {
		return row.findViewById(R.id.npa_feed_message_text);
	}

	private static List<String> messages(FeedActivity feed) {
		List<String> messages = new ArrayList<String>();
		ListView list = feed.findViewById(R.id.refreshable_list);
		for (int i = 0; i < adapter(feed).getCount(); i++) {
			// A null convertView makes getView build a new row for each position, so rows off
			// screen are read too, in adapter order, newest first.
			messages.add(message(adapter(feed).getView(i, null, list)).getText().toString());
		}
		return messages;
	}

	private static List<String> links(TextView text) {
		Spanned spanned = (Spanned) text.getText();
		List<String> links = new ArrayList<String>();
		for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
			// Each ClickableSpan's covered text, in the order getSpans returns them.
			links.add(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
		}
		return links;
	}

	/** Taps a link of a message, as LinkMovementMethod does. */
	private static void click(TextView text, String link) {
		Spanned spanned = (Spanned) text.getText();
		for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
			if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(link)) {
				// Calls the span's onClick directly, with no touch events; a link text that
				// matches no span ends in an AssertionError.
				span.onClick(text);
				return;
			}
		}
		throw new AssertionError("no link " + link);
	}

	/** Long-presses a row and returns the context menu's items. */
	private static List<String> contextMenu(View row) {
		// The long press brings up an AlertDialog whose item labels are read here.
		row.performLongClick();
		List<String> items = new ArrayList<String>();
		for (CharSequence item : Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
			items.add(String.valueOf(item));
		}
		return items;
	}

	private static Intent started() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertUserPage(String userHash, Intent intent) {
		assertEquals(UserPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(userHash, intent.getStringExtra("userHash"));
	}

	private static void assertAlbumPage(AlbumServer.Album album, Intent intent) {
		assertEquals(PhotoListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(album.albumId, intent.getIntExtra("ex_album_id", -1));
		assertEquals(album.albumName, intent.getStringExtra("ex_album_name"));
		assertEquals(album.ownerHash, intent.getStringExtra("ex_album_user_hash"));
	}

	private static void assertEndPage(AlbumServer.Photo photo, Intent intent) {
		assertEquals(EndPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(photo.albumId, intent.getIntExtra("albumId", -1));
		assertEquals(photo.photoId, intent.getIntExtra("photoId", -1));
		assertEquals(photo.ownerHash, intent.getStringExtra("photoOwnerHash"));
	}

	private static String sessionCookie() {
		for (Cookie cookie : BeanContainerImpl.instance().getBean(LoginInfo.class).getAuthCookie().getCookies()) {
			// The NJID_AUT cookie's value names the session that tests close on the server; the
			// method returns null when the cookie is absent.
			if (cookie.getName().equals("NJID_AUT")) {
				return cookie.getValue();
			}
		}
		return null;
	}

	@Test
	public void feedShowsServerFeedsNewestFirstAndKeepsThemForTheNextStart() throws Exception {
		AlbumServer.Album trip = album("Trip");
		photo(trip);
		photo(trip);
		// Three feeds result: the friend share, one row for both photos ("added 2 photos"), and
		// the album share.
		server.share(taro.userHash, me.userHash);

		FeedActivity feed = openFeed();
		List<String> messages = messages(feed);
		assertEquals(3, messages.size());
		// The time is matched as two digits, slash, two digits and then hours and minutes.
		assertTrue(messages.get(0), messages.get(0).matches("Taro added you as a friend\\. \\d\\d/\\d\\d \\d\\d:\\d\\d"));
		assertTrue(messages.get(1), messages.get(1).startsWith("Taro added 2 photos to Trip. "));
		assertTrue(messages.get(2), messages.get(2).startsWith("Taro shared the album Trip with you. "));
		assertEquals(List.of("Taro", "Trip"), links(message(row(feed, 2))));
		// Waits until all three feeds are stored in the app's database before the session is cut.
		Host.idleUntil(() -> NpaDAO.queryFeedList(feed).size() == 3);

		// The next start, with the server out of reach (session gone), shows the feeds kept in the DB.
		standIns.accounts.closeSession(sessionCookie());
		assertEquals(messages, messages(openFeed()));
	}

	@Test
	public void pullDownBringsNewAndChangedFeedsToTheTopAndDropsDeletedOnes() throws Exception {
		AlbumServer.Album trip = album("Trip");
		photo(trip);
		AlbumServer.Album party = album("Party");
		FeedActivity feed = openFeed();
		assertEquals(3, adapter(feed).getCount());

		AlbumServer.Album beach = album("Beach");
		photo(trip);
		// A new album Beach, a second photo in Trip, and Party deleted on the server.
		party.deleted = true;
		RefreshableListView list = feed.findViewById(R.id.refreshable_list);
		list.prepareForHeaderRefresh();
		// prepareForHeaderRefresh followed by onHeaderRefresh does what a pull-down does.
		list.onHeaderRefresh();
		Host.idleUntil(() -> messages(feed).get(1).startsWith("Taro shared the album Beach"));
		List<String> messages = messages(feed);
		assertTrue(messages.get(0), messages.get(0).startsWith("Taro added 2 photos to Trip. "));
		assertTrue(messages.get(1), messages.get(1).startsWith("Taro shared the album Beach with you. "));
		assertTrue(messages.get(2), messages.get(2).startsWith("Taro shared the album Trip with you. "));
		// Trip's photo feed moves to the top with the count 2, Beach comes next, and Party's feed
		// is gone, so the count stays 3.
		assertEquals(beach.albumId, adapter(feed).getItem(1).getFeedData().getAlbumList().get(0).getAlbumId());
	}

	@Test
	public void pullUpAppendsOlderPagesWhileThereAreMore() throws Exception {
		for (int i = 1; i <= 25; i++) {
			album("Album " + i);
		}
		FeedActivity feed = openFeed();
		// The first page holds 20 of the 25 album shares.
		assertEquals(20, adapter(feed).getCount());

		RefreshableListView list = feed.findViewById(R.id.refreshable_list);
		list.prepareForFooterRefresh();
		// The pull-up adds the remaining 5 below, so the list runs from Album 25 at the top to
		// Album 1 at index 24.
		list.onFooterRefresh();
		Host.idleUntil(() -> adapter(feed).getCount() == 25 && !progressShowing());
		List<String> messages = messages(feed);
		assertTrue(messages.get(0).startsWith("Taro shared the album Album 25 with you."));
		assertTrue(messages.get(24).startsWith("Taro shared the album Album 1 with you."));
		// No more pages: the footer is off, so pulling up again asks nothing.
		list.prepareForFooterRefresh();
		list.onFooterRefresh();
		Host.idle();
		assertEquals(25, adapter(feed).getCount());
	}

	@Test
	public void linksThumbnailsAndContextMenuOpenTheirScreens() throws Exception {
		AlbumServer.Album trip = album("Trip");
		AlbumServer.Photo tripPhoto = photo(trip);
		AlbumServer.Photo myPhoto = photo(album(me, "Mine"));
		myPhoto.comments.add(new AlbumServer.Comment(server.nextId(), taro.userHash, "Nice!", AlbumServer.now()));
		FeedActivity feed = openFeed();
		assertEquals(3, adapter(feed).getCount());
		// Rows, newest first: the comment on my photo, the photo added to Trip, Trip shared.
		click(message(row(feed, 2)), "Taro");
		assertUserPage(taro.userHash, started());
		click(message(row(feed, 2)), "Trip");
		assertAlbumPage(trip, started());
		// The first big thumbnail of the photo row opens the viewer on that photo.
		row(feed, 1).findViewById(R.id.npa_feed_big_thumbnail1).performClick();
		assertEndPage(tripPhoto, started());
		TextView balloon = row(feed, 0).findViewById(R.id.npa_feed_comment_view);
		assertEquals("Nice!", balloon.getText().toString());
		balloon.performClick();
		assertEndPage(myPhoto, started());
		// The "your photo" link in the comment feed opens the same photo as the balloon does.
		click(message(row(feed, 0)), "your photo");
		assertEndPage(myPhoto, started());

		// An album feed's menu offers the user and the album, and item 1 opens the album. A
		// comment feed offers "Your photo" as item 1, and item 0 on any row opens the user's page.
		assertEquals(List.of("Taro", "Trip"), contextMenu(row(feed, 2)));
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertAlbumPage(trip, started());
		assertEquals(List.of("Taro", "Your photo"), contextMenu(row(feed, 0)));
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEndPage(myPhoto, started());
		contextMenu(row(feed, 1));
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertUserPage(taro.userHash, started());
	}

	@Test
	public void aFriendFeedHasNoAlbumChoiceInItsContextMenu() throws Exception {
		server.share(taro.userHash, me.userHash);
		FeedActivity feed = openFeed();
		// A friend feed's menu offers only the user, with no album entry.
		assertEquals(List.of("Taro"), contextMenu(row(feed, 0)));
	}

	@Test
	public void aScrollComingToRestRefreshesTheVisibleRowsAvatars() throws Exception {
		album("Trip");
		FeedActivity feed = openFeed();
		String avatar = "http://" + StandIns.ALBUM_HOST + "/profile/taro";
		// The avatar changes on the server after the feed has loaded.
		server.user(taro).imagePath = avatar;

		RefreshableListView list = feed.findViewById(R.id.refreshable_list);
		// A scroll coming to rest asks for the visible rows' user details again, so row 0 picks up
		// the new image path.
		list.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		Host.idleUntil(() -> avatar.equals(adapter(feed).getItem(0).getFeedData().getUserList().get(0).getImagePath()));
	}

	@Test
	public void noFeedsShowTheEmptyLayout() throws Exception {
		FeedActivity feed = openFeed();
		assertEquals(0, adapter(feed).getCount());
		assertEquals(View.VISIBLE, feed.findViewById(R.id.npa_feed_no_feed_layout).getVisibility());
	}

	@Test
	public void aServerErrorIsToldAndTheListStays() throws Exception {
		album("Trip");
		FeedActivity feed = openFeed();
		// With the session closed, the pull-down is refused and the server's message shows as a
		// toast. The one row already loaded stays, and the empty layout stays hidden.
		standIns.accounts.closeSession(sessionCookie());

		RefreshableListView list = feed.findViewById(R.id.refreshable_list);
		list.prepareForHeaderRefresh();
		list.onHeaderRefresh();
		Host.idleUntil(() -> "The user is not logged in.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("The user is not logged in.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, adapter(feed).getCount());
		assertEquals(View.GONE, feed.findViewById(R.id.npa_feed_no_feed_layout).getVisibility());
	}

	@Test
	public void openingTheFeedClearsTheFeedBadge() throws Exception {
		album("Trip");
		server.share(taro.userHash, me.userHash);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		MainTabActivity tabs = Host.startNext(splash);
		TextView badge = tabs.findViewById(R.id.npa_feed_new_count);
		Host.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		// The badge counts the two new feeds, one album share and one friend share, before the
		// feed tab is opened; opening it makes the badge invisible.
		assertEquals("2", badge.getText().toString());

		tabs.findViewById(R.id.npa_feed_tab_button).performClick();
		FeedActivity feed = Host.startCurrentTab(tabs);
		Host.idleUntil(() -> adapter(feed).getCount() == 2);
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}
}
