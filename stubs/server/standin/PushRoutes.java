/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Push part.
 */
package standin;

class PushRoutes {

	static void register(AlbumServer server) {
	}
}
