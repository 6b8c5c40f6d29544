// Stand-in for the usage-statistics client library, which is not available. Written from the
// app's calls only: it keeps the events in memory and sends nothing.
package jp.quatenex.android.commons.nstat;

/**
 * Makes the events of a session, stamped with the current time.
 */
public class EventFactory {

	public Event newEvent(String group, String item) {
		return new Event(group, item, System.currentTimeMillis());
	}
}
