/*
 * Stand-in for the phone's Wi-Fi hotspot: declares the hidden calls that HotspotWidget finds by
 * reflection (gone from Android 15), keeps the hotspot's state and reports each change as the
 * system does, the second state a moment later. Wi-Fi and the stored configuration stay with
 * Robolectric's WifiManager.
 */
package com.elrafen.ste.wifihotspot.stubs;

import static org.robolectric.shadow.api.Shadow.extract;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

public class HotspotDevice extends WifiManager {
	private static final long SETTLE_MILLIS = 1000;

	private final Context context;
	private int apState = WIFI_AP_STATE_DISABLED;

	private HotspotDevice(Context context) {
		super(context, ReflectionHelpers.createNullProxy(IWifiManager.class), Looper.getMainLooper());
		this.context = context;
	}

	/** A phone with Wi-Fi on and a hotspot named ssid (none stored if empty), as the app's Wi-Fi service. */
	public static HotspotDevice handTo(Application app, String ssid) {
		HotspotDevice device = new HotspotDevice(app);
		((ShadowContextImpl) extract(app.getBaseContext())).setSystemService(Context.WIFI_SERVICE, device);
		device.setWifiEnabled(true);
		if (!ssid.isEmpty()) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = ssid;
			device.setWifiApConfiguration(config);
		}
		return device;
	}

	@Override
	public boolean isWifiApEnabled() {
		return apState == WIFI_AP_STATE_ENABLED;
	}

	@Override
	public WifiConfiguration getWifiApConfiguration() {
		return super.getWifiApConfiguration();
	}

	public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		if (config != null) {
			setWifiApConfiguration(config);
		}
		report(enabled ? WIFI_AP_STATE_ENABLING : WIFI_AP_STATE_DISABLING);
		new Handler(Looper.getMainLooper()).postDelayed(
				() -> report(enabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED), SETTLE_MILLIS);
		// Always true, whereas Android's call returns false when the request fails.
		return true;
	}

	private void report(int state) {
		apState = state;
		// Sends only the new state, without the previous-state extra that Android's broadcast also
		// carries.
		context.sendBroadcast(new Intent(WIFI_AP_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_AP_STATE, state));
	}
}
