/*
 * Contract for writing a cookie store to storage and reading it back.
 */
package jp.quatenex.android.common.login.cookie;

import org.apache.http.client.CookieStore;

public interface CookieLoader {
	public void save(CookieStore cookieStore);
	public CookieStore load();
}
