/*
 * Static helpers with no shared state: a connectivity check, three Google Analytics hits through
 * the EasyTracker instance for the given context, and a proportional bitmap resize.
 */
package jp.midator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Shared helpers: the network check, the analytics hits and bitmap scaling.
 */
public class Utils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network counts as offline.
		return info != null && info.isConnected();
	}

	// Sent as AdsPop sends its event: category "ui_android", action "button_press".
	public static void sendEventToGA(Context context, String label) {
		EasyTracker.getInstance(context).send(
				MapBuilder.createEvent("ui_android", "button_press", label, null).build());
	}

	public static void sendEventToGAWithView(Context context, String label) {
		EasyTracker tracker = EasyTracker.getInstance(context);
		// The screen name stays set on the tracker, so hits sent after this one carry it too.
		tracker.set(Fields.SCREEN_NAME, label);
		tracker.send(MapBuilder.createEvent("ui_android", "view", label, null).build());
	}

	public static void sendViewGA(Context context, String screen) {
		EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.set(Fields.SCREEN_NAME, screen);
		// An app-view hit with no fields of its own; it takes its screen from the field set just
		// before.
		tracker.send(MapBuilder.createAppView().build());
	}

	public static Bitmap ScaleBitmap(Bitmap bitmap, float scale) {
		// Each side is rounded and kept at least 1, since a bitmap of zero width or height cannot
		// be made: a 100 by 3 bitmap at 0.1 gives 10 by 1.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
