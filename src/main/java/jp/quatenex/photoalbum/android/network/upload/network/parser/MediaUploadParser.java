/*
 * Parses the server's JSON reply to an image upload into three string entries of getResultParams:
 * url, thumbnailUrl and originalFileName. parseJsonData must run before the getters. It empties
 * the Push list and then either extracts the data object or, when only an error object is present,
 * hands the text to ErrorMessageParser. Input that StringUtils.isNotNull rejects, or that fails to
 * parse, sets a generic error message instead. The Push list is not filled here, so getResultData
 * returns an empty list after a parse.
 */
package jp.quatenex.photoalbum.android.network.upload.network.parser;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.ErrorMessageParser;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.Push;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONデータ解析クラス
 */
public class MediaUploadParser implements JSONParser{

    private CopyOnWriteArrayList<Push> resultData = new CopyOnWriteArrayList<Push>();

    protected ConcurrentHashMap<String, String> resultParams = new ConcurrentHashMap<String, String>();

    private ErrorMessage errorMessage = null;

    @Override
    public void parseJsonData(String jsonData){
        Logger.i(MediaUploadParser.class.getSimpleName(),"MediaUploadParser : " + jsonData);
        if (!StringUtils.isNotNull(jsonData)) {
            errorMessage = new ErrorMessage("Unexpected response from server.");
        }
        else {
            try {
                resultData.clear();
                JSONObject jsonObj = new JSONObject(jsonData);

                // JSONObjectに必要な項目がキーとして存在するかチェック
                if (jsonObj.isNull("data") == false) {

                    extractParams(jsonObj);

                    // 「error」の場合:異常が発生した時
                } else if (jsonObj.isNull("error") == false) {
                    // エラーメッセージを取得
                    errorMessage = new ErrorMessageParser().parseJsonData(jsonData);
                }
            }
            catch (JSONException e) {
                // Covers malformed JSON and also a data object that lacks any of the three fields,
                // since extractParams lets getString throw.
                errorMessage = new ErrorMessage("Unexpected response from server.");
                e.printStackTrace();
            }
        }
    }

    @Override
    public CopyOnWriteArrayList<Push> getResultData() {
        return this.resultData;
    }

    @Override
    public ConcurrentHashMap<String, String> getResultParams(){
        return resultParams;
    }

    // 各項目を取得・保存する。
    private void extractParams(JSONObject jsonObj) throws JSONException {
        // JSONObjectから必要データを取得
        String url              = jsonObj.getJSONObject("data").getString("url");
        String thumbnailUrl     = jsonObj.getJSONObject("data").getString("thumbnailUrl");
        String originalFileName = jsonObj.getJSONObject("data").getString("originalFileName");

        // All three getString calls run before any put, so a missing field leaves no partial
        // entries from this reply in resultParams.
        resultParams.put("url", url);
        resultParams.put("thumbnailUrl", thumbnailUrl);
        resultParams.put("originalFileName", originalFileName);
    }

    /**
     * APIエラーが発生した際に、そのエラーの内容を取得
     */
    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
