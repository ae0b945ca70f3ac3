package com.rallerel.lawahdtvhop.Models;

/**
 * A series of the player API, as held in ChannelManager1's series list. The code reads nothing
 * from it beyond keeping it.
 */
public class TvSeriesChannels {
}
