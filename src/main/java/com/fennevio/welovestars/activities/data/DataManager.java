/*
 * Process-wide cache of session and SQM measurements backed by the content provider. get lazily
 * creates the single instance. initialize loads sessions, attaches their stars, and loads SQM
 * records once. The getters read only the in-memory maps. The update methods write to the maps and
 * start asynchronous provider writes, complete marks data QUEUED, and clear empties both the maps
 * and the provider.
 */
package com.fennevio.welovestars.activities.data;

import android.database.Cursor;
import android.util.Log;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.base.Lists;
import com.fennevio.welovestars.sync.DataProvider;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * Handles all database access to the SessionMeasurements
 *
 */
public class DataManager {

	private static final String TAG = DataManager.class.getSimpleName();
	
	/**
	 * volatile so the double-checked locking in get never hands another thread a reference to an
	 * instance that is not fully built.
	 */
	private static volatile DataManager INSTANCE = null;
	
	private boolean initialized = false;

	private HashMap<String, WlsSessionMeasurement> sessions;
	/**
	 * Second index over the same sessions, keyed by sessionId, used to attach stars and to look
	 * sessions up by id. Both the update path and the load path write the two maps together.
	 */
	private HashMap<Long, WlsSessionMeasurement> sessionsById;
	
	private HashMap<String, WlsSqmMeasurement> sqms;
	
	public static DataManager get() {
		
		if (INSTANCE == null) {
			synchronized (DataManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new DataManager();
				}
			}
		}
		
		return INSTANCE;
	}
	
	private DataManager() {
		sessions = new HashMap<String, WlsSessionMeasurement>();
		sessionsById = new HashMap<Long, WlsSessionMeasurement>();
		sqms = new HashMap<String, WlsSqmMeasurement>();
	}
	
	public void initialize() {
		
		synchronized (this) {
			synchronized (this) {
				// The loaded flag makes later calls do nothing. clear does not reset it, so
				// calling initialize after clear does not reload from the provider.
				if (!initialized) {
					
					// read all sessions
					
					Cursor c = WlsApplication.sContentResolver.query(DataProvider.SESSION, DataProvider.PROJECTION_SESSION_FULL, null, null, null);
					if (c != null && c.moveToFirst()) {
						do {
							
							WlsSessionMeasurement session = new WlsSessionMeasurement();
							session.readDatabase(c);
							
							// When two rows share a UUID, the first one read is kept.
							if (!sessions.containsKey(session.getUuid())) {
								sessions.put(session.getUuid(), session);
								sessionsById.put(session.sessionId, session);
							}
							
						} while (c.moveToNext());
					}
					if (c != null) {
						c.close();
					}
					
					// read all stars
					
					c = WlsApplication.sContentResolver.query(DataProvider.STAR, DataProvider.PROJECTION_STAR_FULL, null, null, "starId ASC");
					if (c != null && c.moveToFirst()) {
						do {
							
							WlsStarMeasurement star = new WlsStarMeasurement();
							star.readDatabase(c);
							
							// Sessions must be loaded before stars for this lookup to work. Stars
							// whose session was not loaded are dropped, and the starId ASC sort
							// keeps each session's star list in id order.
							WlsSessionMeasurement session = sessionsById.get(star.sessionId);
							if (session != null) {
								session.stars.add(star);
							}
							
						} while (c.moveToNext());
					}
					if (c != null) {
						c.close();
					}
					
					// read all sqm
					
					c = WlsApplication.sContentResolver.query(DataProvider.SQM, DataProvider.PROJECTION_SQM_FULL, null, null, null);
					if (c != null && c.moveToFirst()) {
						do {
							
							WlsSqmMeasurement sqm = new WlsSqmMeasurement();
							sqm.readDatabase(c);
							
							// When two SQM rows share a UUID, the first one read is kept.
							if (!sqms.containsKey(sqm.getUuid())) {
								sqms.put(sqm.getUuid(), sqm);
							}
							
						} while (c.moveToNext());
					}
					if (c != null) {
						c.close();
					}
					
					initialized = true;
				}
			}
		}
	}
	
	public List<WlsSessionMeasurement> getSessions() {
		// The map values are passed through Lists.asList, so the order follows HashMap iteration
		// rather than insertion order.
		return Lists.asList(sessions.values());
	}
	
	public WlsSessionMeasurement getSession(String uuid) {
		return sessions.get(uuid);
	}
	
	public WlsSessionMeasurement getSession(long sessionId) {
		return sessionsById.get(sessionId);
	}
	
	public WlsSqmMeasurement getSqmMeasurement(String uuid) {
		return sqms.get(uuid);
	}
	
	public List<WlsSqmMeasurement> getSqmMeasurements() {
		return Lists.asList(sqms.values());
	}
	
	public void update(WlsSessionMeasurement data) {
		
		// A session that is no longer IDLE only logs an error and is still stored and written.
		if (data.getStatus() != WlsTransmittableData.TransmissionStatus.IDLE) {
			Log.e(TAG, "Updating session data which has been marked as complete");
		}
		
		sessions.put(data.getUuid(), data);
		sessionsById.put(data.sessionId, data);
		DataProvider.updateSessionAsync(data, false);
	}
	
	public void update(WlsStarMeasurement data) {
		// Star measurements are not cached here. They are only written to the provider, and reach
		// a session's list only through initialize.
		DataProvider.updateStarAsync(data, false);
	}
	
	public void update(WlsSqmMeasurement data) {
		
		if (data.getStatus() != WlsTransmittableData.TransmissionStatus.IDLE) {
			Log.e(TAG, "Updating SQM data which has been marked as complete");
		}
		
		sqms.put(data.getUuid(), data);
		DataProvider.updateSQMAsync(data, false);
	}
	
	public void complete(WlsTransmittableData data) {
		// The in-memory status is set to QUEUED before the asynchronous provider call, so any
		// later update of this object logs an error.
		data.setStatus(WlsTransmittableData.TransmissionStatus.QUEUED);
		DataProvider.markAsCompleteAsync(data, true);
	}
	
	public void clear() {
		sessions.clear();
		sessionsById.clear();
		sqms.clear();
		DataProvider.clearAll();
	}
}
