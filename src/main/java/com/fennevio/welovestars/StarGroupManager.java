/*
 * Loads the bright-star asset once on a background thread and tells registered listeners when the
 * star list is ready. initialize starts at most one worker thread. The worker parses the file
 * through StarLoader into a map keyed by id and copies the values into the shared list. Then,
 * under the instance lock, it marks the manager initialized and calls and clears the waiting
 * listeners on the worker thread. addListener takes the same lock, so a listener either waits in
 * the list or, once loading has finished, is called at once on the caller's thread.
 */
package com.fennevio.welovestars;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StarGroupManager {
	
    public interface StarGroupManagerListener {
    	public void onInitialized();
    }
		
	private final ArrayList<StarWrapper> stars = new ArrayList<StarWrapper>();
	private Context context;
	
	private volatile boolean initializing;
	private volatile boolean initialized;
	private volatile ArrayList<StarGroupManagerListener> listeners = new ArrayList<StarGroupManagerListener>();
	
	public StarGroupManager(Context context) {
		this.context = context;
	}
	
	public void addListener(StarGroupManagerListener l) {
		synchronized (this) {
			if (!initialized) {
				listeners.add(l);
			} else {
				l.onInitialized();
			}
		}
	}
	
	public void removeListener(StarGroupManagerListener l) {
		synchronized (this) {
			listeners.remove(l);
		}
	}
	
	public synchronized void initialize() {
		if(!initializing && !initialized) {
			initializing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<Integer, StarWrapper> starMap = new HashMap<Integer, StarWrapper>();
					InputStream starsFile = null;
					try {
						starsFile = context.getAssets().open("bright_stars.csv", AssetManager.ACCESS_BUFFER);
						DataInputStream dis = new DataInputStream(new BufferedInputStream(starsFile, 8096));
						StarLoader.loadStars(starMap, dis);
						Log.v(WlsApplicationConstants.APP_NAME, "Loaded " + starMap.size() + " stars");
					} catch (IOException e) {
						Log.e(WlsApplicationConstants.APP_NAME, "Can't open bright_stars.csv");
						return;
					} finally {
						if (starsFile != null)
							try {
								starsFile.close();
							} catch (IOException e) {
								// ignore
							}
					}

					// The list is filled before initialized is set, so a caller that sees
					// isInitialized true or receives onInitialized finds every loaded star; the
					// order follows the map's iteration, not magnitude.
					stars.addAll(starMap.values());

					synchronized (StarGroupManager.this) {
						initializing = false;
						initialized = true;

						for(StarGroupManagerListener l : listeners) {
							l.onInitialized();
						}
						listeners.clear();
					}
				}
			}).start();
		}
	}
	
	public List<StarWrapper> getStars() {
		return stars;
	}

	public boolean isInitialized() {
		return initialized;
	}
	
}
