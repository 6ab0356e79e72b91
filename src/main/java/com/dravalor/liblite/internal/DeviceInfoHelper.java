/*
 * Keeps process-wide location state. setup registers one static listener for GPS updates on behalf
 * of a host activity, and the listener overwrites the last location. release unregisters that same
 * listener instance, through the stored activity. getLocationInfo may be called at any time, and
 * it copies whatever location is current.
 */
package com.dravalor.liblite.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.nix.api.model.LocationInfo;

/**
 * Tracks the device's location while the SDK's activity runs; requests carry the last fix.
 */
public class DeviceInfoHelper {

	/**
	 * Held only so release can reach the LocationManager. It is set before the try, so release
	 * still runs after a failed setup.
	 */
	private static Activity activity;

	private static Location lastLocation;

	private static final LocationListener LISTENER = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
		}

		// Abstract before API 30, so they are written out for older devices.
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Starts tracking. Without the location permission or a GPS provider nothing is tracked.
	 */
	@SuppressLint("MissingPermission")
	public static void setup(Activity host) {
		activity = host;
		try {
			LocationManager manager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
			Location known = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (known != null) {
				lastLocation = known;
			}
			// Asks for updates about every 60 seconds; a minimum distance of 0 means updates come
			// even when the device has not moved.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 0f, LISTENER);
		} catch (SecurityException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops tracking and lets go of the activity; does nothing when setup never ran.
	 */
	public static void release() {
		if (activity != null) {
			((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(LISTENER);
			// lastLocation is kept, so getLocationInfo still returns the old location after
			// release.
			activity = null;
		}
	}

	/**
	 * The last known fix, or null when there is none.
	 */
	public static LocationInfo getLocationInfo(Context context) {
		// Reads the shared field once, so a location delivered during this call cannot change
		// which one is copied.
		Location location = lastLocation;
		if (location == null) {
			return null;
		}
		LocationInfo info = new LocationInfo();
		info.latitude = location.getLatitude();
		info.longitude = location.getLongitude();
		// Accuracy is in metres, as Location reports it.
		info.accuracy = location.getAccuracy();
		return info;
	}
}
