// Stand-in for the usage-statistics client library, which is not available. Written from the
// app's calls only: it keeps the events in memory and sends nothing.
package jp.quatenex.android.commons.nstat;

import android.content.Context;

/**
 * Records events into a session. A null session (init not run) records nothing.
 */
public class EventCollector {
	private static final String APP_GROUP = "app";
	private static final String APP_START_ITEM = "start";

	private EventCollector() {
	}

	public static void appStart(Context context, Session session, EventFactory eventFactory) {
		click(session, eventFactory.newEvent(APP_GROUP, APP_START_ITEM));
	}

	public static void click(Session session, Event event) {
		if (session != null) {
			session.add(event);
		}
	}
}
