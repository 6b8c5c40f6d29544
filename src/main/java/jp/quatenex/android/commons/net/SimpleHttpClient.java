package jp.quatenex.android.commons.net;

import java.io.IOException;

import jp.quatenex.android.commons.lang.LogObject;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class SimpleHttpClient {

	private SimpleHttpClient() {
	}

	/**
	 * Reads what is left of the response body and closes it, so the connection goes back to its
	 * pool. A null response or a response without a body is ignored.
	 */
	public static void consumeContent(HttpResponse response) {
		if (response == null) {
			return;
		}
		try {
			EntityUtils.consume(response.getEntity());
		} catch (IOException e) {
			LogObject.COMMONS_CORE_LOG_OBJECT.warn("consumeContent failed", e);
		}
	}
}
