/*
 * Abstracts the platform service for stats, achievements and remote saves; initialize, update and
 * shutdown drive its lifecycle, and deleteSave reports failure by returning false.
 */
package com.alrovel.pulp.game;

import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;
import com.alrovel.pulp.game.progress.GameStatsType;

public interface PulpHeroSocial
{
    void initialize();

    void shutdown();

    void update();

    void requestStatsAndAchievements();

    void adjustStat(GameStatsType type, int delta);

    int synchronizeSaves();

    void save(GameSaveSlot slot);

    /**
     * @return false if this method fails to delete the save
     */
    boolean deleteSave(GameSaveSlotIndex slotIndex);
}
