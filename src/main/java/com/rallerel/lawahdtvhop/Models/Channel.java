package com.rallerel.lawahdtvhop.Models;

import java.util.HashMap;

/**
 * A live channel of the portal, kept in static look-ups by number and by name. A new connection
 * empties them.
 */
public class Channel {
    static HashMap<String, Channel> numberMap = new HashMap<String, Channel>();
    static HashMap<String, Channel> nameMap = new HashMap<String, Channel>();

    /**
     * Forgets the look-up by number.
     */
    public static void clear() {
        numberMap.clear();
    }

    /**
     * Forgets every channel.
     */
    public static void clearAll() {
        numberMap.clear();
        nameMap.clear();
    }
}
