/*
 * Stores favourite movies per server in SQLite and rebuilds VodChannel objects from them. Every
 * public method first passes the server string through createTableIfNotExist, because onCreate
 * makes no tables; that method creates the table and returns the quoted name the query must use.
 * Each call then opens the database, does one insert, query or delete and closes it again, so no
 * connection is held between calls. Rows are written from a VodChannel's getters and read back
 * into its fields column by column.
 */
package com.rallerel.lawahdtvhop.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallerel.lawahdtvhop.VodChannel;

import java.util.Vector;

/**
 * Favourite portal movies, one table per server, named after the server string with everything
 * but letters and digits removed (the rule of the movie history). There is no row limit and no
 * duplicate check on insert; checkAlreadyExist is the separate test.
 */
public class FavMoviesDB extends SQLiteOpenHelper {
    /**
     * onUpgrade runs only when a higher number is passed here.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "FavMoviesDB";
    /**
     * One database file holds every server's table.
     */
    private static final String DATABASE_NAME = "favmoviesdb";
    /**
     * Autoincrement key used only to order reads by insertion; the movie's own id is vodId.
     */
    private static final String KEY_ID = "id";
    /**
     * Declared TEXT, so numeric ids are stored and compared as text, which is why lookups bind
     * String.valueOf(id).
     */
    private static final String KEY_MOVIE_ID = "vodId";
    private static final String KEY_MOVIE_NAME = "vodName";
    private static final String KEY_MOVIE_LOGO = "chLogo";
    private static final String KEY_MOVIE_RATING = "vodRating";
    private static final String KEY_MOVIE_AGE = "vodAge";
    private static final String KEY_MOVIE_GENRE = "vodGenre";
    private static final String KEY_MOVIE_YEAR = "vodYear";
    private static final String KEY_MOVIE_DATE = "chDate";
    private static final String KEY_MOVIE_DURATION = "chDuration";
    private static final String KEY_MOVIE_DIRECTOR = "vodDirector";
    private static final String KEY_MOVIE_ACTOR = "vodActor";
    private static final String KEY_MOVIE_DESCRIPTION = "vodDesc";
    private static final String KEY_MOVIE_STREAM = "vodStream";
    private static final String KEY_MOVIE_HAS_FILES = "vodHasFiles";
    private static final String KEY_MOVIE_PROTOCOL = "vodProtocol";
    private static final String KEY_MOVIE_NUMBER = "vodNumber";

    public FavMoviesDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Tables are created on first use per server
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * onCreate creates nothing, so a version change drops no tables, and the per-server tables are
     * still made on first use.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Adds one row with all sixteen movie columns. Calling it twice for one movie gives two rows,
     * which deleteFavChannel later removes together.
     */
    public void insertCatData(VodChannel item, String tableName) {
        Log.d(TAG, "insertCatData: " + item.channelId());
        // From here on the quoted name replaces the raw server string; the raw string would name a
        // different, or invalid, table.
        tableName = createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MOVIE_ID, item.channelId());
        values.put(KEY_MOVIE_NAME, item.channelName());
        values.put(KEY_MOVIE_LOGO, item.logoUrl());
        values.put(KEY_MOVIE_RATING, item.getRatingImdb());
        values.put(KEY_MOVIE_AGE, item.getAge());
        values.put(KEY_MOVIE_GENRE, item.channelCategory());
        values.put(KEY_MOVIE_YEAR, item.getYear());
        values.put(KEY_MOVIE_DATE, item.getPubDate());
        values.put(KEY_MOVIE_DURATION, item.getTime());
        values.put(KEY_MOVIE_DIRECTOR, item.getDirector());
        values.put(KEY_MOVIE_ACTOR, item.getActors());
        values.put(KEY_MOVIE_DESCRIPTION, item.channelDescription());
        values.put(KEY_MOVIE_STREAM, item.streamUrl());
        values.put(KEY_MOVIE_HAS_FILES, item.getHasFiles());
        values.put(KEY_MOVIE_PROTOCOL, item.getProtocol());
        values.put(KEY_MOVIE_NUMBER, item.channelNumber());
        db.insert(tableName, null, values);
        db.close();
    }

    /**
     * Every favourite of the server in the order added. A new server gives an empty Vector.
     */
    public Vector<VodChannel> getFavChannelsData(String tableName) {
        tableName = createTableIfNotExist(tableName);
        Vector<VodChannel> gridItems = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            VodChannel vodChannel = new VodChannel();
            // getColumnIndex is looked up by name on every row, so the column order of the CREATE
            // statement does not matter here.
            vodChannel.id = cursor.getInt(cursor.getColumnIndex(KEY_MOVIE_ID));
            vodChannel.name = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_NAME));
            vodChannel.logoUrl = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_LOGO));
            vodChannel.rating_imdb = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_RATING));
            vodChannel.age = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_AGE));
            vodChannel.category = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_GENRE));
            vodChannel.year = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_YEAR));
            vodChannel.pubDate = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_DATE));
            vodChannel.time = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_DURATION));
            vodChannel.director = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_DIRECTOR));
            vodChannel.actors = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_ACTOR));
            vodChannel.description = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_DESCRIPTION));
            vodChannel.streamUrl = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_STREAM));
            // The value sits in a TEXT column but is read with getInt, which converts a numeric
            // string such as "1" to 1.
            vodChannel.hasFiles = cursor.getInt(cursor.getColumnIndex(KEY_MOVIE_HAS_FILES));
            // As with the history, the stored link is a temporary one to be created again.
            vodChannel.useTmpLink = true;
            vodChannel.protocol = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_PROTOCOL));
            vodChannel.number = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_NUMBER));
            gridItems.add(vodChannel);
        }
        // The cursor and the database are both closed before returning; the returned objects hold
        // only values already copied out of the cursor.
        cursor.close();
        db.close();
        return gridItems;
    }

    public boolean checkAlreadyExist(int id, String tableName) {
        tableName = createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getReadableDatabase();
        // Only the id column is fetched, since just the row count is needed; any count above zero,
        // duplicates included, means present.
        Cursor cursor = db.query(tableName, new String[]{KEY_ID}, KEY_MOVIE_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        boolean if_exist = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return if_exist;
    }

    /**
     * Removes by vodId, as checkAlreadyExist finds it, so another movie with that name stays.
     */
    public void deleteFavChannel(VodChannel vodChannel, String tableName) {
        Log.d(TAG, "deleteFavChannel: " + vodChannel.channelId());
        tableName = createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with that vodId goes, including duplicates left by repeated inserts.
        db.delete(tableName, KEY_MOVIE_ID + " = ?", new String[]{String.valueOf(vodChannel.channelId())});
        db.close();
    }

    /**
     * Keeps only Unicode letters and digits of the server string, creates that table if needed
     * and returns its name in double quotes (so one starting with a digit, or empty, still works).
     */
    private String createTableIfNotExist(String serverName) {
        String tableName = FavMoviesHistoryDB.quoteTableName(serverName.replaceAll("[^\\p{L}\\p{N}]", ""));
        SQLiteDatabase db = this.getWritableDatabase();
        // IF NOT EXISTS makes the statement do nothing after the first call, so every method can
        // run it. All columns are TEXT, leaving the typing to the put and get calls.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_MOVIE_ID + " TEXT, " + KEY_MOVIE_NAME + " TEXT, " + KEY_MOVIE_LOGO + " TEXT, " + KEY_MOVIE_RATING + " TEXT," + KEY_MOVIE_AGE + " TEXT, " + KEY_MOVIE_GENRE + " TEXT," + KEY_MOVIE_YEAR + " TEXT," + KEY_MOVIE_DATE + " TEXT," + KEY_MOVIE_DURATION + " TEXT, " + KEY_MOVIE_DIRECTOR + " TEXT," + KEY_MOVIE_ACTOR + " TEXT," + KEY_MOVIE_DESCRIPTION + " TEXT," + KEY_MOVIE_STREAM + " TEXT," + KEY_MOVIE_HAS_FILES + " TEXT," + KEY_MOVIE_PROTOCOL + " TEXT," + KEY_MOVIE_NUMBER + " TEXT" + ")");
        // Closed here; the caller then gets a fresh handle from its own getWritableDatabase or
        // getReadableDatabase.
        db.close();
        return tableName;
    }
}
