package jp.quatenex.photoalbum.android.network.model;

/**
 * An uploaded image waiting to be added to an album: the album, and the image and thumbnail URLs
 * the upload server gave back.
 */
public class PhotoUpload {

	private int albumId;
	private String url;
	private String thumbnailUrl;
	private String originalFileName;




	public PhotoUpload() {
		super();
	}




	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}


	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}
}
