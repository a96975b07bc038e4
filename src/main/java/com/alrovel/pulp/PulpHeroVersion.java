/*
 * Holds the version numbers and build type, and joins them into one public version string when the
 * class loads.
 */
package com.alrovel.pulp;

public final class PulpHeroVersion {

    static final int MAJOR = 1;
    static final int MINOR = 0;
    static final int BUILD = 5;

    private enum BuildType {
        PUBLIC(""), BETA("b"), ALPHA("a");

        private final String suffix;

        BuildType(String suffix) {
            this.suffix = suffix;
        }
    }

    static final BuildType BUILD_TYPE = BuildType.PUBLIC;

    /**
     * This is the three numbers joined with dots plus the build type's suffix, so BETA here would
     * give "1.0.5b".
     */
    public static final String VERSION = MAJOR + "." + MINOR + "." + BUILD + BUILD_TYPE.suffix;

    public static boolean RELEASE = true;
}
