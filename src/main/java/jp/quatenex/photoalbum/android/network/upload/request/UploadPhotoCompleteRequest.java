/*
 * Sends a form-encoded POST to the photo completion path, with cookies, listing which photos of
 * one album are finished. getHttpEntity joins the photo ids of the given list into a single
 * pipe-separated photoIds field and adds it, with albumId, to the common pairs from
 * getDefaultPairs. The joined ids are logged only when AppConfig.isDebug is true.
 */
package jp.quatenex.photoalbum.android.network.upload.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostCommand;
import jp.quatenex.photoalbum.android.network.model.Photo;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 写真追加完了リクエスト
 * 
 */
public class UploadPhotoCompleteRequest extends HttpPostCommand {

    private static final LogObject LOG = FileUploader.LOG;

    /** 各APIのpath (画像アップロード完了リクエスト) */
    public static final String POST_PHOTO_ADD_COMPLETE_URL = "/api/photo/add/complete";

    private int albumId;

    private ArrayList<Photo> photoCompleteList;


    /**
     * コンストラクタ
     */
    public UploadPhotoCompleteRequest(int albumId, ArrayList<Photo> photoCompleteList) {
        this.albumId = albumId;
        this.photoCompleteList = photoCompleteList;
    }

    @Override
    public String getUrlContentString() {
        return POST_PHOTO_ADD_COMPLETE_URL;
    }

    @Override
    public Boolean isNeedCookies() {
        return true;
    }

    @Override
    public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
        // The list is kept by reference and read only when the entity is built, so changes made to
        // it after construction are included.
        String ids = getIdList(photoCompleteList);

        List<NameValuePair> params = getDefaultPairs(PhotoAlbumApplication.getContext());
        params.add(new BasicNameValuePair("albumId", String.valueOf(albumId)));
        params.add(new BasicNameValuePair("photoIds", ids));

        if (AppConfig.isDebug()) {
            LOG.debug("[API] (PhotoAddComplete) list : " + ids);
        }

        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    /**
     * 写真リストから写真ID一覧を取得します。
     * 
     * @param photoCompleteList
     *            写真リスト
     * @return ID一覧(複数の場合は「|」区切りで連結)
     */
    private String getIdList(ArrayList<Photo> photoCompleteList) {

        // For example, photos with ids 5, 8 and 13 give "5|8|13" and a single photo gives "5". A
        // null or empty list gives the empty string, so photoIds is still sent.
        StringBuilder sb = null;
        if (photoCompleteList != null && !photoCompleteList.isEmpty()) {

            final int size = photoCompleteList.size();
            // Ten characters per id only sizes the initial buffer; longer ids make it grow.
            sb = new StringBuilder(size * 10);
            for (int i = 0; i < size; i++) {
                sb.append(photoCompleteList.get(i).getPhotoId());
                // The separator is skipped after the last element, so the result has no trailing
                // pipe.
                if (i != size - 1) {
                    sb.append('|');
                }
            }
        }
        return sb == null ? "" : sb.toString();
    }
}
