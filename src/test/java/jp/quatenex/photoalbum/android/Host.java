package jp.quatenex.photoalbum.android;

import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TabHost;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.photoalbum.android.network.service.SyncService;
import jp.quatenex.photoalbum.android.settings.activity.SettingsNotificationActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsNotificationDetailActivity;
import jp.quatenex.photoalbum.android.settings.preference.PersistentNotificationInfo;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import standin.Accounts;
import standin.StandIns;

/**
 * The host's part under Robolectric, for the tests and the start: the stand-in servers, a signed-in account,
 * waiting on the app's background work, and starting a tab's activity as the platform would.
 */
public class Host {

	public static final String EMAIL = "hanako@example.com";
	public static final String PASSWORD = "hanako-pass";
	public static final String NICKNAME = "Hanako";

	/**
	 * Fresh stand-in servers with one account. First it finishes the new process HostProcess began: static
	 * fields that a new process would fill from this application's singletons.
	 */
	public static StandIns standIns() throws Exception {
		for (Class<?> screen : new Class<?>[] { SettingsNotificationActivity.class, SettingsNotificationDetailActivity.class }) {
			ReflectionHelpers.setStaticField(screen, "persistentNotiInfo", PersistentNotificationInfo.getInstance());
		}
		ReflectionHelpers.setStaticField(SyncService.class, "mcontext", RuntimeEnvironment.getApplication());
		StandIns standIns = StandIns.reset();
		standIns.accounts.create(EMAIL, PASSWORD, NICKNAME);
		return standIns;
	}

	/**
	 * Signs in through the app's own login code, as the login screen does, and loads the stored login into the
	 * container's LoginInfo, as the splash does next. Returns the account.
	 */
	public static Accounts.Account signIn(StandIns standIns, String email, String password) {
		assertTrue(new LoginHelperImpl().doApiLoginAndSaveLogin(RuntimeEnvironment.getApplication(), email, password)
				.succeeded());
		((PersistentLoginInfo) BeanContainerImpl.instance().getBean(LoginInfo.class)).load();
		return standIns.accounts.byEmail(email);
	}

	/** The value of the app's login cookie, which names its session on the stand-ins. */
	public static String sessionCookie() {
		return ((PersistentLoginInfo) BeanContainerImpl.instance().getBean(LoginInfo.class)).getAuthCookieEntry().getValue();
	}

	/** Runs the main looper, and waits on background work, until the condition holds (30 s at most). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the platform starts for the current tab of a tab activity, with the tab activity as parent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startCurrentTab(TabActivity tabActivity) throws Exception {
		TabHost tabHost = tabActivity.getTabHost();
		Intent intent = Shadows.shadowOf(Shadows.shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		Shadows.shadowOf(controller.get()).setParent(tabActivity);
		return controller.setup().get();
	}

	/**
	 * The browser's part for a WebView under Robolectric, whose shadow loads nothing: fetches its last loaded URL
	 * with the cookies CookieManager holds, keeps the cookies the page sets, and tells the WebViewClient the page
	 * finished. Returns the page's body.
	 */
	public static String loadPage(WebView webView) throws Exception {
		String url = Shadows.shadowOf(webView).getLastLoadedUrl();
		CookieManager cookies = CookieManager.getInstance();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (cookies.getCookie(url) != null) {
			connection.setRequestProperty("Cookie", cookies.getCookie(url));
		}
		byte[] body = connection.getInputStream().readAllBytes();
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String setCookie : header.getValue()) {
					cookies.setCookie(url, setCookie);
				}
			}
		}
		Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The next activity the given one started, built and set up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
