/*
 * Checks that M3uShortEpg.fromJSON shifts a listing's start and end from the server zone (UTC) to
 * the box zone (Europe/Berlin) and formats them as HH:mm. It also checks that a listing which has
 * already ended, measured against a fixed clock, yields null.
 */
package com.rallerel.lawahdtvhop.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A short EPG listing is moved from the server's zone to the box's, and a finished one is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class M3uShortEpgTest {
    /**
     * Builds a listing from start and end texts, with "now" fixed at 12:00 UTC on 2024-01-15, so
     * whether the listing has ended depends only on the times given.
     */
    private M3uShortEpg parse(String start, String end) throws Exception {
        JSONObject json = new JSONObject().put("title", "TmV3cw==").put("description", "").put("start", start).put("end", end);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.set(2024, Calendar.JANUARY, 15, 12, 0, 0);
        return M3uShortEpg.fromJSON(json, ZoneId.of("UTC"), ZoneId.of("Europe/Berlin"), now,
                DateTimeFormatter.ofPattern("HH:mm"), "2024-01-15", DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }

    @Test
    public void listingIsInTheBoxZoneAndEndedOneIsDropped() throws Exception {
        // Berlin is UTC+1 in January, so 11:30 and 12:30 UTC must become 12:30 and 13:30.
        M3uShortEpg current = parse("2024-01-15 11:30:00", "2024-01-15 12:30:00");
        assertEquals("News", current.getTitle());
        assertEquals("12:30", current.getStartTime());
        assertEquals("13:30", current.getEndTime());
        // This listing ended at 11:00 UTC, before the fixed 12:00, so null is expected.
        assertNull(parse("2024-01-15 10:00:00", "2024-01-15 11:00:00"));
    }
}
