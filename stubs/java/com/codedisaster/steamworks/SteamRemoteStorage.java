/*
 * Stand-in for the Steam client library (com.codedisaster.steamworks). The real library is the
 * maker's published build and is not fetched; no Steam client runs here. This stand-in has only
 * the members the game calls and reports Steam as absent, so the game goes on without Steam.
 */
package com.codedisaster.steamworks;

import java.nio.ByteBuffer;

/**
 * Without a client there is no cloud storage: no file exists and every write or delete fails.
 */
public class SteamRemoteStorage {

	public boolean fileExists(String name) {
		return false;
	}

	public int getFileSize(String name) {
		return 0;
	}

	public boolean fileRead(String name, ByteBuffer buffer) throws SteamException {
		return false;
	}

	public boolean fileWrite(String name, ByteBuffer data) throws SteamException {
		return false;
	}

	public boolean fileDelete(String name) {
		return false;
	}

	public void dispose() {
	}
}
