/*
 * Robolectric tests that drive the hotspot widget through the HomeScreen shadow and a
 * HotspotDevice set up as the app's Wi-Fi service. Each test places the widget, taps its glow view
 * or sends a system broadcast, then checks which image is shown and whether Wi-Fi and the hotspot
 * are on. The @Before method must run first, so that every test starts with Wi-Fi on and a hotspot
 * configuration named "MyHotspot". Time only moves when a test idles the main looper, and that is
 * how the device's delayed final state gets delivered.
 */
package com.elrafen.ste.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import com.elrafen.ste.wifihotspot.stubs.HomeScreen;
import com.elrafen.ste.wifihotspot.stubs.HotspotDevice;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotspotWidgetTest {
	private Application app;
	private HotspotDevice device;

	@Before
	public void phoneWithWifiOnAndHotspotConfigured() {
		app = RuntimeEnvironment.getApplication();
		// Stops at once if the runner built a plain Application instead of the app's own Hotspot
		// class.
		assertTrue(app instanceof Hotspot);
		device = HotspotDevice.handTo(app, "MyHotspot");
	}

	private void turnHotspotOnBeforePlacing() {
		device.setWifiApEnabled(null, true);
		// Idling 2 seconds goes past the device's 1000 ms settle delay, so the hotspot is fully
		// enabled before the widget is placed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The hotspot is left starting. */
	private void tapAndIdle(View widget) {
		widget.findViewById(R.id.glow).performClick();
		// idle() runs only tasks that are already due. The device posts its enabled report 1000 ms
		// ahead, so that report stays pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void placingShowsHotspotStateWiresTapAndResetsStoredWifiState() {
		// Stores true first so the test can see placing reset it. The read below defaults to true,
		// so a missing key would also fail: the widget must write false, not just remove the key.
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
				.putBoolean(HotspotWidget.WIFI_PREV_STATE, true).commit();
		HomeScreen.place(app);
		assertFalse(app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
				.getBoolean(HotspotWidget.WIFI_PREV_STATE, true));
		turnHotspotOnBeforePlacing();

		View widget = HomeScreen.place(app);

		assertEquals("on", HomeScreen.shown(widget));
		assertTrue(widget.findViewById(R.id.glow).hasOnClickListeners());
	}

	@Test
	public void tapTurnsWifiOffAndHotspotOnAnimatingWhileItStarts() {
		View widget = HomeScreen.place(app);
		assertEquals("off", HomeScreen.shown(widget));

		List<String> shown = HomeScreen.tap(widget);

		// HomeScreen.tap also runs delayed tasks, so the list runs from the two configuring frames
		// up to "on" once the delayed enabled report arrives.
		assertEquals(Arrays.asList("configuring1", "configuring2"), shown.subList(0, 2));
		assertEquals("on", shown.get(shown.size() - 1));
		assertFalse(device.isWifiEnabled());
		assertTrue(device.isWifiApEnabled());
	}

	@Test
	public void secondTapTurnsHotspotOffAndWifiBackOn() {
		View widget = HomeScreen.place(app);
		HomeScreen.tap(widget);

		// Turning the hotspot off shows only one change, with no animation frames.
		assertEquals(Arrays.asList("off"), HomeScreen.tap(widget));
		assertFalse(device.isWifiApEnabled());
		assertTrue(device.isWifiEnabled());
	}

	@Test
	public void tapWithNoHotspotConfiguredOpensWirelessSettings() {
		// With no stored configuration, the tap must open settings and leave Wi-Fi and the hotspot
		// as they were.
		device.setWifiApConfiguration(null);
		View widget = HomeScreen.place(app);

		HomeScreen.tap(widget);

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, opened.getAction());
		// The activity is started from a non-Activity context, and Android requires
		// FLAG_ACTIVITY_NEW_TASK for that.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(device.isWifiApEnabled());
		assertTrue(device.isWifiEnabled());
	}

	@Test
	public void wifiTurnedOnWhileStartingStopsAnimationRestoresWifiAndNextTapToggles() {
		View widget = HomeScreen.place(app);
		tapAndIdle(widget);
		assertEquals("configuring1", HomeScreen.shown(widget));

		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// 500 ms is under the device's 1000 ms settle delay, so the hotspot is still enabling when
		// the Wi-Fi broadcast is handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertEquals("off", HomeScreen.shown(widget));
		assertTrue(device.isWifiEnabled());
		tapAndIdle(widget);
		assertFalse(device.isWifiEnabled());
	}

	@Test
	public void turnedScreenSendsStateAndTapAgain() {
		turnHotspotOnBeforePlacing();
		View widget = HomeScreen.place(app);
		ImageView background = widget.findViewById(R.id.background);
		background.setImageResource(R.drawable.off);
		// Puts a wrong image on the widget and removes its click handler, so only the
		// configuration change can bring them back.
		widget.findViewById(R.id.glow).setOnClickListener(null);

		app.onConfigurationChanged(new Configuration());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("on", HomeScreen.shown(widget));
		assertTrue(widget.findViewById(R.id.glow).hasOnClickListeners());
	}

	@Test
	public void failedHotspotRestoresWifi() {
		View widget = HomeScreen.place(app);
		tapAndIdle(widget);
		assertFalse(device.isWifiEnabled());

		// The broadcast has no state extra. The test expects the widget to treat the default it
		// reads in that case as a failed start.
		app.sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(device.isWifiEnabled());
	}
}
