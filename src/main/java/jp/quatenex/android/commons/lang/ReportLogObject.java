package jp.quatenex.android.commons.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.quatenex.android.commons.annotation.ThreadSafe;
import jp.quatenex.android.commons.util.ErrorReportSender;

/**
 * <p>Fatal 발생시 ErrorReportSender 로 report 를 전송하는 LogObject. </p>
 * 
 */
@ThreadSafe
public class ReportLogObject extends LogObject {

	protected final String projectId;
	protected final Phase phase;
	
	/**
	 * <p>Constructor for ReportLogObject.</p>
	 *
	 * @param tag AppName (값이 null이 아니어야 함 주의)
	 * @param projectId Project ID (값이 null이 아니어야 함 주의)
	 */
	public ReportLogObject(String tag, String projectId) {
		// Phase stays null and is passed to the sender as is.
		this(tag, projectId, null);
	}

	/**
	 * <p>Constructor for ReportLogObject.</p>
	 *
	 * @param tag AppName (값이 null이 아니어야 함 주의)
	 * @param projectId Project ID (값이 null이 아니어야 함 주의)
	 * @param phase Project Phase
	 */
	public ReportLogObject(String tag, String projectId, Phase phase) {
		super(tag);
		this.projectId = projectId;
		this.phase = phase;
	}

	@Override
	public void fatal(Object message) {
		// Logs locally first, then sends. The report is sent even when the ERROR level is not
		// loggable for the tag.
		super.fatal(message);
		ErrorReportSender.INSTANCE.send(projectId, phase,
				makeReport(message, message instanceof Throwable ? (Throwable) message : null));
	}

	@Override
	public void fatal(Object message, Throwable t) {
		super.fatal(message, t);
		ErrorReportSender.INSTANCE.send(projectId, phase, makeReport(message, t));
	}

	protected String makeReport(Object message, Throwable t) {
		final StringWriter sw = new StringWriter();
		// Report text is "[Message] " plus the message and a newline, then the stack trace if t is
		// given, e.g. "[Message] null\n" for a null message and no throwable.
		sw.getBuffer().append("[Message] ").append(message == null ? NULL : message).append('\n');
		if (t != null) {
			t.printStackTrace(new PrintWriter(sw));
		}
		return sw.toString();
		
	}
	
}
