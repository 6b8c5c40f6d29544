/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Photo viewer (end page) part.
 */
package standin;

class EndPageRoutes {

	static void register(AlbumServer server) {
	}
}
