package jp.quatenex.photoalbum.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.MainTabData;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.SplashScreenActivity;
import jp.quatenex.photoalbum.android.feed.activity.FeedActivity;
import jp.quatenex.photoalbum.android.feed.adapter.FeedAdapter;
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

	@After
	public void tearDown() {
		// Feed tabs of earlier tests must not hear this test's tab changes.
		MainTabData.getInstance().deleteObservers();
	}

	/** Taro's album shared with me. */
	private AlbumServer.Album album(String name) {
		AlbumServer.Album album = new AlbumServer.Album(server.nextId(), taro.userHash);
		album.albumName = name;
		album.openType = 1;
		album.shareUsers.add(me.userHash);
		album.createDttm = album.updateDttm = AlbumServer.now();
		server.albums.put(album.albumId, album);
		return album;
	}

	private AlbumServer.Photo photo(AlbumServer.Album album) {
		AlbumServer.Photo photo = new AlbumServer.Photo(server.nextId(), album.albumId, album.ownerHash);
		photo.imagePath = "http://" + StandIns.ALBUM_HOST + "/image/" + photo.photoId;
		photo.createDttm = photo.updateDttm = AlbumServer.now();
		album.photos.add(photo);
		server.photos.put(photo.photoId, photo);
		return photo;
	}

	private MainTabActivity tabs;

	/** Starts the app signed in, then taps the feed tab. */
	private FeedActivity openFeed() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		tabs = Host.startNext(splash);
		tabs.findViewById(R.id.npa_feed_tab_button).performClick();
		FeedActivity feed = Host.startCurrentTab(tabs);
		Host.idleUntil(() -> !loading(feed));
		return feed;
	}

	private static boolean loading(FeedActivity feed) {
		return feed.findViewById(R.id.npa_feed_no_feed_layout).getVisibility() != View.VISIBLE && adapter(feed).getCount() == 0;
	}

	private static FeedAdapter adapter(FeedActivity feed) {
		ListView list = feed.findViewById(R.id.refreshable_list);
		return (FeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> messages(FeedActivity feed) {
		List<String> messages = new ArrayList<String>();
		FeedAdapter adapter = adapter(feed);
		ListView list = feed.findViewById(R.id.refreshable_list);
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			messages.add(((TextView) row.findViewById(R.id.npa_feed_message_text)).getText().toString());
		}
		return messages;
	}

	@Test
	public void feedShowsServerFeedsNewestFirst() throws Exception {
		AlbumServer.Album trip = album("Trip");
		photo(trip);
		photo(trip);
		server.share(taro.userHash, me.userHash);

		FeedActivity feed = openFeed();
		List<String> messages = messages(feed);
		assertEquals(3, messages.size());
		assertTrue(messages.get(0), messages.get(0).matches("Taro added you as a friend\\. \\d\\d/\\d\\d \\d\\d:\\d\\d"));
		assertTrue(messages.get(1), messages.get(1).startsWith("Taro added 2 photos to Trip. "));
		assertTrue(messages.get(2), messages.get(2).startsWith("Taro shared the album Trip with you. "));
	}
}
