// Stand-in for the usage-statistics client library, which is not available. Written from the
// app's calls only: it keeps the events in memory and sends nothing.
package jp.quatenex.android.commons.nstat;

import java.util.ArrayList;
import java.util.List;

/**
 * The events recorded since init, in order.
 */
public class Session {
	private final List<Event> events = new ArrayList<Event>();

	synchronized void add(Event event) {
		events.add(event);
	}

	/**
	 * A copy of the recorded events.
	 */
	public synchronized List<Event> getEvents() {
		return new ArrayList<Event>(events);
	}
}
