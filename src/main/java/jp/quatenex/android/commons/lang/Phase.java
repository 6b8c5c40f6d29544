package jp.quatenex.android.commons.lang;

public enum Phase {
	LOCAL,
	ALPHA,
	BETA,
	RELEASE;
	
	/**
	 * Lower-cased name.
	 */
	public final String lowerCaseName = name().toLowerCase();
	
	/**
	 * <p>Phase 이름으로 해당 Phase 정보를 반환한다.</p>
	 * <br/> 지정한 이름에 해당하는 Phase 가 없는 경우 RELEASE 값으로 반환한다.
	 *
	 * @param name Phase 이름
	 * @return Phase 정보
	 */
	public static Phase getInstance(final String name) {
		Phase p;
		try {
			// Matching ignores case, e.g. "beta" gives BETA. A null name throws here and is
			// caught, so null and unknown names both give RELEASE.
			p = Phase.valueOf(name.toUpperCase());
		} catch (Exception e) {
			p = RELEASE;
		}
		return p;
	}
	
}
