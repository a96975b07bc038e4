/*
 * Identifies codex topics whose names match the entry ids in the codex JSON, with Unknown as the
 * fallback for anything unmatched. Read and notification state lives in the current save slot.
 */
package com.alrovel.pulp.game.codex;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;

public enum CodexType {
    Adventures, Characters, JeepStorage, TravelSummary, CombatSummary, TeamScreen,

    Infanterist, Dog, Shotgunner, Sniper, Medic, Officer, EliteDog,
    Teslaborg,
    Cultist, Zombie, Infected, Sporebearer, HighPriestess,

    Unknown;

    /**
     * Cached because values() returns a new array on each call.
     */
    private static final CodexType[] values = values();

    /**
     * Has a side effect: it enables the topic's notification in the save slot before asking
     * whether it is unread.
     */
    public boolean shouldShowNotification() {
        PulpHero.currentSaveSlot.enableCodexTopicNotification(this);
        return PulpHero.currentSaveSlot.isCodexTopicUnread(this);
    }

    public void markAsRead() {
        PulpHero.currentSaveSlot.markCodexTopicAsRead(this);
    }

    /**
     * A topic counts as unlockable when a GameStatsType with the same name exists.
     */
    public boolean isUnlockable() {
        return GameStatsType.byName(name()) != GameStatsType.Unknown;
    }

    /**
     * Exact, case-sensitive match. Null or empty input yields Unknown, and so does the literal
     * name "Unknown".
     */
    public static CodexType byName(String typeName) {
        if (typeName == null || typeName.isEmpty()) return Unknown;
        for (CodexType value : values) {
            if (typeName.equals(value.name())) {
                return value;
            }
        }
        return Unknown;
    }
}
