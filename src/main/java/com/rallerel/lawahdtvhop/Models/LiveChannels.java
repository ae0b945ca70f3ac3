package com.rallerel.lawahdtvhop.Models;

import com.rallerel.lawahdtvhop.ChannelEPG;

import java.util.HashMap;

/**
 * A live channel of the player API. The live screen shows the programme now on and its progress,
 * which its EPG loaders set here.
 */
public class LiveChannels {
    /**
     * Every loaded channel by name; favourites are stored by name and resolved back through it.
     */
    public static HashMap<String, LiveChannels> channelMap = new HashMap<String, LiveChannels>();
    /**
     * Every loaded channel by its number, for tuning by the digits typed on the remote.
     */
    public static HashMap<String, LiveChannels> m3uNumberMap = new HashMap<String, LiveChannels>();

    public ChannelEPG epg;

    private final String num;
    private final String name;
    private final String streamId;
    private final String streamIcon;
    private final String tvArchive;
    private final String tvArchiveDuration;
    private String currentProgram = "";
    private int curProgramProgress;

    /**
     * tvArchive is "0" when the channel has no catch-up; tvArchiveDuration is its length in days.
     */
    public LiveChannels(String num, String name, String streamId, String streamIcon, String tvArchive, String tvArchiveDuration) {
        this.num = num;
        this.name = name;
        this.streamId = streamId;
        this.streamIcon = streamIcon;
        this.tvArchive = tvArchive;
        this.tvArchiveDuration = tvArchiveDuration;
    }

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public String getTvArchive() {
        return tvArchive;
    }

    public String getTvArchiveDuration() {
        return tvArchiveDuration;
    }

    public String getCurrentProgram() {
        return currentProgram;
    }

    public void setCurrentProgram(String currentProgram) {
        this.currentProgram = currentProgram;
    }

    public int getCurProgramProgress() {
        return curProgramProgress;
    }

    public void setCurProgramProgress(int curProgramProgress) {
        this.curProgramProgress = curProgramProgress;
    }
}
