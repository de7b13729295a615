package com.admogo;

/**
 * Stand-in for the AdMogo ad SDK, which is not available here. No ads are shown through it, so its
 * exit call has nothing to clear.
 */
public class AdMogoManager {

	public static void clear() {
	}
}
