package com.rallerel.lawahdtvhop.Models;

/**
 * A portal the box connects to: its address, the MAC it presents and, when the portal asks for
 * them, the login and password.
 */
public class Server {
    public int id;
    public String name;
    public String host;
    public String mac;
    public String username = "";
    public String password = "";
    public boolean active;

    public Server(int id, String host, String mac) {
        this(id, host, host, mac);
    }

    public Server(int id, String name, String host, String mac) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.mac = mac;
    }

    public String getHost() {
        return host;
    }

    public String getMac() {
        return mac;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void clearCredential() {
        username = "";
        password = "";
    }

    /**
     * True when a login is set, so a portal that answers "authorisation needed" is sent it.
     */
    public boolean isCredetialUsed() {
        return username != null && !username.isEmpty();
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
