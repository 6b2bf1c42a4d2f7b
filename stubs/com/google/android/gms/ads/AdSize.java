/*
 * Stand-in for the ad service's banner size, which can't be had here: only the member
 * FrozenBubble reads.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
