/*
 * Part of the album API stand-in (see AlbumServer): the routes of the My album part. The album list (also of
 * another user, showing only what that user shares with the caller), album add / update / delete / order, the
 * users an album is shared with, and the caller's friends to choose them from.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAlbumRoutes {

	/** The app's openType values (FriendsConstFields.OpenType ordinal + 1). */
	static final int ALL_FRIENDS = 1;
	static final int SELECTED_FRIENDS = 2;
	static final int PRIVATE = 3;

	static final String PERMISSION_DENIED = "2003";

	static void register(AlbumServer server) {
		server.route("/api/album/list", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			String caller = user.account.userHash;
			String target = request.param("targetUserHash");
			if (target == null || target.isEmpty()) {
				target = caller;
			}
			int start = request.intParam("start", -1);
			int size = request.intParam("size", 20);
			Date end = AlbumServer.parse(request.param("end"));
			synchronized (server) {
				List<AlbumServer.Album> albums = new ArrayList<AlbumServer.Album>();
				int totalCount = 0;
				for (AlbumServer.Album album : server.albums.values()) {
					if (!album.ownerHash.equals(target) || !server.visible(album, caller)) {
						continue;
					}
					if (!album.deleted) {
						totalCount++;
					}
					// Without "end" the list is the albums there are; with it, the albums changed since then,
					// those deleted since then included.
					if (end == null ? !album.deleted : !AlbumServer.parse(album.updateDttm).before(end)) {
						albums.add(album);
					}
				}
				Collections.sort(albums, NEWEST_FIRST);
				int updateCount = albums.size();
				JSONArray list = new JSONArray();
				boolean hasNext = false;
				for (AlbumServer.Album album : albums) {
					if (start > 0 && album.sortNo >= start) {
						continue;
					}
					if (list.length() == size) {
						hasNext = true;
						break;
					}
					list.put(albumJson(server, album));
				}
				return AlbumServer.ok(new JSONObject().put("totalCount", totalCount).put("updateCount", updateCount)
						.put("friendCount", friends(server, target).size()).put("hasNext", hasNext)
						.put("albumList", list));
			}
		});
		server.route("/api/album/add", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			String name = request.param("albumName");
			int openType = request.intParam("openType", 0);
			if (name == null || name.trim().isEmpty() || openType < ALL_FRIENDS || openType > PRIVATE) {
				return AlbumServer.error(AlbumServer.VALIDATION_FAILED, "albumName and openType are required.");
			}
			synchronized (server) {
				AlbumServer.Album album = addAlbum(server, user.account.userHash, name, openType);
				set(album, name, request.param("memo"), openType, request.param("shareUserList"));
				return AlbumServer.ok(new JSONObject().put("albumId", album.albumId).put("sortNo", album.sortNo)
						.put("updateDttm", album.updateDttm));
			}
		});
		server.route("/api/album/update", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			String name = request.param("albumName");
			int openType = request.intParam("openType", 0);
			if (name == null || name.trim().isEmpty() || openType < ALL_FRIENDS || openType > PRIVATE) {
				return AlbumServer.error(AlbumServer.VALIDATION_FAILED, "albumName and openType are required.");
			}
			synchronized (server) {
				AlbumServer.Album album = server.albums.get(request.intParam("albumId", 0));
				if (album == null || album.deleted) {
					return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The album does not exist.");
				}
				if (!album.ownerHash.equals(user.account.userHash)) {
					return AlbumServer.error(PERMISSION_DENIED, "The album is not yours.");
				}
				set(album, name, request.param("memo"), openType, request.param("shareUserList"));
				album.updateDttm = AlbumServer.now();
				return AlbumServer.ok(new JSONObject().put("updateCount", 1).put("updateDttm", album.updateDttm));
			}
		});
		server.route("/api/album/del", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			synchronized (server) {
				AlbumServer.Album album = server.albums.get(request.intParam("albumId", 0));
				if (album == null || album.deleted) {
					return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The album does not exist.");
				}
				if (!album.ownerHash.equals(user.account.userHash)) {
					return AlbumServer.error(PERMISSION_DENIED, "The album is not yours.");
				}
				album.deleted = true;
				album.updateDttm = AlbumServer.now();
				for (AlbumServer.Photo photo : album.photos) {
					if (!photo.deleted) {
						photo.deleted = true;
						photo.updateDttm = album.updateDttm;
					}
				}
				return AlbumServer.ok(new JSONObject().put("updateCount", 1).put("updateDttm", album.updateDttm));
			}
		});
		server.route("/api/album/update/sort/bulk", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			String owner = user.account.userHash;
			JSONArray bulk;
			try {
				bulk = new JSONArray(request.param("bulk"));
			} catch (Exception e) {
				return AlbumServer.error("2009", "bulk is not a JSON array.");
			}
			synchronized (server) {
				List<AlbumServer.Album> order = new ArrayList<AlbumServer.Album>();
				for (AlbumServer.Album album : server.albums.values()) {
					if (album.ownerHash.equals(owner) && !album.deleted) {
						order.add(album);
					}
				}
				Collections.sort(order, NEWEST_FIRST);
				List<AlbumServer.Album[]> moves = new ArrayList<AlbumServer.Album[]>();
				for (int i = 0; i < bulk.length(); i++) {
					JSONObject move = bulk.getJSONObject(i);
					AlbumServer.Album target = own(order, move.optInt("targetAlbumId"));
					AlbumServer.Album previous = own(order, move.optInt("previousAlbumId"));
					AlbumServer.Album next = own(order, move.optInt("nextAlbumId"));
					if (target == null || previous == null && next == null) {
						return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "No such album of yours.");
					}
					moves.add(new AlbumServer.Album[] { target, previous, next });
				}
				String now = AlbumServer.now();
				int updateCount = AlbumServer.reorder(order, moves, now);
				return AlbumServer.ok(new JSONObject().put("updateCount", updateCount).put("updateDttm", now));
			}
		});
		server.route("/api/album/shareuser/list", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			int start = Math.max(0, request.intParam("start", 0));
			int size = request.intParam("size", 20);
			synchronized (server) {
				AlbumServer.Album album = server.albums.get(request.intParam("albumId", 0));
				if (album == null || album.deleted || !server.visible(album, user.account.userHash)) {
					return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The album does not exist.");
				}
				List<String> users = shareUsers(server, album);
				JSONArray list = new JSONArray();
				for (int i = start; i < users.size() && i < start + size; i++) {
					list.put(FriendsRoutes.user(server, user, server.user(server.accounts.byHash(users.get(i))))
							.put("alreadyVisited", album.visitors.contains(users.get(i))));
				}
				return AlbumServer.ok(new JSONObject().put("openType", album.openType).put("totalCount", users.size())
						.put("hasNext", start + size < users.size()).put("userList", list));
			}
		});
		server.route("/api/friend/list", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			String me = user.account.userHash;
			String start = request.param("start");
			int size = request.intParam("size", 20);
			synchronized (server) {
				// By nick; a page starts after the nick of the last friend of the page before.
				List<Accounts.Account> friends = new ArrayList<Accounts.Account>();
				for (String hash : friends(server, me)) {
					friends.add(server.accounts.byHash(hash));
				}
				Collections.sort(friends, Comparator.comparing((Accounts.Account a) -> a.nickname.toLowerCase(Locale.US))
						.thenComparing(a -> a.userHash));
				JSONArray list = new JSONArray();
				boolean hasNext = false;
				for (Accounts.Account friend : friends) {
					if (start != null && !start.isEmpty() && friend.nickname.compareToIgnoreCase(start) <= 0) {
						continue;
					}
					if (list.length() == size) {
						hasNext = true;
						break;
					}
					String now = AlbumServer.now();
					list.put(FriendsRoutes.friend(server, user, server.user(friend), now, now));
				}
				return AlbumServer.ok(new JSONObject().put("hasNext", hasNext).put("totalCount", friends.size())
						.put("updateCount", friends.size()).put("resultList", list));
			}
		});
	}

	/** Highest sort number first, as the album grid shows them. */
	static final Comparator<AlbumServer.Album> NEWEST_FIRST = (a, b) -> Integer.compare(b.sortNo, a.sortNo);

	/** A new album of the owner, the newest of all: as /api/album/add makes it, also for tests to set up data. */
	public static AlbumServer.Album addAlbum(AlbumServer server, String ownerHash, String albumName, int openType) {
		synchronized (server) {
			int albumId = server.nextId();
			AlbumServer.Album album = new AlbumServer.Album(albumId, ownerHash);
			album.albumName = albumName;
			album.openType = openType;
			album.sortNo = server.nextId();
			album.createDttm = album.updateDttm = AlbumServer.now();
			server.albums.put(albumId, album);
			return album;
		}
	}

	/** A photo added at the end of an album (the upload's work), for tests to set up data. */
	public static AlbumServer.Photo addPhoto(AlbumServer server, AlbumServer.Album album, String imagePath) {
		synchronized (server) {
			AlbumServer.Photo photo = new AlbumServer.Photo(server.nextId(), album.albumId, album.ownerHash);
			photo.imagePath = photo.thumbnailImagePath = imagePath;
			photo.sortNo = server.nextId();
			photo.createDttm = photo.updateDttm = album.updateDttm = AlbumServer.now();
			album.photos.add(photo);
			server.photos.put(photo.photoId, photo);
			return photo;
		}
	}

	/** The album's fields as add and update send them; shareUserList is "hash1|hash2|", kept for openType 2 only. */
	private static void set(AlbumServer.Album album, String name, String memo, int openType, String shareUserList) {
		album.albumName = name;
		album.memo = memo == null ? "" : memo;
		album.openType = openType;
		album.shareUsers.clear();
		if (openType == SELECTED_FRIENDS && shareUserList != null) {
			for (String hash : shareUserList.split("\\|")) {
				if (!hash.isEmpty() && !album.shareUsers.contains(hash)) {
					album.shareUsers.add(hash);
				}
			}
		}
	}

	/** The users a user calls friends: those the user shares with ("add friend"). */
	static List<String> friends(AlbumServer server, String userHash) {
		synchronized (server) {
			return server.sharing.containsKey(userHash) ? new ArrayList<String>(server.sharing.get(userHash))
					: new ArrayList<String>();
		}
	}

	/** The users an album is shared with: the chosen ones, all of the owner's friends, or none. */
	static List<String> shareUsers(AlbumServer server, AlbumServer.Album album) {
		return album.openType == SELECTED_FRIENDS ? new ArrayList<String>(album.shareUsers)
				: album.openType == ALL_FRIENDS ? friends(server, album.ownerHash) : new ArrayList<String>();
	}

	private static AlbumServer.Album own(List<AlbumServer.Album> albums, int albumId) {
		for (AlbumServer.Album album : albums) {
			if (album.albumId == albumId) {
				return album;
			}
		}
		return null;
	}

	/** An album as the album list sends it. */
	static JSONObject albumJson(AlbumServer server, AlbumServer.Album album) throws Exception {
		int photoCount = 0;
		int likeCount = 0;
		int commentCount = 0;
		AlbumServer.Photo cover = null;
		AlbumServer.Photo last = null;
		for (AlbumServer.Photo photo : album.photos) {
			if (photo.deleted) {
				continue;
			}
			photoCount++;
			likeCount += photo.likes.size();
			for (AlbumServer.Comment comment : photo.comments) {
				if (!comment.deleted) {
					commentCount++;
				}
			}
			if (cover == null) {
				cover = photo;
			}
			if (last == null || photo.photoId > last.photoId) {
				last = photo;
			}
		}
		JSONObject json = new JSONObject().put("albumId", album.albumId).put("albumName", album.albumName)
				.put("memo", album.memo).put("openType", album.openType).put("photoCount", photoCount)
				.put("shareCount", shareUsers(server, album).size()).put("visitCount", album.visitCount)
				.put("likeCount", likeCount).put("commentCount", commentCount).put("sortNo", album.sortNo)
				.put("imagePath", cover == null ? "" : cover.thumbnailImagePath != null ? cover.thumbnailImagePath
						: cover.imagePath)
				.put("createDttm", album.createDttm).put("updateDttm", album.updateDttm)
				.put("deleteFlag", album.deleted ? 1 : 0).put("userHash", album.ownerHash).put("passHash", "");
		if (last != null) {
			json.put("lastUploadPhotoId", last.photoId);
		}
		return json;
	}

}
