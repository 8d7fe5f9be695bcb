/*
 * Chooses a location source at run time: the factory returns the Google Play services
 * implementation when those services report success, otherwise the platform LocationManager one;
 * callers then pair start with stop.
 */
package com.fennevio.welovestars.activities.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public abstract class WlsLocationListener
{
  public static WlsLocationListener create(Context context)
  {
    return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
      ? new WlsLocationListenerGoogleServices(context) : new WlsLocationListenerAndroid(context);
  }

  protected WlsLocationListener(Context context)
  {
    this.mContext = context;
  }

  public abstract void start(WlsLocationUpdateCallback callback);
    
  public abstract void stop();

  protected final Context mContext;
}
