/*
 * Implements the JSONParser contract for the upload completion reply but extracts nothing from it:
 * parseJsonData only logs the raw text. As a result getResultData and getResultParams return the
 * empty collections created with the instance, and getErrorMessage returns null whatever the
 * server sent.
 */
package jp.quatenex.photoalbum.android.network.upload.network.parser;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.parser.common.JSONParser;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.Push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONデータ解析クラス
 */
public class UploadCompleteParser implements JSONParser{

    private CopyOnWriteArrayList<Push> resultData = new CopyOnWriteArrayList<Push>();

    protected ConcurrentHashMap<String, String> resultParams = new ConcurrentHashMap<String, String>();

    /**
     * Stays null for the life of the object because parseJsonData never assigns it.
     */
    private ErrorMessage errorMessage = null;

    @Override
    public void parseJsonData(String jsonData){
        // Logging is the only effect here; no field is touched.
        Logger.i(UploadCompleteParser.class.getSimpleName(),"UploadCompleteParser : " + jsonData);
    }

    @Override
    public CopyOnWriteArrayList<Push> getResultData() {
        return this.resultData;
    }

    @Override
    public ConcurrentHashMap<String, String> getResultParams(){
        return resultParams;
    }

    private void extractParams(JSONObject jsonObj) throws JSONException {
    }

    /**
     * APIエラーが発生した際に、そのエラーの内容を取得
     */
    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
