/*
 * A process-wide singleton that reads and writes measurements through WlsDatabaseHandler, opening
 * a fresh helper and database for each call and closing them before returning. Sessions and SQM
 * readings are cached in memory by uuid, with one flag per cache recording whether the whole table
 * has been loaded. Once a flag is set, lookups by uuid answer from the cache alone. Star rows are
 * never cached and are read per session. All instance methods are synchronized on the manager, so
 * cache and flag updates happen under one lock, and replace keeps the caches in step with what it
 * writes.
 */
package com.fennevio.welovestars.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.activities.data.WlsBaseData;
import com.fennevio.welovestars.activities.data.WlsSessionMeasurement;
import com.fennevio.welovestars.activities.data.WlsSqmMeasurement;
import com.fennevio.welovestars.activities.data.WlsStarMeasurement;
import com.fennevio.welovestars.base.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WlsDatabaseManager {

    /**
     * volatile makes the double-checked creation in get publish a fully built instance to other
     * threads.
     */
    private static volatile WlsDatabaseManager INSTANCE = null;

    /**
     * Maps uuid to one shared session object; getSession returns that object itself, so every
     * reader sees the same instance.
     */
    private HashMap<String, WlsSessionMeasurement> sessionCache = new HashMap<>();
    /**
     * Once true, a uuid missing from sessionCache is taken as absent from the table and no query
     * is made.
     */
    private boolean fetchedAllSessions = false;

    private HashMap<String, WlsSqmMeasurement> sqmCache = new HashMap<>();
    private boolean fetchedAllSqms = false;

    public static WlsDatabaseManager get() {
        if (INSTANCE == null) {
            synchronized (WlsDatabaseManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WlsDatabaseManager();
                }
            }
        }
        return INSTANCE;
    }

    private WlsDatabaseManager() {
    }

    /**
     * Loads every row once, then serves all later calls from the cache. Rows whose uuid is already
     * cached are skipped, so objects handed out earlier, and perhaps edited in memory, are kept
     * rather than overwritten by the stored copy.
     */
    synchronized List<WlsSessionMeasurement> getSessions() {
        if (!fetchedAllSessions) {
            WlsDatabaseHandler database = new WlsDatabaseHandler(WlsApplication.appContext);

            String selectQuery = "SELECT * FROM " + WlsDatabaseHandler.TABLE_SESSION;

            SQLiteDatabase db = database.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    WlsSessionMeasurement session = new WlsSessionMeasurement();
                    session.readDatabase(cursor);
                    if (!sessionCache.containsKey(session.getUuid())) {
                        sessionCache.put(session.getUuid(), session);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
            database.close();

            fetchedAllSessions = true;
        }
        return Lists.asList(sessionCache.values());
    }

    /**
     * Checks the cache first and queries the table only while no full load has happened. A null
     * result is not cached, so a missing uuid is queried again on every call until a full load.
     */
    synchronized WlsSessionMeasurement getSession(String uuid) {
        WlsSessionMeasurement session = sessionCache.get(uuid);
        if (session == null && !fetchedAllSessions) {
            WlsDatabaseHandler database = new WlsDatabaseHandler(WlsApplication.appContext);

            String selectQuery = "SELECT * FROM " + WlsDatabaseHandler.TABLE_SESSION +
                    " WHERE " + WlsDatabaseHandler.KEY_UUID + " = ?";

            SQLiteDatabase db = database.getWritableDatabase();
            // The uuid is passed as a bound argument rather than joined into the SQL text.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});

            if (cursor.moveToFirst()) {
                session = new WlsSessionMeasurement();
                session.readDatabase(cursor);
            }

            cursor.close();
            db.close();
            database.close();

            if (session != null) {
                sessionCache.put(uuid, session);
            }
        }
        return session;
    }

    /**
     * Always queries the table, because the cache is keyed by uuid, not session id. If the uuid
     * found is already cached, the cached object is returned instead of the fresh read, so
     * in-memory state wins over the stored row.
     */
    synchronized WlsSessionMeasurement getSession(long sessionId) {
        WlsDatabaseHandler database = new WlsDatabaseHandler(WlsApplication.appContext);

        String selectQuery = "SELECT * FROM " + WlsDatabaseHandler.TABLE_SESSION +
                " WHERE " + WlsDatabaseHandler.KEY_SESSION_ID + " = " + sessionId;

        WlsSessionMeasurement session = new WlsSessionMeasurement();

        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            session.readDatabase(cursor);
        }
        else {
            session = null;
        }

        cursor.close();
        db.close();
        database.close();

        if (session == null) {
            return null;
        }

        if (sessionCache.containsKey(session.getUuid())) {
            session = sessionCache.get(session.getUuid());
        }
        else {
            sessionCache.put(session.getUuid(), session);
        }

        return session;
    }

    /**
     * Reads the star rows for this session straight from the table on every call and returns an
     * empty list, never null, when there are none.
     */
    synchronized List<WlsStarMeasurement> getSessionStars(long sessionId) {
        WlsDatabaseHandler database = new WlsDatabaseHandler(WlsApplication.appContext);

        String selectQuery = "SELECT * FROM " + WlsDatabaseHandler.TABLE_STAR +
                " WHERE " + WlsDatabaseHandler.KEY_SESSION_ID + " = " + sessionId;

        List<WlsStarMeasurement> stars = new ArrayList<>();

        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                WlsStarMeasurement star = new WlsStarMeasurement();
                star.readDatabase(cursor);
                stars.add(star);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        database.close();

        return stars;
    }

    /**
     * Follows the same cache-then-query rule as getSession(String), applied to the SQM table.
     */
    synchronized WlsSqmMeasurement getSqmMeasurement(String uuid) {
        WlsSqmMeasurement sqm = sqmCache.get(uuid);
        if (sqm == null && !fetchedAllSqms) {
            WlsDatabaseHandler database = new WlsDatabaseHandler(WlsApplication.appContext);

            String selectQuery = "SELECT * FROM " + WlsDatabaseHandler.TABLE_SQM +
                    " WHERE " + WlsDatabaseHandler.KEY_UUID + " = ?";

            SQLiteDatabase db = database.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});

            if (cursor.moveToFirst()) {
                sqm = new WlsSqmMeasurement();
                sqm.readDatabase(cursor);
            }

            cursor.close();
            db.close();
            database.close();

            if (sqm != null) {
                sqmCache.put(uuid, sqm);
            }
        }
        return sqm;
    }

    /**
     * Performs the same one-time full load as getSessions, and cached entries likewise win over
     * rows read from the table.
     */
    synchronized List<WlsSqmMeasurement> getSqmMeasurements() {
        if (!fetchedAllSqms) {
            WlsDatabaseHandler database = new WlsDatabaseHandler(WlsApplication.appContext);

            String selectQuery = "SELECT * FROM " + WlsDatabaseHandler.TABLE_SQM;

            SQLiteDatabase db = database.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    WlsSqmMeasurement sqm = new WlsSqmMeasurement();
                    sqm.readDatabase(cursor);
                    if (!sqmCache.containsKey(sqm.getUuid())) {
                        sqmCache.put(sqm.getUuid(), sqm);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
            database.close();

            fetchedAllSqms = true;
        }

        return Lists.asList(sqmCache.values());
    }

    synchronized void replace(WlsBaseData data) {
        WlsDatabaseHandler database = new WlsDatabaseHandler(WlsApplication.appContext);

        SQLiteDatabase db = database.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The data object fills its own column values and names its own table, so this one method
        // serves all three tables.
        data.writeDatabase(values);

        db.replace(data.getDatabaseTable(), null, values);
        db.close();
        database.close();

        // Only sessions and SQM readings enter a cache; written stars are found later only through
        // getSessionStars.
        if (data instanceof WlsSessionMeasurement) {
            sessionCache.put(data.getUuid(), (WlsSessionMeasurement) data);
        }
        else if (data instanceof WlsSqmMeasurement) {
            sqmCache.put(data.getUuid(), (WlsSqmMeasurement) data);
        }
    }

    /**
     * Empties all three tables and both caches, then marks both caches as fully loaded. The
     * database is known to be empty, so later lookups need no query until replace adds rows, which
     * it caches as it writes them.
     */
    synchronized void removeAll() {
        WlsDatabaseHandler database = new WlsDatabaseHandler(WlsApplication.appContext);

        SQLiteDatabase db = database.getWritableDatabase();
        db.delete(WlsDatabaseHandler.TABLE_STAR, null, null);
        db.delete(WlsDatabaseHandler.TABLE_SESSION, null, null);
        db.delete(WlsDatabaseHandler.TABLE_SQM, null, null);
        db.close();
        database.close();

        sqmCache.clear();
        sessionCache.clear();

        fetchedAllSessions = true;
        fetchedAllSqms = true;
    }
}
