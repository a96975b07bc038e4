/*
 * Time-unit constants in long and double form, plus float clamping and nanosecond conversions.
 */
package com.codedisaster.rt.lib.math;

public final class Numbers {

	public static final long MILLISECONDS_PER_SECOND_I64 = 1000L;
	public static final double MILLISECONDS_PER_SECOND_F64 = 1000.0;

	public static final long MICROSECONDS_PER_SECOND_I64 = 1000L * MILLISECONDS_PER_SECOND_I64;
	public static final double MICROSECONDS_PER_SECOND_F64 = 1000.0 * MILLISECONDS_PER_SECOND_F64;

	public static final long NANOSECONDS_PER_SECOND_I64 = 1000L * MICROSECONDS_PER_SECOND_I64;
	public static final double NANOSECONDS_PER_SECOND_F64 = 1000.0 * MICROSECONDS_PER_SECOND_F64;

	/**
	 * When min exceeds max the outer max wins, so the result is min.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(value, max));
	}

	public static long nanoSecondsToMicroSeconds(long ns) {
		// Integer division truncates, e.g. 1999 ns gives 1 µs.
		return ns / 1000;
	}

	public static double nanoSecondsToSeconds(long ns) {
		// Divides as a double, so 1500000000 ns gives 1.5 s.
		return ns / NANOSECONDS_PER_SECOND_F64;
	}

}
