package com.rallerel.lawahdtvhop;

import com.rallerel.lawahdtvhop.Models.Server;

/**
 * Asked to connect to a portal.
 */
public interface ServerConnectListener {
    void onConnecting(Server server);
}
