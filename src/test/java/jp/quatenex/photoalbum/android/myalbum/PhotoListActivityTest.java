package jp.quatenex.photoalbum.android.myalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoListActivity;
import jp.quatenex.photoalbum.android.myalbum.adapter.PhotoListAdapter;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumDAO;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumPhotoDAO;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;
import standin.Accounts;
import standin.AlbumServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest {

	private static final int[] CELLS = { R.id.gridview_item_layout_0, R.id.gridview_item_layout_1,
			R.id.gridview_item_layout_2, R.id.gridview_item_layout_3 };

	private StandIns standIns;
	private AlbumServer server;
	private Accounts.Account me;

	@Before
	public void setUp() throws Exception {
		standIns = Host.standIns();
		server = standIns.album;
		me = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD);
		// The splash loads the saved login when the login screen returns.
		BeanContainerImpl.instance().getBean(LoginInfo.class).load();
	}

	/** An album of the owner on the server with the given number of photos, the first one newest. */
	private AlbumServer.Album album(String ownerHash, String name, int openType, int photos) {
		AlbumServer.Album album = new AlbumServer.Album(server.nextId(), ownerHash);
		album.albumName = name;
		album.openType = openType;
		album.sortNo = server.nextId();
		album.createDttm = album.updateDttm = AlbumServer.now();
		server.albums.put(album.albumId, album);
		for (int i = 0; i < photos; i++) {
			addPhoto(album);
		}
		return album;
	}

	private AlbumServer.Photo addPhoto(AlbumServer.Album album) {
		AlbumServer.Photo photo = new AlbumServer.Photo(server.nextId(), album.albumId, album.ownerHash);
		photo.sortNo = server.nextId();
		photo.createDttm = photo.updateDttm = album.updateDttm = AlbumServer.now();
		album.photos.add(0, photo);
		server.photos.put(photo.photoId, photo);
		return photo;
	}

	/** The album page as the My album grid opens it. */
	private PhotoListActivity openOwn(AlbumServer.Album serverAlbum) {
		return openOwnController(serverAlbum).setup().get();
	}

	private ActivityController<PhotoListActivity> openOwnController(AlbumServer.Album serverAlbum) {
		Album album = new Album();
		album.setAlbumId(serverAlbum.albumId);
		album.setAlbumName(serverAlbum.albumName);
		album.setOpenType(serverAlbum.openType);
		album.setUserHash(serverAlbum.ownerHash);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class);
		intent.putExtra("ex_album_obj", album);
		intent.putExtra("ex_is_myalbum", true);
		return Robolectric.buildActivity(PhotoListActivity.class, intent);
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

	private static List<Integer> serverIds(AlbumServer.Album album) {
		List<Integer> ids = new ArrayList<Integer>();
		for (AlbumServer.Photo photo : album.photos) {
			if (!photo.deleted) {
				ids.add(photo.photoId);
			}
		}
		return ids;
	}

	/** The drawable of the cell of the grid at the position (4 a row). */
	private static Drawable cellImage(PhotoListActivity page, int position) {
		// A frame passes, so that the grid lays out its rows.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView grid = page.findViewById(R.id.npa_myalbum_photolist);
		View row = grid.getChildAt(position / 4 - grid.getFirstVisiblePosition());
		View cell = row.findViewById(CELLS[position % 4]);
		return ((ImageView) cell.findViewById(R.id.npa_myalbum_photolist_image)).getDrawable();
	}

	private static String text(android.app.Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void ownAlbumShowsStoredPhotosThenServerPhotosAndStoresThem() throws Exception {
		AlbumServer.Album album = album(me.userHash, "Summer", 3, 3);
		album.memo = "At the sea";
		PhotoListActivity page = openOwn(album);
		assertEquals("Summer", text(page, R.id.npa_title_text));
		Host.idleUntil(() -> adapter(page).getItemCount() == 3);
		assertEquals(serverIds(album), shownIds(page));
		// The thumbnails are the server's images.
		Host.idleUntil(() -> cellImage(page, 0) instanceof BitmapDrawable);
		assertEquals("At the sea", text(page, R.id.npa_myalbum_photolist_info_memo));
		assertEquals(View.VISIBLE, page.findViewById(R.id.npa_myalbum_photolist_info_shareuser_not_exist).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.npa_myalbum_photolist_info_no_one_checked).getVisibility());
		assertEquals(3, new MyAlbumPhotoDAO(page).getPhotoList(album.albumId).size());
		assertEquals(album.updateDttm, new MyAlbumDAO(page).getAlbumInfo(album.albumId).getUpdateDttm());

		// Opened again: the stored photos at once, then the photo added since.
		AlbumServer.Photo added = addPhoto(album);
		ActivityController<PhotoListActivity> controller = openOwnController(album).create();
		PhotoListActivity again = controller.get();
		assertEquals(3, adapter(again).getItemCount());
		controller.start().postCreate(null).resume().visible();
		Host.idleUntil(() -> adapter(again).getItemCount() == 4);
		assertEquals(serverIds(album), shownIds(again));
		assertEquals(added.photoId, shownIds(again).get(0).intValue());
		assertEquals(4, new MyAlbumPhotoDAO(page).getPhotoList(album.albumId).size());
	}
}
