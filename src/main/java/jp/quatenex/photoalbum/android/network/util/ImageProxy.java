/*
 * Builds image proxy URLs by joining a base URL and a size token with a slash, for example base
 * "img" and token "c.50x50" give "img/c.50x50".
 */
package jp.quatenex.photoalbum.android.network.util;

public class ImageProxy {
	public static final String CROP_36_36 = "c.80x80";
	public static final String CROP_50_50 = "c.50x50";
	public static final String CROP_80_80 = "c.80x80";
	public static final String CROP_150_150 = "c.150x150";
	public static final String CROP_200_200 = "c.200x200";
	public static final String RESIZE_100_250 = "r.200x500";
	public static final String RESIZE_300_600 = "r.300x600";

	public static String generatorImageProxy(String imageProxyUrl, String proxySize) {
		return String.format("%s/%s", imageProxyUrl, proxySize);
	}
	
	/**
	 * A flag of exactly 1 returns the base URL unchanged; any other value gives the same
	 * "url/size" form as the two-argument overload.
	 */
	public static String generatorImageProxy(String imageProxyUrl,String proxySize,int proxyThumbnailFlag ){
		if(proxyThumbnailFlag == 1){
			return imageProxyUrl;
		}else{
			return  String.format("%s/%s", imageProxyUrl, proxySize);
		}
	}
}
