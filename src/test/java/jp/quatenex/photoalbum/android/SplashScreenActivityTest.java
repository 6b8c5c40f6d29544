/*
 * Checks under Robolectric that the package's launch intent names SplashScreenActivity, and that
 * this activity, once taken through setup() (create, start, resume), shows its layout.
 */
package jp.quatenex.photoalbum.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void launcherShowsSplashLayout() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		// android.R.id.content holds the inflated layout as its first child. The check needs that
		// root to be shown and a ProgressBar at its child index 1, so reordering the layout's
		// top-level views breaks it.
		ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(root.isShown());
		assertTrue(root.getChildAt(1) instanceof ProgressBar);
	}
}
