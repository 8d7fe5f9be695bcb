/*
 * Defines the SQLite schema for stored star, session and SQM measurements and exposes the table
 * and column names as constants that the data classes and the manager use to build queries and
 * ContentValues. SQLiteOpenHelper calls onCreate the first time the database is opened and
 * onUpgrade when the stored version is older than DATABASE_VERSION. Because the upgrade path drops
 * and recreates all three tables, any rows stored under an older version are lost.
 */
package com.fennevio.welovestars.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WlsDatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes the helper call onUpgrade on the next open, which wipes every
     * table.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String DATABASE_NAME = "wlsStarMeasurementDatabase";
    public static final String TABLE_SESSION = "session";
    public static final String TABLE_SQM = "sqm";
    public static final String TABLE_STAR = "star";

    /**
     * Shared by all three tables: it is declared unique in star and session, and it is the primary
     * key in sqm.
     */
    public static final String KEY_UUID = "uuid";
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_SEQUENCE_NUMBER = "sequence";
    /**
     * The column is named date but is declared INTEGER, so it holds a numeric timestamp rather
     * than text.
     */
    public static final String KEY_UTC = "date";
    public static final String KEY_WEATHER_CONDITION = "weatherCondition";

    public static final String KEY_LOCATION_LATITUDE = "latitude";
    public static final String KEY_LOCATION_LONGITUDE = "longitude";
    public static final String KEY_LOCATION_ACCURACY = "accuracy";

    public static final String KEY_STAR_ID = "starId";
    public static final String KEY_STAR_NAME = "starName";
    public static final String KEY_MAGNITUDE = "magnitude";
    public static final String KEY_RIGHT_ASCENSION = "rightAscension";
    public static final String KEY_DECLINATION = "declination";

    public static final String KEY_STAR_VISIBILITY = "starVisibility";

    public static final String KEY_NELM = "nelm";
    public static final String KEY_NELM_UNCERTAINTY = "nelmUncertainty";

    public static final String KEY_SQM_VALUE = "sqmValue";

    public static final String KEY_STATUS = "status";

    public WlsDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A star row is identified by the pair of session id and sequence number, so writing the
        // same pair again through replace overwrites the earlier row. Because the uuid is also
        // unique, SQLite's REPLACE conflict handling removes a row that clashes on either key
        // before inserting the new one.
        String CREATE_STAR_TABLE = "CREATE TABLE " + TABLE_STAR + "("
                + KEY_UUID + " TEXT UNIQUE, "
                + KEY_SESSION_ID + " INTEGER NOT NULL, "
                + KEY_SEQUENCE_NUMBER + " INTEGER NOT NULL, "
                + KEY_STAR_ID + " INTEGER, "
                + KEY_STAR_NAME + " STRING, "
                + KEY_MAGNITUDE + " REAL, "
                + KEY_RIGHT_ASCENSION + " REAL, "
                + KEY_DECLINATION + " REAL, "
                + KEY_LOCATION_LATITUDE + " REAL, "
                + KEY_LOCATION_LONGITUDE + " REAL, "
                + KEY_LOCATION_ACCURACY + " REAL, "
                + KEY_WEATHER_CONDITION + " STRING, "
                + KEY_STAR_VISIBILITY + " TEXT, "
                + KEY_UTC + " INTEGER, "
                + "CONSTRAINT pk_star PRIMARY KEY("+ KEY_SESSION_ID + "," + KEY_SEQUENCE_NUMBER + ")"
                + ")";
        db.execSQL(CREATE_STAR_TABLE);
        // One row per session, keyed by session id. No foreign key links star rows to this table,
        // so the two are kept in step only by the code that writes them.
        String CREATE_SESSION_TABLE = "CREATE TABLE " + TABLE_SESSION + "("
                + KEY_UUID + " TEXT UNIQUE, "
                + KEY_SESSION_ID + " INTEGER NOT NULL, "
                + KEY_UTC + " INTEGER, "
                + KEY_LOCATION_LATITUDE + " REAL, "
                + KEY_LOCATION_LONGITUDE + " REAL, "
                + KEY_LOCATION_ACCURACY + " REAL, "
                + KEY_WEATHER_CONDITION + " STRING, "
                + KEY_NELM + " REAL, "
                + KEY_NELM_UNCERTAINTY + " REAL, "
                + KEY_STATUS + " TEXT, "
                + "CONSTRAINT pk_session PRIMARY KEY(" + KEY_SESSION_ID + ")"
                + ")";
        db.execSQL(CREATE_SESSION_TABLE);
        // SQM readings stand alone: they carry no session id and are keyed only by uuid.
        String CREATE_SQM_TABLE = "CREATE TABLE " + TABLE_SQM + "("
                + KEY_UUID + " TEXT PRIMARY KEY, "
                + KEY_UTC + " INTEGER, "
                + KEY_LOCATION_LATITUDE + " REAL, "
                + KEY_LOCATION_LONGITUDE + " REAL, "
                + KEY_LOCATION_ACCURACY + " REAL, "
                + KEY_WEATHER_CONDITION + " STRING, "
                + KEY_SQM_VALUE + " REAL, "
                + KEY_STATUS + " TEXT "
                + ")";
        db.execSQL(CREATE_SQM_TABLE);
    }

    /**
     * Ignores oldVersion and newVersion, so every upgrade discards all stored rows. The tables
     * must be dropped before onCreate runs, because its CREATE TABLE statements have no IF NOT
     * EXISTS and would fail on a table that still exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STAR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SQM);
        // Create tables again
        onCreate(db);
    }
}
