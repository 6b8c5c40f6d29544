package jp.quatenex.android.common.image;

public interface DirectDownloadSupportFileCacher {
	
	/**
	 * 주어진 url의 파일이 캐시되어 있는지 확인한다.
	 * @return 파일이 존재하면 true, 아니면 false
	 */
	boolean existsAsFile(String fileUrl);
	
	/**
	 * 캐싱되어 있는 파일의 정보 (url과 파일크기)를 기록한다.
	 */
	void addCachedFileMap (String url, long fileSize);
	
	
	/**
	 * 주어진 url에 해당하는 캐시 파일의 path를 리턴한다.
	 */
	String getFilePathFromUrl(String url);
	
	/**
	 * Directory where temporary download files are written before being renamed to the cache path.
	 */
	String getCacheDir();
}
