package com.rallerel.lawahdtvhop.Models;

/**
 * A libVLC audio track: the id the player selects it by and the name the dialog shows.
 */
public class AudioTrack {
    private final int audioId;
    private final String audioName;

    public AudioTrack(int audioId, String audioName) {
        this.audioId = audioId;
        this.audioName = audioName;
    }

    public int getAudioId() {
        return audioId;
    }

    public String getAudioName() {
        return audioName;
    }
}
