/*
 * Logs the raw response at info level under this class's simple name, then parses it exactly as
 * PhotoBaseDelParser does.
 */
package jp.quatenex.photoalbum.android.endpage2.parser;

import jp.quatenex.photoalbum.android.common.log.Logger;

public class PhotoCommentDelParser extends PhotoBaseDelParser {
	@Override
	public void parseJsonData(String jsonString) {
		Logger.i(PhotoCommentDelParser.class.getSimpleName(), "PhotoCommentDelParser : " + jsonString);
		super.parseJsonData(jsonString);
	}
}
