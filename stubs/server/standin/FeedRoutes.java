/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Feed part. A user's feed is not stored as
 * such: each request builds it from the shared model (friends who share with the user, albums shared with the
 * user and their photos, the comments and likes on the user's photos), one feed per thing, and keeps it in
 * User.feeds, so that a feed gone since (an album deleted, a like taken back) is answered once more with
 * deleteFlag 1. A feed's feedSeq is the id of its newest event (ids come from nextId()) in fixed-width hex, so a
 * feed that gets a new event moves up; its updateDttm is that event's date.
 */
package standin;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class FeedRoutes {

	/** FeedConstFields.ActivityType ordinals. */
	static final int USER_FRIENDED = 1;
	static final int ALBUM_SHARED = 3;
	static final int PHOTO_ADDED = 7;
	static final int PHOTO_COMMENTED = 9;
	static final int PHOTO_LIKED = 10;

	static void register(AlbumServer server) {
		server.route("/api/feed/list", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			String start = request.param("start");
			String end = request.param("end");
			Date since = null;
			if (end != null) {
				try {
					since = AlbumServer.parse(end);
				} catch (ParseException e) {
					since = null;
				}
				// an empty end is as bad as an unreadable one
				if (since == null) {
					return AlbumServer.error(AlbumServer.VALIDATION_FAILED, "Bad end: " + end);
				}
			}
			int size = request.intParam("size", 20);
			List<JSONObject> feeds = build(server, user, request.intParam("photoSize", 4), request.intParam("userSize", 8));
			// Without end only the live feeds; with it every feed (deleted ones too) updated at or after end.
			List<JSONObject> matched = new ArrayList<JSONObject>();
			int totalCount = 0;
			for (JSONObject feed : feeds) {
				boolean live = feed.getInt("deleteFlag") == 0;
				totalCount += live ? 1 : 0;
				if (since == null ? live : !AlbumServer.parse(feed.getString("updateDttm")).before(since)) {
					matched.add(feed);
				}
			}
			List<JSONObject> page = new ArrayList<JSONObject>();
			boolean hasNext = false;
			for (JSONObject feed : matched) {
				if (start == null || feed.getString("feedSeq").compareTo(start) < 0) {
					if (page.size() == size) {
						hasNext = true;
						break;
					}
					page.add(feed);
				}
			}
			if (start == null) {
				user.feedRead = newestSeq(feeds);
			}
			return AlbumServer.ok(new JSONObject().put("feedList", new JSONArray(page)).put("hasNext", hasNext)
					.put("totalCount", totalCount).put("updateCount", matched.size()));
		});
	}

	/** The feed part of /api/feed/count: the newest feedSeq and how many feeds are newer than the read one. */
	static JSONObject count(AlbumServer server, AlbumServer.User user) throws Exception {
		List<JSONObject> feeds = build(server, user, 4, 8);
		int count = 0;
		for (JSONObject feed : feeds) {
			if (feed.getInt("deleteFlag") == 0 && feed.getString("feedSeq").compareTo(user.feedRead) > 0) {
				count++;
			}
		}
		return new JSONObject().put("lastUserFeedSeq", newestSeq(feeds)).put("feedCount", count);
	}

	/** The user's feeds built from the model now, newest first, with the ones gone since the last build as deleted. */
	static List<JSONObject> build(AlbumServer server, AlbumServer.User user, int photoSize, int userSize)
			throws Exception {
		synchronized (server) {
			String me = user.account.userHash;
			Map<String, JSONObject> built = new LinkedHashMap<String, JSONObject>();
			for (Map.Entry<String, Set<String>> sharing : server.sharing.entrySet()) {
				String friend = sharing.getKey();
				if (!friend.equals(me) && sharing.getValue().contains(me)) {
					String[] stamp = server.stamp("share " + friend + " " + me);
					put(built, feed(USER_FRIENDED, "friend-" + friend, me, stamp[0], stamp[1], stamp[1],
							nick(server, friend) + " added you as a friend.", new JSONArray(), new JSONArray(),
							users(server, List.of(friend), userSize)));
				}
			}
			for (AlbumServer.Album album : server.albums.values()) {
				if (album.deleted || !server.visible(album, me)) {
					continue;
				}
				JSONArray albums = new JSONArray().put(new JSONObject().put("albumId", album.albumId)
						.put("albumName", album.albumName).put("albumUserHash", album.ownerHash));
				String albumLink = "{albumName\t" + album.albumName + "}";
				List<AlbumServer.Photo> photos = live(album);
				if (!album.ownerHash.equals(me)) {
					put(built, feed(ALBUM_SHARED, "album-" + album.albumId, me, String.valueOf(album.albumId),
							album.createDttm, album.createDttm, nick(server, album.ownerHash) + " shared the album "
									+ albumLink + " with you.", albums, new JSONArray(),
							users(server, List.of(album.ownerHash), userSize)));
					if (!photos.isEmpty()) {
						AlbumServer.Photo newest = photos.get(0);
						JSONArray photoList = new JSONArray();
						for (AlbumServer.Photo photo : photos.subList(0, Math.min(photoSize, photos.size()))) {
							photoList.put(photo(photo, null));
						}
						put(built, feed(PHOTO_ADDED, "photos-" + album.albumId, me, String.valueOf(newest.photoId),
								photos.get(photos.size() - 1).createDttm, newest.createDttm, nick(server, album.ownerHash)
										+ (photos.size() == 1 ? " added a photo to " : " added " + photos.size()
												+ " photos to ") + albumLink + ".", albums, photoList,
								users(server, List.of(album.ownerHash), userSize)));
					}
				}
				for (AlbumServer.Photo photo : photos) {
					commentFeed(server, built, me, photo, albums, userSize);
					if (photo.ownerHash.equals(me)) {
						likeFeed(server, built, me, photo, albums, userSize);
					}
				}
			}
			// What was there at the last build and is not now is gone: a deleted feed, once.
			for (JSONObject old : user.feeds.values()) {
				String feedId = old.getString("feedId");
				if (!built.containsKey(feedId)) {
					if (old.getInt("deleteFlag") == 0) {
						String now = AlbumServer.now();
						old = new JSONObject().put("feedSeq", seq(server.nextId())).put("feedId", feedId)
								.put("activityType", old.getInt("activityType")).put("receiveUserHash", me)
								.put("createDttm", old.getString("createDttm")).put("updateDttm", now)
								.put("displayDttm", now).put("deleteFlag", 1);
					}
					built.put(feedId, old);
				}
			}
			user.feeds.clear();
			user.feeds.putAll(built);
			List<JSONObject> feeds = new ArrayList<JSONObject>(built.values());
			feeds.sort((a, b) -> b.optString("feedSeq").compareTo(a.optString("feedSeq")));
			return feeds;
		}
	}

	/** Others' comments on a photo of the user's, or on one the user commented on: one feed, by the newest. */
	private static void commentFeed(AlbumServer server, Map<String, JSONObject> built, String me,
			AlbumServer.Photo photo, JSONArray albums, int userSize) throws Exception {
		boolean mine = photo.ownerHash.equals(me);
		AlbumServer.Comment newest = null;
		AlbumServer.Comment first = null;
		Set<String> commenters = new LinkedHashSet<String>();
		for (int i = photo.comments.size() - 1; i >= 0; i--) {
			AlbumServer.Comment comment = photo.comments.get(i);
			if (comment.deleted) {
				continue;
			}
			if (comment.userHash.equals(me)) {
				mine = true;
			} else {
				newest = newest == null ? comment : newest;
				first = comment;
				commenters.add(comment.userHash);
			}
		}
		if (mine && newest != null) {
			put(built, feed(PHOTO_COMMENTED, "comment-" + photo.photoId, me, String.valueOf(newest.feedbackId),
					first.createDttm, newest.createDttm, nick(server, newest.userHash) + " commented on "
							+ photoLink(server, photo, me) + ".", albums, new JSONArray().put(photo(photo, newest)),
					users(server, new ArrayList<String>(commenters), userSize)));
		}
	}

	/** Others' likes on a photo of the user's: one feed, by the newest like. */
	private static void likeFeed(AlbumServer server, Map<String, JSONObject> built, String me,
			AlbumServer.Photo photo, JSONArray albums, int userSize) throws Exception {
		List<String> likers = new ArrayList<String>();
		String[] newest = null;
		String[] first = null;
		for (String liker : photo.likes) {
			if (!liker.equals(me)) {
				String[] stamp = server.stamp("like " + photo.photoId + " " + liker);
				newest = newest == null || Integer.parseInt(stamp[0]) > Integer.parseInt(newest[0]) ? stamp : newest;
				first = first == null || Integer.parseInt(stamp[0]) < Integer.parseInt(first[0]) ? stamp : first;
				likers.add(0, liker);
			}
		}
		if (!likers.isEmpty()) {
			String others = likers.size() == 1 ? "" : " and " + (likers.size() - 1) + " other(s)";
			put(built, feed(PHOTO_LIKED, "like-" + photo.photoId, me, newest[0], first[1], newest[1],
					nick(server, likers.get(0)) + others + " liked " + photoLink(server, photo, me) + ".", albums,
					new JSONArray().put(photo(photo, null)), users(server, likers, userSize)));
		}
	}

	private static String photoLink(AlbumServer server, AlbumServer.Photo photo, String me) {
		return "{photoName\t" + (photo.ownerHash.equals(me) ? "your photo" : nick(server, photo.ownerHash) + "'s photo")
				+ "}";
	}

	private static void put(Map<String, JSONObject> built, JSONObject feed) throws Exception {
		built.put(feed.getString("feedId"), feed);
	}

	private static JSONObject feed(int activityType, String feedId, String me, String id, String createDttm,
			String updateDttm, String message, JSONArray albums, JSONArray photos, JSONArray users) throws Exception {
		return new JSONObject().put("feedSeq", seq(Integer.parseInt(id))).put("feedId", feedId)
				.put("activityType", activityType).put("receiveUserHash", me).put("createDttm", createDttm)
				.put("updateDttm", updateDttm).put("displayDttm", updateDttm).put("deleteFlag", 0)
				.put("feedData", new JSONObject().put("message", message).put("albumList", albums)
						.put("photoList", photos).put("userList", users));
	}

	private static JSONObject photo(AlbumServer.Photo photo, AlbumServer.Comment comment) throws Exception {
		return new JSONObject().put("imagePath", Objects.toString(photo.imagePath, "")).put("photoId", photo.photoId)
				.put("photoName", photo.memo).put("photoUserHash", photo.ownerHash)
				.put("feedbackId", comment == null ? "" : String.valueOf(comment.feedbackId))
				.put("comment", comment == null ? "" : comment.comment);
	}

	private static JSONArray users(AlbumServer server, List<String> hashes, int userSize) throws Exception {
		JSONArray users = new JSONArray();
		for (String hash : hashes.subList(0, Math.min(userSize, hashes.size()))) {
			Accounts.Account account = server.accounts.byHash(hash);
			users.put(new JSONObject().put("imagePath", server.user(account).imagePath).put("userHash", hash)
					.put("userNick", account.nickname));
		}
		return users;
	}

	private static String nick(AlbumServer server, String hash) {
		return "{userNick\t" + server.accounts.byHash(hash).nickname + "}";
	}

	/** The album's photos not deleted, newest first. */
	private static List<AlbumServer.Photo> live(AlbumServer.Album album) {
		List<AlbumServer.Photo> photos = new ArrayList<AlbumServer.Photo>();
		for (AlbumServer.Photo photo : album.photos) {
			if (!photo.deleted) {
				photos.add(photo);
			}
		}
		photos.sort((a, b) -> b.photoId - a.photoId);
		return photos;
	}

	private static String newestSeq(List<JSONObject> feeds) throws Exception {
		for (JSONObject feed : feeds) {
			if (feed.getInt("deleteFlag") == 0) {
				return feed.getString("feedSeq");
			}
		}
		return "";
	}

	private static String seq(int id) {
		return String.format("%016x", id);
	}

}
