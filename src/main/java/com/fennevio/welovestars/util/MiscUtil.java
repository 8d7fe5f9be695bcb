/*
 * Answers whether sky objects are high enough or the Sun and Moon low enough for the current
 * device location, and bundles timestamp formatting, app version, e-mail, network and log-tag
 * helpers. The altitude checks call getAltitudeOfObject, which reads the location from the shared
 * application model and uses localSiderealTime to turn right ascension and declination into an
 * altitude in degrees. Every check stamps a single Date once, so each repeated altitude call
 * within one check sees the same instant.
 */
package com.fennevio.welovestars.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.provider.ephemeris.Planet;
import com.fennevio.welovestars.provider.ephemeris.SolarPositionCalculator;
import com.fennevio.welovestars.units.LatLong;
import com.fennevio.welovestars.units.RaDec;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Miscellaneous bits...
 * 
 */
public class MiscUtil {
	public static final double ALTITUDE_FOR_SUN = -15d;
	public static final double ALTITUDE_FOR_MOON = 0d;
	private static final int WEATHER_MAX_AGE = 60 * 60 * 1000;

	static private Pattern patternEmailAddress = Pattern.compile(".+@.+\\.[A-Za-z]+");
	private static final double DEGREES_80 = 80d;
	private static final double DEGREES_45 = 45d;

	private MiscUtil() {
	}

	/**
	 * These methods are to check the altitude of the planets.
	 * 
	 */
	public static boolean is80AboveHorizon(final RaDec objectPosition) {
		final Date dateNow = new Date();
		// Strictly greater than 80, so an object at exactly 80 degrees returns false here.
		if (getAltitudeOfObject(objectPosition, dateNow) > DEGREES_80) {
			return true;
		}
		return false;
	}

	public static boolean isInBetween45And80Degrees(final RaDec objectPosition) {
		final Date dateNow = new Date();
		// Both bounds are inclusive, so altitudes of exactly 45 or 80 degrees return true.
		if (getAltitudeOfObject(objectPosition, dateNow) > DEGREES_80 || getAltitudeOfObject(objectPosition, dateNow) < DEGREES_45) {
			return false;
		}
		return true;
	}

	public static boolean checkSunAltitude() {
		final Date dateNow = new Date();
		final RaDec sunPosition = SolarPositionCalculator.getSolarPosition(dateNow);
		// True when the Sun is at or below -15 degrees; the log calls recompute with the same
		// dateNow, so they print the value that was tested.
		if (MiscUtil.getAltitudeOfObject(sunPosition, dateNow) <= ALTITUDE_FOR_SUN) {
			Log.d("WeLoveStars.MiscUtil()", "checkSunAltitude() returned TRUE: " + MiscUtil.getAltitudeOfObject(sunPosition, dateNow));
			return true;
		}
		Log.d("WeLoveStars.MiscUtil()", "checkSunAltitude() returned FALSE: " + MiscUtil.getAltitudeOfObject(sunPosition, dateNow));
		return false;
	}

	public static boolean checkMoonAltitude() {
		final Date dateNow = new Date();
		final RaDec moonPosition = Planet.calculateLunarGeocentricLocation(dateNow);
		// True when the Moon's centre is at or below the horizon (0 degrees).
		if (MiscUtil.getAltitudeOfObject(moonPosition, dateNow) <= ALTITUDE_FOR_MOON) {
			Log.d("WeLoveStars.MiscUtil()", "checkMoonAltitude() returned TRUE: " + MiscUtil.getAltitudeOfObject(moonPosition, dateNow));
			return true;
		}
		Log.d("WeLoveStars.MiscUtil()", "checkMoonAltitude() returned FALSE: " + MiscUtil.getAltitudeOfObject(moonPosition, dateNow));
		return false;
	}

	public static double getAltitudeOfObject(final RaDec objectPosition, final Date date) {
		// Uses the location held in the shared application model, so that location must already be
		// set before any altitude check runs.
		final LatLong currentLocation = WlsApplication.getModel().getLocation();
		return getAltitudeOfObject(objectPosition, date, currentLocation);
	}

	public static double getAltitudeOfObject(final RaDec objectPosition, final Date date, final LatLong currentLocation) {
		double lst = localSiderealTime(date, currentLocation);

		//Make sure sidereal is between 0-360
		while (lst > 360) {
			lst -= 360;
		}
		while (lst < 0) {
			lst += 360;
		}

		// The while loops above keep lst within 0 to 360, so this difference lies between -360 and
		// 360, and one +360 makes it non-negative.
		double ha = lst - objectPosition.ra;

		//if hour angle is negative add 360
		if (ha < 0) {
			ha += 360;
		}

		final double sinDec = Math.sin(Math.toRadians(objectPosition.dec));
		final double cosDec = Math.cos(Math.toRadians(objectPosition.dec));
		final double sinLatitude = Math.sin(Math.toRadians(currentLocation.latitude));
		final double cosLatitude = Math.cos(Math.toRadians(currentLocation.latitude));
		final double cosHa = Math.cos(Math.toRadians(ha));

		// Standard altitude relation. For an object on the celestial equator (dec 0) seen from
		// latitude 0 with hour angle 0, sinAlt = 0 + 1*1*1 = 1, giving 90 degrees (overhead).
		final double sinAlt = (sinDec * sinLatitude) + (cosDec * cosLatitude * cosHa);
		final double alt = Math.toDegrees(Math.asin(sinAlt));
		return alt;
	}

	public static double localSiderealTime(final Date date, final LatLong currentLocation) {
		//Find the days since January 1, 2000, 12:00 GMT
		final Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// Calendar months are zero-based, so 0 is January. Seconds are zeroed, but leftover
		// milliseconds from the calendar's creation time stay in j2000millis.
		cal.set(2000, 0, 1, 12, 0, 0);
		final long j2000millis = cal.getTimeInMillis();
		cal.setTimeInMillis(date.getTime());
		final long differenceInMillis = cal.getTimeInMillis() - j2000millis;
		final double daysSince2000 = differenceInMillis / 86400000d;

		//Local Sidereal Time in degrees
		final double lst = 100.46 + 0.985647 * daysSince2000 + currentLocation.longitude + 15 * (cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60d);
		return lst;
	}

	/**
	 * 
	 * @param date
	 * @return the gmt time in xml format
	 */
	public static String getXmlGmtTime(final Date date) {
		// The Z is a quoted literal, which is correct only because the zone is forced to GMT
		// below.
		final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
		simpleFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return simpleFormat.format(date);
	}

	/**
	 * 
	 * @return the current gmt time in xml format
	 */
	public static String getXmlGmtTime() {
		return getXmlGmtTime(new Date());
	}

	/**
	 * @return the current local time in xml format
	 */
	public static String getXmlLocalTime() {
		return getXmlLocalTime(new Date());
	}

	/**
	 * @return the given local time in xml format
	 */
	public static String getXmlLocalTime(final Date date) {
		final Calendar cal = Calendar.getInstance();
		final TimeZone timeZone = cal.getTimeZone();
		// Unquoted Z makes SimpleDateFormat write the device zone's offset such as +0100, with no
		// colon.
		final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
		simpleFormat.setTimeZone(timeZone);
		return simpleFormat.format(date);
	}

	/**
	 * 
	 * @return returns the version of this running application
	 */
	public static String getAppVersion() {
		final StringBuilder appVersion = new StringBuilder();
		appVersion.append("Android ");
		try {
			final PackageInfo packageInfo = WlsApplication.appContext.getPackageManager().getPackageInfo(WlsApplication.appContext.getPackageName(), 0);
			appVersion.append(packageInfo.versionName);
		}
		catch (final PackageManager.NameNotFoundException e) {
			// If the package is not found, the result is just "Android " with no version appended.
			Log.v("WeLoveStars", e.getMessage());
		}
		return appVersion.toString();
	}

	public static boolean isValidEmailAddress(final String emailAddress) {
		if (emailAddress != null) {
			return patternEmailAddress.matcher(emailAddress).matches();
		}
		else {
			return false;
		}
	}

	public static boolean networkAvailable() {
		final ConnectivityManager cm = (ConnectivityManager) WlsApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, hence the null check.
		if (netInfo != null && netInfo.isConnected())
			return true;
		return false;
	}

	public static String getTag(final Object o) {
		// Passing a Class yields that class's name rather than "Class". A null argument throws at
		// getClass().
		if (o instanceof Class<?>) {
			return "WeLoveStars." + ((Class<?>) o).getSimpleName();
		}
		else {
			return "WeLoveStars." + o.getClass().getSimpleName();
		}
	}

}
