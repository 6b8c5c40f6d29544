/*
 * Process-wide switches read by the logging and configuration code: a debug flag and two Phase
 * values, which default to false and RELEASE. The fields are volatile, so a value set on one
 * thread becomes visible to others without locking. The setters map null to RELEASE, so the phase
 * getters never return null.
 */
package jp.quatenex.android.commons;

import jp.quatenex.android.commons.annotation.ThreadSafe;
import jp.quatenex.android.commons.lang.Phase;

/**
 * 아래 항목들은 synchronized 대신 volatile 을 사용했다.
 * - debug
 * - phase
 * - nstatPhase
 */
@ThreadSafe
public class AppConfig {
	
	private static volatile boolean debug;
	private static volatile Phase phase;
	private static volatile Phase nstatPhase;
	
	static {
		debug = false;
		phase = Phase.RELEASE;
		nstatPhase = Phase.RELEASE;
	}
	
	protected AppConfig() {
	}
	
	public static boolean isDebug() {
		return debug;
	}
	public static void setDebug(boolean debug) {
		AppConfig.debug = debug;
	}

	public static Phase getNstatPhase() {
		return nstatPhase;
	}
	public static void setNstatPhase(Phase phase) {
		nstatPhase = phase == null ? Phase.RELEASE : phase;
	}

	public static Phase getPhase() {
		return phase;
	}
	public static void setPhase(Phase phase) {
		AppConfig.phase = phase == null ? Phase.RELEASE : phase;
	}
}
