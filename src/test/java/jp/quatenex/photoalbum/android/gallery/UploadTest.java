package jp.quatenex.photoalbum.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.gallery.activity.GalleryActivity;
import jp.quatenex.photoalbum.android.gallery.activity.GalleryPickerActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoListActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.UploadPhotosActivity;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumPhotoDAO;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;
import standin.Accounts;
import standin.AlbumServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private StandIns standIns;
	private Accounts.Account account;

	@Before
	public void setUp() throws Exception {
		Device.freshProcess();
		Device.storage();
		standIns = Host.standIns();
		account = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD);
		// The app reads the saved login when it starts, as the splash screen does after a sign-in.
		BeanContainerImpl.instance().getBean(LoginInfo.class).load();
	}

	@Test
	public void photosAddedOnTheAlbumPageAreCopiedThenUploadedWithTheStatusBarFollowing() throws Exception {
		Device.photo("DCIM/Camera", "a.jpg", 80, 60);
		Device.photo("DCIM/Camera", "b.jpg", 60, 80);
		AlbumServer.Album summer = album("Summer");
		PhotoListActivity albumPage = openAlbumPage(summer);
		List<String> seen = watch(albumPage.findViewById(R.id.npa_albumview_status_text));

		Shadows.shadowOf(albumPage).clickMenuItem(R.id.npa_albumview_menu_add_photos);
		GalleryPickerActivity picker = Device.startForResult(albumPage);
		UploadPhotosActivity upload = choose(picker, 0, 1);
		Host.idleUntil(upload::isFinishing);
		// The copies wait in the album as local photos.
		List<String> copies = new ArrayList<String>();
		for (AlbumDetail.Photo photo : new MyAlbumPhotoDAO(RuntimeEnvironment.getApplication()).getPhotoList(summer.albumId)) {
			assertTrue(photo.isLocal());
			copies.add(new File(photo.getImagePath()).getName().replaceFirst("^\\d+___", ""));
		}
		Collections.sort(copies);
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), copies);
		Device.returnResult(upload, picker);
		Device.returnResult(picker, albumPage);

		String complete = albumPage.getString(R.string.npa_albumview_status_upload_complete);
		Host.idleUntil(() -> seen.contains(complete));
		assertEquals("2 photos waiting to upload", seen.get(0));
		assertEquals(complete, seen.get(seen.size() - 1));
		for (String uploading : seen.subList(1, seen.size() - 1)) {
			assertTrue(uploading, uploading.matches("Uploading [01] of 2"));
		}
		// b was chosen first; the newest photo comes first.
		assertEquals(2, summer.photos.size());
		assertEquals("80x60", size(summer.photos.get(0).image));
		assertEquals("60x80", size(summer.photos.get(1).image));
		assertTrue(new MyAlbumPhotoDAO(albumPage).getPhotoList(summer.albumId).isEmpty());
	}

	/** The texts a status bar shows from now on, each change once. */
	static List<String> watch(TextView status) {
		List<String> seen = new ArrayList<String>();
		status.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable text) {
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
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		return options.outWidth + "x" + options.outHeight;
	}

	/** An album of the signed-in user on the server. */
	private AlbumServer.Album album(String name) {
		AlbumServer server = standIns.album;
		AlbumServer.Album album = new AlbumServer.Album(server.nextId(), account.userHash);
		album.albumName = name;
		album.openType = 0;
		album.sortNo = server.nextId();
		album.createDttm = AlbumServer.now();
		album.updateDttm = album.createDttm;
		server.albums.put(album.albumId, album);
		return album;
	}

	/** The album page as the My album tab opens it. */
	private PhotoListActivity openAlbumPage(AlbumServer.Album serverAlbum) {
		Album album = new Album();
		album.setAlbumId(serverAlbum.albumId);
		album.setAlbumName(serverAlbum.albumName);
		album.setUserHash(serverAlbum.ownerHash);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class)
				.putExtra("ex_album_obj", album).putExtra("ex_is_myalbum", true);
		return Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
	}

	/** Chooses photos (by position, newest first) of the picker's first folder: the upload screen opens. */
	private static UploadPhotosActivity choose(GalleryPickerActivity picker, int... photos) throws Exception {
		ListView folders = picker.findViewById(R.id.folderListView);
		Host.idleUntil(() -> folders.getAdapter().getCount() > 0);
		folders.performItemClick(null, 0, 0);
		GalleryActivity gallery = Device.startForResult(picker);
		ListView grid = gallery.findViewById(R.id.uploadSelectGrid);
		Host.idleUntil(() -> grid.getAdapter() != null);
		for (int photo : photos) {
			Device.galleryPhoto(grid, photo).performClick();
		}
		gallery.findViewById(R.id.uploadSelectButton).performClick();
		Device.returnResult(gallery, picker);
		return Device.startForResult(picker);
	}
}
