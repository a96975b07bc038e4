/*
 * Operations one save slot's progress data offers the rest of the game: saving, resources and
 * trash, game stats, achievements, difficulty settings, and the stored adventure state. They also
 * cover the global roster and inventory, unlocked characters and adventures, and codex
 * notifications. No implementation is given here, so callers depend only on these signatures. The
 * getCopyOf methods that return void write into a caller-supplied object, so the caller owns and
 * allocates the target.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.gameplay.ExplorationSimulation;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationTimeSerializeData;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlotSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.objects.inventory.Trashbag;

public interface GameSaveSlotQueries {
    /**
     * The boolean result reports the outcome of the save to the caller.
     */
    boolean save(boolean serializeExploration);

    int getTimeOfDay();
    /**
     * Fills the given time object instead of returning one.
     */
    void getCopyOfExplorationTime(ExplorationTimeSerializeData time);
    int getResource(ResourceType type);
    Trashbag getGlobalTrashbag();

    /**
     * delta is signed; the boolean result goes back to the caller.
     */
    boolean changeResource(ResourceType type, int delta);
    /**
     * All five amounts are plain ints, so callers must pass them in exactly this order.
     */
    void refillResources(int trash, int money, int fuel, int ammo, int provisions);

    void adjustGameStat(GameStatsType type, int value);
    int getGameStat(GameStatsType type);

    AdventureStats getAdventureStats();

    boolean isAchievementUnlocked(String id);
    void setAchievementUnlocked(String id);
    boolean isAchievementClaimed(String id);
    void setAchievementClaimed(String id);

    boolean hasBeenShownTutorialOverlay();
    void setHasBeenShownTutorialOverlay(boolean value);

    /**
     * The enemy setting is an int array, while the fuel, ammo and day-time settings are single
     * ints; each pairs with the getter below.
     */
    void setEnemyDifficulty(int[] enemyDifficulty);
    void setFuelDifficulty(int fuelDifficulty);
    void setAmmoDifficulty(int ammoDifficulty);
    /**
     * The method name is spelled exactly like this, with a different capitalisation from its
     * getter, so implementations must match it as written.
     */
    public void setDayTimeADjustment(int dayTimeAdjustment);

    int[] getEnemyDifficulty();
    int getFuelDifficulty();
    int getAmmoDifficulty();
    int getDayTimeAdjustment();

    /**
     * Fills the caller's array with the stored party members.
     */
    void getCopyOfExplorationParty(Array<ExplorationMemberSerializeData> party);
    void getCopyOfExplorationPlayer(ExplorationPlayerSerializeData player);
    void storeExplorationParty(Party party, boolean progress, boolean inventory);
    void storeExplorationMemberProgress(Entity member, boolean healthChanges, boolean statusChanges);
    void storeExplorationState(Party party, ExplorationPlayerSerializeData data, ExplorationTimeSerializeData time, boolean allMembersHealthAndStatus, boolean playerOos, boolean generateWatch);
    /**
     * Several parameters share the ExplorationEvent type, so swapping two of them in a call would
     * still compile; the argument order matters.
     */
    void storeExplorationMapState(
            Array<ExplorationNode> nodes, ExplorationNode currentNode,
            ExplorationEvent nodeFailure0, ExplorationEvent nodeFailure1, ExplorationEvent outcomeFailure0, ExplorationEvent outcomeFailure1, ExplorationEvent economyEvent0, ExplorationEvent economyEvent1,
            Array<RoomModuleSlotData> roomSlots,
            Array<ExplorationEvent> restEvents, Array<String> enemyDeckSpec, Array<Float> walkSpeeds, float stageDistance,
            Array<ExplorationEvent> enqueuedEvents
    );
    /**
     * Takes its map state from a generator's output rather than from separate arguments.
     */
    void populateExplorationMapState(ExplorationGeneratorOutput generatedOutput);
    void storeExplorationAdventureId(String adventureId);
    String getExplorationAdventureId();
    void storeExplorationSeed(long[] randomSeed);

    void storeGlobalPartyAndInventory();
    /**
     * Takes entity ids and returns the matching member data as a new array.
     */
    Array<ExplorationMemberSerializeData> fetchGlobalPartyAndInventory(Array<String> entityIds);
    void storeGlobalRosterCharacter(ExplorationMemberSerializeData player);
    ExplorationMemberSerializeData getCopyOfGlobalRosterCharacter(String entityId);
    void storeGlobalInventory(Array<ItemSlotSerializeData> inventory);
    /**
     * Fills the caller's array with the stored global inventory.
     */
    void getCopyOfGlobalInventory(Array<ItemSlotSerializeData> inventory);

    /**
     * Varargs, so one call can unlock any number of ids.
     */
    void unlockCharacters(String... characterIds);
    boolean isCharacterUnlocked(String characterId);
    int getNumOfCharactersUnlocked();
    Array<String> getLockedCharacters();

    void unlockAdventures(String... adventureIds);
    boolean isAdventureUnlocked(String adventureId);

    /**
     * Store the full state of the running adventure.
     */
    void storeFullExplorationState(ExplorationSimulation exploration, boolean everythingHealthAndStatus, boolean generateWatch, boolean tmpAndStatusButOosParty);

    void fetchGlobalResources();

    /**
     * The four codex methods are all keyed by CodexType.
     */
    void enableCodexTopicNotification(CodexType codexType);
    boolean isCodexTopicNotificationEnabled(CodexType codexType);
    void markCodexTopicAsRead(CodexType codexType);
    boolean isCodexTopicUnread(CodexType codexType);
}
