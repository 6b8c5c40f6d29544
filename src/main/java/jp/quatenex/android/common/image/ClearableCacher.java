package jp.quatenex.android.common.image;

/**
 * ImageFileCacherImpl, ImageMemoryCacherImpl이 캐시 데이터를 초기화할때 사용하는 인터페이스
 */
public interface ClearableCacher {
	void clearCache();
}
