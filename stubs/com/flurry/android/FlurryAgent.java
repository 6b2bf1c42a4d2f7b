/*
 * Stand-in for the Flurry analytics service, which can't be had here: only the calls the app
 * makes, and it records and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
