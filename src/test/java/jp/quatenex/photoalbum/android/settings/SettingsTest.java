package jp.quatenex.photoalbum.android.settings;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.SplashScreenActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsProfileActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsProfileEditActivity;
import jp.quatenex.photoalbum.android.common.widget.HorizontalPager;
import jp.quatenex.photoalbum.android.settings.activity.SettingsNotificationActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsNotificationDetailActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsThemeActivity;
import jp.quatenex.photoalbum.android.settings.preference.PersistentNotificationInfo;
import jp.quatenex.photoalbum.android.settings.theme.NpaTheme;
import jp.quatenex.photoalbum.android.settings.theme.ThemeUtils;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;
import jp.quatenex.photoalbum.android.settings.util.SettingsUtil;
import standin.AlbumServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private StandIns standIns;
	private AlbumServer.User user;

	@Before
	public void setUp() throws Exception {
		standIns = Host.standIns();
		user = standIns.album.user(Host.signIn(standIns, Host.EMAIL, Host.PASSWORD));
	}

	/** Starts the app as the launcher does; signed in, the splash opens the main tabs. */
	private MainTabActivity start() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		return Host.startNext(splash);
	}

	private SettingsActivity openSettings() throws Exception {
		MainTabActivity tabs = start();
		tabs.findViewById(R.id.npa_settings_tab_button).performClick();
		return Host.startCurrentTab(tabs);
	}

	/** The controller of the next activity the given one started, set up. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ActivityController<SettingsProfileActivity> openProfile() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.npa_settings_profile).performClick();
		return next(settings);
	}

	@Test
	public void profileShowsServerDataAndSavesFindMeAndSuggest() throws Exception {
		user.description = "Out hiking";
		user.imagePath = "http://" + StandIns.ALBUM_HOST + "/image/view?id=7";
		user.findMe = false;
		SettingsProfileActivity profile = openProfile().get();
		CheckBox findMe = (CheckBox) profile.findViewById(R.id.npa_settings_find_me_id_check);
		CheckBox suggest = (CheckBox) profile.findViewById(R.id.npa_settings_share_album_check);
		Host.idleUntil(() -> "Out hiking".equals(text(profile, R.id.npa_settings_status_add_message)) && suggest.isChecked());
		assertEquals(Host.NICKNAME, text(profile, R.id.nick_name));
		assertFalse(findMe.isChecked());
		assertEquals(user.imagePath, ConfigUtil.getProfileServerProxyImageUri(profile));

		findMe.performClick();
		Host.idleUntil(() -> user.findMe);
		suggest.performClick();
		Host.idleUntil(() -> !user.suggest);
	}

	@Test
	public void galleryPickUploadsAndShowsTheNewPicture() throws Exception {
		SettingsProfileActivity profile = openProfile().get();
		Host.idleUntil(() -> ((CheckBox) profile.findViewById(R.id.npa_settings_share_album_check)).isChecked());
		ImageView thumbnail = (ImageView) profile.findViewById(R.id.npa_end_page_thumbnail_view);
		thumbnail.performClick();
		profile.onContextItemSelected(new RoboMenuItem(2));
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("true", pick.intent.getStringExtra("crop"));

		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		Shadows.shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Host.idleUntil(() -> !user.imagePath.isEmpty() && thumbnail.getTag(R.id.safe_bitmap_tag) != null);
		assertEquals(user.imagePath, ConfigUtil.getProfileServerProxyImageUri(profile));
	}

	@Test
	public void statusMessageIsCheckedSavedAndShown() throws Exception {
		ActivityController<SettingsProfileActivity> profileController = openProfile();
		SettingsProfileActivity profile = profileController.get();
		profile.findViewById(R.id.npa_settings_status_add_message).performClick();
		profileController.pause();
		ActivityController<SettingsProfileEditActivity> editController = next(profile);
		SettingsProfileEditActivity edit = editController.get();
		EditText memo = (EditText) edit.findViewById(R.id.memoEditText);
		TextView save = (TextView) edit.findViewById(R.id.message_save);
		assertFalse(save.isEnabled());

		memo.getText().append("x".repeat(100));
		Host.idle();
		assertEquals(90, memo.getText().length());
		assertEquals("90/90", text(edit, R.id.npa_settings_messag_count));

		memo.setText("Sunny day");
		memo.getText().append("\uD83D\uDE00");
		Host.idle();
		assertEquals("Sunny day", memo.getText().toString());
		assertEquals(edit.getString(R.string.alert_included_emoji),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(save.isEnabled());

		save.performClick();
		Host.idleUntil(edit::isFinishing);
		assertEquals("Sunny day", user.description);
		profileController.resume();
		Host.idleUntil(() -> "Sunny day".equals(text(profile, R.id.npa_settings_status_add_message)));
	}

	@Test
	public void themeIsChosenAndTheMainTabsComeBackInIt() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.npa_settings_theme).performClick();
		ActivityController<SettingsThemeActivity> themeController = next(settings);
		SettingsThemeActivity theme = themeController.get();
		HorizontalPager pager = (HorizontalPager) theme.findViewById(R.id.npa_setting_theme_horizontal_pager);
		LinearLayout dots = (LinearLayout) theme.findViewById(R.id.npa_setting_theme_dot_layout);

		theme.findViewById(R.id.npa_setting_theme_btn_right).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(NpaTheme.LWOOD.ordinal(), pager.getCurrentPage());
		assertEquals(R.drawable.npa_paging_focus, Shadows.shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

		swipeLeft(pager);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(NpaTheme.PINK.ordinal(), pager.getCurrentPage());
		View page = pager.getChildAt(NpaTheme.PINK.ordinal());
		page.performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.npa_setting_theme_item_selected).getVisibility());

		theme.onBackPressed();
		Intent relaunch = Shadows.shadowOf(theme).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), relaunch.getComponent().getClassName());
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, relaunch).setup().get();
		assertEquals(MainTabActivity.MENUID_SETTINGS, tabs.getTabHost().getCurrentTab());
		assertEquals(R.drawable.npa_p_bg, Shadows.shadowOf(tabs.getTabHost().getBackground()).getCreatedFromResId());
		SettingsActivity themed = Host.startCurrentTab(tabs);
		assertEquals(R.drawable.npa_p_bg, ThemeUtils.resolveAttribute(themed, R.attr.imgBg));
	}

	/** A quick finger drag from right to left across the pager. */
	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 60, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	@Test
	public void chosenMainPageOpensOnTheNextStart() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.npa_settings_main_page).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(settings.getString(R.string.feed), text(settings, R.id.npa_end_main_page_name));

		assertEquals(MainTabActivity.MENUID_FEED, start().getTabHost().getCurrentTab());
	}

	@Test
	public void notificationSwitchesAndMuteAreSaved() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.npa_settings_notification).performClick();
		ActivityController<SettingsNotificationActivity> notificationController = next(settings);
		SettingsNotificationActivity notification = notificationController.get();

		notification.findViewById(R.id.npa_settings_notification_title_text).performClick();
		SettingsNotificationDetailActivity detail = Host.startNext(notification);
		CheckBox like = (CheckBox) detail.findViewById(R.id.npa_settings_like_my_photo_check);
		CheckBox enable = (CheckBox) detail.findViewById(R.id.npa_settings_notification_enable_check);
		Host.idleUntil(() -> like.isChecked() && enable.isChecked());
		like.performClick();
		Host.idleUntil(() -> user.pushSettings.get("photoLiked") != null);
		assertEquals(0, (int) user.pushSettings.get("photoLiked"));
		enable.performClick();
		Host.idleUntil(() -> user.pushEnable == 0);
		assertEquals(View.GONE, detail.findViewById(R.id.npa_push_settings_layout).getVisibility());

		notificationController.pause().resume();
		TextView onOff = (TextView) notification.findViewById(R.id.npa_settings_notification_onoff_text);
		Host.idleUntil(() -> notification.getString(R.string.npa_settings_push_off).equals(onOff.getText().toString()));
		notification.findViewById(R.id.npa_settings_vibrate_check).performClick();
		assertFalse(PersistentNotificationInfo.getInstance().isPushVibrateEnabled());

		TextView muteText = (TextView) notification.findViewById(R.id.npa_settings_mute_time_text);
		((View) muteText.getParent()).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.idleUntil(() -> user.pushPauseType == 1);
		long hour = System.currentTimeMillis() + 3600000;
		assertTrue(Math.abs(user.pushPauseEnd - hour) < 5000);
		Host.idleUntil(() -> muteText.getText().toString().equals(
				notification.getString(R.string.npa_settings_muted_until, SettingsUtil.getDisplayTimeString(hour))));

		((View) muteText.getParent()).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Host.idleUntil(() -> user.pushPauseType == 2);
		Host.idleUntil(() -> muteText.getText().toString().equals(notification.getString(R.string.npa_settings_muted_until, "08:00")));

		((View) muteText.getParent()).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.idleUntil(() -> user.pushPauseType == 0 && muteText.getText().length() == 0);
	}
}
