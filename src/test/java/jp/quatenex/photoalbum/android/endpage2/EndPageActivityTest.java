package jp.quatenex.photoalbum.android.endpage2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.util.FileUtils;
import jp.quatenex.photoalbum.android.endpage2.activity.EndPageActivity;
import jp.quatenex.photoalbum.android.endpage2.activity.EndPageListFragment;
import jp.quatenex.photoalbum.android.endpage2.adapter.CommentAdapter;
import jp.quatenex.photoalbum.android.endpage2.adapter.RemovableFragmentPagerAdapter;
import jp.quatenex.photoalbum.android.feed.util.FeedUtils;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;
import jp.quatenex.photoalbum.android.network.model.FeedBack;
import jp.quatenex.photoalbum.android.network.model.PhotoList;
import jp.quatenex.photoalbum.android.network.model.PushNotification;
import jp.quatenex.photoalbum.android.push.PushNotifier;
import jp.quatenex.photoalbum.android.social.activity.SendLinkPostActivity;
import jp.quatenex.photoalbum.android.social.util.SocialConstFields;
import standin.Accounts;
import standin.AlbumServer;
import standin.SocialRoutes;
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
			for (int i = 0; i < photos; i++) {
				AlbumServer.Photo photo = new AlbumServer.Photo(server.nextId(), album.albumId, ownerHash);
				photo.sortNo = photos - i;
				photo.createDttm = photo.updateDttm = AlbumServer.now();
				photo.image = jpeg();
				album.photos.add(photo);
				server.photos.put(photo.photoId, photo);
			}
			return album;
		}
	}

	private static byte[] jpeg() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	/** The album opened to me, a friend of its owner. */
	private void share(AlbumServer.Album album) {
		album.openType = 2;
		album.shareUsers.add(me.userHash);
	}

	private AlbumServer.Comment comment(Accounts.Account author, String text) {
		return new AlbumServer.Comment(server.nextId(), author.userHash, text, AlbumServer.now());
	}

	/** Opens the viewer as the feed does, and waits until its pager is set up. */
	private EndPageActivity open(AlbumServer.Album album, int position, String ownerHash) throws Exception {
		return open(album, position, ownerHash, true);
	}

	private EndPageActivity open(AlbumServer.Album album, int position, String ownerHash, boolean loads) throws Exception {
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		FeedUtils.launchEndPage(feed, album.albumId, album.photos.get(position).photoId, ownerHash);
		EndPageActivity page = Host.startNext(feed);
		if (loads) {
			Host.idleUntil(() -> pager(page).getAdapter().getCount() > 0 && fragment(page) != null);
		}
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

	private static View view(EndPageActivity page, int id) {
		return page.findViewById(id);
	}

	private static ImageView image(EndPageActivity page) {
		return (ImageView) fragment(page).getView().findViewById(R.id.imageView);
	}

	private static void assertDialog(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(message), Shadows.shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
	}

	/** The host's part: a Google account and a mail app, as on most devices. */
	private static ComponentName mailApp(Activity activity) throws Exception {
		Shadows.shadowOf(AccountManager.get(activity)).addAccount(new Account(Host.EMAIL, "com.google"));
		ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		ShadowPackageManager packages = Shadows.shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(gmail);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
		send.addDataType("text/plain");
		packages.addIntentFilterForActivity(gmail, send);
		return gmail;
	}

	/** Types at the cursor, as the keyboard does. */
	private static void type(EditText field, String text) {
		field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), text);
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The command bar's item with the given id, through the right button. */
	private static void command(EndPageActivity page, int layout, int id) {
		view(page, R.id.rightButton).performClick();
		view(page, layout).findViewById(id).performClick();
	}

	/** The delete buttons the comment list shows, by their comment. */
	private static Map<String, View> deleteButtons(EndPageActivity page) {
		Host.idle();
		ListView list = fragment(page).getListView();
		Map<String, View> buttons = new HashMap<String, View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View button = row.findViewById(R.id.comment_delete_button);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				boolean mine = row.findViewById(R.id.my_comment_container).getVisibility() == View.VISIBLE;
				buttons.put(((TextView) row.findViewById(mine ? R.id.my_comment : R.id.others_comment)).getText().toString(),
						button);
			}
		}
		return buttons;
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
		assertEquals("6 of 25", title(page));
	}

	@Test
	public void localPhotoShowsFromItsFileAndWaitsForTheUpload() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg());
		}
		ArrayList<AlbumDetail.Photo> local = new ArrayList<AlbumDetail.Photo>(
				MyAlbumUtils.createPhotoListFromPathArray(Arrays.asList(file.getPath(), file.getPath())));
		Activity albumPage = Robolectric.buildActivity(Activity.class).setup().get();
		Intent intent = new Intent(albumPage, EndPageActivity.class).putExtra(EndPageConstants.ALBUM_ID, 5)
				.putExtra(EndPageConstants.PHOTO_ID, -1).putExtra(EndPageConstants.PHOTO_OWNER_HASH, me.userHash)
				.putExtra(EndPageConstants.CURRENT_POSITION, 1).putParcelableArrayListExtra(EndPageConstants.PHOTO_LIST, local);
		EndPageActivity page = Robolectric.buildActivity(EndPageActivity.class, intent).setup().get();
		Host.idle();

		assertEquals("2 of 2", title(page));
		assertNotNull(image(page).getDrawable());
		view(page, R.id.likeImageButton).performClick();
		assertDialog(R.string.npa_end_page_alert_wait_download_done);
	}

	@Test
	public void commentIsCheckedShownAtOnceAndTakesTheServersId() throws Exception {
		AlbumServer.Album album = album(me.userHash, 1);
		AlbumServer.Photo photo = album.photos.get(0);
		photo.comments.add(comment(friend, "Nice"));
		EndPageActivity page = open(album, 0, me.userHash);
		Host.idleUntil(() -> feedback(page).size() == 1);
		EditText field = (EditText) view(page, R.id.commentEditText);
		Button send = (Button) view(page, R.id.sendButton);

		tap(field);
		assertEquals(View.VISIBLE, send.getVisibility());
		assertFalse(send.isEnabled());
		type(field, "Hi\uD83D\uDE00");
		assertEquals("Hi", field.getText().toString());
		assertDialog(R.string.alert_included_emoji);
		type(field, new String(new char[500]).replace('\0', 'a'));
		type(field, "a");
		assertEquals(500, field.length());
		assertDialog(R.string.npa_end_page_max_comment);
		field.setText("");
		type(field, "\u3000 ");
		assertFalse(send.isEnabled());
		field.setText("");
		type(field, "Hello");
		assertTrue(send.isEnabled());

		send.performClick();
		assertEquals("", field.getText().toString());
		assertEquals("Hello", feedback(page).get(1).getComment());
		assertEquals(-1, feedback(page).get(1).getFeedbackId());
		Host.idleUntil(() -> photo.comments.size() == 2 && feedback(page).get(1).getFeedbackId() > 0);
		assertEquals("Hello", photo.comments.get(1).comment);
		assertEquals(photo.comments.get(1).feedbackId, feedback(page).get(1).getFeedbackId());
	}

	@Test
	public void likeAndUnlikeChangeTheIconTheListAndTheServer() throws Exception {
		AlbumServer.Album album = album(friend.userHash, 1);
		share(album);
		AlbumServer.Photo photo = album.photos.get(0);
		photo.comments.add(comment(friend, "Nice"));
		EndPageActivity page = open(album, 0, friend.userHash);
		Host.idleUntil(() -> feedback(page).size() == 1);
		ImageButton like = (ImageButton) view(page, R.id.likeImageButton);

		like.performClick();
		Host.idleUntil(() -> feedback(page).size() == 2);
		assertEquals(Arrays.asList(me.userHash), photo.likes);
		assertEquals(FeedBack.Type.LIKE, feedback(page).get(1).getFeedbackType());
		assertEquals(R.drawable.npa_end_icon_liked, Shadows.shadowOf(like.getDrawable()).getCreatedFromResId());

		like.performClick();
		Host.idleUntil(() -> feedback(page).size() == 1);
		assertTrue(photo.likes.isEmpty());
		assertEquals(R.drawable.npa_end_icon_like, Shadows.shadowOf(like.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void ownerDeletesAnyCommentOthersOnlyTheirOwn() throws Exception {
		AlbumServer.Album mine = album(me.userHash, 1);
		AlbumServer.Photo photo = mine.photos.get(0);
		photo.comments.add(comment(friend, "From Taro"));
		photo.comments.add(comment(me, "From Hanako"));
		EndPageActivity page = open(mine, 0, me.userHash);
		Host.idleUntil(() -> feedback(page).size() == 2);
		command(page, R.id.bottomSelfCommandLayout, R.id.commentDeleteView);
		assertEquals(Set.of("From Taro", "From Hanako"), deleteButtons(page).keySet());
		deleteButtons(page).get("From Taro").performClick();
		Host.idleUntil(() -> feedback(page).size() == 1);
		assertTrue(photo.comments.get(0).deleted);

		AlbumServer.Album his = album(friend.userHash, 1);
		share(his);
		AlbumServer.Photo hisPhoto = his.photos.get(0);
		hisPhoto.comments.add(comment(friend, "Taro's"));
		hisPhoto.comments.add(comment(me, "Hanako's"));
		EndPageActivity other = open(his, 0, friend.userHash);
		Host.idleUntil(() -> feedback(other).size() == 2);
		command(other, R.id.bottomOthersCommandLayout, R.id.commentDeleteView);
		assertEquals(Set.of("Hanako's"), deleteButtons(other).keySet());
		deleteButtons(other).get("Hanako's").performClick();
		Host.idleUntil(() -> feedback(other).size() == 1);
		assertTrue(hisPhoto.comments.get(1).deleted);
	}

	@Test
	public void ownerDeletesPhotosAndTheLastClosesTheViewer() throws Exception {
		AlbumServer.Album album = album(me.userHash, 2);
		AlbumServer.Photo first = album.photos.get(0);
		AlbumServer.Photo second = album.photos.get(1);
		EndPageActivity page = open(album, 0, me.userHash);

		command(page, R.id.bottomSelfCommandLayout, R.id.deleteView);
		Host.idleUntil(() -> first.deleted && pager(page).getAdapter().getCount() == 1 && fragment(page) != null);
		assertFalse(second.deleted);
		assertEquals("1 of 1", title(page));
		assertEquals(second.photoId, ((PhotoList.Photo) fragment(page).getArguments().getParcelable("photo")).getPhotoId());

		command(page, R.id.bottomSelfCommandLayout, R.id.deleteView);
		Host.idleUntil(page::isFinishing);
		assertTrue(second.deleted);
	}

	@Test
	public void tapCommandBarAndBackSwitchModesAndAPushPageClosesToTheFeed() throws Exception {
		AlbumServer.Album album = album(me.userHash, 1);
		EndPageActivity page = open(album, 0, me.userHash);
		View top = view(page, R.id.topLayout);
		View commentBar = view(page, R.id.bottomCommentLayout);
		View commandBar = view(page, R.id.bottomSelfCommandLayout);

		tap(fragment(page).getListView());
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, commentBar.getVisibility());
		assertEquals(View.GONE, fragment(page).getListView().getVisibility());
		tap(image(page));
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, fragment(page).getListView().getVisibility());

		view(page, R.id.rightButton).performClick();
		assertEquals(View.VISIBLE, commandBar.getVisibility());
		assertEquals(View.GONE, commentBar.getVisibility());
		view(page, R.id.rightButton).performClick();
		assertEquals(View.GONE, commandBar.getVisibility());
		view(page, R.id.rightButton).performClick();
		page.onBackPressed();
		assertEquals(View.VISIBLE, commentBar.getVisibility());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertTrue(Shadows.shadowOf(page).getNextStartedActivity() == null);

		PushNotification push = new PushNotification("", AlbumServer.now(), null, album.albumId, album.photos.get(0).photoId);
		push.setType(PushNotification.TYPE.PHOTO);
		Intent intent = PushNotifier.createLauncherIntent(RuntimeEnvironment.getApplication(), push);
		EndPageActivity fromPush = Robolectric.buildActivity(EndPageActivity.class, intent).setup().get();
		Host.idleUntil(() -> fragment(fromPush) != null);
		fromPush.onBackPressed();
		Intent feed = Shadows.shadowOf(fromPush).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals(1, feed.getIntExtra("ex_tab_id", -1));
	}

	@Test
	public void saveWritesThePhotoToDownloadsAndEmailSendsItsFile() throws Exception {
		AlbumServer.Album album = album(friend.userHash, 1);
		share(album);
		EndPageActivity page = open(album, 0, friend.userHash);
		// The host's part: the device's media store takes the images the app adds to it (rows 1 and 2).
		ShadowContentResolver media = Shadows.shadowOf(page.getContentResolver());
		media.registerOutputStreamSupplier(Uri.parse(Images.Media.EXTERNAL_CONTENT_URI + "/1"), ByteArrayOutputStream::new);
		media.registerOutputStreamSupplier(Uri.parse(Images.Media.EXTERNAL_CONTENT_URI + "/2"), ByteArrayOutputStream::new);

		command(page, R.id.bottomOthersCommandLayout, R.id.saveView);
		File[] saved = FileUtils.getInstance().getExternalDownloadsFolder(page).listFiles();
		assertEquals(1, saved.length);
		assertArrayEquals(album.photos.get(0).image, Files.readAllBytes(saved[0].toPath()));
		assertEquals(1, media.getInsertStatements().size());
		assertEquals(View.VISIBLE, view(page, R.id.bottomCommentLayout).getVisibility());

		ComponentName gmail = mailApp(page);
		command(page, R.id.bottomOthersCommandLayout, R.id.emailView);
		Host.idleUntil(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
		Intent mail = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(gmail, mail.getComponent());
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, files.size());
		File temp = new File(Environment.getExternalStorageDirectory(), "download.jpg");
		assertTrue(temp.exists());
		Shadows.shadowOf(page).receiveResult(mail, Activity.RESULT_OK, null);
		assertFalse(temp.exists());
	}

	@Test
	public void serverRefusalsAreShownAndClosingTheAlertClosesTheViewer() throws Exception {
		AlbumServer.Album his = album(friend.userHash, 1);
		EndPageActivity notShared = open(his, 0, friend.userHash, false);
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Host.idle();
		assertTrue(notShared.isFinishing());

		share(his);
		EndPageActivity page = open(his, 0, friend.userHash);
		his.shareUsers.clear();
		tap(view(page, R.id.commentEditText));
		type((EditText) view(page, R.id.commentEditText), "Hello");
		view(page, R.id.sendButton).performClick();
		assertEquals(1, feedback(page).size());
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("The album is not shared with you.",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, feedback(page).size());
		assertTrue(his.photos.get(0).comments.isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Host.idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void emailWithoutAMailAccountOrAPictureTellsTheUser() throws Exception {
		AlbumServer.Album album = album(me.userHash, 2);
		album.photos.get(1).imagePath = "http://" + StandIns.ALBUM_HOST + "/gone.jpg";
		EndPageActivity page = open(album, 0, me.userHash);
		command(page, R.id.bottomSelfCommandLayout, R.id.emailView);
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertDialog(R.string.npa_albumview_alert_no_email_account);

		mailApp(page);
		pager(page).setCurrentItem(1);
		Host.idle();
		command(page, R.id.bottomSelfCommandLayout, R.id.emailView);
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertDialog(R.string.npa_albumview_alert_no_email_account);
		assertTrue(Shadows.shadowOf(page).peekNextStartedActivity() == null);
	}

	@Test
	public void shareAfterSwipingPostsTheShownPhoto() throws Exception {
		SocialRoutes.Account twitter = SocialRoutes.account(SocialRoutes.TWITTER, "1001", "hanako");
		twitter.linkedUserHash = me.userHash;
		twitter.linkDttm = AlbumServer.now();
		AlbumServer.Album album = album(me.userHash, 3);
		EndPageActivity page = open(album, 0, me.userHash);
		pager(page).setCurrentItem(1);
		Host.idle();

		command(page, R.id.bottomSelfCommandLayout, R.id.shareView);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.idleUntil(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
		Intent post = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(SendLinkPostActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(album.photos.get(1).photoId, post.getLongExtra(SocialConstFields.KEY_PHOTO_ID, -1));
	}
}
