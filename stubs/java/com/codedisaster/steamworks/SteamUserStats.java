/*
 * Stand-in for the Steam client library (com.codedisaster.steamworks). The real library is the
 * maker's published build and is not fetched; no Steam client runs here. This stand-in has only
 * the members the game calls and reports Steam as absent, so the game goes on without Steam.
 */
package com.codedisaster.steamworks;

/**
 * Without a client no stats arrive: requests deliver no callback, setters fail and getters return
 * the given default.
 */
public class SteamUserStats {

	public SteamUserStats(SteamUserStatsCallback callback) {
	}

	public void requestCurrentStats() {
	}

	public void storeStats() {
	}

	public boolean setStatI(String name, int value) {
		return false;
	}

	public int getStatI(String name, int defaultValue) {
		return defaultValue;
	}

	public boolean setAchievement(String name) {
		return false;
	}

	public void clearAchievement(String name) {
	}

	public boolean isAchieved(String name, boolean defaultValue) {
		return defaultValue;
	}

	public void resetAllStats(boolean achievementsToo) {
	}

	public void dispose() {
	}
}
