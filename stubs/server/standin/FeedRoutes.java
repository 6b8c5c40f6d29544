/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Feed part.
 */
package standin;

class FeedRoutes {

	static void register(AlbumServer server) {
	}
}
