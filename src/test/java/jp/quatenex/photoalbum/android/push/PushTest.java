package jp.quatenex.photoalbum.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.service.BootCompleteReceiver;
import jp.quatenex.android.common.service.NaverService;
import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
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
		Host.idleUntil(() -> "device-1".equals(ConfigUtil.getDeviceToken(app)));
	}

	/** C2DM's part: its intent, delivered as the platform does to the receivers the manifest declares for it. */
	private void c2dm(String action, String... extras) {
		Intent intent = new Intent(C2DM + action).addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		Host.idle();
	}

	private ShadowNotificationManager notifications() {
		return Shadows.shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
	}

	/** What a tap on the shown notification opens. */
	private Intent tap() {
		Notification notification = notifications().getNotification(0);
		return Shadows.shadowOf(notification.contentIntent).getSavedIntent();
	}

	private boolean broadcast(String action) {
		for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private void poll() {
		Robolectric.buildIntentService(PollingServiceAsync.class, new Intent(app, PollingServiceAsync.class)).create()
				.get().onStart(new Intent(app, PollingServiceAsync.class), 1);
	}

	@Test
	public void registrationSendsTheNewTokenInPlaceOfTheOld() throws Exception {
		Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("hanako@gmail.example", "com.google"));
		assertTrue(PushUtils.isRegisterNeeded(app));

		c2dm("REGISTRATION", "registration_id", "c2dm-2");
		Host.idleUntil(() -> "c2dm-2".equals(ConfigUtil.getDeviceToken(app)));

		assertTrue(PushPreferences.hasRegisteredToC2DM(app));
		assertFalse(PushUtils.isRegisterNeeded(app));
		assertEquals(hanako.userHash, standIns.album.userByDeviceToken("c2dm-2").account.userHash);
		assertNull(standIns.album.userByDeviceToken("device-1"));
		assertTrue(broadcast("jp.quatenex.photoalbum.android.action.login_complete"));
	}
}
