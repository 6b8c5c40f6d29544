package jp.quatenex.android.common.image;

public interface ConfigurableImageDownloader {

	/**
	 * 1 이상의 값으로 설정하면, 그 수만큼의 스레드로만 처리됨.
	 */
	public abstract void setMaxThreadCount(int count);

	public abstract int getMaxThreadCount();

	/**
	 * ImageDownloader 실행 전, view에 로딩전 화면이 나오도록 ImageView에 setBackgroundColor() 한다.
	 * 이때 지정될 색상 값 (Android 색상으로서, 0xFF332211, 0xFFAABBCC 같은 형태)
	 */
	public abstract void setImageViewBackgroundColor(int color);

	/**
	 * @param delayMillis 수신되었을 때 항목이 필요 없다면, 이 시간만큼 있다가 삭제됨.
	 */
	public abstract void setDelayBeforePurge(int delayMillis);

	public abstract int getDelayBeforePurge();

	/**
	 * Takes the concrete cacher, while the getters expose only its ClearableCacher view.
	 */
	public abstract void setImageFileCacher(ImageFileCacherImpl fileCacher);

	public abstract void setImageMemoryCacher(ImageMemoryCacherImpl memoryCacher);

	public abstract ClearableCacher getImageFileCacher();

	public abstract ClearableCacher getImageMemoryCacher();

}
