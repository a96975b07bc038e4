/*
 * Wraps one save slot's data and is the place where game code reads and changes persistent
 * progress: resources, stats, achievements, unlocked characters and adventures, codex state, the
 * global roster and vault, and the current adventure's party, map and seeds. A slot comes only
 * from createNew, createDummy or load. Each slot owns a XoRoShiRo128Plus seeded from the stored
 * seed pair, and save passes that pair to the generator's getSeed before each write. The lifecycle
 * methods (startNewGame, continueGame, enterCombat, returnFromCombat, changeMap, win, fail) fill a
 * two-element seed array supplied by the caller and switch the global progress state. Character
 * and item data move between the global progress and the per-adventure exploration copy through
 * storeGlobalPartyAndInventory and fetchGlobalPartyAndInventory.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.random.XoRoShiRo128Plus;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.progress.tutorial.TutorialType;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.gameplay.ExplorationSimulation;
import com.alrovel.pulp.gameplay.data.Armors;
import com.alrovel.pulp.gameplay.data.EntityList;
import com.alrovel.pulp.gameplay.data.Weapons;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationEventSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationNodeSerializer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationTimeSerializeData;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlotSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.objects.inventory.Trashbag;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameSaveSlot implements GameSaveSlotQueries {

    /**
     * Decides where save writes and what delete removes. NONE marks an in-memory slot: save does
     * nothing for it and still reports success.
     */
    private final GameSaveSlotIndex slotIndex;
    /**
     * Every query and store method reads or writes this object directly. getEnemyDifficulty,
     * getAdventureStats and getGlobalTrashbag therefore return the stored objects themselves, not
     * copies.
     */
    private final GameSaveSlotData jsonData;
    /**
     * Seeded from jsonData.seed at construction. Its state is handed back into jsonData.seed on
     * each save, so the stored pair follows the draws made from it.
     */
    private final XoRoShiRo128Plus randomNumberGenerator;

    private static final Logger LOG = LoggerFactory.getLogger("Save");

    /**
     * When set, createNew unlocks every entity in the player-character list instead of the default
     * ids.
     */
    public static boolean ALL_CHARACTERS_UNLOCKED = false;
    /**
     * When set, isAdventureUnlocked answers true for any id, unless demo mode is on.
     */
    public static boolean ALL_ADVENTURES_UNLOCKED = false;

    /**
     * What a new profile starts with; unlocks are rebuilt from these plus the achievements.
     */
    public static final String[] defaultUnlockedCharacters = {"natalya", "pereira", "jackson", "baron", "caballero", "omar"};
    /**
     * createNew unlocks these ids on every new slot.
     */
    public static final String[] defaultUnlockedAdventures = {"adventureTutorial"};

    /**
     * Private, so slots come only from the static factories. jsonData.seed must hold at least two
     * values.
     */
    private GameSaveSlot(GameSaveSlotIndex slotIndex, GameSaveSlotData jsonData) {
        this.slotIndex = slotIndex;
        this.jsonData = jsonData;
        this.randomNumberGenerator = new XoRoShiRo128Plus(jsonData.seed[0], jsonData.seed[1]);
    }

    /**
     * These accessors are package-private, so only code in this package reaches the index and the
     * raw data.
     */
    GameSaveSlotIndex getSlotIndex() { return slotIndex; }
    GameSaveSlotData getJsonData() { return jsonData; }

    /**
     * Stamps the time, bumps the generation and captures the generator state before writing. The
     * file and PulpHero.social.save therefore see the same header. NONE returns true without
     * changing anything. An IOException from the local write skips the social call. The method
     * then throws when rethrowOnError is set, or logs and returns false. Either way the header
     * fields have already changed in memory.
     */
    @Override
    public boolean save(boolean rethrowOnError) {
        // NONE slots, such as the one from createDummy, are never written. Returning here also
        // leaves the timestamp, generation and seed as they were.
        if(slotIndex == GameSaveSlotIndex.NONE) return true;

        jsonData.version.timestamp = System.currentTimeMillis();
        jsonData.header.generation++;
        // Puts the generator state into the stored pair so that a later load resumes the same
        // sequence.
        randomNumberGenerator.getSeed(jsonData.seed);

        try {

            slotIndex.save(jsonData);
            PulpHero.social.save(this);

            LOG.info("write {} : '{}' (generation #{}, history: {})",
                    slotIndex.name(),
                    slotIndex.getDisplayName(),
                    jsonData.header.generation,
                    jsonData.progressHistory.size
                    );
            return true;

        } catch (IOException e) {
            if(rethrowOnError)
                throw new GdxRuntimeExceptionWithLog(LOG, "failed to save game", e);

            LOG.error("failed to save game (no exception)", e);
            return false;
        }
    }

    /**
     * Sets both capacities, then overwrites fuel and ammo with the given minimums, even when the
     * current amounts are higher. Cash only rises, to the larger of current cash and
     * minAmountCash. Example: cash 40 with minAmountCash 100 becomes 100, while cash 250 stays
     * 250. Nothing is saved here.
     */
    @Override
    public void refillResources(int minAmountFuel, int minAmountAmmo, int minAmountCash, int maxFuel, int maxAmmo) {
        LOG.info("resources: refill");
        ResourceSerializeData resources = jsonData.progress.resources;
        int cash = Math.max(resources.getResource(ResourceType.Cash), minAmountCash);

        resources.setResource(ResourceType.MaxAmmo, maxAmmo);
        resources.setResource(ResourceType.MaxFuel, maxFuel);
        resources.setResource(ResourceType.Fuel, minAmountFuel);
        resources.setResource(ResourceType.Ammo, minAmountAmmo);
        resources.setResource(ResourceType.Cash, cash);
    }

    /**
     * Records the change, then routes on the subtype. A CodexUnlock stat only unlocks the codex
     * topic of the same name. Any other stat runs a full achievement check and is forwarded with
     * the same amount to the social service.
     */
    @Override
    public void adjustGameStat(GameStatsType type, int amount) {
        jsonData.gameStats.adjustStat(type, amount);

        if (type.subtype != GameStatsSubtype.CodexUnlock) {
            // Runs after adjustStat, so the achievement check sees the updated value.
            Queries.achievements.checkAllAchievements();
            // check which achievements worth an update
            PulpHero.social.adjustStat(type, amount);
        } else
            unlockCodexTopic(type);
    }

    @Override
    public int getGameStat(GameStatsType type) {
        return jsonData.gameStats.getStat(type);
    }

    @Override
    public AdventureStats getAdventureStats() {
        return jsonData.exploration.stats;
    }

    @Override
    public boolean isAchievementUnlocked(String id) {
        return jsonData.achievements.isUnlocked(id);
    }

    @Override
    public void setAchievementUnlocked(String id) {
        jsonData.achievements.setUnlocked(id);
    }

    @Override
    public boolean isAchievementClaimed(String id) {
        return jsonData.achievements.isClaimed(id);
    }

    @Override
    public void setAchievementClaimed(String id) {
        jsonData.achievements.setClaimed(id);
    }

    @Override
    public boolean hasBeenShownTutorialOverlay() {
        return jsonData.header.hasBeenShownTutorialOverlay;
    }

    @Override
    public void setHasBeenShownTutorialOverlay(boolean shown) {
        // The flag changes in memory first. If the following write fails, save(true) throws and
        // the in-memory copy still reads as shown.
        jsonData.header.hasBeenShownTutorialOverlay = shown;
        // instantly write back to disk
        save(true);
    }

    /**
     * Returns whatever the tutorial collection's add reports; nothing is saved here.
     */
    public boolean addTutorial(TutorialType type) {
        return jsonData.tutorial.add(type);
    }

    @Override
    public int getTimeOfDay() {
        return jsonData.exploration.time.timeOfDay;
    }

    @Override
    public void getCopyOfExplorationTime(ExplorationTimeSerializeData copy) {
        jsonData.exploration.time.copyTo(copy);
    }

    @Override
    public int getResource(ResourceType type) {
        return jsonData.progress.resources.getResource(type);
    }

    @Override
    public Trashbag getGlobalTrashbag() {
        return jsonData.progress.trashbag;
    }

    /**
     * Applies a signed change only when the result stays at or above zero. Otherwise the amount is
     * left unchanged and false is returned. Example: 30 fuel with balance -40 would give -10, so
     * nothing changes and the result is false. Balance -30 leaves 0 and returns true.
     */
    @Override
    public boolean changeResource(ResourceType type, int balance) {
        LOG.info("resources: {}, modify {}", type.name(), balance);

        ResourceSerializeData resources = jsonData.progress.resources;
        int amount = resources.getResource(type);

        if(amount + balance >= 0) {
            resources.setResource(type, amount+balance);
            return true;
        }

        return false;
    }

    @Override
    public void setEnemyDifficulty(int[] difficulty) {
        jsonData.exploration.enemyDifficulty = difficulty;
    }

    @Override
    public void setFuelDifficulty(int difficulty) {
        jsonData.exploration.fuelDifficulty[0] = difficulty;
        jsonData.exploration.fuelDifficulty[1] = difficulty;
    }

    @Override
    public void setAmmoDifficulty(int difficulty) {
        jsonData.exploration.ammoDifficulty[0] = difficulty;
        jsonData.exploration.ammoDifficulty[1] = difficulty;
    }

    @Override
    public void setDayTimeADjustment(int adjustment) {
        jsonData.exploration.dayTimeAdjustment = adjustment;
    }

    @Override
    public int[] getEnemyDifficulty() {
        return jsonData.exploration.enemyDifficulty;
    }

    /**
     * The enemy strength picked for the adventure, from -1 to 1 (the slider's -2..2 is stored as
     * -20..20 percent).
     */
    public float getEnemyDifficultyNormalized() {
        // Reads index 1, the damage percent that startNewGame also uses. Example: 10 gives 0.5,
        // and -20 gives -1.
        return jsonData.exploration.enemyDifficulty[1] / 20f;
    }

    @Override
    public int getFuelDifficulty() {
        return jsonData.exploration.fuelDifficulty[0];
    }

    @Override
    public int getAmmoDifficulty() {
        return jsonData.exploration.ammoDifficulty[0];
    }

    @Override
    public int getDayTimeAdjustment() {
        return jsonData.exploration.dayTimeAdjustment;
    }

    /**
     * Removes the social copy first, then the slot's own data. A NONE slot has nothing stored and
     * returns at once.
     */
    public static void delete(GameSaveSlotIndex slotIndex) throws IOException {
        if(slotIndex == GameSaveSlotIndex.NONE) return;

        PulpHero.social.deleteSave(slotIndex);
        slotIndex.delete();
    }

    //
    // static
    //

    public static GameSaveSlot createNew(GameSaveSlotIndex slotIndex, String profileName, String adventureId) {
        // Gets fresh data from the index. Then it sets the adventure id, the default adventure
        // unlocks, the character unlocks and the starting resources from the global balancing
        // values, and finally writes with save(true), which throws on failure. Character unlocks
        // also build roster entries through entity lookups (see unlockCharacters), so the entity
        // definitions must be loaded first.
        GameSaveSlotData jsonData = slotIndex.createNew(profileName);
        GameSaveSlot slot = new GameSaveSlot(slotIndex, jsonData);

        slot.storeExplorationAdventureId(adventureId);
        slot.unlockAdventures(defaultUnlockedAdventures);

        if(ALL_CHARACTERS_UNLOCKED) {
            EntityList allChars = PulpHero.entities.getEntitiesOfList(EntityList.EntityListType.PlayerCharacters);
            for (EntityData entity : allChars.entities) {
                slot.unlockCharacters(entity.entityId);
            }

        } else {
            slot.unlockCharacters(defaultUnlockedCharacters);
        }

        slot.refillResources(
                PulpHero.resourceBalancing.startFuel,
                PulpHero.resourceBalancing.startAmmo,
                PulpHero.resourceBalancing.startCash,
                PulpHero.resourceBalancing.startFuelCapacity,
                PulpHero.resourceBalancing.startAmmoCapacity
        );

        slot.save(true);

        return slot;
    }

    /**
     * Builds an in-memory slot on the tutorial adventure; its saves do nothing because the index
     * is NONE. The party comes from the current formation, or from a fixed formation id when none
     * is set. Every codex topic is enabled and so starts out unread.
     */
    public static GameSaveSlot createDummy() {
        GameSaveSlot slot = createNew(GameSaveSlotIndex.NONE, "TEMP", "adventureTutorial");
        if (PulpHero.formation == null)
            slot.createParty("playerTeam01");
        else
            slot.createParty(PulpHero.formation);
        for (CodexType codexType : CodexType.values() ) {
            slot.enableCodexTopicNotification(codexType);
        }
        return slot;
    }

    /**
     * Reads the data through the index, and any IOException passes to the caller. The new slot's
     * generator resumes from the stored seed pair.
     */
    public static GameSaveSlot load(GameSaveSlotIndex slotIndex) throws IOException {
        GameSaveSlotData jsonData = slotIndex.load();
        LOG.info("load {} : '{}' (generation #{}, history: {})",
                slotIndex.name(),
                slotIndex.getDisplayName(),
                jsonData.header.generation,
                jsonData.progressHistory.size
        );
        return new GameSaveSlot(slotIndex, jsonData);
    }

    /**
     * With persist, the wrapper draws from the slot generator itself, so its draws move the state
     * that save stores. Otherwise two draws from the slot generator seed a separate generator.
     * That advances the slot generator by two values, but later draws from the result leave it
     * alone.
     */
    public RandomNumbers random(boolean persist) {
        XoRoShiRo128Plus prng;
        if(persist)
            prng = randomNumberGenerator;
        else
            prng = new XoRoShiRo128Plus(randomNumberGenerator.next(), randomNumberGenerator.next());
        return new RandomNumbers(prng);
    }

    /**
     * Builds a generator from the first two values of the given seed and leaves the slot generator
     * untouched. The same seed always gives the same sequence.
     */
    public RandomNumbers random(long[] seed) {
        return new RandomNumbers(new XoRoShiRo128Plus(seed[0], seed[1]));
    }

    /**
     * Restarts from the stored exploration seed on every call, so repeated calls give identical
     * sequences.
     */
    public RandomNumbers getExplorationRandomNumbers() {
        return new RandomNumbers(new XoRoShiRo128Plus(jsonData.exploration.seed[0], jsonData.exploration.seed[1]));
    }

    /**
     * Merges a temporary slot's team-select and equipment choices into this one. An active
     * adventure is first rolled back through the progress history. Then the merge copies in the
     * temporary slot's extra character unlocks, every roster entry, the vault, resources, trashbag
     * and difficulty settings. The difficulty arrays are cloned, so the two slots don't share
     * them. Nothing is saved here.
     */
    public void applyTeamSelectAndEquipChanges(GameSaveSlot temporarySaveSlot) {
        // only this can have a used generator progress history
        if(jsonData.header.hasActiveAdventure) {
            LOG.info("already has active adventure, need to 'fail' silently");
            // A failed restore is only logged, and the merge below still runs.
            if (!jsonData.restoreFromProgressHistory())
                LOG.error("restore from history failed");
        }

        GameSaveSlotData src = temporarySaveSlot.jsonData;

        // unlockCharacter also performs getEntityOfType & loading from file
        for (String characterId : src.achievements.unlockedCharacters) {
            // TODO: there is no way to put back/make unavailable any hero right now!
            // yay, quadratic complexity
            if(!isCharacterUnlocked(characterId))
                unlockCharacters(characterId);
        }

        // Each entry goes through storeGlobalRosterCharacter and replaces any roster entry with
        // the same id. Roster entries missing from the temporary slot stay as they are.
        for (ExplorationMemberSerializeData characterData : src.progress.characterProgress.values()) {
            storeGlobalRosterCharacter(characterData);
        }

        storeGlobalInventory(src.progress.inventory);
        // Resources and trashbag are copied into this slot's existing objects.
        src.progress.resources.copyTo(jsonData.progress.resources);
        src.progress.trashbag.copyTo(jsonData.progress.trashbag);

        jsonData.exploration.enemyDifficulty = src.exploration.enemyDifficulty.clone();
        jsonData.exploration.ammoDifficulty = src.exploration.ammoDifficulty.clone();
        jsonData.exploration.fuelDifficulty = src.exploration.fuelDifficulty.clone();
        jsonData.exploration.dayTimeAdjustment = src.exploration.dayTimeAdjustment;
    }

    //
    // game states & contexts
    //

    public void startNewGame(long[] seed) {
        // TODO: not sure if the seeding works as intended here
        seed[0] = randomNumberGenerator.next();
        // Both halves come from the slot generator, which advances by two draws, so each new
        // adventure gets a fresh exploration seed. The pair is returned to the caller and stored
        // in the exploration data.
        seed[1] = randomNumberGenerator.next();
        jsonData.exploration.seed[0] = seed[0];
        jsonData.exploration.seed[1] = seed[1];

        // simulateStartNewAdventure and applyTeamSelectAndEquipChanges test this flag to roll
        // back; win and fail clear it.
        jsonData.header.hasActiveAdventure = true;

        // Example: {10, -20} gives a health factor of 1.1 and a damage factor of 0.8, which then
        // multiply the global enemy factors below.
        int enemyHealth = jsonData.exploration.enemyDifficulty[0];
        int enemyDamage = jsonData.exploration.enemyDifficulty[1];

        float enemyDamagePercentage = 1f + enemyDamage / 100f;
        float enemyHealthPercentage = 1f + enemyHealth / 100f;

        // Reloads entities, weapons and armor with the scaled factors, so stats loaded from config
        // match the chosen difficulty. Armor loads with the enemy health scaling.
        PulpHero.entities.reloadAll(
                PulpHero.globalDifficulty.playerHealthFactor,
                PulpHero.globalDifficulty.enemyHealthFactor * enemyHealthPercentage);
        PulpHero.weapons = Weapons.loadAll(
                PathResolver.resolveAssetFile("config/items/weapon/"),
                PulpHero.globalDifficulty.playerDamageFactor,
                PulpHero.globalDifficulty.enemyDamageFactor * enemyDamagePercentage
        );
        PulpHero.armors = Armors.loadAll(
                PathResolver.resolveAssetFile("config/items/armor/"),
                PulpHero.globalDifficulty.enemyHealthFactor * enemyHealthPercentage
        );

        // Resets the generator and player state for a fresh run before the progress history entry
        // is pushed.
        jsonData.generator.currentRiskQuotient = 1.5f;
        jsonData.generator.usedEvents.clear();
        jsonData.exploration.player.setHasFoundDog(false);
        jsonData.exploration.player.setIsCaringForDog(false);
        jsonData.exploration.player.setTravelMode(ExplorationPlayerAnimation.TravelMode.Jeep);
        jsonData.exploration.stats = new AdventureStats();
        // Records the freshly reset state in the progress history before the state switch and the
        // save.
        jsonData.pushProgressHistory();

        PulpHero.progress.setCurrentState(GameProgressState.Exploration);
        // Writes at once; a failed write throws.
        save(true);

        LOG.info("start new game, exploration seed: {}, {}", seed[0], seed[1]);
    }

    /**
     * Resumes with the stored exploration seed instead of drawing a new one. It repeats
     * startNewGame's difficulty scaling and reloads so the loaded stats match the saved choice.
     * Unlike startNewGame, it resets nothing and does not save.
     */
    public void continueGame(long[] seed) {
        seed[0] = jsonData.exploration.seed[0];
        seed[1] = jsonData.exploration.seed[1];

        int enemyHealth = jsonData.exploration.enemyDifficulty[0];
        int enemyDamage = jsonData.exploration.enemyDifficulty[1];

        float enemyDamagePercentage = 1f + enemyDamage / 100f;
        float enemyHealthPercentage = 1f + enemyHealth / 100f;

        PulpHero.entities.reloadAll(
                PulpHero.globalDifficulty.playerHealthFactor,
                PulpHero.globalDifficulty.enemyHealthFactor * enemyHealthPercentage);
        PulpHero.weapons = Weapons.loadAll(
                PathResolver.resolveAssetFile("config/items/weapon/"),
                PulpHero.globalDifficulty.playerDamageFactor,
                PulpHero.globalDifficulty.enemyDamageFactor * enemyDamagePercentage
        );
        PulpHero.armors = Armors.loadAll(
                PathResolver.resolveAssetFile("config/items/armor/"),
                PulpHero.globalDifficulty.enemyHealthFactor * enemyHealthPercentage
        );

        PulpHero.progress.setCurrentState(GameProgressState.Exploration);

        LOG.info("continue game, exploration seed: {}, {}", seed[0], seed[1]);
    }

    /**
     * Replaces the exploration party with serialized members of the named formation, sized up
     * front to the member count. Only createDummy calls it.
     */
    private void createParty(String formationId) {
        Party party = Party.createFromFormation(PulpHero.playerFormations.getFormation(formationId));
        Array<Entity> members = party.getMembers();

        jsonData.exploration.party = new Array<>(members.size);
        for (Entity member : members) {
            jsonData.exploration.party.add(
                    member.writeToEntityData(new ExplorationMemberSerializeData(), false));
        }
    }

    /**
     * Only fills the seed with the next scene seed from the global progress object. The slot data
     * and the current progress state stay as they are.
     */
    public void enterCombat(long[] seed) {
        // use random numbers for scene setup one-time, if needed instantiate all encounter randoms
        // with new numers, palettes etc.
        PulpHero.progress.getNextSeed(seed);
        LOG.info("enter combat, scene seed: {}, {}", seed[0], seed[1]);
    }

    /**
     * Returns the same stored exploration seed that continueGame and changeMap hand out, and
     * switches back to exploration without saving.
     */
    public void returnFromCombat(long[] seed) {
        seed[0] = jsonData.exploration.seed[0];
        seed[1] = jsonData.exploration.seed[1];
        PulpHero.progress.setCurrentState(GameProgressState.Exploration);

        LOG.info("return from combat, exploration seed: {}, {}", seed[0], seed[1]);
    }

    /**
     * For a failure with a running simulation: its state is stored and saved, and no seed is
     * returned.
     */
    public void fail(ExplorationSimulation simulation, GameProgressState failCondition) {
        fail(null, simulation, failCondition);
    }
    /**
     * For a failure without a simulation: the exploration seed is returned and the slot is saved
     * as it stands.
     */
    public void fail(long[] seed, GameProgressState failCondition) {
        fail(seed, null, failCondition);
    }

    /**
     * The fail state is set and the active flag cleared before either branch, so both branches
     * persist the cleared flag. With a simulation, the outcome is handled like a win: hospital
     * updates first, then a sanitized full store and a save. Without one, only save(true) runs.
     */
    private void fail(long[] seed, ExplorationSimulation simulation, GameProgressState failCondition) {
        PulpHero.progress.setCurrentState(failCondition);
        jsonData.header.hasActiveAdventure = false;

        if(seed != null) {
            seed[0] = jsonData.exploration.seed[0];
            seed[1] = jsonData.exploration.seed[1];
        }

        if(simulation != null) {
            // TODO: write back all modified data, sanitize etc

            adjustDeadAndHospitalizedCharacters(simulation);

            storeFullExplorationState(simulation, true, true, false);
        } else {
            save(true);
        }
    }

    /**
     * Same sequence as the simulation branch of fail, but with the win state: hospital counters
     * advance, downed members are hospitalized, then everything is stored, sanitized and saved.
     */
    public void win(ExplorationSimulation simulation, GameProgressState winCondition) {
        PulpHero.progress.setCurrentState(winCondition);
        jsonData.header.hasActiveAdventure = false;

        adjustDeadAndHospitalizedCharacters(simulation);

        storeFullExplorationState(simulation, true, true, false);
    }

    /**
     * Rolls back an active adventure through the progress history; the restore result is ignored.
     * Then every roster character that is alive or dead with zero health is hospitalized with a
     * full counter and sanitized. Nothing is saved here.
     */
    public void simulateStartNewAdventure() {
        // when user steps back from new combat, restore plain char state from before combat
        // =rollback our current 'dummy' adventure state
        if(jsonData.header.hasActiveAdventure) {
            jsonData.restoreFromProgressHistory();
        }

        // first exploration simulation is always on current player context to grab events which
        // players can plan their actions of - simulations get recalculated on roster/inventory changes

        for (ObjectMap.Entry<String, ExplorationMemberSerializeData> entry : jsonData.progress.characterProgress) {
            // Hospitalized and KO characters keep their state; only Alive or Dead with exactly
            // zero health qualify.
            if((entry.value.state == Entity.EntityState.Alive || entry.value.state == Entity.EntityState.Dead) && entry.value.health == 0) {
                entry.value.state = Entity.EntityState.Hospitalized;
                entry.value.hospitalizedCount = Entity.HOSPITALIZED_COUNT;
                sanitize(entry.value, true, true);
            }
        }
    }

    /**
     * The roster pass counts each hospitalized character down by one, floored at zero, and
     * releases it at zero. Example: counter 2 becomes 1 and the character stays; counter 1 becomes
     * 0 and it is alive again. The Dead check comes second, so a character hospitalized here is
     * not counted down in the same pass. For party members, storeFullExplorationState later
     * replaces these roster entries with the party copies.
     */
    private void adjustDeadAndHospitalizedCharacters(ExplorationSimulation simulation) {
        for (ObjectMap.Entry<String, ExplorationMemberSerializeData> p : jsonData.progress.characterProgress) {
            ExplorationMemberSerializeData data = p.value;
            if(data.state == Entity.EntityState.Hospitalized) {
                data.hospitalizedCount = Math.max(0, data.hospitalizedCount - 1);
                if(data.hospitalizedCount == 0) {
                    data.state = Entity.EntityState.Alive;
                    LOG.info("{} can leave the hospital", data.entityId);
                } else {
                    LOG.info("{} hospitalized for {} more adventures", data.entityId, data.hospitalizedCount);
                }
            }
            if(data.state == Entity.EntityState.Dead) {
                data.state = Entity.EntityState.Hospitalized;
                data.hospitalizedCount = Entity.HOSPITALIZED_COUNT;
            }

            sanitize(data, true, true);
        }

        // TODO: perks/etc
        for (Entity member : simulation.player.party.getMembers()) {
            //If the member is alive but has no health, then set state to KO
            if(member.state == Entity.EntityState.Alive && member.getAttribute(Entity.EntityAttribute.CurrentHealth)==0) {
                // KO is set first, so the check below sends the member to hospital in the same
                // iteration.
                member.state = Entity.EntityState.KO;
                LOG.info("{} faints", member.getEntityId());
            }
            if( member.state == Entity.EntityState.KO || member.state == Entity.EntityState.Dead) {
                member.state = Entity.EntityState.Hospitalized;
                member.hospitalizedCount = Entity.HOSPITALIZED_COUNT;
                LOG.info("{} sent to hospital", member.getEntityId());
            }
            // Every party member is rearmed and restocked, hospitalized or not. win and fail then
            // write these live entities out through storeFullExplorationState.
            member.rearmAndRestock(true, true);
        }
    }

    /**
     * Releases a character early: counter zero, alive, sanitized, then pushed back into the given
     * entity so the instance matches the roster. An unknown id does nothing, and nothing is saved.
     */
    public void recoverCharacterFromHospital(Entity entity) {
        ExplorationMemberSerializeData data = jsonData.progress.characterProgress.get(entity.getEntityId(), null);
        if(data != null) {
            data.hospitalizedCount = 0;
            data.state = Entity.EntityState.Alive;
            LOG.info("{} can leave the hospital", data.entityId);

            sanitize(data, true, true);

            // update instance (SAVENBACK pattern)
            entity.setToEntityData(data, false);
        }
    }

    /**
     * Returns the stored exploration seed, logs the stored adventure id, switches to exploration
     * and saves with save(true).
     */
    public void changeMap(long[] seed) {
        seed[0] = jsonData.exploration.seed[0];
        seed[1] = jsonData.exploration.seed[1];
        PulpHero.progress.setCurrentState(GameProgressState.Exploration);

        LOG.info("change exploration map to adventure '{}', seed: {}, {}", jsonData.exploration.adventureId, seed[0], seed[1]);

        save(true);
    }

    //
    // all partys and characters
    //

    @Override
    public boolean isCharacterUnlocked(String characterId) {
        // Searches with equals, not identity, in time proportional to the number of unlocked
        // characters.
        return jsonData.achievements.unlockedCharacters.contains(characterId, false);
    }

    @Override
    public int getNumOfCharactersUnlocked() {
        return jsonData.achievements.unlockedCharacters.size;
    }

    /**
     * Lists, in list order, the player-character ids that are not unlocked. Each call builds a new
     * array.
     */
    @Override
    public Array<String> getLockedCharacters(){
        Array<String> array = new Array<>();
        EntityList list = PulpHero.entities.getEntitiesOfList(EntityList.EntityListType.PlayerCharacters);
        for (EntityData entity : list.entities) {
            if(!jsonData.achievements.unlockedCharacters.contains(entity.entityId, false))
            array.add(entity.entityId);
        }
        return array;
    }

    /**
     * A new array, so the caller can reorder or change it without touching the slot.
     */
    public Array<String> getCopyOfUnlockedCharacters() {
        return new Array<>(jsonData.achievements.unlockedCharacters);
    }

    /**
     * Adds only ids that are not yet present. Each add is visible to the next check, so duplicates
     * inside the arguments are also skipped. Nothing is saved.
     */
    @Override
    public void unlockAdventures(String... adventureIds) {

        Array<String> unlocked = jsonData.achievements.unlockedAdventures;

        for (String id : adventureIds) {
            if(!unlocked.contains(id, false))
                unlocked.add(id);
        }
    }

    /**
     * Demo mode turns off the unlock-all switch, and then only the stored list counts.
     */
    @Override
    public boolean isAdventureUnlocked(String adventureId) {
        // TODO: maybe place all Demo/Rezz checks here, its the single point of validation
        if(!PulpHero.rezzedDemoMode && ALL_ADVENTURES_UNLOCKED)
            return true;
        return jsonData.achievements.unlockedAdventures.contains(adventureId, false);
    }

    //
    // single or global characters
    //

    /**
     * Unlocks the first locked jeep storage and returns its index, or -1 when all are unlocked.
     */
    public int unlockJeepStorage() {
        // Scans in index order, so storages unlock in order. Example: {true, false, false} sets
        // index 1 and returns 1.
        boolean[] unlocked = jsonData.progress.unlockedJeepStorage;
        for (int i = 0; i < unlocked.length; i++) {
            if (!unlocked[i]) {
                unlocked[i] = true;
                return i;
            }
        }
        return -1;
    }

    /**
     * For each new id, adds it to the unlock list and builds its roster entry from an entity that
     * has just been rearmed and restocked. Ids already unlocked keep their roster entry untouched.
     * The lookup result is used without a null check, so each id must name a known entity.
     */
    @Override
    public void unlockCharacters(String... characterIds) {
        Array<String> unlocked = jsonData.achievements.unlockedCharacters;

        for (String id : characterIds) {
            if(!unlocked.contains(id, false)) {
                unlocked.add(id);

                // TODO: meh, looks excessive
                Entity entity = PulpHero.entities.getEntityOfType(0, id);
                entity.rearmAndRestock(false, false);
                ExplorationMemberSerializeData serializeData = entity.writeToEntityData(
                        new ExplorationMemberSerializeData(), true); // calls FLUSHPROGRESS
                // put replaces any roster entry already stored under that id.
                jsonData.progress.characterProgress.put(serializeData.entityId, serializeData);
            }
        }
    }

    /**
     * Round-trips the data through the entity returned for that id: loads it, rearms and restocks
     * with the given flags, and writes it back into the same object. That entity keeps the state
     * afterwards.
     */
    private void sanitize(ExplorationMemberSerializeData memberData, boolean refillWeapon, boolean dispellEventPerks) {
        Entity member = PulpHero.entities.getEntityOfType(0, memberData.entityId);
        member.setToEntityData(memberData, false);
        member.rearmAndRestock(refillWeapon, dispellEventPerks);
        member.writeToEntityData(memberData, false);
    }

    /**
     * Stores a new object built from the argument and replaces any entry with the same id.
     */
    @Override
    public void storeGlobalRosterCharacter(ExplorationMemberSerializeData entityData) {
        LOG.info("store : '{}', global", entityData.entityId);
        jsonData.progress.characterProgress.put(entityData.entityId, new ExplorationMemberSerializeData(entityData));
    }

    /**
     * Returns null for an unknown id, otherwise a new object built from the entry; the stored
     * entry itself is never returned.
     */
    @Override
    public ExplorationMemberSerializeData getCopyOfGlobalRosterCharacter(String entityId) {
        ExplorationMemberSerializeData data = jsonData.progress.characterProgress.get(entityId);
        return data != null ? new ExplorationMemberSerializeData(data) : null;
    }

    //
    // exploration map, party and jeep
    //

    @Override
    public void getCopyOfExplorationPlayer(ExplorationPlayerSerializeData copy) {
        jsonData.exploration.player.copyTo(copy);
    }

    /**
     * Clears the caller's array first, then appends copies in party order.
     */
    @Override
    public void getCopyOfExplorationParty(Array<ExplorationMemberSerializeData> party) {
        party.clear();

        Array<ExplorationMemberSerializeData> memberData = jsonData.exploration.party;
        for (ExplorationMemberSerializeData member : memberData) {
            party.add(member.copyTo(new ExplorationMemberSerializeData()));
        }
    }

    /**
     * Replaces the exploration party, in member order, with freshly written data. With sanitize,
     * each live entity is rearmed and restocked before writing, which also changes the entity
     * itself. progressUpdate is passed through to writeToEntityData.
     */
    @Override
    public void storeExplorationParty(Party party, boolean sanitize, boolean progressUpdate) {
        LOG.info("store : exploration party (sanitize: {})", sanitize ? "yes" : "no");

        Array<Entity> members = party.getMembers();
        Array<ExplorationMemberSerializeData> memberData = jsonData.exploration.party;
        memberData.clear();

        for (Entity member : members) {
            if (sanitize) member.rearmAndRestock(false, false);

            memberData.add(member.writeToEntityData(new ExplorationMemberSerializeData(), progressUpdate));
        }
    }

    /**
     * Updates the matching party entry, and with snapshot also the snapshot party; save writes
     * with save(true). A member that is not in the party is only logged.
     */
    @Override
    public void storeExplorationMemberProgress(Entity member, boolean save, boolean snapshot) {
        String entityId = member.getEntityId();
        LOG.info("store : exploration member progress for '{}'", entityId);

        storeExplorationMemberProgress(member, jsonData.exploration.party);
        if(snapshot) storeExplorationMemberProgress(member, jsonData.explorationSnapshot.party);

        if(save) save(true);
    }

    /**
     * Stops at the first entry whose id matches, so the array order decides which entry wins if an
     * id appears twice.
     */
    private void storeExplorationMemberProgress(Entity member, Array<ExplorationMemberSerializeData> memberData) {
        String entityId = member.getEntityId();

        for (int i = 0; i < memberData.size; i++) {
            ExplorationMemberSerializeData currData = memberData.get(i);

            if(entityId.equals(currData.entityId)) {
                member.writeCharacterProgressToEntityData(currData);
                return;
            }
        }

        LOG.error("store : no party member '{}' found!", entityId);
    }

    public void copyExplorationStateToSnapshot() {
        jsonData.copyToExplorationDataSnapshot();
    }
    public void restoreExplorationStateFromSnapshot() {
        jsonData.restoreFromExplorationDataSnapshot();
    }

    /**
     * Stores the party if one is given (never as a progress update), then the player and the time.
     * The snapshot copy is taken afterwards, so it includes the values just written. Saving comes
     * last.
     */
    @Override
    public void storeExplorationState(Party party, ExplorationPlayerSerializeData playerData, ExplorationTimeSerializeData timeData, boolean save, boolean sanitize, boolean snapshot) {

        if(party != null) storeExplorationParty(party, sanitize, false);

        LOG.info("store : exploration inventory, time");

        playerData.copyTo(jsonData.exploration.player);
        timeData.copyTo(jsonData.exploration.time);

        if(snapshot) copyExplorationStateToSnapshot();

        if (save) save(true);
    }

    /**
     * Replaces the serialized map: the nodes, the current node's position, the six fixed events,
     * the dynamic and jeep-backup events, and the generator history. slots may be null only when
     * slots are already stored; otherwise the method throws after every other field has been
     * replaced. Nothing is saved.
     */
    @Override
    public void storeExplorationMapState(
            Array<ExplorationNode> nodes, ExplorationNode currentNode, ExplorationEvent outOfFuelEvent,
            ExplorationEvent teamDiedEvent, ExplorationEvent helpNeededEvent,
            ExplorationEvent helpDiedEvent, ExplorationEvent rescueNeededEvent,
            ExplorationEvent teamDiedDogEvent, Array<RoomModuleSlotData> slots,
            Array<ExplorationEvent> dynamicEventsList, Array<String> usedEventsList,
            Array<Float> riskQuotientHistory, float currenRiskQuotient,
            Array<ExplorationEvent> jeepBackupList
    ) {
        LOG.info("store : map ({} nodes)", nodes.size);

        jsonData.exploration.nodes = ExplorationNodeSerializer.serialize(nodes);
        // Found by identity; populateExplorationMapState reads the first node back through this
        // index.
        jsonData.exploration.currentNodeIndex = nodes.indexOf(currentNode, true);
        jsonData.exploration.outOfFuelEvent = new ExplorationEventSerializeData(outOfFuelEvent);
        jsonData.exploration.teamDiedEvent = new ExplorationEventSerializeData(teamDiedEvent);
        jsonData.exploration.helpNeededEvent = new ExplorationEventSerializeData(helpNeededEvent);
        jsonData.exploration.helpDiedEvent = new ExplorationEventSerializeData(helpDiedEvent);
        jsonData.exploration.rescueNeededEvent = new ExplorationEventSerializeData(rescueNeededEvent);
        jsonData.exploration.teamDiedDogEvent = new ExplorationEventSerializeData(teamDiedDogEvent);

        jsonData.exploration.dynamicEventList = new Array<>();
        for (ExplorationEvent event : dynamicEventsList) {
            jsonData.exploration.dynamicEventList.add(new ExplorationEventSerializeData(event));
        }

        jsonData.exploration.jeepBackupList = new Array<>();
        for (ExplorationEvent event : jeepBackupList) {
            jsonData.exploration.jeepBackupList.add(new ExplorationEventSerializeData(event));
        }

        // Copied into new arrays, so later changes to the caller's lists don't alter the stored
        // ones.
        jsonData.generator.usedEvents = new Array<>(usedEventsList);
        jsonData.generator.currentRiskQuotient = currenRiskQuotient;
        jsonData.generator.riskQuotientHistory = new Array<>(riskQuotientHistory);

        if(slots != null)
            jsonData.exploration.slots = new Array<>(slots);
        else if (jsonData.exploration.slots == null)
            throw new GdxRuntimeException("empty module slot data");
    }

    /**
     * Rebuilds generator output from the stored map and throws unless the output's node and slot
     * lists start empty. Events are resolved through findEventCloned, so the output gets its own
     * instances. Slots pair with nodes by index, and the first node is the stored current node.
     */
    @Override
    public void populateExplorationMapState(ExplorationGeneratorOutput output) {
        // Appending onto an earlier result would shift the slot-to-node pairing by index below.
        if(output.nodes.size > 0 || output.slots.size > 0)
            throw new GdxRuntimeException("result sets not empty");

        Array<ExplorationNode> inputNodes = ExplorationNodeSerializer.deserialize(jsonData.exploration.nodes);
        LOG.info("fetch : map ({} nodes)", inputNodes.size);

        output.nodes.addAll(inputNodes);
        output.slots.addAll(jsonData.exploration.slots);

        output.outOfFuelEvent = jsonData.exploration.outOfFuelEvent.findEventCloned();
        output.teamDiedEvent = jsonData.exploration.teamDiedEvent.findEventCloned();
        output.helpNeededEvent = jsonData.exploration.helpNeededEvent.findEventCloned();
        output.helpDiedEvent = jsonData.exploration.helpDiedEvent.findEventCloned();
        output.rescueNeededEvent = jsonData.exploration.rescueNeededEvent.findEventCloned();
        output.teamDiedDogEvent = jsonData.exploration.teamDiedDogEvent.findEventCloned();

        output.dynamicEventsList = new Array<>();
        for (ExplorationEventSerializeData event : jsonData.exploration.dynamicEventList) {
            output.dynamicEventsList.add(event.findEventCloned());
        }

        output.jeepBackupList = new Array<>();
        for (ExplorationEventSerializeData event : jsonData.exploration.jeepBackupList) {
            output.jeepBackupList.add(event.findEventCloned());
        }

        output.usedEventsList = new Array<>(jsonData.generator.usedEvents);
        output.currenRistkQuotient = jsonData.generator.currentRiskQuotient;
        output.riskQuotientHistory = new Array<>(jsonData.generator.riskQuotientHistory);

        // magic hook to get module names set
        for (int i = 0; i < output.slots.size; i++) {
            // Needs at least as many nodes as slots. Slot i takes the exploration-event module
            // that matches node i's event location.
            RoomModuleSlotData slot = output.slots.get(i);
            ExplorationNode node = output.nodes.get(i);

            slot.presetModulePath = Graphics.assets.moduleGroups.getModulePathByShortName(
                    RoomModuleSlotType.ExplorationEvent.serializeName(), node.getEventLocation());
        }

        output.firstNode = output.nodes.get(jsonData.exploration.currentNodeIndex);
    }

    @Override
    public void storeExplorationAdventureId(String adventureId) {
        LOG.info("store : adventure ID '{}'", adventureId);
        jsonData.exploration.adventureId = adventureId;
    }

    @Override
    public String getExplorationAdventureId() {
        return jsonData.exploration.adventureId;
    }

    @Override
    public void storeExplorationSeed(long[] seed) {
        // Copies the values, so the caller may reuse its array.
        LOG.info("store : seed {}, {}", seed[0], seed[1]);
        jsonData.exploration.seed[0] = seed[0];
        jsonData.exploration.seed[1] = seed[1];
    }

    //
    // global party, roster chars and jeep inventory
    //

    @Override
    public void storeGlobalPartyAndInventory() {
        // Copies exploration results back to global progress. Each party member becomes a roster
        // entry: a new object, sanitized without refill or perk dispel. The jeep inventory
        // replaces the vault item by item, and the trashbag and resources overwrite the global
        // ones. Roster entries of characters not in the party are kept.
        LOG.info("store : global party, inventory");

        Array<ExplorationMemberSerializeData> party = jsonData.exploration.party;
        ObjectMap<String, ExplorationMemberSerializeData> roster = jsonData.progress.characterProgress;
        for (ExplorationMemberSerializeData member : party) {
            ExplorationMemberSerializeData copy = new ExplorationMemberSerializeData(member);
            sanitize(copy, false, false);
            roster.put(member.entityId, copy);
        }

        //NOTE: maybe the inventory could just be created once and sanitized every now and then since its an array and not a map of character
        Array<ItemSlotSerializeData> jeep = jsonData.exploration.player.getInventory();
        Array<ItemSlotSerializeData> vault = jsonData.progress.inventory;

        vault.clear();

        for (ItemSlotSerializeData item : jeep) {
            vault.add(new ItemSlotSerializeData(item));
        }

        jsonData.exploration.player.getTrashbag().copyTo(jsonData.progress.trashbag);
        jsonData.exploration.player.getResources().copyTo(jsonData.progress.resources);
    }

    /**
     * The reverse of storeGlobalPartyAndInventory. It rebuilds the exploration party from the
     * roster in the order of the given ids, then fills jeep inventory, trashbag and resources from
     * global progress. An id without a roster entry leaves a null, so the party keeps one place
     * per requested id. The returned array is the stored party itself.
     */
    @Override
    public Array<ExplorationMemberSerializeData> fetchGlobalPartyAndInventory(Array<String> members) {
        LOG.info("fetch : global party, inventory");

        Array<ExplorationMemberSerializeData> party = jsonData.exploration.party;
        ObjectMap<String, ExplorationMemberSerializeData> roster = jsonData.progress.characterProgress;

        party.clear();
        for (String member : members) {
            ExplorationMemberSerializeData data = roster.get(member);
            party.add(data != null ? new ExplorationMemberSerializeData(data) : null);
        }

        Array<ItemSlotSerializeData> jeep = jsonData.exploration.player.getInventory();
        Array<ItemSlotSerializeData> vault = jsonData.progress.inventory;

        jeep.clear();
        for (ItemSlotSerializeData item : vault) {
            jeep.add(new ItemSlotSerializeData(item));
        }

        jsonData.progress.trashbag.copyTo(jsonData.exploration.player.getTrashbag());
        jsonData.progress.resources.copyTo(jsonData.exploration.player.getResources());

        return party;
    }

    @Override
    public void storeGlobalInventory(Array<ItemSlotSerializeData> items) {
        // Replaces the vault with new item objects built from each given entry, in order.
        LOG.info("store : global inventory");

        Array<ItemSlotSerializeData> vault = jsonData.progress.inventory;

        vault.clear();
        for (ItemSlotSerializeData item : items) {
            vault.add(new ItemSlotSerializeData(item));
        }
    }

    /**
     * Clears the caller's list, then fills it with new objects built from the vault items.
     */
    @Override
    public void getCopyOfGlobalInventory(Array<ItemSlotSerializeData> items) {
        LOG.info("get copy : global inventory");

        Array<ItemSlotSerializeData> vault = jsonData.progress.inventory;

        items.clear();
        for (ItemSlotSerializeData item : vault) {
            items.add(new ItemSlotSerializeData(item));
        }
    }

    /**
     * The simulation inventory goes into the current player data first, because
     * storeExplorationState then copies that player data into the slot. Next, the global roster
     * and vault are updated from the exploration copy. The inner store passes save as false, so at
     * most one write happens, at the end.
     */
    @Override
    public void storeFullExplorationState(ExplorationSimulation simulation, boolean save, boolean sanitize, boolean snapshot) {

        simulation.player.inventory.writeItems(PulpHero.currentPlayerData.getInventory());

        storeExplorationState(simulation.player.party, PulpHero.currentPlayerData, simulation.time.jsonData, false, sanitize, snapshot);
        storeGlobalPartyAndInventory();

        if(save) save(true);
    }

    /**
     * Overwrites the jeep resources with the global ones; nothing is copied the other way.
     */
    @Override
    public void fetchGlobalResources() {
        jsonData.progress.resources.copyTo(jsonData.exploration.player.getResources());
    }

    public String getSessionId() { return jsonData.sessionId; }

    //
    // codex
    //

    @Override
    public void enableCodexTopicNotification(CodexType type) {
        // Adds the topic once. Only the first enable marks it unread, so enabling it again does
        // not bring back a topic that was already read.
        String id = type.name();

        Array<String> unlocks = jsonData.codex.ids;
        for (String entry : unlocks) {
            if(entry.equals(id)) return;
        }
        unlocks.add(id);

        jsonData.codex.unreadIds.add(id);
    }

    @Override
    public boolean isCodexTopicNotificationEnabled(CodexType type) {
        String id = type.name();

        Array<String> unlocks = jsonData.codex.ids;
        for (String entry : unlocks) {
            if(entry.equals(id)) return true;
        }
        return false;
    }

    /**
     * Removes the first match only; enableCodexTopicNotification adds each id at most once.
     */
    @Override
    public void markCodexTopicAsRead(CodexType type) {
        jsonData.codex.unreadIds.removeValue(type.name(), false);
    }

    @Override
    public boolean isCodexTopicUnread(CodexType type) {
        return jsonData.codex.unreadIds.contains(type.name(), false);
    }

    /**
     * Maps a stat to the codex topic of the same name. Stats with no such topic (Unknown) and
     * topics already enabled are skipped, so the unread mark is set only on the first unlock.
     */
    private void unlockCodexTopic(GameStatsType statsType) {
        CodexType codexType = CodexType.byName(statsType.name());
        if(codexType == CodexType.Unknown) return;

        if(isCodexTopicNotificationEnabled(codexType)) return;

        enableCodexTopicNotification(codexType);
    }
}
