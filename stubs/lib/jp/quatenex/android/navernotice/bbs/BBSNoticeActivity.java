/*
 * Stand-in for the notice-board client library's BBSNoticeActivity (with its nested
 * BBSNoticeActivityStyle), which is not available as a library. Written from this project's
 * callers (settings/activity/SettingsNoticeActivity); only the members they call.
 * The board protocol is described in BBSNoticeClient.
 */
package jp.quatenex.android.navernotice.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The board: the style's title view on top and the list of notices (title and date) below.
 * Tapping a notice shows its content. Subclasses set the style before super.onCreate and call
 * requestUpdate after it. Once a list has been shown, its notices no longer count as new for
 * NoticesCounter.
 */
public class BBSNoticeActivity extends Activity {

	private static final String TAG = "BBSNoticeActivity";

	/** How the board looks and which board it shows. */
	public static class BBSNoticeActivityStyle {

		private String noticeBaseURL;
		private String serviceId;
		private Locale locale;
		private View titleView;

		public BBSNoticeActivityStyle(Context context) {
		}

		public void setNoticeBaseURL(String noticeBaseURL) {
			this.noticeBaseURL = noticeBaseURL;
		}

		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}

		public void setLocale(Locale locale) {
			this.locale = locale;
		}

		/** A view shown above the list, or null for none. */
		public void setTitleView(View titleView) {
			this.titleView = titleView;
		}
	}

	private BBSNoticeActivityStyle style;
	private NoticeAdapter adapter;
	private ProgressBar progressBar;

	protected void setStyle(BBSNoticeActivityStyle style) {
		this.style = style;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (style.titleView != null) {
			root.addView(style.titleView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		FrameLayout body = new FrameLayout(this);
		ListView listView = new ListView(this);
		listView.setId(android.R.id.list);
		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showNotice(adapter.getItem(position));
			}
		});
		body.addView(listView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);
		body.addView(progressBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
	}

	/**
	 * Fetches the notice list in the background and shows it. On an error the list stays as it
	 * was.
	 */
	protected void requestUpdate() {
		final BBSNoticeNetConfig config = new BBSNoticeNetConfig();
		config.setBaseURL(style.noticeBaseURL);
		config.setServiceId(style.serviceId);
		config.setLocale(style.locale);

		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<BBSNoticeClient.Notice>>() {
			@Override
			protected List<BBSNoticeClient.Notice> doInBackground(Void... params) {
				try {
					return BBSNoticeClient.requestList(config);
				} catch (Exception e) {
					Log.w(TAG, "notice list request failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<BBSNoticeClient.Notice> notices) {
				progressBar.setVisibility(View.GONE);
				if (notices != null) {
					adapter.setNotices(notices);
					BBSNoticeClient.markRead(BBSNoticeActivity.this, config.getServiceId(), notices);
				}
			}
		}.execute();
	}

	private void showNotice(BBSNoticeClient.Notice notice) {
		new AlertDialog.Builder(this)
				.setTitle(notice.title)
				.setMessage(notice.content)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private class NoticeAdapter extends BaseAdapter {

		private List<BBSNoticeClient.Notice> notices = new ArrayList<BBSNoticeClient.Notice>();
		private final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(BBSNoticeActivity.this);

		void setNotices(List<BBSNoticeClient.Notice> notices) {
			this.notices = notices;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public BBSNoticeClient.Notice getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			BBSNoticeClient.Notice notice = notices.get(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(notice.title);
			((TextView) view.findViewById(android.R.id.text2)).setText(dateFormat.format(new Date(notice.date)));
			return view;
		}
	}
}
