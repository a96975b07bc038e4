/*
 * Times a Runnable, Callable or Function whose checked exception type is a type parameter. When
 * the elapsed nanoseconds exceed a threshold, which defaults to 1000 ns, it logs the task's name
 * and duration to the rt-lib logger. Each short overload passes the default to the one with an
 * explicit threshold. Results pass through unchanged. An exception thrown by the task propagates
 * before any timing is logged.
 */
package com.codedisaster.rt.lib.profile;

import com.codedisaster.rt.lib.math.Numbers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopWatch {

	private static final Logger LOG = LoggerFactory.getLogger("rt-lib");

	// Runnable

	public interface Runnable<E extends Throwable> {

		void run() throws E;

	}

	public static <E extends Throwable> void run(CharSequence name, Runnable<E> runnable) throws E {
		run(name, 1000, runnable);
	}

	public static <E extends Throwable> void run(CharSequence name, long thresholdNs, Runnable<E> runnable) throws E {

		long s = System.nanoTime();

		runnable.run();

		long t = System.nanoTime() - s;
		// Truncated to whole microseconds, then shown in milliseconds, e.g. 2345678 ns becomes
		// 2345 µs and logs 2.345 ms.
		long tms = Numbers.nanoSecondsToMicroSeconds(t);

		// The check is strictly greater, so a run lasting exactly thresholdNs is not logged.
		if (t > thresholdNs) {
			LOG.info("'{}' executed in {} ms", name, (double)tms / 1000.0);
		}

	}

	// Callable

	public interface Callable<V, E extends Throwable> {

		V call() throws E;

	}

	public static <V, E extends Throwable> V call(CharSequence name, Callable<V, E> callable) throws E {
		return call(name, 1000, callable);
	}

	public static <V, E extends Throwable> V call(CharSequence name, long thresholdNs, Callable<V, E> callable) throws E {

		long s = System.nanoTime();

		V result = callable.call();

		long t = System.nanoTime() - s;

		if (t > thresholdNs) {
			// Unlike run, this converts only when the entry will be logged.
			long tms = Numbers.nanoSecondsToMicroSeconds(t);
			LOG.info("'{}' executed in {} ms", name, (double)tms / 1000.0);
		}

		return result;
	}

	// Function

	public interface Function<T, R, E extends Throwable> {

		R apply(T t) throws E;

	}

	public static <T, R, E extends Throwable> R apply(CharSequence name, T t, Function<T, R, E> function) throws E {
		return apply(name, 1000, t, function);
	}

	public static <T, R, E extends Throwable> R apply(CharSequence name, long thresholdNs, T t, Function<T, R, E> function) throws E {

		long s = System.nanoTime();

		R result = function.apply(t);

		long d = System.nanoTime() - s;

		if (d > thresholdNs) {
			long tms = Numbers.nanoSecondsToMicroSeconds(d);
			LOG.info("'{}' executed in {} ms", name, (double)tms / 1000.0);
		}

		return result;
	}

}
