/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Push part. /api/push/notification answers the
 * newest notification for a device token, built from the model when asked: another user who started sharing with
 * the token's user (link uId), an album shared with the user (aId), another user's comment or like on the user's
 * photo (pId with its aId). The model keeps sharing and likes without a date: they get one when first seen here.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class PushRoutes {

	static void register(AlbumServer server) {
		server.route("/api/push/notification", request -> {
			if (server.user(request) == null) {
				return AlbumServer.notLoggedIn();
			}
			AlbumServer.User user = server.userByDeviceToken(request.param("deviceToken"));
			if (user == null) {
				return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "No device has this token.");
			}
			String me = user.account.userHash;
			Event newest = null;
			synchronized (server) {
				for (Map.Entry<String, Set<String>> sharing : server.sharing.entrySet()) {
					String friend = sharing.getKey();
					if (!friend.equals(me) && sharing.getValue().contains(me)) {
						newest = newer(newest, new Event(server.stamp("share " + friend + " " + me)[1],
								nick(server, friend) + " added you as a friend.",
								new JSONObject().put("uId", friend)));
					}
				}
				for (AlbumServer.Album album : server.albums.values()) {
					if (album.deleted) {
						continue;
					}
					if (!album.ownerHash.equals(me) && server.visible(album, me)) {
						newest = newer(newest, new Event(album.createDttm, nick(server, album.ownerHash)
								+ " shared the album " + album.albumName + " with you.",
								new JSONObject().put("aId", album.albumId)));
					}
					for (AlbumServer.Photo photo : album.photos) {
						if (photo.deleted || !photo.ownerHash.equals(me)) {
							continue;
						}
						JSONObject link = new JSONObject().put("aId", album.albumId).put("pId", photo.photoId);
						for (AlbumServer.Comment comment : photo.comments) {
							if (!comment.deleted && !comment.userHash.equals(me)) {
								newest = newer(newest, new Event(comment.createDttm, nick(server, comment.userHash)
										+ " commented on your photo.", link));
							}
						}
						for (String liker : photo.likes) {
							if (!liker.equals(me)) {
								newest = newer(newest, new Event(server.stamp("like " + photo.photoId + " " + liker)[1],
										nick(server, liker) + " liked your photo.", link));
							}
						}
					}
				}
			}
			if (newest == null) {
				return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "No notification.");
			}
			return AlbumServer.ok(new JSONObject().put("message", newest.message)
					.put("createDttm", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(newest.date))
					.put("mapParam", new JSONObject().put("link", newest.link)));
		});
	}

	/** One thing that happened to the user: when, what it says, and what it links to. */
	private static class Event {
		final Date date;
		final String message;
		final JSONObject link;

		Event(String dttm, String message, JSONObject link) throws Exception {
			this.date = AlbumServer.parse(dttm);
			this.message = message;
			this.link = link;
		}
	}

	/** The later of two events; of two at the same second, the one met later in the model. */
	private static Event newer(Event newest, Event event) {
		return newest == null || !event.date.before(newest.date) ? event : newest;
	}

	private static String nick(AlbumServer server, String userHash) {
		return server.accounts.byHash(userHash).nickname;
	}
}
