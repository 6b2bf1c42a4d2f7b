/*
 * Stand-in for the ad service's request, which can't be had here: only the members FrozenBubble
 * calls, under the names it calls them. It asks for no ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String i = "";

	public static final class Builder {

		public Builder b(String device) {
			return this;
		}

		public AdRequest a() {
			return new AdRequest();
		}
	}
}
