/*
 * Keeps the feed locale in a private SharedPreferences file, reached through one lazily created
 * instance that holds the application context from PhotoAlbumApplication. setFeedLocale writes
 * with a blocking commit, and getFeedLocale reads the value back, giving an empty string until one
 * has been stored.
 */
package jp.quatenex.photoalbum.android.feed.data;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;

public class PersistentFeedInfo {
	private static final String PREFS_FEED_INFO = "pref_feed";

	private static final String FREF_FEED_LOCALE = "feed_locale";

	private static PersistentFeedInfo instance = null;
	private Context context;

	private PersistentFeedInfo() {
		context = PhotoAlbumApplication.getContext();
	}

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static PersistentFeedInfo getInstance() {
		if (instance == null)
			instance = new PersistentFeedInfo();

		return instance;
	}

	public void setFeedLocale(String feedLocale) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FEED_INFO, 0);

		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(FREF_FEED_LOCALE, feedLocale);
		prefEditor.commit();
	}

	public String getFeedLocale() {
		return context.getSharedPreferences(PREFS_FEED_INFO, 0).getString(FREF_FEED_LOCALE, "");
	}

}
