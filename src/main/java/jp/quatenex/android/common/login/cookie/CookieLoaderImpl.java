/*
 * Stores cookies through a PersistentCookieStore built on the Android context. save replaces the
 * stored set, and load returns a new PersistentCookieStore on the same context.
 */
package jp.quatenex.android.common.login.cookie;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class CookieLoaderImpl implements CookieLoader {
	
	Context context;

	public CookieLoaderImpl(Context context) {
		this.context = context;
	}

	public void save(CookieStore cookieStore) {
		PersistentCookieStore persistentCS = new PersistentCookieStore(context);
		// Clearing first keeps cookies that are missing from the given store from surviving. A
		// null store therefore only wipes the stored cookies, which is how
		// PersistentLoginInfo.clear removes them.
		persistentCS.clear();
		
		if (cookieStore != null) {
			for (Cookie cookie : cookieStore.getCookies()) {
				persistentCS.addCookie(cookie);
			}
		}
	}

	public CookieStore load() {
		return new PersistentCookieStore(context);
	}

}
