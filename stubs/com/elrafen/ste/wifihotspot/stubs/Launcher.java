/*
 * The start (see README): the phone's and the home screen's part. Places the widget with Wi-Fi
 * on, taps it -Dtaps=N times and prints what it shows; -Dssid= empty stores no configuration.
 */
package com.elrafen.ste.wifihotspot.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		HotspotDevice device = HotspotDevice.handTo(app, System.getProperty("ssid", "MyHotspot"));
		View widget = HomeScreen.place(app);
		System.out.println("widget shows: " + HomeScreen.shown(widget));
		report(device);
		int taps = Integer.getInteger("taps", 1);
		for (int i = 1; i <= taps; i++) {
			List<String> shown = HomeScreen.tap(widget);
			System.out.println("tap " + i + ", widget shows: "
					+ (shown.isEmpty() ? "no change" : String.join(" -> ", shown)));
			report(device);
			for (Intent screen; (screen = shadowOf(app).getNextStartedActivity()) != null; ) {
				System.out.println("screen opened: " + screen.getAction());
			}
		}
	}

	private static void report(HotspotDevice device) {
		System.out.println("  wifi " + (device.isWifiEnabled() ? "on" : "off")
				+ ", hotspot " + (device.isWifiApEnabled() ? "on" : "off"));
	}
}
