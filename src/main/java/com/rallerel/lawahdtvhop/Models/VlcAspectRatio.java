package com.rallerel.lawahdtvhop.Models;

/**
 * An aspect ratio offered in the VLC player, such as "16:9"; the label is what libVLC is given.
 */
public class VlcAspectRatio {
    private final String sizeName;

    public VlcAspectRatio(String sizeName) {
        this.sizeName = sizeName;
    }

    public String getSizeName() {
        return sizeName;
    }
}
