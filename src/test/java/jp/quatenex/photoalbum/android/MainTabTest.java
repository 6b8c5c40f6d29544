/*
 * Drives MainTabActivity under Robolectric against the StandIns servers, which setUp resets with
 * one account signed in before each test. The tests check four things: switching tabs, the badge
 * counts that arrive from background work, the invite dialog and popup notice shown at start, and
 * leaving the app with two back presses. Tabs are checked through currentTabClass, which reads the
 * class named by the current tab's content intent, so most checks need no tab activity to be
 * started.
 */
package jp.quatenex.photoalbum.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import jp.quatenex.common.android.popupnotice.PopupNoticeData;
import jp.quatenex.common.android.popupnotice.PopupNoticeManager;
import jp.quatenex.photoalbum.android.feed.activity.FeedActivity;
import jp.quatenex.photoalbum.android.friends.activity.FriendsActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.MyAlbumActivity;
import jp.quatenex.photoalbum.android.settings.activity.PhotoAlbumPopupNoticeShowingActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsActivity;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

	/**
	 * New for each test from Host.standIns, so accounts and posts made in one test never reach
	 * another.
	 */
	private StandIns standIns;

	/**
	 * Order matters: Host.standIns creates the account that signIn then logs into, and signIn also
	 * loads the stored login into the container's LoginInfo before any activity reads it.
	 */
	@Before
	public void setUp() throws Exception {
		standIns = Host.standIns();
		Host.signIn(standIns, Host.EMAIL, Host.PASSWORD);
	}

	/**
	 * Looks only at the tab spec's intent, so nothing is started. Class.forName throws if the
	 * intent names a class that cannot be loaded.
	 */
	private static Class<?> currentTabClass(MainTabActivity tabs) throws Exception {
		Intent intent = Shadows.shadowOf(Shadows.shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Class.forName(intent.getComponent().getClassName());
	}

	@Test
	public void tabButtonsSwitchBetweenTheFourScreens() throws Exception {
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity tabs = controller.get();
		assertEquals(MyAlbumActivity.class, currentTabClass(tabs));
		tabs.findViewById(R.id.npa_feed_tab_button).performClick();
		assertEquals(FeedActivity.class, currentTabClass(tabs));
		// MainTabData is one of the singletons HostProcess builds anew before each test, so the
		// selected index here can come only from this test's click.
		assertEquals(MainTabActivity.MENUID_FEED, MainTabData.getInstance().getSelectedTabIndex());
		// An intent naming no tab, as a push notification sends, keeps the tab the user chose.
		controller.newIntent(new Intent(tabs, MainTabActivity.class));
		assertEquals(FeedActivity.class, currentTabClass(tabs));
		tabs.findViewById(R.id.npa_friends_tab_button).performClick();
		assertEquals(FriendsActivity.class, currentTabClass(tabs));
		tabs.findViewById(R.id.npa_settings_tab_button).performClick();
		assertEquals(SettingsActivity.class, currentTabClass(tabs));
		tabs.findViewById(R.id.npa_myalbum_tab_button).performClick();
		assertEquals(MyAlbumActivity.class, currentTabClass(tabs));
	}

	/**
	 * Taro shares with the signed-in user and Jiro shares with Taro. The two board posts are
	 * expected to make the settings badge read 2, against 1 on the feed and friends badges.
	 */
	@Test
	public void badgesShowTheFeedRecommendationAndNoticeCounts() throws Exception {
		String me = standIns.accounts.byEmail(Host.EMAIL).userHash;
		String taro = standIns.accounts.create("taro@example.com", "taro-pass", "Taro").userHash;
		String jiro = standIns.accounts.create("jiro@example.com", "jiro-pass", "Jiro").userHash;
		standIns.album.share(taro, me);
		standIns.album.share(jiro, taro);
		standIns.board.post("photoalbum-android", "en_US", "New theme", "Pink is here.", System.currentTimeMillis());
		standIns.board.post("photoalbum-android", "en_US", "Maintenance", "Tonight.", System.currentTimeMillis());

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TextView feed = tabs.findViewById(R.id.npa_feed_new_count);
		TextView friends = tabs.findViewById(R.id.npa_friends_new_count);
		TextView settings = tabs.findViewById(R.id.npa_settings_new_count);
		// The counts come from background requests, so the texts are read only once all three
		// badges are shown; reading them earlier could see a badge not yet filled in.
		// Host.idleUntil fails the test after 30 s.
		Host.idleUntil(() -> feed.isShown() && friends.isShown() && settings.isShown());
		assertEquals("1", feed.getText().toString());
		assertEquals("1", friends.getText().toString());
		assertEquals("2", settings.getText().toString());
	}

	@Test
	public void inviteDialogAndPopupNoticeShowOnStart() throws Exception {
		standIns.popupNotice.publish("photoalbum", "notice", "Maintenance", "The service stops tonight.");
		// EX_INVITE_EXISTS set to true is what makes the start show the invite dialog; without it
		// getLatestAlertDialog would find no dialog.
		Intent invited = new Intent(Intent.ACTION_MAIN).putExtra(MainTabActivity.EX_INVITE_EXISTS, true);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, invited).setup().get();

		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.npa_friends_invite_message), Shadows.shadowOf(invite).getMessage().toString());
		// peekNextStartedActivity leaves the intent in place, so the next line can still take it.
		// The popup notice starts only after its background fetch, hence the wait.
		Host.idleUntil(() -> Shadows.shadowOf(tabs).peekNextStartedActivity() != null);
		Intent notice = Shadows.shadowOf(tabs).getNextStartedActivity();
		assertEquals(PhotoAlbumPopupNoticeShowingActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("Maintenance", ((PopupNoticeData) notice.getSerializableExtra(PopupNoticeManager.EXTRA_NOTICE)).getTitle());

		invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent friends = Shadows.shadowOf(tabs).getNextStartedActivity();
		// -1 is returned only when the extra is missing, so the test fails if the invite's
		// positive button starts the activity without naming the friends tab.
		assertEquals(MainTabActivity.MENUID_FRIEND, friends.getIntExtra(MainTabActivity.EX_TAB_ID, -1));
	}

	@Test
	public void backTwiceInATabLeavesTheApp() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Host.startCurrentTab sets the tab activity as parent, as the platform does, so back
		// presses act as they would inside the tab host.
		Activity myAlbum = Host.startCurrentTab(tabs);
		myAlbum.onBackPressed();
		assertEquals(tabs.getString(R.string.npa_finish_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(myAlbum.isFinishing());
		myAlbum.onBackPressed();
		// the tab's activity finishes, which a device hands on to the main tabs (Activity.finish, mParent)
		assertTrue(myAlbum.isFinishing());
	}
}
