/*
 * Shows a URL in a WebView under a title. JavaScript is enabled, a progress bar is shown, and the
 * app's user agent is appended to the default one. Before loading, it sets a language cookie. If a
 * LoginInfo bean reports a login, it first clears all WebView cookies, waits COOKIE_LOADING_DELAY,
 * installs the stored auth cookies, and only then loads the page. CookieSyncManager is created in
 * initCookie, started and stopped with resume and pause, and synced around each page load. The
 * back key walks the WebView history when navigation is enabled.
 */
package jp.quatenex.android.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.List;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.photoalbum.android.R;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

@SuppressWarnings("deprecation")
public class WebViewActivity extends Activity {

	/**
	 * Intent extra keys, also used by WebViewCookieActivity to launch itself with the same extras.
	 */
	static final String PARAM_URL = "url";
	static final String PARAM_TITLE = "title";
	static final String PARAM_NAVIGATE = "navigate";
	
	/**
	 * Milliseconds, passed to postDelayed.
	 */
	static final int COOKIE_LOADING_DELAY = 1000;
	
	private WebView webView;
	private boolean enableNavigate;
	String url;
	
	boolean cookieLoadingRequired = false;	//set true, if user had been logined outside of this activity;
	
	public static void startActivity(Context context, String url, String title) {
		// Navigation defaults to enabled.
		startActivity(context, url, title, true);
	}

	public static void startActivity(Context context, String url, String title, boolean enableNavigate) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(PARAM_URL, url);
		intent.putExtra(PARAM_TITLE, title);
		intent.putExtra(PARAM_NAVIGATE, enableNavigate);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_webview);
		
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		url = getIntent().getStringExtra(PARAM_URL);
		String title = getIntent().getStringExtra(PARAM_TITLE);
		// An intent without the extra also gets navigation enabled.
		enableNavigate = getIntent().getBooleanExtra(PARAM_NAVIGATE, true);
		HeaderHelper.setTitle(this, title);

		// Must run before the cookieLoadingRequired check below, and before onResume, because it
		// creates the CookieSyncManager instance that getInstance returns.
		initCookie();
				
		this.webView = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings(); 

		String original = webSettings.getUserAgentString(); 
		// Requires the shared HTTP client user agent to be set before this screen opens. The
		// WebView then reports the default agent, a space, and that value.
		AssertException.assertNotNull(HandyHttpClientImpl.userAgent);
		webSettings.setUserAgentString(original + " " + HandyHttpClientImpl.userAgent);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(getWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// With a bar maximum of 100, progress 100 hides the bar and progress 40 shows it
				// at 40.
				if (newProgress >= progressBar.getMax()) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		if(cookieLoadingRequired) {
			
			// set the login cookies and load the page after a short delay
			Handler handler = new Handler();
			// The Handler is created in onCreate, so it belongs to the main thread's looper, and
			// the runnable runs there after 1000 ms.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setLoginCookie();
					webView.loadUrl(url);
				}
			}, COOKIE_LOADING_DELAY);
		} else {
			// For a logged-out user, only the language cookie is set and the page loads at once.
			setTemporaryCookie();
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Syncing runs only while the screen is in the foreground.
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}
	
	private void initCookie() {
		CookieSyncManager.createInstance(this);

		LoginInfo loginInfo = BeanContainerImpl.instance().getNullableBean(LoginInfo.class);
		if(loginInfo != null && loginInfo.isLogined()) {
			cookieLoadingRequired = true;	
			CookieManager cookieManager = CookieManager.getInstance();
			// Clears leftover cookies so only the cookies from setLoginCookie apply to the page.
			cookieManager.removeAllCookie();
		}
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
				super.onPageFinished(view, url);
			}
		};
	}
	
	private String getLanguageCookie() {
		// Uses the enum constant name, so language ja yields "NJ-App-Accept-Language=ja".
		return "NJ-App-Accept-Language=" + LanguageUtil.getLanguage().name();
	}
	
	/*
	 * not-login user only have NJ-App-Accept-Language Cookie
	 * this will be set here
	 */
	private void setTemporaryCookie() {

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(url, getLanguageCookie());
		CookieSyncManager.getInstance().sync();
	}

	/*
	 * get total logined session info from BeanContainer
	 * and set to Webview 
	 */
	private void setLoginCookie() {
		
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setCookie(url, getLanguageCookie());
		CookieSyncManager.getInstance().sync();

		// Uses getBean rather than the nullable lookup, because this runs only after initCookie
		// found a logged-in LoginInfo.
		LoginInfo loginInfo = BeanContainerImpl.instance().getBean(LoginInfo.class);

		CookieStore cs = loginInfo.getAuthCookie();
		List<Cookie> cookieList = cs.getCookies();
		for(Cookie ck : cookieList) {

			// Only the name, value and domain are carried over; path, expiry and secure flags from
			// the Cookie are not written.
			String cookieString = ck.getName() + "=" + ck.getValue() +"; domain=" + ck.getDomain(); 
				
			cookieManager.setCookie(url, cookieString);
			CookieSyncManager.getInstance().sync();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back moves within the page history only when navigation is enabled and there is history;
		// otherwise the default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && enableNavigate && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
