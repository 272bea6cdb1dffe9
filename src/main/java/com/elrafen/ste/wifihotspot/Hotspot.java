/*
 * Rebroadcasts every configuration change, such as a rotation, as an intent whose action is the
 * ORIENTATION string, so that any receiver can react to it.
 */
package com.elrafen.ste.wifihotspot;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

public class Hotspot extends Application {

	public final static String ORIENTATION = "orientation";

	@Override
	public void onConfigurationChanged(Configuration curConfig) {
		super.onConfigurationChanged(curConfig);
		Intent configIntent = new Intent();
		configIntent.setAction(ORIENTATION);
		sendBroadcast(configIntent);
	}

}
