package jp.quatenex.photoalbum.android.myalbum.draganddrop;

import java.io.Serializable;

/**
 * One photo of the order change screen. The list of these is handed over through a serialized
 * file, so this class must stay serializable.
 */
public class OrderingPhoto implements Serializable {
	private static final long serialVersionUID = 1L;

	private int photoId;
	private String imagePath;

	public OrderingPhoto(int photoId, String imagePath) {
		this.photoId = photoId;
		this.imagePath = imagePath;
	}

	public int getPhotoId() {
		return photoId;
	}

	public String getImagePath() {
		return imagePath;
	}
}
