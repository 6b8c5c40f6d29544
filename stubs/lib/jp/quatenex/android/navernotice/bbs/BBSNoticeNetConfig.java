/*
 * Stand-in for the notice-board client library's BBSNoticeNetConfig, which is not available as a
 * library. Written from this project's callers (MainTabActivity); only the members they call,
 * plus getters for this package. The board protocol is described in BBSNoticeClient.
 */
package jp.quatenex.android.navernotice.bbs;

import java.util.Locale;

/**
 * Where and for what the board is asked: the board server's base URL, the service id and the
 * language of the notices.
 */
public class BBSNoticeNetConfig {

	private String baseURL;
	private String serviceId;
	private Locale locale;

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	String getBaseURL() {
		return baseURL;
	}

	String getServiceId() {
		return serviceId;
	}

	Locale getLocale() {
		return locale;
	}
}
