/*
 * Stand-in for the ad service's request, which can't be had here: only the members FrozenBubble
 * calls. It asks for no ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "";

	public static final class Builder {

		public Builder addTestDevice(String device) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
