package com.rallerel.lawahdtvhop.Models;

import java.util.HashMap;

/**
 * A movie of the player API; the player asks get_vod_info by its stream id.
 */
public class MovieChannels {
    /**
     * Every loaded movie by stream id; favourites and history are stored by stream id and resolved
     * back through it.
     */
    public static HashMap<String, MovieChannels> vodStreamIdMap = new HashMap<String, MovieChannels>();

    private final String streamId;

    public MovieChannels(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }
}
