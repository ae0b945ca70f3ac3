package com.rallerel.lawahdtvhop;

import com.rallerel.lawahdtvhop.Models.Server;

/**
 * The portal session every screen shares: the server connected to and the session token.
 */
public class StalkerThread {
    static Server activeServer;
    static volatile String auth;

    /**
     * A new server starts a new session, so the old token is dropped.
     */
    public static void setServer(Server server) {
        activeServer = server;
        auth = null;
    }

    public static Server getActiveServer() {
        return activeServer;
    }

    public static String getMac() {
        return activeServer == null ? null : activeServer.getMac();
    }

    public static String getHost() {
        return activeServer == null ? null : activeServer.getHost();
    }

    public static String getAuth() {
        return auth;
    }

    public static void setAuth(String token) {
        auth = token;
    }
}
