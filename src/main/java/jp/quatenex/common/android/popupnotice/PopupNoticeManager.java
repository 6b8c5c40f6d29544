package jp.quatenex.common.android.popupnotice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Shows the service's popup notice, if one is due.
 *
 * The notice list is fetched with
 * {@code GET <config url>?serviceId=<serviceId>&locale=<locale, e.g. ja_JP>}, which answers
 * XML:
 * <pre>
 * &lt;result&gt;
 *   &lt;count&gt;1&lt;/count&gt;
 *   &lt;msg&gt;&lt;/msg&gt;                        (an error message; non-empty means no notices)
 *   &lt;notice&gt;
 *     &lt;seq&gt;12&lt;/seq&gt;                   (unique per service)
 *     &lt;type&gt;notice&lt;/type&gt;             (notice | update)
 *     &lt;title&gt;...&lt;/title&gt;
 *     &lt;content&gt;...&lt;/content&gt;
 *     &lt;linkURL&gt;http://...&lt;/linkURL&gt;   (optional)
 *     &lt;updateVersion&gt;1.2&lt;/updateVersion&gt; (update: shown only to app versions below it)
 *     &lt;osVersion&gt;2.2&lt;/osVersion&gt;       (optional: lowest Android version shown to)
 *     &lt;forceUpdate&gt;N&lt;/forceUpdate&gt;     (Y: the notice cannot be closed)
 *     &lt;status&gt;open&lt;/status&gt;           (open | close)
 *     &lt;open&gt;20120401000000&lt;/open&gt;     (yyyyMMddHHmmss, device time zone; empty: no limit)
 *     &lt;close&gt;20120430235959&lt;/close&gt;
 *     &lt;displayInterval&gt;24&lt;/displayInterval&gt; (hours before it is shown again; empty: once)
 *   &lt;/notice&gt;
 * &lt;/result&gt;
 * </pre>
 * The first notice, in list order, that is open, within its dates, meant for this app and OS
 * version, and not shown within its display interval is started in the config's showing
 * activity, with the notice in the extra EXTRA_NOTICE.
 */
public class PopupNoticeManager {

	public static final String EXTRA_NOTICE = "popup_notice_data";

	private static final String TAG = "PopupNoticeManager";
	private static final int TIMEOUT_CONNECTION = 5000;
	private static final int TIMEOUT_SOCKET = 30000;
	private static final long HOUR = 60 * 60 * 1000L;

	private PopupNoticeManager() {
	}

	public static void checkNotice(final Activity activity, final PopupNoticeConfig config) {
		final Context context = activity.getApplicationContext();
		new AsyncTask<Void, Void, PopupNoticeData>() {
			@Override
			protected PopupNoticeData doInBackground(Void... params) {
				try {
					return selectNotice(context, config, requestNotices(config));
				} catch (Exception e) {
					Log.w(TAG, "popup notice request failed: " + config.getUrl(), e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(PopupNoticeData notice) {
				if (notice == null || activity.isFinishing()) {
					return;
				}
				PopupNoticeUtil.setLastShownTime(context, config.getServiceId(), notice.getSeq(),
						System.currentTimeMillis());
				Intent intent = new Intent(activity, config.getShowingActivity());
				intent.putExtra(EXTRA_NOTICE, notice);
				activity.startActivity(intent);
			}
		}.execute();
	}

	private static List<PopupNoticeData> requestNotices(PopupNoticeConfig config) throws Exception {
		String url = config.getUrl() + "?serviceId=" + URLEncoder.encode(config.getServiceId(), "UTF-8")
				+ "&locale=" + URLEncoder.encode(config.getLocale().toString(), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_CONNECTION);
		connection.setReadTimeout(TIMEOUT_SOCKET);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// The handler matches element names on localName, which only a namespace-aware parser
			// fills in.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			PopupNoticeXmlHandler handler = new PopupNoticeXmlHandler();
			InputStream in = connection.getInputStream();
			try {
				parser.parse(new InputSource(in), handler);
			} finally {
				in.close();
			}
			if (handler.getErrorMessage().length() > 0) {
				throw new IOException("notice list error: " + handler.getErrorMessage());
			}
			return handler.getNoticeList();
		} finally {
			connection.disconnect();
		}
	}

	private static PopupNoticeData selectNotice(Context context, PopupNoticeConfig config, List<PopupNoticeData> notices) {
		long now = System.currentTimeMillis();
		String appVersion = getAppVersion(context);
		for (PopupNoticeData notice : notices) {
			if (notice.getStatus() != PopupNoticeStatus.OPEN) {
				continue;
			}
			if ((notice.getStartDate() != 0 && now < notice.getStartDate())
					|| (notice.getEndDate() != 0 && now > notice.getEndDate())) {
				continue;
			}
			if (notice.getType() == PopupNoticeType.UPDATE
					&& (isEmpty(notice.getUpdateVersion())
							|| PopupNoticeUtil.compareVersion(appVersion, notice.getUpdateVersion()) >= 0)) {
				continue;
			}
			if (!isEmpty(notice.getOsVersion())
					&& PopupNoticeUtil.compareVersion(Build.VERSION.RELEASE, notice.getOsVersion()) < 0) {
				continue;
			}
			if (isDisplayIntervalPassed(context, config, notice, now)) {
				return notice;
			}
		}
		return null;
	}

	/**
	 * A notice never shown is due. Otherwise its display interval, in hours, must have passed
	 * since it was last shown; a notice without a numeric interval is shown only once.
	 */
	private static boolean isDisplayIntervalPassed(Context context, PopupNoticeConfig config, PopupNoticeData notice, long now) {
		long lastShown = PopupNoticeUtil.getLastShownTime(context, config.getServiceId(), notice.getSeq());
		if (lastShown == 0) {
			return true;
		}
		long intervalHours;
		try {
			intervalHours = Long.parseLong(notice.getDisplayInterval());
		} catch (NumberFormatException e) {
			return false;
		}
		return now - lastShown >= intervalHours * HOUR;
	}

	private static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
