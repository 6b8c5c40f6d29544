/*
 * Part of the album API stand-in (see AlbumServer): the routes of the album page (one album's photos).
 */
package standin;

class AlbumPageRoutes {

	static void register(AlbumServer server) {
	}
}
