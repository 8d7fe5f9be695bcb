package com.fennevio.welovestars.activities.util;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * Takes fixes from the fused location provider of Google Play services. Used only when the
 * services are available on the device.
 */
public class WlsLocationListenerGoogleServices extends WlsLocationListener
{
  public WlsLocationListenerGoogleServices(Context context)
  {
    super(context);
    locationClient = LocationServices.getFusedLocationProviderClient(context);
  }

  @Override
  public void start(WlsLocationUpdateCallback callback)
  {
    // Like the platform listener: calling start twice without stop throws.
    if (locationUpdateListener != null) {
      throw new IllegalStateException();
    }
    locationUpdateListener = callback;
    // High accuracy with no wait between updates, so every fix is delivered, on the main thread.
    LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0).build();
    locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
  }

  @Override
  public void stop()
  {
    locationClient.removeLocationUpdates(locationCallback);
    locationUpdateListener = null;
  }

  private final LocationCallback locationCallback = new LocationCallback()
  {
    @Override
    public void onLocationResult(LocationResult result)
    {
      Location loc = result.getLastLocation();
      // Fixes that arrive after stop are dropped, because the callback is null by then.
      if (loc != null && locationUpdateListener != null) {
        locationUpdateListener.onLocationAvailable(new Location(loc));
      }
    }
  };

  WlsLocationUpdateCallback locationUpdateListener;
  private final FusedLocationProviderClient locationClient;
}
