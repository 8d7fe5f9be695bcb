/*
 * Receives each location fix produced once a location listener is started.
 */
package com.fennevio.welovestars.activities.util;

import android.location.Location;

public interface WlsLocationUpdateCallback
{
  public abstract void onLocationAvailable(Location location);
}
