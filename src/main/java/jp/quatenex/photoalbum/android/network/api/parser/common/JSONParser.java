/*
 * Contract for parsers: call parseJsonData first, then read the result data, params or error
 * message it produced.
 */
package jp.quatenex.photoalbum.android.network.api.parser.common;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;

public interface JSONParser {

	public void parseJsonData(String jsonString);

	public ConcurrentHashMap<String, String> getResultParams();

	public Object getResultData();

	public ErrorMessage getErrorMessage();
}
