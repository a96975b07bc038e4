/*
 * Operating-system kinds; Shell and ProcessPipe treat all except Windows alike.
 */
package com.codedisaster.rt.lib.platform;

public enum OS {

	Linux,
	MacOS,
	Windows,
	Unidentified

}
