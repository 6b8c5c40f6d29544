/*
 * Drives the app once from the splash screen through login into the main tabs, building each
 * activity with Robolectric and passing results between them by hand. The splash's login request
 * is read from its shadow, and LoginActivity is built from that same intent. The login's result
 * code then goes back to the splash, after which Host.startNext and Host.startCurrentTab give the
 * tab host and its shown tab.
 */
package jp.quatenex.photoalbum.android;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.ui.ClearableEditText;

/**
 * The start command (see README): starts the stand-in servers, launches the manifest's launcher activity in its
 * host, signs in with the stand-in account on the login screen, and prints what the main tab screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.standIns();
		Activity app = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Runs what the splash posts within two seconds of looper time, so its
		// startActivityForResult call is recorded before the next line reads it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(app).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		print("Login screen", login);

		((ClearableEditText) login.findViewById(R.id.email_edit)).setText(Host.EMAIL);
		((ClearableEditText) login.findViewById(R.id.passwd_edit)).setText(Host.PASSWORD);
		login.findViewById(R.id.login_login_btn).performClick();
		Host.idleUntil(login::isFinishing);
		// Robolectric does not link activities built separately, so the login's result code is
		// delivered to the splash here, with no data intent.
		Shadows.shadowOf(app).receiveResult(asked.intent, Shadows.shadowOf(login).getResultCode(), null);

		MainTabActivity tabs = Host.startNext(app);
		Activity tab = Host.startCurrentTab(tabs);
		// lets the tab's first requests come back
		long end = System.currentTimeMillis() + 2000;
		// A wall-clock wait that idles every 50 ms, so replies arriving during these two seconds
		// are handled before the screens are printed.
		while (System.currentTimeMillis() < end) {
			Host.idle();
			Thread.sleep(50);
		}
		print("Main tabs", tabs);
		print("Current tab: " + tab.getClass().getSimpleName(), tab);
	}

	private static void print(String title, Activity activity) {
		System.out.println("=== " + title + " ===");
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * An invisible or gone view is skipped along with its whole subtree. The indent grows by two
	 * spaces only under named views, so a nameless group's children stay at its level. For
	 * example, a TextView named title showing "Hi" prints as "TextView title: Hi".
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = "";
		try {
			// Ids of zero or below (View.NO_ID is -1) have no entry name. A positive id that is
			// not in the resources throws, and the name stays empty.
			name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		} catch (Resources.NotFoundException e) {
			// an id made in code
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
		} else if (!(view instanceof ViewGroup) && !name.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + name);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + (name.isEmpty() ? "" : "  "));
			}
		}
	}
}
