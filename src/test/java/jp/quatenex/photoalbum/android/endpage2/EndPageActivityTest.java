package jp.quatenex.photoalbum.android.endpage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.endpage2.activity.EndPageActivity;
import jp.quatenex.photoalbum.android.endpage2.activity.EndPageListFragment;
import jp.quatenex.photoalbum.android.endpage2.adapter.CommentAdapter;
import jp.quatenex.photoalbum.android.endpage2.adapter.RemovableFragmentPagerAdapter;
import jp.quatenex.photoalbum.android.feed.util.FeedUtils;
import jp.quatenex.photoalbum.android.network.model.FeedBack;
import standin.Accounts;
import standin.AlbumServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class EndPageActivityTest {

	private StandIns standIns;
	private AlbumServer server;
	private Accounts.Account me;
	private Accounts.Account friend;

	@Before
	public void setUp() throws Exception {
		standIns = Host.standIns();
		server = standIns.album;
		friend = standIns.accounts.create("taro@example.com", "taro-pass", "Taro");
		me = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD);
	}

	/** An album of the owner with the given number of photos, each with a small JPEG. */
	private AlbumServer.Album album(String ownerHash, int photos) {
		synchronized (server) {
			AlbumServer.Album album = new AlbumServer.Album(server.nextId(), ownerHash);
			album.albumName = "Trip";
			album.openType = 3;
			album.sortNo = server.nextId();
			album.createDttm = album.updateDttm = AlbumServer.now();
			server.albums.put(album.albumId, album);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			for (int i = 0; i < photos; i++) {
				AlbumServer.Photo photo = new AlbumServer.Photo(server.nextId(), album.albumId, ownerHash);
				photo.sortNo = photo.photoId;
				photo.createDttm = photo.updateDttm = AlbumServer.now();
				photo.image = jpeg.toByteArray();
				album.photos.add(photo);
				server.photos.put(photo.photoId, photo);
			}
			return album;
		}
	}

	/** Opens the viewer as the feed does, and waits until its pager is set up. */
	private EndPageActivity open(AlbumServer.Album album, int position, String ownerHash) throws Exception {
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		FeedUtils.launchEndPage(feed, album.albumId, album.photos.get(position).photoId, ownerHash);
		EndPageActivity page = Host.startNext(feed);
		Host.idleUntil(() -> pager(page).getAdapter().getCount() > 0 && fragment(page) != null);
		return page;
	}

	private static ViewPager pager(EndPageActivity page) {
		return (ViewPager) page.findViewById(R.id.pager);
	}

	private static EndPageListFragment fragment(EndPageActivity page) {
		ViewPager pager = pager(page);
		return (EndPageListFragment) page.getSupportFragmentManager()
				.findFragmentByTag(RemovableFragmentPagerAdapter.makeFragmentName(pager.getId(), pager.getCurrentItem()));
	}

	/** The current page's comments and likes, oldest first as shown. */
	private static List<FeedBack> feedback(EndPageActivity page) {
		ListView list = fragment(page).getListView();
		CommentAdapter adapter = (CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<FeedBack> shown = new ArrayList<FeedBack>();
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			shown.add((FeedBack) adapter.getItem(i));
		}
		return shown;
	}

	private static String title(EndPageActivity page) {
		return ((TextView) page.findViewById(R.id.titleTextView)).getText().toString();
	}

	@Test
	public void openShowsPhotoFeedbackAndPagesThroughTheAlbum() throws Exception {
		AlbumServer.Album album = album(me.userHash, 25);
		AlbumServer.Photo photo = album.photos.get(12);
		photo.comments.add(new AlbumServer.Comment(server.nextId(), friend.userHash, "Nice", AlbumServer.now()));
		photo.likes.add(friend.userHash);

		EndPageActivity page = open(album, 12, me.userHash);
		assertEquals("13 of 25", title(page));
		assertEquals(12, pager(page).getCurrentItem());
		Host.idleUntil(() -> feedback(page).size() == 2);
		assertEquals("Nice", feedback(page).get(0).getComment());
		assertEquals(FeedBack.Type.LIKE, feedback(page).get(1).getFeedbackType());
		Host.idleUntil(() -> ((ImageView) fragment(page).getView().findViewById(R.id.imageView)).getDrawable() != null);
		assertEquals(21, page.indexToPhotoMap.size());

		pager(page).setCurrentItem(20);
		Host.idleUntil(() -> page.indexToPhotoMap.size() == 23);
		assertEquals("21 of 25", title(page));
		pager(page).setCurrentItem(5);
		Host.idleUntil(() -> page.indexToPhotoMap.size() == 25);
		assertEquals(album.photos.get(0).photoId, page.indexToPhotoMap.get(0).getPhotoId());
		assertEquals(album.photos.get(24).photoId, page.indexToPhotoMap.get(24).getPhotoId());
		assertNotNull(fragment(page));
		assertTrue(page.indexToPhotoMap.get(5).getPhotoId() == album.photos.get(5).photoId);
	}
}
