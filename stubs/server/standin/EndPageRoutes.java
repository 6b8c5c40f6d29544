/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Photo viewer (end page) part.
 * Album order is the album page's, highest sortNo first: a photo's "next" photos are the ones before it (toward
 * the first), its "previous" photos the ones after it. Feedback (likes and comments) is listed newest first.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers signed-in JSON routes on an AlbumServer: route wraps each Action so that a request
 * with no user gets the not-logged-in answer, the action runs while holding the server's lock, and
 * a Refused thrown anywhere inside becomes an error envelope carrying its code. Before any route
 * reads or changes the model, album and photo check that the item exists, is not deleted and is
 * visible to the caller, and photo also checks that the photo belongs to that album. shown and
 * comments leave out deleted items.
 */
class EndPageRoutes {

	static final String PERMISSION_DENIED = "2003";
	static final String ITEM_ALREADY_EXISTS = "2012";
	static final int LIKE = 1;
	static final int COMMENT = 2;
	static final int COMMENT_MAX_LENGTH = 500;

	/** An error answer from deep inside a route. */
	static class Refused extends Exception {
		final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	interface Action {
		Object data(AlbumServer.User user, StandIn.Request request) throws Exception;
	}

	/** A signed-in route working on the shared model; its data goes into the success envelope. */
	static void route(AlbumServer server, String path, Action action) {
		server.route(path, request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			synchronized (server) {
				try {
					return AlbumServer.ok(action.data(user, request));
				} catch (Refused e) {
					return AlbumServer.error(e.code, e.getMessage());
				}
			}
		});
	}

	static void register(AlbumServer server) {
		route(server, "/api/album", (user, request) -> {
			AlbumServer.Album album = album(server, request, user);
			List<AlbumServer.Photo> shown = shown(album);
			int likeCount = 0;
			int commentCount = 0;
			for (AlbumServer.Photo photo : shown) {
				likeCount += photo.likes.size();
				commentCount += comments(photo).size();
			}
			List<AlbumServer.Album> owners = new ArrayList<AlbumServer.Album>();
			for (AlbumServer.Album a : server.albums.values()) {
				if (!a.deleted && a.ownerHash.equals(album.ownerHash)) {
					owners.add(a);
				}
			}
			owners.sort((a, b) -> b.sortNo - a.sortNo);
			int at = owners.indexOf(album);
			return new JSONObject().put("albumId", album.albumId).put("albumName", album.albumName)
					.put("userHash", album.ownerHash).put("memo", album.memo).put("openType", album.openType)
					.put("photoCount", shown.size()).put("shareCount", album.shareUsers.size())
					.put("visitCount", album.visitCount).put("likeCount", likeCount).put("commentCount", commentCount)
					.put("imagePath", shown.isEmpty() ? "" : shown.get(0).imagePath)
					.put("previousAlbumId", at > 0 ? owners.get(at - 1).albumId : -1)
					.put("nextAlbumId", at < owners.size() - 1 ? owners.get(at + 1).albumId : -1)
					.put("createDttm", text(album.createDttm)).put("updateDttm", text(album.updateDttm));
		});
		route(server, "/api/photo", (user, request) -> {
			AlbumServer.Photo photo = photo(server, request, user);
			List<AlbumServer.Photo> shown = shown(server.albums.get(photo.albumId));
			int at = shown.indexOf(photo);
			return new JSONObject().put("photoId", photo.photoId).put("memo", photo.memo)
					.put("alreadyLiked", photo.likes.contains(user.account.userHash)).put("deleteFlag", "false")
					.put("totalCount", shown.size()).put("feedbackCount", photo.likes.size() + comments(photo).size())
					.put("imagePath", photo.imagePath).put("imagePathSaved", photo.imagePath)
					.put("imagePathResize", resizePath(photo))
					.put("previousPhotoId", at < shown.size() - 1 ? shown.get(at + 1).photoId : -1)
					.put("previousPhotoCount", shown.size() - 1 - at)
					.put("nextPhotoId", at > 0 ? shown.get(at - 1).photoId : -1).put("nextPhotoCount", at);
		});
		// orderType 1 walks from nextId toward the album's start, 2 from previousId toward its end; the page
		// starts with the cursor photo itself.
		route(server, "/api/photo/list", (user, request) -> {
			List<AlbumServer.Photo> shown = shown(album(server, request, user));
			boolean next = request.intParam("orderType", request.param("nextId") != null ? 1 : 2) == 1;
			int step = next ? -1 : 1;
			int cursor = request.intParam(next ? "nextId" : "previousId", -1);
			int at = next ? shown.size() - 1 : 0;
			if (cursor != -1) {
				at = shown.indexOf(server.photos.get(cursor));
				if (at < 0) {
					throw new Refused(AlbumServer.ITEM_NOT_FOUND, "The photo does not exist.");
				}
			}
			JSONArray list = new JSONArray();
			for (int size = request.intParam("size", 20); size > 0 && at >= 0 && at < shown.size(); size--, at += step) {
				AlbumServer.Photo photo = shown.get(at);
				list.put(new JSONObject().put("photoId", photo.photoId).put("sortNo", photo.sortNo)
						.put("memo", photo.memo).put("feedbackCount", photo.likes.size() + comments(photo).size())
						.put("imagePath", photo.imagePath).put("imagePathSaved", photo.imagePath)
						.put("imagePathResize", resizePath(photo)).put("createDttm", text(photo.createDttm))
						.put("updateDttm", text(photo.updateDttm))
						.put("alreadyLiked", photo.likes.contains(user.account.userHash)).put("deleteFlag", 0));
			}
			return new JSONObject().put("totalCount", shown.size()).put("hasNext", at >= 0 && at < shown.size())
					.put("photoList", list);
		});
		// Likes and comments, newest first; start (a feedbackId) asks for the ones older than it.
		route(server, "/api/photo/feedback/list", (user, request) -> {
			AlbumServer.Photo photo = photo(server, request, user);
			List<AlbumServer.Comment> all = comments(photo);
			for (String userHash : photo.likes) {
				all.add(like(server, photo, userHash));
			}
			all.sort((a, b) -> b.feedbackId - a.feedbackId);
			int start = request.intParam("start", -1);
			JSONArray list = new JSONArray();
			int size = request.intParam("size", 20);
			int left = 0;
			for (AlbumServer.Comment entry : all) {
				if (start != -1 && entry.feedbackId >= start) {
					continue;
				}
				if (list.length() == size) {
					left++;
					continue;
				}
				Accounts.Account account = server.accounts.byHash(entry.userHash);
				list.put(new JSONObject().put("feedbackId", entry.feedbackId).put("userHash", entry.userHash)
						.put("userNick", account == null ? "" : account.nickname)
						.put("imagePath", account == null ? "" : server.user(account).imagePath)
						.put("feedbackType", entry.comment == null ? LIKE : COMMENT)
						.put("comment", text(entry.comment)).put("createDttm", entry.createDttm)
						.put("updateDttm", entry.createDttm).put("deleteFlag", 0));
			}
			return new JSONObject().put("totalCount", all.size()).put("updateCount", list.length())
					.put("hasNext", left > 0).put("feedbackList", list);
		});
		route(server, "/api/photo/comment/add", (user, request) -> {
			AlbumServer.Photo photo = photo(server, request, user);
			String text = request.param("comment");
			if (text == null || text.trim().isEmpty() || text.length() > COMMENT_MAX_LENGTH) {
				throw new Refused(AlbumServer.VALIDATION_FAILED, "The comment is empty or too long.");
			}
			AlbumServer.Comment comment = new AlbumServer.Comment(server.nextId(), user.account.userHash, text,
					AlbumServer.now());
			photo.comments.add(comment);
			return new JSONObject().put("feedbackId", comment.feedbackId).put("updateCount", 1)
					.put("updateDttm", comment.createDttm);
		});
		// The photo's owner deletes any comment, others only their own.
		route(server, "/api/photo/comment/del", (user, request) -> {
			AlbumServer.Photo photo = photo(server, request, user);
			int feedbackId = request.intParam("feedbackId", 0);
			for (AlbumServer.Comment comment : comments(photo)) {
				if (comment.feedbackId == feedbackId) {
					String userHash = user.account.userHash;
					if (!userHash.equals(photo.ownerHash) && !userHash.equals(comment.userHash)) {
						throw new Refused(PERMISSION_DENIED, "Only the photo's owner or the comment's author may delete it.");
					}
					comment.deleted = true;
					return new JSONObject().put("updateCount", 1).put("updateDttm", AlbumServer.now());
				}
			}
			throw new Refused(AlbumServer.ITEM_NOT_FOUND, "The comment does not exist.");
		});
		route(server, "/api/photo/like/add", (user, request) -> {
			AlbumServer.Photo photo = photo(server, request, user);
			String userHash = user.account.userHash;
			if (photo.likes.contains(userHash)) {
				throw new Refused(ITEM_ALREADY_EXISTS, "The photo is already liked.");
			}
			photo.likes.add(userHash);
			AlbumServer.Comment like = like(server, photo, userHash);
			return new JSONObject().put("feedbackId", like.feedbackId).put("updateCount", 1)
					.put("updateDttm", like.createDttm);
		});
		// Deletes the caller's like, whatever feedbackId says (the app sends 0).
		route(server, "/api/photo/like/del", (user, request) -> {
			AlbumServer.Photo photo = photo(server, request, user);
			if (!photo.likes.remove(user.account.userHash)) {
				throw new Refused(AlbumServer.ITEM_NOT_FOUND, "The photo is not liked.");
			}
			return new JSONObject().put("updateCount", 1).put("updateDttm", AlbumServer.now());
		});
	}

	/** The album named by the request's albumId, if the user may see it. */
	static AlbumServer.Album album(AlbumServer server, StandIn.Request request, AlbumServer.User user) throws Refused {
		AlbumServer.Album album = server.albums.get(request.intParam("albumId", 0));
		if (album == null || album.deleted) {
			throw new Refused(AlbumServer.ITEM_NOT_FOUND, "The album does not exist.");
		}
		if (!server.visible(album, user.account.userHash)) {
			throw new Refused(PERMISSION_DENIED, "The album is not shared with you.");
		}
		return album;
	}

	static AlbumServer.Photo photo(AlbumServer server, StandIn.Request request, AlbumServer.User user) throws Refused {
		AlbumServer.Album album = album(server, request, user);
		AlbumServer.Photo photo = server.photos.get(request.intParam("photoId", 0));
		if (photo == null || photo.deleted || photo.albumId != album.albumId) {
			throw new Refused(AlbumServer.ITEM_NOT_FOUND, "The photo does not exist.");
		}
		return photo;
	}

	static List<AlbumServer.Photo> shown(AlbumServer.Album album) {
		List<AlbumServer.Photo> shown = new ArrayList<AlbumServer.Photo>();
		for (AlbumServer.Photo photo : album.photos) {
			if (!photo.deleted) {
				shown.add(photo);
			}
		}
		shown.sort(Comparator.comparingInt((AlbumServer.Photo photo) -> photo.sortNo).reversed());
		return shown;
	}

	/** A like as a feedback entry, with the id and date the model keeps for it (as the feed has them). */
	static AlbumServer.Comment like(AlbumServer server, AlbumServer.Photo photo, String userHash) {
		String[] stamp = server.stamp("like " + photo.photoId + " " + userHash);
		return new AlbumServer.Comment(Integer.parseInt(stamp[0]), userHash, null, stamp[1]);
	}

	static List<AlbumServer.Comment> comments(AlbumServer.Photo photo) {
		List<AlbumServer.Comment> comments = new ArrayList<AlbumServer.Comment>();
		for (AlbumServer.Comment comment : photo.comments) {
			if (!comment.deleted) {
				comments.add(comment);
			}
		}
		return comments;
	}

	/** The viewer's URL template, filled in by the app. */
	static String resizePath(AlbumServer.Photo photo) {
		String path = photo.imagePath;
		return path + (path.contains("?") ? "&" : "?") + "qlt={qlt}&twidth={twidth}&theight={theight}";
	}

	static String text(String value) {
		return value == null ? "" : value;
	}
}
