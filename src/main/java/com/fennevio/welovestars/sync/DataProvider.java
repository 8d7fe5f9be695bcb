/*
 * Content provider over three SQLite tables of session, star and SQM measurements, plus static
 * helpers the app calls to write them. Each public helper posts its work to a worker thread; the
 * update helpers upsert a row keyed by its uuid column and then notify observers of that table's
 * URI, passing syncToNetwork so the notification can also request a sync. Column-name and
 * projection constants are shared with the sync adapter, which reads the complete and transmitted
 * flags to decide what to upload.
 */
package com.fennevio.welovestars.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.activities.data.WlsBaseData;
import com.fennevio.welovestars.activities.data.WlsSessionMeasurement;
import com.fennevio.welovestars.activities.data.WlsSqmMeasurement;
import com.fennevio.welovestars.activities.data.WlsStarMeasurement;
import com.fennevio.welovestars.activities.data.WlsTransmittableData;
import com.fennevio.welovestars.util.ThreadUtils;

import novoda.lib.sqliteprovider.provider.SQLiteContentProviderImpl;

public class DataProvider extends SQLiteContentProviderImpl {

    private static final String AUTHORITY = "content://de.zendemex.welovestars.sync/";

    private static final String TABLE_SESSION = "session";
    private static final String TABLE_STAR = "star";
    private static final String TABLE_SQM = "sqm";

    /**
     * Each table URI is the authority plus the table name as one path segment; these are the URIs
     * passed to the content resolver and the provider.
     */
    public static final Uri STAR = Uri.parse(AUTHORITY).buildUpon().appendPath(TABLE_STAR).build();
    public static final Uri SESSION = Uri.parse(AUTHORITY).buildUpon().appendPath(TABLE_SESSION).build();
    public static final Uri SQM = Uri.parse(AUTHORITY).buildUpon().appendPath(TABLE_SQM).build();

    public static final String COL_STATUS = "status";
    public static final String COL_COMPLETE = "complete";
    public static final String COL_TRANSMITTED = "transmitted";
    public static final String COL_NELM_UNCERTAINTY = "nelmUncertainty";
    public static final String COL_SESSION_ID = "sessionId";
    public static final String COL_NELM = "nelm";
    public static final String COL_STAR_ID = "starId";
    public static final String COL_STAR_NAME = "starName";
    public static final String COL_MAGNITUDE = "magnitude";
    public static final String COL_RIGHT_ASCENSION = "rightAscension";
    public static final String COL_DECLINATION = "declination";
    public static final String COL_STAR_VISIBILITY = "starVisibility";
    public static final String COL_SEQUENCE_NUMBER = "sequence";
    public static final String COL_WEATHER_CONDITION = "weatherCondition";
    public static final String COL_LOCATION_LATITUDE = "latitude";
    public static final String COL_LOCATION_LONGITUDE = "longitude";
    public static final String COL_LOCATION_ACCURACY = "accuracy";
    public static final String COL_SQM_VALUE = "sqmValue";
    public static final String COL_UTC = "date";
    public static final String COL_UUID = "uuid";

    /**
     * Projections list the columns to read; uuid is the key that every update, mark and upload
     * selects on.
     */
    public static final String[] PROJECTION_UUID_ONLY = new String[] {DataProvider.COL_UUID};

    public static final String[] PROJECTION_SESSION_FULL = new String[] {
            COL_UUID,
            COL_SESSION_ID,
            COL_UTC,
            COL_LOCATION_LATITUDE,
            COL_LOCATION_LONGITUDE,
            COL_LOCATION_ACCURACY,
            COL_WEATHER_CONDITION,
            COL_NELM,
            COL_NELM_UNCERTAINTY,
            COL_STATUS,
            COL_COMPLETE,
            COL_TRANSMITTED
    };

    public static final String[] PROJECTION_STAR_FULL = new String[] {
            COL_UUID,
            COL_UTC,
            COL_LOCATION_LATITUDE,
            COL_LOCATION_LONGITUDE,
            COL_LOCATION_ACCURACY,
            COL_WEATHER_CONDITION,
            COL_SESSION_ID,
            COL_SEQUENCE_NUMBER,
            COL_STAR_ID,
            COL_STAR_NAME,
            COL_MAGNITUDE,
            COL_RIGHT_ASCENSION,
            COL_DECLINATION,
            COL_STAR_VISIBILITY
    };

    public static final String[] PROJECTION_SQM_FULL = new String[] {
            COL_UUID,
            COL_UTC,
            COL_LOCATION_LATITUDE,
            COL_LOCATION_LONGITUDE,
            COL_LOCATION_ACCURACY,
            COL_WEATHER_CONDITION,
            COL_SQM_VALUE,
            COL_COMPLETE,
            COL_TRANSMITTED
    };



    /**
     * Runs off the caller's thread, and the session is written only when the task runs, so fields
     * changed after this call may or may not be saved.
     */
    public static void updateSessionAsync(final WlsSessionMeasurement session, final boolean syncToNetwork) {
        ThreadUtils.postToWorkerThread(new Runnable() {
            public void run() {
                update(session, SESSION, syncToNetwork);
            }
        });
    }

    public static void updateStarAsync(final WlsStarMeasurement star, final boolean syncToNetwork) {
        ThreadUtils.postToWorkerThread(new Runnable() {
            public void run() {
                update(star, STAR, syncToNetwork);
            }
        });
    }

    public static void updateSQMAsync(final WlsSqmMeasurement sqm, final boolean syncToNetwork) {
        ThreadUtils.postToWorkerThread(new Runnable() {
            public void run() {
                update(sqm, SQM, syncToNetwork);
            }
        });
    }

    /**
     * Upserts by uuid: the row is looked up first and updated if found, otherwise inserted; e.g.
     * saving a new session inserts one row and saving it again updates that same row.
     */
    private static void update(WlsBaseData data, Uri table, boolean syncToNetwork) {
        ContentValues content = new ContentValues();
        data.writeDatabase(content);
        Cursor c = WlsApplication.sContentResolver.query(table, null, "uuid = ?", new String[]{ data.getUuid() }, null);
        // A null cursor is treated like an empty one and leads to an insert.
        if (c != null && c.moveToFirst()) {
            WlsApplication.sContentResolver.update(table, content, "uuid = ?", new String[]{ data.getUuid() });
        } else {
            WlsApplication.sContentResolver.insert(table, content);
        }
        if (c != null) {
            c.close();
        }
        // The third argument asks the framework to schedule a network sync when true; observers of
        // the table are notified in both cases.
        WlsApplication.sContentResolver.notifyChange(table, null, syncToNetwork);
    }

    /**
     * Only sessions and SQM measurements have a table chosen here; any other WlsTransmittableData
     * type is ignored without error.
     */
    public static void markAsCompleteAsync(final WlsTransmittableData data, final boolean syncToNetwork) {
        ThreadUtils.postToWorkerThread(new Runnable() {
            public void run() {
                if (data instanceof WlsSessionMeasurement) {
                    markAsComplete(data, SESSION, syncToNetwork);
                } else if (data instanceof WlsSqmMeasurement) {
                    markAsComplete(data, SQM, syncToNetwork);
                }
            }
        });
    }

    /**
     * Sets complete to 1 on an existing row only; if no row with the uuid exists nothing is
     * inserted, though observers are still notified. Marked rows become candidates for the sync
     * adapter's complete = 1 and transmitted = 0 query.
     */
    private static void markAsComplete(WlsTransmittableData data, Uri table, boolean syncToNetwork) {
        ContentValues content = new ContentValues();
        content.put(COL_COMPLETE, 1);
        Cursor c = WlsApplication.sContentResolver.query(table, null, "uuid = ?", new String[]{ data.getUuid() }, null);
        if (c != null && c.moveToFirst()) {
            WlsApplication.sContentResolver.update(table, content, "uuid = ?", new String[]{ data.getUuid() });
        }
        if (c != null) {
            c.close();
        }
        WlsApplication.sContentResolver.notifyChange(table, null, syncToNetwork);
    }

    /**
     * Deletes every row of all three tables on the worker thread, sessions first, then stars, then
     * SQM.
     */
    public static void clearAll() {
        ThreadUtils.postToWorkerThread(new Runnable() {
            public void run() {
                clear(SESSION);
                clear(STAR);
                clear(SQM);
            }
        });
    }

    private static void clear(Uri table) {
        // A null selection matches every row.
        WlsApplication.sContentResolver.delete(table, null, null);
    }

}
