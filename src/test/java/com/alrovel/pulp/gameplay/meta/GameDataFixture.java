/*
 * Sets the globals so game data can be read from disk without a window, and reads every data table
 * the exploration tests need into PulpHero fields. load first forces the development layout
 * through PathResolver's private flag. It then sets up natives, the platform and a Files
 * implementation rooted at the game's asset folder before any table is read, since asset goes
 * through PathResolver and Gdx.files. newProfile then makes an in-memory save slot and its
 * adventure current. GameFolderFiles maps every libGDX file type except classpath and absolute
 * onto that one root folder.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.alrovel.game.system.ClassCache;
import com.codedisaster.rt.lib.LwjglPlatform;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSteam;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;
import com.alrovel.pulp.game.progress.achievements.Achievements;
import com.alrovel.pulp.gameplay.data.Adventures;
import com.alrovel.pulp.gameplay.data.Armors;
import com.alrovel.pulp.gameplay.data.CharacterHealCostBalancing;
import com.alrovel.pulp.gameplay.data.EnemyFormations;
import com.alrovel.pulp.gameplay.data.Entities;
import com.alrovel.pulp.gameplay.data.EventEffects;
import com.alrovel.pulp.gameplay.data.ExperienceDrops;
import com.alrovel.pulp.gameplay.data.ExperienceProgression;
import com.alrovel.pulp.gameplay.data.FootTravelBalancing;
import com.alrovel.pulp.gameplay.data.GlobalDifficultyBalancing;
import com.alrovel.pulp.gameplay.data.Items;
import com.alrovel.pulp.gameplay.data.LootboxDistributionLevels;
import com.alrovel.pulp.gameplay.data.LootboxDistributions;
import com.alrovel.pulp.gameplay.data.LootboxGroups;
import com.alrovel.pulp.gameplay.data.Lootboxes;
import com.alrovel.pulp.gameplay.data.PerkTrees;
import com.alrovel.pulp.gameplay.data.Perks;
import com.alrovel.pulp.gameplay.data.ResourceBalancing;
import com.alrovel.pulp.gameplay.data.UnitFormations;
import com.alrovel.pulp.gameplay.data.Weapons;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGrouping;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;
import com.alrovel.pulp.utils.PathResolver;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Loads the shipped game data the exploration jobs read, with the game's own loaders, the way
 * PulpHero.initializeGameAssets does, but without a window: the working directory of the game
 * (gdx/core/assets) is served as the local file root, and the game runs in its development layout.
 * Everything is set again on each call, as other tests set these globals to their own data.
 */
public final class GameDataFixture {

    /**
     * Only static members; no instances.
     */
    private GameDataFixture() {}

    /**
     * synchronized, so two callers on different threads cannot interleave their writes to the
     * shared globals.
     */
    public static synchronized void load() throws ReflectiveOperationException {
        // development layout (data read from ../../../assets), whatever an earlier test left
        PulpHeroVersion.RELEASE = false;
        // releaseMode is a private static field, so it is opened by reflection and set with a null
        // target. A missing field or a refused access surfaces as the declared
        // ReflectiveOperationException.
        Field releaseMode = PathResolver.class.getDeclaredField("releaseMode");
        releaseMode.setAccessible(true);
        releaseMode.setBoolean(null, false);
        // Natives and the platform layer are set up before any loader runs.
        GdxNativesLoader.load();
        LwjglPlatform.setup();
        // The path is relative to the JVM's working directory and made absolute here. Tests must
        // be run from the directory that contains gdx/core/assets.
        Gdx.files = new GameFolderFiles(new File("gdx/core/assets").getAbsoluteFile());
        ClassCache.setup(PulpHero.class);
        PulpHero.social = new PulpHeroSteam(false);   // started without --steam

        // Each loader gets a path under the asset root through asset, so all of them depend on the
        // layout and the Files set above.
        PulpHero.globalDifficulty = GlobalDifficultyBalancing.readJson(asset("config/balancing/globalDifficulty.json"));
        PulpHero.weapons = Weapons.loadAll(asset("config/items/weapon/"), 1f, 1f);
        PulpHero.items = Items.loadAll(asset("config/items/item/"));
        PulpHero.armors = Armors.loadAll(asset("config/items/armor/"), 1f);
        PulpHero.experienceProgression = ExperienceProgression.readJson(asset("config/balancing/experienceProgression.json"));
        PulpHero.characterHealCost = CharacterHealCostBalancing.readJson(asset("config/balancing/characterHealCost.json"));
        PulpHero.experienceDrops = ExperienceDrops.readJson(asset("config/balancing/experienceDrops.json"));
        PulpHero.resourceBalancing = ResourceBalancing.readJson(asset("config/balancing/resourceBalancing.json"));
        PulpHero.footTravelBalancing = FootTravelBalancing.readJson(asset("config/balancing/footTravelBalancing.json"));
        PulpHero.perks = Perks.readAll(asset("config/perks/"));
        PulpHero.perkTrees = PerkTrees.readJson(asset("config/perkTrees/perkTrees.json"));
        PulpHero.eventEffects = EventEffects.readJson(asset("config/balancing/eventEffects.json"));
        PulpHero.lootboxes = Lootboxes.readJson(asset("config/balancing/lootboxes.json"));
        // Merchant stock uses the same Lootboxes reader on its own file. The merchant test looks
        // up lootbox ids here, not in lootboxes.
        PulpHero.merchantboxes = Lootboxes.readJson(asset("config/balancing/merchantboxes.json"));
        PulpHero.lootboxGroups = LootboxGroups.readJson(asset("config/balancing/lootboxGroups.json"));
        PulpHero.lootboxDistributions = LootboxDistributions.readJson(asset("config/balancing/lootboxDistributions.json"));
        PulpHero.distributionLevels = LootboxDistributionLevels.readJson(asset("config/balancing/distributionLevels.json"));
        PulpHero.adventures = Adventures.loadAll(asset("config/adventures/"));
        PulpHero.achievements = Achievements.readJson(asset("config/misc/achievements.json"));
        // Entities are built and then reloaded without a path being passed in.
        PulpHero.entities = new Entities();
        PulpHero.entities.reloadAll(1f, 1f);
        PulpHero.playerFormations = UnitFormations.readAll(asset("config/playerFormations"));
        PulpHero.enemyFormations = EnemyFormations.readAll(asset("config/enemyFormations"));
        PulpHero.eventsGrouping = EventsGrouping.readFromCSV(asset("config/balancing/eventsGrouping.csv"));
        // Events are loaded after the grouping sheet. EventTreeTest checks that an event's flags
        // come from that sheet.
        ExplorationEvents.loadAll();
    }

    /**
     * Resolves through PathResolver, so the result depends on releaseMode as set in load.
     */
    public static FileHandle asset(String path) {
        return PathResolver.resolveAssetFile(path);
    }

    /** A fresh in-memory profile (never written) on the given adventure, made current. */
    public static GameSaveSlot newProfile(String adventureId) {
        // The slot gets index NONE and a fixed player name. Both globals are set, so later code
        // sees this slot and its adventure as current.
        GameSaveSlot slot = GameSaveSlot.createNew(GameSaveSlotIndex.NONE, "Tester", adventureId);
        PulpHero.currentSaveSlot = slot;
        PulpHero.currentAdventure = PulpHero.adventures.getAdventureById(adventureId);
        return slot;
    }

    /** Serves local files from the game's working directory, internal ones from there or the classpath. */
    static final class GameFolderFiles implements Files {
        /**
         * Base folder for local, internal and external paths, and also the reported storage path.
         */
        private final File root;

        GameFolderFiles(File root) {
            this.root = root;
        }

        /**
         * Classpath and absolute paths keep their own handling. Every other type is served from
         * the root folder.
         */
        @Override public FileHandle getFileHandle(String path, FileType type) {
            switch (type) {
                case Classpath: return classpath(path);
                case Absolute: return absolute(path);
                default: return local(path);
            }
        }
        @Override public FileHandle classpath(String path) { return new FileHandle(path, FileType.Classpath) { }; }
        /**
         * Internal and external paths are read as local, so both resolve under the root.
         */
        @Override public FileHandle internal(String path) { return local(path); }
        @Override public FileHandle external(String path) { return local(path); }
        @Override public FileHandle absolute(String path) { return new FileHandle(new File(path)); }
        @Override public FileHandle local(String path) { return new FileHandle(new File(root, path)); }
        /**
         * Both storage paths report the root, and both are always reported as available.
         */
        @Override public String getExternalStoragePath() { return root.getPath(); }
        @Override public boolean isExternalStorageAvailable() { return true; }
        @Override public String getLocalStoragePath() { return root.getPath(); }
        @Override public boolean isLocalStorageAvailable() { return true; }
    }
}
