/*
 * A serializable bean, so PopupNoticeManager can hand it to the showing activity as an Intent
 * extra. Type and status start as NOTICE and CLOSE, so a notice whose status is never set is
 * skipped by the manager as not open.
 */
package jp.quatenex.common.android.popupnotice;

import java.io.Serializable;

/**
 * One notice of the notice list, as PopupNoticeXmlHandler reads it. Dates are in milliseconds,
 * 0 when the list gives none.
 */
public class PopupNoticeData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Together with the service id, seq keys the record of when this notice was last shown.
	 */
	private String seq;
	private PopupNoticeType type = PopupNoticeType.NOTICE;
	private String title;
	private String content;
	private String linkURL;
	private String updateVersion;
	private String osVersion;
	/**
	 * Kept as the raw list text and read only through isForceUpdate.
	 */
	private String forceUpdate;
	private PopupNoticeStatus status = PopupNoticeStatus.CLOSE;
	/**
	 * 0 means no start limit, and the manager then skips the start check. endDate works the same
	 * way for the end.
	 */
	private long startDate;
	private long endDate;
	/**
	 * Raw text giving a number of hours. The manager parses it, and a value that is not a number
	 * shows the notice only once.
	 */
	private String displayInterval;

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public PopupNoticeType getType() {
		return type;
	}

	public void setType(PopupNoticeType type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * True when the list says "Y" (or "true"): the notice cannot be closed.
	 */
	public boolean isForceUpdate() {
		// Case is ignored, so "y" and "TRUE" also count. A null or any other text gives false.
		return "Y".equalsIgnoreCase(forceUpdate) || "true".equalsIgnoreCase(forceUpdate);
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public PopupNoticeStatus getStatus() {
		return status;
	}

	public void setStatus(PopupNoticeStatus status) {
		this.status = status;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getDisplayInterval() {
		return displayInterval;
	}

	public void setDisplayInterval(String displayInterval) {
		this.displayInterval = displayInterval;
	}
}
