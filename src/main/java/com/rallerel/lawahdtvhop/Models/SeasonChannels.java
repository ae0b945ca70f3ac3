package com.rallerel.lawahdtvhop.Models;

/**
 * A season of a player API series, kept in ChannelManager1.seasonChannelsHashMap by season id. The
 * code reads nothing from it beyond keeping it.
 */
public class SeasonChannels {
}
