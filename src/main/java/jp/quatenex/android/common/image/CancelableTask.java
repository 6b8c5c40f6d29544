package jp.quatenex.android.common.image;

/**
 * Polled before every stream read during a download.
 */
public interface CancelableTask {

	/**
	 * @return true 인 경우, 처리 중단 필요
	 */
	boolean cancelled();
}
