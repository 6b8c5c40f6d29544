/*
 * Walks the sign-in flow from SplashScreenActivity through LoginActivity, NewAccountActivity and
 * the login web pages, against StandIns servers reset before each test with one account but nobody
 * signed in. startNotSignedIn fills the splash and loginIntent fields, which later steps of the
 * same test use to hand results back with receiveResult. Each step that waits on a server request
 * uses Host.idleUntil. The checks that show an input error run without idling, because the error
 * appears with no request being made.
 */
package jp.quatenex.photoalbum.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.NewAccountActivity;
import jp.quatenex.android.common.login.WebViewActivity;
import jp.quatenex.android.common.login.WebViewCookieActivity;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.ui.ClearableEditText;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.photoalbum.android.myalbum.activity.MyAlbumActivity;
import standin.Accounts;
import standin.AlbumServer;
import standin.SignInServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private StandIns standIns;
	/**
	 * Set by startNotSignedIn, or directly by a test. A test reading it must set it first, since
	 * each test gets a new instance.
	 */
	private SplashScreenActivity splash;
	private Intent loginIntent;

	@Before
	public void setUp() throws Exception {
		// Unlike MainTabTest, nobody is signed in here; tests that need a login call Host.signIn
		// themselves.
		standIns = Host.standIns();
	}

	/** Starts the launcher with nobody signed in: after the splash time it asks for the login screen. */
	private LoginActivity startNotSignedIn() throws Exception {
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Moves the main looper's clock two seconds, past the splash delay, so the splash has
		// asked for the login screen by the next line.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShadowActivity.IntentForResult login = Shadows.shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Kept so receiveResult can later name the same request the splash made and reach its
		// onActivityResult.
		loginIntent = login.intent;
		return Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((ClearableEditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// ClearableEditText is checked first because its getText returns the text itself, while a
		// TextView's needs toString. Any other view type fails the cast.
		return view instanceof ClearableEditText ? ((ClearableEditText) view).getText() : ((TextView) view).getText().toString();
	}

	@Test
	public void signInOpensMainTabsOnMyAlbum() throws Exception {
		LoginActivity login = startNotSignedIn();
		type(login, R.id.email_edit, Host.EMAIL);
		type(login, R.id.passwd_edit, Host.PASSWORD);
		login.findViewById(R.id.login_login_btn).performClick();
		Host.idleUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());

		// Hands the splash the login screen's OK result, as the platform would when the login
		// activity finishes.
		Shadows.shadowOf(splash).receiveResult(loginIntent, Activity.RESULT_OK, null);
		AlbumServer.User user = standIns.album.user(standIns.accounts.byEmail(Host.EMAIL));
		// The splash's post-login work is done only when the album server has recorded an Android
		// device for the user. LoginInfo is checked after that, so the check does not race the
		// background work.
		Host.idleUntil(() -> "Android".equals(user.deviceType));
		assertTrue(BeanContainerImpl.instance().getBean(LoginInfo.class).isLogined());

		MainTabActivity tabs = Host.startNext(splash);
		assertTrue(splash.isFinishing());
		// The current tab index is compared with MENUID_MYALBUM, so menu ids and tab indexes must
		// stay in the same order.
		assertEquals(MainTabActivity.MENUID_MYALBUM, tabs.getTabHost().getCurrentTab());
		assertTrue(Host.startCurrentTab(tabs) instanceof MyAlbumActivity);
	}

	@Test
	public void inputErrorsAreShownWithoutRequestAndWrongPasswordShowsServerMessage() throws Exception {
		LoginActivity login = startNotSignedIn();
		login.findViewById(R.id.login_login_btn).performClick();
		// Clicking with both fields empty shows the error at once; no request is made and no
		// idling is needed.
		assertEquals(LanguageUtil.login_email_and_password_blank, text(login, R.id.error_text1));

		type(login, R.id.email_edit, Host.EMAIL);
		login.findViewById(R.id.login_login_btn).performClick();
		assertEquals(LanguageUtil.login_password_needed, text(login, R.id.error_text1));
		assertEquals(View.GONE, login.findViewById(R.id.error_text2).getVisibility());
		assertFalse(login.isFinishing());

		type(login, R.id.passwd_edit, "wrong-pass");
		login.findViewById(R.id.login_login_btn).performClick();
		// The wrong-password message comes from the server, so the test waits for it and checks
		// only its start.
		Host.idleUntil(() -> text(login, R.id.error_text1).startsWith("The password is not correct."));
		// A failed login clears the password but keeps the email, and the screen stays open.
		assertEquals("", text(login, R.id.passwd_edit));
		assertEquals(Host.EMAIL, text(login, R.id.email_edit));
		assertFalse(login.isFinishing());
		assertFalse(BeanContainerImpl.instance().getBean(LoginInfo.class).isLogined());
	}

	@Test
	public void startWhenSignedInGoesStraightToMainTabs() throws Exception {
		Host.signIn(standIns, Host.EMAIL, Host.PASSWORD);
		// With a stored login, the splash starts the main tabs during setup, without the
		// two-second wait startNotSignedIn needs.
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		AlbumServer.User user = standIns.album.user(standIns.accounts.byEmail(Host.EMAIL));
		// Finishes only once the device token has reached the album server, which shows the
		// start's background registration ran.
		Host.idleUntil(() -> user.deviceToken != null);
	}

	@Test
	public void signUpCreatesAccountAndSignsIn() throws Exception {
		LoginActivity login = startNotSignedIn();
		login.findViewById(R.id.login_new_account_btn).performClick();
		ShadowActivity.IntentForResult join = Shadows.shadowOf(login).getNextStartedActivityForResult();
		NewAccountActivity signUp = Robolectric.buildActivity(NewAccountActivity.class, join.intent).setup().get();

		View register = signUp.findViewById(R.id.register_account_btn);
		assertFalse(register.isEnabled());
		// The agree control is the first child of its layout; the register button is enabled only
		// after it is clicked.
		View agree = ((android.view.ViewGroup) signUp.findViewById(R.id.agree_check_layout)).getChildAt(0);
		agree.performClick();
		assertTrue(register.isEnabled());

		register.performClick();
		// A register click with no user name shows the error; the name is the first field checked.
		assertEquals(LanguageUtil.login_user_name_needed, text(signUp, R.id.error_text1));

		type(signUp, R.id.user_name_edit, "Taro");
		type(signUp, R.id.email_edit, "taro@example.com");
		type(signUp, R.id.passwd_edit, "taro-pass");
		register.performClick();
		Host.idleUntil(signUp::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(signUp).getResultCode());
		assertEquals("Taro", standIns.accounts.byEmail("taro@example.com").nickname);

		// Once sign-up returns OK, the login screen finishes with OK itself, which hands the
		// result on to the splash.
		Shadows.shadowOf(login).receiveResult(join.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
	}

	@Test
	public void loginWebPagesOpenInWebViewAndCookieChangesAreKept() throws Exception {
		LoginActivity login = startNotSignedIn();
		login.findViewById(R.id.login_forgot_passwd).performClick();
		WebViewActivity reminder = Host.startNext(login);
		WebView webView = reminder.findViewById(R.id.webview);
		// The reminder page is loaded from the sign-in host with the app's scheme as fromUrl.
		assertEquals("http://" + StandIns.SIGN_IN_HOST + "/m/reminder?fromUrl=jp.quatenex.photoalbum.android://",
				Shadows.shadowOf(webView).getLastLoadedUrl());
		assertEquals(LanguageUtil.login_reset_password, text(reminder, R.id.header_title));

		// Signed in, the account page's answer renews the login cookie; the activity keeps the new value.
		Accounts.Account account = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD);
		String url = "http://" + StandIns.SIGN_IN_HOST + "/m/myInfo";
		WebViewCookieActivity.startActivity(reminder, url, "account");
		WebViewCookieActivity accountPage = Host.startNext(reminder);
		WebView accountView = accountPage.findViewById(R.id.webview);
		// The account page is checked only after a second of main-looper time, once its URL has
		// been loaded into the view.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(url, Shadows.shadowOf(accountView).getLastLoadedUrl());
		// Host.loadPage sends the current cookie and stores what the page sets. The value must
		// then differ from the old one and still name the same account's session, so the activity
		// has taken in the renewed cookie.
		String before = authCookie();
		Host.loadPage(accountView);
		assertNotEquals(before, authCookie());
		assertSame(account, standIns.accounts.session(authCookie()));
	}

	/**
	 * Returns null when LoginInfo holds no cookie with SignInServer's name, which would make the
	 * assertNotEquals above pass only if the cookie had been present before.
	 */
	private static String authCookie() {
		for (Cookie cookie : BeanContainerImpl.instance().getBean(LoginInfo.class).getAuthCookie().getCookies()) {
			if (cookie.getName().equals(SignInServer.COOKIE)) {
				return cookie.getValue();
			}
		}
		return null;
	}
}
