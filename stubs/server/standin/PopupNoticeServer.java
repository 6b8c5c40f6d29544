/*
 * Stand-in for the popup-notice server (outside code) at the ALPHA popup-notice URL: the notice list of a service
 * as the XML that PopupNoticeXmlHandler reads (the format is written out in PopupNoticeManager).
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PopupNoticeServer extends StandIn {

	private final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();

	public PopupNoticeServer(String path) {
		route(path, request -> {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
			List<Map<String, String>> matching = new ArrayList<Map<String, String>>();
			synchronized (this) {
				for (Map<String, String> notice : notices) {
					if (notice.get("serviceId").equals(request.param("serviceId"))) {
						matching.add(notice);
					}
				}
			}
			xml.append("<count>").append(matching.size()).append("</count><msg></msg>");
			for (Map<String, String> notice : matching) {
				xml.append("<notice>");
				for (Map.Entry<String, String> field : notice.entrySet()) {
					if (!field.getKey().equals("serviceId")) {
						xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
								.append("</").append(field.getKey()).append('>');
					}
				}
				xml.append("</notice>");
			}
			return new Answer(200, "text/xml; charset=UTF-8", xml.append("</result>").toString());
		});
	}

	/** Publishes an open notice of the given type ("notice" or "update") with no date limits, shown once. */
	public synchronized void publish(String serviceId, String type, String title, String content) {
		Map<String, String> notice = new LinkedHashMap<String, String>();
		notice.put("serviceId", serviceId);
		notice.put("seq", String.valueOf(notices.size() + 1));
		notice.put("type", type);
		notice.put("title", title);
		notice.put("content", content);
		notice.put("status", "open");
		notice.put("open", "");
		notice.put("close", "");
		notice.put("displayInterval", "");
		notices.add(notice);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
