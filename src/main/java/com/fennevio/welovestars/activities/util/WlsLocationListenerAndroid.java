/*
 * Delivers GPS fixes from the platform LocationManager to one callback at a time: start stores the
 * callback and registers this object for updates, each fix is copied and passed on, and stop
 * unregisters and clears the callback so that start may be called again.
 */
package com.fennevio.welovestars.activities.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class WlsLocationListenerAndroid extends WlsLocationListener
implements LocationListener
{
  public WlsLocationListenerAndroid(Context context) 
  {
    super(context);
    locationManager =
      (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }
  
  @Override
  public void start(WlsLocationUpdateCallback callback)
  {
    // A second start without an intervening stop is rejected.
    if (locationUpdateListener != null) {
      throw new IllegalStateException();
    }
    locationUpdateListener = callback;
    // Zero minimum time and zero minimum distance ask for every fix the GPS provider produces.
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
  }

  @Override
  public void stop()
  {
    locationManager.removeUpdates(this);
    locationUpdateListener = null;
  }

  @Override
  public void onLocationChanged(Location loc) 
  {
    location = new Location(loc);
    if (locationUpdateListener != null) {
      locationUpdateListener.onLocationAvailable(location);
    }
  }

  @Override
  public void onProviderDisabled(String provider) { }

  @Override
  public void onProviderEnabled(String provider) { }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) { }

  WlsLocationUpdateCallback locationUpdateListener;
  private LocationManager locationManager;
  private Location location;
}
