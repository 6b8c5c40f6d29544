/*
 * Drives the settings screens end to end under Robolectric. Each test starts from the splash
 * screen with a user signed in to the servers from Host.standIns(), clicks views, and asserts both
 * the UI and the server state those clicks change. The helpers chain activity starts: start() goes
 * from the splash to the main tabs, openSettings() clicks the settings tab and starts that tab's
 * activity, and next() builds whatever activity the previous one last started from its recorded
 * intent. Tests set server fields (user, accounts, board) before or during a flow to steer what
 * the screens load. Where the app works in the background, tests wait with Host.idleUntil on a
 * condition before asserting.
 */
package jp.quatenex.photoalbum.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import java.io.File;
import java.util.Locale;

import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Process;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.WebViewCookieActivity;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.SplashScreenActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsAccountActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsNoticeActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsWebViewActivity;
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

/**
 * The Robolectric runner gives every test its own application, activities and preference files, so
 * no settings written in one test reach another.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Built fresh in setUp for every test; tests write its fields to prepare data and read them to
	 * check what the app sent.
	 */
	private StandIns standIns;
	/**
	 * The server-side record of the signed-in user, looked up from the account Host.signIn
	 * returns; tests change its fields before opening a screen or watch them after a click.
	 */
	private AlbumServer.User user;

	@Before
	public void setUp() throws Exception {
		// Signing in happens before any activity is built, so the splash finds a login and opens
		// the main tabs rather than the login screen.
		standIns = Host.standIns();
		user = standIns.album.user(Host.signIn(standIns, Host.EMAIL, Host.PASSWORD));
	}

	/** Starts the app as the launcher does; signed in, the splash opens the main tabs. */
	private MainTabActivity start() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		return Host.startNext(splash);
	}

	/**
	 * Same as start() but keeps the controller, so a test can pause and resume the main tabs to
	 * make them refresh.
	 */
	private ActivityController<MainTabActivity> startController() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		return next(splash);
	}

	/**
	 * Each call builds a new splash and a new tab screen, then starts the activity the settings
	 * tab shows.
	 */
	private SettingsActivity openSettings() throws Exception {
		MainTabActivity tabs = start();
		tabs.findViewById(R.id.npa_settings_tab_button).performClick();
		return Host.startCurrentTab(tabs);
	}

	/** The controller of the next activity the given one started, set up. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so calling next twice for one
		// start fails; if nothing was started the intent is null and getComponent throws.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component name, so the unchecked cast is right only
		// when the caller's T matches the activity actually started.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// Building with the intent lets the new activity read the extras its caller put in;
		// setup() runs it up to resumed and visible.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * Throws ClassCastException when the id is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the controller rather than the activity so a test can pause and resume the profile
	 * screen.
	 */
	private ActivityController<SettingsProfileActivity> openProfile() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.npa_settings_profile).performClick();
		return next(settings);
	}

	@Test
	public void profileShowsServerDataAndSavesFindMeAndSuggest() throws Exception {
		// These values are set before the screen opens, so they can only reach it by loading from
		// the server; findMe starts false so the later click must turn it on.
		user.description = "Out hiking";
		user.imagePath = "http://" + StandIns.ALBUM_HOST + "/image/view?id=7";
		user.findMe = false;
		SettingsProfileActivity profile = openProfile().get();
		CheckBox findMe = (CheckBox) profile.findViewById(R.id.npa_settings_find_me_id_check);
		CheckBox suggest = (CheckBox) profile.findViewById(R.id.npa_settings_share_album_check);
		// The message and the suggest box are filled only after loading, so waiting on both makes
		// the next asserts see loaded data; suggest ends checked from the user's stored value.
		Host.idleUntil(() -> "Out hiking".equals(text(profile, R.id.npa_settings_status_add_message)) && suggest.isChecked());
		assertEquals(Host.NICKNAME, text(profile, R.id.nick_name));
		assertFalse(findMe.isChecked());
		// The server's image path is kept by ConfigUtil as the profile's proxy image URI.
		assertEquals(user.imagePath, ConfigUtil.getProfileServerProxyImageUri(profile));

		// Each click sends the flipped value; waiting on the user's fields shows the request
		// reached the server: findMe false to true, then suggest true to false.
		findMe.performClick();
		Host.idleUntil(() -> user.findMe);
		suggest.performClick();
		Host.idleUntil(() -> !user.suggest);
	}

	@Test
	public void galleryPickUploadsAndShowsTheNewPicture() throws Exception {
		SettingsProfileActivity profile = openProfile().get();
		// Waits until the profile has loaded before opening the picture menu.
		Host.idleUntil(() -> ((CheckBox) profile.findViewById(R.id.npa_settings_share_album_check)).isChecked());
		ImageView thumbnail = (ImageView) profile.findViewById(R.id.npa_end_page_thumbnail_view);
		thumbnail.performClick();
		// Menu item 2 is the choice that starts the gallery pick asserted below.
		profile.onContextItemSelected(new RoboMenuItem(2));
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The crop extra is the string "true", not a boolean.
		assertEquals("true", pick.intent.getStringExtra("crop"));

		// A 200x200 solid-colour bitmap, returned in the "data" extra as a cropping picker returns
		// it.
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		// receiveResult delivers the result to the profile's onActivityResult for the request the
		// pick was started with.
		Shadows.shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload is done once the server holds a non-empty path and the thumbnail has a bitmap
		// under safe_bitmap_tag.
		Host.idleUntil(() -> !user.imagePath.isEmpty() && thumbnail.getTag(R.id.safe_bitmap_tag) != null);
		assertEquals(user.imagePath, ConfigUtil.getProfileServerProxyImageUri(profile));
	}

	@Test
	public void statusMessageIsCheckedSavedAndShown() throws Exception {
		ActivityController<SettingsProfileActivity> profileController = openProfile();
		SettingsProfileActivity profile = profileController.get();
		profile.findViewById(R.id.npa_settings_status_add_message).performClick();
		// Paused as the platform pauses it when the editor covers it, so the resume below reloads
		// the message.
		profileController.pause();
		ActivityController<SettingsProfileEditActivity> editController = next(profile);
		SettingsProfileEditActivity edit = editController.get();
		EditText memo = (EditText) edit.findViewById(R.id.memoEditText);
		TextView save = (TextView) edit.findViewById(R.id.message_save);
		// Save stays disabled until the memo is changed.
		assertFalse(save.isEnabled());

		// 100 characters are appended but only 90 stay: the memo is capped at 90 and the counter
		// reads "90/90".
		memo.getText().append("x".repeat(100));
		Host.idle();
		assertEquals(90, memo.getText().length());
		assertEquals("90/90", text(edit, R.id.npa_settings_messag_count));

		memo.setText("Sunny day");
		// A character outside the Basic Multilingual Plane, written as a surrogate pair; the
		// editor removes it and shows the included-emoji alert.
		memo.getText().append("\uD83D\uDE00");
		Host.idle();
		assertEquals("Sunny day", memo.getText().toString());
		assertEquals(edit.getString(R.string.alert_included_emoji),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The text now differs from the saved one, so save is enabled.
		assertTrue(save.isEnabled());

		save.performClick();
		// The editor finishes only after the save request returns.
		Host.idleUntil(edit::isFinishing);
		assertEquals("Sunny day", user.description);
		// Resuming the profile reloads it, and the new message appears there.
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

		// The right button moves the pager one page, to the LWOOD page; settle waits for the
		// scroll animation to end.
		theme.findViewById(R.id.npa_setting_theme_btn_right).performClick();
		settle(dots, NpaTheme.LWOOD.ordinal());
		assertEquals(NpaTheme.LWOOD.ordinal(), pager.getCurrentPage());

		// A swipe moves one page further, to the PINK page.
		swipeLeft(pager);
		settle(dots, NpaTheme.PINK.ordinal());
		assertEquals(NpaTheme.PINK.ordinal(), pager.getCurrentPage());
		View page = pager.getChildAt(NpaTheme.PINK.ordinal());
		// Clicking a page marks it chosen by showing its selected indicator.
		page.performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.npa_setting_theme_item_selected).getVisibility());

		// Back on the theme screen starts MainTabActivity again so the new theme is applied to the
		// whole tab screen.
		theme.onBackPressed();
		Intent relaunch = Shadows.shadowOf(theme).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), relaunch.getComponent().getClassName());
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, relaunch).setup().get();
		// The relaunched tabs open on the settings tab they were left on.
		assertEquals(MainTabActivity.MENUID_SETTINGS, tabs.getTabHost().getCurrentTab());
		// Tab host background and the themed imgBg attribute both come from npa_p_bg.
		assertEquals(R.drawable.npa_p_bg, Shadows.shadowOf(tabs.getTabHost().getBackground()).getCreatedFromResId());
		SettingsActivity themed = Host.startCurrentTab(tabs);
		assertEquals(R.drawable.npa_p_bg, ThemeUtils.resolveAttribute(themed, R.attr.imgBg));
		ColorDrawable titleBar = (ColorDrawable) themed.findViewById(R.id.npa_titlebar_layout).getBackground();
		// The title bar colour matches the colour of the npa_p_title_bg resource.
		assertEquals(((ColorDrawable) themed.getResources().getDrawable(R.drawable.npa_p_title_bg)).getColor(), titleBar.getColor());
	}

	/** Lets the pager's scroll animation run until it settles on the page, whose dot is then focused. */
	private static void settle(LinearLayout dots, int page) {
		// Up to 600 steps of 100 ms, i.e. 60 seconds of main-looper time; the loop ends early once
		// the page's dot shows npa_paging_focus, and the assert below fails if it never does.
		for (int i = 0; i < 600 && Shadows.shadowOf(((ImageView) dots.getChildAt(page)).getDrawable()).getCreatedFromResId() != R.drawable.npa_paging_focus; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(R.drawable.npa_paging_focus, Shadows.shadowOf(((ImageView) dots.getChildAt(page)).getDrawable()).getCreatedFromResId());
	}

	/** A quick finger drag from right to left across the pager. */
	private static void swipeLeft(View view) {
		// Moves 200 px to the left (x 250 to 50, y fixed at 100) in 40 ms; every event shares down
		// time t, as one gesture must.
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
		// Item 1 of the main page dialog is the feed, as the label assert shows.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(settings.getString(R.string.feed), text(settings, R.id.npa_end_main_page_name));

		// start() builds a new splash, so the feed tab opening there shows the choice lasts into
		// the next start.
		assertEquals(MainTabActivity.MENUID_FEED, start().getTabHost().getCurrentTab());
	}

	@Test
	public void notificationSwitchesAndMuteAreSaved() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.npa_settings_notification).performClick();
		ActivityController<SettingsNotificationActivity> notificationController = next(settings);
		SettingsNotificationActivity notification = notificationController.get();

		// The title text opens the per-kind detail screen.
		notification.findViewById(R.id.npa_settings_notification_title_text).performClick();
		SettingsNotificationDetailActivity detail = Host.startNext(notification);
		CheckBox like = (CheckBox) detail.findViewById(R.id.npa_settings_like_my_photo_check);
		CheckBox enable = (CheckBox) detail.findViewById(R.id.npa_settings_notification_enable_check);
		// Both boxes load checked from the user's push settings.
		Host.idleUntil(() -> like.isChecked() && enable.isChecked());
		like.performClick();
		// Unchecking sends "photoLiked" with value 0.
		Host.idleUntil(() -> user.pushSettings.get("photoLiked") != null);
		assertEquals(0, (int) user.pushSettings.get("photoLiked"));
		enable.performClick();
		// Turning push off sets pushEnable to 0 and hides the per-kind switches.
		Host.idleUntil(() -> user.pushEnable == 0);
		assertEquals(View.GONE, detail.findViewById(R.id.npa_push_settings_layout).getVisibility());

		// Pause and resume reload the summary, which then shows push as off.
		notificationController.pause().resume();
		TextView onOff = (TextView) notification.findViewById(R.id.npa_settings_notification_onoff_text);
		Host.idleUntil(() -> notification.getString(R.string.npa_settings_push_off).equals(onOff.getText().toString()));
		// Vibrate is kept only in PersistentNotificationInfo; nothing waits on the server here.
		notification.findViewById(R.id.npa_settings_vibrate_check).performClick();
		assertFalse(PersistentNotificationInfo.getInstance().isPushVibrateEnabled());

		TextView muteText = (TextView) notification.findViewById(R.id.npa_settings_mute_time_text);
		((View) muteText.getParent()).performClick();
		// With no mute active, item 0 mutes for one hour: the server gets type 1 and an end near
		// now + 3600000 ms, within 5 seconds.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.idleUntil(() -> PersistentNotificationInfo.getInstance().getPushPauseTimeLong() > 0);
		long end = PersistentNotificationInfo.getInstance().getPushPauseTimeLong();
		assertEquals(1, user.pushPauseType);
		assertTrue(Math.abs(user.pushPauseEnd - (System.currentTimeMillis() + 3600000)) < 5000);
		// The locally kept end matches the server's within 5 seconds.
		assertTrue(Math.abs(user.pushPauseEnd - end) < 5000);
		assertEquals(notification.getString(R.string.npa_settings_muted_until, SettingsUtil.getDisplayTimeString(end)), muteText.getText().toString());

		((View) muteText.getParent()).performClick();
		// Item 2 mutes with type 2, shown as muted until "08:00".
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Host.idleUntil(() -> user.pushPauseType == 2);
		Host.idleUntil(() -> muteText.getText().toString().equals(notification.getString(R.string.npa_settings_muted_until, "08:00")));

		((View) muteText.getParent()).performClick();
		// With a mute active, item 0 ends it: type 0 and an empty mute text.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.idleUntil(() -> user.pushPauseType == 0 && muteText.getText().length() == 0);
	}

	@Test
	public void noticeBoardListsNoticesAndBadgesClearOnceRead() throws Exception {
		Locale locale = LanguageUtil.getPreferredLocale();
		// Two notices for this app id and the preferred locale, with times 1000 and 2000.
		standIns.board.post("photoalbum-android", locale.toString(), "Maintenance", "Down at night.", 1000L);
		standIns.board.post("photoalbum-android", locale.toString(), "New themes", "Five themes.", 2000L);
		// The controller is kept so the tabs can be resumed after reading.
		ActivityController<MainTabActivity> tabsController = startController();
		MainTabActivity tabs = tabsController.get();
		TextView tabBadge = (TextView) tabs.findViewById(R.id.npa_settings_new_count);
		Host.idleUntil(() -> tabBadge.getVisibility() == View.VISIBLE);
		// The tab badge counts both unread notices.
		assertEquals("2", tabBadge.getText().toString());
		tabs.findViewById(R.id.npa_settings_tab_button).performClick();
		SettingsActivity settings = Host.startCurrentTab(tabs);
		TextView settingsBadge = (TextView) settings.findViewById(R.id.npa_settings_notice_badge_count);
		assertEquals("2", settingsBadge.getText().toString());

		((View) settingsBadge.getParent()).performClick();
		SettingsNoticeActivity board = Host.startNext(settings);
		ListView list = (ListView) board.findViewById(android.R.id.list);
		Host.idleUntil(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		// Newest first: "New themes" (time 2000) is at position 0.
		assertEquals("New themes", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		list.performItemClick(first, 0, 0);
		// Clicking a notice shows its body in a dialog.
		assertEquals("Five themes.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// After the board is opened and a notice read, resuming the tabs hides the tab badge and
		// the settings badge and shows the show-more view.
		tabsController.pause().resume();
		Host.idleUntil(() -> tabBadge.getVisibility() == View.INVISIBLE);
		assertEquals(View.GONE, settingsBadge.getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.npa_settings_notice_show_more_view).getVisibility());
	}

	@Test
	public void accountEditsAndLogsOutToTheLoginScreen() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.npa_settings_main_account).performClick();
		SettingsAccountActivity account = Host.startNext(settings);
		assertEquals(Host.NICKNAME, text(account, R.id.npa_settings_main_account_name));
		account.findViewById(R.id.npa_settings_main_edit_account).performClick();
		Intent edit = Shadows.shadowOf(account).getNextStartedActivity();
		assertEquals(WebViewCookieActivity.class.getName(), edit.getComponent().getClassName());
		// Editing the account opens a cookie web view whose URI contains account.example.
		assertTrue(edit.toUri(0).contains("account.example"));

		// npa_preferences.xml is expected to go on logout, while npa_keeping_preferences.xml is
		// expected to stay.
		File prefs = new File(account.getApplicationInfo().dataDir, "shared_prefs/npa_preferences.xml");
		File kept = new File(account.getApplicationInfo().dataDir, "shared_prefs/npa_keeping_preferences.xml");
		// Writing the main tab makes sure npa_preferences.xml exists before logout.
		ConfigUtil.setSettingsMainTab(account, 0);
		assertTrue(prefs.exists() && kept.exists());
		// Taken before logout so the server session can be checked as closed afterwards.
		String session = Host.sessionCookie();
		account.findViewById(R.id.npa_settings_main_log_out).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A finished logout ends with the app killing its own process.
		Host.idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
		// The server session is gone, the main preferences are deleted, and the kept ones remain.
		assertNull(standIns.accounts.session(session));
		assertFalse(prefs.exists());
		assertTrue(kept.exists());

		// A device ends the process here; under the host the account screen's delayed login screen still comes.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The empty loop drains every intent the account screen started, so none is mistaken for
		// the splash's.
		while (Shadows.shadowOf(account).getNextStartedActivity() != null) {
		}
		// A new start after logout has no login, so the splash opens LoginActivity once its 2
		// seconds pass.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void helpAndPcGuideOpenTheirPagesAndNeedTheNetwork() throws Exception {
		SettingsActivity settings = openSettings();
		// A null view is passed; the click handler does not need it here.
		settings.onHelpClick(null);
		SettingsWebViewActivity help = Host.startNext(settings);
		String helpUrl = "http://" + StandIns.ALBUM_HOST + "/html/help/droid_en.html";
		assertEquals(helpUrl, help.getIntent().getStringExtra("url"));
		// After 2 seconds the cookie for the help URL carries NJ-App-Accept-Language.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(CookieManager.getInstance().getCookie(helpUrl).contains("NJ-App-Accept-Language"));

		View pcBadge = settings.findViewById(R.id.npa_settings_pc_new_badge);
		// The PC guide row shows its new badge; clicking the row opens the guide page.
		assertEquals(View.VISIBLE, pcBadge.getVisibility());
		((View) pcBadge.getParent()).performClick();
		SettingsWebViewActivity guide = Host.startNext(settings);
		assertEquals("http://guide.example/m/guide/en", guide.getIntent().getStringExtra("url"));

		ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, help shows the network error toast and starts nothing.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		settings.onHelpClick(null);
		assertEquals(settings.getString(R.string.npa_network_error), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
	}

	private SettingsNotificationActivity openNotifications() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.npa_settings_notification).performClick();
		return Host.startNext(settings);
	}

	@Test
	public void failedNotificationSaveRevertsTheBox() throws Exception {
		// photoAdded is 0, so the added box loads unchecked while share stays checked.
		user.pushSettings.put("photoAdded", 0);
		SettingsNotificationActivity notification = openNotifications();
		notification.findViewById(R.id.npa_settings_notification_onoff_text).performClick();
		SettingsNotificationDetailActivity detail = Host.startNext(notification);
		CheckBox share = (CheckBox) detail.findViewById(R.id.npa_settings_share_album_check);
		CheckBox added = (CheckBox) detail.findViewById(R.id.npa_settings_add_new_photo_check);
		Host.idleUntil(() -> share.isChecked() && !added.isChecked());

		// Closing the session makes the next request fail as not logged in.
		standIns.accounts.closeSession(Host.sessionCookie());
		share.performClick();
		// The click unchecks the box at once; when the request fails the box is checked again, the
		// server's message is toasted, and the local album-shared value stays 1.
		assertFalse(share.isChecked());
		Host.idleUntil(share::isChecked);
		assertEquals("The user is not logged in.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, PersistentNotificationInfo.getInstance().getAlbumShared());
	}

	@Test
	public void muteEndComesFromTheServersRemainingTime() throws Exception {
		// The start of the current minute plus 31 minutes and 30 seconds: at 10:00:20 this gives
		// 10:31:30, so the shown end must come from the exact end.
		long end = (System.currentTimeMillis() / 60000 + 31) * 60000 + 30000;
		user.pushPauseType = 1;
		user.pushPauseEnd = end;
		SettingsNotificationActivity notification = openNotifications();
		TextView muteText = (TextView) notification.findViewById(R.id.npa_settings_mute_time_text);
		String expected = notification.getString(R.string.npa_settings_muted_until, SettingsUtil.getDisplayTimeString(end));
		Host.idleUntil(() -> expected.equals(muteText.getText().toString()));
	}

	@Test
	public void failedLogoutKeepsTheLoginAndTheData() throws Exception {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.npa_settings_main_account).performClick();
		SettingsAccountActivity account = Host.startNext(settings);
		File prefs = new File(account.getApplicationInfo().dataDir, "shared_prefs/npa_preferences.xml");
		ConfigUtil.setSettingsMainTab(account, 0);
		// With the session closed, the logout request fails.
		standIns.accounts.closeSession(Host.sessionCookie());

		account.findViewById(R.id.npa_settings_main_log_out).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server's message is toasted, LoginInfo still reports a login, and the preference
		// file is kept.
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The user is not logged in.", ShadowToast.getTextOfLatestToast());
		assertTrue(BeanContainerImpl.instance().getBean(LoginInfo.class).isLogined());
		assertTrue(prefs.exists());
	}
}
