/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Settings part.
 */
package standin;

class SettingsRoutes {

	static void register(AlbumServer server) {
	}
}
