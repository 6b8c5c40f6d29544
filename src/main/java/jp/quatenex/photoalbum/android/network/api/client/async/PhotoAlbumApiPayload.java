package jp.quatenex.photoalbum.android.network.api.client.async;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.api.request.common.UrlRequest;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;

/**
 * PhotoAlbum API Request Payload.
 */
public class PhotoAlbumApiPayload {

    /**
     * task type
     */
    private String taskType;

    /**
     * url request
     */
    private UrlRequest urlRequest;

    /**
     * response
     */
    private String response;

    /**
     * parsed response's data
     */
    private Object parsedResultData;

    /**
     * parsed response's params
     */
    private ConcurrentHashMap<String, String> parsedResultParams;

    /**
     * error message
     */
    private ErrorMessage errorMessage;

    /**
     * Leaves taskType null.
     */
    public PhotoAlbumApiPayload(UrlRequest urlRequest) {
        this(null, urlRequest);
    }

    public PhotoAlbumApiPayload(String taskType, UrlRequest urlRequest) {
        this.taskType = taskType;
        this.urlRequest = urlRequest;
    }

    /**
     * @return the taskType
     */
    public String getTaskType() {
        return taskType;
    }

    /**
     * @param taskType the taskType to set
     */
    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    /**
     * @return the urlRequest
     */
    public UrlRequest getUrlRequest() {
        return urlRequest;
    }

    /**
     * @param urlRequest the urlRequest to set
     */
    public void setUrlRequest(UrlRequest urlRequest) {
        this.urlRequest = urlRequest;
    }

    /**
     * @return the response
     */
    public String getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * @return the parsedResultData
     */
    public Object getParsedResultData() {
        return parsedResultData;
    }

    /**
     * @param parsedResultData the parsedResultData to set
     */
    public void setParsedResultData(Object parsedResultData) {
        this.parsedResultData = parsedResultData;
    }

    /**
     * @return the errorMessage
     */
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param errorMessage the errorMessage to set
     */
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ConcurrentHashMap<String, String> getParsedResultParams() {
        return parsedResultParams;
    }

    public void setParsedResultParams(ConcurrentHashMap<String, String> parsedResultParams) {
        this.parsedResultParams = parsedResultParams;
    }
}
