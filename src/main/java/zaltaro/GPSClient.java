package zaltaro;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import belsato.client.R;

/**
 * Listens to the GPS provider, keeps the latest fix and tells MainActivity on each one. The
 * position fields stay 0 until the first fix, so check isPositionSetted() before using them.
 */
public class GPSClient implements LocationListener {

	// GPS location service
	private LocationManager locationManager;
	
	// variables to save current position
	private double currentLatitude = 0;
	private double currentLongitude = 0;
	private double currentAltitude = 0;
	
	// set as true when currentLatitude, currentLongitude, currentAltitude have been set
	private boolean isPositionSetted = false;
	
	private MainActivity clientActivity;
	
	public GPSClient(MainActivity mA)
	{
		clientActivity = mA;
		locationManager = (LocationManager)clientActivity.getSystemService(Context.LOCATION_SERVICE);
		
		// If registering for updates throws, locationManager is nulled. enableGPS and disableGPS
		// then do nothing, and isEnabled returns false.
		try
		{
			enableGPS();
		} 
		catch(Exception e){ locationManager = null; }
	}
	
	@Override
	public void onLocationChanged(Location l) 
	{
		// The flag and all three values are set before the activity is notified, so
		// updateGPSposition reads a complete fix.
		isPositionSetted = true;
		currentLatitude = l.getLatitude();
		currentLongitude = l.getLongitude();
		currentAltitude = l.getAltitude();
		
		clientActivity.updateGPSposition();
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		// Only OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE show a notice. AVAILABLE and any other
		// status are ignored.
		switch(status)
		{
			case LocationProvider.OUT_OF_SERVICE:
				clientActivity.showGPSNoticeDialog(clientActivity.getString(R.string.L_GPS_OUT_OF_SERVICE));
				return;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				clientActivity.showGPSNoticeDialog(clientActivity.getString(R.string.L_GPS_TEMPORARILY_UNAVAILABLE));
				return;
			default:
				return ;
		}
	}

	// Starts receiving location updates from the GPS provider.
	public void enableGPS()
	{
		if(locationManager != null) 
		{
			// register this object as listener of the GPS provider
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,	// in this case, GPS
													0, 								// minimum time between updates (0 means 'as soon as possible')
													0, 								// minimum distance between updates (0 means 'any change')							
													this);							// Listener (mine)
		}
	}
	
	// Stops location updates and discards the connection to the LocationManager of Android SDK.
	public void disableGPS()
	{
		if(locationManager != null)
		{
			locationManager.removeUpdates(this);
			// Nulling the manager makes this one-way: a later enableGPS on this instance does
			// nothing.
			locationManager = null;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// get function to give current 3 data of current position (latitude, longitude, height)
	public double getCurrentLatitude(){return currentLatitude;}
	public double getCurrentLongitude(){return currentLongitude;}
	public double getCurrentAltitude(){return currentAltitude;}
	
	// check whether GPS can be used or not
	public boolean isEnabled()
	{ return locationManager != null ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false; }
	
	public boolean isPositionSetted()
	{ return isPositionSetted; }
}
