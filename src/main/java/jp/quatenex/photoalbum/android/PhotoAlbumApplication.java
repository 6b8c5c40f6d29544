/*
 * Sets up app-wide services when the process starts and stops some of them at termination.
 * onCreate runs a fixed order: memory checking, the sync service, folders, login, heap size,
 * service configuration, the bean container, app configuration with the matching sign-in server,
 * crash reporting, stats, and the local copy state. The container ends up holding the stored login
 * info and two image download chains, default and big, which share one background downloader.
 * Static accessors expose the single instance, and static badge setters update TextViews that
 * screens register.
 */
package jp.quatenex.photoalbum.android;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import dalvik.system.VMRuntime;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.BackgroundImageDownloader;
import jp.quatenex.android.common.image.BackgroundImageDownloaderImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.ImageDownloaderImpl;
import jp.quatenex.android.common.image.ImageFileCacherImpl;
import jp.quatenex.android.common.image.ImageMemoryCacherImpl;
import jp.quatenex.android.common.image.MemoryCacheHandler;
import jp.quatenex.android.common.image.OnOutOfMemoryListener;
import jp.quatenex.android.common.login.api.ServerType;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.util.LoginServer;
import jp.quatenex.android.common.service.ServiceConfiguration;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.AppConfigLoader;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.android.commons.util.ErrorReporter;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.helper.OnOutOfMemoryListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.FileUtils;
import jp.quatenex.photoalbum.android.myalbum.controller.LocalCopyStateKeeper;
import jp.quatenex.photoalbum.android.network.service.SyncServiceManager;
import jp.quatenex.photoalbum.android.network.util.MemoryAutoChecker;

/**
 * The Photo Album App's global state & initializer
 * 'Application' in Android terms.
 * 
 */
public class PhotoAlbumApplication extends Application {

	/**
	 * Logger tag for our app.
	 */
	private static final String TAG = PhotoAlbumApplication.class.getSimpleName();

	/**
	 * Singleton instance of this app.
	 */
	private static PhotoAlbumApplication mInstance;
	
	/**
	 * Held statically once a screen registers them; each badge setter does nothing while its view
	 * is still null.
	 */
	private static TextView feedMenuBadgeCountView;
	private static TextView recommendTabBadgeCountView;
	private static TextView recommendMenuBadgeCountView;

	/**
	 * Holds number of new recommendations,
	 */
	private static int recommendCount = 0;

	/**
	 * The process-wide container; beans registered here are fetched elsewhere through
	 * BeanContainerImpl.instance().
	 */
	protected BeanContainer container = BeanContainerImpl.instance();

	private SyncServiceManager mSyncServiceManager;

	/**
	 * One instance is shared by both download chains and gets both file cachers before it is
	 * started.
	 */
	private BackgroundImageDownloaderImpl backgroundImageDownloader = new BackgroundImageDownloaderImpl();

	private OnOutOfMemoryListener onOutOfMemoryListener = new OnOutOfMemoryListenerImpl();

	/**
	 * The instance is recorded at construction, so getInstance works before onCreate; getContext
	 * and getSyncServiceManager throw NullPointerException if no instance exists yet.
	 */
	public PhotoAlbumApplication() {
		mInstance = this;
		mSyncServiceManager = new SyncServiceManager(this);
	}

	public static PhotoAlbumApplication getInstance() {
		return mInstance;
	}

	public static Context getContext() {
		return mInstance.getApplicationContext();
	}

	public static SyncServiceManager getSyncServiceManager() {
		return mInstance.mSyncServiceManager;
	}
	
	@Override
    public void onCreate() {
		super.onCreate();
	    
	    Logger.d(TAG, "onCreate");
	    
	    MemoryAutoChecker.start();

        // sync service
		mSyncServiceManager.startService();

        // create bundle folder
		FileUtils.getInstance().createFolders(this);

        // init login process
		LoginHelperImpl.init(this, true);

        // set minimum heap size of vm
        VMRuntime.getRuntime().setMinimumHeapSize(8 * 1024 * 1024);

        // to get meta information of app
		ServiceConfiguration.setContext(this);
	    
	    // initialize IoC Container for manage object
	    initContainer();

		// Must run before AppConfig.getPhase below, which both the server choice and
		// initCrashReporter read.
		AppConfigLoader.initAppConfig();	
		// The sign-in server follows the phase, as Config's servers do.
		Phase phase = AppConfig.getPhase();
		// ALPHA maps to ServerType.ALPHA, RELEASE to ServerType.REAL, and any other phase, null
		// included, to ServerType.BETA.
		LoginServer.setServer(phase == Phase.ALPHA ? ServerType.ALPHA : phase == Phase.RELEASE ? ServerType.REAL : ServerType.BETA);
        initCrashReporter();
        initNstat();

        LocalCopyStateKeeper.getInstance().init(this);

		MainTabData.getInstance().deleteObservers();
	}
	
	/**
	 * Bean Container Initialize
	 */
	private void initContainer() {
		// If a LoginInfo bean is already registered it is kept, and load is called on whichever
		// bean the container holds.
		container.registerBeanIfNotRegistered(LoginInfo.class, new PersistentLoginInfo(this));
		container.getBean(LoginInfo.class).load();
		
		populateImageDownloader();
	}
	
	/**
	 * Crash Reporter Initialize
	 */
	private void initCrashReporter() {
        ErrorReporter.setup(this, PhotoAlbumConstFields.PROJECT_ID, AppConfig.getPhase());
	}

	private void initNstat() {
        NstatFactory.init(this, "androidapp.photoalbum", 1);
    }

	/**
	 * 이미지 다운로더 설정
	 */
	private void populateImageDownloader() {
		// Both chains must be registered first, because their file cachers are fetched back from
		// the container just below, one by class and one by the name "bigImageFileCacher".
		this.populateDefaultImageDownloader();
		this.populateBigImageDownloader();
		
		ImageFileCacherImpl[] fileCacherArray = new ImageFileCacherImpl[2];
		fileCacherArray[0] = container.getBean(ImageFileCacherImpl.class);
		fileCacherArray[1] = container.getBean("bigImageFileCacher", ImageFileCacherImpl.class);

		backgroundImageDownloader.setImageFileCacherArray(fileCacherArray);
		// Started only after it has its cachers and after both downloaders already hold a
		// reference to it.
		backgroundImageDownloader.start();
		container.registerBean(BackgroundImageDownloader.class, backgroundImageDownloader);
	}
	

	private void populateDefaultImageDownloader() {
		ImageDownloaderImpl imageDownloader = new ImageDownloaderImpl();
		
		//FileCacher 설정
		ImageFileCacherImpl imageFileCacher = new ImageFileCacherImpl();	
		// cache directory Setting
		imageFileCacher.setCacheDirIntelligently(this, "default");
                
        // rough cache size Setting
        imageFileCacher.setRoughCacheSize(DEFAULT_IMAGE_DISK_CACHE_SIZE);
        
		//MemoryCacher 설정
		ImageMemoryCacherImpl imageMemoryCacher = new ImageMemoryCacherImpl(DEFAULT_IMAGE_HARD_CACHE_CAPACITY);		
		// Both memory cachers report to the single onOutOfMemoryListener field, and each file
		// cacher gets its own memory cacher as its out-of-memory handler.
		imageMemoryCacher.setOnOutOfMemoryListener(onOutOfMemoryListener);
		imageFileCacher.setOutOfMemoryHandler(imageMemoryCacher);
		
		
		//Downloader 설정
		imageDownloader.setImageMemoryCacher(imageMemoryCacher);
		imageDownloader.setMaxThreadCount(DEFAULT_IMAGE_MAX_THREAD_COUNT);
		imageDownloader.setImageFileCacher(imageFileCacher);
		ImageDownloaderListenerImpl imageDownloaderListener = new ImageDownloaderListenerImpl();
		imageDownloader.setOnLoadListener(imageDownloaderListener);		
		imageDownloader.setBackgroundImageDownloader(backgroundImageDownloader);
		
		// 다른 곳에서 사용하기 위해 컨테이너에 넣기
		container.registerBean(ImageDownloader.class, imageDownloader);
		// Registered by type, so this is what container.getBean(ImageFileCacherImpl.class)
		// returns, unlike the big chain's beans, which are registered by name.
		container.registerBean(ImageFileCacherImpl.class, imageFileCacher);
		container.registerBean(MemoryCacheHandler.class, imageMemoryCacher);
		container.registerBean(ImageDownloaderListenerImpl.class, imageDownloaderListener);
	}
	/**
	 * Default chain: a memory cache capacity of 120, five download threads, and a rough disk cache
	 * size of 3 * 1024 * 1024 = 3,145,728.
	 */
	static final int DEFAULT_IMAGE_HARD_CACHE_CAPACITY = 120;
	static final int DEFAULT_IMAGE_MAX_THREAD_COUNT = 5;
	static final int DEFAULT_IMAGE_DISK_CACHE_SIZE = 3 * 1024 * 1024;
	
	/**
	 * Builds the big-image chain and registers its four parts under the names
	 * "bigImageDownloader", "bigImageFileCacher", "bigImageMemoryCacher" and
	 * "bigImageDownloaderListener".
	 */
	public void populateBigImageDownloader() {
		// FileCacher 설정
		ImageFileCacherImpl bigImageFileCacher = new ImageFileCacherImpl();		
		
		// cache dir Setting
		bigImageFileCacher.setCacheDirIntelligently(this, "big");
        
		// big bitmap option setting
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and inPurgeable lets the
		// system reclaim decoded pixel memory; the same Options object goes to both the file
		// cacher and the downloader.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = false;
		options.inPurgeable = true;
		bigImageFileCacher.setBitmapOptions(options);

		ImageDownloaderImpl bigImageDownloader = new ImageDownloaderImpl();
		bigImageDownloader.setMaxThreadCount(BIG_IMAGE_MAX_THREAD_COUNT);
		bigImageDownloader.setImageFileCacher(bigImageFileCacher);
		ImageMemoryCacherImpl bigImageMemoryCacher = new ImageMemoryCacherImpl(BIG_IMAGE_HARD_CACHE_CAPACITY, BIG_IMAGE_MIN_HARD_CACHE_CAPACITY);		
		bigImageMemoryCacher.setOnOutOfMemoryListener(onOutOfMemoryListener);
		bigImageDownloader.setImageMemoryCacher(bigImageMemoryCacher);
		
		bigImageFileCacher.setOutOfMemoryHandler(bigImageMemoryCacher);
		
		ImageDownloaderListenerImpl imageDownloaderListener = new ImageDownloaderListenerImpl(0, this);
		bigImageDownloader.setOnLoadListener(imageDownloaderListener);				
		bigImageDownloader.setBackgroundImageDownloader(backgroundImageDownloader);
		bigImageDownloader.setBitmapOptions(options);
		
		// 다른 곳에서 사용하기 위해 컨테이너에 넣기
		container.registerBean("bigImageDownloader", bigImageDownloader);
		container.registerBean("bigImageFileCacher", bigImageFileCacher);
		container.registerBean("bigImageMemoryCacher", bigImageMemoryCacher);
		container.registerBean("bigImageDownloaderListener", imageDownloaderListener);
	}

	/**
	 * Big chain: a memory cache capacity of 5 and a minimum of 5, with three download threads.
	 */
	static final int BIG_IMAGE_HARD_CACHE_CAPACITY = 5;
	static final int BIG_IMAGE_MIN_HARD_CACHE_CAPACITY = 5;
	static final int BIG_IMAGE_MAX_THREAD_COUNT = 3;

	static final int CAMERA_IMAGE_MIN_HARD_CACHE_CAPACITY = 10;

	static final int CAMERA_BIG_IMAGE_HARD_CACHE_CAPACITY = 5;

	static final int CAMERA_IMAGE_HARD_CACHE_CAPACITY = 60;

	static final int CAMERA_IMAGE_DISK_CACHE_SIZE = 30 * 1024 * 1024;

	@Override
	public void onTerminate() {
		super.onTerminate();
	    
	    Logger.d(TAG, "onTerminate");

		// Android calls onTerminate only in emulated processes, never on production devices, so
		// this cleanup cannot be relied on.
		mSyncServiceManager.stopService();
	    MemoryAutoChecker.stop();
	    // The stored login info is cleared only when it reports a logged-in user.
	    if (BeanContainerImpl.instance().getBean(LoginInfo.class).isLogined()) {
			BeanContainerImpl.instance().getBean(LoginInfo.class).clear();
	    }
	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    Logger.d(TAG, "onLowMemory");
	}

	/**
	 * Called by the screen that owns the menu; the views stay referenced until they are replaced.
	 */
	public static void initMenuBadgeCountView(TextView feedBadgeCount, TextView recommendBadgeCount) {
		feedMenuBadgeCountView = feedBadgeCount;
		recommendMenuBadgeCountView = recommendBadgeCount;
	}

	public static void initTabBadgeCountView(TextView recommendBadgeCount) {
		recommendTabBadgeCountView = recommendBadgeCount;
	}

	/**
	 * isShown is true only if the view and all its ancestors are visible and attached.
	 */
	public static boolean isFeedCountMenuBadgeVisible() {
		return feedMenuBadgeCountView != null
				&& feedMenuBadgeCountView.isShown();
	}

	/**
	 * Examples: 0 or a negative count hides the badge with INVISIBLE, which keeps its layout
	 * space; 42 shows "42"; 1500 is capped to "999+".
	 */
	public static void setFeedCountMenuBadge(int count) {
		if (feedMenuBadgeCountView == null) {
			return;
		}

		if (count <= 0) {
			feedMenuBadgeCountView.setVisibility(View.INVISIBLE);
		} else {
			String countString = Integer.toString(count);
			if (count > 999) {
				countString = Integer.toString(999) + "+";
			}

			feedMenuBadgeCountView.setVisibility(View.VISIBLE);
			feedMenuBadgeCountView.setText(countString);
		}		
	}

	/**
	 * Same display rules as setFeedCountMenuBadge, applied to the recommendation menu badge.
	 */
	public static void setRecommendCountMenuBadge(int count) {
		if (recommendMenuBadgeCountView == null) {
			return;
		}

		if (count <= 0) {
			recommendMenuBadgeCountView.setVisibility(View.INVISIBLE);
		} else {
			String countString = Integer.toString(count);
			if (count > 999) {
				countString = Integer.toString(999) + "+";
			}

			recommendMenuBadgeCountView.setVisibility(View.VISIBLE);
			recommendMenuBadgeCountView.setText(countString);
		}
	}

	/**
	 * Only stores the number; no badge is updated, so callers pass it to the badge setters
	 * themselves.
	 */
	public static void setRecommendCount(int count) {
		recommendCount = count;
	}

	public static int getRecommendCount() {
		return recommendCount;
	}

	/**
	 * Same display rules as the menu badges: a count of 0 or less hides the badge, and anything
	 * over 999 shows "999+".
	 */
	public static void setRecommendCountTabBadge(int count) {
		if (recommendTabBadgeCountView == null) {
			return;
		}

		if (count <= 0) {
			recommendTabBadgeCountView.setVisibility(View.INVISIBLE);
		} else {
			String countString = Integer.toString(count);
			if (count > 999) {
				countString = Integer.toString(999) + "+";
			}

			recommendTabBadgeCountView.setVisibility(View.VISIBLE);
			recommendTabBadgeCountView.setText(countString);
		}
	}
}
