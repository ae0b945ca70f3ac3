package com.rallerel.lawahdtvhop;

import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;

import com.rallerel.lawahdtvhop.Databases.FavMoviesDB;
import com.rallerel.lawahdtvhop.Databases.FavMoviesHistoryDB;

import java.util.Vector;

/**
 * The portal's movie categories and the movies of the chosen one, loaded page by page as the list
 * reaches its end. A movie opens in VlcNewMoviesPlayerActivity, which sets lastStreamid /
 * lastStreamIndex when it closes so the title left is selected again. The rows keep the player's
 * list numbers (its "catIndex"): 0 the portal's first category (all movies), 1 the favourites,
 * 2 the history (newest first), then the portal's other categories.
 */
public class MoviesOneSingleActivity extends AppCompatActivity {
    static final String TAG = "MoviesOneSingleActivity";

    // Stream id (m3u titles) and list index of the title the player closed on.
    public static String lastStreamid = "";
    public static int lastStreamIndex = -1;

    ListView categoriesList;
    ListView moviesList;
    TextView statusView;
    final Vector<VodCategory> categories = new Vector<VodCategory>();
    final Vector<String> movieNames = new Vector<String>();
    CustomArrayAdapter1 categoryAdapter;
    CustomArrayAdapter4 movieAdapter;
    FavMoviesDB favMoviesDB;
    FavMoviesHistoryDB favMoviesHistoryDB;
    // The favourites and history rows: their movies come from the databases, not the portal.
    final VodCategory favourites = new VodCategory();
    final VodCategory history = new VodCategory();
    int catIndex = 0;
    boolean loadingPage = false;
    // A category whose last page came back empty or failed: no further pages are asked for it.
    VodCategory endedCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_one_single);
        favMoviesDB = new FavMoviesDB(this);
        favMoviesHistoryDB = new FavMoviesHistoryDB(this);
        favourites.id = "fav";
        favourites.title = "Favourites";
        history.id = "history";
        history.title = "History";

        categoriesList = findViewById(R.id.movie_categories_list);
        moviesList = findViewById(R.id.movies_list);
        statusView = findViewById(R.id.movies_status);

        categoryAdapter = new CustomArrayAdapter1(this, categories);
        categoriesList.setAdapter(categoryAdapter);
        movieAdapter = new CustomArrayAdapter4(this, movieNames);
        moviesList.setAdapter(movieAdapter);

        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                catIndex = position;
                showCategory(categories.get(position));
            }
        });
        moviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < ChannelManager.getMovieList().size()) {
                    new OpenMovieTask(position).execute();
                }
            }
        });
        moviesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });

        statusView.setText("Loading...");
        statusView.setVisibility(View.VISIBLE);
        new LoadCategoriesTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player may have loaded further pages, moved to another title or changed the
        // favourites and the history.
        if (ChannelManager.getVodCat() == favourites || ChannelManager.getVodCat() == history) {
            loadStored(ChannelManager.getVodCat());
        }
        showMovies();
        if (lastStreamIndex >= 0 && lastStreamIndex < movieNames.size()) {
            moviesList.setSelection(lastStreamIndex);
            moviesList.setItemChecked(lastStreamIndex, true);
            lastStreamIndex = -1;
        }
    }

    void showCategory(VodCategory cat) {
        if (cat == favourites || cat == history) {
            loadStored(cat);
        }
        ChannelManager.setVodCat(cat);
        if (cat.getVodChannels().isEmpty()) {
            loadNextPage();
        }
        showMovies();
    }

    /**
     * Reads the favourites or the history of the connected server into its row, in the order the
     * player walks them.
     */
    void loadStored(VodCategory cat) {
        Vector<VodChannel> movies = new Vector<VodChannel>();
        if (cat == favourites) {
            movies.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
        } else {
            Vector<VodChannel> stored = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
            for (int i = stored.size() - 1; i >= 0; i--) {
                movies.add(stored.get(i));
            }
        }
        cat.getVodChannels().clear();
        cat.getVodChannels().addAll(movies);
        cat.totalItems = movies.size();
        if (ChannelManager.getVodCat() == cat) {
            ChannelManager.setVodCat(cat);
        }
    }

    void showMovies() {
        movieNames.clear();
        for (VodChannel channel : ChannelManager.getMovieList()) {
            movieNames.add(channel.channelName());
        }
        movieAdapter.notifyDataSetChanged();
        if (ChannelManager.getVodCat() != null) {
            statusView.setText(loadingPage ? "Loading..." : "No movies");
            statusView.setVisibility(movieNames.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the page after the loaded movies of the current category, if the portal has more.
     * Example: 14 per page and 28 loaded gives page 2.
     */
    void loadNextPage() {
        VodCategory cat = ChannelManager.getVodCat();
        if (loadingPage || cat == null || cat == endedCat || cat == favourites || cat == history) return;
        int loaded = cat.getVodChannels().size();
        if (loaded > 0 && loaded >= cat.getTotalItems()) return;
        loadingPage = true;
        new LoadPageTask(cat, loaded / cat.getMaxPageItems()).execute();
    }

    /**
     * Logs in to the portal when there is no session token yet; false when that fails.
     */
    static boolean ensureAuth(Context context) {
        if (StalkerThread.getAuth() != null) return true;
        return StalkerThread.getActiveServer() != null && StalkerClient.login(context);
    }

    class LoadCategoriesTask extends AsyncTask<String, String, Vector<VodCategory>> {
        protected Vector<VodCategory> doInBackground(String... param) {
            if (!ChannelManager.getVodCategories().isEmpty()) {
                return new Vector<VodCategory>(ChannelManager.getVodCategories());
            }
            if (!ensureAuth(MoviesOneSingleActivity.this)) return null;
            Vector<VodCategory> cats = StalkerProtocol.getVodCategories(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            ChannelManager.setVodCategories(cats);
            return cats;
        }

        protected void onPostExecute(Vector<VodCategory> cats) {
            categories.clear();
            if (cats != null && !cats.isEmpty()) {
                categories.addAll(cats);
                categories.add(1, favourites);
                categories.add(2, history);
            }
            categoryAdapter.notifyDataSetChanged();
            statusView.setText(categories.isEmpty() ? "No categories" : "");
            statusView.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
            categoriesList.requestFocus();
            Log.d(TAG, "categories: " + categories.size());
        }
    }

    class LoadPageTask extends AsyncTask<String, String, Vector<VodChannel>> {
        VodCategory cat;
        int page;

        LoadPageTask(VodCategory cat, int page) {
            this.cat = cat;
            this.page = page;
        }

        protected Vector<VodChannel> doInBackground(String... param) {
            if (!ensureAuth(MoviesOneSingleActivity.this)) return null;
            return StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, page, page + 1);
        }

        protected void onPostExecute(Vector<VodChannel> movies) {
            loadingPage = false;
            if (movies == null || movies.isEmpty()) {
                endedCat = cat;
            }
            // The page is stored in its category; the list shows it if that is still the chosen one.
            if (cat == ChannelManager.getVodCat()) {
                ChannelManager.setVodCat(cat);
                showMovies();
            }
        }
    }

    /**
     * Gets the playable address of a movie (create_link unless its cmd is a plain address) and
     * opens the player with it.
     */
    class OpenMovieTask extends AsyncTask<String, String, String> {
        int index;
        int listIndex;
        VodChannel ch;

        OpenMovieTask(int index) {
            this.index = index;
            this.listIndex = catIndex;
            this.ch = ChannelManager.getMovieList().get(index);
        }

        protected String doInBackground(String... param) {
            if (!ch.useCustomProtocol()) return ch.streamUrl();
            if (!ensureAuth(MoviesOneSingleActivity.this)) return null;
            String temp = "/media/" + ch.channelNumber() + ".mpg";
            if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                temp = ch.streamUrl();
            }
            String url = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), temp, ch.getSelectedSerie(), "");
            if (StalkerProtocol.getLastError() != 0) return null;
            return url.isEmpty() ? ch.streamUrl() : url;
        }

        protected void onPostExecute(String url) {
            if (url == null) {
                Toast.makeText(MoviesOneSingleActivity.this, "Cannot play this movie.", Toast.LENGTH_SHORT).show();
                return;
            }
            ChannelManager.setVodChannel(ch, index);
            Intent intent = new Intent(MoviesOneSingleActivity.this, VlcNewMoviesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("description", ch.channelDescription());
            intent.putExtra("logo", ch.logoUrl());
            intent.putExtra("name", ch.channelName());
            intent.putExtra("orgName", ch.channelName());
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("vId", ch.channelId());
            intent.putExtra("mIndex", index);
            intent.putExtra("catIndex", listIndex);
            intent.putExtra("portal", "stalkerplay");
            startActivity(intent);
        }
    }
}
