package com.rallerel.lawahdtvhop;

/**
 * The programme guide slot a live channel carries.
 */
public class ChannelEPG {
}
