/*
 * Exercises linking Twitter and Facebook accounts, listing Twitter friends to share with or
 * invite, sending a direct message, and posting a photo link, against SocialRoutes and the servers
 * from Host.standIns(). Connecting goes through connect(), which waits for the
 * SocialWebViewActivity started for a result. It then runs choose() to load the connect page over
 * HTTP with the WebView's cookies and follow the link for the chosen answer. The final URL goes to
 * the activity's WebViewClient, and the page's result code goes back to the caller. Tests set
 * accounts, friends and expiry flags on SocialRoutes before opening screens, then read its links,
 * messages and posts to check what the app sent.
 */
package jp.quatenex.photoalbum.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.SplashScreenActivity;
import jp.quatenex.photoalbum.android.endpage2.activity.EndPageActivity;
import jp.quatenex.photoalbum.android.feed.util.FeedUtils;
import jp.quatenex.photoalbum.android.friends.activity.FindFriendsActivity;
import jp.quatenex.photoalbum.android.friends.activity.FriendsActivity;
import jp.quatenex.photoalbum.android.friends.activity.UserPageActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsLinkedServiceActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsLinkedServiceDetailActivity;
import jp.quatenex.photoalbum.android.social.activity.SendLinkPostActivity;
import jp.quatenex.photoalbum.android.social.activity.SendTwitterDMActivity;
import jp.quatenex.photoalbum.android.social.activity.SocialInviteActivity;
import jp.quatenex.photoalbum.android.social.activity.SocialWebViewActivity;
import jp.quatenex.photoalbum.android.social.util.SocialUtils;
import standin.Accounts;
import standin.AlbumServer;
import standin.SocialRoutes;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private StandIns standIns;
	private Accounts.Account me;
	/**
	 * Set by viewer() to the photo it opens, so tests can check the ids a post carries.
	 */
	private AlbumServer.Photo photo;

	@Before
	public void setUp() throws Exception {
		standIns = Host.standIns();
		me = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A tab of the main screen of the app as it starts signed in, started as the platform would. */
	private static <T extends Activity> T tab(int buttonId) throws Exception {
		// Signed in by setUp, so the splash opens the main tabs.
		MainTabActivity tabs = Host.startNext(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
		tabs.findViewById(buttonId).performClick();
		return Host.startCurrentTab(tabs);
	}

	/**
	 * The browser's part on the connect page the activity posts (a WebView loads nothing under Robolectric): loads
	 * it with the WebView's cookies, follows the link whose text starts with choice (redirects too) and tells the
	 * activity's WebViewClient the page where it ended.
	 */
	private static void choose(SocialWebViewActivity page, String choice) throws Exception {
		// Lets the activity's delayed startup work run before its url extra and the cookies are
		// used.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String url = page.getIntent().getStringExtra("url");
		// The page is requested with the same post body the activity sends, from
		// SocialUtils.getDefaultPostData.
		HttpURLConnection connectPage = load(url, SocialUtils.getDefaultPostData());
		// The choice is quoted, so it matches as literal text right after the anchor's opening
		// tag; group 1 is the href.
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(choice))
				.matcher(new String(connectPage.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(link.find());
		// The href is resolved against the connect page's URL; after the load, getURL gives the
		// address reached once redirects were followed.
		String end = load(new URL(new URL(url), link.group(1)).toString(), null).getURL().toString();
		WebView webView = page.findViewById(R.id.webview);
		// Reporting the end page to the WebViewClient is what makes the activity finish with a
		// result.
		Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, end);
	}

	/** A page loaded as the WebView would, with its cookies; redirects have been followed. */
	private static HttpURLConnection load(String url, String post) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		if (post != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream sends the request and follows redirects before the connection is
		// returned.
		connection.getInputStream();
		return connection;
	}

	/** The connect page the activity starts for a result, run to its end with the given choice. */
	private static SocialWebViewActivity connect(Activity from, int requestCode, String choice) throws Exception {
		// peek leaves the start in place, so the get below takes the same one.
		Host.idleUntil(() -> Shadows.shadowOf(from).peekNextStartedActivityForResult() != null
				&& Shadows.shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()
						.equals(SocialWebViewActivity.class.getName()));
		ShadowActivity.IntentForResult started = Shadows.shadowOf(from).getNextStartedActivityForResult();
		// The request codes the tests expect are 201 for Twitter linking and 202 for the viewer's
		// Facebook share.
		assertEquals(requestCode, started.requestCode);
		SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, started.intent).setup()
				.get();
		choose(page, choice);
		assertTrue(page.isFinishing());
		// The page's result code is passed back with no data intent.
		Shadows.shadowOf(from).receiveResult(started.intent, Shadows.shadowOf(page).getResultCode(), null);
		return page;
	}

	@Test
	public void linkedServicesConnectListAndUnlink() throws Exception {
		// Both service accounts exist, but neither is linked to the user yet.
		SocialRoutes.account(SocialRoutes.TWITTER, "1001", "hanako_tw");
		SocialRoutes.account(SocialRoutes.FACEBOOK, "2001", "Hanako Yamada");
		SettingsActivity settings = tab(R.id.npa_settings_tab_button);
		settings.findViewById(R.id.npa_settings_linked_service).performClick();
		ActivityController<SettingsLinkedServiceActivity> controller = Robolectric.buildActivity(
				SettingsLinkedServiceActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup();
		SettingsLinkedServiceActivity linked = controller.get();
		// Loading is done once Facebook shows "Not set".
		Host.idleUntil(() -> text(linked, R.id.npa_settings_facebook_id_text).equals("Not set"));

		// Denied on the service's page: the page ends cancelled and nothing is linked.
		linked.findViewById(R.id.npa_settings_twitter_title_text).performClick();
		// Cancel ends the page with RESULT_CANCELED and links nothing.
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(connect(linked, 201, "Cancel")).getResultCode());
		assertNull(SocialRoutes.linked(me.userHash, SocialRoutes.TWITTER));

		linked.findViewById(R.id.npa_settings_twitter_title_text).performClick();
		// Allowing ends with result code 200, which is not RESULT_OK (-1).
		assertEquals(200, Shadows.shadowOf(connect(linked, 201, "Allow as hanako_tw")).getResultCode());
		// Pause and resume reload the list, which then shows the Twitter name.
		controller.pause().resume();
		Host.idleUntil(() -> text(linked, R.id.npa_settings_twitter_id_text).equals("hanako_tw"));
		assertEquals("Not set", text(linked, R.id.npa_settings_facebook_id_text));

		linked.findViewById(R.id.npa_settings_twitter_title_text).performClick();
		SettingsLinkedServiceDetailActivity detail = Host.startNext(linked);
		assertEquals("hanako_tw", text(detail, R.id.npa_settings_linked_service_id));
		// Deleting in the detail screen finishes it and removes the server's link.
		detail.findViewById(R.id.npa_settings_linked_service_delete).performClick();
		Host.idleUntil(detail::isFinishing);
		assertNull(SocialRoutes.linked(me.userHash, SocialRoutes.TWITTER));
	}

	/** My Twitter account "1001" with 52 friends: Taro, an app user who linked "1002", then "3000".."3050". */
	private SocialRoutes.Account twitterWithFriends() {
		SocialRoutes.Account mine = SocialRoutes.account(SocialRoutes.TWITTER, "1001", "hanako_tw");
		Accounts.Account taro = standIns.accounts.create("taro@example.com", "taro-pass", "Taro");
		// Taro's Twitter account is linked to his app account, so he is listed as an app user.
		SocialRoutes.account(SocialRoutes.TWITTER, "1002", "taro_tw").linkedUserHash = taro.userHash;
		mine.friends.add("1002");
		// 3000 to 3050 inclusive is 51 accounts, which with "1002" gives 52 friends.
		for (int i = 3000; i <= 3050; i++) {
			mine.friends.add(SocialRoutes.account(SocialRoutes.TWITTER, "" + i, "friend" + i).providerUserId);
		}
		return mine;
	}

	private static View row(SocialInviteActivity invite, int position) {
		ListView list = invite.findViewById(R.id.npa_invite_list);
		// getView builds a fresh row each call, so rows must be fetched again after a change.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void findFriendsConnectsTwitterThenSharesAndInvitesItsFriends() throws Exception {
		twitterWithFriends();
		FriendsActivity friends = tab(R.id.npa_friends_tab_button);
		friends.findViewById(R.id.npa_friends_title_right_button).performClick();
		FindFriendsActivity find = Host.startCurrentTab(friends);
		find.findViewById(R.id.npa_friends_twitter_layout).performClick();
		// The result-start is recorded on the FriendsActivity that hosts the find screen.
		assertEquals(200, Shadows.shadowOf(connect(friends, 201, "Allow as hanako_tw")).getResultCode());
		assertEquals("hanako_tw", SocialRoutes.linked(me.userHash, SocialRoutes.TWITTER).userName);

		// Both pages of friends (50 + 2) are listed.
		SocialInviteActivity invite = Host.startNext(friends);
		ListView list = invite.findViewById(R.id.npa_invite_list);
		// Counted on the wrapped adapter, so header and footer views are not included.
		Host.idleUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 52);
		// Rows follow the friend order, so row 51 is the last friend, friend3050.
		assertEquals("friend3050", ((TextView) row(invite, 51).findViewById(R.id.npa_friends_id_text)).getText());

		// Taro uses the app: share with him, then open his page.
		String taro = standIns.accounts.byEmail("taro@example.com").userHash;
		// Sharing with an app user shows the row's show-more view and records the share on the
		// server.
		row(invite, 0).findViewById(R.id.npa_friends_share_button).performClick();
		Host.idleUntil(
				() -> row(invite, 0).findViewById(R.id.npa_friends_show_more_view).getVisibility() == View.VISIBLE);
		assertTrue(standIns.album.shares(me.userHash, taro));
		row(invite, 0).findViewById(R.id.npa_friends_show_more_view).performClick();
		Intent page = Shadows.shadowOf(invite).getNextStartedActivity();
		assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(taro, page.getStringExtra("userHash"));

		// The others are invited by a direct message.
		View other = row(invite, 1);
		// Friends who are not app users have no share button, only invite.
		assertEquals(View.GONE, other.findViewById(R.id.npa_friends_share_button).getVisibility());
		other.findViewById(R.id.npa_friends_invite_button).performClick();
		Intent dm = Shadows.shadowOf(invite).getNextStartedActivity();
		assertEquals(SendTwitterDMActivity.class.getName(), dm.getComponent().getClassName());
		assertEquals("3000", dm.getStringExtra("twitterId"));
	}

	@Test
	public void friendsLeavingBeforeTheLastPageLeaveTheListedOnesWithoutLoadingFooter() throws Exception {
		SocialRoutes.Account mine = linkedTwitter();
		FriendsActivity friends = tab(R.id.npa_friends_tab_button);
		friends.findViewById(R.id.npa_friends_title_right_button).performClick();
		FindFriendsActivity find = Host.startCurrentTab(friends);
		find.findViewById(R.id.npa_friends_twitter_layout).performClick();
		// Twitter is already linked, so no connect page comes; the invite screen is started
		// directly.
		Host.idleUntil(() -> Shadows.shadowOf(find).peekNextStartedActivity() != null);

		// The page requests wait for the test: the first page is full (50 of 52, more to come), then the last two
		// friends leave, so the second page comes back empty.
		List<Runnable> requests = new ArrayList<Runnable>();
		// Each AsyncTask's runnable is collected instead of run, so the test runs the page
		// requests one at a time.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		SocialInviteActivity invite = Host.startNext(find);
		ListView list = invite.findViewById(R.id.npa_invite_list);
		// First page: 50 of 52 friends, with more to come.
		requests.remove(0).run();
		mine.friends.removeAll(List.of("3049", "3050"));
		Host.idle();
		// While the second page is pending, the list has two footers.
		assertEquals(2, list.getFooterViewsCount());
		requests.remove(0).run();
		Host.idle();

		assertEquals(50, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(View.GONE, invite.findViewById(R.id.npa_friends_no_contact_layout).getVisibility());
		// The empty last page removes the loading footer and leaves one; the 50 listed friends
		// stay, so the no-contact layout stays hidden.
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void expiredTwitterLinkShowsAuthenticationFailed() throws Exception {
		// An expired link makes the friends request fail with the authentication-failed dialog.
		linkedTwitter().expired = true;
		FriendsActivity friends = tab(R.id.npa_friends_tab_button);
		friends.findViewById(R.id.npa_friends_title_right_button).performClick();
		FindFriendsActivity find = Host.startCurrentTab(friends);
		find.findViewById(R.id.npa_friends_twitter_layout).performClick();
		Host.idleUntil(() -> Shadows.shadowOf(find).peekNextStartedActivity() != null);
		SocialInviteActivity invite = Host.startNext(find);
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(invite.getString(R.string.npa_illegular_authentication_failed),
				Shadows.shadowOf(dialog).getMessage().toString());
		// OK on the dialog finishes the invite screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(invite.isFinishing());
	}

	private SocialRoutes.Account linkedTwitter() {
		SocialRoutes.Account mine = twitterWithFriends();
		// Linking to the user now means no connect page is needed.
		mine.linkedUserHash = me.userHash;
		mine.linkDttm = AlbumServer.now();
		return mine;
	}

	/** Some screen of the app, whose starts the tests follow. */
	private static Activity caller() {
		// A plain Activity, used only to record what the app starts.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void twitterDmStartsFromInviteTextAndIsSent() throws Exception {
		linkedTwitter();
		Activity caller = caller();
		SocialUtils.launchTwitterDMPage(caller, "3000");
		SendTwitterDMActivity dm = Host.startNext(caller);
		EditText message = dm.findViewById(R.id.npa_find_friends_twitterdm_message_text);
		TextView save = dm.findViewById(R.id.npa_find_friends_twitterdm_save_button);
		// The message is filled with the invite text after loading.
		Host.idleUntil(() -> message.length() > 0);
		String invite = "Hanako invites you to share photo albums. http://photoalbum.example/intro";
		assertEquals(invite, message.getText().toString());
		// The counter shows what is left of 140 characters.
		assertEquals("" + (140 - invite.length()), text(dm, R.id.npa_find_friends_twitterdm_count_text));

		// The added emoji is removed, the invite text stays, and the alert is shown.
		message.setText(invite + "\uD83D\uDE00");
		assertEquals(invite, message.getText().toString());
		assertEquals(dm.getString(R.string.alert_included_emoji),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 141 characters leave -1, and save is disabled.
		message.setText("x".repeat(141));
		assertEquals("-1", text(dm, R.id.npa_find_friends_twitterdm_count_text));
		assertFalse(save.isEnabled());
		// Text of only spaces also keeps save disabled.
		message.setText("   ");
		assertFalse(save.isEnabled());
		message.setText(invite);
		assertTrue(save.isEnabled());

		save.performClick();
		Host.idleUntil(dm::isFinishing);
		// The message is recorded on the recipient "3000" with "1001" as sender.
		JSONObject sent = SocialRoutes.account(SocialRoutes.TWITTER, "3000", null).messages.get(0);
		assertEquals("1001", sent.getString("sender"));
		assertEquals(invite, sent.getString("message"));
	}

	/** A photo of my album in the stand-in, opened in the viewer as the feed opens it. */
	private EndPageActivity viewer() throws Exception {
		AlbumServer server = standIns.album;
		// Ids come from server.nextId; the album and photo are put in both maps and the album's
		// list so the viewer can find them.
		AlbumServer.Album album = new AlbumServer.Album(server.nextId(), me.userHash);
		album.albumName = "Trip";
		album.createDttm = album.updateDttm = AlbumServer.now();
		server.albums.put(album.albumId, album);
		photo = new AlbumServer.Photo(server.nextId(), album.albumId, me.userHash);
		photo.createDttm = photo.updateDttm = AlbumServer.now();
		album.photos.add(photo);
		server.photos.put(photo.photoId, photo);
		Activity caller = caller();
		FeedUtils.launchEndPage(caller, album.albumId, photo.photoId, me.userHash);
		return Host.startNext(caller);
	}

	/** The viewer's share button, then Twitter (0) or Facebook (1). */
	private static void share(EndPageActivity viewer, int which) {
		viewer.findViewById(R.id.shareView).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/**
	 * The post page is started after background work, so the wait comes before taking it.
	 */
	private static SendLinkPostActivity linkPostPage(Activity from) throws Exception {
		Host.idleUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
		return Host.startNext(from);
	}

	@Test
	public void viewerShareConnectsFacebookThenPostsThePhotoLink() throws Exception {
		// Facebook is not linked yet, so sharing opens the connect page with request code 202.
		SocialRoutes.Account facebook = SocialRoutes.account(SocialRoutes.FACEBOOK, "2001", "Hanako Yamada");
		EndPageActivity viewer = viewer();
		share(viewer, 1);
		assertEquals(200, Shadows.shadowOf(connect(viewer, 202, "Allow as Hanako Yamada")).getResultCode());
		SendLinkPostActivity post = linkPostPage(viewer);
		EditText message = post.findViewById(R.id.npa_find_friends_twitterdm_message_text);
		message.setText("y".repeat(200));
		// The Facebook counter shows the characters typed, 200, with no limit.
		assertEquals("200", text(post, R.id.npa_find_friends_twitterdm_count_text));
		message.setText("Our trip");
		post.findViewById(R.id.npa_find_friends_twitterdm_save_button).performClick();
		Host.idleUntil(post::isFinishing);
		// The post carries the photo's id and album id and the typed message.
		JSONObject posted = facebook.posts.get(0);
		assertEquals(photo.photoId, posted.getInt("photoId"));
		assertEquals(photo.albumId, posted.getInt("albumId"));
		assertEquals("Our trip", posted.getString("message"));
	}

	@Test
	public void twitterLinkPostKeeps119CharactersAndRefusesEmoji() throws Exception {
		SocialRoutes.Account twitter = linkedTwitter();
		EndPageActivity viewer = viewer();
		share(viewer, 0);
		SendLinkPostActivity post = linkPostPage(viewer);
		EditText message = post.findViewById(R.id.npa_find_friends_twitterdm_message_text);
		TextView save = post.findViewById(R.id.npa_find_friends_twitterdm_save_button);
		// The Twitter counter reads typed/119.
		assertEquals("0/119", text(post, R.id.npa_find_friends_twitterdm_count_text));
		message.setText("z".repeat(120));
		assertEquals("120/119", text(post, R.id.npa_find_friends_twitterdm_count_text));
		// 120 characters is over the limit, so save is disabled; at 119 it is enabled again.
		assertFalse(save.isEnabled());
		message.setText("z".repeat(119));
		assertTrue(save.isEnabled());
		message.setText("Our trip\uD83D\uDE00");
		assertEquals("Our trip", message.getText().toString());
		assertEquals(post.getString(R.string.alert_included_emoji),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		save.performClick();
		Host.idleUntil(post::isFinishing);
		assertEquals(photo.photoId, twitter.posts.get(0).getInt("photoId"));
		assertEquals("Our trip", twitter.posts.get(0).getString("message"));
	}

	@Test
	public void linkPostFailureIsShownAndPageStaysOpen() throws Exception {
		linkedTwitter().expired = true;
		EndPageActivity viewer = viewer();
		share(viewer, 0);
		SendLinkPostActivity post = linkPostPage(viewer);
		post.findViewById(R.id.npa_find_friends_twitterdm_save_button).performClick();
		// The expired link makes the post fail; the server's message is toasted and the page stays
		// open.
		Host.idleUntil(() -> "The access token is invalid.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(post.isFinishing());
	}
}
