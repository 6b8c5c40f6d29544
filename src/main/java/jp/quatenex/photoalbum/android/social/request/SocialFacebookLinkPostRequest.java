/*
 * Sends a photo, album and message to /api/social/facebook/link/post; SocialPostRequest builds the
 * body, so only the path differs here.
 */
package jp.quatenex.photoalbum.android.social.request;

public class SocialFacebookLinkPostRequest extends SocialPostRequest {

	public static final String SOCIAL_FACEBOOK_LINK_POST_URL = "/api/social/facebook/link/post";

	public SocialFacebookLinkPostRequest(long photoId, long albumId, String message) {
		super(photoId, albumId, message);
	}

	@Override
	public String getUrlContentString() {
		return SOCIAL_FACEBOOK_LINK_POST_URL;
	}

}
