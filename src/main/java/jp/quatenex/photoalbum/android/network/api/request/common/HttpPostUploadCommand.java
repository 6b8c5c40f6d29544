/*
 * A POST command that targets the upload server URL from Config instead of the regular server URL.
 */
package jp.quatenex.photoalbum.android.network.api.request.common;

import jp.quatenex.photoalbum.android.network.util.Config;

public abstract class HttpPostUploadCommand extends HttpPostCommand {
	public String getUrlPrefixString() {
		return Config.getServerUploadUrl();
	}

}
