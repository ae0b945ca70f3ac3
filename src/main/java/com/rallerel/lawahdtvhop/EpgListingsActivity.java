/*
 * Loads one channel's listings from the player API with Volley, filters them to an archive window
 * and today, and shows them in a list; clicking a row may open a timeshift stream in the movie
 * player. onCreate reads the channel id, archive length in hours and logo from the intent.
 * loadListings then fills two parallel vectors whose indices must stay in step: listings for the
 * adapter, and listingData with each kept raw entry. playArchive reads the clicked row's raw entry
 * for the exact server-zone start and end.
 */
package com.rallerel.lawahdtvhop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rallerel.lawahdtvhop.Adapter.EpgArrayAdapter;
import com.rallerel.lawahdtvhop.Models.M3uShortEpg;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The listings of channel "chid" from the player API (action get_simple_data_table) that end
 * within the last "duration" hours (the archive) or later today, under the channel "logo".
 * A click on a listing that started within the archive plays it through the player API's
 * timeshift link. BACK returns to the live screen, which retunes on the result.
 */
public class EpgListingsActivity extends AppCompatActivity {
    static final String TAG = "EpgListingsActivity";

    Vector<M3uShortEpg> listings = new Vector<M3uShortEpg>();
    /** The player API's entry of each listing, for its start and end in the server's zone. */
    Vector<JSONObject> listingData = new Vector<JSONObject>();
    String channelId, logo;
    /**
     * In hours. It is 0 when the intent has none, which shrinks the window to the present day and
     * lets no archive listing play.
     */
    int duration;
    EpgArrayAdapter epgArrayAdapter;
    TextView statusView;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_listings);

        channelId = getIntent().getStringExtra("chid");
        duration = getIntent().getIntExtra("duration", 0);
        logo = getIntent().getStringExtra("logo");

        // A failure while loading the logo is only printed, and the layout's default image stays.
        try {
            if (logo != null && !logo.isEmpty()) {
                Picasso.with(this).load(logo).into((ImageView) findViewById(R.id.epg_channel_logo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        statusView = findViewById(R.id.epg_listings_status);
        ListView listView = findViewById(R.id.epg_listings_list);
        epgArrayAdapter = new EpgArrayAdapter(listings, this);
        listView.setAdapter(epgArrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both vectors, which only works because loadListings adds to
                // them together.
                playArchive(listings.get(position), listingData.get(position));
            }
        });

        String url = Constants.ServerName + Constants.playerApiURL + "?username=" + Constants.ServerUserName + "&password=" + Constants.ServerPassword + "&action=get_simple_data_table&stream_id=" + channelId;
        loadListings(url, duration);
    }

    private void loadListings(String url, final int duration) {
        // A new queue is made per load; onCreate calls this once.
        requestQueue = Volley.newRequestQueue(this);
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray data = new JSONObject(response).getJSONArray("epg_listings");
                            SimpleDateFormat dayFormat = new SimpleDateFormat(XExoPlayerM3UActivity.TODAY_DATE_FORMAT);
                            ZoneId euZoneId = ZoneId.of(Constants.timeZoneIs);
                            ZoneId homeZoneId = ZoneId.of(TimeZone.getDefault().getID());
                            DateTimeFormatter finalFormatter = DateTimeFormatter.ofPattern(XExoPlayerM3UActivity.EPG_TIME_FORMAT);
                            DateTimeFormatter formatterTodayDate = DateTimeFormatter.ofPattern(XExoPlayerM3UActivity.TODAY_DATE_FORMAT);
                            Calendar now = Calendar.getInstance();
                            Calendar from = (Calendar) now.clone();
                            // from is the start of the archive window: with a duration of 48 and
                            // now at Wednesday 10:00, it is Monday 10:00.
                            from.add(Calendar.HOUR_OF_DAY, -duration);

                            // A listing is kept when it ends after the window's start and starts
                            // or ends on one of the window's days (the first one that matches).
                            listings.clear();
                            listingData.clear();
                            for (int idx = 0; idx < data.length(); idx++) {
                                M3uShortEpg shortEpg = null;
                                Calendar day = (Calendar) from.clone();
                                // Days are tried from the window's first day up to today; in the
                                // example above that is Monday, Tuesday and Wednesday, each at
                                // 10:00. fromJSON gets from as its cutoff, so a listing must end
                                // after Monday 10:00 and start or end on one of those days. A
                                // listing that starts and ends only on a later day is dropped.
                                while (shortEpg == null && !day.after(now)) {
                                    shortEpg = M3uShortEpg.fromJSON(data.getJSONObject(idx), euZoneId, homeZoneId, from, finalFormatter, dayFormat.format(day.getTime()), formatterTodayDate);
                                    day.add(Calendar.DAY_OF_MONTH, 1);
                                }
                                if (shortEpg != null) {
                                    listings.add(shortEpg);
                                    // The raw entry is stored at the same index as its listing.
                                    listingData.add(data.getJSONObject(idx));
                                }
                            }
                            epgArrayAdapter.notifyDataSetChanged();
                            // The status line shows only when no listing was kept, hiding again
                            // after a later successful load.
                            statusView.setVisibility(listings.isEmpty() ? View.VISIBLE : View.GONE);
                            Log.d(TAG, "onResponse: " + listings.size() + " listings");
                        } catch (Exception e) {
                            e.printStackTrace();
                            statusView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error);
                // A network error also shows the status line, leaving any earlier list in place.
                statusView.setVisibility(View.VISIBLE);
            }
        });
        // Caching is off, so each visit fetches the current listings.
        strReq.setShouldCache(false);
        requestQueue.add(strReq);
    }

    /**
     * Opens the player on the timeshift link /timeshift/user/pass/minutes/yyyy-MM-dd:HH-mm/id.ts
     * (start in the server's zone) when the listing has started within the last "duration"
     * hours; other listings can't be played.
     */
    private void playArchive(M3uShortEpg listing, JSONObject entry) {
        try {
            ZoneId serverZone = ZoneId.of(Constants.timeZoneIs);
            // Start and end are parsed again from the raw entry because the listing holds only
            // device-zone clock times.
            ZonedDateTime start = LocalDateTime.parse(entry.getString("start"), M3uShortEpg.SERVER_FORMAT).atZone(serverZone);
            ZonedDateTime end = LocalDateTime.parse(entry.getString("end"), M3uShortEpg.SERVER_FORMAT).atZone(serverZone);
            long now = Calendar.getInstance().getTimeInMillis(), startMillis = start.toInstant().toEpochMilli();
            // Rejects listings that haven't started yet and those that started before the window.
            // The long literal keeps the product from overflowing int: 720 hours gives
            // 2,592,000,000 ms.
            if (startMillis > now || startMillis < now - duration * 3600000L) {
                Log.d(TAG, "playArchive: outside the archive " + entry.getString("start"));
                return;
            }
            // The minutes cover the whole programme, so 20:00 to 21:30 gives 90. The start is
            // written in the server's zone, so a 20:05 start ends in ":20-05".
            String url = Constants.ServerName + "/timeshift/" + Constants.ServerUserName + "/" + Constants.ServerPassword + "/"
                    + Duration.between(start, end).toMinutes() + "/" + start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")) + "/" + channelId + ".ts";
            Intent intent = new Intent(this, IjkMoviesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("description", listing.getDescription());
            intent.putExtra("logo", logo);
            intent.putExtra("name", listing.getTitle());
            startActivity(intent);
        } catch (Exception e) {
            // A bad entry or parse failure means no player opens.
            e.printStackTrace();
        }
    }
}
