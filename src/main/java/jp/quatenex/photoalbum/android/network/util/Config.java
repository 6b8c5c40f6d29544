/*
 * Maps the app's phase, read from AppConfig, to a base URL for each backend: the main album
 * server, the upload server, the board and the popup notice list. Each enum constant carries only
 * one URL string. The four static getters each switch on the phase in the same way: ALPHA picks
 * the alpha entry, RELEASE picks the real entry, and every other phase picks the beta entry.
 */
package jp.quatenex.photoalbum.android.network.util;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;

public enum Config {

    /**
     * The main and upload alpha entries hold the same URL, so in the alpha phase uploads go to the
     * main album host.
     */
    ALPHA("http://album.alpha.example"),
    BETA("http://album.example/_beta"),
    REAL("http://album.example"),
    // Upload
    UPLOAD_ALPHA("http://album.alpha.example"),
    UPLOAD_BETA("http://upload.album.example/_beta"),
    UPLOAD_REAL("http://upload.album.example"),
    // BBS
    BBS_ALPHA("http://dev-server.example:20180/mobile"),
    BBS_BETA("http://board.beta.example/mobile"),
    BBS_REAL("http://board.example/mobile"),
    // PopupNotice
    POPUPNOTICE_ALPHA("http://dev-server.example:20093/notice/list"),
    POPUPNOTICE_BETA("http://notice.beta.example/notice/list"),
    POPUPNOTICE_REAL("http://notice.example/notice/list");

    private Config(String server) {
        this.server = server;
    }

    String server;

    private String getServer() {
        return server;
    }

    public static String getServerUrl() {
        final Phase phase = AppConfig.getPhase();
        String serverUrl;
        // Any phase without its own case lands in default and gets the beta URL, and that includes
        // LOCAL. A null phase would throw NullPointerException at this switch, as Java does for a
        // null enum.
        switch (phase) {
        case ALPHA:
            serverUrl = Config.ALPHA.getServer();
            break;
        case RELEASE:
            serverUrl = Config.REAL.getServer();
            break;
        default:
            serverUrl = Config.BETA.getServer();
            break;
        }
        return serverUrl;
    }

    public static String getServerUploadUrl() {
        final Phase phase = AppConfig.getPhase();
        String serverUrl;
        switch (phase) {
        case ALPHA:
            serverUrl = Config.UPLOAD_ALPHA.getServer();
            break;
        case RELEASE:
            serverUrl = Config.UPLOAD_REAL.getServer();
            break;
        default:
            serverUrl = Config.UPLOAD_BETA.getServer();
            break;
        }
        return serverUrl;
    }

    public static String getBBSUrl() {
        final Phase phase = AppConfig.getPhase();
        String serverUrl;
        switch (phase) {
        case ALPHA:
            serverUrl = Config.BBS_ALPHA.getServer();
            break;
        case RELEASE:
            serverUrl = Config.BBS_REAL.getServer();
            break;
        default:
            serverUrl = Config.BBS_BETA.getServer();
            break;
        }
        return serverUrl;
    }

    public static String getPopupNoticeUrl() {
        final Phase phase = AppConfig.getPhase();
        String serverUrl;
        switch (phase) {
        case ALPHA:
            serverUrl = Config.POPUPNOTICE_ALPHA.getServer();
            break;
        case RELEASE:
            serverUrl = Config.POPUPNOTICE_REAL.getServer();
            break;
        default:
            serverUrl = Config.POPUPNOTICE_BETA.getServer();
            break;
        }
        return serverUrl;
    }

    /**
     * Replaces only the LOCAL phase, and only when defaultPhase is non-null; any other phase is
     * returned unchanged. So getPhase(BETA) gives BETA under LOCAL but ALPHA under ALPHA, and
     * getPhase(null) always returns AppConfig's phase.
     */
    public static Phase getPhase(final Phase defaultPhase) {
        Phase phase = AppConfig.getPhase();
        if (defaultPhase != null) {
            if(Phase.LOCAL == phase)
                phase = defaultPhase;
        }
        return phase;
    }
}
