/*
 * Read side of a stored login session: login state, user hash, auth cookie store, plus load and
 * clear.
 */
package jp.quatenex.android.common.login.model;

import org.apache.http.client.CookieStore;

public interface LoginInfo {
	public boolean isLogined();
	public boolean isLoginedUser(String userHash);
	public String getUserHash();
	public CookieStore getAuthCookie();
	public void load();
	public void clear();
}
