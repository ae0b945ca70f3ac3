// Stand-in for ijkplayer's IjkTrackInfo: one track of the media the stand-in IjkMediaPlayer opened.
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo implements ITrackInfo {
    private final int trackType;
    private final String language;

    public IjkTrackInfo(int trackType, String language) {
        this.trackType = trackType;
        this.language = language;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    /** "und" when the language is not known, as ijkplayer does. */
    @Override
    public String getLanguage() {
        return language == null || language.isEmpty() ? "und" : language;
    }

    @Override
    public String getInfoInline() {
        String type = trackType == MEDIA_TRACK_TYPE_VIDEO ? "VIDEO" : trackType == MEDIA_TRACK_TYPE_AUDIO ? "AUDIO" : "TIMEDTEXT";
        return type + ", " + getLanguage();
    }
}
