package com.rallerel.lawahdtvhop;

import android.view.KeyEvent;

/**
 * The app's settings and shared state: every URL it calls (all built from SERVER, the one place
 * that names host and port) and the values the screens hand each other.
 */
public class Constants {

    // The stand-in server on this machine; -Dstandin.port=... moves it.
    public static String SERVER = "http://127.0.0.1:" + System.getProperty("standin.port", "18080");

    /* Backend: registration, backup domain, screen info, updates. */
    public static String baseUrl = SERVER + "/backend/";
    // POST macid/date/time/deviceinfo/orgmacid/status; answers {"blocked","status","current_portal" (portal URL),"portal_name"}.
    public static String sendUserInfoNewURL = "send_user_info";
    // Answers {"url": another backend base URL ending in "/"}.
    public static String backUpUrl = SERVER + "/backend/backup";
    // POST of the device info from the home screen; the answer is only logged.
    public static String sendUserInfo = SERVER + "/backend/device_info";
    // Answers {"email","phone"}.
    public static String splashInfoUrl = SERVER + "/backend/splash_info";
    // Answers {"image1","image2","image3"} (banner image URLs).
    public static String notifyInfoUrl = SERVER + "/backend/notify_info";
    // Answers {"msg"}.
    public static String contactUsUrl = SERVER + "/backend/contact_us";
    // + version; answers "[]" when current, else {"file": APK URL}.
    public static String updateURL = SERVER + "/backend/update?version=";
    public static String updateURLTwo = SERVER + "/backend/update_two?version=";
    public static String menuUpdate = SERVER + "/backend/update?version=";
    // + MAC; answers like updateURL, for one box.
    public static String singleUserUpdateUrl = SERVER + "/backend/update_single?mac=";
    // The promoted apps list.
    public static String popAppListUrl = SERVER + "/backend/pop_apps";

    /* APK files. */
    public static String youtubeApkUrl = SERVER + "/files/youtube.apk";
    public static String getYoutubeApk = SERVER + "/files/youtube.apk";
    public static String kodiApkUrl = SERVER + "/files/kodi.apk";
    public static String videoPrimeApkUrl = SERVER + "/files/videoprime.apk";
    public static String aptoideTvApkUrl = SERVER + "/files/aptoidetv.apk";
    public static String vodStudioApkUrl = SERVER + "/files/vodstudio.apk";
    public static String netflixApkUrl = SERVER + "/files/netflix.apk";
    public static String fastApkUrl = SERVER + "/files/fast.apk";

    /* Location, weather, time zone. */
    // Both answer the public IP as plain text.
    public static String fetchPublicIpFromFirstSource = SERVER + "/ip/first";
    public static String fetchPublicIpFromSecondSource = SERVER + "/ip/second";
    // + IP; answers {"lat","lon"}.
    public static String fetchLogLatUrl = SERVER + "/geo/";
    // + "lat=..&lon=..&APPID=.."; answers the weather JSON.
    public static String weatherURL = SERVER + "/weather?";
    public static String APPID = "lawahd";
    // + "lat,lon&timestamp=..&key=.."; answers {"status":"OK","timeZoneId"}.
    public static String timezoneURL = SERVER + "/timezone?location=";
    public static String GoogleAPIKey = "lawahd";

    /* Player API (live TV and the m3u movie branch). */
    public static String ServerName = SERVER;
    public static String playerApiURL = "/player_api.php";
    // POST username/password/action=get_vod_info/vod_id; answers {"info","movie_data"}.
    public static String vodInfoURL = "/player_api.php";
    // + "/user/pass/stream id".
    public static String baseM3uLink = SERVER + "/live";
    public static String ServerUserName = "lawahd";
    public static String ServerPassword = "lawahd1234";
    // Zone of the player API's EPG times.
    public static String timeZoneIs = "UTC";
    public static String parentPasswordIs = "0000";

    /* Portal state. */
    public static final String STALKER = "stalker";
    public static String checkStalkerOrM3U = STALKER;
    public static String connectedServerName = "";
    public static boolean checkServerAdded = false;
    // -1 unknown, 0 active, 1 expired, 2 inactive (the portal profile's status).
    public static int stalkerProtocolStatus = -1;
    public static boolean hasTvSeries = false;
    public static String subExpiryDate = null;
    public static String deviceEventId = "";
    public static String deviceMessage = "";
    public static String deviceMessageStatus = "";

    /* Device state. */
    public static String softwareVersion = "1.0";
    public static String latitude = null;
    public static String longitude = null;
    public static String weatherObj = null;
    public static int historyLimit = 20;
    public static int selectedAudioTrackIs = 0;
    public static int selectedSubtitleTrackIs = 0;

    /* Remote keys. */
    public static int OKButtonKey = KeyEvent.KEYCODE_DPAD_CENTER;
    public static int OKBtnKey = KeyEvent.KEYCODE_ENTER;
    public static int playCode = KeyEvent.KEYCODE_MEDIA_PLAY;
    public static int pauseCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
    public static int stopCode = KeyEvent.KEYCODE_MEDIA_STOP;
    public static int nextProgram = KeyEvent.KEYCODE_MEDIA_NEXT;
    public static int prevProgram = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    public static int fastForward = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    public static int fastRewind = KeyEvent.KEYCODE_MEDIA_REWIND;
    public static int infoCode = KeyEvent.KEYCODE_INFO;
    public static int epgCode = KeyEvent.KEYCODE_GUIDE;
    public static int favoriteCode = KeyEvent.KEYCODE_BOOKMARK;
    public static int redCode = KeyEvent.KEYCODE_PROG_RED;
    public static int greenCode = KeyEvent.KEYCODE_PROG_GREEN;
    public static int yellowCode = KeyEvent.KEYCODE_PROG_YELLOW;
    public static int blueCode = KeyEvent.KEYCODE_PROG_BLUE;
}
