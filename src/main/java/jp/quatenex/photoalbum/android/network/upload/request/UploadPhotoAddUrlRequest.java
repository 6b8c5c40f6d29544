/*
 * Sends a form-encoded POST to the photo-add path, with cookies, to register an uploaded image in
 * an album. getHttpEntity takes the common pairs from getDefaultPairs and appends albumId,
 * imagePath and thumbnailImagePath, read from the PhotoUpload given to the constructor. The form
 * is encoded as UTF-8.
 */
package jp.quatenex.photoalbum.android.network.upload.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;
import jp.quatenex.photoalbum.android.network.model.PhotoUpload;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 写真追加リクエスト
 * 
 */
public class UploadPhotoAddUrlRequest extends HttpPostCommand {

    private static final String TAG = UploadPhotoAddUrlRequest.class.getSimpleName();
    /** 各APIのpath (写真追加リクエスト) */
    public static final String POST_PHOTO_ADD_URL = "/api/photo/add";

    private PhotoUpload photoUpload;


    /**
     * コンストラクタ
     */
    public UploadPhotoAddUrlRequest(PhotoUpload photoUpload) {
        this.photoUpload = photoUpload;
    }

    @Override
    public String getUrlContentString() {
        return POST_PHOTO_ADD_URL;
    }

    @Override
    public Boolean isNeedCookies() {
        return true;
    }

    @Override
    public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {

        List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
        params.add(new BasicNameValuePair("albumId", String.valueOf(photoUpload.getAlbumId())));
        // String.valueOf turns a null URL into the text "null" rather than leaving the field out.
        params.add(new BasicNameValuePair("imagePath", String.valueOf(photoUpload.getUrl())));
        params.add(new BasicNameValuePair("thumbnailImagePath", String.valueOf(photoUpload.getThumbnailUrl())));

        return new UrlEncodedFormEntity(params, "UTF-8");
    }
}
