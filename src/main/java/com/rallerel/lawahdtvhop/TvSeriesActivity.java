/*
 * Category and series loading run on AsyncTasks that call StalkerProtocol with the session from
 * StalkerThread, and each task first needs MoviesOneSingleActivity.ensureAuth to return true.
 * Paging of the chosen category is held in four fields: currentCat, nextPage, loadingPage and
 * lastPageLoaded. showCategory resets them, loadNextPage starts at most one page request at a
 * time, and LoadPageTask moves them on when its page returns. Scrolling to the end of the series
 * list asks for the next page. The series list itself shows seriesNames, which is rebuilt from
 * series after each change.
 */
package com.rallerel.lawahdtvhop;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.rallerel.lawahdtvhop.Models.SeriesChannel;

import java.util.Vector;

/**
 * The portal's series categories and the series of the chosen one, loaded page by page as the
 * list reaches its end. A series opens TvSeriesDetailActivity on one of its seasons (asked for
 * when it has several), with the series, category and season set in ChannelManager.
 */
public class TvSeriesActivity extends AppCompatActivity {
    static final String TAG = "TvSeriesActivity";

    ListView categoriesList;
    ListView seriesList;
    TextView statusView;
    /**
     * Series names shown by seriesAdapter; showSeries rebuilds this from series in the same order,
     * so a list position is also an index into series.
     */
    final Vector<VodCategory> categories = new Vector<VodCategory>();
    final Vector<SeriesChannel> series = new Vector<SeriesChannel>();
    final Vector<String> seriesNames = new Vector<String>();
    CustomArrayAdapter3 categoryAdapter;
    CustomArrayAdapter4 seriesAdapter;
    VodCategory currentCat;
    /**
     * Zero-based page to request next; getSeriesOfCat sends it to the portal as page + 1.
     */
    int nextPage = 0;
    /**
     * True while a LoadPageTask for currentCat is running, so repeated scroll events do not start
     * the same page twice.
     */
    boolean loadingPage = false;
    /**
     * Set once a page comes back empty or null, and it stops further page requests until another
     * category is chosen.
     */
    boolean lastPageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series);

        categoriesList = findViewById(R.id.series_categories_list);
        seriesList = findViewById(R.id.series_list);
        statusView = findViewById(R.id.series_status);

        categoryAdapter = new CustomArrayAdapter3(this, categories);
        categoriesList.setAdapter(categoryAdapter);
        seriesAdapter = new CustomArrayAdapter4(this, seriesNames);
        seriesList.setAdapter(seriesAdapter);

        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCategory(categories.get(position));
            }
        });
        seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions inside series open seasons, because the list shows seriesNames
                // and that may still be catching up with series.
                if (position < series.size()) {
                    new LoadSeasonsTask(currentCat, series.get(position)).execute();
                }
            }
        });
        seriesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is on screen, e.g. 20 rows with rows 15 to 19 visible gives 15 + 5
                // >= 20. This fires on every scroll callback, and loadNextPage drops the extra
                // calls. With zero rows nothing loads, because showCategory requests the first
                // page itself.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });

        statusView.setText("Loading...");
        statusView.setVisibility(View.VISIBLE);
        new LoadCategoriesTask().execute();
    }

    void showCategory(VodCategory cat) {
        currentCat = cat;
        nextPage = 0;
        lastPageLoaded = false;
        // A page still loading for the previous category would otherwise block this one; when it
        // returns, LoadPageTask drops it because its category no longer matches currentCat.
        loadingPage = false;
        series.clear();
        loadNextPage();
        // loadingPage is now true and the list is empty, so the status shows "Loading..." until
        // the first page arrives.
        showSeries();
    }

    void showSeries() {
        seriesNames.clear();
        for (SeriesChannel channel : series) {
            seriesNames.add(channel.channelName());
        }
        seriesAdapter.notifyDataSetChanged();
        // The text depends on whether a page is still coming, and it is visible only while no
        // series are listed.
        statusView.setText(loadingPage ? "Loading..." : "No series");
        statusView.setVisibility(seriesNames.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void loadNextPage() {
        if (loadingPage || lastPageLoaded || currentCat == null) return;
        loadingPage = true;
        new LoadPageTask(currentCat, nextPage).execute();
    }

    /**
     * Hands the series and season to TvSeriesDetailActivity through ChannelManager.
     */
    void openSeason(VodCategory cat, SeriesChannel channel, SeriesFile season) {
        ChannelManager.setSeries(cat, channel, season);
        Intent intent = new Intent(this, TvSeriesDetailActivity.class);
        intent.putExtra("seriesnumber", season.name);
        startActivity(intent);
    }

    class LoadCategoriesTask extends AsyncTask<String, String, Vector<VodCategory>> {
        protected Vector<VodCategory> doInBackground(String... param) {
            // A null result is treated like an empty one below, so the screen shows "No
            // categories".
            if (!MoviesOneSingleActivity.ensureAuth(TvSeriesActivity.this)) return null;
            return StalkerProtocol.getSeriesCategories(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
        }

        protected void onPostExecute(Vector<VodCategory> cats) {
            categories.clear();
            if (cats != null) {
                categories.addAll(cats);
            }
            categoryAdapter.notifyDataSetChanged();
            statusView.setText(categories.isEmpty() ? "No categories" : "");
            statusView.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
            categoriesList.requestFocus();
            Log.d(TAG, "categories: " + categories.size());
        }
    }

    class LoadPageTask extends AsyncTask<String, String, Vector<SeriesChannel>> {
        VodCategory cat;
        int page;

        LoadPageTask(VodCategory cat, int page) {
            this.cat = cat;
            this.page = page;
        }

        protected Vector<SeriesChannel> doInBackground(String... param) {
            // A null result here marks the category as fully loaded in onPostExecute.
            if (!MoviesOneSingleActivity.ensureAuth(TvSeriesActivity.this)) return null;
            return StalkerProtocol.getSeriesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat.getId(), page);
        }

        protected void onPostExecute(Vector<SeriesChannel> pageSeries) {
            // A page of a category left meanwhile is dropped.
            if (cat != currentCat) return;
            // Cleared only for the category still shown; a dropped page leaves the fields of the
            // new category alone.
            loadingPage = false;
            if (pageSeries == null || pageSeries.isEmpty()) {
                // getSeriesOfCat returns an empty list when its request fails, so a failed page
                // also ends paging for this category.
                lastPageLoaded = true;
            } else {
                series.addAll(pageSeries);
                // Set from the page this task loaded, e.g. page 2 done gives nextPage 3.
                nextPage = page + 1;
            }
            showSeries();
        }
    }

    class LoadSeasonsTask extends AsyncTask<String, String, Vector<SeriesFile>> {
        /**
         * Category captured at click time, so the season is opened with the category the series
         * was listed under even if currentCat changes meanwhile.
         */
        VodCategory cat;
        SeriesChannel channel;

        LoadSeasonsTask(VodCategory cat, SeriesChannel channel) {
            this.cat = cat;
            this.channel = channel;
        }

        protected Vector<SeriesFile> doInBackground(String... param) {
            if (!MoviesOneSingleActivity.ensureAuth(TvSeriesActivity.this)) return null;
            return StalkerProtocol.getSeriesSeasons(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channel);
        }

        protected void onPostExecute(final Vector<SeriesFile> seasons) {
            if (seasons == null || seasons.isEmpty()) {
                Toast.makeText(TvSeriesActivity.this, "No episodes found.", Toast.LENGTH_SHORT).show();
            } else if (seasons.size() == 1) {
                openSeason(cat, channel, seasons.get(0));
            } else {
                String[] names = new String[seasons.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = seasons.get(i).name;
                }
                new AlertDialog.Builder(TvSeriesActivity.this)
                        .setTitle(channel.channelName())
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes names, and names was filled from seasons in the
                                // same order, so it picks the matching season.
                                openSeason(cat, channel, seasons.get(which));
                            }
                        })
                        .show();
            }
        }
    }
}
