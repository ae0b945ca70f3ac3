package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.util.Log;

import com.rallerel.lawahdtvhop.Models.SeriesChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The portal's (Stalker-style) requests: `<portal origin><ajax loader>?type=..&action=..`, the MAC
 * in a cookie and the session token as a bearer. Answers are JSON {"js": ...}. Each call leaves
 * getLastError(): 0 when it worked, the HTTP status when the portal refused it, 1 when the account
 * has expired, -1 when no usable answer came.
 */
public class StalkerProtocol {
    static final String TAG = "StalkerProtocol";
    static String ajaxLoader = "";
    static volatile int lastError = 0;

    public static void setAjaxLoader(String path) {
        ajaxLoader = path == null ? "" : path;
    }

    public static String getAjaxLoader() {
        return ajaxLoader;
    }

    public static int getLastError() {
        return lastError;
    }

    /**
     * Sends one request and returns the "js" value of the answer, or null (lastError says why).
     */
    static Object request(String mac, String host, String auth, String query) {
        try {
            if (!host.startsWith("http://") && !host.startsWith("https://")) {
                host = "http://" + host;
            }
            URL portal = new URL(host);
            String url = portal.getProtocol() + "://" + portal.getAuthority() + ajaxLoader + "?" + query + "&JsHttpRequest=1-xml";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Cookie", "mac=" + URLEncoder.encode(mac, "UTF-8") + "; stb_lang=en; timezone="
                    + URLEncoder.encode(TimeZone.getDefault().getID(), "UTF-8"));
            if (auth != null) {
                headers.put("Authorization", "Bearer " + auth);
            }
            JSONParser parser = new JSONParser();
            String answer = parser.getResponse(url, headers);
            if (parser.getStatusCode() != 200) {
                Log.d(TAG, "request: " + query + " answered " + parser.getStatusCode());
                lastError = parser.getStatusCode();
                return null;
            }
            Object js = new JSONObject(answer).opt("js");
            lastError = js == null ? -1 : 0;
            return js;
        } catch (Exception e) {
            Log.d(TAG, "request: " + query + " " + e);
            lastError = -1;
            return null;
        }
    }

    static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The box serial the portal knows it by: the first 13 hex digits of the MD5 of the (encoded)
     * MAC.
     */
    public static String generateSerial(String mac) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest(mac.getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b));
            }
            return hex.substring(0, 13);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Handshake: a new session token, or null.
     */
    public static String getBearer(String mac, String host) {
        Object js = request(mac, host, null, "type=stb&action=handshake&token=&prehash=0");
        if (js instanceof JSONObject && ((JSONObject) js).optString("token").length() > 0) {
            return ((JSONObject) js).optString("token");
        }
        if (lastError == 0) lastError = -1;
        return null;
    }

    /**
     * The account's profile. Returns its status (0 active, 1 expired, 2 needs login / not active)
     * and keeps it in Constants.stalkerProtocolStatus; -1 when no profile came.
     */
    public static int getProfiles(String mac, String host, String token, Context context) {
        String version = Constants.softwareVersion;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.d(TAG, "getProfiles: no version " + e);
        }
        Object js = request(mac, host, token, "type=stb&action=get_profile&hd=1&ver=" + enc(version)
                + "&sn=" + generateSerial(enc(mac)));
        if (!(js instanceof JSONObject)) {
            if (lastError == 0) lastError = -1;
            return -1;
        }
        JSONObject profile = (JSONObject) js;
        int status = profile.optInt("status", -1);
        Constants.stalkerProtocolStatus = status;
        Constants.subExpiryDate = profile.optString("expire_billing_date", null);
        if (status == 1) {
            lastError = 1;
        }
        return status;
    }

    /**
     * Login with the portal account's user and password; true when the portal accepts them.
     */
    public static boolean doAuth(String mac, String host, String token, String user, String pass) {
        Object js = request(mac, host, token, "type=stb&action=do_auth&login=" + enc(user) + "&password=" + enc(pass));
        return Boolean.TRUE.equals(js);
    }

    static JSONArray list(Object js) {
        if (js instanceof JSONArray) return (JSONArray) js;
        if (js instanceof JSONObject) return ((JSONObject) js).optJSONArray("data");
        return null;
    }

    public static Vector<VodCategory> getVodCategories(String mac, String host, String auth) {
        return categories("vod", mac, host, auth);
    }

    public static Vector<VodCategory> getSeriesCategories(String mac, String host, String auth) {
        return categories("series", mac, host, auth);
    }

    static Vector<VodCategory> categories(String type, String mac, String host, String auth) {
        Vector<VodCategory> categories = new Vector<VodCategory>();
        JSONArray items = list(request(mac, host, auth, "type=" + type + "&action=get_categories"));
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                categories.add(VodCategory.fromJSON(items.optJSONObject(i)));
            }
        }
        return categories;
    }

    /**
     * Sets Constants.hasTvSeries: whether the portal has series categories.
     */
    public static void testTvSeriesCategory(String mac, String host, String auth) {
        Vector<VodCategory> categories = getSeriesCategories(mac, host, auth);
        Constants.hasTvSeries = lastError == 0 && !categories.isEmpty();
    }

    /**
     * Loads pages start..end-1 (counted from 0) of a category's movies. They are added to the
     * category, which takes the portal's total and page size, and returned; null when the first
     * page fails.
     */
    public static Vector<VodChannel> getMoviesOfCat(String mac, String host, String auth, VodCategory cat, int start, int end) {
        Vector<VodChannel> movies = null;
        for (int page = start; page < end; page++) {
            Object js = request(mac, host, auth, "type=vod&action=get_ordered_list&category=" + enc(cat.getId())
                    + "&p=" + (page + 1) + "&sortby=added&fav=0");
            JSONArray items = list(js);
            if (items == null) break;
            if (movies == null) movies = new Vector<VodChannel>();
            if (js instanceof JSONObject) {
                cat.totalItems = ((JSONObject) js).optInt("total_items");
                cat.maxPageItems = Math.max(1, ((JSONObject) js).optInt("max_page_items", 1));
            }
            for (int i = 0; i < items.length(); i++) {
                movies.add(VodChannel.fromJSON(items.optJSONObject(i)));
            }
            if (items.length() == 0) break;
        }
        if (movies != null) {
            cat.getVodChannels().addAll(movies);
        }
        return movies;
    }

    /**
     * One page (counted from 0) of a series category; an empty list past the last page.
     */
    public static Vector<SeriesChannel> getSeriesOfCat(String mac, String host, String auth, String categoryId, int page) {
        Vector<SeriesChannel> series = new Vector<SeriesChannel>();
        JSONArray items = list(request(mac, host, auth, "type=series&action=get_ordered_list&category=" + enc(categoryId)
                + "&p=" + (page + 1) + "&sortby=added"));
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                series.add(SeriesChannel.fromJSON(items.optJSONObject(i)));
            }
        }
        return series;
    }

    /**
     * The seasons of a series, each with its cmd and episode numbers.
     */
    public static Vector<SeriesFile> getSeriesSeasons(String mac, String host, String auth, SeriesChannel channel) {
        Vector<SeriesFile> seasons = new Vector<SeriesFile>();
        JSONArray items = list(request(mac, host, auth, "type=series&action=get_ordered_list&movie_id=" + enc(channel.getSeries_id()) + "&p=1"));
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                seasons.add(SeriesFile.fromJSON(items.optJSONObject(i)));
            }
        }
        return seasons;
    }

    /**
     * The id of the file of one episode of a series season, or "" when the portal has none.
     */
    public static String getPlayerVodFiles(String mac, String host, String auth, String catId, int chId, int page, String seasonId, String episodeId) {
        JSONArray items = list(request(mac, host, auth, "type=series&action=get_ordered_list&movie_id=" + chId
                + "&season_id=" + enc(seasonId) + "&episode_id=" + enc(episodeId) + "&category=" + enc(catId) + "&p=" + page));
        if (items != null && items.length() > 0) {
            return items.optJSONObject(0).optString("id");
        }
        return "";
    }

    /**
     * create_link: the playable address for a cmd (and episode number), without the portal's
     * player prefix ("ffmpeg http://..."); "" when there is none.
     */
    public static String createVodTmpUrl(String mac, String host, String auth, String cmd, String series, String forcedStorage) {
        return createLink("vod", mac, host, auth, cmd, series, forcedStorage);
    }

    public static String createSeriesTmpUrl(String mac, String host, String auth, String cmd, String series, String forcedStorage) {
        return createLink("series", mac, host, auth, cmd, series, forcedStorage);
    }

    static String createLink(String type, String mac, String host, String auth, String cmd, String series, String forcedStorage) {
        Object js = request(mac, host, auth, "type=" + type + "&action=create_link&cmd=" + enc(cmd) + "&series=" + enc(series)
                + "&forced_storage=" + enc(forcedStorage) + "&disable_ad=0&download=0");
        if (!(js instanceof JSONObject)) return "";
        String link = ((JSONObject) js).optString("cmd").trim();
        int space = link.indexOf(' ');
        return space >= 0 ? link.substring(space + 1).trim() : link;
    }

    /**
     * Polls the watchdog: the first waiting message goes to Constants.deviceMessage /
     * deviceEventId, and deviceMessageStatus holds how many wait ("0" none).
     */
    public static void getWatchDogInfo(String mac, String host, String auth) {
        Object js = request(mac, host, auth, "type=watchdog&action=get_events&init=0&cur_play_type=0&event_active_id=0");
        if (!(js instanceof JSONObject)) return;
        JSONObject data = ((JSONObject) js).optJSONObject("data");
        if (data == null) return;
        Constants.deviceMessageStatus = data.optString("msgs", "0");
        Constants.deviceEventId = data.optString("id", "");
        Constants.deviceMessage = data.optString("msg", "");
    }

    /**
     * Confirms that the message of an event was shown.
     */
    public static void sendWatchDogInfo(String mac, String host, String auth, String eventId) {
        request(mac, host, auth, "type=watchdog&action=confirm_event&event_active_id=" + enc(eventId));
    }

    /**
     * Stores the favourite live channels (comma-separated ids) on the portal.
     */
    public static void sendFavChannels(String mac, String host, String auth, String favChannels) {
        request(mac, host, auth, "type=itv&action=set_fav&fav_ch=" + enc(favChannels));
    }

    public static void setVodPlayLog(String mac, String host, String auth, String contentId, String url) {
        request(mac, host, auth, "type=stb&action=log&real_action=play&param=" + enc(url) + "&content_id=" + enc(contentId) + "&tmp_type=2");
    }

    public static void setTvStopLog(String mac, String host, String auth) {
        request(mac, host, auth, "type=stb&action=log&real_action=stop&param=&content_id=&tmp_type=2");
    }

    /**
     * Label for a live picture of this width.
     */
    public static String getChannelQuality(int width) {
        if (width >= 3840) return "4K";
        if (width >= 1920) return "FHD";
        if (width >= 1280) return "HD";
        return "SD";
    }

    /**
     * Which quality badges a movie picture of this width lights: "4k", "fullhd", "hd" or "white"
     * (none).
     */
    public static String getVodQuality(int width) {
        if (width >= 3840) return "4k";
        if (width >= 1920) return "fullhd";
        if (width >= 1280) return "hd";
        return "white";
    }
}
