package com.caltaro.metaldetectorhd;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Every widget instance gets the same layout, and tapping its image opens DetectorActivity.
 */
public class MetalWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context,
			AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			// Request code and flags are 0 for every instance, so all widgets map to the same
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context,
					0,
					new Intent(context, DetectorActivity.class),
					0);

			// Get the layout for the App Widget and attach an on-click listener
			// to the button
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.appwidget);
			views.setOnClickPendingIntent(
					R.id.iv_widget,
					pendingIntent);

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

}
