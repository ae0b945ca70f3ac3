/*
 * Keeps per-category lists of watched movies in one SQLite database, with one table per category
 * name, each held at or below Constants.historyLimit rows. Every public method first strips the
 * given name down to letters and digits with correctTableString and creates that table if it is
 * missing. It then opens the database, runs one statement or query, and closes it again.
 * insertCatData calls getMovieHistoryCount, getFirstHistoryMovieId and deleteHistoryChannelWithId
 * in turn, and each of these opens and closes the database on its own before the insert reopens
 * it. Rows come back as VodChannel objects in whatever order SQLite returns them, since no query
 * has an ORDER BY.
 */
package com.rallerel.lawahdtvhop.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallerel.lawahdtvhop.Constants;
import com.rallerel.lawahdtvhop.VodChannel;

import java.util.Vector;

public class FavMoviesHistoryDB extends SQLiteOpenHelper {
    /**
     * Because onCreate and onUpgrade do nothing, raising this number would only run an upgrade
     * that leaves every existing table and row as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "FavMoviesHistoryDB";
    /**
     * Name of the file that SQLiteOpenHelper opens; changing it starts from an empty history,
     * because nothing reads the old file.
     */
    private static final String DATABASE_NAME = "favmovieshistorydb664";
    /**
     * Row key only: AUTOINCREMENT keeps ids from being reused after deletes, but no method here
     * reads this column.
     */
    private static final String KEY_ID = "id";
    /**
     * Holds the movie id as text; it is read back with getInt and matched by its decimal string in
     * deleteHistoryChannelWithId.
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

    public FavMoviesHistoryDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Empty because tables are made per category by createTableIfNotExist, not when the database
     * file is created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The name is quoted into the SQL; it must already have passed through correctTableString.
     * Plain CREATE TABLE throws if the table exists; use createTableIfNotExist. Every column,
     * including vodId and vodHasFiles, is TEXT and is converted on read.
     */
    public void createTable(String name) {
        // The first getWritableDatabase on a new file runs the empty onCreate; the close below
        // means the next method must open the database again.
        SQLiteDatabase db = this.getWritableDatabase();
        String CREATE_TABLE = "CREATE TABLE " + quoteTableName(name) + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_MOVIE_ID + " TEXT, " + KEY_MOVIE_NAME + " TEXT, " + KEY_MOVIE_LOGO + " TEXT, " + KEY_MOVIE_RATING + " TEXT," + KEY_MOVIE_AGE + " TEXT, " + KEY_MOVIE_GENRE + " TEXT," + KEY_MOVIE_YEAR + " TEXT," + KEY_MOVIE_DATE + " TEXT," + KEY_MOVIE_DURATION + " TEXT, " + KEY_MOVIE_DIRECTOR + " TEXT," + KEY_MOVIE_ACTOR + " TEXT," + KEY_MOVIE_DESCRIPTION + " TEXT," + KEY_MOVIE_STREAM + " TEXT," + KEY_MOVIE_HAS_FILES + " TEXT," + KEY_MOVIE_PROTOCOL + " TEXT," + KEY_MOVIE_NUMBER + " TEXT" + ")";
        db.execSQL(CREATE_TABLE);
        db.close();
    }

    /**
     * Matches the name exactly against tbl_name in sqlite_master through a bound argument, so it
     * must be given the sanitised name: for "cat-1" it looks for "cat-1", while createTable named
     * the table "cat1".
     */
    public boolean isTableExist(String tableName) {
        boolean isTableExists = false;
        Cursor cursor = this.getReadableDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        // Either branch closes the cursor; only whether any entry matched is kept.
        if (cursor != null) {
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
     * Appends the movie to the category table and evicts first once the table is full. With a
     * limit of 20 and 20 rows, the else branch deletes the rows that share the first row's vodId
     * and then inserts, which leaves 20 rows if that id was unique. Nothing checks for duplicates
     * here; checkAlreadyExist answers that separately.
     */
    public void insertCatData(VodChannel item, String tableName) {
        tableName = this.correctTableString(tableName);
        this.createTableIfNotExist(tableName);
        Log.d(TAG, "insertCatData: " + item.channelId() + " " + this.getMovieHistoryCount(tableName));
        // With a limit of zero or less, every call takes the else branch. That branch removes the
        // first row's movie, or rows with vodId "0" when the table is empty, and then still
        // inserts, so the table holds one row at a time.
        if (this.getMovieHistoryCount(tableName) < Constants.historyLimit) {
            Log.d(TAG, "insertCatData: in if");
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Each value lands in a TEXT column whatever type its getter returns, so numbers are
            // stored as their text form.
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
            // Errors are not thrown: SQLiteDatabase.insert returns -1 on failure, and that value
            // is ignored here.
            db.insert(quoteTableName(tableName), null, values);
            db.close();
        } else {
            Log.d(TAG, "insertCatData: in else");
            Log.d(TAG, "insertCatData: " + this.getMovieHistoryCount(tableName));
            // The eviction target is whatever row the unordered SELECT * returns first. Every row
            // carrying that vodId is deleted, so more than one row can go if the same movie was
            // stored twice.
            this.deleteHistoryChannelWithId(this.getFirstHistoryMovieId(tableName), tableName);
            Log.d(TAG, "insertCatData: " + this.getMovieHistoryCount(tableName));
            // The helpers above closed the database, so it is opened again for the insert.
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
            db.insert(quoteTableName(tableName), null, values);
            db.close();
        }
    }

    /**
     * Builds one VodChannel per row in query order; a missing table is created first, so an
     * unknown category gives an empty Vector rather than an error.
     */
    public Vector<VodChannel> getHistoryChannelsData(String tableName) {
        tableName = this.correctTableString(tableName);
        this.createTableIfNotExist(tableName);
        Vector<VodChannel> gridItems = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        gridItems.clear();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteTableName(tableName), new String[0]);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    VodChannel vodChannel = new VodChannel();
                    // vodId is TEXT, so getInt converts it; text that is not a number reads as 0.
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
                    // Stored as text and converted the same way as the id, so a non-numeric value
                    // becomes 0.
                    vodChannel.hasFiles = cursor.getInt(cursor.getColumnIndex(KEY_MOVIE_HAS_FILES));
                    // Set on every movie loaded from history; no column stores this flag.
                    vodChannel.useTmpLink = true;
                    vodChannel.protocol = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_PROTOCOL));
                    vodChannel.number = cursor.getString(cursor.getColumnIndex(KEY_MOVIE_NUMBER));
                    gridItems.add(vodChannel);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return gridItems;
    }

    /**
     * Returns true at the first row whose vodId, read with getInt, equals id, and break ends the
     * scan there. Since non-numeric ids read as 0, an id of 0 also matches such rows.
     */
    public boolean checkAlreadyExist(int id, String tableName) {
        boolean if_exist = false;
        tableName = this.correctTableString(tableName);
        this.createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteTableName(tableName), new String[0]);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(cursor.getColumnIndex(KEY_MOVIE_ID)) == id) {
                        if_exist = true;
                        break;
                    }
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return if_exist;
    }

    /**
     * Deletes by title, not by id: every row whose vodName equals the movie's name is removed, so
     * two movies sharing a title both go. Creating the table first lets the delete run on a new
     * category without a missing-table error.
     */
    public void deleteHistoryChannel(VodChannel vodChannel, String tableName) {
        Log.d(TAG, "deleteFavChannel: " + vodChannel.channelId());
        tableName = this.correctTableString(tableName);
        this.createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(quoteTableName(tableName), "vodName = ?", new String[]{String.valueOf(vodChannel.channelName())});
        db.close();
    }

    /**
     * Compares the TEXT column with the decimal string of vod_id, so 42 matches a stored "42" but
     * not "042".
     */
    public void deleteHistoryChannelWithId(int vod_id, String tableName) {
        Log.d(TAG, "deleteFavChannel: " + vod_id);
        tableName = this.correctTableString(tableName);
        this.createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(quoteTableName(tableName), "vodId = ?", new String[]{String.valueOf(vod_id)});
        db.close();
    }

    /**
     * Removes every row but keeps the table, and SQLite does not reset its AUTOINCREMENT counter,
     * so new row ids continue past the highest one used.
     */
    public void truncateTable(String tableName) {
        tableName = this.correctTableString(tableName);
        this.createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + quoteTableName(tableName));
        db.close();
    }

    /**
     * Expects the sanitised name. Every public method calls this first, so even a read or delete
     * on an unknown category leaves an empty table behind.
     */
    private void createTableIfNotExist(String tableName) {
        if (!this.isTableExist(tableName)) {
            this.createTable(tableName);
        }

    }

    private String correctTableString(String cateJsonUrl) {
        cateJsonUrl = cateJsonUrl.replaceAll("[^\\p{L}\\p{N}]", "");
        return cateJsonUrl;
    }

    /**
     * The name as an SQL identifier in double quotes, so one starting with a digit, or empty, is
     * still a table name.
     */
    static String quoteTableName(String tableName) {
        // Doubling each quote is the SQL rule for quotes inside a quoted identifier, so a"b
        // becomes "a""b". Names from correctTableString contain no quotes, so for them this only
        // adds the outer pair.
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }

    /**
     * Counts rows with DatabaseUtils.queryNumEntries, which runs a SELECT COUNT(*) on the table; a
     * raw or a sanitised name gives the same result.
     */
    private long getMovieHistoryCount(String tablename) {
        tablename = this.correctTableString(tablename);
        this.createTableIfNotExist(tablename);
        SQLiteDatabase db = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, quoteTableName(tablename));
        Log.d(TAG, "getMovieHistoryCount: " + count);
        db.close();
        return count;
    }

    /**
     * Returns the vodId of the first row the query yields, converted with getInt, or 0 when the
     * table is empty; only that one row is read.
     */
    public int getFirstHistoryMovieId(String tableName) {
        int movieId = 0;
        tableName = this.correctTableString(tableName);
        this.createTableIfNotExist(tableName);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteTableName(tableName), new String[0]);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                movieId = cursor.getInt(cursor.getColumnIndex(KEY_MOVIE_ID));
                Log.d(TAG, "getFirstHistoryMovieId: " + movieId);
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return movieId;
    }
}
