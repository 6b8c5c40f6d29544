/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Social part.
 */
package standin;

class SocialRoutes {

	static void register(AlbumServer server) {
	}
}
