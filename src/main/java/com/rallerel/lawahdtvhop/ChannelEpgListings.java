package com.rallerel.lawahdtvhop;

/**
 * One listing of a channel's programme guide, as ChannelManager1 keeps them.
 */
public class ChannelEpgListings {
}
