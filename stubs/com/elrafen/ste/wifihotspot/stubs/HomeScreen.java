/*
 * Stand-in for the home screen: Robolectric's AppWidgetManager drops
 * updateAppWidget(ComponentName, RemoteViews), so this shadow shows such an update on every
 * placed widget of that provider. It also places and taps the widget as a user does.
 */
package com.elrafen.ste.wifihotspot.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import com.elrafen.ste.wifihotspot.HotspotWidget;
import com.elrafen.ste.wifihotspot.R;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {
	private static final int MAX_TASKS = 200;

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}

	public static View place(Context app) {
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		return home.getViewFor(home.createWidget(HotspotWidget.class, R.layout.main));
	}

	/** Taps the widget's glow, then lets time pass until nothing is left to do; returns each image shown. */
	public static List<String> tap(View widget) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> shown = new ArrayList<>();
		String last = shown(widget);
		widget.findViewById(R.id.glow).performClick();
		for (int i = 0; i < MAX_TASKS && !looper.getNextScheduledTaskTime().isZero(); i++) {
			looper.runOneTask();
			String now = shown(widget);
			if (!now.equals(last)) {
				shown.add(now);
				last = now;
			}
		}
		return shown;
	}

	/** The entry name of the image the widget shows. */
	public static String shown(View widget) {
		ImageView background = widget.findViewById(R.id.background);
		int id = shadowOf(background.getDrawable()).getCreatedFromResId();
		return widget.getResources().getResourceEntryName(id);
	}
}
