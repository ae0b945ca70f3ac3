package com.rallerel.lawahdtvhop;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The listings of channel "chid" from the player API (action get_simple_data_table) that end
 * within the last "duration" hours (the archive) or later today, under the channel "logo".
 * BACK returns to the live screen, which retunes on the result.
 */
public class EpgListingsActivity extends AppCompatActivity {
    static final String TAG = "EpgListingsActivity";

    Vector<M3uShortEpg> listings = new Vector<M3uShortEpg>();
    EpgArrayAdapter epgArrayAdapter;
    TextView statusView;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_listings);

        String channelId = getIntent().getStringExtra("chid");
        int duration = getIntent().getIntExtra("duration", 0);
        String logo = getIntent().getStringExtra("logo");

        try {
            if (logo != null && !logo.isEmpty()) {
                Picasso.with(this).load(logo).into((ImageView) findViewById(R.id.epg_channel_logo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        statusView = (TextView) findViewById(R.id.epg_listings_status);
        ListView listView = (ListView) findViewById(R.id.epg_listings_list);
        epgArrayAdapter = new EpgArrayAdapter(listings, this);
        listView.setAdapter(epgArrayAdapter);

        String url = Constants.ServerName + Constants.playerApiURL + "?username=" + Constants.ServerUserName + "&password=" + Constants.ServerPassword + "&action=get_simple_data_table&stream_id=" + channelId;
        loadListings(url, duration);
    }

    private void loadListings(String url, final int duration) {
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
                            from.add(Calendar.HOUR_OF_DAY, -duration);

                            // A listing is kept when it ends after the window's start and starts
                            // or ends on one of the window's days (the first one that matches).
                            listings.clear();
                            for (int idx = 0; idx < data.length(); idx++) {
                                M3uShortEpg shortEpg = null;
                                Calendar day = (Calendar) from.clone();
                                while (shortEpg == null && !day.after(now)) {
                                    shortEpg = M3uShortEpg.fromJSON(data.getJSONObject(idx), euZoneId, homeZoneId, from, finalFormatter, dayFormat.format(day.getTime()), formatterTodayDate);
                                    day.add(Calendar.DAY_OF_MONTH, 1);
                                }
                                if (shortEpg != null) {
                                    listings.add(shortEpg);
                                }
                            }
                            epgArrayAdapter.notifyDataSetChanged();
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
                statusView.setVisibility(View.VISIBLE);
            }
        });
        strReq.setShouldCache(false);
        requestQueue.add(strReq);
    }
}
