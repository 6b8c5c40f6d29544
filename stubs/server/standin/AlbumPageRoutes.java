/*
 * Part of the album API stand-in (see AlbumServer): the routes of the album page (one album's photos), and the
 * photo images whose URLs the stand-in hands out.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.graphics.Bitmap;
import android.graphics.Color;

class AlbumPageRoutes {

	/** The app's openType values (FriendsConstFields.OpenType). */
	static final int ALL_FRIENDS = 1;
	static final int SELECTED_FRIENDS = 2;

	/** The address of one photo's image; kind is image or thumbnail (both serve the stored picture). */
	static String imageUrl(int photoId, String kind) {
		return "http://" + StandIns.ALBUM_HOST + "/photo/image?photoId=" + photoId + "&kind=" + kind;
	}

	static void register(AlbumServer server) {
		server.route("/api/album/detail", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			String me = user.account.userHash;
			synchronized (server) {
				AlbumServer.Album album = server.albums.get(request.intParam("albumId", 0));
				if (album == null || album.deleted) {
					return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The album does not exist.");
				}
				if (!canSee(server, album, me)) {
					return AlbumServer.error("2003", "Permission denied.");
				}
				int photoStart = request.intParam("photoStart", -1);
				Date photoEnd = AlbumServer.parse(request.param("photoEnd"));
				int photoSize = request.intParam("photoSize", 20);
				List<AlbumServer.Photo> photos = sortedPhotos(album);
				List<AlbumServer.Photo> page = new ArrayList<AlbumServer.Photo>();
				int live = 0;
				int updated = 0;
				boolean hasNext = false;
				for (AlbumServer.Photo photo : photos) {
					live += photo.deleted ? 0 : 1;
					// Without photoEnd the whole album is sent; with it, every photo changed since then, deleted ones too.
					if (photoEnd == null ? photo.deleted : AlbumServer.parse(photo.updateDttm).before(photoEnd)) {
						continue;
					}
					updated++;
					if (photoStart > 0 && photo.sortNo >= photoStart) {
						continue;
					}
					if (page.size() == photoSize) {
						hasNext = true;
					} else {
						page.add(photo);
					}
				}
				JSONArray photoList = new JSONArray();
				for (AlbumServer.Photo photo : page) {
					photoList.put(photo(photo, me));
				}
				List<String> shareUsers = shareUsers(server, album, request.intParam("shareUserOrderType", 1));
				int shareUserSize = request.intParam("shareUserSize", 20);
				JSONArray userList = new JSONArray();
				for (String hash : shareUsers.subList(0, Math.min(shareUserSize, shareUsers.size()))) {
					userList.put(FriendsRoutes.user(server, user, server.user(server.accounts.byHash(hash)))
							.put("alreadyVisited", album.visitors.contains(hash)));
				}
				JSONObject data = new JSONObject().put("friendCount", friends(server, album.ownerHash).size())
						.put("album", album(album, live))
						.put("photo", new JSONObject().put("totalCount", live).put("updateCount", updated)
								.put("hasNext", hasNext).put("photoList", photoList))
						.put("shareUser", new JSONObject().put("totalCount", shareUsers.size())
								.put("hasNext", shareUsers.size() > shareUserSize).put("userList", userList));
				return AlbumServer.ok(data);
			}
		});
		server.route("/api/album/visitor/update", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			String me = user.account.userHash;
			synchronized (server) {
				AlbumServer.Album album = server.albums.get(request.intParam("albumId", 0));
				if (album == null || album.deleted) {
					return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The album does not exist.");
				}
				if (!canSee(server, album, me)) {
					return AlbumServer.error("2003", "Permission denied.");
				}
				if (!me.equals(album.ownerHash)) {
					// The latest visitor comes first.
					album.visitors.remove(me);
					album.visitors.add(0, me);
					album.visitCount++;
				}
				return AlbumServer.ok(new JSONObject().put("albumId", album.albumId).put("visitCount", album.visitCount));
			}
		});
		server.route("/api/photo/del", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			synchronized (server) {
				AlbumServer.Album album = server.albums.get(request.intParam("albumId", 0));
				AlbumServer.Photo photo = server.photos.get(request.intParam("photoId", 0));
				if (album == null || album.deleted || photo == null || photo.deleted || photo.albumId != album.albumId) {
					return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The photo does not exist.");
				}
				if (!user.account.userHash.equals(album.ownerHash)) {
					return AlbumServer.error("2003", "Permission denied.");
				}
				String now = AlbumServer.now();
				photo.deleted = true;
				photo.updateDttm = now;
				album.updateDttm = now;
				return AlbumServer.ok(new JSONObject().put("updateCount", 1).put("updateDttm", now));
			}
		});
		server.route("/api/photo/update/sort/bulk", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			synchronized (server) {
				AlbumServer.Album album = server.albums.get(request.intParam("albumId", 0));
				if (album == null || album.deleted) {
					return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The album does not exist.");
				}
				if (!user.account.userHash.equals(album.ownerHash)) {
					return AlbumServer.error("2003", "Permission denied.");
				}
				JSONArray bulk;
				try {
					bulk = new JSONArray(request.param("bulk"));
				} catch (Exception e) {
					return AlbumServer.error("2009", "Illegal JSON format.");
				}
				List<AlbumServer.Photo[]> moves = new ArrayList<AlbumServer.Photo[]>();
				for (int i = 0; i < bulk.length(); i++) {
					JSONObject move = bulk.getJSONObject(i);
					AlbumServer.Photo target = inAlbum(server, album, move.getInt("targetPhotoId"));
					AlbumServer.Photo previous = inAlbum(server, album, move.optInt("previousPhotoId", 0));
					AlbumServer.Photo next = inAlbum(server, album, move.optInt("nextPhotoId", 0));
					if (target == null || (previous == null && next == null)) {
						return AlbumServer.error("2010", "Illegal JSON argument.");
					}
					moves.add(new AlbumServer.Photo[] { target, previous, next });
				}
				String now = AlbumServer.now();
				int updateCount = AlbumServer.reorder(sortedPhotos(album), moves, now);
				album.photos.sort(Comparator.comparingInt((AlbumServer.Photo photo) -> photo.sortNo).reversed());
				album.updateDttm = now;
				return AlbumServer.ok(new JSONObject().put("updateCount", updateCount).put("updateDttm", now));
			}
		});
		server.route("/photo/image", request -> {
			AlbumServer.Photo photo;
			synchronized (server) {
				photo = server.photos.get(request.intParam("photoId", 0));
			}
			if (photo == null) {
				return new StandIn.Answer(404, "text/plain", "no such photo");
			}
			return new StandIn.Answer(200, "image/jpeg", photo.image != null ? photo.image : picture(photo.photoId));
		});
	}

	/** The owner, and the friends the album is open to. */
	private static boolean canSee(AlbumServer server, AlbumServer.Album album, String userHash) {
		return userHash.equals(album.ownerHash) || shareUsers(server, album, 1).contains(userHash);
	}

	/** Whom the owner shares with. */
	private static List<String> friends(AlbumServer server, String ownerHash) {
		return server.sharing.containsKey(ownerHash) ? new ArrayList<String>(server.sharing.get(ownerHash))
				: new ArrayList<String>();
	}

	/** Who may see the album; orderType 2 puts its visitors first, the latest first. */
	private static List<String> shareUsers(AlbumServer server, AlbumServer.Album album, int orderType) {
		List<String> users = new ArrayList<String>();
		for (String hash : friends(server, album.ownerHash)) {
			if (album.openType == ALL_FRIENDS || album.openType == SELECTED_FRIENDS && album.shareUsers.contains(hash)) {
				users.add(hash);
			}
		}
		if (orderType == 2) {
			users.sort(Comparator.comparingInt(hash -> {
				int visit = album.visitors.indexOf(hash);
				return visit < 0 ? Integer.MAX_VALUE : visit;
			}));
		}
		return users;
	}

	/** The album's photos, deleted ones too, in display order: highest sortNo first. */
	private static List<AlbumServer.Photo> sortedPhotos(AlbumServer.Album album) {
		List<AlbumServer.Photo> photos = new ArrayList<AlbumServer.Photo>(album.photos);
		photos.sort(Comparator.comparingInt((AlbumServer.Photo photo) -> photo.sortNo).reversed());
		return photos;
	}

	private static AlbumServer.Photo inAlbum(AlbumServer server, AlbumServer.Album album, int photoId) {
		AlbumServer.Photo photo = server.photos.get(photoId);
		return photo != null && !photo.deleted && photo.albumId == album.albumId ? photo : null;
	}

	private static JSONObject album(AlbumServer.Album album, int photoCount) throws Exception {
		int likeCount = 0;
		int commentCount = 0;
		String imagePath = "";
		int lastPhotoId = 0;
		for (AlbumServer.Photo photo : sortedPhotos(album)) {
			if (photo.deleted) {
				continue;
			}
			imagePath = imagePath.isEmpty() ? photo.imagePath : imagePath;
			lastPhotoId = Math.max(lastPhotoId, photo.photoId);
			likeCount += photo.likes.size();
			commentCount += comments(photo);
		}
		return new JSONObject().put("albumId", album.albumId).put("albumName", album.albumName).put("memo", album.memo)
				.put("openType", album.openType).put("photoCount", photoCount).put("shareCount", album.shareUsers.size())
				.put("visitCount", album.visitCount).put("likeCount", likeCount).put("commentCount", commentCount)
				.put("imagePath", imagePath).put("previousAlbumId", 0).put("nextAlbumId", 0)
				.put("createDttm", album.createDttm).put("updateDttm", album.updateDttm).put("sortNo", album.sortNo)
				.put("userHash", album.ownerHash).put("deleteFlag", album.deleted ? 1 : 0).put("passHash", "")
				.put("lastUploadPhotoId", lastPhotoId);
	}

	private static JSONObject photo(AlbumServer.Photo photo, String me) throws Exception {
		return new JSONObject().put("photoId", photo.photoId).put("memo", photo.memo)
				.put("feedbackCount", comments(photo)).put("sortNo", photo.sortNo).put("imagePath", photo.imagePath)
				.put("imagePathSaved", photo.imagePath).put("imagePathResize", photo.thumbnailImagePath)
				.put("createDttm", photo.createDttm).put("updateDttm", photo.updateDttm)
				.put("alreadyLiked", photo.likes.contains(me)).put("deleteFlag", photo.deleted ? 1 : 0);
	}

	private static int comments(AlbumServer.Photo photo) {
		int count = 0;
		for (AlbumServer.Comment comment : photo.comments) {
			count += comment.deleted ? 0 : 1;
		}
		return count;
	}

	/** A small picture of its own colour for a photo with no stored image. */
	private static byte[] picture(int photoId) {
		Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(photoId * 47 % 256, photoId * 89 % 256, photoId * 131 % 256));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
