/*
 * Holds the persisted login session: the user hash in the "loginInfo" SharedPreferences file and
 * the auth cookies through CookieLoaderImpl. The session counts as logged in only when the hash is
 * non-blank and the cookie store contains a cookie named NJID_AUT, matched ignoring case.
 * isTimeToUpdateAuthCookie compares that cookie's expiry with a 15-day horizon to decide whether
 * the login code refreshes it. Public fields are edited in place and written with save; clear
 * nulls both fields and saves.
 */
package jp.quatenex.android.common.login.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.quatenex.android.common.login.cookie.CookieLoader;
import jp.quatenex.android.common.login.cookie.CookieLoaderImpl;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.StringUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class PersistentLoginInfo implements LoginInfo {
	private static final LogObject LOG = new LogObject("login");
	/**
	 * Number of days ahead of now that an auth cookie must still be valid to be used without a
	 * refresh.
	 */
	static final int TIME_TO_UPDATE_DATE = 15;
	
	public static final String NJID_AUT_COOKIE = "NJID_AUT";
	
	private static final String PREFS_LOGIN_INFO = "loginInfo";
	
	private static final String PREF_USER_HASH = "userHash";
	
	public String userHash;
	public CookieStore authCookie;

	private Context context;
	private CookieLoader cookieLoader;
	
	public PersistentLoginInfo(Context context) {
		this.context = context;
		this.cookieLoader = new CookieLoaderImpl(context);
	}

	public boolean equals(Object object) {
		if (!(object instanceof LoginInfo)) {
			return false;
		}
		LoginInfo another = (LoginInfo)object;
		
		// toString covers login state, user hash and the auth cookie's expiry date, so all three
		// must match first.
		if (!toString().equals(another.toString())) {
			return false;
		}
		
		if (object instanceof PersistentLoginInfo) {
			Cookie anotherAuthCookieEntry = ((PersistentLoginInfo)object).getAuthCookieEntry();
			Cookie authCookieEntry = getAuthCookieEntry();
			// Cookie contents are compared only when both sides hold an auth cookie.
			if (anotherAuthCookieEntry != null && authCookieEntry != null) {
				String anotherAuthCookieEntryString = anotherAuthCookieEntry.toString();
				String authCookieEntryString = authCookieEntry.toString();
				if (!anotherAuthCookieEntryString.equals(authCookieEntryString)) {
					return false;
				}
			}
		}
		return true;
	}

	public void load() {
		authCookie = cookieLoader.load();
		userHash = context.getSharedPreferences(PREFS_LOGIN_INFO, 0).getString(PREF_USER_HASH, null);
	}

	public void save() {
		// With a null authCookie this only clears the stored cookies.
		cookieLoader.save(authCookie);
		
		SharedPreferences.Editor prefEditor = context.getSharedPreferences(PREFS_LOGIN_INFO, 0).edit();
		prefEditor.putString(PREF_USER_HASH, userHash);
		prefEditor.commit();
	}

	public void clear() {
		userHash = null;
		authCookie = null;
		save();
	}
	
	public boolean isLogined() {
		return !StringUtils.isBlank(userHash) && authCookie != null && getAuthCookieEntry() != null;
	}
	
	public String getUserHash() {
		return userHash;
	}
	
	public CookieStore getAuthCookie() {
		return authCookie;
	}

	public Cookie getAuthCookieEntry() {
		if (authCookie == null || authCookie.getCookies() == null) return null;

		for (Cookie cookie : authCookie.getCookies()) {
			if (NJID_AUT_COOKIE.equalsIgnoreCase(cookie.getName())) {
				return cookie;
			}
		}

		return null;
	}

	public void updateAuthCookieValue(String cookieName, String cookieValue) {
		// Not implemented.
	}
	
	/**
	 * Requires a non-null authCookie. Each cookie whose name maps to a non-empty value is rebuilt
	 * with that value, keeping its domain, expiry, path and version, and added to the store. The
	 * whole session is then saved.
	 */
	public void updateAuthCookieValue(HashMap<String, String> cookieInfoMap){
		Log.d("login", "updateAuthCookieValue");
		for(Cookie cookie  :  this.authCookie.getCookies()) {
			String value = cookieInfoMap.get(cookie.getName());
			if(value != null && value.length() > 0) {
				BasicClientCookie bc = new BasicClientCookie(cookie.getName(), value);
				bc.setDomain(cookie.getDomain());
				bc.setExpiryDate(cookie.getExpiryDate());
				bc.setPath(cookie.getPath());
				bc.setVersion(cookie.getVersion());
				this.authCookie.addCookie(bc);
				Log.d("login", "updateAuthCookieValue:" + cookie.getName());
			}
		}
		save();
	}
	
	public boolean isTimeToUpdateAuthCookie() {
		Cookie authCookieEntry = getAuthCookieEntry();
		if (authCookieEntry == null) {
			// Without an auth cookie, a refresh or a fresh login is always needed.
			return true;
		}

		Date limit = null;
		
		Calendar cal = Calendar.getInstance();
		// Example: the limit is now plus 15 days. A cookie expiring in 10 days falls before the
		// limit, giving true; one expiring in 30 days gives false.
		cal.add(Calendar.DATE, TIME_TO_UPDATE_DATE);
		limit = cal.getTime();

		LOG.debug(String.format("isTimeToUpdateAuthCookie : %s, cookie check limit : %s, cookie expire : %s", limit.after(authCookieEntry.getExpiryDate()), limit, authCookieEntry.getExpiryDate()));
		
		return limit.after(authCookieEntry.getExpiryDate());
	}
	
	@Override
	public String toString() {
		// Only the auth cookie's expiry date is printed, not its value.
		Cookie cookieEntry = getAuthCookieEntry();
		return String.format("isLogined : %s, userHash : %s, authCookie : %s"
			, isLogined()
			, userHash
			, cookieEntry != null ? cookieEntry.getExpiryDate() : null
		);
	}

	@Override
	public boolean isLoginedUser(String userHash) {
		// isLogined guarantees userHash is non-blank, so this.userHash is not null when equals
		// runs.
		return isLogined() && this.userHash.equals(userHash);
	}
}
