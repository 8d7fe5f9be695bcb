/*
 * Sets up process-wide state when the app starts and exposes it through static fields and
 * accessors. onCreate stores the context, content resolver and asset manager, fills in missing
 * default preferences, initializes DataManager, adopts a last-known location and registers the
 * sync account. The astronomer model and layer manager are created lazily under the class lock.
 * initialize builds the layers, creates the StarGroupManager without starting its load, and
 * requests an RSS update. Star-measuring state and weather conditions live in statics, and
 * measuring changes are pushed to listeners.
 */
package com.fennevio.welovestars;

import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_SHOW_STAR_CONSTELLATIONS;
import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_SHOW_STAR_NAMES;
import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_STARS_BIG_FONT;
import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_STARS_DIM;
import static com.fennevio.welovestars.WlsApplicationConstants.SKIP_INTRO_ACTIVITY;
import static com.fennevio.welovestars.WlsApplicationConstants.SKIP_USAGE_ACTIVITY;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fennevio.welovestars.WlsApplicationConstants.WeatherCondition;
import com.fennevio.welovestars.activities.data.DataManager;
import com.fennevio.welovestars.activities.data.WlsLocation;
import com.fennevio.welovestars.activities.data.WlsSessionMeasurement;
import com.fennevio.welovestars.control.AstronomerModel;
import com.fennevio.welovestars.control.AstronomerModelImpl;
import com.fennevio.welovestars.control.ZeroMagneticDeclinationCalculator;
import com.fennevio.welovestars.layers.EclipticLayer;
import com.fennevio.welovestars.layers.HorizonLayer;
import com.fennevio.welovestars.layers.LayerManager;
import com.fennevio.welovestars.layers.NewConstellationsLayer;
import com.fennevio.welovestars.layers.NewStarsLayer;
import com.fennevio.welovestars.layers.PlanetsLayer;
import com.fennevio.welovestars.units.LatLong;
import com.fennevio.welovestars.util.rss.WlsRssFetch;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WlsApplication extends Application {
	public interface StarMeasuringListener {
		void onMeasuringStarsChanged(boolean isMeasuring);
	}

	public static final String AUTHORITY = "de.zendemex.welovestars.sync";
	public static final String ACCOUNT_TYPE = "de.zendemex.welovestars";
	public static final String ACCOUNT = "Loss of the night";

	private static AstronomerModel model;
	private static LayerManager layerManager;
	public static StarGroupManager starGroupManager;
	private static Locale layerManagerLocale;
	public static Context appContext;
	public static SharedPreferences preferences;
	
	public static boolean nightmode = false;
	
	/**
	 * Listeners must not add or remove themselves inside onMeasuringStarsChanged, because
	 * startMeasuringStars and stopMeasuringStars iterate this list while notifying.
	 */
	private static ArrayList<StarMeasuringListener> starMeasuringListeners = new ArrayList<WlsApplication.StarMeasuringListener>();
	
	private static boolean measuringStars = false;
	
	public static ContentResolver sContentResolver;
	public static AssetManager sAssetManager;
	public static WlsSessionMeasurement session;
	
	private static WlsLocation location = new WlsLocation();
	
	private static final Account sAccount = new Account(ACCOUNT, ACCOUNT_TYPE);
	
	public static void addMeasuringStarsListener(StarMeasuringListener l) {
		starMeasuringListeners.add(l);
	}
	
	public static void removeMeasuringStarsListener(StarMeasuringListener l) {
		starMeasuringListeners.remove(l);
	}
	
	/**
	 * Notifies only on a real change: calling this twice fires one true event.
	 */
	public static void startMeasuringStars() {
		if(!measuringStars) {
			measuringStars = true;
			for(StarMeasuringListener l : starMeasuringListeners) {
				l.onMeasuringStarsChanged(true);
			}
		}
	}
	
	public static void stopMeasuringStars() {
		if(measuringStars) {
			measuringStars = false;
			for(StarMeasuringListener l : starMeasuringListeners) {
				l.onMeasuringStarsChanged(false);
			}
		}
	}
	
	public static boolean isMeasuringStars() {
		return measuringStars;
	}

	private static EnumSet<WeatherCondition> weatherConditions;
	private static long weatherConditionsTimestamp;
	
	/**
	 * Stores a copy, so later changes to the caller's set do not alter the stored conditions, and
	 * stamps the call time in milliseconds.
	 */
	public static void setWeatherConditions(EnumSet<WeatherCondition> weatherConditions) {
		WlsApplication.weatherConditions = weatherConditions.clone();
		WlsApplication.weatherConditionsTimestamp = System.currentTimeMillis();
	}
	
	/**
	 * Returns null, and the timestamp getter returns 0, until setWeatherConditions has been called
	 * once.
	 */
	public static EnumSet<WeatherCondition> getWeatherConditions() {
		return WlsApplication.weatherConditions;
	}
	
	public static long getWeatherConditionsTimestamp() {
		return WlsApplication.weatherConditionsTimestamp;
	}
	
	public static void setLocation(Location location) {
		setLocation(location, null);
	}
	
	/**
	 * Updates the shared WlsLocation in place and pushes its latitude and longitude into the
	 * model, creating the model if none exists yet.
	 */
	public static void setLocation(Location location, Date date) {
		WlsApplication.location.value = location;
		WlsApplication.location.date = date;
		WlsApplication.getModel().setLocation(new LatLong(location.getLatitude(), location.getLongitude()));
	}
	
	public static WlsLocation getLocation() {
		return location;
	}
	
	@Override
	public void onCreate() {
		// The preferences lookup below reads appContext, so it must be set first.
		appContext = this;
		super.onCreate();
		sContentResolver = getContentResolver();
		sAssetManager = getAssets();
		Log.i(WlsApplicationConstants.APP_NAME + "." + getClass().getSimpleName(), "OS Version: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")");
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

		setDefaultPreferences();
		DataManager.get().initialize();

		initLocation();
		initSynchronization();
	}

	/**
	 * Writes only absent keys, so a value the user already set, even false, is never overwritten;
	 * the editor is applied only when at least one key was added.
	 */
	private void setDefaultPreferences() {
		final SharedPreferences.Editor edit = preferences.edit();
		boolean changes = false;
		final Map<String, ?> all = preferences.getAll();
		if (!all.containsKey(SETTINGS_SHOW_STAR_NAMES)) {
			edit.putBoolean(SETTINGS_SHOW_STAR_NAMES, true);
			changes = true;
		}
		if (!all.containsKey(SETTINGS_SHOW_STAR_CONSTELLATIONS)) {
			edit.putBoolean(SETTINGS_SHOW_STAR_CONSTELLATIONS, true);
			changes = true;
		}
		if (!all.containsKey(SETTINGS_STARS_BIG_FONT)) {
			edit.putBoolean(SETTINGS_STARS_BIG_FONT, false);
			changes = true;
		}
		if (!all.containsKey(SETTINGS_STARS_DIM)) {
			edit.putBoolean(SETTINGS_STARS_DIM, false);
			changes = true;
		}
		if (!all.containsKey(SKIP_INTRO_ACTIVITY)) {
			edit.putBoolean(SKIP_INTRO_ACTIVITY, false);
			changes = true;
		}
		if (!all.containsKey(SKIP_USAGE_ACTIVITY)) {
			edit.putBoolean(SKIP_USAGE_ACTIVITY, false);
			changes = true;
		}
		if (changes) {
			edit.apply();
		}
	}

	private void initLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> locationProviders = locationManager.getAllProviders();
		for (String provider : locationProviders) {
			Location providerLocation = locationManager.getLastKnownLocation(provider);
			// Takes a provider's fix if none is held yet, if it has a smaller accuracy radius, or
			// if it is more than a day newer than the held one. Example: held 50 m, provider 20 m
			// replaces it; held 10 m, provider 100 m but 25 hours newer also replaces it. Each
			// accepted fix becomes the base for the next provider's comparison, so the result
			// depends on provider order.
			if (providerLocation != null &&
					(location.value == null || location.value.getAccuracy() > providerLocation.getAccuracy() ||
							(providerLocation.getTime() - location.value.getTime()) > ONE_DAY_IN_MILLIS)) {
				WlsApplication.setLocation(providerLocation);
			}
		}
	}

	public static Context getContext() {
		return appContext;
	}
	
	public static SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Must run after onCreate, since it reads appContext and preferences.
	 */
	public static void initialize() {
		final AssetManager assetManager = appContext.getAssets();
		final Resources resources = getContext().getResources();
		getLayerManager(assetManager, preferences, resources, appContext);

		// fetch RSS feed
		WlsRssFetch.get().update();
	}

	public synchronized static LayerManager getLayerManager(AssetManager assetManager, SharedPreferences preferences,
															Resources resources, Context context) {
		// Rebuilds the whole layer set when none exists or the default locale has changed since
		// the last build; the locale is recorded only after layerManager.initialize returns. The
		// preferences argument, not the static field, is what the layers receive.
		if (layerManager == null || !Locale.getDefault().equals(layerManagerLocale)) {
			// clear any old instances
			layerManager = new LayerManager(preferences, getModel());
			layerManager.addLayer(new NewStarsLayer(assetManager, resources, preferences));
			layerManager.addLayer(new NewConstellationsLayer(assetManager, resources, preferences));
			layerManager.addLayer(new PlanetsLayer(getModel(), resources, preferences));
			layerManager.addLayer(new HorizonLayer(getModel(), resources));
			layerManager.addLayer(new EclipticLayer(resources));

			layerManager.initialize();

			layerManagerLocale = Locale.getDefault();
		}

		// Created once with the context from the first call; its star load starts only when
		// StarGroupManager.initialize is called.
		if (starGroupManager == null) {
			starGroupManager = new StarGroupManager(context);
		}

		return layerManager;
	}

	/**
	 * Uses the same class lock as getLayerManager, which calls this while holding it, so only one
	 * model is ever created.
	 */
	public synchronized static AstronomerModel getModel() {
		if(model == null) {
			model = new AstronomerModelImpl(new ZeroMagneticDeclinationCalculator());
		}
		return model;
	}
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, well within int range.
	 */
	private static final int ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
	
	/**
	 * Asks the platform sync framework for a manual, expedited sync of this account and authority;
	 * the call returns without waiting for the sync.
	 */
	public static void forceSync() {
		Bundle settingsBundle = new Bundle();
		settingsBundle.putBoolean(
				ContentResolver.SYNC_EXTRAS_MANUAL, true);
		settingsBundle.putBoolean(
				ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		ContentResolver.requestSync(sAccount, AUTHORITY, settingsBundle);

	}
	
	private void initSynchronization() {
		AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
		// addAccountExplicitly returns false if the account already exists or cannot be added, so
		// syncability and automatic sync are set only when the account is newly added.
		if(accountManager.addAccountExplicitly(sAccount, null, null)) {
			ContentResolver.setIsSyncable(sAccount, AUTHORITY, 1);
			ContentResolver.setSyncAutomatically(sAccount, AUTHORITY, true);
		}
	}
	
}
