/*
 * Part of the album API stand-in (see AlbumServer): the routes of the My album part.
 */
package standin;

class MyAlbumRoutes {

	static void register(AlbumServer server) {
	}
}
