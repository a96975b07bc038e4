/*
 * Stand-in for the Steam client library (com.codedisaster.steamworks). The real library is the
 * maker's published build and is not fetched; no Steam client runs here. This stand-in has only
 * the members the game calls and reports Steam as absent, so the game goes on without Steam.
 */
package com.codedisaster.steamworks;

public enum SteamResult {
	OK
}
