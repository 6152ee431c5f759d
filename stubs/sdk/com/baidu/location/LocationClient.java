// Stand-in for the Baidu location SDK: takes one fix from android.location.LocationManager
// (last known GPS, then network, else a single update) and reports it on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final LocationListener update = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			report(fix);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The fix is the device's own: no option changes it. */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Each start gives one fix at most, in Android's WGS84 coordinates; Baidu's client repeats
	 * every scan span of 1000 ms or more and converts to the options' coordinate type.
	 */
	public void start() {
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (last != null) {
			report(last);
		} else {
			String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			manager.requestSingleUpdate(provider, update, Looper.getMainLooper());
		}
	}

	public void stop() {
		manager.removeUpdates(update);
		main.removeCallbacksAndMessages(null);
	}

	private void report(Location fix) {
		final BDLocation location = new BDLocation();
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		main.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : listeners) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
