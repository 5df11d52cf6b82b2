// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient); positioning is not reproduced here.
// Once started, each requestLocation() hands every registered listener one fix on the main thread: the position
// in the system properties location.latitude / location.longitude as a network fix (locType 161), or locType 167
// (no fix) when they are not set. stop() stops delivering.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		// the fix comes from the system properties, not from the context
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
	}

	/** Returns 0 when a fix will be delivered, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) return 1;
		final BDLocation location = readFix();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) return;
				for (BDLocationListener listener : new ArrayList<>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private static BDLocation readFix() {
		String lat = System.getProperty("location.latitude");
		String lon = System.getProperty("location.longitude");
		if (lat != null && lon != null) {
			try {
				return new BDLocation(161, Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim()));
			} catch (NumberFormatException e) {
				// an unreadable setting counts as no fix
			}
		}
		return new BDLocation(167, 0, 0);
	}
}
