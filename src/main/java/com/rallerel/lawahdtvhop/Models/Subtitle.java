package com.rallerel.lawahdtvhop.Models;

/**
 * A libVLC subtitle (SPU) track: the id the player selects it by and the name the dialog shows.
 */
public class Subtitle {
    private final int subId;
    private final String subName;

    public Subtitle(int subId, String subName) {
        this.subId = subId;
        this.subName = subName;
    }

    public int getSubId() {
        return subId;
    }

    public String getSubName() {
        return subName;
    }
}
