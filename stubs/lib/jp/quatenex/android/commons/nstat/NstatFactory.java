// Stand-in for the usage-statistics client library, which is not available. Written from the
// app's calls only: it keeps the events in memory and sends nothing.
package jp.quatenex.android.commons.nstat;

import android.content.Context;

public class NstatFactory {
	private static final EventFactory eventFactory = new EventFactory();
	private static volatile Session session;

	private NstatFactory() {
	}

	/**
	 * Starts a new session for the service; events recorded before were in the previous one.
	 */
	public static void init(Context context, String serviceId, int version) {
		session = new Session();
	}

	/**
	 * null until init has run.
	 */
	public static Session getSession() {
		return session;
	}

	public static EventFactory getEventFactory() {
		return eventFactory;
	}

	public static Event newEvent(String group, String item) {
		return eventFactory.newEvent(group, item);
	}
}
