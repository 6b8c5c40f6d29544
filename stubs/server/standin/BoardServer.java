/*
 * Stand-in for the notice-board server (outside code) at the ALPHA board URL, speaking the protocol described at
 * the top of the notice-board client stand-in (stubs/lib/.../bbs/BBSNoticeClient): the new-notice count and the
 * notice list of a service, in one language.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoardServer extends StandIn {

	/** The board's notices, oldest first. */
	private final List<JSONObject> notices = new ArrayList<JSONObject>();

	public BoardServer(String base) {
		route(base + "/notice/count", request -> {
			long since = Long.parseLong(request.param("since"));
			int count = 0;
			for (JSONObject notice : matching(request)) {
				if (notice.getLong("date") > since) {
					count++;
				}
			}
			return Answer.json(new JSONObject().put("count", count));
		});
		route(base + "/notice/list", request -> {
			JSONArray list = new JSONArray();
			List<JSONObject> matching = matching(request);
			for (int i = matching.size() - 1; i >= 0; i--) {
				list.put(matching.get(i));
			}
			return Answer.json(new JSONObject().put("notices", list));
		});
	}

	public synchronized void post(String serviceId, String locale, String title, String content, long date) throws Exception {
		notices.add(new JSONObject().put("serviceId", serviceId).put("locale", locale).put("id", String.valueOf(notices.size() + 1))
				.put("title", title).put("content", content).put("date", date));
	}

	private synchronized List<JSONObject> matching(Request request) throws Exception {
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject notice : notices) {
			if (notice.getString("serviceId").equals(request.param("serviceId")) && notice.getString("locale").equals(request.param("locale"))) {
				matching.add(notice);
			}
		}
		return matching;
	}
}
