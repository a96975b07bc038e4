package com.alrovel.game.event.profile;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.game.event.EventHandlers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the wall time between a start and a stop event that share a name, and only when it reaches
 * at least one millisecond.
 */
public final class EventProfiler {

    private static final Logger log = LoggerFactory.getLogger("PERF");

    private static final IntMap<Long> samples = new IntMap<>();
    /**
     * A single CRC instance is reused for every event. Keys are its hash code, so names that
     * produce equal keys share one sample slot.
     */
    private static final CRC32 crc = CRC32.valueOf(0);

    public static void register(EventHandlers events) {
        events.register(ProfileStartEvent.class);
        events.subscribe(EventProfiler::onProfileStart, ProfileStartEvent.class);

        events.register(ProfileStopEvent.class);
        events.subscribe(EventProfiler::onProfileStop, ProfileStopEvent.class);
    }

    public static void unregister(EventHandlers events) {
        events.unregister(ProfileStartEvent.class);
        events.unregister(ProfileStopEvent.class);
    }

    private static synchronized void onProfileStart(ProfileStartEvent event) {
        // samples are keyed by the CRC of the profile name
        CRC32.reset(crc);
        CRC32.calculateString(crc, event.name);
        long start = System.nanoTime();
        // A second start before the stop overwrites the earlier start time.
        samples.put(crc.hashCode(), start);
    }

    private static synchronized void onProfileStop(ProfileStopEvent event) {
        // samples are keyed by the CRC of the profile name
        CRC32.reset(crc);
        CRC32.calculateString(crc, event.name);
        long end = System.nanoTime();
        // A missing sample defaults to the end time, which yields zero.
        long start = samples.get(crc.hashCode(), end);
        // clamp lower bound to upper bound when utilizing default value,
        // so that default value results in a difference of zero
        long ms = (end - Math.min(start, end)) / 1_000_000;
        // reset the sample so a stop without a new start measures zero
        samples.put(crc.hashCode(), Long.MAX_VALUE);

        if (ms > 0) {
            log.info("{} - event profiled at {} ms", event.name, ms);
        }
    }
}
