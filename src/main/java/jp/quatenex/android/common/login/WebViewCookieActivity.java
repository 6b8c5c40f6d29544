/*
 * Extends WebViewActivity to copy the page's cookies back into the stored login. After each page
 * finishes, it parses the cookies for url and compares them with the last snapshot in cookieMap.
 * On a change it clears every WebView cookie and waits for the store to report none, up to a time
 * limit. It then writes the snapshot back as plain name=value cookies and passes the map to
 * PersistentLoginInfo.
 */
package jp.quatenex.android.common.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;

@SuppressWarnings("deprecation")
public class WebViewCookieActivity extends WebViewActivity {

	/**
	 * Milliseconds between checks in the wait loop of updateCookie.
	 */
	static final long COOKIE_CHECK_CYCLE = 100;
	
	/**
	 * Milliseconds after which the wait loop gives up.
	 */
	static final long COOKIE_TIME_LIMIT = 5000;
	
	/**
	 * Last seen cookies for url. It starts empty, so the first page that has any cookie counts as
	 * a change.
	 */
	HashMap<String, String> cookieMap = new HashMap<String, String>();

	public static void startActivity(Context context, String url, String title) {
		startActivity(context, url, title, true);
	}

	public static void startActivity(Context context, String url, String title, boolean enableNavigate) {
		Intent intent = new Intent(context, WebViewCookieActivity.class);
		intent.putExtra(PARAM_URL, url);
		intent.putExtra(PARAM_TITLE, title);
		intent.putExtra(PARAM_NAVIGATE, enableNavigate);
		context.startActivity(intent);
	}
	
	public WebViewClient getWebViewClient() {

		return new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				CookieSyncManager.getInstance().sync();		
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				CookieSyncManager.getInstance().sync();		
				// Runs after the sync so the cookie store is current when read.
				updateCookie();
				super.onPageFinished(view, url);
			}
		};
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Delegates unchanged, so back-key behavior is the same as in WebViewActivity.
		return super.onKeyDown(keyCode, event);
	}

	
	private void updateCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		HashMap<String, String> newCookieMap = getCookieDataMap(cookieManager.getCookie(url));
		
		// HEAVY HACK
		if(cookieChanged(newCookieMap)) {
			cookieManager.removeAllCookie();
			
			CookieSyncManager.getInstance().sync();
			cookieMap.clear();
			cookieMap.putAll(newCookieMap);
			
			// check if cookie removed really
			long curTime = new Date().getTime();
			// Waits on the calling thread, checking every 100 ms, until getCookie returns null or
			// 5000 ms have passed, whichever comes first.
			while(new Date().getTime() - curTime < COOKIE_TIME_LIMIT) {
				try {
					if(cookieManager.getCookie(url) == null) {
						break;
					}else {
						Thread.sleep(COOKIE_CHECK_CYCLE);
					}
				} catch (InterruptedException e) {
				}
			}
			
			// write cookie again to cookiestore
			Set<String> keys = cookieMap.keySet();
			for(String key : keys) {
				String cookieString = key+"="+cookieMap.get(key);
				// Written with name and value only, so each cookie is rewritten without any domain
				// or other attributes.
				cookieManager.setCookie(url, cookieString);
			}
			CookieSyncManager.getInstance().sync();
			
			// update the stored login cookie info
			updateLoginCookieInfo();
		}
	}
	
	/**
	 * Returns true when any key in the new map is missing from the snapshot or has a different
	 * value. With a snapshot of {a=1}, {a=1,b=2} gives true and {} gives false.
	 */
	private boolean cookieChanged(HashMap<String, String> newCookieMap) {
		Set<String> keys = newCookieMap.keySet();
		for(String key : keys) {
			String oldValue = cookieMap.get(key);
			if(oldValue != null && oldValue.equals(newCookieMap.get(key))) {
				continue;
			}else {
				return true;
			}
		}
		return false;
	}
	
	private void updateLoginCookieInfo() {
		// The cast requires that the bean registered as LoginInfo be a PersistentLoginInfo.
		PersistentLoginInfo loginInfo = (PersistentLoginInfo)BeanContainerImpl.instance().getBean(LoginInfo.class);
		loginInfo.updateAuthCookieValue(cookieMap);
	}
	
	/**
	 * Splits on ";" and keeps everything after a field's first "=" as its value, trimming both key
	 * and value. For example, "a=1; b=x=y" gives a→1 and b→x=y. A field such as "flag" or "c=" has
	 * no second token and is skipped. A null string gives an empty map.
	 */
	private HashMap<String, String> getCookieDataMap(String cookie) {
		HashMap<String, String> result = new HashMap<String, String>();
		if(cookie == null) {
			return result;
		}
		StringTokenizer tokens = new StringTokenizer(cookie, ";");
		while(tokens.hasMoreTokens()) {
			String field = tokens.nextToken();
			StringTokenizer fieldToken = new StringTokenizer(field, "=");
			if(fieldToken.hasMoreTokens()) {
				String key = fieldToken.nextToken();
				if(fieldToken.hasMoreTokens()) {
					String value = field.substring(field.indexOf(key) + key.length() + 1);
					result.put(key.trim(), value.trim());
					Log.d("login", "getCookieDataMap:"+key.trim());
				}
			}
		}
		return result;
	}
}
