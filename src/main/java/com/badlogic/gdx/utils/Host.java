/*
 * Classifies the host once, when the class loads, into two shared final fields: an OS family and a
 * version.
 */
package com.badlogic.gdx.utils;

/**
 * The operating system the program runs on, read once from the {@code os.name} system property.
 */
public final class Host {

    public enum OS {
        Windows,
        MacOS,
        Linux,
        Unknown
    }

    public enum OSVersion {
        Windows7,
        Unknown
    }

    public static final OS os;
    public static final OSVersion version;

    static {
        // The empty default makes a missing property fall through to Unknown.
        String name = System.getProperty("os.name", "");
        String lowerCase = name.toLowerCase();
        if (lowerCase.startsWith("windows")) os = OS.Windows;
        else if (lowerCase.startsWith("mac")) os = OS.MacOS;
        else if (lowerCase.startsWith("linux")) os = OS.Linux;
        else os = OS.Unknown;
        // Compares the whole name with its case unchanged, so "Windows 7" gives Windows7 and any
        // other Windows name gives Unknown.
        version = name.equals("Windows 7") ? OSVersion.Windows7 : OSVersion.Unknown;
    }

    private Host() {
    }
}
