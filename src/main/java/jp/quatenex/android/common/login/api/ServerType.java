/*
 * Maps each target server to a base URL ending in a slash, to which the endpoint paths are
 * appended.
 */
package jp.quatenex.android.common.login.api;

public enum ServerType {
    ALPHA ("http://ssl.alpha.example/"),
    BETA ("http://203.0.113.10/"), REAL ("https://ssl.quatenex.jp/");

    String server;

    ServerType(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

}
