/*
 * Holds a save slot's whole persistent state as a tree of annotated JSON objects, and reads and
 * writes it as gzip-compressed JSON through a shared reader and writer. createNew builds a fresh
 * slot at the current revision. After a read, onJsonRead walks older revisions forward step by
 * step, then rebuilds unlocks if both unlock lists are empty and logs invalid perk unlocks. During
 * play, the live exploration and roster progress are copied into a snapshot and back, and roster
 * progress is pushed onto and popped from a short history. Migration helpers reach every copy of
 * character and item data: the live adventure, the snapshot, the roster and each history entry.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonMap;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntRectangleSerializer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector2Serializer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexUnlockData;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.game.progress.achievements.AchievementProgress;
import com.alrovel.pulp.game.progress.achievements.actions.UnlockAdventureAction;
import com.alrovel.pulp.game.progress.achievements.actions.UnlockCharacterAction;
import com.alrovel.pulp.game.progress.tutorial.TutorialType;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.gameplay.data.EntityList;
import com.alrovel.pulp.gameplay.data.ItemVersionUpgrade;
import com.alrovel.pulp.gameplay.meta.ExplorationEventSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationNodeSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationTimeSerializeData;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlotSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.objects.inventory.Trashbag;
import com.alrovel.pulp.gameplay.queries.Queries;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

@JsonSerializable
class GameSaveSlotData implements AnnotatedJsonObject {

    /**
     * revision is advanced in place by onJsonRead. timestamp is set to the creation time in
     * createNew and copied into the header's creationTimestamp by the revision 17 step.
     */
    @JsonSerializable
    static class Version {
        @JsonSerialize
        public int revision;
        @JsonSerialize
        public long timestamp;
    }

    @JsonSerialize
    Version version;

    /**
     * Only slots whose revision equals this value pass isVersionValid. createNew stamps it and the
     * last migration step raises revision 27 to it, so a format change needs both a new value here
     * and a new step at the end of onJsonRead.
     */
    static final int VERSION_REVISION = 28;
    private static final boolean DEBUG_WRITE_JSON = false;
    static final String BASEFILENAME = "save";
    static final String FILE_EXT = ".bin";

    static final int MAX_GZIP_OUTPUT_SIZE = 65536;

    /**
     * Filled from the two halves of a random UUID in createNew; the text form of the same UUID
     * becomes sessionId.
     */
    @JsonSerialize
    long[] seed = new long[2];

    @JsonSerialize
    String sessionId;

    /**
     * Slot summary data. generation is set to 1 both by createNew and by the revision 17 step.
     */
    @JsonSerializable
    static class HeaderData {
        @JsonSerialize
        public String name;

        @JsonSerialize
        public long creationTimestamp;

        @JsonSerialize
        public int generation;

        /**
         * Cleared by the migrations from revisions 6, 11 and 26, so slots upgraded through those
         * steps no longer report an ongoing adventure.
         */
        @JsonSerialize
        public boolean hasActiveAdventure = false;

        /**
         * Only read by the revision 21 step, which turns a true value into a stored
         * AdventureSelectShowCodexTip tutorial entry.
         */
        @Deprecated @JsonSerialize
        public boolean hasBeenShownTutorialOverlay = false;
    }

    @JsonSerialize
    HeaderData header;
    
    // This is the active session data for an ongoing adventure
    @JsonSerializable
    static class ExplorationData {
        @JsonSerialize
        public long[] seed = new long[2];

        @JsonSerialize
        public ExplorationTimeSerializeData  time = new ExplorationTimeSerializeData();

        @JsonSerialize
        public ExplorationPlayerSerializeData player = new ExplorationPlayerSerializeData();

        /**
         * Copied between the live adventure and the snapshot in both directions, and copied into
         * the snapshot once by the revision 15 step.
         */
        @JsonSerialize
        public AdventureStats stats = new AdventureStats();

        @JsonSerialize(array = @JsonArray(ExplorationMemberSerializeData.class))
        public Array<ExplorationMemberSerializeData> party = new Array<>();

        @JsonSerialize(array = @JsonArray(ExplorationNodeSerializeData.class))
        public Array<ExplorationNodeSerializeData> nodes;

        @JsonSerialize(array = @JsonArray(ExplorationEventSerializeData.class))
        public Array<ExplorationEventSerializeData> dynamicEventList;

        @JsonSerialize(array = @JsonArray(ExplorationEventSerializeData.class))
        public Array<ExplorationEventSerializeData> jeepBackupList;

        @JsonSerialize
        public ExplorationEventSerializeData outOfFuelEvent;

        @JsonSerialize
        public ExplorationEventSerializeData teamDiedEvent;

        @JsonSerialize
        public ExplorationEventSerializeData helpNeededEvent;

        @JsonSerialize
        public ExplorationEventSerializeData helpDiedEvent;

        @JsonSerialize
        public ExplorationEventSerializeData rescueNeededEvent;

        @JsonSerialize
        public ExplorationEventSerializeData teamDiedDogEvent;

        @JsonSerialize
        public int currentNodeIndex;

        @JsonSerialize
        public String adventureId;

        /**
         * Holds three entries. The revision 23 step rebuilds this array keeping only indices 0 and
         * 1, and the revision 25 step zeroes index 0 and moves index 2 into combatSize.
         */
        @JsonSerialize
        public int[] enemyDifficulty = new int[3];

        @JsonSerialize
        public int combatSize = 0;

        @JsonSerialize
        public int[] fuelDifficulty = new int[3];

        @JsonSerialize
        public int[] ammoDifficulty = new int[3];

        @JsonSerialize
        public int[] suppliesDifficulty = new int[3];

        @JsonSerialize
        public int dayTimeAdjustment = 0;

        @JsonSerialize(array = @JsonArray(RoomModuleSlotData.class))
        public Array<RoomModuleSlotData> slots;

        @JsonSerialize(array = @JsonArray(String.class))
        public Array<String> usedCoreModules = new Array<>();
        Array<String> usedCoreModulesAdded = new Array<>();


        /**
         * Re-applies each party member's stored data to the type-0 entity with the same id, then
         * writes the entity's state back into that same entry, so the stored data is rebuilt from
         * the entity. Ids listed in forceEquipmentWipe, compared with equals because the identity
         * flag is false, pass true as the wipe flag.
         */
        void resetCharacters(Array<String> forceEquipmentWipe) {
            for(ExplorationMemberSerializeData entry : party) {
                Entity entity = PulpHero.entities.getEntityOfType(0, entry.entityId);
                entity.setCharacterProgressFromEntityData(entry, forceEquipmentWipe.contains(entry.entityId, false));
                entity.writeToEntityData(entry, false);
            }
        }

        /**
         * Maps the player's items, then each member's two slots and armor, through the replacement
         * configuration; each slot gets the replacement for its own old id.
         */
        void crossgradeItems(ItemVersionUpgrade.ItemReplacementConfiguration itemUpgrade) {
            player.crossgradeItems(itemUpgrade);
            for(ExplorationMemberSerializeData entry : party) {
                String oldItemSlotOne = entry.slotOne.itemId;
                String oldItemSlotTwo = entry.slotTwo.itemId;
                String oldArmor = entry.armor.itemId;
                entry.slotOne.itemId = itemUpgrade.getReplacementFor(oldItemSlotOne);
                entry.slotTwo.itemId = itemUpgrade.getReplacementFor(oldItemSlotTwo);
                entry.armor.itemId = itemUpgrade.getReplacementFor(oldArmor);
            }
        }
    }

    @JsonSerialize
    ExplorationData exploration;

    /**
     * The same type serves as the live roster progress, the snapshot's roster copy and each
     * progressHistory entry; copy() moves data between them.
     */
    @JsonSerializable
    public static class ProgressData {

        @JsonSerialize(map = @JsonMap(
                map = ObjectMap.class,
                key = String.class,
                value = ExplorationMemberSerializeData.class
        ))
        public ObjectMap<String, ExplorationMemberSerializeData> characterProgress = new ObjectMap<>();

        @JsonSerialize(array = @JsonArray(ItemSlotSerializeData.class))
        Array<ItemSlotSerializeData> inventory = new Array<>();

        @JsonSerialize
        ResourceSerializeData resources = new ResourceSerializeData();

        @JsonSerialize
        Trashbag trashbag = new Trashbag();

        /**
         * By default only the first of three storage entries is unlocked. copy() transfers the
         * flags element by element.
         */
        @JsonSerialize
        boolean[] unlockedJeepStorage = {true, false, false};


        /**
         * Same per-entry rebuild as ExplorationData.resetCharacters, but it looks entities up by
         * the map key rather than by the entry's entityId.
         */
        public void resetCharacters(Array<String> forceEquipmentWipe) {
            for(ObjectMap.Entry<String, ExplorationMemberSerializeData> entry : characterProgress) {
                Entity entity = PulpHero.entities.getEntityOfType(0, entry.key);
                entity.setCharacterProgressFromEntityData(entry.value, forceEquipmentWipe.contains(entry.key, false));
                entity.writeToEntityData(entry.value, false);
            }
        }

        /**
         * Adds a default entry for each player character missing from characterProgress, made by
         * writing the fresh type-0 entity into new data. Existing entries are left untouched, so a
         * second call adds nothing.
         */
        public void fillWithCharacterDefaults() {
            EntityList characters = PulpHero.entities.getEntitiesOfList(EntityList.EntityListType.PlayerCharacters);
            for(int i = 0; i<characters.entities.size; i++) {
                EntityData character = characters.entities.get(i);
                if(!characterProgress.containsKey(character.entityId)) {
                    Entity entity = PulpHero.entities.getEntityOfType(0, character.entityId);
                    ExplorationMemberSerializeData data = entity.writeToEntityData(new ExplorationMemberSerializeData(), false);
                    characterProgress.put(entity.getEntityId(), data);
                }
            }
        }

        /**
         * Replaces item ids in the inventory, in every trashbag entry, and in each character's two
         * slots and armor with the configuration's replacements.
         */
        public void crossgradeItems(ItemVersionUpgrade.ItemReplacementConfiguration itemUpgrade) {
            for(int i = 0; i<inventory.size; i++) {
                ItemSlotSerializeData itemSlot = inventory.get(i);
                itemSlot.itemId = itemUpgrade.getReplacementFor(itemSlot.itemId);
            }

            for(int i = 0; i<trashbag.getEntries().size; i++) {
                Trashbag.TrashbagEntry entry = trashbag.getEntries().get(i);
                entry.itemId = itemUpgrade.getReplacementFor(entry.itemId);
            }

            for(ObjectMap.Entry<String, ExplorationMemberSerializeData> entry : characterProgress) {
                String oldItemSlotOne = entry.value.slotOne.itemId;
                String oldItemSlotTwo = entry.value.slotTwo.itemId;
                String oldArmor = entry.value.armor.itemId;
                entry.value.slotOne.itemId = itemUpgrade.getReplacementFor(oldItemSlotOne);
                entry.value.slotTwo.itemId = itemUpgrade.getReplacementFor(oldItemSlotTwo);
                entry.value.armor.itemId = itemUpgrade.getReplacementFor(oldArmor);
            }

        }
    }

    @JsonSerialize
    ProgressData progress;

    @JsonSerialize
    GameStats gameStats;

    @JsonSerialize
    AchievementProgress achievements;

    @JsonSerialize
    CodexUnlockData codex;

    /**
     * Created empty by createNew and by the revision 24 step.
     */
    public static class LootData {
        @JsonSerialize(array = @JsonArray(String.class))
        public Array<String> uniqueItemsCollected = new Array<>();
    }

    @JsonSerialize
    LootData loot;


    public static class GeneratorData {
        @JsonSerialize(array = @JsonArray(String.class))
        public Array<String> usedEvents = new Array<>();

        @JsonSerialize(array = @JsonArray(Float.class))
        public Array<Float> riskQuotientHistory = new Array<>();

        /**
         * Starts at 1.5 in every new GeneratorData, including the one the revision 11 step adds to
         * older saves.
         */
        @JsonSerialize
        public float currentRiskQuotient = 1.5f;
    }

    @JsonSerialize
    GeneratorData generator;


    /**
     * Holds a copy of the exploration time, player, stats and party, plus roster progress and used
     * core modules. copyToExplorationDataSnapshot writes it and restoreFromExplorationDataSnapshot
     * reads it back. It holds no node, event or difficulty data.
     */
    @JsonSerializable
    public static class ExplorationSnapshotData {
        @JsonSerialize
        public ExplorationTimeSerializeData  time = new ExplorationTimeSerializeData();

        @JsonSerialize
        public ExplorationPlayerSerializeData player = new ExplorationPlayerSerializeData();

        @JsonSerialize
        public AdventureStats stats = new AdventureStats();

        @JsonSerialize(array = @JsonArray(ExplorationMemberSerializeData.class))
        public Array<ExplorationMemberSerializeData> party = new Array<>();

        @JsonSerialize
        public ProgressData progress = new ProgressData();

        @JsonSerialize(array = @JsonArray(String.class))
        public Array<String> usedCoreModules = new Array<>();


        /**
         * Rebuilds the snapshot's roster progress first, then its party members, with the same
         * per-entry rule as the live exploration.
         */
        public void resetCharacters(Array<String> forceEquipmentWipe) {
            progress.resetCharacters(forceEquipmentWipe);
            for(ExplorationMemberSerializeData entry : party) {
                Entity entity = PulpHero.entities.getEntityOfType(0, entry.entityId);
                entity.setCharacterProgressFromEntityData(entry, forceEquipmentWipe.contains(entry.entityId, false));
                entity.writeToEntityData(entry, false);
            }
        }

        /**
         * Crossgrades the snapshot's roster progress first, then its player and party items the
         * same way as ExplorationData.crossgradeItems.
         */
        public void crossgradeItems(ItemVersionUpgrade.ItemReplacementConfiguration itemUpgrade) {
            progress.crossgradeItems(itemUpgrade);

            player.crossgradeItems(itemUpgrade);
            for(ExplorationMemberSerializeData entry : party) {
                String oldItemSlotOne = entry.slotOne.itemId;
                String oldItemSlotTwo = entry.slotTwo.itemId;
                String oldArmor = entry.armor.itemId;
                entry.slotOne.itemId = itemUpgrade.getReplacementFor(oldItemSlotOne);
                entry.slotTwo.itemId = itemUpgrade.getReplacementFor(oldItemSlotTwo);
                entry.armor.itemId = itemUpgrade.getReplacementFor(oldArmor);
            }
        }
    }

    @JsonSerialize
    ExplorationSnapshotData explorationSnapshot;



    /**
     * Older roster states, with the oldest at index 0 and the newest at the end.
     * pushProgressHistory caps the count at PROGRESS_HISTORY_SIZE.
     */
    @JsonSerialize(array = @JsonArray(ProgressData.class))
    Array<ProgressData> progressHistory = new Array<>(0);

    /**
     * Set to true only by the revision 27 step; createNew leaves it false.
     */
    @JsonSerialize
    boolean hasMajorProfileUpgrade = false;

    @JsonSerialize
    TutorialData tutorial;

    /**
     * Stores a 4-bit counter per tutorial type, 15 types per long and 60 types across the four
     * longs. set and add return whether the type's condition holds for the newly stored value.
     */
    @JsonSerializable
    public static class TutorialData implements AnnotatedJsonObject {
        // bit array with 4 bits per tutorial type; each long only uses its
        // lower 60 bits, so the most significant bit is never set
        @JsonSerialize
        long bits[] = new long[NUM_SLOTS];
        @JsonSerialize
        boolean showOverlays = false;

        private static final int NUM_SLOTS = 4;
        private static final int BITS_PER_TYPE = 4;
        /**
         * 60 is a multiple of BITS_PER_TYPE, so a type's four bits never straddle two longs.
         */
        private static final int BITS_PER_SLOT = 60;

        /**
         * Locates the type's field: for example, id 16 gives bitStart 64, slot 1 and offset 4, so
         * the mask is 0xF shifted left by 4. The current value is either replaced by v or
         * increased by v, clamped, tested with the type's condition, then written back after
         * clearing the old bits. When the type's filter fails, nothing is stored and false is
         * returned.
         */
        private boolean update(TutorialType type, long v, boolean set) {
            if(!type.filter.test()) return false;
            int bitStart = type.id * BITS_PER_TYPE;
            int slot = bitStart / BITS_PER_SLOT;
            long bitMask = ((1L << BITS_PER_TYPE) - 1) << (bitStart % BITS_PER_SLOT);

            long bits = (this.bits[slot] & bitMask) >> (bitStart % BITS_PER_SLOT);
            bits = set ? v : bits + v;
            // Clamping keeps the value within four bits, so the shifted result cannot spill into a
            // neighbouring type; add on a counter already at 15 leaves it at 15.
            bits = MathUtils.clamp(bits, 0, (1L << BITS_PER_TYPE) - 1);
            boolean triggerEvent = type.condition.apply(bits);
            bits = bits << (bitStart % BITS_PER_SLOT);
            // clear bits
            this.bits[slot] &= ~bitMask;
            // set new bits
            this.bits[slot] |= bits;
            return triggerEvent;
        }

        /**
         * Stores v directly after clamping, so for example set(type, 20) stores 15.
         */
        boolean set(TutorialType type, int v) {
            return update(type, v, true);
        }

        /**
         * Increments the counter by one, saturating at 15.
         */
        boolean add(TutorialType type) {
            return update(type, 1, false);
        }

        /**
         * Reads the same 4-bit field as update, but skips the filter and changes nothing.
         */
        boolean isSet(TutorialType type) {
            int bitStart = type.id * BITS_PER_TYPE;
            int slot = bitStart / BITS_PER_SLOT;
            long bitMask = ((1L << BITS_PER_TYPE) - 1) << (bitStart % BITS_PER_SLOT);
            long value = (bits[slot] & bitMask) >> (bitStart % BITS_PER_SLOT);
            return type.condition.apply(value);
        }

        /**
         * Zeroes every counter; showOverlays keeps its value.
         */
        void reset() {
            Arrays.fill(bits, 0L);
        }

        @Override
        public void onJsonWrite() {
        }

        /**
         * Makes bits usable after reading: a missing array becomes four zero longs, and a shorter
         * one is padded with zeros so stored counters keep their positions.
         */
        @Override
        public void onJsonRead() {
            if(bits == null) {
                bits = new long[NUM_SLOTS];
            }

            // upgrade from older format where the array was smaller
            if(bits.length < NUM_SLOTS) {
                bits = Arrays.copyOf(bits, NUM_SLOTS);
            }
        }
    }

    @Override
    public void onJsonWrite() {
    }

    /**
     * Each step matches exactly one revision and raises it by one, and the steps are tested in
     * ascending order, so one pass runs every step from the save's revision up to
     * VERSION_REVISION. For example, a revision 12 save runs the steps for 12 through 27 and ends
     * at 28. Revisions 8 and 9 share one step. Later steps use fields that earlier steps create,
     * such as achievements, so the order must be kept.
     */
    @Override
    public void onJsonRead() {
        if(version.revision == 6) {
            // mark all slots as not viable for restore
            header.hasActiveAdventure = false;
            version.revision = 7;
        }
        if(version.revision == 7) {
            // initialize new game stats
            gameStats = new GameStats();
            version.revision = 8;
        }

        if(version.revision == 9 || version.revision == 8) {
            achievements = new AchievementProgress();
            version.revision = 10;
        }
        if(version.revision == 10) {
            codex = new CodexUnlockData();
            version.revision = 11;
        }
        if(version.revision == 11) {
            generator = new GeneratorData();
            header.hasActiveAdventure = false;
            version.revision = 12;
        }
        if(version.revision == 12) {
            resetCharacters(new Array<>());
            // Sets max ammo and max fuel to the current starting capacities in both the roster and
            // the active adventure's player.
            progress.resources.setResource(ResourceType.MaxAmmo, PulpHero.resourceBalancing.startAmmoCapacity);
            progress.resources.setResource(ResourceType.MaxFuel, PulpHero.resourceBalancing.startFuelCapacity);
            exploration.player.getResources().setResource(ResourceType.MaxAmmo, PulpHero.resourceBalancing.startAmmoCapacity);
            exploration.player.getResources().setResource(ResourceType.MaxFuel, PulpHero.resourceBalancing.startFuelCapacity);
            version.revision = 13;
        }
        if(version.revision == 13) {
            // The else-if renames each id at most once: Sector4 becomes Sector3 and does not go on
            // to Sector2.
            if("adventure05Sector3".equals(exploration.adventureId)) {
                exploration.adventureId = "adventure05Sector2";
            } else if("adventure05Sector4".equals(exploration.adventureId)) {
                exploration.adventureId = "adventure05Sector3";
            }
            version.revision = 14;
        }

        if(version.revision == 14) {
            // Applied to the roster, the live adventure, the snapshot and every history entry, so
            // no copy keeps valuable items in its inventory.
            stashTrashItemsInTrashbag(progress.inventory, progress.trashbag);
            stashTrashItemsInTrashbag(exploration.player.getInventory(), exploration.player.getTrashbag());
            stashTrashItemsInTrashbag(explorationSnapshot.player.getInventory(), explorationSnapshot.player.getTrashbag());
            for(ProgressData p : progressHistory) {
                stashTrashItemsInTrashbag(p.inventory, p.trashbag);
            }
            version.revision = 15;
        }
        
        if(version.revision == 15) {
            // copy current stats into the snapshot
            exploration.stats.copyTo(explorationSnapshot.stats);
            version.revision = 16;
        }
        
        if(version.revision == 16) {
            // reset characters, forcing an equipment wipe for these ones
            Array<String> e = new Array<>();
            e.add("veduti", "professor", "drChandra");
            resetCharacters(e);
            version.revision = 17;
        }

        if(version.revision == 17) {
            header.creationTimestamp = version.timestamp;
            header.generation = 1;
            version.revision = 18;
        }

        if(version.revision == 18) {
            // Rebuild all character and adventure unlocks from the achievements
            reprocessCharacterAndAdventureProgress();
            version.revision = 19;
        }

        if(version.revision == 19) {

            // The history is emptied first, so the crossgrade that follows has no history entries
            // to visit.
            squashProgressHistory(0);

            // Crossgrade old items to new ones
            crossgradeItemsToNewBalancing(0);

            // Update old max health and armor values to the new ones
            forAllExplorationMemberDataSets(ExplorationMemberSerializeData::updateHealthAndArmorRev20);
            version.revision = 20;
        }

        if(version.revision == 20) {
            version.revision = 21;
        }

        if(version.revision == 21) {
            tutorial = new TutorialData();

            if(header.hasBeenShownTutorialOverlay) {
                tutorial.set(TutorialType.AdventureSelectShowCodexTip, 1);
            }

            version.revision = 22;
        }

        if(version.revision == 22) {
            version.revision = 23;
        }
        
        if(version.revision == 23) {

            // keep only the first two enemy difficulty values
            int[] oldEnemyDifficulty = exploration.enemyDifficulty.clone();
            exploration.enemyDifficulty = new int[3];
            exploration.enemyDifficulty[0] = oldEnemyDifficulty[0];
            exploration.enemyDifficulty[1] = oldEnemyDifficulty[1];

            version.revision = 24;
        }

        if(version.revision == 24) {
            // add "uniqueItemsCollected"
            loot = new LootData();

            version.revision = 25;
        }

        if(version.revision == 25) {
            // no enemy difficulty on day one; the combat size takes
            // the value of the third enemy difficulty entry
            exploration.enemyDifficulty[0] = 0;
            // For a save that passed the revision 23 step in the same load, index 2 was set to 0
            // there, so combatSize becomes 0.
            exploration.combatSize = exploration.enemyDifficulty[2];
            exploration.dayTimeAdjustment = 0;
            version.revision = 26;
        }

        if(version.revision == 26) {
            // resetting characters
            resetCharacters(new Array<>());
            header.hasActiveAdventure = false;
            version.revision = 27;
        }

        if(version.revision == 27) {
            // reset characters again and flag the major profile upgrade
            resetCharacters(new Array<>());

            hasMajorProfileUpgrade = true;
            version.revision = 28;
        }


        /**
         * additional check: rebuild the unlocks if both unlock lists are empty.
         */
        if(achievements.unlockedCharacters.size == 0 && achievements.unlockedAdventures.size == 0) {
            // Because this check comes after the migration chain, it also runs on every load of a
            // save already at the current revision.
            reprocessCharacterAndAdventureProgress();
        }

        /**
         * safety check for perk unlock correctness
         */
        checkCharacterPerkUnlocks();
    }

    /**
     * Moves each valuable item out of the inventory into the trashbag as its total sell value; for
     * example, an item with sellPrice 5 in a stack of 3 adds 15 under that item's id.
     */
    private void stashTrashItemsInTrashbag(Array<ItemSlotSerializeData> inventory, Trashbag trashbag) {
        for(int i = 0; i < inventory.size; i++) {
            ItemSlotSerializeData itemData = inventory.get(i);
            Item item = Queries.simulation.getItemCloneById(itemData.itemId);
            if(item.isValuable) {
                // Decrementing i after the removal re-checks the slot that shifted into this
                // index, so consecutive valuable items are not skipped.
                inventory.removeIndex(i--);
                trashbag.addItem(item.itemId, item.sellPrice * itemData.amount);
            }
        }
    }

    /**
     * Applies the same reset to the roster, the live adventure, the snapshot and each history
     * entry so all copies agree; the snapshot call also resets the snapshot's own roster copy.
     */
    private void resetCharacters(Array<String> forceEquipmentWipe) {
        progress.resetCharacters(forceEquipmentWipe);
        exploration.resetCharacters(forceEquipmentWipe);
        explorationSnapshot.resetCharacters(forceEquipmentWipe);
        for(ProgressData d : progressHistory) {
            d.resetCharacters(forceEquipmentWipe);
        }
    }

    /**
     * Rebuilds both unlock lists from scratch: first the defaults, then, for every unlocked
     * achievement, the target of its first action when that action unlocks a character or an
     * adventure. Other action types and later actions are ignored. It then adds missing character
     * defaults to the roster and, if history exists, trims it to the newest entry and fills that
     * entry too.
     */
    private void reprocessCharacterAndAdventureProgress() {
        achievements.unlockedCharacters.clear();
        achievements.unlockedAdventures.clear();

        achievements.unlockedCharacters.addAll(GameSaveSlot.defaultUnlockedCharacters);
        achievements.unlockedAdventures.addAll(GameSaveSlot.defaultUnlockedAdventures);

        for(int i = 0; i < PulpHero.achievements.achievements.length; i++) {
            Achievement achievement = PulpHero.achievements.achievements[i];
            if(achievements.isUnlocked(achievement.id)) {
                if(achievement.actions[0] instanceof UnlockCharacterAction) {
                    UnlockCharacterAction action = (UnlockCharacterAction)achievement.actions[0];
                    achievements.unlockedCharacters.add(action.characterId);
                } else if(achievement.actions[0] instanceof UnlockAdventureAction) {
                    UnlockAdventureAction action = (UnlockAdventureAction)achievement.actions[0];
                    achievements.unlockedAdventures.add(action.adventureId);
                }

            }
        }
        progress.fillWithCharacterDefaults();
        if(progressHistory.size > 0) {
            squashProgressHistory(1);
            progressHistory.peek().fillWithCharacterDefaults();
        }
    }

    /**
     * Fetches the replacement configuration for the given revision once, then applies it to the
     * live adventure, the snapshot including its roster copy, the roster and each history entry.
     */
    private void crossgradeItemsToNewBalancing(int fromRevision) {
        ItemVersionUpgrade.ItemReplacementConfiguration itemUpgrade = PulpHero.itemCrossgrades.getConfigurationForVersion(fromRevision);
        exploration.crossgradeItems(itemUpgrade);
        explorationSnapshot.crossgradeItems(itemUpgrade);
        progress.crossgradeItems(itemUpgrade);

        for(ProgressData p : progressHistory) {
            p.crossgradeItems(itemUpgrade);
        }
    }


    /**
     * Visits member data in the live party, the snapshot party, the snapshot's roster, the roster
     * and every history entry, in that order.
     */
    private void forAllExplorationMemberDataSets(Consumer<ExplorationMemberSerializeData> c) {
        for(ExplorationMemberSerializeData entry : exploration.party) {
            c.accept(entry);
        }
        for(ExplorationMemberSerializeData entry : explorationSnapshot.party) {
            c.accept(entry);
        }
        for(ObjectMap.Entry<String, ExplorationMemberSerializeData> entry : explorationSnapshot.progress.characterProgress) {
            c.accept(entry.value);
        }
        for(ObjectMap.Entry<String, ExplorationMemberSerializeData> entry : progress.characterProgress) {
            c.accept(entry.value);
        }
        for(ProgressData p : progressHistory) {
            for (ObjectMap.Entry<String, ExplorationMemberSerializeData> e : p.characterProgress) {
                c.accept(e.value);
            }
        }
    }


    /**
     * Resets perks for the member with this id in the live party and the roster only; the snapshot
     * and history are not touched.
     */
    private void resetAllPerkUnlocks(String entryId) {
        for(ExplorationMemberSerializeData entry : exploration.party) {
            if(!entry.entityId.equals(entryId)) continue;
            entry.resetAllPerkUnlocks();
        }
        for(ObjectMap.Entry<String, ExplorationMemberSerializeData> entry : progress.characterProgress) {
            if(!entry.key.equals(entryId)) continue;
            entry.value.resetAllPerkUnlocks();
        }
    }

    /**
     * Checks the live party, the snapshot party, the roster and only the newest history entry,
     * tagging each warning with the source of the data. Invalid data is only logged, not changed.
     */
    private void checkCharacterPerkUnlocks() {
        for(ExplorationMemberSerializeData data : exploration.party) {
            checkCharacterPerkUnlocks(data, "exploration");
        }
        for(ExplorationMemberSerializeData data : explorationSnapshot.party) {
            checkCharacterPerkUnlocks(data, "explorationSnapshot");
        }
        for(ObjectMap.Entry<String, ExplorationMemberSerializeData> data : progress.characterProgress) {
            checkCharacterPerkUnlocks(data.value, "roster");
        }
        if(progressHistory.size > 0) {
            for(ObjectMap.Entry<String, ExplorationMemberSerializeData> data : progressHistory.peek().characterProgress) {
                checkCharacterPerkUnlocks(data.value, "history");
            }
        }
    }

    private void checkCharacterPerkUnlocks(ExplorationMemberSerializeData data, String src) {
        if(!data.checkForValidPerkUnlocks()) {
            PulpHero.log.warn("found invalid perk unlocks for '{}' in '{}' ({})", data.entityId, header.name, src);
        }
    }

    /**
     * A revision that no migration step matches, such as one above 28, stays as read and fails
     * this check.
     */
    boolean isVersionValid() {
        return version != null && version.revision == VERSION_REVISION;
    }

    /**
     * Copies time, player and stats into the snapshot's existing objects, and replaces the
     * snapshot party with new member objects built from the live ones. Roster progress and used
     * core modules are copied after that.
     */
    void copyToExplorationDataSnapshot() {
        exploration.time.copyTo(explorationSnapshot.time);
        exploration.player.copyTo(explorationSnapshot.player);
        exploration.stats.copyTo(explorationSnapshot.stats);
        explorationSnapshot.party.clear();
        for(ExplorationMemberSerializeData srcData : exploration.party) {
            explorationSnapshot.party.add(new ExplorationMemberSerializeData(srcData));
        }

        copy(progress, explorationSnapshot.progress);
        copyUsedCoreModulesToSnapshot();
    }

    /**
     * Mirror of copyToExplorationDataSnapshot in the opposite direction. It also clears
     * usedCoreModulesAdded, which the copy direction leaves alone.
     */
    void restoreFromExplorationDataSnapshot() {
        explorationSnapshot.time.copyTo(exploration.time);
        explorationSnapshot.player.copyTo(exploration.player);
        explorationSnapshot.stats.copyTo(exploration.stats);
        exploration.party.clear();
        for(ExplorationMemberSerializeData srcData : explorationSnapshot.party) {
            exploration.party.add(new ExplorationMemberSerializeData(srcData));
        }
        copy(explorationSnapshot.progress, progress);
        restoreUsedCoreModulesFromSnapshot();
    }

    private void copyUsedCoreModulesToSnapshot() {
        PulpHero.log.info("- copy {} core modules to snapshot, keep {} in *added* list", exploration.usedCoreModules.size, exploration.usedCoreModulesAdded.size);
        this.explorationSnapshot.usedCoreModules.clear();
        this.explorationSnapshot.usedCoreModules.addAll(this.exploration.usedCoreModules);
    }

    void restoreUsedCoreModulesFromSnapshot() {
        PulpHero.log.info("- restore {} core modules from snapshot, clear {} in *added* list", this.explorationSnapshot.usedCoreModules.size, exploration.usedCoreModulesAdded.size);
        this.exploration.usedCoreModules.clear();
        this.exploration.usedCoreModules.addAll(this.explorationSnapshot.usedCoreModules);
        this.exploration.usedCoreModulesAdded.clear();
    }

    private static final int PROGRESS_HISTORY_SIZE = 4;

    /**
     * Appends a copy of the current roster progress as the newest entry, after dropping the oldest
     * entries as needed.
     */
    void pushProgressHistory() {
        ProgressData p = new ProgressData();
        copy(progress, p);
        // Using while rather than if also trims a history that is already too large: for example,
        // one loaded with five entries drops two, and the append brings it back to four.
        while(progressHistory.size >= PROGRESS_HISTORY_SIZE) {
            progressHistory.removeIndex(0);
        }
        progressHistory.add(p);
    }

    /**
     * Pops the newest entry and copies it over the roster, so repeated calls step back one push at
     * a time. When the history is empty, it returns false and leaves the roster unchanged.
     */
    boolean restoreFromProgressHistory() {
        if(progressHistory.size == 0) {
            return false;
        } else {
            ProgressData last = progressHistory.removeIndex(progressHistory.size-1);
            copy(last, progress);
            return true;
        }
    }

    /**
     * Drops the oldest entries until at most sizeAfterSquash remain; 0 empties the history and 1
     * keeps only the newest entry.
     */
    private void squashProgressHistory(int sizeAfterSquash) {
        while(progressHistory.size > sizeAfterSquash) {
            progressHistory.removeIndex(0);
        }
    }

    /**
     * Replaces dst's characters and inventory with new objects built from src's entries, and
     * copies resources and trashbag through their copyTo. The jeep storage flags are written into
     * dst's existing array, which must be at least as long as src's.
     */
    private static void copy(ProgressData src, ProgressData dst) {
        dst.characterProgress.clear();
        for(ObjectMap.Entry<String, ExplorationMemberSerializeData> entry : src.characterProgress) {
            dst.characterProgress.put(entry.key, new ExplorationMemberSerializeData(entry.value));
        }
        dst.inventory.clear();
        for(ItemSlotSerializeData slot : src.inventory) {
            dst.inventory.add(new ItemSlotSerializeData(slot));
        }
        src.resources.copyTo(dst.resources);
        src.trashbag.copyTo(dst.trashbag);
        for(int i=0; i<src.unlockedJeepStorage.length; i++) {
            dst.unlockedJeepStorage[i] = src.unlockedJeepStorage[i];
        }
    }


    /**
     * Builds a slot at the current revision with every section present, default character progress
     * in the roster, and seeds and a session id drawn from a single random UUID.
     */
    static GameSaveSlotData createNew(String name) {
        GameSaveSlotData save = new GameSaveSlotData();
        save.version = new Version();
        save.version.revision = VERSION_REVISION;
        save.version.timestamp = System.currentTimeMillis();

        save.header = new HeaderData();
        save.header.name = name;
        save.header.creationTimestamp = save.version.timestamp;
        save.header.generation = 1;

        save.exploration = new ExplorationData();
        save.explorationSnapshot = new ExplorationSnapshotData();
        save.generator = new GeneratorData();

        save.progress = new ProgressData();
        save.progress.fillWithCharacterDefaults();

        save.gameStats = new GameStats();
        save.achievements = new AchievementProgress();
        save.codex = new CodexUnlockData();
        save.tutorial = new TutorialData();
        save.loot = new LootData();


        UUID sessionUUID = UUID.randomUUID();
        // seed[0] takes the least significant half of the UUID and seed[1] the most significant
        // half.
        save.seed[0] = sessionUUID.getLeastSignificantBits();
        save.seed[1] = sessionUUID.getMostSignificantBits();
        save.sessionId = sessionUUID.toString();

        return save;
    }

    /**
     * One reader and one writer are shared by all slots; both are configured by setupJson so the
     * same custom serializers apply on read and write.
     */
    static final Json READER = AnnotatedJson.newReader(GameSaveSlotData.class, GameSaveSlotData::setupJson);
    static final Json WRITER = AnnotatedJson.newWriter(GameSaveSlotData.class, GameSaveSlotData::setupJson);

    /**
     * Reads gzip-compressed JSON from the file using the shared READER.
     */
    static GameSaveSlotData read(FileHandle fh) throws IOException {
        return AnnotatedJson.readGZip(fh, GameSaveSlotData.class, READER);
    }

    static GameSaveSlotData read(ByteBuffer convertedBuffer) throws IOException {
        return AnnotatedJson.readGZip(convertedBuffer, GameSaveSlotData.class, READER);
    }

    /**
     * Writes gzip-compressed JSON with the shared WRITER. Only the file variant passes the
     * DEBUG_WRITE_JSON flag along.
     */
    static void write(FileHandle fh, GameSaveSlotData data) throws IOException {
        AnnotatedJson.writeGZip(fh, DEBUG_WRITE_JSON, data, WRITER);
    }

    static void write(ByteBuffer convertedBuffer, GameSaveSlotData data) throws IOException {
        AnnotatedJson.writeGZip(convertedBuffer, data, WRITER);
    }

    /**
     * Registers custom serializers for integer vectors and rectangles. It also allows subclasses
     * of EventNode and ItemSlotSerializeData, limited to classes from the class cache whose
     * package name contains the given text.
     */
    private static void setupJson(Json json) {
        AnnotatedJson.register(json, IntVector2.class, new IntVector2Serializer());
        AnnotatedJson.register(json, IntRectangle.class, new IntRectangleSerializer());
        AnnotatedJson.registerSubclasses(json, EventNode.class, ClassCache.get(), safePkg -> safePkg.contains("event.tree"));

        AnnotatedJson.registerSubclasses(json, ItemSlotSerializeData.class, ClassCache.get(), safePkg -> safePkg.contains("gameplay.objects.inventory"));
    }


    /**
     * Both objects are shared by every call to getLocalDateTime.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private static final Date date = new Date();

    /**
     * Formats a millisecond timestamp as year/month/day hour:minute in the default time zone. It
     * reuses the shared Date, so each call overwrites the value set by the previous one.
     */
    public static String getLocalDateTime(long timestamp) {
        date.setTime(timestamp);
        return dateFormat.format(date);
    }
}
