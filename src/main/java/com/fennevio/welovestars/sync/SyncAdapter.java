/*
 * Uploads finished measurements to a remote server when the sync framework runs. onPerformSync
 * selects session and SQM rows that are complete but not yet transmitted, loads each measurement
 * by uuid through DataManager, and posts it as XML with sendSyncDataRequest. Each successful
 * upload queues an update that sets transmitted to 1, and the queued updates are applied in one
 * batch at the end, so rows whose upload failed stay pending and are retried on a later sync.
 */
package com.fennevio.welovestars.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.activities.data.DataManager;
import com.fennevio.welovestars.activities.data.WlsSessionMeasurement;
import com.fennevio.welovestars.activities.data.WlsSqmMeasurement;
import com.fennevio.welovestars.activities.data.WlsTransmittableData;
import com.fennevio.welovestars.util.WlsXmlCreator;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String POST_URI = "http://www.noao.edu/skydata/skydata.mpl";

    ContentResolver mContentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        System.out.println("onPerformSync...");
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // Selection args are strings, so "1" and "0" pick rows marked complete and not yet
            // transmitted; star rows are not queried in this method.
            Cursor c = provider.query(DataProvider.SESSION, DataProvider.PROJECTION_SESSION_FULL, "complete = ? and transmitted = ?", new String[]{"1", "0"}, null);
            if (c != null && c.moveToFirst()) {
                do {
                    String uuid = c.getString(c.getColumnIndex(DataProvider.COL_UUID));
                    WlsSessionMeasurement data = DataManager.get().getSession(uuid);
                    try {
                        // A failed upload only counts an I/O error and leaves transmitted at 0, so
                        // the row is picked again next sync.
                        if (sendSyncDataRequest(data)) {
                            operations.add(ContentProviderOperation.newUpdate(DataProvider.SESSION)
                                    .withSelection("uuid = ?", new String[]{uuid})
                                    .withValue(DataProvider.COL_TRANSMITTED, 1)
                                    .build());
                            ++syncResult.stats.numUpdates;
                        }
                    } catch (IOException e) {
                        ++syncResult.stats.numIoExceptions;
                    }
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            // Same pass for SQM measurements; their updates join the session ones in the single
            // batch.
            c = provider.query(DataProvider.SQM, DataProvider.PROJECTION_SQM_FULL, "complete = ? and transmitted = ?", new String[] {"1", "0"}, null);
            if (c != null && c.moveToFirst()) {
                do {
                    String uuid = c.getString(c.getColumnIndex(DataProvider.COL_UUID));
                    WlsSqmMeasurement data = DataManager.get().getSqmMeasurement(uuid);
                    try {
                        if (sendSyncDataRequest(data)) {
                            operations.add(ContentProviderOperation.newUpdate(DataProvider.SQM)
                                    .withSelection("uuid = ?", new String[]{uuid})
                                    .withValue(DataProvider.COL_TRANSMITTED, 1)
                                    .build());
                            ++syncResult.stats.numUpdates;
                        }
                    } catch (IOException e) {
                        ++syncResult.stats.numIoExceptions;
                    }
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            if (!operations.isEmpty()) {
                // The batch goes through the application's content resolver under the provider
                // authority, not through the provider client passed in; if it fails, the uploaded
                // rows keep transmitted at 0 and are uploaded again next sync.
                WlsApplication.sContentResolver.applyBatch("de.zendemex.welovestars.sync", operations);
                operations.clear();
            }
        } catch (RemoteException | OperationApplicationException | SQLException e) {
            syncResult.databaseError = true;
        } catch (Exception e) {
            e.printStackTrace();
            ++syncResult.stats.numIoExceptions;
        }
    }

    /**
     * Returns true whenever it returns at all; a non-2xx response or a network failure surfaces as
     * IOException instead. On success the in-memory measurement's status is set to SENT.
     */
    private boolean sendSyncDataRequest(WlsTransmittableData data) throws IOException {
        System.out.println("sendSyncDataRequest: " + data);
        HttpURLConnection httpUrlConnection = null;
        try {
            String content = WlsXmlCreator.create(data);
            URL url = new URL(POST_URI);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoOutput(true);

            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Content-Type", "text/xml");

            // The body is written and closed before getResponseCode, which sends the request and
            // waits for the reply.
            OutputStreamWriter request = new OutputStreamWriter(httpUrlConnection.getOutputStream(), "UTF-8");
            request.write(content);
            request.flush();
            request.close();
            int responseCode = httpUrlConnection.getResponseCode();
            String responseMessage = httpUrlConnection.getResponseMessage();

            // Only 2xx codes count as success; e.g. 200 and 204 pass, while a 404 or 500 throws
            // with the server's message.
            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException(responseMessage);
            }

            data.setStatus(WlsTransmittableData.TransmissionStatus.SENT);

            Log.d("WeLoveStars", "Uploaded " + data.getClass().getSimpleName() + ":" + data.getUuid() + " via HTTP POST");
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return true;
    }

}
