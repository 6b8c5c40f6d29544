package jp.quatenex.common.android.popupnotice;

/**
 * Whether a popup notice may be shown. The API writes it as "open" or "close"; anything else is
 * closed.
 */
public enum PopupNoticeStatus {
	OPEN,
	CLOSE;

	public static PopupNoticeStatus convertFromAPIString(String value) {
		if ("open".equalsIgnoreCase(value)) {
			return OPEN;
		}
		return CLOSE;
	}
}
