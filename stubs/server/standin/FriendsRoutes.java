/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Friends part.
 */
package standin;

class FriendsRoutes {

	static void register(AlbumServer server) {
	}
}
