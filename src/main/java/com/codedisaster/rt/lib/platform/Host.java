package com.codedisaster.rt.lib.platform;

import org.slf4j.Logger;

/**
 * The host operating system, read once from the "os.name" property, and the platform backend
 * that LwjglPlatform.setup() installs.
 */
public final class Host {

	static abstract class Platform {

		abstract void printInfo(Logger log);
	}

	public static Platform platform;

	public static final OS os = detectOS(System.getProperty("os.name", "").toLowerCase());

	private static OS detectOS(String name) {

		if (name.startsWith("windows")) {
			return OS.Windows;
		} else if (name.startsWith("mac")) {
			return OS.MacOS;
		} else if (name.startsWith("linux")) {
			return OS.Linux;
		}

		return OS.Unidentified;
	}
}
