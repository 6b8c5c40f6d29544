/*
 * Logs the raw response at info level under this class's simple name, then parses it exactly as
 * PhotoBaseAddParser does.
 */
package jp.quatenex.photoalbum.android.endpage2.parser;

import jp.quatenex.photoalbum.android.common.log.Logger;

public class PhotoCommentAddParser extends PhotoBaseAddParser {
	@Override
	public void parseJsonData(String jsonString) {
		Logger.i(PhotoCommentAddParser.class.getSimpleName(), "PhotoCommentAddParser : " + jsonString);
		super.parseJsonData(jsonString);
	}
}
