/*
 * Builds a multipart/form-data POST to the image upload path, carrying one JPEG part named image.
 * getHttpEntity writes the part header, the bitmap compressed at quality 80 and the closing
 * delimiter into one byte array. getHeaderData declares the matching boundary. Both use the same
 * static boundary, so the body and the header agree. getHttpEntity needs the bitmap, so call close
 * only after the entity has been built.
 */
package jp.quatenex.photoalbum.android.network.upload.request;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.quatenex.photoalbum.android.network.api.request.common.HttpPostUploadCommand;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 画像アップロードAPI
 * 
 * multipart/form-dataの本文とContent-Typeを自前で組み立てる
 */
public class UploadImageUrlRequest extends HttpPostUploadCommand {

    public static final String UPLOAD_IMAGE_URL     = "/api/image/upload";

    private static final String CRLR = "\r\n";

    private static final String DOUBLE_HYPHEN = "--";

    /**
     * Set once when the class is loaded, from the clock in milliseconds, so every request from
     * this class shares it.
     */
    private static final String MULTIPART_BOUNDARY = String.valueOf(System.currentTimeMillis());

    private static final int BUFFER_SIZE = 1024 * 128;

    private static final int COMPRESSION_RATE = 80;

    /**
     * Closing delimiter: a CRLF that ends the JPEG bytes, then --boundary-- and a CRLF, e.g.
     * "\r\n--1234--\r\n" for boundary 1234.
     */
    private static final byte[] POST_FACE =
            new StringBuilder(64)
                    .append(CRLR)
                    .append(DOUBLE_HYPHEN)
                    .append(MULTIPART_BOUNDARY)
                    .append(DOUBLE_HYPHEN)
                    .append(CRLR).toString().getBytes();

    private Bitmap bitmap;
    private String fileName;

    /**
     * コンストラクタ
     */
    public UploadImageUrlRequest(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * コンストラクタ
     */
    public UploadImageUrlRequest(String fileName, Bitmap bitmap) {
        this.fileName = fileName;
        this.bitmap = bitmap;
    }

    /**
     * HttpRequestのEntityData取得
     * 
     * @return entity
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    @Override
    public HttpEntity getHttpEntity() throws UnsupportedEncodingException, JSONException {
        // 128 KiB is only the initial capacity; the stream grows to fit larger JPEG output.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
        try {

            // The part header ends with an empty line (two CRLFs) before the raw bytes. With the
            // single-argument constructor, fileName is null and the header reads filename="null".
            byte[] preFace =
                    new StringBuilder(200)
                            .append(DOUBLE_HYPHEN)
                            .append(MULTIPART_BOUNDARY)
                            .append(CRLR)
                            .append("Content-Disposition: form-data; name=\"image\"; filename=\"").append(fileName).append('"')
                            .append(CRLR)
                            .append("Content-Type: image/jpeg")
                            .append(CRLR)
                            .append(CRLR)
                            .toString().getBytes();
            baos.write(preFace);
            // JPEG quality is on the 0 to 100 scale. The compressed bytes follow the header
            // directly, with no transfer encoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_RATE, baos);
            baos.write(POST_FACE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ByteArrayEntity(baos.toByteArray());
    }

    /**
     * ContentTypeの追加
     */
    @Override
    public ArrayList<NameValuePair> getHeaderData() {
        // Called first so the inherited headers list is filled before the Content-Type carrying
        // the boundary is appended.
        super.getHeaderData();
        headers.add(new BasicNameValuePair("Content-Type", String.format("multipart/form-data; boundary=%s", MULTIPART_BOUNDARY)));
        return headers;
    }

    /**
     * 各リスエストのpathを取得<br>
     */
    @Override
    public String getUrlContentString() {
        return UPLOAD_IMAGE_URL;
    }

    /**
     * クッキーが必要かを取得
     */
    @Override
    public Boolean isNeedCookies() {
        return true;
    }

    /**
     * 後処理<br>
     * (引数などをすべてnullクリア)
     */
    public void close(){
        bitmap = null;
        fileName = null;
    }
}
