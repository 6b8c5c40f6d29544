package jp.quatenex.photoalbum.android;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import android.os.AsyncTask;

/**
 * The host's part for a new process: on a device every start of the app is a new process, while Robolectric runs
 * all tests in one class loader, so the app's process-wide singletons would carry one test's context, database and
 * login into the next. Before each test's Application is created, this gives them their new-process state.
 * Registered through META-INF/services.
 */
public class HostProcess implements TestEnvironmentLifecyclePlugin {

	/** Lazily made singletons: a new process has none yet. */
	private static final String[][] LAZY = {
			{ "jp.quatenex.photoalbum.android.network.database.DatabaseHelper", "sTheInstance" },
			{ "jp.quatenex.photoalbum.android.network.upload.FileUploader", "sigleton" },
			{ "jp.quatenex.photoalbum.android.myalbum.controller.LocalCopyStateKeeper", "instance" },
			{ "jp.quatenex.photoalbum.android.friends.data.PersistentFriendInfo", "instance" },
			{ "jp.quatenex.photoalbum.android.feed.data.PersistentFeedInfo", "instance" },
			{ "jp.quatenex.photoalbum.android.settings.preference.PersistentNotificationInfo", "instance" },
			{ "jp.quatenex.photoalbum.android.push.PushDuplicateChecker", "instance" },
			{ "jp.quatenex.photoalbum.android.PhotoAlbumApplicationInitializer", "instance" },
			{ "jp.quatenex.photoalbum.android.network.api.client.ConnectionManager", "client" },
			{ "jp.quatenex.photoalbum.android.PhotoAlbumApplication", "feedMenuBadgeCountView" },
			{ "jp.quatenex.photoalbum.android.PhotoAlbumApplication", "recommendTabBadgeCountView" },
			{ "jp.quatenex.photoalbum.android.PhotoAlbumApplication", "recommendMenuBadgeCountView" },
	};

	/** Eagerly made singletons: a new process has a new one. */
	private static final String[][] EAGER = {
			{ "jp.quatenex.photoalbum.android.MainTabData", "instance" },
			{ "jp.quatenex.photoalbum.android.settings.util.NoticeCountNotifier", "instance" },
			{ "jp.quatenex.photoalbum.android.friends.data.FriendTabData", "friendTabData" },
	};

	@Override
	public void onSetupApplicationState() {
		try {
			// The old process's work ends with it: its AsyncTasks finish, and what they posted to the main thread
			// is dropped instead of reaching this test's.
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			long end = System.currentTimeMillis() + 30000;
			while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			ShadowPausedLooper.resetLoopers();
			ClassLoader loader = getClass().getClassLoader();
			for (String[] lazy : LAZY) {
				field(loader, lazy).set(null, null);
			}
			for (String[] eager : EAGER) {
				Field field = field(loader, eager);
				Constructor<?> constructor = field.getType().getDeclaredConstructor();
				constructor.setAccessible(true);
				field.set(null, constructor.newInstance());
			}
			field(loader, new String[] { "jp.quatenex.photoalbum.android.PhotoAlbumApplication", "recommendCount" }).setInt(null, 0);
			// The container is kept by classes that read it once (ImageCacheHelper), so its beans are cleared instead;
			// the old process's image downloader threads end with it.
			Class<?> container = Class.forName("jp.quatenex.android.common.container.BeanContainerImpl", true, loader);
			Object instance = container.getMethod("instance").invoke(null);
			Class<?> downloader = Class.forName("jp.quatenex.android.common.image.BackgroundImageDownloader", true, loader);
			Object running = container.getMethod("getNullableBean", Class.class).invoke(instance, downloader);
			if (running != null) {
				downloader.getMethod("stop").invoke(running);
			}
			for (Field field : container.getDeclaredFields()) {
				if (Map.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					((Map<?, ?>) field.get(instance)).clear();
				}
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(ClassLoader loader, String[] name) throws ReflectiveOperationException {
		Field field = Class.forName(name[0], true, loader).getDeclaredField(name[1]);
		field.setAccessible(true);
		return field;
	}
}
