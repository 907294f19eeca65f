package com.jalmelio.client.samsung2client.tem;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.core.request.TemSettings;

/**
 * Keeps the best network fix seen. When there is none, it reports out-of-range values (996 to 999)
 * that no real latitude or longitude can equal.
 */
public class LocationMonitor 
{
	private static LocationMonitor singleton = null;
	
	private Context mContext;
	
	private volatile boolean mStarted = false;
	private LocationManager mLocationManager;
	
	/**
	 * Written by listener callbacks and read by the getters. volatile makes the newest reference
	 * visible.
	 */
	public volatile Location mCurrentLocation = null;

	// Placeholder location values reported when no fix is available
	public static final double LOCATION_PROVIDER_UNSUPPORTED = 996.0;
	public static final double LOCATION_PROVIDER_DISABLED = 997.0;
	public static final double LOCATION_NOT_COLLECTED = 998.0;
	public static final double DEFAULT_UNKNOWN_LOCATION = 999.0;
	
	// Used upon STARTUP
	private final int FIRST_MIN_TIME = 0; // 0 seconds
	/**
	 * Startup uses 0 ms and 0 m, so every update arrives until the first fix is accepted.
	 */
	private final float FIRST_MIN_DISTANCE = (float) 0.0; // 0 meters
	
	// Normal Frequency Updates
	private final int NORMAL_MIN_TIME = 60000; // 60 seconds
	/**
	 * After the first fix, updates come at most once per 60 s and only after a 1,000 m move.
	 */
	private final float NORMAL_MIN_DISTANCE = (float) 1000.0; // 1 kilometer
	
	public static LocationMonitor getInstance(Context context)
	{
		if (singleton == null)
		{
			singleton = new LocationMonitor(context);
		}

		return singleton;
	}
   
	private LocationMonitor(Context context) 
	{
		TemLog.append("LocationMonitor construct()", TemLogLevel.TemLog_Debug);
		mContext = context;
		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);	
	}
	
	private LocationListener mLocationListener = new LocationListener() 
	{
	    public void onLocationChanged(Location location) 
	    {
	    	TemLog.append("LocationListener.onLocationChanged *** Possible Change ***", TemLogLevel.TemLog_Debug);

	    	if (isBetterLocation(location, mCurrentLocation))
			{
	    		TemLog.append("LocationListener.onLocationChanged *** Actual Change ***", TemLogLevel.TemLog_Debug);
				// The first accepted fix switches the listener from the startup rate to the normal
				// rate. Re-registering replaces the old settings.
				if (mCurrentLocation == null)
				{
					// Change update settings so the application is not burdened
					// by too many location updates
					mLocationManager.removeUpdates(mLocationListener);
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
							NORMAL_MIN_TIME, NORMAL_MIN_DISTANCE, mLocationListener);
				}
				// Replaced only when the new fix is judged better.
				mCurrentLocation = location;
			}
			
			long   time = location.getTime();
			float  accuracy = location.getAccuracy();

			TemLog.append("LocationListener.onLocationChanged latitude " + location.getLatitude() + " longitude " + location.getLongitude(), TemLogLevel.TemLog_Debug);
			TemLog.append("LocationListener.onLocationChanged time " + time + " accuracy " + accuracy, TemLogLevel.TemLog_Debug);
	    }

	    public void onProviderDisabled(String provider) 
	    {
	    	if (provider.equals(LocationManager.NETWORK_PROVIDER))
			{
	    		// Getters report the sentinel values until a new fix arrives, and that fix is
	    		// always accepted.
	    		mCurrentLocation = null;
			}	  
	    }

	    public void onProviderEnabled(String provider) 
	    {
	    	if (provider.equals(LocationManager.NETWORK_PROVIDER))
			{
				// Change update settings so the application is not burdened
				// by too many location updates
				mLocationManager.removeUpdates(mLocationListener);
				// After re-enabling, the first fix arrives at the normal rate, not the startup
				// rate.
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
						NORMAL_MIN_TIME, NORMAL_MIN_DISTANCE, mLocationListener);
			}	    
	    }
	
	    public void onStatusChanged(String provider, int status, Bundle extras) 
	    {
	    	TemLog.append("LocationListener.onStatusChanged", TemLogLevel.TemLog_Debug);
	    }

		// A fix newer by more than 3 minutes always wins, and one older by more than 3 minutes
		// always loses. Within that window, a more accurate fix wins, and equal accuracy wins only
		// if it is newer.
		private boolean isBetterLocation(Location location, Location currentBestLocation) 
		{
		    if (currentBestLocation == null) 
			{
		        // A new location is always better than no location
		        return true;
		    }

		    // Check whether the new location fix is newer or older
		    long timeDelta = location.getTime() - currentBestLocation.getTime();
		    
		    // 3 * 60 * 1000 = 180,000 ms.
		    boolean isSignificantlyNewer = timeDelta > (3 * 60 * 1000); // 3 minutes
		    boolean isSignificantlyOlder = timeDelta < -(3 * 60 * 1000); // 3 minutes
		    boolean isNewer = timeDelta > 0;
	
		    // If it's been more than three minutes since the current location, use the new location
		    // because the user has likely moved.
		    if (isSignificantlyNewer) 
		    {
		        return true;
		    } 
		    else if (isSignificantlyOlder) 
			{
			    // If the new location is more than three minutes older, it must be worse
			    return false;
		    }
	
		    // Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		    // The delta is truncated to int, so accuracies of 50.7 and 50.2 give 0 and count as
		    // equal.
		    boolean isLessAccurate = accuracyDelta > 0;
		    boolean isMoreAccurate = accuracyDelta < 0;
		
			// Accuracy delta same but newer
			// Accuracy delta better
			return isMoreAccurate ? true : isNewer && !isLessAccurate;
		}
	};

	public void start() 
	{
		// Starts at the fastest rate to get a first fix quickly.
		if (!mStarted)
		{
			TemLog.append("LocationMonitor start()", TemLogLevel.TemLog_Debug);
			
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
					FIRST_MIN_TIME, FIRST_MIN_DISTANCE, mLocationListener);

			mStarted = true;
		}
	}
	  
	public void stop() 
	{
		if (mStarted)
		{
			TemLog.append("LocationMonitor stop()", TemLogLevel.TemLog_Debug);
		
			mLocationManager.removeUpdates(mLocationListener);

			// Cleared so a later start() begins again at the startup rate.
			mCurrentLocation = null;

			mStarted = false;
		}
	}

	public double getLatitude()
 	{
 		return (mCurrentLocation == null ? getInternalValue() : mCurrentLocation.getLatitude());
	}

	public double getLongitude()
	{
		return (mCurrentLocation == null ? getInternalValue() : mCurrentLocation.getLongitude());
	}
	
	public long getLastFixTime()
	{
		// -1 when there is no fix.
		return (mCurrentLocation == null ? -1 : mCurrentLocation.getTime());
	}

	/**
	 * Checks run in this order: collection off (998), provider absent (996), provider disabled
	 * (997), otherwise on but no fix yet (999).
	 */
	private double getInternalValue()
	{
		double value;
		
		if (!TemSettings.collectLocation(mContext))
		{
			value = LOCATION_NOT_COLLECTED;
		}
		else
		{
			LocationProvider networkProvider = 
				mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER);
	
			if (networkProvider == null)
			{
				value = LOCATION_PROVIDER_UNSUPPORTED;
			}
			else if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				value = LOCATION_PROVIDER_DISABLED;
			}
			else
			{
				value = DEFAULT_UNKNOWN_LOCATION;
			}
		}

		return value;
	}
}
