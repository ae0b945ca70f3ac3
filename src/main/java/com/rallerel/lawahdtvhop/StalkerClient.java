package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.util.Log;

import com.rallerel.lawahdtvhop.Models.LiveCategory;
import com.rallerel.lawahdtvhop.Models.LiveChannels;
import com.rallerel.lawahdtvhop.Models.Server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Connects to the portal of StalkerThread's server: handshake, profile, login when the portal asks
 * for it and the server has one, and the series check. When the session is up it loads the live
 * categories and channels from the player API into ChannelManager1. The listener is told
 * setConnecting(false) at the end; StalkerProtocol.getLastError() and
 * Constants.stalkerProtocolStatus tell how it went.
 */
public class StalkerClient extends Thread {
    static final String TAG = "StalkerClient";
    Context context;
    StalkerThreadListener listener;

    public StalkerClient(Context context, StalkerThreadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (connect()) {
                loadLiveChannels();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.setConnecting(false);
    }

    boolean connect() {
        if (!login(context)) {
            return false;
        }
        StalkerProtocol.testTvSeriesCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
        return StalkerProtocol.getLastError() == 0;
    }

    /**
     * Opens a session on StalkerThread's server: handshake, profile, and the login when the portal
     * asks for it and the server has one. True when the profile is active.
     */
    static boolean login(Context context) {
        Server server = StalkerThread.getActiveServer();
        String mac = StalkerThread.getMac();
        String host = StalkerThread.getHost();
        String token = StalkerProtocol.getBearer(mac, host);
        StalkerThread.setAuth(token);
        if (token == null) {
            Log.d(TAG, "login: no token, error " + StalkerProtocol.getLastError());
            return false;
        }
        int result = StalkerProtocol.getProfiles(mac, host, token, context);
        //if auth failed try login with username / password
        if (result == 2 && server.isCredetialUsed()) {
            if (StalkerProtocol.doAuth(mac, host, token, server.getUsername(), server.getPassword())) {
                result = StalkerProtocol.getProfiles(mac, host, token, context);
            }
        }
        Log.d(TAG, "login: profile status " + result + " error " + StalkerProtocol.getLastError());
        return result == 0;
    }

    String playerApi(String action) throws Exception {
        String url = Constants.ServerName + Constants.playerApiURL + "?username=" + URLEncoder.encode(Constants.ServerUserName, "UTF-8")
                + "&password=" + URLEncoder.encode(Constants.ServerPassword, "UTF-8") + "&action=" + action;
        JSONParser parser = new JSONParser();
        String answer = parser.getResponse(url, null);
        if (parser.getStatusCode() != 200) {
            throw new Exception("player API " + action + " answered " + parser.getStatusCode());
        }
        return answer;
    }

    /**
     * Fills ChannelManager1 with the live categories and channels of the player API line.
     */
    void loadLiveChannels() {
        try {
            JSONArray categories = new JSONArray(playerApi("get_live_categories"));
            JSONArray streams = new JSONArray(playerApi("get_live_streams"));
            ChannelManager1.clearAll();
            LiveChannels.channelMap.clear();
            LiveChannels.m3uNumberMap.clear();
            HashMap<String, LiveCategory> byId = new HashMap<String, LiveCategory>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject cat = categories.getJSONObject(i);
                LiveCategory category = new LiveCategory(cat.optString("category_name"));
                byId.put(cat.optString("category_id"), category);
                ChannelManager1.liveCategories.add(category);
            }
            for (int i = 0; i < streams.length(); i++) {
                JSONObject st = streams.getJSONObject(i);
                LiveChannels channel = new LiveChannels(st.optString("num"), st.optString("name"), st.optString("stream_id"),
                        st.optString("stream_icon"), st.optString("tv_archive", "0"), st.optString("tv_archive_duration", "0"));
                ChannelManager1.updateChannels(channel);
                LiveChannels.channelMap.put(channel.getName(), channel);
                LiveChannels.m3uNumberMap.put(channel.getNum(), channel);
                LiveCategory category = byId.get(st.optString("category_id"));
                if (category != null) {
                    category.getChannels().add(channel);
                }
            }
            Log.d(TAG, "loadLiveChannels: " + categories.length() + " categories, " + streams.length() + " channels");
        } catch (Exception e) {
            Log.d(TAG, "loadLiveChannels: " + e);
        }
    }
}
