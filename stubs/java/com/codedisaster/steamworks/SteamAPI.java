/*
 * Stand-in for the Steam client library (com.codedisaster.steamworks). The real library is the
 * maker's published build and is not fetched; no Steam client runs here. This stand-in has only
 * the members the game calls and reports Steam as absent, so the game goes on without Steam.
 */
package com.codedisaster.steamworks;

import java.io.PrintStream;

public class SteamAPI {

	/** Nothing to load: the stand-in has no native part. */
	public static void loadLibraries() throws SteamException {
	}

	public static void skipLoadLibraries() {
	}

	/** No Steam client runs here, so the game is never restarted through it. */
	public static boolean restartAppIfNecessary(int appId) throws SteamException {
		return false;
	}

	/** Fails as without a running Steam client. */
	public static boolean init() throws SteamException {
		return false;
	}

	public static void printDebugInfo(PrintStream stream) {
		stream.println("  Steam API initialized: false");
		stream.println("  Steam client active: " + isSteamRunning());
	}

	public static boolean isSteamRunning() {
		return false;
	}

	public static void runCallbacks() {
	}

	public static void shutdown() {
	}
}
