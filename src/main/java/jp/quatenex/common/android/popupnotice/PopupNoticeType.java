package jp.quatenex.common.android.popupnotice;

/**
 * Kind of a popup notice. The API writes it as "notice" or "update"; anything else is a notice.
 */
public enum PopupNoticeType {
	/** A message, optionally with a link. */
	NOTICE,
	/** Asks the user to update the app to updateVersion. */
	UPDATE;

	public static PopupNoticeType convertFromAPIString(String value) {
		if ("update".equalsIgnoreCase(value)) {
			return UPDATE;
		}
		return NOTICE;
	}
}
