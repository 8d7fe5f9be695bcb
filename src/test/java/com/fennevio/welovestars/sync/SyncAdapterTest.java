/*
 * Runs the sync against a local HTTP server and checks which stored items are posted and how their
 * transmitted column and status change. Each test gets a fresh data manager and a new server,
 * which is stopped afterwards. The first test goes through the binder interface of SyncService
 * with a sync context whose onFinished releases a latch. The second calls onPerformSync directly
 * while the server answers with an error.
 */
package com.fennevio.welovestars.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.activities.data.StorageTesting;
import com.fennevio.welovestars.activities.data.WlsSessionMeasurement;
import com.fennevio.welovestars.activities.data.WlsSqmMeasurement;
import com.fennevio.welovestars.activities.data.WlsTransmittableData.TransmissionStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

	private static final Account ACCOUNT = new Account(WlsApplication.ACCOUNT, WlsApplication.ACCOUNT_TYPE);

	private LocalHttpServer server;

	@Before
	public void setUp() throws Exception {
		StorageTesting.freshDataManager();
		server = LocalHttpServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the transmitted column of the row with this uuid. Exactly one such row must exist,
	 * since the result of moveToFirst is not checked; the cursor is closed before the value is
	 * returned.
	 */
	private static int transmitted(Uri table, String uuid) {
		Cursor c = WlsApplication.sContentResolver.query(table, null, "uuid = ?", new String[] {uuid}, null);
		c.moveToFirst();
		int t = c.getInt(c.getColumnIndex(DataProvider.COL_TRANSMITTED));
		c.close();
		return t;
	}

	@Test
	public void syncServicePostsCompletedItemsAndMarksThemTransmitted() throws Exception {
		// A completed session, a completed SQM measurement and an unfinished one; only the first
		// two are expected on the server.
		WlsSessionMeasurement session = StorageTesting.storeCompletedSession(11L);
		WlsSqmMeasurement sqm = StorageTesting.storeSqm(21.25f, true);
		WlsSqmMeasurement unfinished = StorageTesting.storeSqm(18f, false);

		// Binds the service with the sync adapter action and wraps the returned binder as an
		// ISyncAdapter, the interface the system calls.
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
				Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
		final CountDownLatch finished = new CountDownLatch(1);
		ShadowBinder.setCallingUid(Process.SYSTEM_UID); // only the system may start a sync
		// startSync returns before the sync ends; onFinished is the only signal the test waits on,
		// and heartbeats are ignored.
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				finished.countDown();
			}
		}, WlsApplication.AUTHORITY, ACCOUNT, new Bundle());
		// await returns false if the sync has not finished within 20 seconds.
		assertTrue(finished.await(20, TimeUnit.SECONDS));

		// Two posts, the session first and then the completed SQM; the unfinished item is never
		// sent.
		assertEquals(2, server.posted().size());
		String sessionXml = server.posted().get(0);
		assertTrue(sessionXml, sessionXml.contains("<wlsPackage>") && sessionXml.contains("<wlsNelm>5.25</wlsNelm>")
				&& sessionXml.contains("<wlsId>424</wlsId>"));
		assertTrue(server.posted().get(1).contains("<wlsValue>21.25</wlsValue>"));
		assertEquals(1, transmitted(DataProvider.SESSION, session.getUuid()));
		assertEquals(1, transmitted(DataProvider.SQM, sqm.getUuid()));
		// The unfinished item keeps 0 in the provider.
		assertEquals(0, transmitted(DataProvider.SQM, unfinished.getUuid()));
		// The in-memory object returned when the item was stored also reports SENT.
		assertEquals(TransmissionStatus.SENT, sqm.getStatus());
	}

	@Test
	public void errorAnswerLeavesItemUntransmitted() throws Exception {
		WlsSqmMeasurement sqm = StorageTesting.storeSqm(20f, true);
		// Every answer from the server is now status 500.
		server.setStatus(500);

		ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient(WlsApplication.AUTHORITY);
		SyncResult result = new SyncResult();
		new SyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(ACCOUNT, new Bundle(),
				WlsApplication.AUTHORITY, client, result);
		client.close();

		assertEquals(1, server.posted().size());
		// The one failed post counts as one I/O exception, the item stays untransmitted and
		// QUEUED, and it is not posted again within this call.
		assertEquals(1, result.stats.numIoExceptions);
		assertEquals(0, transmitted(DataProvider.SQM, sqm.getUuid()));
		assertEquals(TransmissionStatus.QUEUED, sqm.getStatus());
	}
}
