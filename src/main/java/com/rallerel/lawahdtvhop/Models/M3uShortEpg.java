package com.rallerel.lawahdtvhop.Models;

import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/**
 * One listing of the player API's get_short_epg, with its start and end as clock times in the
 * device's zone.
 */
public class M3uShortEpg {
    private static final String TAG = "M3uShortEpg";
    public static final DateTimeFormatter SERVER_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final String title;
    private final String description;
    private final String startTime;
    private final String endTime;

    private M3uShortEpg(String title, String description, String startTime, String endTime) {
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * "start" and "end" are "yyyy-MM-dd HH:mm:ss" in the server's zone and are moved to the home
     * zone, then formatted with timeFormatter. "title" and "description" come base64-encoded, as
     * the player API sends them. Returns null for a listing that has ended by now, one that
     * neither starts nor ends on todayDate (formatted with dateFormatter), or one that can't be
     * read.
     */
    public static M3uShortEpg fromJSON(JSONObject json, ZoneId serverZone, ZoneId homeZone, Calendar now, DateTimeFormatter timeFormatter, String todayDate, DateTimeFormatter dateFormatter) {
        try {
            ZonedDateTime start = LocalDateTime.parse(json.getString("start"), SERVER_FORMAT).atZone(serverZone).withZoneSameInstant(homeZone);
            ZonedDateTime end = LocalDateTime.parse(json.getString("end"), SERVER_FORMAT).atZone(serverZone).withZoneSameInstant(homeZone);
            if (end.toInstant().toEpochMilli() <= now.getTimeInMillis()) {
                return null;
            }
            if (!todayDate.equals(start.format(dateFormatter)) && !todayDate.equals(end.format(dateFormatter))) {
                return null;
            }
            return new M3uShortEpg(decode(json.optString("title")), decode(json.optString("description")), start.format(timeFormatter), end.format(timeFormatter));
        } catch (Exception e) {
            Log.d(TAG, "fromJSON: " + e);
            return null;
        }
    }

    private static String decode(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
