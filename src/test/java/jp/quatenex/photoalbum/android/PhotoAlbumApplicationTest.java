/*
 * Checks what the application's start leaves behind under Robolectric: the application object is a
 * PhotoAlbumApplication and is what getInstance returns. The bean container holds separate default
 * and "big" image downloaders and file cachers. AppConfig holds the phase and debug flag read from
 * the class path.
 */
package jp.quatenex.photoalbum.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.BackgroundImageDownloader;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.ImageFileCacherImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumApplicationTest {

	@Test
	public void onCreateSetsUpContainerAndConfig() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof PhotoAlbumApplication);
		assertSame(RuntimeEnvironment.getApplication(), PhotoAlbumApplication.getInstance());

		BeanContainer container = BeanContainerImpl.instance();
		ImageDownloader defaultDownloader = container.getBean(ImageDownloader.class);
		ImageDownloader bigDownloader = container.getBean("bigImageDownloader", ImageDownloader.class);
		// Separate instances matter: the big-image path must not share the default downloader or
		// cacher.
		assertNotSame(defaultDownloader, bigDownloader);
		assertNotSame(container.getBean(ImageFileCacherImpl.class),
				container.getBean("bigImageFileCacher", ImageFileCacherImpl.class));
		// These two lookups carry no assertion; the test relies only on getBean returning without
		// an error for each type.
		container.getBean(BackgroundImageDownloader.class);
		container.getBean(LoginInfo.class);

		// app-config.properties on the class path sets the phase the servers are picked by
		assertEquals(Phase.ALPHA, AppConfig.getPhase());
		assertTrue(AppConfig.isDebug());
	}
}
