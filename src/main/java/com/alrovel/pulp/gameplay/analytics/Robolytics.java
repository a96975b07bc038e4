/*
 * Times one exploration event at a time and hands the result to a subclass for submission.
 * beginEvent starts a fresh entry and clock, callers fill ratings and counts through getEntry, and
 * endEvent stores the elapsed whole seconds, logs them and submits only when submitData is set and
 * the event id is non-empty. endEvent keeps the entry; setNull clears it so even the same event
 * starts fresh.
 */
package com.alrovel.pulp.gameplay.analytics;

import com.badlogic.gdx.utils.TimeUtils;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Robolytics
{
    public final static Logger log = LoggerFactory.getLogger("Robolytics");

    public static boolean submitData = false;

    private RobolyticsEntry current;
    private ExplorationEvent currentEvent;
    private long startTime;

    public static class RobolyticsEntry {
        public int overallRating, visualsRating, difficultyRating;
        public int eventDuration;
        public int numberOfTurns;
        public String formationId;
        public String eventId;
    }

    public void beginEvent(final ExplorationEvent event) {
        // A repeat call for the event already being tracked, compared by reference, keeps the
        // running entry and start time.
        if(currentEvent != null && currentEvent == event) {
            return;
        }
        current = new RobolyticsEntry();
        current.eventId = event.eventId;
        currentEvent = event;
        startTime = TimeUtils.millis();
    }

    public void endEvent() {
        if(current == null) {
            return;
        }
        // Integer division truncates, so 4750 ms is stored as 4 seconds.
        current.eventDuration = (int)(TimeUtils.timeSinceMillis(startTime) / 1000l);
        PulpHero.log.info("Event duration {}s", current.eventDuration);
        if(submitData && current.eventId != null && current.eventId.isEmpty() == false) {
            submit(current);
        }
    }

    public RobolyticsEntry getEntry() {
        return current;
    }

    protected abstract void submit(RobolyticsEntry entry);

    public void setNull() {
        current = null;
        currentEvent = null;
    }
}
