package jp.quatenex.android.common.login.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cookie store kept in SharedPreferences. Every stored cookie is read into memory when the
 * instance is built, so an instance keeps its cookies even after another instance clears the
 * preferences. Every change writes the whole set back (name, value, domain, path, expiry and
 * version of each cookie).
 */
public class PersistentCookieStore implements CookieStore {
	private static final String PREFS_COOKIES = "cookieStore";
	private static final String PREF_COOKIES = "cookies";

	private static final String KEY_NAME = "name";
	private static final String KEY_VALUE = "value";
	private static final String KEY_DOMAIN = "domain";
	private static final String KEY_PATH = "path";
	private static final String KEY_EXPIRY = "expiry";
	private static final String KEY_VERSION = "version";

	private final SharedPreferences prefs;
	private final BasicCookieStore cookies = new BasicCookieStore();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_COOKIES, 0);
		load();
	}

	/**
	 * A cookie with the same name, domain and path replaces the stored one; an expired cookie
	 * removes it.
	 */
	@Override
	public synchronized void addCookie(Cookie cookie) {
		cookies.addCookie(cookie);
		save();
	}

	/**
	 * Returns a copy, so the caller may add cookies while going through it.
	 */
	@Override
	public synchronized List<Cookie> getCookies() {
		return cookies.getCookies();
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean purged = cookies.clearExpired(date);
		if (purged) {
			save();
		}
		return purged;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		save();
	}

	private void load() {
		String stored = prefs.getString(PREF_COOKIES, null);
		if (stored == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				BasicClientCookie cookie = new BasicClientCookie(obj.getString(KEY_NAME), obj.optString(KEY_VALUE, null));
				String domain = obj.optString(KEY_DOMAIN, null);
				String path = obj.optString(KEY_PATH, null);
				cookie.setDomain(domain);
				cookie.setPath(path);
				// As on a cookie parsed from Set-Cookie, so the domain also covers its subdomains.
				if (domain != null) {
					cookie.setAttribute(ClientCookie.DOMAIN_ATTR, domain);
				}
				if (path != null) {
					cookie.setAttribute(ClientCookie.PATH_ATTR, path);
				}
				if (obj.has(KEY_EXPIRY)) {
					cookie.setExpiryDate(new Date(obj.getLong(KEY_EXPIRY)));
				}
				cookie.setVersion(obj.getInt(KEY_VERSION));
				cookies.addCookie(cookie);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Cookie cookie : cookies.getCookies()) {
				JSONObject obj = new JSONObject();
				obj.put(KEY_NAME, cookie.getName());
				obj.put(KEY_VALUE, cookie.getValue());
				obj.put(KEY_DOMAIN, cookie.getDomain());
				obj.put(KEY_PATH, cookie.getPath());
				if (cookie.getExpiryDate() != null) {
					obj.put(KEY_EXPIRY, cookie.getExpiryDate().getTime());
				}
				obj.put(KEY_VERSION, cookie.getVersion());
				array.put(obj);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs.edit().putString(PREF_COOKIES, array.toString()).commit();
	}
}
