/*
 * Drives the album info bar by filling a given layout with the album memo, its sharing status and
 * thumbnails of visitors, and opening the album info screen when the bar is tapped. Data comes in
 * through updateAlbumInfoInitial, which takes a bare Album and decodes visitors from its packed
 * image-path string, or through updateAlbumInfo, which takes an AlbumDetail carrying a user list
 * and a friend count. Both paths feed the same memo, share-status and visitor routines. Visitor
 * thumbnails are downloaded into views collected in imageViewSet for clearBitmapCache, and the
 * context must be an Activity because both launch methods cast it.
 */
package jp.quatenex.photoalbum.android.myalbum.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.friends.activity.UserPageActivity;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields;
import jp.quatenex.photoalbum.android.myalbum.activity.AlbumInfoActivity;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.myalbum.widget.DelegatableOnClickListener;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail.User;

public class AlbumViewInfoBarController {

    private static final String TAG = "AlbumInfoBarController";

    /**
     * Upper bound on the visitor thumbnails drawn; any further visitors are simply not shown.
     */
    private static final int VISITOR_SHOW_MAX = 5;

    private LinearLayout barLayout;

    private Context context;

    private ImageDownloader imageDownloader;

    private Album album;

    /**
     * Only forwarded to the info screen as an extra; nothing here changes the bar's appearance
     * based on it.
     */
    private boolean isMyAlbum = false;

    /**
     * Optional hook consulted before the default tap action; returning true from its onClick
     * suppresses launching the info screen.
     */
    private DelegatableOnClickListener onBarClickListener;

    /**
     * Set only by updateAlbumInfo. After updateAlbumInfoInitial alone it keeps its prior value, 0
     * at first, which launchAlbumInfoActivity passes on.
     */
    private int friendCount;

    /**
     * Every thumbnail view created is kept here, even after removeAllViews drops it from the
     * layout, so clearBitmapCache also covers views from earlier updates.
     */
    public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();

    private ImageDownloaderListenerImpl downloadListener;

    public AlbumViewInfoBarController(Context context, LinearLayout barLayout) {
        this.barLayout = barLayout;
        this.context = context;

        isMyAlbum = false;
        album = null;

        BeanContainer container = BeanContainerImpl.instance();
        this.imageDownloader = container.getBean(ImageDownloader.class);
        // The drawable id is handed to the download listener used for every visitor thumbnail.
        this.downloadListener = new ImageDownloaderListenerImpl(R.drawable.npa_default_profile_1,
                context);

        // The tap handler is wired once here; later updates change only the bar's contents.
        initUI();
    }

    /**
     * These getters fail fast with a named NullPointerException instead of a bare one at the point
     * of use.
     */
    private Context getContext() {
        if (this.context == null) {
            throw new NullPointerException("context is null.");
        }
        return this.context;
    }

    private LinearLayout getMainLayout() {
        if (this.barLayout == null) {
            throw new NullPointerException("barLayout is null.");
        }
        return this.barLayout;
    }

    private ImageDownloader getImageDownloader() {
        if (this.imageDownloader == null) {
            throw new NullPointerException("imageDownloader is null.");
        }
        return this.imageDownloader;
    }

    private void initUI() {
        getMainLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads as "no delegate, or the delegate did not consume the tap". A delegate
                // returning true blocks the launch; a delegate returning false, or no delegate at
                // all, opens AlbumInfoActivity.
                if (AlbumViewInfoBarController.this.onBarClickListener != null == false
                        || AlbumViewInfoBarController.this.onBarClickListener.onClick(v) == false) {
                    launchAlbumInfoActivity();
                }
            }
        });
    }

    public void setIsMyAlbum(boolean isMyAlbum) {
        Logger.d(TAG, "setIsMyAlbum : " + isMyAlbum);
        this.isMyAlbum = isMyAlbum;
    }

    /**
     * albumObj must be non-null, since it is locked at once. Unlike updateAlbumInfo, this leaves
     * friendCount untouched and takes the visitors from the album's packed string.
     */
    public void updateAlbumInfoInitial(Album albumObj) {
        this.album = albumObj;
        // All fields, including the visitor string, are read while holding the album's monitor, so
        // the three updates render one consistent snapshot with respect to any writer that locks
        // the same object.
        synchronized (this.album) {
            String memo = this.album.getMemo();
            int openType = this.album.getOpenType();
            int shareCount = this.album.getShareCount();
            List<User> userList = extractVisitorImagePathList(album);
            
            this.updateMemoView(memo);
            this.updateShareStatusLayout(openType,shareCount);
            this.updateVisitedUserInfo(userList,album.getVisitCount());
        }
    }

    private List<User> extractVisitorImagePathList(Album albumObj) {
        String imgPathList = albumObj.getVisitorImagePathList();
        // The decoded users go through the same isAlreadyVisited filter as users that come from an
        // AlbumDetail.
        return MyAlbumUtils.unzipVisitorInfo(imgPathList);
    }

    public void updateAlbumInfo(AlbumDetail albumDetailObj) {
        // Replaces both album and friendCount, so a later tap passes the detail's values to the
        // info screen.
        album = albumDetailObj.getAlbum();
        friendCount = albumDetailObj.getFriendCount();

        String memo = albumDetailObj.getAlbum().getMemo();
        int openType = albumDetailObj.getAlbum().getOpenType();
        int shareCount = albumDetailObj.getAlbum().getShareCount();
        this.updateMemoView(memo);
        this.updateShareStatusLayout(openType,shareCount);
        this.updateVisitedUserInfo(albumDetailObj);
    }

    private void updateMemoView(String memo) {

        TextView memoView = (TextView)getMainLayout().findViewById(
                R.id.npa_myalbum_photolist_info_memo);

        // A null or empty memo hides the view as GONE, so it takes no space in the bar.
        if (TextUtils.isEmpty(memo) == false) {
            memoView.setText(memo);
            memoView.setVisibility(View.VISIBLE);
        } else {
            memoView.setVisibility(View.GONE);
        }
    }

    private void updateShareStatusLayout(int openType,int shareCount) {
        LinearLayout noShareUser = (LinearLayout)getMainLayout().findViewById(
                R.id.npa_myalbum_photolist_info_shareuser_not_exist);
        LinearLayout existsShareUser = (LinearLayout)getMainLayout().findViewById(
                R.id.npa_myalbum_photolist_info_shareuser_exists);

        if (FriendsConstFields.OpenType.noShare.index() == openType) { //아무도 공유하지 않은 경우
            noShareUser.setVisibility(View.VISIBLE);
            existsShareUser.setVisibility(View.GONE);
        } else {  //openType의 값이 noShare가 아닌 경우
            noShareUser.setVisibility(View.GONE);
            existsShareUser.setVisibility(View.VISIBLE);

            TextView shareCountView = ((TextView)existsShareUser
                    .findViewById(R.id.npa_myalbum_photolist_info_shareuser_count));
            String shareCountText;
            if (FriendsConstFields.OpenType.select.index() == openType) { //선택한 친구를 공유(보여주는) 경우
                String stringFormat = getContext().getText(
                        R.string.npa_albumview_info_shareuser_count).toString();
                shareCountText = String.format(stringFormat, shareCount);
                // Plural tweak for a formatted text that ends in "d": a shareCount of 3 appends
                // "s", while a count of 1, or any text ending otherwise, is left as formatted.
                if (shareCount > 1 && shareCountText.endsWith("d")) {
                    shareCountText += "s";
                }
            }
            else { //전체 친구에게 공유(보여주는) 경우
                // Any openType other than noShare and select lands here, not only an explicit
                // all-friends value.
                shareCountText = getContext().getText(R.string.all_friends).toString();
            }

            shareCountView.setText(shareCountText);
            shareCountView.setVisibility(View.VISIBLE);
        }
    }

    private void updateVisitedUserInfo(List<User> userList,int visitCount) {
        TextView noVisitorView = (TextView)getMainLayout().findViewById(
                R.id.npa_myalbum_photolist_info_no_one_checked);
        LinearLayout visitorExistView = (LinearLayout)getMainLayout().findViewById(
                R.id.npa_myalbum_photolist_info_someone_checked);

        // Visibility follows visitCount, not the list: with a visitCount of 4 but no user marked
        // as visited, the section shows with no thumbnails.
        if (visitCount > 0) { //방문자가 있는 경우
            noVisitorView.setVisibility(View.GONE);
            visitorExistView.setVisibility(View.VISIBLE);

            LinearLayout horizontalScrollLayout = (LinearLayout)getMainLayout().findViewById(
                    R.id.npa_myalbum_photolist_info_visitor_horizontal_view);
            // Earlier thumbnails are removed so that repeated updates do not stack rows.
            horizontalScrollLayout.removeAllViews();

            List<User> visitedUserList = getVisitedUserListFrom(userList);
            ImageView thumbnailImageView;
            // Shows at most VISITOR_SHOW_MAX thumbnails: with 8 visited users, only the first 5 in
            // list order are added.
            for (int i = 0; i < visitedUserList.size() && i < VISITOR_SHOW_MAX; i++) {
                thumbnailImageView = createThumbnailImageView(visitedUserList.get(i));
                if (thumbnailImageView != null) {
                    horizontalScrollLayout.addView(thumbnailImageView);
                }
            }
        } else { //방문자가 없는 경우
            noVisitorView.setVisibility(View.VISIBLE);
            visitorExistView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts an AlbumDetail into the list-and-count form shared with updateAlbumInfoInitial.
     */
    private void updateVisitedUserInfo(AlbumDetail albumDetailObj) {
        List<User> userList = albumDetailObj.getUserList();
        int visitCount = albumDetailObj.getAlbum().getVisitCount();
        updateVisitedUserInfo(userList, visitCount);
    }

    /**
     * userList must be non-null. The source order is kept, so the thumbnails appear in that order.
     */
    private List<User> getVisitedUserListFrom(List<User> userList) {
        List<User> visitedUserList = new ArrayList<User>();

        for (User user : userList) {
            if (user.isAlreadyVisited() == true) {
                visitedUserList.add(user);
            }
        }
        return visitedUserList;
    }

    private ImageView createThumbnailImageView(User user) {
        ImageView iv = new ImageView(context);
        // The view size comes from dimension resources in pixels, while the image itself is
        // requested as a 55x55 crop through the proxy URL.
        int w = getContext().getResources().getDimensionPixelOffset(
                R.dimen.npa_albumpage_info_user_thumbnail_width);
        int h = getContext().getResources().getDimensionPixelOffset(
                R.dimen.npa_albumpage_info_user_thumbnail_height);
        iv.setLayoutParams(new LinearLayout.LayoutParams(w, h));

        String targetUrl = ImageProxyURLUtils.makeURL(user.getImagePath(), ImageProxyURLUtils.ThumbnalType.Crop._55x55);
        getImageDownloader().download(targetUrl, iv, this.downloadListener);
        imageViewSet.add(iv);

        // The user hash is stored in the view tag so the click handler can read which user was
        // tapped from the view it receives.
        iv.setTag(user.getUserHash());
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventCollector.click(NstatFactory.getSession(),
                        NstatFactory.newEvent("alp", "userthum"));

                String userHash = (String)v.getTag();
                launchUserPageActivity(userHash);
            }
        });
        return iv;
    }

    private void launchUserPageActivity(String userHash) {
        // Needs an Activity context because of the cast below; the user hash travels under the
        // "userHash" extra.
        Intent intent = new Intent();

        intent.setClass(getContext(), UserPageActivity.class);
        intent.putExtra("userHash", userHash);
        ((Activity)getContext()).startActivity(intent);
    }

    private void launchAlbumInfoActivity() {
        Intent intent = new Intent();
        intent.setClass(getContext(), AlbumInfoActivity.class);
        // album is still null if no update has run yet. The extras carry the field values current
        // at tap time.
        intent.putExtra("ex_album_detail_album_obj", this.album);
        intent.putExtra("ex_album_is_mine", this.isMyAlbum);
        intent.putExtra("ex_album_friend_count",
                this.friendCount);
        ((Activity)getContext()).startActivity(intent);
    }

    public void setOnInfoBarClickListener(DelegatableOnClickListener listener) {
        this.onBarClickListener = listener;
    }

    public boolean isShowing(Context context) {
        // Compares the caller's context by identity. The barLayout null check comes before
        // getMainLayout, so a missing layout yields false instead of an exception, while a null
        // context still throws.
        return getContext() == context && this.barLayout != null && getMainLayout().getVisibility() == View.VISIBLE;
    }

    public void clearBitmapCache() {
        // Hands every thumbnail view collected by createThumbnailImageView to ImageCacheHelper for
        // release.
        ImageCacheHelper.releaseBitmapInHashSet(imageViewSet);
    }
}
