package jp.quatenex.common.android.popupnotice;

import java.util.Locale;

/**
 * What PopupNoticeManager.checkNotice asks for: the service's notices, from the notice list URL,
 * in a language, shown by an activity.
 */
public class PopupNoticeConfig {

	private final String serviceId;
	private final String url;
	private final Locale locale;
	private final Class<? extends PopupNoticeShowingActivity> showingActivity;

	public PopupNoticeConfig(String serviceId, String url, Locale locale,
			Class<? extends PopupNoticeShowingActivity> showingActivity) {
		this.serviceId = serviceId;
		this.url = url;
		this.locale = locale;
		this.showingActivity = showingActivity;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getUrl() {
		return url;
	}

	public Locale getLocale() {
		return locale;
	}

	public Class<? extends PopupNoticeShowingActivity> getShowingActivity() {
		return showingActivity;
	}
}
