/*
 * Bounded String-to-Bitmap cache whose superclass onMissingCache hook builds a thumbnail from the
 * key with ImageUtils.createThumbnail at a fixed size.
 */
package jp.quatenex.photoalbum.android.myalbum.util;

import android.graphics.Bitmap;

import jp.quatenex.photoalbum.android.common.util.ImageUtils;
import jp.quatenex.photoalbum.android.settings.util.BoundedCacheMap;

public class GeneralBitmapCache extends BoundedCacheMap<String, Bitmap>{
	private int thumbnailWidth;
	private int thumbnailHeight;

	public GeneralBitmapCache(int limitCount) {
		// Uses 82 by 82 as the default thumbnail size.
		this(limitCount, 82, 82);
	}
	
	public GeneralBitmapCache(int limitCount, int thumbnailWidth, int thumbnailHeight) {
		super(limitCount);
		this.thumbnailWidth = thumbnailWidth;
		this.thumbnailHeight = thumbnailHeight;
	}
	
	@Override
	public Bitmap onMissingCache(String key) {
		// The key string is passed as the image source, and the stored thumbnail sizes come from
		// the constructor.
		return ImageUtils.createThumbnail(key, thumbnailWidth, thumbnailHeight);
	}
}
