package com.rallerel.lawahdtvhop.Models;

/**
 * One episode row of the players' m3u episode lists, which show the episode number.
 */
public class EpisodeChannels {
    private final String episodeNum;

    public EpisodeChannels(String episodeNum) {
        this.episodeNum = episodeNum;
    }

    public String getEpisodeNum() {
        return episodeNum;
    }
}
