/*
 * Posts a photo, album and message to /api/social/twitter/status/post; SocialPostRequest builds
 * the body, so this class only supplies that path.
 */
package jp.quatenex.photoalbum.android.social.request;

public class SocialTwitterStatusPostRequest extends SocialPostRequest {

	public static final String SOCIAL_TWITTER_STATUS_POST_URL = "/api/social/twitter/status/post";

	public SocialTwitterStatusPostRequest(long photoId, long albumId, String message) {
		super(photoId, albumId, message);
	}

	@Override
	public String getUrlContentString() {
		return SOCIAL_TWITTER_STATUS_POST_URL;
	}

}
