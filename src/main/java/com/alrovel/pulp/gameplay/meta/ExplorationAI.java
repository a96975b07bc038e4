/*
 * Chooses the next exploration event by a weighted random draw and steers between calm and
 * dangerous events using a running risk quotient. addEvent files each event into one of five pools
 * by the highest-ranked flag it carries. decideNextEvent builds a weighted table from those pools
 * according to the quotient, draws one event and takes it out of its pool. reportEvent or
 * reportRisk then moves the quotient and records its old value. Dangerous events raise the
 * quotient and dull ones lower it, and a high quotient favours calm pools, so the mix swings back
 * and forth.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry;
import com.alrovel.pulp.gameplay.random.LootTable;

import java.util.Comparator;

public class ExplorationAI {

    private static Comparator<ExplorationEvent> eventComparator;
    /**
     * Flag groups ranked from high to boring; an event's rank is the highest group reached by any
     * of its flags.
     */
    private static Array<EventsGroupingEntry.EventFlag> highRiskFlags, mediumRiskFlags,
            neutralRiskFlags, boringRiskFlags;

    static {
        highRiskFlags = new Array<>();
        mediumRiskFlags = new Array<>();
        neutralRiskFlags = new Array<>();
        boringRiskFlags = new Array<>();
        // Only a forced battle counts as high risk; battles of every size count as medium.
        highRiskFlags.add(EventsGroupingEntry.EventFlag.ForcedBattle);
        mediumRiskFlags.addAll(
            EventsGroupingEntry.EventFlag.SmallBattle,
                EventsGroupingEntry.EventFlag.MediumBattle,
                EventsGroupingEntry.EventFlag.LargeBattle);
        neutralRiskFlags.addAll(EventsGroupingEntry.EventFlag.Flavour);
        boringRiskFlags.addAll(EventsGroupingEntry.EventFlag.Boring);
    }

    private Array<ExplorationEvent> highRiskEvents = new Array<>();
    private Array<ExplorationEvent> mediumRiskEvents = new Array<>();
    private Array<ExplorationEvent> lowRiskEvents = new Array<>();
    private Array<ExplorationEvent> neutralRiskEvents = new Array<>();
    private Array<ExplorationEvent> boringRiskEvents = new Array<>();
    /**
     * Event ids that are only appended through addUsedEvents and handed out by getUsedEventsList.
     */
    public Array<String> usedEvents = new Array<>();
    /**
     * Reused buffer returned by getDynamicEventsList; each call overwrites it.
     */
    private Array<ExplorationEvent> tmpEvents = new Array<>();

    /**
     * Fallback events for getJeepAlternative, kept apart from the risk pools and never removed by
     * a draw.
     */
    private Array<ExplorationEvent> jeepBackup = new Array<>();

    private ExplorationEvent nextEvent;
    private ExplorationEvent previousEvent;
    /**
     * Kept in [-2, 2] by every report; it starts at 2, which selects the calmest bracket in
     * decideNextEvent.
     */
    private float currentRiskQuotient = 2;
    /**
     * Quotient values recorded just before each report changes them.
     */
    private Array<Float> riskHistory = new Array<>();

    private LootTable<ExplorationEvent> lootTable;

    public ExplorationAI() {
        // Orders events by eventId hash, highest first, and breaks ties by reverse eventId order,
        // so pool order depends only on the ids and not on the order events were added.
        eventComparator = (o1, o2) -> o1.eventId.hashCode() != o2.eventId.hashCode()
                ? Integer.compare(o2.eventId.hashCode(), o1.eventId.hashCode())
                : o2.eventId.compareTo(o1.eventId);
        lootTable = new LootTable<>(false, PulpHero.volatileRandom);
    }

    public void addEvent(ExplorationEvent event) {
        // Events with no ranked flag keep rating 0 and land in lowRiskEvents. Example: flags
        // {Boring, SmallBattle} give max(1, 3) = 3, so the event goes to mediumRiskEvents.
        int rating = 0;
        for(EventsGroupingEntry.EventFlag flag : event.flags) {
            if(highRiskFlags.contains(flag, false)) {
                rating = Math.max(rating, 4);
            } else if (mediumRiskFlags.contains(flag, false)) {
                rating = Math.max(rating, 3);
            } else if (neutralRiskFlags.contains(flag, false)) {
                rating = Math.max(rating, 2);
            } else if (boringRiskFlags.contains(flag, false)) {
                rating = Math.max(rating, 1);
            }
        }
        if(rating == 4) {
            highRiskEvents.add(event);
        } else if (rating == 3) {
            mediumRiskEvents.add(event);
        } else if (rating == 2) {
            neutralRiskEvents.add(event);
        } else if (rating == 1) {
            boringRiskEvents.add(event);
        } else if (rating == 0) {
            lowRiskEvents.add(event);
        }

    }

    public void addJeepBackupList(Array<ExplorationEvent> jeepBackup) {
        this.jeepBackup.clear();
        this.jeepBackup.addAll(jeepBackup);
    }

    public ExplorationEvent decideNextEvent() {

        lootTable.clear();

        // Sorting before filling the table keeps the entry order fixed, so a draw from the
        // reseeded generator does not depend on how the pools were filled.
        lowRiskEvents.sort(eventComparator);
        mediumRiskEvents.sort(eventComparator);
        highRiskEvents.sort(eventComparator);
        neutralRiskEvents.sort(eventComparator);
        boringRiskEvents.sort(eventComparator);

        // Brackets, second argument as the weight: above 1 only neutral, low and boring events;
        // from 0.5 to 1 medium events join at 10; below 0.5 medium and high events get 30 each.
        // High-risk events appear only in the lowest bracket or the fallback. Example: at the
        // starting value 2 no battle event can be drawn.
        if (currentRiskQuotient > 1) {
            lootTable.addAll(neutralRiskEvents, 20);
            lootTable.addAll(lowRiskEvents, 30);
            lootTable.addAll(boringRiskEvents, 40);
        } else if (currentRiskQuotient >= .5f && currentRiskQuotient <= 1f) {
            lootTable.addAll(lowRiskEvents, 30);
            lootTable.addAll(neutralRiskEvents, 30);
            lootTable.addAll(boringRiskEvents, 30);
            lootTable.addAll(mediumRiskEvents, 10);
        } else if(currentRiskQuotient < .5f) {
            lootTable.addAll(neutralRiskEvents, 10);
            lootTable.addAll(boringRiskEvents, 10);
            lootTable.addAll(mediumRiskEvents, 30);
            lootTable.addAll(highRiskEvents, 30);
        }

        // When the bracket's pools gave no entries, every pool is offered so a draw can still take
        // place.
        if(lootTable.getLootTableEntries().size == 0) {
            lootTable.addAll(neutralRiskEvents, 30);
            lootTable.addAll(boringRiskEvents, 30);
            lootTable.addAll(lowRiskEvents, 30);
            lootTable.addAll(mediumRiskEvents, 20);
            lootTable.addAll(highRiskEvents, 20);
        }

        // Reseeds the shared generator from the two seed longs of the last reported event; before
        // any report, the generator keeps its current state.
        if(previousEvent != null) {
            PulpHero.volatileRandom.seed(previousEvent.eventSeed[0], previousEvent.eventSeed[1]);
        }

        nextEvent = lootTable.evaluate();

        // Removal is by identity from every pool, so this code never has to track which pool held
        // the event.
        highRiskEvents.removeValue(nextEvent, true);
        mediumRiskEvents.removeValue(nextEvent, true);
        lowRiskEvents.removeValue(nextEvent, true);
        neutralRiskEvents.removeValue(nextEvent, true);
        boringRiskEvents.removeValue(nextEvent, true);

        PulpHero.log.info("----------> NEXT EVENT: {}", nextEvent.eventId);

        return nextEvent;
    }

    /**
     * The adjustment starts at -1, so an event with no ranked flag lowers the quotient by 1;
     * otherwise the highest flag decides: high +1, medium +0.5, neutral 0, boring -0.5. Example: a
     * boring event at 0 gives -0.5, and the next draw falls in the lowest bracket.
     */
    public void reportEvent(ExplorationEvent event) {
        previousEvent = event;
        riskHistory.add(currentRiskQuotient);
        float riskAdjustment = -1;
        for(EventsGroupingEntry.EventFlag flag : event.flags) {
            if(highRiskFlags.contains(flag, false)) {
                riskAdjustment = Math.max(riskAdjustment, 1f);
            } else if (mediumRiskFlags.contains(flag, false)) {
                riskAdjustment = Math.max(riskAdjustment, .5f);
            } else if (neutralRiskFlags.contains(flag, false)) {
                riskAdjustment = Math.max(riskAdjustment, 0f);
            } else if (boringRiskFlags.contains(flag, false)) {
                riskAdjustment = Math.max(riskAdjustment, -.5f);
            }
        }
        // Example: a medium battle at 2 gives 2.5, which the clamp brings back to 2.
        currentRiskQuotient = MathUtils.clamp(currentRiskQuotient + riskAdjustment, -2, 2);
        PulpHero.log.info("+++ Current Risk QUOTA: {}", currentRiskQuotient);
    }

    /**
     * Applies an outside adjustment with the same history entry and the same clamp as reportEvent.
     */
    public void reportRisk(float riskAdjustment) {
        riskHistory.add(currentRiskQuotient);
        currentRiskQuotient = MathUtils.clamp(currentRiskQuotient + riskAdjustment, -2, 2);
        PulpHero.log.info("+++ Current Risk QUOTA: {}", currentRiskQuotient);
    }

    public void printRiskCurve() {
        PulpHero.log.info("+++ Risk Curve: {}", riskHistory);
    }

    public ExplorationEvent getNextEvent() {
        return nextEvent;
    }

    /**
     * Returning through addEvent recomputes the event's pool from its flags, and clearing
     * nextEvent stops it from being returned twice.
     */
    public void returnNextEvent() {
        if(nextEvent != null) {
            PulpHero.log.info("Event returned to pool: {}", nextEvent.eventId);
            addEvent(nextEvent);
            nextEvent = null;
        }
    }

    public ExplorationEvent getJeepAlternative() {
        // Does not reseed, so the pick depends on the generator's current state.
        return PulpHero.volatileRandom.nextInArray(jeepBackup);
    }

    /**
     * Every event still pooled, plus any pending nextEvent; the shared buffer stays valid only
     * until the next call.
     */
    public Array<ExplorationEvent> getDynamicEventsList() {
        tmpEvents.clear();
        tmpEvents.addAll(lowRiskEvents);
        tmpEvents.addAll(mediumRiskEvents);
        tmpEvents.addAll(highRiskEvents);
        tmpEvents.addAll(neutralRiskEvents);
        tmpEvents.addAll(boringRiskEvents);
        if(nextEvent != null) {
            tmpEvents.add(nextEvent);
        }
        return tmpEvents;
    }

    public void addUsedEvents(Array<String> usedEvents) {
        this.usedEvents.addAll(usedEvents);
    }

    public Array<String> getUsedEventsList() {
        return usedEvents;
    }

    public Array<ExplorationEvent> getJeepBackupList() {
        return jeepBackup;
    }

    public float getCurrentRiskQuotient() {
        return currentRiskQuotient;
    }

    public void setCurrentRiskQuotient(float riskQuotient) {
        // Not clamped and not recorded in the history, unlike the report methods.
        currentRiskQuotient = riskQuotient;
    }

    public Array<Float> getRiskQuotientHistory() {
        return riskHistory;
    }

    public void setRiskQuotientHistory(Array<Float> riskQuotientHistory) {
        riskHistory.clear();
        riskHistory.addAll(riskQuotientHistory);
    }

    public void setPreviousEvent(ExplorationEvent event) {
        // Sets the seed source for the next draw without touching the quotient or its history.
        previousEvent = event;
    }
}
