/*
 * Shows a web page in a WebView whose title, address, back-navigation flag and service type come
 * from the launching Intent, and POSTs the default post data from SocialUtils to that address.
 * onCreate runs initCookie before startLoadUrl, because initCookie sets cookieLoadingRequired.
 * When a logged-in LoginInfo exists, all WebView cookies are cleared and, after
 * COOKIE_LOADING_DELAY milliseconds, the language cookie and matching auth cookies are written
 * before posting. Otherwise only the language cookie is set and the post starts at once.
 * Subclasses get each finished page through progressAfterLoadingPage.
 */
package jp.quatenex.photoalbum.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import java.util.Locale;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.social.util.SocialUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * WebView 사용할때 필요한 설정값, WebView를 이곳설정한데로 구성한다.
 */
abstract public class BaseWebViewActivity extends BaseActivity {
    private final static String TAG = BaseWebViewActivity.class.getSimpleName();
    
    final static int COOKIE_LOADING_DELAY = 1000;
    final static String PARAM_TITLE = "title";
    final static String PARAM_URL = "url";
    final static String PARAM_NAVIGATE = "navigate";
    final static String PARAM_SERVICE_TYPE = "serviceType";

    private WebView webView;
    private String url;
    private String title;
    private boolean enableNavigate;
    /**
     * Set when the instance is built, so it always refers to this activity unless a subclass
     * reassigns it.
     */
    protected Context currentContext = this;

    boolean cookieLoadingRequired = false;

    protected int serviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npa_social_webview_activity);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        url = getIntent().getStringExtra(PARAM_URL);
        title = getIntent().getStringExtra(PARAM_TITLE);
        // With no extra, back navigation inside the WebView history is on.
        enableNavigate = getIntent().getBooleanExtra(PARAM_NAVIGATE, true);
        // Is -1 when the Intent carries no service type.
        serviceType = getIntent().getIntExtra(PARAM_SERVICE_TYPE, -1);
        setTitleText(title);
        initCookie();

        webView = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        String orgUserAgent = webSettings.getUserAgentString();
        // The app's agent is appended to the WebView's own agent string, so it must be set before
        // this activity starts.
        AssertException.assertNotNull(HandyHttpClientImpl.userAgent);
        webSettings.setUserAgentString(orgUserAgent + " " + HandyHttpClientImpl.userAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar hides once progress reaches its maximum, 100 unless the layout changes
                // it, and reappears if a later load reports less.
                if (progress >= progressBar.getMax()) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });
        startLoadUrl();
    }

    private void startLoadUrl() {
        // The delay leaves time for the earlier removeAllCookie call to take effect, so it does
        // not also wipe the freshly written login cookies.
        if (cookieLoadingRequired) {
            // 쿠키 초기화 후 일정시간 뒤에 로그인 쿠키를 설정하고 로딩한다.
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    setLoginCookie();
                    webView.postUrl(url, SocialUtils.getDefaultPostData().getBytes());
                }
            }, COOKIE_LOADING_DELAY);
        } else {
            setTemporaryCookie();
            webView.postUrl(url, SocialUtils.getDefaultPostData().getBytes());
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Cookie syncing runs only while the activity is resumed; onPause stops it again.
        WebView.enablePlatformNotifications();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebView.disablePlatformNotifications();
        CookieSyncManager.getInstance().stopSync();
    }

    private void initCookie() {
        // createInstance must come before any CookieSyncManager.getInstance call, including those
        // in onResume, onPause and the cookie setters.
        CookieSyncManager.createInstance(this);
        LoginInfo loginInfo = BeanContainerImpl.instance().getNullableBean(LoginInfo.class);
        // A missing LoginInfo bean or a logged-out one leaves cookieLoadingRequired false and
        // existing cookies untouched.
        if (loginInfo != null && loginInfo.isLogined()) {
            cookieLoadingRequired = true;
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }
    }

    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Syncing at both page start and page finish pushes cookies set by the page into
                // persistent storage.
                CookieSyncManager.getInstance().sync();
                Logger.d(TAG, "onPageStarted url : " + url);
                Logger.d(TAG, "cookie list : " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieSyncManager.getInstance().sync();
                super.onPageFinished(view, url);
                progressAfterLoadingPage(url);
                Logger.d(TAG, "onPageFinished url : " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isHandled = false;
                // Store links and the fixed intro address are handed to whatever app handles
                // ACTION_VIEW, and returning true stops the WebView loading them itself.
                if (url.contains("market://") || url.contains("http://photoalbum.example/intro")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    isHandled = true;
                } else {
                    isHandled = super.shouldOverrideUrlLoading(view, url);
                }
                return isHandled;
            }
        };
    }

    protected abstract void progressAfterLoadingPage(String url);

    private String getLanguageCookie() {
        return "NJ-App-Accept-Language=" + LanguageUtil.getLanguage().name();
    }

    private void setTemporaryCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, getLanguageCookie());
        CookieSyncManager.getInstance().sync();
    }

    private void setLoginCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, getLanguageCookie());
        CookieSyncManager.getInstance().sync();

        // getBean is used without a null check because this runs only after initCookie found a
        // logged-in LoginInfo.
        LoginInfo loginInfo = BeanContainerImpl.instance().getBean(LoginInfo.class);

        CookieStore cs = loginInfo.getAuthCookie();
        for (Cookie ck : cs.getCookies()) {
            // Only auth cookies whose domain covers the page's host are copied, each written as
            // name, value and domain and synced one by one.
            if (!isHostInCookieDomain(url, ck.getDomain())) {
                continue;
            }
            String cookieString = ck.getName() + "=" + ck.getValue() + "; domain=" + ck.getDomain();
            cookieManager.setCookie(url, cookieString);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Matches a URL's host against a cookie domain without regard to case or a leading dot. For
     * example, domain ".Example.com" becomes "example.com", and it matches host "img.example.com"
     * or "example.com" but not "badexample.com". A null URL, domain or host, or a domain of only
     * ".", gives false.
     */
    private static boolean isHostInCookieDomain(String targetUrl, String domain) {
        if (targetUrl == null || domain == null) {
            return false;
        }
        String host = Uri.parse(targetUrl).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        String cookieDomain = domain.toLowerCase(Locale.US);
        if (cookieDomain.startsWith(".")) {
            cookieDomain = cookieDomain.substring(1);
        }
        if (cookieDomain.length() == 0) {
            return false;
        }
        return host.equals(cookieDomain) || host.endsWith("." + cookieDomain);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history only when navigation is enabled and there is a
        // page to return to. Otherwise the default handling runs, which normally closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && enableNavigate && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
