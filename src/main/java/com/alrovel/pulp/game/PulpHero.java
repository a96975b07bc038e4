/*
 * Holds the game's global state as public static fields, plus the static routines that fill it and
 * tear it down. bootstrap attaches the profiler and registers the scene, language and level-screen
 * event types on the event bus from GameStatics. It also creates the progress tracker and the
 * async executor. initializeGameAssets then reads the balancing, item, AI, audio and translation
 * configs into the static fields, and shutdown undoes bootstrap's registrations. initialize reads
 * settings and audio, and initializeGameAssets reads settings, so those fields must be assigned
 * before either call.
 */
package com.alrovel.pulp.game;

import com.badlogic.gdx.concurrent.AsyncTaskExecutor;
import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Host;
import com.badlogic.gdx.utils.ObjectMap;
import com.codedisaster.rt.audio.Audio;
import com.codedisaster.rt.audio.AudioAdapter;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.event.profile.EventProfiler;
import com.alrovel.game.i18n.ChangeLanguageEvent;
import com.alrovel.game.i18n.Language;
import com.alrovel.game.i18n.LanguageQueries;
import com.alrovel.game.i18n.Translation;
import com.alrovel.game.i18n.TranslationGroup;
import com.alrovel.game.system.ClassCache;
import com.alrovel.game.util.TimedRunnable;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.assets.NonViolentMode;
import com.alrovel.pulp.audio.AudioManager;
import com.alrovel.pulp.audio.MusicManager;
import com.alrovel.pulp.audio.MusicTracks;
import com.alrovel.pulp.audio.ReverbTypeConfigurations;
import com.alrovel.pulp.audio.SoundEffectLibrary;
import com.alrovel.pulp.audio.TimedSoundEffects;
import com.alrovel.pulp.game.codex.Codex;
import com.alrovel.pulp.game.progress.GameProgress;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.achievements.Achievements;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.game.scene.events.DebugChangeLevelEvent;
import com.alrovel.pulp.game.scene.events.EventSceneEvent;
import com.alrovel.pulp.game.scene.events.ExitGameEvent;
import com.alrovel.pulp.game.scene.events.ReturnToMenuEvent;
import com.alrovel.pulp.game.screens.events.LevelScreenConfigurationEvent;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.AIConsiderationSet;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.analytics.Robolytics;
import com.alrovel.pulp.gameplay.animation.UnitAnimationMap;
import com.alrovel.pulp.gameplay.animation.UnitAnimationTable;
import com.alrovel.pulp.gameplay.data.AIPrompts;
import com.alrovel.pulp.gameplay.data.AdventureUnlockProgression;
import com.alrovel.pulp.gameplay.data.Adventures;
import com.alrovel.pulp.gameplay.data.AmbushAngleBalancing;
import com.alrovel.pulp.gameplay.data.ArmorSkillBalancing;
import com.alrovel.pulp.gameplay.data.Armors;
import com.alrovel.pulp.gameplay.data.BurstFireSpreadBalancing;
import com.alrovel.pulp.gameplay.data.CharacterHealCostBalancing;
import com.alrovel.pulp.gameplay.data.DamageTypesBalancing;
import com.alrovel.pulp.gameplay.data.EnemyFormations;
import com.alrovel.pulp.gameplay.data.Entities;
import com.alrovel.pulp.gameplay.data.EventEffects;
import com.alrovel.pulp.gameplay.data.ExperienceDrops;
import com.alrovel.pulp.gameplay.data.ExperienceProgression;
import com.alrovel.pulp.gameplay.data.FlankingModifier;
import com.alrovel.pulp.gameplay.data.FlankingModifierData;
import com.alrovel.pulp.gameplay.data.FootTravelBalancing;
import com.alrovel.pulp.gameplay.data.GlobalDifficultyBalancing;
import com.alrovel.pulp.gameplay.data.HitchanceBalancing;
import com.alrovel.pulp.gameplay.data.ItemBuffs;
import com.alrovel.pulp.gameplay.data.ItemBuffsDistributions;
import com.alrovel.pulp.gameplay.data.ItemVersionUpgrade;
import com.alrovel.pulp.gameplay.data.Items;
import com.alrovel.pulp.gameplay.data.LootboxDistributionLevels;
import com.alrovel.pulp.gameplay.data.LootboxDistributions;
import com.alrovel.pulp.gameplay.data.LootboxGroups;
import com.alrovel.pulp.gameplay.data.Lootboxes;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.data.PerkTrees;
import com.alrovel.pulp.gameplay.data.Perks;
import com.alrovel.pulp.gameplay.data.ResourceBalancing;
import com.alrovel.pulp.gameplay.data.ShotgunBlastAngleBalancing;
import com.alrovel.pulp.gameplay.data.UnitFormations;
import com.alrovel.pulp.gameplay.data.WeaponSkillBalancing;
import com.alrovel.pulp.gameplay.data.Weapons;
import com.alrovel.pulp.gameplay.effects.AreaEffectGroups;
import com.alrovel.pulp.gameplay.effects.AreaEffects;
import com.alrovel.pulp.gameplay.effects.GrenadeEffects;
import com.alrovel.pulp.gameplay.effects.WeaponEffects;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.meta.ExplorationTimeSerializeData;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGrouping;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextPreProcessor;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextProcessor;
import com.alrovel.pulp.gameplay.objects.damage.DamageTypes;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.PerkUITextProcessor;
import com.alrovel.pulp.gameplay.ui.achievements.AchievementsTextProcessor;
import com.alrovel.pulp.gameplay.ui.utils.LoadingScreenHints;
import com.alrovel.pulp.gameplay.ui.utils.LoadingScreenWaypoints;
import com.alrovel.pulp.i18n.I18N;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.utils.FileUtils;
import com.alrovel.pulp.utils.PathResolver;

public class PulpHero extends GameStatics {

    // start pathway in editor mode?
    public static boolean startInEditorMode = false;

    // is editor currently in use?
    public static boolean isInEditorMode = false;

    // if set: start in editor with this level file
    public static String startupLevelPath = null;

    // if set: start in editor with this adventure
    public static String adventureId = null;

    // if set: start game with this formation
    public static String formation = null;

    public static boolean zooLevel = false;
    public static boolean startWith2HumanPlayers = false;
    public static boolean explorationMode = false;

    // special command line args for trailer recording
    public static boolean isInTrailerMode = false;

    /** if set, enables development mode regardless of other settings */
    public static boolean enableDevMode = false;

    /** if set, disables development mode unless enableDevMode is set */
    public static boolean rezzedDemoMode = false;

    /** delay between slides */
    public static int slidesWaitTime = -1;

    /** skip logo scene */
    public static boolean skipLogo = false;

    /** Unlock all characters and adventures */
    public static boolean unlockAll = false;

    /** Skip asset building stage at startup */
    public static boolean skipAssetBuild = false;

    /** Defer loading shadow sprites */
    public static boolean deferLoadShadowSprites = !PulpHeroVersion.RELEASE;

    /** set while the balancing test UI runs battles */
    public static boolean isInBalancingMode = false;

    /** battles are resolved without being played (quiet damage logs) */
    public static boolean skipBattles = false;


    /**
     * Read by initialize for the reverb switch and by initializeGameAssets for non-violent mode
     * and the startup language, so it must be assigned before either runs.
     */
    public static PulpHeroSettings settings;
    /**
     * PulpHeroSceneContext can only be constructed inside this package, so only code in
     * com.alrovel.pulp.game can create a context for this field.
     */
    public static PulpHeroSceneContext context;


    // configs

    public static GlobalDifficultyBalancing globalDifficulty;
    /**
     * Built from the internal base/game animation files rather than from config assets. See the
     * unit animation step in initializeGameAssets.
     */
    public static UnitAnimationMap unitAnimations;
    /**
     * Loaded with the player and enemy damage factors from globalDifficulty, so globalDifficulty
     * has to be read first.
     */
    public static Weapons weapons;
    /**
     * This field and the next three effect tables are replaced together by reloadWeaponEffects.
     */
    public static WeaponEffects weaponEffects;
    public static GrenadeEffects grenadeEffects;
    public static AreaEffects areaEffects;
    public static AreaEffectGroups areaEffectGroups;
    public static DamageTypesBalancing damageTypes;
    public static ExperienceProgression experienceProgression;
    public static CharacterHealCostBalancing characterHealCost;
    public static FootTravelBalancing footTravelBalancing;
    public static AdventureUnlockProgression adventureUnlockProgression;
    public static ExperienceDrops experienceDrops;
    public static WeaponSkillBalancing weaponSkillBalancing;
    public static ArmorSkillBalancing armorSkillBalancing;
    public static MiscSkillBalancing miscSkillBalancing;
    public static HitchanceBalancing hitchanceBalancing;
    public static ResourceBalancing resourceBalancing;
    /**
     * Loaded with globalDifficulty.enemyHealthFactor, so it also depends on globalDifficulty being
     * read first.
     */
    public static Armors armors;
    public static Items items;
    public static ItemBuffs itemBuffs;
    public static ItemBuffsDistributions buffsDistributions;
    public static ItemVersionUpgrade itemCrossgrades;
    /**
     * Created empty and filled by reloadAll with both the player and the enemy health factors from
     * globalDifficulty.
     */
    public static Entities entities;
    public static UnitFormations playerFormations;
    public static EnemyFormations enemyFormations;
    public static Perks perks;
    public static PerkTrees perkTrees;
    public static EventEffects eventEffects;
    /**
     * Uses the same Lootboxes type as merchantboxes. This one is read from lootboxes.json and
     * merchantboxes from merchantboxes.json.
     */
    public static Lootboxes lootboxes;
    public static Lootboxes merchantboxes;
    public static LootboxGroups lootboxGroups;
    public static LootboxDistributions lootboxDistributions;
    public static LootboxDistributionLevels distributionLevels;
    public static Adventures adventures;
    public static ShotgunBlastAngleBalancing blastBalancing;
    public static AmbushAngleBalancing ambushBalancing;
    public static BurstFireSpreadBalancing burstFireBalancing;
    public static  Codex codex;
    public static LoadingScreenHints loadingScreenHints;
    public static LoadingScreenWaypoints loadingScreenWaypoints;
    public static Achievements achievements;
    public static EventsGrouping eventsGrouping;
    public static NonViolentMode nonViolentMode;
    /**
     * Created with the class and passed to AI.loadConsiderationSets and AI.loadAIJobs, which fill
     * these maps in place. They are therefore not null even before initializeGameAssets runs.
     */
    public static ObjectMap<String, AIConsiderationSet> aiConsiderationSets = new ObjectMap<>();
    public static ObjectMap<String, AIJob> aiJobs = new ObjectMap<>();
    public static AIPrompts aiPrompts;
    public static SoundEffectLibrary sounds;
    public static TimedSoundEffects timedSounds;
    public static FileUtils fileUtils;


    /**
     * Created and hooked to events in bootstrap. shutdown calls unregisterEvents on it to match.
     */
    public static GameProgress progress;
    public static GameSaveSlot currentSaveSlot;
    /**
     * This field and currentExplorationTime start as fresh objects built on empty serialize data,
     * so reading them before any save is loaded does not meet null.
     */
    public static ExplorationPlayerSerializeData currentPlayerData = new ExplorationPlayerSerializeData();
    public static AdventureConfiguration currentAdventure;
    public static ExplorationTime currentExplorationTime = new ExplorationTime(new ExplorationTimeSerializeData());

    /**
     * Created in bootstrap and disposed in shutdown, so it must not be used after shutdown.
     */
    public static AsyncTaskExecutor executor;

    public static AudioManager audio;
    public static Function<AudioAdapter, Audio> audioFactory;
    public static MusicTracks musicTracks;
    public static MusicManager musicManager;
    public static ReverbTypeConfigurations reverbs;

    /**
     * Assigned inside the "load i18n" TimedRunnable in initializeGameAssets. The languages queries
     * dereference it on every call.
     */
    public static I18N i18n;

    public static PulpHeroSocial social;
    public static Robolytics robolytics;


    /**
     * Logs the OS and version, adding a development suffix when PulpHeroVersion.RELEASE is false.
     * It then attaches the profiler and registers the seven event types that shutdown later
     * unregisters.
     */
    public static void bootstrap() {
        log.info("Pathway ({}) version {}{}", Host.os.name(), PulpHeroVersion.VERSION,
                PulpHeroVersion.RELEASE ? "" : " - development version");

        // The profiler is attached before any event type is registered, and shutdown detaches it
        // last, so the two routines mirror each other.
        EventProfiler.register(events);

        events.register(ChangeLevelEvent.class);
        events.register(ReturnToMenuEvent.class);
        events.register(ExitGameEvent.class);
        events.register(EventSceneEvent.class);
        events.register(ChangeLanguageEvent.class);
        events.register(LevelScreenConfigurationEvent.class);
        events.register(DebugChangeLevelEvent.class);

        // progress registers its own event handling right after construction, and shutdown removes
        // it with unregisterEvents.
        progress = new GameProgress();
        progress.registerEvents();

        // Reads class names from the internal engine file. The returned count is only logged.
        int count = ClassCache.read(PathResolver.resolveFileInternal("base/engine/classCache.txt"));
        log.info("loaded {} class names", count);

        // The pool is named for async load tasks and is disposed in shutdown.
        executor = new AsyncTaskExecutor(1, "Async-LoadTask-Pool");
    }

    /**
     * Only applies the saved reverb setting. If settings or audio is still null, this throws a
     * NullPointerException.
     */
    public static void initialize() {
        audio.enableReverb(settings.audio.reverb);
    }

    /**
     * Reads configs in dependency order: globalDifficulty comes first because its damage and
     * health factors are passed to the weapon, armor and entity loaders. It needs settings
     * assigned, since it reads settings.game.nonViolent and settings.localization.language.
     */
    public static void initializeGameAssets() {
        globalDifficulty = GlobalDifficultyBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/globalDifficulty.json"));
        weapons = Weapons.loadAll(PathResolver.resolveAssetFile("config/items/weapon/"), globalDifficulty.playerDamageFactor, globalDifficulty.enemyDamageFactor);
        // Loads the four effect tables through the same routine that is used to refresh them
        // later.
        reloadWeaponEffects();
        items = Items.loadAll(PathResolver.resolveAssetFile("config/items/item/"));
        itemBuffs = ItemBuffs.readJson(PathResolver.resolveAssetFile("config/balancing/itemBuffs.json"));
        buffsDistributions = ItemBuffsDistributions.readJson(PathResolver.resolveAssetFile("config/balancing/itemBuffsDistributions.json"));
        itemCrossgrades = ItemVersionUpgrade.readJson(PathResolver.resolveAssetFile("config/balancing/itemCrossgrades.json"));
        // Armors get only the enemy health factor, while entities further down get both health
        // factors.
        armors = Armors.loadAll(PathResolver.resolveAssetFile("config/items/armor/"), globalDifficulty.enemyHealthFactor);
        damageTypes = DamageTypesBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/damageTypes.json"));
        experienceProgression = ExperienceProgression.readJson(PathResolver.resolveAssetFile("config/balancing/experienceProgression.json"));
        adventureUnlockProgression = AdventureUnlockProgression.readJson(PathResolver.resolveAssetFile("config/balancing/adventureUnlockProgression.json"));
        characterHealCost = CharacterHealCostBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/characterHealCost.json"));
        experienceDrops = ExperienceDrops.readJson(PathResolver.resolveAssetFile("config/balancing/experienceDrops.json"));
        weaponSkillBalancing = WeaponSkillBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/weaponSkill.json"));
        armorSkillBalancing = ArmorSkillBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/armorSkill.json"));
        miscSkillBalancing = MiscSkillBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/miscSkill.json"));
        hitchanceBalancing = HitchanceBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/hitchance.json"));
        burstFireBalancing = BurstFireSpreadBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/burstFireBalancing.json"));
        ambushBalancing = AmbushAngleBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/ambushBalancing.json"));
        blastBalancing = ShotgunBlastAngleBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/blastBalancing.json"));
        resourceBalancing = ResourceBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/resourceBalancing.json"));
        footTravelBalancing = FootTravelBalancing.readJson(PathResolver.resolveAssetFile("config/balancing/footTravelBalancing.json"));
        // DamageTypes.init is placed after the damage-type balancing has been read on the line
        // above.
        DamageTypes.init();
        // The flanking modifiers are pushed into FlankingModifier's static state instead of being
        // kept in a field of this class.
        FlankingModifier.setToBalancing(FlankingModifierData.readJson(PathResolver.resolveAssetFile("config/balancing/flankingModifiers.json")));

        perks = Perks.readAll(PathResolver.resolveAssetFile("config/perks/"));
        perkTrees = PerkTrees.readJson(PathResolver.resolveAssetFile("config/perkTrees/perkTrees.json"));
        eventEffects = EventEffects.readJson(PathResolver.resolveAssetFile("config/balancing/eventEffects.json"));
        lootboxes = Lootboxes.readJson(PathResolver.resolveAssetFile("config/balancing/lootboxes.json"));
        merchantboxes = Lootboxes.readJson(PathResolver.resolveAssetFile("config/balancing/merchantboxes.json"));
        lootboxGroups = LootboxGroups.readJson(PathResolver.resolveAssetFile("config/balancing/lootboxGroups.json"));
        lootboxDistributions = LootboxDistributions.readJson(PathResolver.resolveAssetFile("config/balancing/lootboxDistributions.json"));
        distributionLevels = LootboxDistributionLevels.readJson(PathResolver.resolveAssetFile("config/balancing/distributionLevels.json"));
        adventures = Adventures.loadAll(PathResolver.resolveAssetFile("config/adventures/"));
        codex = Codex.readJson(PathResolver.resolveAssetFile("config/codex/codex.json"));
        loadingScreenHints = LoadingScreenHints.readJson(PathResolver.resolveAssetFile("config/misc/loadingScreenHints.json"));
        loadingScreenWaypoints = LoadingScreenWaypoints.readJson(PathResolver.resolveAssetFile("config/misc/loadingScreenWaypoints.json"));
        achievements = Achievements.readJson(PathResolver.resolveAssetFile("config/misc/achievements.json"));

        // Entities are constructed empty and then filled by reloadAll with the player and enemy
        // health factors.
        entities = new Entities();
        entities.reloadAll(globalDifficulty.playerHealthFactor, globalDifficulty.enemyHealthFactor);
        playerFormations = UnitFormations.readAll(PathResolver.resolveAssetFile("config/playerFormations"));
        enemyFormations = EnemyFormations.readAll(PathResolver.resolveAssetFile("config/enemyFormations"));
        eventsGrouping = EventsGrouping.readFromCSV(PathResolver.resolveAssetFile("config/balancing/eventsGrouping.csv"));
        // Decals and sprites are loaded before the game assets, so their replacements can be looked up here.
        nonViolentMode = new NonViolentMode(PathResolver.resolveAssetFile("config/misc/nonViolentMode.json"));
        // Applies the saved non-violent setting as soon as the config is read.
        nonViolentMode.setActive(settings.game.nonViolent);

        // base game unit animation data
        Array<UnitAnimationTable> baseTemplates = UnitAnimationTable.readJson(PathResolver.resolveFileInternal("base/game/unitAnimationTemplates.json"));
        // Both animation files come from the internal base folder through resolveFileInternal, not
        // through resolveAssetFile.
        Array<UnitAnimationTable> baseTables = UnitAnimationTable.readJson(PathResolver.resolveFileInternal("base/game/unitAnimations.json"));

        // Only the first template table is passed as the template. An empty templates file makes
        // Array.get(0) throw IndexOutOfBoundsException.
        unitAnimations = new UnitAnimationMap(baseTables, baseTemplates.get(0));

        // The AI loaders take folder paths as plain strings and fill the shared maps declared
        // above.
        AI.loadConsiderationSets(aiConsiderationSets, "config/ai/profiles/");
        AI.loadAIJobs(aiJobs, "config/ai/jobs/");
        aiPrompts = AIPrompts.readJson(PathResolver.resolveAssetFile("config/ai/aiPrompts.json"));

        musicTracks = MusicTracks.readJson(PathResolver.resolveAssetFile("config/music/music.json"));
        // MusicManager and TimedSoundEffects are constructed here without config arguments, while
        // tracks, sounds and reverbs are read from config files around them.
        musicManager = new MusicManager();
        sounds = SoundEffectLibrary.loadAll(PathResolver.resolveAssetFile("config/sfx/"));
        timedSounds = new TimedSoundEffects();
        reverbs = ReverbTypeConfigurations.readJson(PathResolver.resolveAssetFile("config/reverb/reverb.json"));

        // translations
        TranslationGroup.addPreprocessor(new EventTextPreProcessor());
        // The preprocessor and this flag are both set before I18N is constructed, so the first
        // translation read already uses them.
        Translation.cleanOnRead = true;
        // The lambda builds I18N for settings.localization.language and assigns the static i18n
        // field.
        new TimedRunnable("load i18n", () -> {
            i18n = new I18N(PulpHero.settings.localization.language);
        });

        // languages comes from GameStatics. Each method forwards to the current i18n instance, so
        // i18n must be assigned before any of them is called.
        languages = new LanguageQueries() {
            @Override
            public Language getCurrentLanguage() {
                return i18n.getCurrentLanguage();
            }

            @Override
            public void requestChangeLanguage(String languageId) {
                i18n.changeLanguage(languageId);
            }

            @Override
            public void requestReload() {
                // After importing fresh text through fileUtils and reloading, the current language
                // id is applied again so the reloaded texts take effect for the active language.
                PulpHero.fileUtils.requestGoogleSheetsImport();
                i18n.reload();
                i18n.changeLanguage(i18n.getCurrentLanguage().id);
            }
        };

        // Four translation groups get their own text processors, replacing the processors they had
        // before.
        I18NGroup.Events.changeProcessor(new EventTextProcessor());
        I18NGroup.GameUI.changeProcessor(new GameUITextProcessor());
        I18NGroup.Perks.changeProcessor(new PerkUITextProcessor());
        I18NGroup.Achievements.changeProcessor(new AchievementsTextProcessor());

        // Trailer mode also triggers the unlock-all behaviour. This method only ever sets both
        // GameSaveSlot flags to true and never clears them.
        if (unlockAll ||
                isInTrailerMode) {
            GameSaveSlot.ALL_CHARACTERS_UNLOCKED = true;
            GameSaveSlot.ALL_ADVENTURES_UNLOCKED = true;
        }
    }

    /**
     * Reverses bootstrap. It disposes the executor, unregisters the progress events and the same
     * seven event types, and detaches the profiler last.
     */
    public static void shutdown() {
        executor.dispose();
        progress.unregisterEvents();

        events.unregister(ExitGameEvent.class);
        events.unregister(ReturnToMenuEvent.class);
        events.unregister(ChangeLevelEvent.class);
        events.unregister(EventSceneEvent.class);
        events.unregister(ChangeLanguageEvent.class);
        events.unregister(LevelScreenConfigurationEvent.class);
        events.unregister(DebugChangeLevelEvent.class);

        EventProfiler.unregister(events);
    }

    /**
     * Replaces the four effect tables with fresh reads. Unlike the other loaders here, these
     * readers take no path argument.
     */
    public static void reloadWeaponEffects() {
        weaponEffects = WeaponEffects.readJson();
        grenadeEffects = GrenadeEffects.readJson();
        areaEffects = AreaEffects.readJson();
        areaEffectGroups = AreaEffectGroups.readJson();
    }

    /**
     * enableDevMode wins outright. Otherwise the result is true only in a non-release build with
     * rezzedDemoMode false. For example, a non-release build with rezzedDemoMode true gives false,
     * and a release build gives false unless enableDevMode is set.
     */
    public static boolean isInDevelopmentMode() {
        return (!rezzedDemoMode && !PulpHeroVersion.RELEASE) || enableDevMode;
    }
}
