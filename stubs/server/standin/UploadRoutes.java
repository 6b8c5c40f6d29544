/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Gallery and upload part.
 */
package standin;

class UploadRoutes {

	static void register(AlbumServer server) {
	}
}
