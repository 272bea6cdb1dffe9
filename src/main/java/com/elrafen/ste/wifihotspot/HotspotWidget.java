/*
 * Toggles the device's portable Wi-Fi hotspot from a home-screen widget, calling WifiManager
 * methods that it finds by reflection. onUpdate and onReceive rebuild the views, component and
 * manager fields on every call, then setIntents reads the hotspot state and wires a tap on the
 * glow view to a TOGGLE_ACTION broadcast back to this class. A tap switches client Wi-Fi off,
 * saving its prior state in preferences, and calls setWifiApEnabled. Hotspot broadcasts then drive
 * updateState, which redraws the icon, restores client Wi-Fi and runs a blinking animation while
 * the hotspot is enabling.
 */
package com.elrafen.ste.wifihotspot;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("WorldReadableFiles")
public class HotspotWidget extends AppWidgetProvider {
	private static final String MYPREFS = "myPrefs";

	Context mContext;

	AppWidgetManager manager;

	ComponentName thisWidget;

	Handler handler = new Handler();

	RemoteViews remoteViews;

	public static String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";

	// Requiring hidden String values //
	public static String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	private static String WIFI_STATE = "wifi_state";

	/**
	 * Preference key recording whether client Wi-Fi was on before the hotspot started, so it can
	 * be switched back on afterward.
	 */
	final static public String WIFI_PREV_STATE = "wifistate";

	public final static int STATE_DISABLING = 0;
	public final static int STATE_DISABLED = 1;
	public final static int STATE_ENABLING = 2;
	public final static int STATE_ENABLED = 3;
	public final static int STATE_ERROR = 4;
	/**
	 * Last known hotspot state, static so it is shared by every instance of this class.
	 */
	static int currentState;

	public static boolean animFlag = true;

	public static Boolean wifiApState = false;

	public static String TOGGLE_ACTION = "ToggleWifiAP";

	@SuppressLint("WorldReadableFiles")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		mContext = context;
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.main);
		thisWidget = new ComponentName(context, HotspotWidget.class);
		manager = AppWidgetManager.getInstance(context);

		SharedPreferences myPrefs = mContext
				.getSharedPreferences(MYPREFS, Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// Clears the saved flag unless the hotspot is reported on; a null result from reflection
		// counts as off.
		if (!Boolean.TRUE.equals(InvokeWifiAp("isWifiApEnabled", null, null)))
			prefsEditor.putBoolean(WIFI_PREV_STATE, false);
		prefsEditor.commit();
		setIntents();
		super.onUpdate(mContext, manager, appWidgetIds);
	}

	private void setIntents() {
		// A null result, when the method is absent or throws, leaves wifiApState at its previous
		// value.
		Object state = InvokeWifiAp("isWifiApEnabled", null, null);
		if (state != null) {
			wifiApState = Boolean.valueOf(state.toString());
		}

		if (wifiApState) {
			currentState = STATE_ENABLED;
			remoteViews.setImageViewResource(R.id.background, R.drawable.on);
		} else {
			currentState = STATE_DISABLED;
		}

		Intent intent = new Intent(mContext, HotspotWidget.class);
		intent.setAction(TOGGLE_ACTION);
		PendingIntent pIntent = PendingIntent
				.getBroadcast(mContext, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.glow, pIntent);
		manager.updateAppWidget(thisWidget, remoteViews);
	}

	@SuppressLint("WorldReadableFiles")
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		mContext = context;
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.main);
		thisWidget = new ComponentName(context, HotspotWidget.class);
		manager = AppWidgetManager.getInstance(context);

		// True for states 1 (disabled) and 3 (enabled), whose low bit is set, so the view and
		// click intent are refreshed from the real hotspot state before the action is handled.
		if ((currentState & STATE_DISABLED) != 0) {
			setIntents();
		}

		String action = intent.getAction();
		if (action == null)
			action = TOGGLE_ACTION;

		if (action.equals(TOGGLE_ACTION)) {

			// Taps are ignored while the hotspot is starting.
			if (currentState != STATE_ENABLING) {
				SharedPreferences myPrefs = mContext.getSharedPreferences(
						MYPREFS, Context.MODE_WORLD_READABLE);
				WifiManager wifi = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);

				Object state = InvokeWifiAp("isWifiApEnabled", null, null);
				if (state != null) {
					wifiApState = Boolean.valueOf(state.toString());
				}

				Object config = InvokeWifiAp("getWifiApConfiguration", null,
						null);
				// With no hotspot configuration and the hotspot off, non-HTC devices are sent to
				// wireless settings instead of being toggled, after the client Wi-Fi state is
				// saved.
				if (config == null && !wifiApState
						&& !"HTC".equalsIgnoreCase(Build.MANUFACTURER)) {
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					prefsEditor.putBoolean(WIFI_PREV_STATE,
							wifi.isWifiEnabled());
					prefsEditor.commit();
					Intent configIntent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(configIntent);
				} else {
					if (!wifiApState) {
						SharedPreferences.Editor prefsEditor = myPrefs.edit();
						// Client Wi-Fi is switched off before the hotspot is enabled, and its
						// prior state is saved for updateState to restore.
						if (!wifi.isWifiEnabled()) {
							prefsEditor.putBoolean(WIFI_PREV_STATE, false);
						} else {
							prefsEditor.putBoolean(WIFI_PREV_STATE, true);
							wifi.setWifiEnabled(false);
						}
						prefsEditor.commit();
					}
					// Only a failed attempt to turn the hotspot on is reported as an error; a
					// failed switch-off is left to later broadcasts.
					if (!Boolean.TRUE.equals(InvokeWifiAp("setWifiApEnabled", config, !wifiApState))
							&& !wifiApState)
						updateState(STATE_ERROR);
				}
			}
		} else if (action.equals(WIFI_AP_STATE_CHANGED)) {
			int state = intent.getIntExtra(WIFI_STATE, 14);
			// Maps the extra into 0 to 4, so 13 becomes STATE_ENABLED (3) and the default 14
			// becomes STATE_ERROR (4).
			currentState = state % 10;
			updateState(currentState);
		} else if (action.equals(WIFI_STATE_CHANGED)) {
			// Client Wi-Fi coming on is treated as the hotspot being off.
			if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					-1) == WifiManager.WIFI_STATE_ENABLED) {
				currentState = STATE_DISABLED;
				updateState(currentState);
			}
		}
	}

	/**
	 * Searches only the methods declared on the WifiManager runtime class, not its superclasses,
	 * and calls the first match with both arguments when arg1 is set or the method is
	 * setWifiApEnabled, otherwise with none; returns the result, or null if nothing matched or a
	 * caught exception was thrown.
	 */
	private Object InvokeWifiAp(String method, Object arg1, Object arg2) {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		Method[] wmMethods = wifi.getClass().getDeclaredMethods();
		Object state = null;
		for (Method mth : wmMethods) {
			if (mth.getName().equals(method)) {
				try {
					if (arg1 != null || "setWifiApEnabled".equals(method)) {
						state = mth.invoke(wifi, arg1, arg2);
					} else {
						state = mth.invoke(wifi);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return state;
	}

	/**
	 * Alternates the two configuring images every 250 ms while currentState stays STATE_ENABLING;
	 * once a broadcast changes the state, it stops rescheduling itself.
	 */
	final Runnable animation = new Runnable() {
		public void run() {
			if (currentState == STATE_ENABLING) {
				remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.main);
				thisWidget = new ComponentName(mContext, HotspotWidget.class);
				manager = AppWidgetManager.getInstance(mContext);
				if (HotspotWidget.animFlag)
					remoteViews.setImageViewResource(R.id.background, R.drawable.configuring2);
				else
					remoteViews.setImageViewResource(R.id.background, R.drawable.configuring1);
				HotspotWidget.animFlag = !HotspotWidget.animFlag;
				manager.updateAppWidget(thisWidget, remoteViews);
				handler.postDelayed(this, 250);
				
			}
		}
	};

	private void updateState(final int state) {
		// Resets the animation so that, after the first configuring1 frame, the next frame is
		// configuring2.
		HotspotWidget.animFlag = true;
		Intent intent = new Intent(mContext, HotspotWidget.class);
		PendingIntent pIntent = PendingIntent
				.getBroadcast(mContext, 0, intent, 0);
		switch (state) {
		case STATE_ENABLED:
			remoteViews.setImageViewResource(R.id.background, R.drawable.on);
			intent.setAction(TOGGLE_ACTION);
			remoteViews.setOnClickPendingIntent(R.id.glow, pIntent);
			manager.updateAppWidget(thisWidget, remoteViews);
			break;
		case STATE_DISABLED:
		case STATE_ERROR:
			SharedPreferences myPrefs = mContext.getSharedPreferences(
					MYPREFS, Context.MODE_WORLD_READABLE);
			// Restores client Wi-Fi only if it was saved as on; a missing key reads false.
			boolean wifiWasEnabled = myPrefs.getBoolean(WIFI_PREV_STATE, false);
			if (wifiWasEnabled) {
				WifiManager wifi = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				wifi.setWifiEnabled(wifiWasEnabled);
			}
			// falls through to show off
		case STATE_DISABLING:
			remoteViews.setImageViewResource(R.id.background, R.drawable.off);
			intent.setAction(TOGGLE_ACTION);
			remoteViews.setOnClickPendingIntent(R.id.glow, pIntent);
			manager.updateAppWidget(thisWidget, remoteViews);
			break;
		case STATE_ENABLING:
			remoteViews.setImageViewResource(R.id.background, R.drawable.configuring1);
			manager.updateAppWidget(thisWidget, remoteViews);
			handler.postDelayed(animation, 250);
			break;
		}
	}
}
