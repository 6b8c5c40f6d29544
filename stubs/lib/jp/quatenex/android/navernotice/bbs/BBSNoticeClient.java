/*
 * Stand-in for the notice-board client library's network part, which is not available as a
 * library. Used by NoticesCounter and BBSNoticeActivity in this package.
 *
 * Board protocol (plain HTTP GET, UTF-8 JSON answers, status 200; anything else is an error).
 * {base} is the configured base URL (e.g. http://dev-server.example:20180/mobile), {locale} is
 * Locale.toString() (ja_JP, en_US), dates are milliseconds since 1970-01-01 UTC.
 *
 *   GET {base}/notice/count?serviceId={serviceId}&locale={locale}&since={lastReadTime}
 *     -> {"count": 2}
 *     the number of the service's notices in that language whose date is after since
 *     (since=0 when the board has never been read: all of them).
 *
 *   GET {base}/notice/list?serviceId={serviceId}&locale={locale}
 *     -> {"notices": [{"id": "12", "title": "...", "date": 1333238400000, "content": "..."}, ...]}
 *     the service's notices in that language, newest first.
 *
 * Last read time: when a list has been shown, the newest date in it is kept in the
 * SharedPreferences "read_notices" under "last_read_time_{serviceId}" and sent as since.
 */
package jp.quatenex.android.navernotice.bbs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BBSNoticeClient {

	private static final String PREF_NAME = "read_notices";
	private static final String KEY_LAST_READ_TIME = "last_read_time_";
	private static final int TIMEOUT_CONNECTION = 5000;
	private static final int TIMEOUT_SOCKET = 30000;

	/** One notice of the board. */
	static class Notice {
		String id;
		String title;
		long date;
		String content;
	}

	private BBSNoticeClient() {
	}

	static int requestNewCount(Context context, BBSNoticeNetConfig config) throws IOException, JSONException {
		String url = config.getBaseURL() + "/notice/count?" + makeQuery(config)
				+ "&since=" + getLastReadTime(context, config.getServiceId());
		return new JSONObject(get(url)).getInt("count");
	}

	static List<Notice> requestList(BBSNoticeNetConfig config) throws IOException, JSONException {
		String url = config.getBaseURL() + "/notice/list?" + makeQuery(config);
		JSONArray array = new JSONObject(get(url)).getJSONArray("notices");
		List<Notice> notices = new ArrayList<Notice>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Notice notice = new Notice();
			notice.id = object.optString("id");
			notice.title = object.optString("title");
			notice.date = object.optLong("date");
			notice.content = object.optString("content");
			notices.add(notice);
		}
		return notices;
	}

	static long getLastReadTime(Context context, String serviceId) {
		return getPreferences(context).getLong(KEY_LAST_READ_TIME + serviceId, 0);
	}

	/**
	 * Keeps the newest date of the notices just shown, never moving the mark back.
	 */
	static void markRead(Context context, String serviceId, List<Notice> notices) {
		long newest = getLastReadTime(context, serviceId);
		for (Notice notice : notices) {
			newest = Math.max(newest, notice.date);
		}
		getPreferences(context).edit().putLong(KEY_LAST_READ_TIME + serviceId, newest).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static String makeQuery(BBSNoticeNetConfig config) throws IOException {
		return "serviceId=" + URLEncoder.encode(config.getServiceId(), "UTF-8")
				+ "&locale=" + URLEncoder.encode(config.getLocale().toString(), "UTF-8");
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_CONNECTION);
		connection.setReadTimeout(TIMEOUT_SOCKET);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
