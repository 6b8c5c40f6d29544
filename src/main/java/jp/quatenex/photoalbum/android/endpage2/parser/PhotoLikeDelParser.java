/*
 * Logs the raw response at info level under this class's simple name, then parses it exactly as
 * PhotoBaseDelParser does.
 */
package jp.quatenex.photoalbum.android.endpage2.parser;

import jp.quatenex.photoalbum.android.common.log.Logger;

public class PhotoLikeDelParser extends PhotoBaseDelParser {
	@Override
	public void parseJsonData(String jsonString) {
		Logger.i(PhotoLikeDelParser.class.getSimpleName(), "PhotoLikeDelParser : " + jsonString);
		super.parseJsonData(jsonString);
	}
}
