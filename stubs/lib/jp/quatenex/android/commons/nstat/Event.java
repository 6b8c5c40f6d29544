// Stand-in for the usage-statistics client library, which is not available. Written from the
// app's calls only: it keeps the events in memory and sends nothing.
package jp.quatenex.android.commons.nstat;

/**
 * One user action: a group (the screen, e.g. "end") and an item (the action, e.g. "save").
 */
public class Event {
	private final String group;
	private final String item;
	private final long time;

	Event(String group, String item, long time) {
		this.group = group;
		this.item = item;
		this.time = time;
	}

	public String getGroup() {
		return group;
	}

	public String getItem() {
		return item;
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return group + "." + item;
	}
}
