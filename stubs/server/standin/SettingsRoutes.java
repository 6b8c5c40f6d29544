/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Settings part, and the help and PC guide
 * pages the settings open in a web view (served here too; the guide host resolves to this machine).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class SettingsRoutes {

	/** settingType of /api/user/setting/update for the per-activity push switches, by their wire names. */
	private static final Map<Integer, String> PUSH_TYPES = new LinkedHashMap<Integer, String>();
	static {
		PUSH_TYPES.put(1, "userFriended");
		PUSH_TYPES.put(2, "invitedUserJoin");
		PUSH_TYPES.put(3, "albumShared");
		PUSH_TYPES.put(4, "albumVisited");
		PUSH_TYPES.put(5, "albumCommented");
		PUSH_TYPES.put(7, "photoAdded");
		PUSH_TYPES.put(8, "photoVisited");
		PUSH_TYPES.put(9, "photoCommented");
		PUSH_TYPES.put(10, "photoLiked");
		PUSH_TYPES.put(11, "trackCommented");
	}
	private static final int FIND_ME = 100;
	private static final int SUGGEST = 101;
	private static final int PUSH_ENABLE = 102;
	private static final int PUSH_PAUSE = 103;

	static void register(AlbumServer server) {
		server.route("/api/user/setting", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			synchronized (user) {
				long remaining = user.pushPauseEnd - System.currentTimeMillis();
				if (user.pushPauseType != 0 && remaining <= 0) {
					user.pushPauseType = 0;
				}
				boolean paused = user.pushPauseType != 0;
				JSONObject push = new JSONObject();
				for (String name : PUSH_TYPES.values()) {
					push.put(name, user.pushSettings.getOrDefault(name, 1));
				}
				return AlbumServer.ok(new JSONObject()
						.put("pushPauseDttm", paused ? date(user.pushPauseEnd) : "")
						.put("pushEnable", user.pushEnable)
						.put("useTheme", 0)
						.put("enableFindUser", user.findMe ? 1 : 0)
						.put("enableRecommend", user.suggest ? 1 : 0)
						.put("pushPauseDuration", paused ? duration(remaining) : "")
						.put("pushPauseType", user.pushPauseType)
						.put("push", push));
			}
		});
		server.route("/api/user/setting/update", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			int type = request.intParam("settingType", -1);
			int value = request.intParam("settingValue", -1);
			synchronized (user) {
				if (type == PUSH_PAUSE && value >= 0 && value <= 2) {
					user.pushPauseType = value;
					user.pushPauseEnd = value == 0 ? 0 : System.currentTimeMillis() + millis(request.param("pushPauseDuration"));
				} else if (value != 0 && value != 1) {
					return AlbumServer.error(AlbumServer.VALIDATION_FAILED, "Invalid settingValue.");
				} else if (type == FIND_ME) {
					user.findMe = value == 1;
				} else if (type == SUGGEST) {
					user.suggest = value == 1;
				} else if (type == PUSH_ENABLE) {
					user.pushEnable = value;
				} else if (PUSH_TYPES.containsKey(type)) {
					user.pushSettings.put(PUSH_TYPES.get(type), value);
				} else {
					return AlbumServer.error(AlbumServer.VALIDATION_FAILED, "Invalid settingType.");
				}
			}
			return AlbumServer.ok(new JSONObject());
		});
		server.route("/api/user/profile/update", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			synchronized (user) {
				String imagePath = request.param("imagePath");
				user.imagePath = imagePath == null ? "" : imagePath;
				user.imagePathSaved = user.imagePath;
				String description = request.param("description");
				user.description = description == null ? "" : description;
			}
			return AlbumServer.ok(new JSONObject());
		});
		server.route("/api/user/logout", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			user.deviceType = null;
			user.deviceToken = null;
			server.accounts.closeSession(request.cookies.get(SignInServer.COOKIE));
			return AlbumServer.ok(new JSONObject());
		});

		server.route("/html/help/droid_en.html", request -> StandIn.Answer.html("Help"));
		server.route("/html/help/droid_ja.html", request -> StandIn.Answer.html("ヘルプ"));
		server.route("/m/guide/en", request -> StandIn.Answer.html("Photo album on your PC"));
		server.route("/m/guide/ja", request -> StandIn.Answer.html("パソコンでフォトアルバム"));
	}

	/** A remaining time in the wire form HHmmss, e.g. 1 h 2 min 5 s is "010205". */
	private static String duration(long millis) {
		long seconds = (millis + 999) / 1000;
		return String.format(Locale.US, "%02d%02d%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	private static long millis(String duration) {
		if (duration == null || duration.length() != 6) {
			return 0;
		}
		int hours = Integer.parseInt(duration.substring(0, 2));
		int minutes = Integer.parseInt(duration.substring(2, 4));
		int seconds = Integer.parseInt(duration.substring(4, 6));
		return ((hours * 60L + minutes) * 60 + seconds) * 1000;
	}

	private static String date(long millis) {
		return new SimpleDateFormat(AlbumServer.DATE_FORMAT, Locale.US).format(new Date(millis));
	}
}
