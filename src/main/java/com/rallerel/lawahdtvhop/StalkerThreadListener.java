package com.rallerel.lawahdtvhop;

/**
 * Told when a portal connection starts and when it has finished (whatever its outcome).
 */
public interface StalkerThreadListener {
    void setConnecting(boolean connecting);
}
