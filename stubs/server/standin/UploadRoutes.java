/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Gallery and upload part. An upload stores the
 * JPEG of a multipart/form-data post and hands out the address it is served at; adding the image at such an address
 * as a photo of an album puts the photo, with those bytes, in the shared model; the completion of an album's upload
 * checks the photos it names.
 */
package standin;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

class UploadRoutes {

	static final String UPLOAD_FILE_NULL = "2005";
	static final String IMAGE_UPLOAD_ERROR = "2007";
	static final String PERMISSION_DENIED = "2003";

	/** An uploaded file: its original name and bytes. */
	static class Upload {
		final String originalFileName;
		final byte[] image;

		Upload(String originalFileName, byte[] image) {
			this.originalFileName = originalFileName;
			this.image = image;
		}
	}

	/** Where an uploaded image is served; kind is image or thumbnail (both serve the stored picture). */
	static String uploadUrl(int key, String kind) {
		return "http://" + StandIns.ALBUM_HOST + "/upload/image?key=" + key + "&kind=" + kind;
	}

	static void register(AlbumServer server) {
		Map<Integer, Upload> uploads = new ConcurrentHashMap<Integer, Upload>();
		server.route("/api/image/upload", request -> {
			if (server.user(request) == null) {
				return AlbumServer.notLoggedIn();
			}
			Upload upload = imagePart(request);
			if (upload == null || upload.image.length == 0) {
				return AlbumServer.error(UPLOAD_FILE_NULL, "No file was given to upload.");
			}
			// A JPEG starts with the SOI marker FF D8.
			if (upload.image.length < 2 || (upload.image[0] & 0xff) != 0xff || (upload.image[1] & 0xff) != 0xd8) {
				return AlbumServer.error(IMAGE_UPLOAD_ERROR, "The file is not a JPEG image.");
			}
			int key = server.nextId();
			uploads.put(key, upload);
			return AlbumServer.ok(new JSONObject().put("url", uploadUrl(key, "image"))
					.put("thumbnailUrl", uploadUrl(key, "thumbnail")).put("originalFileName", upload.originalFileName));
		});
		server.route("/upload/image", request -> {
			Upload upload = uploads.get(request.intParam("key", 0));
			return upload == null ? new StandIn.Answer(404, "text/plain", "no such image")
					: new StandIn.Answer(200, "image/jpeg", upload.image);
		});
		server.route("/api/photo/add", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			String imagePath = request.param("imagePath");
			byte[] image;
			try {
				// The image is what the upload stored at that address.
				image = StandIn.readAll(new URL(imagePath).openStream());
			} catch (IOException e) {
				return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The image was not uploaded.");
			}
			synchronized (server) {
				AlbumServer.Album album = server.albums.get(request.intParam("albumId", 0));
				if (album == null || album.deleted) {
					return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The album does not exist.");
				}
				if (!user.account.userHash.equals(album.ownerHash)) {
					return AlbumServer.error(PERMISSION_DENIED, "Permission denied.");
				}
				String now = AlbumServer.now();
				AlbumServer.Photo photo = new AlbumServer.Photo(server.nextId(), album.albumId, album.ownerHash);
				photo.imagePath = imagePath;
				photo.thumbnailImagePath = request.param("thumbnailImagePath");
				photo.image = image;
				photo.sortNo = server.nextId();
				photo.createDttm = now;
				photo.updateDttm = now;
				server.photos.put(photo.photoId, photo);
				// The newest photo comes first.
				album.photos.add(0, photo);
				album.updateDttm = now;
				return AlbumServer.ok(new JSONObject().put("photoId", photo.photoId).put("updateCount", 1)
						.put("updateDttm", now));
			}
		});
		server.route("/api/photo/add/complete", request -> {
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
					return AlbumServer.error(PERMISSION_DENIED, "Permission denied.");
				}
				int count = 0;
				for (String id : request.param("photoIds").split("\\|")) {
					if (id.isEmpty()) {
						continue;
					}
					AlbumServer.Photo photo = server.photos.get(Integer.parseInt(id));
					if (photo == null || photo.deleted || photo.albumId != album.albumId) {
						return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The photo " + id + " is not in the album.");
					}
					count++;
				}
				return AlbumServer.ok(new JSONObject().put("updateCount", count).put("updateDttm", album.updateDttm));
			}
		});
	}

	/** The part named image of a multipart/form-data body, or null. */
	private static Upload imagePart(StandIn.Request request) {
		String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String delimiter = "--" + type.substring(at + "boundary=".length()).trim();
		// ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
		String body = new String(request.body, StandardCharsets.ISO_8859_1);
		for (int start = body.indexOf(delimiter); start >= 0;) {
			int next = body.indexOf("\r\n" + delimiter, start + delimiter.length());
			if (next < 0) {
				break;
			}
			String part = body.substring(start + delimiter.length() + 2, next);
			int headersEnd = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, Math.max(headersEnd, 0));
			if (headersEnd >= 0 && headers.contains("name=\"image\"")) {
				int name = headers.indexOf("filename=\"");
				String fileName = name < 0 ? "" : headers.substring(name + 10, headers.indexOf('"', name + 10));
				return new Upload(new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
			}
			start = next + 2;
		}
		return null;
	}
}
