/*
 * Shows the detail screen of one TV series and starts playback of an episode picked from its grid.
 * The channel, category and episode file come from static ChannelManager state, not from the
 * intent; only the season number comes from the "seriesnumber" extra. onCreate hides the system
 * bars, paints a background from the channel logo, calls init to bind the views, fills the text
 * fields, rating bar and episode grid, and re-hides the bars whenever they reappear. An episode
 * click stores its position and entry, then getTvSeriesTempLinkTask builds a temporary stream link
 * in the background and passes it to openPlayer, which starts IjkMoviesPlayerActivity.
 */
package com.rallerel.lawahdtvhop;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rallerel.lawahdtvhop.Models.SeriesCateogory;
import com.rallerel.lawahdtvhop.Models.SeriesChannel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class TvSeriesDetailActivity extends AppCompatActivity {
    private static final String TAG = "MoviesVivaDramaDetailAc";
    TextView movieName, age, genre, year, length, director, actors, description, imgRating, imgPubDate;
    RatingBar ratingBar;
    ImageView poster;
    ImageView backButton;
    String cmd;
    Vector<SeriesFile> vivaVodFiles;
    SeriesFile selectedVodFile;
    boolean isSonyTvServer;
    boolean tabletSize;
    RelativeLayout mainBack;
    SeriesChannel vodChannel;
    SeriesCateogory vodCategory;
    SeriesFile seriesFileIs;
    Utils checkUtils;

    GridView grid;
    /**
     * Copy of the episode entries, sent to the player as the "series" extra together with
     * episodePos, the index into it.
     */
    ArrayList<String> seriesEpList = new ArrayList<>();

    /**
     * Entry of the last clicked episode; on tablets it is appended to the player title.
     */
    String seasonEpNo;
    String seasonNumberIs = "";
    String seasonName = "";
    /**
     * Index of the clicked cell, which is the same index in seriesFileIs.series and seriesEpList
     * because seriesEpList is filled from that list in order.
     */
    int episodePos;
    /**
     * Same pattern as Utils.DATE_FORMAT, so the current date formatted here can be parsed by
     * getDaysBetweenDates.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_detail);

        Log.d(TAG, "onCreate: movies viva drama detail actiivty");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = this.getActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Launcher.hideActionBar(this);
        }

        isSonyTvServer = false;
        vivaVodFiles = null;
        selectedVodFile = null;
        // These must be set before the activity starts; vodChannel and seriesFileIs are also used
        // outside any try block further down, so a null here ends onCreate with an exception.
        vodChannel = ChannelManager.getSeriesChannel();
        vodCategory = ChannelManager.getSeriesCat();
        seriesFileIs = ChannelManager.getSeriesFile();
        // Chooses which openPlayer branch runs and so which extras the player receives.
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        try {

            mainBack = findViewById(R.id.top_relative_layout);

            // A null logo URL leaves the layout's own background; an empty one gets the plain
            // settings color.
            if(vodChannel.logoUrl() != null ){
                if(vodChannel.logoUrl().isEmpty())
                    mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
                else{
                    // The logo is decoded at only 3 by 5 pixels, so when set as a background it is
                    // stretched into a coarse wash of the poster's colors.
                    Glide.with(this)
                            .load(vodChannel.logoUrl())
                            .override(3,5)
                            .centerCrop()
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    mainBack.setBackground(resource);
                                }
                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    // Shows the plain color while loading, so the previous
                                    // background does not stay visible; onLoadFailed leaves the
                                    // same color in place.
                                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesDetailActivity.this, R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesDetailActivity.this, R.color.colorSettingBackground));

                                }

                                // Nothing is done on clear, so the last background set stays.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });

                }
            }


        }catch (Exception e){
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        try {
            // init binds every view used below; if it throws, the later setText calls fail on null
            // views.
            init();
        }catch (Exception e){
            e.printStackTrace();
        }

        checkUtils = new Utils();

        backButton = findViewById(R.id.back_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The back button is made visible one second after creation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    backButton.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 1000);

        try {
            Glide.with(this).load(vodChannel.logoUrl()).centerCrop().placeholder(R.drawable.placeholderblue1).into(poster);

            imgRating.setText(vodChannel.getRatingImdb());
            // A literal "null" text shows a fixed label; otherwise getPublishDate turns
            // "yyyy-MM-dd ..." into "dd/MM/yyyy" and getPublishDay turns that into a relative
            // label.
            if(vodChannel.getPubDate().equals("null"))
                imgPubDate.setText("January 1970");
            else
                imgPubDate.setText(getPublishDay(checkUtils.getPublishDate(vodChannel.getPubDate())));
        }catch (Exception e){
            e.printStackTrace();
        }

        movieName.setText(vodChannel.channelName());

        try {
            Log.d(TAG, "onCreateView: " + vodChannel.getRatingImdb());
            // The rating is read as a score out of 10 and halved for the five-star bar: "7.4"
            // gives 3.7 stars. Null, "null", empty and "N/A" give 0. Other text that is not a
            // number throws NumberFormatException, which is caught, and the bar keeps its previous
            // value.
            if (vodChannel.getRatingImdb() != null && !vodChannel.getRatingImdb().equals("null") && !vodChannel.getRatingImdb().isEmpty() ) {

                if(!vodChannel.getRatingImdb().equalsIgnoreCase("N/A")){
                    float rating = Float.parseFloat(vodChannel.getRatingImdb()) / 2;
                    Log.d(TAG, "onCreateView: " + rating);

                    ratingBar.setRating(rating);
                }else{
                    ratingBar.setRating(0);
                }

            }else {
                ratingBar.setRating(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        age.setText("PG - "+vodChannel.getAge());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());
        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());
        grid = findViewById(R.id.episodes_gridview);

        // The adapter uses seriesFileIs.series itself, so the grid and the click handler read the
        // same list by position.
        MyAdapter adapter = new MyAdapter(this,R.layout.series_episode_listitems1,seriesFileIs.series);
        grid.setAdapter(adapter);

        // Give the grid focus
        grid.requestFocus();

        // Keep a copy of the episode list to hand to the player
        seriesEpList.clear();
        // seriesEpList is filled from that list in order, so episodePos also indexes this copy.
        seriesEpList.addAll(seriesFileIs.series);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Allowing the URL to be kept for playing the next one...
                episodePos=position;
                // seasonEpNo and cmd are stored before the task starts because openPlayer reads
                // them from fields, not from its parameters.
                seasonEpNo = seriesFileIs.series.get(position);
                cmd = seriesFileIs.cmd;
                Log.d(TAG, "onItemClick: "+seriesFileIs.series.get(position));
                // The task gets the series command as uri[0] and the episode entry as uri[1].
                new getTvSeriesTempLinkTask().execute(seriesFileIs.cmd,seriesFileIs.series.get(position));
            }
        });

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws. The season number becomes part of the tablet player title and the
        // "seasonNameNumberIs" extra.
        seasonNumberIs = getIntent().getExtras().getString("seriesnumber");
        seasonName = vodChannel.channelName();


        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When either the navigation bar or the status bar becomes visible, the bars are
                // hidden again two seconds later.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Launcher.hideActionBar(TvSeriesDetailActivity.this);
                        }
                    }, 2000);
                }
            }
        });


    }

    /**
     * Expects a date in "d/M/yyyy" form and compares it with today's date in the same form. A
     * difference of 0 days gives "Today", 1 gives "Yesterday", 2 to 7 give "Last Week". Any other
     * count, including negative values for future dates, falls through to a month-and-year label.
     * An unparseable date makes getDaysBetweenDates return 0, so it shows "Today".
     */
    private String getPublishDay(String date){
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String currentDate = sdf.format(calendar.getTime());

        long days = checkUtils.getDaysBetweenDates(date, currentDate);

        if(days == 0)
            return "Today";
        else if(days == 1)
            return "Yesterday";
        else if(days == 2 || days==3 || days==4 || days==5 || days==6 || days==7)
            return "Last Week";
        else
            try {
                // "MMMM yyyy" gives the full month name in the default locale followed by the
                // year; a parse failure here returns "month".
                SimpleDateFormat formatter1 = new SimpleDateFormat("MMMM yyyy");
                Date myDate1 = sdf.parse(date);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(myDate1);

                return formatter1.format(calendar1.getTime());

            }catch (ParseException e){
                e.printStackTrace();
                return "month";
            }
    }

    private void init() {

        movieName = findViewById(R.id.movie_name_is);
        poster = findViewById(R.id.poster);
        ratingBar = findViewById(R.id.rating_bar);
        age = findViewById(R.id.age);
        genre = findViewById(R.id.genre);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        imgRating = findViewById(R.id.img_rating);
        imgPubDate = findViewById(R.id.img_pub_date);
    }

    /**
     * Grid adapter that shows each episode entry's text in one cell, using a ViewHolder kept in
     * the view's tag.
     */
    class MyAdapter extends ArrayAdapter<String> {
        Context myContext;
        List<String> newList;
        LayoutInflater inflater;

        public MyAdapter(Context context, int resource, List<String>
                newList) {
            super(context, resource, newList);
            this.myContext = context;
            this.newList = newList;
            inflater = LayoutInflater.from(myContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup
                parent) {
            ViewHolder holder;
            View itemView;

            // Recycled cells reuse the stored holder, so findViewById runs only when a cell is
            // first inflated.
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflating with a null parent ignores the item root's layout parameters, so the
                // grid's defaults apply.
                itemView = inflater.inflate
                        (R.layout.series_episode_listitems1, null);

                holder.tvSname = itemView.findViewById(R.id.episode_tv);

                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }

            holder.tvSname.setText("" + newList.get(position)
                    .toString());

            return itemView;
        }

    }

    private class ViewHolder
    {
        TextView tvSname;
    }

    /**
     * On tablets the "vodapplayer" preference picks the player; both branches open
     * IjkMoviesPlayerActivity with the series extras, and the title appends the season number and
     * episode entry to the name. Other devices get it with only url, description, logo and name.
     */
    protected void openPlayer(String videoUrl, String videoDesc, String videoLogo, String videoName, int size) {

        if(tabletSize) {
            // The pieces are joined with no separator: name "Show", season "2" and entry "5" give
            // "Show25".
            String nameIs = videoName + seasonNumberIs +seasonEpNo;
            Log.d(TAG, "openPlayer: "+nameIs);
            SharedPreferences sharedPreferences = getSharedPreferences("vodplayerPreferences", MODE_PRIVATE);
            String prefvalue = sharedPreferences.getString("vodapplayer", "vodandroidplayer");

            if(prefvalue.equals("vodexoplayer")) {
                Intent serverVodPlayerIntent = new Intent(this, IjkMoviesPlayerActivity.class);
                serverVodPlayerIntent.putExtra("url", videoUrl);
                serverVodPlayerIntent.putExtra("description", vodChannel.channelDescription());
                serverVodPlayerIntent.putExtra("logo", vodChannel.logoUrl());
                serverVodPlayerIntent.putExtra("name", nameIs);
                serverVodPlayerIntent.putExtra("orgName", videoName);
                serverVodPlayerIntent.putExtra("cmd", cmd);
                // The player gets the clicked index, the full entry list and cmd; the non-tablet
                // branch sends none of these.
                serverVodPlayerIntent.putExtra("epPos", episodePos);
                serverVodPlayerIntent.putStringArrayListExtra("series", seriesEpList);
                serverVodPlayerIntent.putExtra("vodOrSeries", "series");
                serverVodPlayerIntent.putExtra("seasonNameNumberIs", seasonNumberIs);
                startActivityForResult(serverVodPlayerIntent, 1002);
            }else {
                Intent serverVodPlayerIntent = new Intent(this, IjkMoviesPlayerActivity.class);
                serverVodPlayerIntent.putExtra("url", videoUrl);
                serverVodPlayerIntent.putExtra("description", vodChannel.channelDescription());
                serverVodPlayerIntent.putExtra("logo", vodChannel.logoUrl());
                serverVodPlayerIntent.putExtra("name", nameIs);
                serverVodPlayerIntent.putExtra("orgName", videoName);
                serverVodPlayerIntent.putExtra("cmd", cmd);
                serverVodPlayerIntent.putExtra("epPos", episodePos);
                serverVodPlayerIntent.putStringArrayListExtra("series", seriesEpList);
                serverVodPlayerIntent.putExtra("vodOrSeries", "series");
                serverVodPlayerIntent.putExtra("seasonNameNumberIs", seasonNumberIs);
                startActivityForResult(serverVodPlayerIntent, 1002);
            }

        } else {
            // From the background task, description and logo arrive as "n/a", and the name is the
            // series name without season or episode.
            Intent serverVodPlayerIntent = new Intent(this, IjkMoviesPlayerActivity.class);
            serverVodPlayerIntent.putExtra("url", videoUrl);
            serverVodPlayerIntent.putExtra("description", videoDesc);
            serverVodPlayerIntent.putExtra("logo", videoLogo);
            serverVodPlayerIntent.putExtra("name", videoName);
            startActivityForResult(serverVodPlayerIntent, 1002);
        }
    }

    /**
     * Builds the temporary stream URL from StalkerThread's MAC, host and auth, the series command
     * and the episode entry, then calls openPlayer directly from doInBackground. Any exception is
     * only printed, so no player opens; the task's result is always an empty string and
     * onPostExecute does nothing.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            try {

                String seriesTmpUrl = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), uri[0], uri[1], "");
                openPlayer(seriesTmpUrl,"n/a","n/a",seasonName,0);
            }catch (Exception e){
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
