/*
 * Robolectric tests that drive the app's push path end to end: C2DM registration at launch,
 * received C2DM messages turned into notifications, the polling service used when C2DM is off, and
 * the screens those notifications open. setUp creates a second account (taro), signs hanako in and
 * sends the device token "device-1", so messages addressed to that token are the ones the app acts
 * on. Helpers feed in platform-level input (broadcasts, alarm-started services) and read results
 * through Robolectric shadows: notification 0, the intent its tap would send, and every broadcast
 * sent. State that links a test's steps lives in the account and album objects held by standIns
 * and in the app's stored settings.
 */
package jp.quatenex.photoalbum.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.service.NaverService;
import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.SplashScreenActivity;
import jp.quatenex.photoalbum.android.endpage2.activity.EndPageActivity;
import jp.quatenex.photoalbum.android.feed.activity.FeedActivity;
import jp.quatenex.photoalbum.android.friends.activity.UserPageActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoListActivity;
import jp.quatenex.photoalbum.android.push.prefs.PushPreferences;
import jp.quatenex.photoalbum.android.push.service.PollingServiceAsync;
import jp.quatenex.photoalbum.android.settings.activity.SettingsNotificationActivity;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;
import standin.Accounts;
import standin.AlbumServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Action prefix shared by all C2DM intents; the tests append REGISTER, REGISTRATION and
	 * RECEIVE.
	 */
	private static final String C2DM = "com.google.android.c2dm.intent.";

	private final Application app = RuntimeEnvironment.getApplication();
	private StandIns standIns;
	private Accounts.Account hanako;
	private Accounts.Account taro;

	@Before
	public void setUp() throws Exception {
		standIns = Host.standIns();
		taro = standIns.accounts.create("taro@example.com", "taro-pass", "Taro");
		hanako = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD);
		// The device's token, sent at sign-in as the main tab does.
		PushUtils.requestUserLogin(app, null, "device-1");
		// The token is saved only after queued work runs, so waiting here lets later messages to
		// "device-1" match and lets the registration test check that this token is replaced.
		Host.idleUntil(() -> "device-1".equals(ConfigUtil.getDeviceToken(app)));
	}

	/** C2DM's part: its intent, delivered as the platform does to the receivers the manifest declares for it. */
	private void c2dm(String action, String... extras) {
		// C2DM intents are addressed to the receiving package by category, which is what the
		// manifest's receivers filter on.
		Intent intent = new Intent(C2DM + action).addCategory(app.getPackageName());
		// Extras come as key/value pairs: ("badge", "1") adds one extra. An odd count makes
		// extras[i + 1] throw.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		Host.idle();
	}

	private ShadowNotificationManager notifications() {
		return Shadows.shadowOf(app.getSystemService(NotificationManager.class));
	}

	/** What a tap on the shown notification opens. */
	private Intent tap() {
		// Reads the notification posted with id 0, or null when none is shown; later messages
		// replace it, so this is always the latest one.
		Notification notification = notifications().getNotification(0);
		// The intent saved inside the PendingIntent, so a tap's target and extras can be checked
		// without starting an activity.
		return Shadows.shadowOf(notification.contentIntent).getSavedIntent();
	}

	private boolean broadcast(String action) {
		// Searches every broadcast sent since the test began, so a true result may come from any
		// earlier step, not just the last one.
		for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private String text() {
		// Throws if no notification is shown, so call it only after a message that should produce
		// one.
		return Shadows.shadowOf(notifications().getNotification(0)).getContentText().toString();
	}

	/** The polling service started by the intent the alarm holds, as the platform starts it; waits for its end. */
	private void poll(Intent alarmIntent) throws Exception {
		// startCommand(0, 1) hands over the alarm's intent as start id 1. The wait ends only when
		// the service stops itself, which marks the end of one poll.
		IntentServiceController<PollingServiceAsync> service = Robolectric.buildIntentService(PollingServiceAsync.class,
				alarmIntent).create().startCommand(0, 1);
		Host.idleUntil(() -> Shadows.shadowOf(service.get()).isStoppedBySelf());
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// Peeks without removing, so repeated calls within a test see the same alarm.
		return Shadows.shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	private static String hoursAgo(int hours) {
		// A numeric zone offset keeps the string unambiguous. The long literal keeps the product
		// from overflowing int; hoursAgo(2) is 7,200,000 ms before now.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
				.format(new Date(System.currentTimeMillis() - hours * 3600000L));
	}

	@Test
	public void registrationSendsTheNewTokenInPlaceOfTheOld() throws Exception {
		// A Google account on the device makes C2DM available, so registration becomes needed and
		// the splash screen should request it.
		Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("hanako@gmail.example", "com.google"));
		assertTrue(PushUtils.isRegisterNeeded(app));
		// Drops services started during setUp, so the next started service is the REGISTER request
		// sent by the splash screen.
		Shadows.shadowOf(app).clearStartedServices();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		assertEquals(MainTabActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent()
				.getClassName());
		Intent register = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(C2DM + "REGISTER", register.getAction());
		// C2DM identifies the requesting app through this PendingIntent's creator package.
		PendingIntent appIntent = register.getParcelableExtra("app");
		assertEquals(app.getPackageName(), appIntent.getCreatorPackage());
		assertEquals(app.getString(R.string.C2DM_SENDER), register.getStringExtra("sender"));

		// C2DM's reply with a new id. The app must store it, mark itself registered, and send it
		// to the server in place of "device-1", as the assertions below check.
		c2dm("REGISTRATION", "registration_id", "c2dm-2");
		Host.idleUntil(() -> "c2dm-2".equals(ConfigUtil.getDeviceToken(app)));

		assertTrue(PushPreferences.hasRegisteredToC2DM(app));
		assertFalse(PushUtils.isRegisterNeeded(app));
		assertEquals(hanako.userHash, standIns.album.userByDeviceToken("c2dm-2").account.userHash);
		assertNull(standIns.album.userByDeviceToken("device-1"));
		assertTrue(broadcast("jp.quatenex.photoalbum.android.action.login_complete"));
	}

	@Test
	public void messageShowsANotificationThatOpensTheUserPage() {
		standIns.album.share(taro.userHash, hanako.userHash);
		// A link holding uId selects the user page for that userHash. A nonzero badge is what
		// makes the notification appear.
		c2dm("RECEIVE", "content", "Taro added you as a friend.", "deviceToken", "device-1", "link",
				"{uId=" + taro.userHash + "}", "badge", "1");

		assertEquals("Taro added you as a friend.", text());
		Intent open = tap();
		assertEquals(UserPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(taro.userHash, open.getStringExtra("userHash"));
		assertTrue(open.getBooleanExtra(PushPreferences.EX_FROM_NOTIFICATION, false));
		assertTrue(broadcast("jp.quatenex.photoalbum.android.action.push_receive"));
	}

	@Test
	public void albumAndPhotoLinksOpenTheirScreensWithTheSoundsTheSettingsAllow() {
		SettingsNotificationActivity settings = Robolectric.buildActivity(SettingsNotificationActivity.class).setup()
				.get();
		// After this click, vibration is unset, so the message below gets only lights and sound as
		// defaults.
		settings.findViewById(R.id.npa_settings_vibrate_check).performClick();

		// A link with both aId and pId opens the photo's end page with both ids as int extras.
		c2dm("RECEIVE", "content", "Taro commented on your photo.", "deviceToken", "device-1", "link",
				"{aId=12, pId=34}", "badge", "2");
		Intent open = tap();
		assertEquals(EndPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(12, open.getIntExtra("albumId", -1));
		assertEquals(34, open.getIntExtra("photoId", -1));
		int defaults = notifications().getNotification(0).defaults;
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, defaults);

		// A link with aId alone opens the album's photo list.
		c2dm("RECEIVE", "content", "Taro shared the album Trip with you.", "deviceToken", "device-1", "link",
				"{aId=12}", "badge", "3");
		open = tap();
		assertEquals(PhotoListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(12, open.getIntExtra("ex_album_id", -1));
		assertTrue(open.getBooleanExtra(PushPreferences.EX_FROM_NOTIFICATION, false));
	}

	@Test
	public void messageForAnotherDeviceOrWithoutBadgeShowsNothing() {
		// "device-0" is not this device's token, so the message is dropped entirely: no broadcast
		// and no notification.
		c2dm("RECEIVE", "content", "Taro liked your photo.", "deviceToken", "device-0", "link", "{aId=12, pId=34}",
				"badge", "1");
		assertFalse(broadcast("jp.quatenex.photoalbum.android.action.push_receive"));
		assertNull(notifications().getNotification(0));

		// The token matches, so push_receive is broadcast, but without a badge no notification is
		// posted.
		c2dm("RECEIVE", "content", "Taro liked your photo.", "deviceToken", "device-1", "link", "{aId=12, pId=34}");
		assertTrue(broadcast("jp.quatenex.photoalbum.android.action.push_receive"));
		assertNull(notifications().getNotification(0));
	}

	@Test
	public void pollingAsksTheServerAndShowsEachNotificationOnce() throws Exception {
		// With no Google account C2DM is off and the screen starts on, so creating the service
		// schedules a wakeup alarm at the C2DMOFF_SCREENON interval.
		Robolectric.buildService(NaverService.class).create();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm().getType());
		assertEquals(app.getResources().getInteger(R.integer.C2DMOFF_SCREENON), alarm().getIntervalMs());
		Intent alarmIntent = Shadows.shadowOf(alarm().operation).getSavedIntent();
		assertEquals(PollingServiceAsync.class.getName(), alarmIntent.getComponent().getClassName());

		// An album of taro's shared with hanako and created an hour ago, which the next poll
		// should report as a share.
		AlbumServer.Album trip = new AlbumServer.Album(standIns.album.nextId(), taro.userHash);
		trip.albumName = "Trip";
		trip.openType = 2;
		trip.shareUsers.add(hanako.userHash);
		trip.createDttm = hoursAgo(1);
		standIns.album.albums.put(trip.albumId, trip);
		poll(alarmIntent);
		assertEquals("Taro shared the album Trip with you.", text());
		assertEquals(trip.albumId, tap().getIntExtra("ex_album_id", -1));

		// Clearing notifications and polling again with no new server data shows that an album
		// already reported is not notified twice.
		app.getSystemService(NotificationManager.class).cancelAll();
		poll(alarmIntent);
		assertNull(notifications().getNotification(0));

		// Hanako's own album holds a photo that taro liked. The poll reports the like with a tap
		// target of both album and photo ids.
		AlbumServer.Album mine = new AlbumServer.Album(standIns.album.nextId(), hanako.userHash);
		mine.createDttm = hoursAgo(2);
		AlbumServer.Photo photo = new AlbumServer.Photo(standIns.album.nextId(), mine.albumId, hanako.userHash);
		mine.photos.add(photo);
		photo.likes.add(taro.userHash);
		standIns.album.albums.put(mine.albumId, mine);
		poll(alarmIntent);
		assertEquals("Taro liked your photo.", text());
		assertEquals(photo.photoId, tap().getIntExtra("photoId", -1));
		assertEquals(mine.albumId, tap().getIntExtra("albumId", -1));
	}

	@Test
	public void pollingIntervalFollowsTheScreenAndC2DM() {
		Robolectric.buildService(NaverService.class).create();
		// Screen off switches the alarm to the C2DMOFF_SCREENOFF interval.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		assertEquals(app.getResources().getInteger(R.integer.C2DMOFF_SCREENOFF), alarm().getIntervalMs());

		// A received C2DM message marks C2DM as working, so screen on then picks the
		// C2DMON_SCREENON interval.
		c2dm("RECEIVE", "content", "Taro liked your photo.", "deviceToken", "device-1", "link", "{aId=12, pId=34}",
				"badge", "1");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle();
		assertEquals(app.getResources().getInteger(R.integer.C2DMON_SCREENON), alarm().getIntervalMs());
	}

	@Test
	public void pollingSignsInAgainWithTheSavedAccountAndStopsWhenSignedOut() throws Exception {
		standIns.album.share(taro.userHash, hanako.userHash);
		// Built the same way the alarm's intent is, so the service starts as it would from the
		// alarm.
		Intent alarmIntent = new Intent(app, PollingServiceAsync.class);
		// The stored login is gone (the app clears it when it ends); the saved account is not.
		BeanContainerImpl.instance().getBean(LoginInfo.class).clear();
		poll(alarmIntent);
		assertEquals("Taro added you as a friend.", text());
		// The poll signed in again from the saved account before asking the server.
		assertTrue(BeanContainerImpl.instance().getBean(LoginInfo.class).isLogined());

		app.getSystemService(NotificationManager.class).cancelAll();
		// Jiro's share gives the next poll something to report, so an empty notification area
		// shows that polling stopped rather than found nothing.
		standIns.album.share(standIns.accounts.create("jiro@example.com", "jiro-pass", "Jiro").userHash, hanako.userHash);
		BeanContainerImpl.instance().getBean(LoginInfo.class).clear();
		new PersistentLoginAccount(app).clear();
		poll(alarmIntent);
		assertNull(notifications().getNotification(0));
	}

	@Test
	public void bootStartsPollingOnlyWithoutC2DM() {
		Shadows.shadowOf(app).clearStartedServices();
		// With no Google account, boot starts the polling service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
		assertEquals(NaverService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent()
				.getClassName());

		// With a Google account, boot starts no service because C2DM is expected to deliver
		// messages.
		Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("hanako@gmail.example", "com.google"));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
		assertNull(Shadows.shadowOf(app).getNextStartedService());
	}

	@Test
	public void closingAScreenOpenedFromANotificationGoesToTheFeed() throws Exception {
		standIns.album.share(taro.userHash, hanako.userHash);
		c2dm("RECEIVE", "content", "Taro added you as a friend.", "deviceToken", "device-1", "link",
				"{uId=" + taro.userHash + "}", "badge", "1");
		// Built from the notification's own intent, so the page carries the from-notification flag
		// that changes what finishing it does.
		UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, tap()).setup().get();
		page.finish();

		// Finishing a screen opened from a notification starts the main tabs on the feed and marks
		// the feed for refresh.
		Intent next = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MainTabActivity.MENUID_FEED, next.getIntExtra(MainTabActivity.EX_TAB_ID, -1));
		assertTrue(PushPreferences.isFeedUpdateNeeded());
		// Opening the tabs with that intent makes the feed the current tab.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		assertEquals(FeedActivity.class.getName(), Shadows.shadowOf(Shadows.shadowOf(tabs.getTabHost())
				.getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
	}
}
