package jp.quatenex.photoalbum.android.social.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.settings.activity.SettingsLinkedServiceDetailActivity;
import jp.quatenex.photoalbum.android.social.activity.SendLinkPostActivity;
import jp.quatenex.photoalbum.android.social.activity.SendTwitterDMActivity;
import jp.quatenex.photoalbum.android.social.activity.SocialInviteActivity;
import jp.quatenex.photoalbum.android.social.activity.SocialWebViewActivity;

public class SocialUtils {

    public static String getDefaultPostData() {
        // Keeps the first two characters of the locale string, so "en_US" gives "en". The locale
        // string must have at least two characters, or substring throws.
        String lang = PhotoAlbumApplication.getContext().getResources().getConfiguration().locale.toString()
                .substring(0, 2);
        String version = "1.1";
        // Example result: "locale=en&version=1.1".
        return "locale=" + lang + "&version=" + version;
    }

    /**
     * launch social invite page
     * 
     * @param context
     * @param inviteType
     * @param twitterID
     */
    public static void launchSocialInvitePage(Context context, int inviteType, String twitterID) {
        Intent intent = new Intent(context, SocialInviteActivity.class);
        // "inviteType" is a literal key that is not in SocialConstFields, so it has to be read
        // back with the same literal.
        intent.putExtra("inviteType", inviteType);
        intent.putExtra(SocialConstFields.KEY_TWITTER_ID, twitterID);
        context.startActivity(intent);
    }

    /**
     * launch settings linked service detail page
     * 
     * @param context
     * @param inviteType
     * @param name
     */
    public static void launchSettingsLinkedServiceDetailPage(Context context, int inviteType, String name) {
        Intent intent = new Intent(context, SettingsLinkedServiceDetailActivity.class);
        intent.putExtra("inviteType", inviteType);
        // The name is stored under KEY_ID ("id"), not under a name key.
        intent.putExtra(SocialConstFields.KEY_ID, name);
        context.startActivity(intent);
    }

    /**
     * lauch send twitter DM
     * 
     * @param context
     * @param twitterID
     */
    public static void launchTwitterDMPage(Context context, String twitterID) {
        Intent intent = new Intent(context, SendTwitterDMActivity.class);
        intent.putExtra(SocialConstFields.KEY_TWITTER_ID, twitterID);
        context.startActivity(intent);
    }

    /**
     * lauch send post message
     * 
     * @param context
     * @param photoId
     * @param albumId
     * @param serviceType
     */
    public static void launchLinkPostPage(Activity context, long photoId, long albumId, int serviceType) {
        Intent intent = new Intent(context, SendLinkPostActivity.class);
        // The ids go in as long extras and the service type as an int, so they must be read back
        // with matching types.
        intent.putExtra(SocialConstFields.KEY_PHOTO_ID, photoId);
        intent.putExtra(SocialConstFields.KEY_ALBUM_ID, albumId);
        intent.putExtra(SocialConstFields.KEY_SERVICE_TYPE, serviceType);
        context.startActivity(intent);
    }

    /**
     * get string length except space(prefix, suffix)
     * 
     * @param msg
     * @return
     */
    public static final int getStringLengthExceptSpace(final String msg) {
        // msg must not be null. Leading and trailing whitespace are dropped before counting, so "
        // hi  " gives 2. Inner spaces still count, so "a b" gives 3.
        return msg.toString().trim().replaceAll("\\s+$", "").replaceAll("^\\s+", "").length();
    }

    /**
     * lauch web view activity : for social service authorization
     * 
     * @param context
     * @param url
     * @param title
     * @param isShowHeader
     * @param requestCode
     * @param serviceType
     */
    public static void startSocialWebViewActivityForResult(Activity context, String url, String title,
            boolean isShowHeader, int requestCode, int serviceType) {
        Intent intent = new Intent(context, SocialWebViewActivity.class);
        intent.putExtra(SocialConstFields.PARAM_URL, url);
        intent.putExtra(SocialConstFields.PARAM_TITLE, title);
        intent.putExtra(SocialConstFields.PARAM_NAVIGATE, isShowHeader);
        intent.putExtra(SocialConstFields.PARAM_SERVICE_TYPE, serviceType);
        context.startActivityForResult(intent, requestCode);
    }
}
