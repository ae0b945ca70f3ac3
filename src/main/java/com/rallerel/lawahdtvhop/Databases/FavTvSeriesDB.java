/*
 * Stores favourite TV series per category in one SQLite database, with one table per category name
 * created when first used. Each public method strips the name to letters and digits, makes sure
 * the table exists, then opens the database, runs one statement or query, and closes it. Series
 * are added with insertCatData and listed in full with getFavChannelsData or as ids only with
 * getFavTvSeriesIdData. They are looked up by id with checkSeriesAlreadyExist and removed one
 * series at a time or all at once. Unlike the movie history, there is no row limit, and series ids
 * stay strings both when stored and when read.
 */
package com.rallerel.lawahdtvhop.Databases;

import static com.rallerel.lawahdtvhop.Databases.FavMoviesHistoryDB.quoteTableName;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallerel.lawahdtvhop.Models.SeriesChannel;

import java.util.Vector;

public class FavTvSeriesDB extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "FavTvSeriesDB";

    // Database Name
    private static final String DATABASE_NAME = "FavtvseriesDB";

    // Column names
    private static final String KEY_ID = "id";
    /**
     * Holds the series id as text and is read back as a String, so ids compare exactly: "7" and
     * "07" are different series.
     */
    private static final String KEY_MOVIE_ID = "vodId";
    private static final String KEY_MOVIE_NAME = "vodName";
    private static final String KEY_MOVIE_LOGO = "chLogo";
    private static final String KEY_MOVIE_RATING = "vodRating";
    private static final String KEY_MOVIE_AGE = "vodAge";
    private static final String KEY_MOVIE_GENRE = "vodGenre";
    private static final String KEY_MOVIE_YEAR = "vodYear";
    private static final String KEY_MOVIE_DATE = "chDate";
    private static final String KEY_MOVIE_DIRECTOR = "vodDirector";
    private static final String KEY_MOVIE_ACTOR = "vodActor";
    private static final String KEY_MOVIE_DESCRIPTION = "vodDesc";
    /**
     * TEXT like every other column; getFavChannelsData reads it with getInt, so non-numeric text
     * comes back as 0.
     */
    private static final String KEY_MOVIE_HAS_FILES = "vodHasFiles";

    public FavTvSeriesDB(Context context) {
        // Nothing is opened here; the file opens on the first getReadableDatabase or
        // getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Tables are created on demand per category
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate is empty, so an upgrade leaves existing tables and rows unchanged.
        onCreate(db);
    }

    /**
     * The table name is quoted into SQL and must already be sanitised. This throws if the
     * table exists, so go through createTableIfNotExist.
     */
    public void createTable(String tableName) {
        // The first write open of a new file runs the empty onCreate; the database is closed again
        // right after the CREATE.
        SQLiteDatabase db = this.getWritableDatabase();

        // Same layout as the movie history table, but without the duration, stream, protocol and
        // number columns.
        String CREATE_TABLE = "CREATE TABLE " + quoteTableName(tableName) + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_MOVIE_ID + " TEXT, " + KEY_MOVIE_NAME + " TEXT, "
                + KEY_MOVIE_LOGO + " TEXT, " + KEY_MOVIE_RATING + " TEXT,"
                + KEY_MOVIE_AGE + " TEXT, " + KEY_MOVIE_GENRE + " TEXT,"
                + KEY_MOVIE_YEAR + " TEXT," + KEY_MOVIE_DATE + " TEXT,"
                + KEY_MOVIE_DIRECTOR + " TEXT," + KEY_MOVIE_ACTOR + " TEXT,"
                + KEY_MOVIE_DESCRIPTION + " TEXT," + KEY_MOVIE_HAS_FILES + " TEXT"
                + ")";

        db.execSQL(CREATE_TABLE);
        db.close();
    }

    /**
     * Looks for an exact tbl_name match in sqlite_master with the name bound as an argument, so it
     * finds tables made by createTable only when given the sanitised name.
     */
    public boolean isTableExist(String tableName) {
        boolean isTableExists = false;

        Cursor cursor = this.getReadableDatabase()
                .rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if (cursor != null) {
            // Any matching entry counts, and the cursor is closed in both branches.
            if (cursor.getCount() > 0) {
                isTableExists = true;
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return isTableExists;
    }

    /**
     * Adds a row on every call with no duplicate or size check, so adding a series twice stores
     * two rows. Insert failures are not thrown, because insert returns -1 and that value is
     * ignored.
     */
    public void insertCatData(SeriesChannel item, String tableName) {
        Log.d(TAG, "insertCatData: " + item.getSeries_id());
        tableName = correctTableString(tableName);
        createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // The series id, not channelId, is the key that the id lookups and deleteFavChannel match
        // against.
        values.put(KEY_MOVIE_ID, item.getSeries_id());
        values.put(KEY_MOVIE_NAME, item.channelName());
        values.put(KEY_MOVIE_LOGO, item.logoUrl());
        values.put(KEY_MOVIE_RATING, item.getRatingImdb());
        values.put(KEY_MOVIE_AGE, item.getAge());
        values.put(KEY_MOVIE_GENRE, item.channelCategory());
        values.put(KEY_MOVIE_YEAR, item.getYear());
        values.put(KEY_MOVIE_DATE, item.getPubDate());
        values.put(KEY_MOVIE_DIRECTOR, item.getDirector());
        values.put(KEY_MOVIE_ACTOR, item.getActors());
        values.put(KEY_MOVIE_DESCRIPTION, item.channelDescription());
        values.put(KEY_MOVIE_HAS_FILES, item.getHasFiles());

        //inserting row
        db.insert(quoteTableName(tableName), null, values);
        db.close(); // Closing database connection
    }

    /**
     * Rebuilds one SeriesChannel per row in query order; an unknown category gets an empty table
     * and so an empty Vector.
     */
    public Vector<SeriesChannel> getFavChannelsData(String tableName) {
        tableName = correctTableString(tableName);
        createTableIfNotExist(tableName);
        Vector<SeriesChannel> gridItems = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        gridItems.clear();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteTableName(tableName), new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    SeriesChannel seriesChannel = new SeriesChannel();
                    // Kept as a String, the same form checkSeriesAlreadyExist and deleteFavChannel
                    // compare.
                    seriesChannel.series_id = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_ID));
                    seriesChannel.name = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_NAME));
                    seriesChannel.logoUrl = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_LOGO));
                    seriesChannel.rating_imdb = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_RATING));
                    seriesChannel.age = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_AGE));
                    seriesChannel.category = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_GENRE));
                    seriesChannel.year = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_YEAR));
                    seriesChannel.pubDate = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_DATE));
                    seriesChannel.director = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_DIRECTOR));
                    seriesChannel.actors = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_ACTOR));
                    seriesChannel.description = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_DESCRIPTION));
                    seriesChannel.hasFiles = cursor.getInt(cursor.getColumnIndex(KEY_MOVIE_HAS_FILES));
                    // Set on every series loaded from favourites; no column stores this flag.
                    seriesChannel.useTmpLink = true;
                    gridItems.add(seriesChannel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return gridItems;
    }

    /**
     * Returns only the vodId strings, one per row in query order, including duplicates; a NULL
     * vodId appears as null in the Vector.
     */
    public Vector<String> getFavTvSeriesIdData(String tableName) {
        tableName = correctTableString(tableName);
        createTableIfNotExist(tableName);
        Vector<String> gridItems = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        gridItems.clear();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteTableName(tableName), new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    gridItems.add(cursor.getString(cursor.getColumnIndex(KEY_MOVIE_ID)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return gridItems;
    }

    /**
     * Scans rows until one whose vodId string equals id, then stops with break. A null id never
     * matches, but each stored vodId must be non-null, because getString returns null for a NULL
     * column and equals is then called on it.
     */
    public boolean checkSeriesAlreadyExist(final String id, String tableName) {
        boolean if_exist = false;

        tableName = correctTableString(tableName);
        createTableIfNotExist(tableName);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteTableName(tableName), new String[]{});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex(KEY_MOVIE_ID)).equals(id)) {
                        if_exist = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return if_exist;
    }

    /**
     * Removes the rows of this series id only, so another series with the same name stays. A null
     * id becomes "null".
     */
    public void deleteFavChannel(SeriesChannel seriesChannel, String tableName) {
        Log.d(TAG, "deleteFavChannel: " + seriesChannel.channelId());
        tableName = correctTableString(tableName);
        createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(quoteTableName(tableName), KEY_MOVIE_ID + " = ?",
                new String[]{String.valueOf(seriesChannel.getSeries_id())});
        db.close();
    }

    /**
     * Removes every row but keeps the table, and the AUTOINCREMENT counter is not reset, so new
     * row ids continue past the highest one used.
     */
    public void truncateTable(String tableName) {
        tableName = correctTableString(tableName);
        createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + quoteTableName(tableName));
        db.close();
    }

    /************************************************************************
     ********** This function is for create table if not exist **************
     ************************************************************************/
    private void createTableIfNotExist(String tableName) {
        // Needs the sanitised name, the one createTable gives the table.
        if (!isTableExist(tableName)) {
            createTable(tableName);
        }
    }

    /*********************************************
     ********** Builds a table name from a string *************
     ********* by removing characters not allowed in it *************
     *********************************************/
    private String correctTableString(String cateJsonUrl) {
        // Keeps only Unicode letters and digits, so "Drama & Kids" becomes "DramaKids". It follows
        // the same rule as FavMoviesHistoryDB, so one category string gives the same table name in
        // both databases; a null string throws NullPointerException.
        cateJsonUrl = cateJsonUrl.replaceAll("[^\\p{L}\\p{N}]", "");
        return cateJsonUrl;

    }

}
