/*
 * Turns one JSON settings object into a Setting by copying seven top-level values, and attaches a
 * Push built from ten per-event flags when a non-null "push" object is present. Each
 * getString/getInt throws JSONException on a missing key or wrong type, so a partial object fails
 * instead of producing defaults.
 */
package jp.quatenex.photoalbum.android.settings.dto;

import jp.quatenex.photoalbum.android.network.model.Push;
import jp.quatenex.photoalbum.android.network.model.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsExtractor {

	public SettingsExtractor() {
	}

	public Setting extractItem(JSONObject json) throws JSONException {
		Setting s = new Setting();
		s.setPushPauseDttm(json.getString("pushPauseDttm"));
		s.setPushEnable(json.getInt("pushEnable"));
		s.setUserTheme(json.getInt("useTheme"));
		s.setEnableFindUser(json.getInt("enableFindUser"));
		s.setEnableRecommend(json.getInt("enableRecommend"));
		s.setPushPauseDuration(json.getString("pushPauseDuration"));
		s.setPushPauseType(json.getInt("pushPauseType"));

		Push p = new Push();

		// When "push" is absent or JSON null, setPush is never called: the new Push is dropped,
		// and the Setting keeps whatever push its own constructor gives it.
		if (!json.isNull("push")) {
			JSONObject jsonObject = json.getJSONObject("push");
			p.setUserFriended(jsonObject.getInt("userFriended"));
			p.setAlbumShared(jsonObject.getInt("albumShared"));
			p.setAlbumVisited(jsonObject.getInt("albumVisited"));
			p.setAlbumCommented(jsonObject.getInt("albumCommented"));
			p.setPhotoVisited(jsonObject.getInt("photoVisited"));
			p.setPhotoCommented(jsonObject.getInt("photoCommented"));
			p.setPhotoLiked(jsonObject.getInt("photoLiked"));
			p.setTrackCommented(jsonObject.getInt("trackCommented"));
			p.setInvitedUserJoin(jsonObject.getInt("invitedUserJoin"));
			p.setPhotoAdded(jsonObject.getInt("photoAdded"));
			s.setPush(p);
		}
		return s;

	}
}
