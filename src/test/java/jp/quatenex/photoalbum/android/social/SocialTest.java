package jp.quatenex.photoalbum.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.SplashScreenActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsLinkedServiceActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsLinkedServiceDetailActivity;
import jp.quatenex.photoalbum.android.social.activity.SocialWebViewActivity;
import jp.quatenex.photoalbum.android.social.util.SocialUtils;
import standin.Accounts;
import standin.SocialRoutes;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private StandIns standIns;
	private Accounts.Account me;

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
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String url = page.getIntent().getStringExtra("url");
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(choice))
				.matcher(load(url, SocialUtils.getDefaultPostData()).body);
		assertTrue(link.find());
		Loaded end = load(new URL(new URL(url), link.group(1)).toString(), null);
		WebView webView = page.findViewById(R.id.webview);
		Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, end.url);
	}

	private static class Loaded {
		String url;
		String body;
	}

	private static Loaded load(String url, String post) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		if (post != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
		}
		Loaded loaded = new Loaded();
		loaded.body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		loaded.url = connection.getURL().toString();
		return loaded;
	}

	/** The connect page the activity started for a result, run to its end with the given choice. */
	private static SocialWebViewActivity connect(Activity from, int requestCode, String choice) throws Exception {
		ShadowActivity.IntentForResult started = Shadows.shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, started.intent).setup()
				.get();
		choose(page, choice);
		assertTrue(page.isFinishing());
		Shadows.shadowOf(from).receiveResult(started.intent, Shadows.shadowOf(page).getResultCode(), null);
		return page;
	}

	@Test
	public void linkedServicesConnectListAndUnlink() throws Exception {
		SocialRoutes.account(SocialRoutes.TWITTER, "1001", "hanako_tw");
		SocialRoutes.account(SocialRoutes.FACEBOOK, "2001", "Hanako Yamada");
		SettingsActivity settings = tab(R.id.npa_settings_tab_button);
		settings.findViewById(R.id.npa_settings_linked_service).performClick();
		ActivityController<SettingsLinkedServiceActivity> controller = Robolectric.buildActivity(
				SettingsLinkedServiceActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup();
		SettingsLinkedServiceActivity linked = controller.get();
		Host.idleUntil(() -> text(linked, R.id.npa_settings_facebook_id_text).equals("Not set"));

		// Denied on the service's page: the page ends cancelled and nothing is linked.
		linked.findViewById(R.id.npa_settings_twitter_title_text).performClick();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(connect(linked, 201, "Cancel")).getResultCode());
		assertNull(SocialRoutes.linked(me.userHash, SocialRoutes.TWITTER));

		linked.findViewById(R.id.npa_settings_twitter_title_text).performClick();
		assertEquals(200, Shadows.shadowOf(connect(linked, 201, "Allow as hanako_tw")).getResultCode());
		controller.pause().resume();
		Host.idleUntil(() -> text(linked, R.id.npa_settings_twitter_id_text).equals("hanako_tw"));
		assertEquals("Not set", text(linked, R.id.npa_settings_facebook_id_text));

		linked.findViewById(R.id.npa_settings_twitter_title_text).performClick();
		SettingsLinkedServiceDetailActivity detail = Host.startNext(linked);
		assertEquals("hanako_tw", text(detail, R.id.npa_settings_linked_service_id));
		detail.findViewById(R.id.npa_settings_linked_service_delete).performClick();
		Host.idleUntil(detail::isFinishing);
		assertNull(SocialRoutes.linked(me.userHash, SocialRoutes.TWITTER));
	}
}
