/*
 * Keeps the current game phase and the settings for the next level, and reacts to progress events.
 * After registerEvents subscribes the observer, each GameProgressEvent whose currentState equals
 * the stored state does several things: it copies its generator, core generator, formation, drop
 * zone and start type into fields, moves the state, switches music and sound, and signals a
 * deferred ChangeLevelEvent. Events carrying any other currentState are logged and dropped.
 * generateScene later reads the stored names to build the combat level, while the exploration and
 * event scene methods take their generator name as an argument.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.event.Observer;
import com.alrovel.pulp.audio.MusicTrackData;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.generator.assets.Stencils;
import com.alrovel.pulp.game.generator.generator.LevelGenerator;
import com.alrovel.pulp.game.generator.generator.LevelGeneratorConfig;
import com.alrovel.pulp.game.generator.generator.SimpleLevelGenerator;
import com.alrovel.pulp.game.progress.events.GameProgressEvent;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.RoomModuleGroups;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.meta.adventure.SectorConfiguration;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

// tracks the switch between exploration and combat phases and keeps the
// configuration of the next phase until it is needed
public class GameProgress {
    /**
     * The run begins in Exploration, the value of first().
     */
    private GameProgressState state = GameProgressState.first();
    private String nextGeneratorName;
    private String nextCoreGeneratorName;
    private String nextUnitFormation;
    private SectorConfiguration.SectorConfigurationType nextStartType;
    /**
     * Holds the two seed halves taken from the last EnterCombat event, and other event types leave
     * it unchanged.
     */
    private long[] nextSeed = new long[2];
    private String lastSceneSettingsName;
    private CollisionLayerData.DropZoneType nextDropZoneLevel;
    private String previousCoreModuleName;

    public GameProgress() {
    }

    public void registerEvents() {
        // The event type is registered before the observer subscribes, and unregisterEvents undoes
        // the two steps in reverse order.
        PulpHero.events.register(GameProgressEvent.class);
        PulpHero.events.subscribe(progressEventObserver, GameProgressEvent.class);
    }

    public void unregisterEvents() {
        PulpHero.events.unsubscribe(progressEventObserver, GameProgressEvent.class);
        PulpHero.events.unregister(GameProgressEvent.class);
    }

    void setCurrentState(GameProgressState state) {
        this.state = state;
    }

    /**
     * Lets a battle be entered directly, without coming from exploration.
     */
    public void setStateToEncounter() {
        setCurrentState(GameProgressState.Encounter);
    }

    public GameProgressState getCurrentState() {
        return state;
    }

    public void invalidateCurrentState() {
        // After this, the observer blocks every event unless its currentState is also Invalid.
        state = GameProgressState.Invalid;
    }

    public void setNextDropZoneLevel(CollisionLayerData.DropZoneType type) {
        this.nextDropZoneLevel = type;
    }

    public CollisionLayerData.DropZoneType getNextDropZoneLevel() {
        return nextDropZoneLevel;
    }

    public SectorConfiguration.SectorConfigurationType getNextStartType() {
        return nextStartType;
    }

    public FileHandle getScenePath() {
        // Always the empty scene file, since level content comes from the generator output
        // instead.
        return SceneData.getEmptySceneFile();
    }

    void getNextSeed(long[] seed) {
        // Copies into the caller's array, which needs at least two slots, so the stored seed
        // cannot be changed through it.
        seed[0] = nextSeed[0];
        seed[1] = nextSeed[1];
    }

    public LevelGeneratorOutput generateScene(long[] seed) {
        String generatorSetName = nextGeneratorName;
        LevelGeneratorConfig config = Stencils.getGeneratorConfig(generatorSetName);
        // An unknown generator name falls back to a default simple generator config rather than
        // failing.
        if(config == null) {
            config = new SimpleLevelGenerator.SimpleLevelGeneratorConfig();
        }
        // A formation from the last event replaces the config's whole formation list with that
        // single entry.
        if(nextUnitFormation != null) {
            config.unitFormations.clear();
            config.unitFormations.add(nextUnitFormation);
        }
        LevelGenerator generator = Stencils.getNewGenerator(config);
        generator.generateLevel(generatorSetName, seed);
        LevelGeneratorOutput generatorOutput = generator.getLevelOutput();
        // The core module swap runs after generation and only edits the output's coreModuleName.
        replaceCoreModule(generatorOutput);
        return generatorOutput;
    }

    public void setPreviousCoreModule(String coreModuleName) {
        this.previousCoreModuleName = coreModuleName;
    }

    // keeps the previous story core module when the core generator differs from the level generator
    private void replaceCoreModule(LevelGeneratorOutput generatorOutput) {
        // Nothing is swapped when no core generator was given, when it is the level generator
        // itself, or when no previous core module was stored.
        if (nextCoreGeneratorName == null || nextCoreGeneratorName.equals(nextGeneratorName) ||
                previousCoreModuleName == null || previousCoreModuleName.isEmpty()) {
            return;
        }
        LevelGeneratorConfig replaceConfig = Stencils.getGeneratorConfig(nextCoreGeneratorName);
        if(replaceConfig == null) {
            return;
        }

        RoomModuleGroups moduleGroups = Graphics.assets.moduleGroups;
        Array<String> coreModules = new Array<>();
        // Gathers, across every module group of the core generator's config, the names of modules
        // that also belong to the storyCoreModule group.
        for(String groupName : replaceConfig.moduleGroups) {
            moduleGroups.forEachModule(groupName, (path, data) -> {
                boolean isStoryCoreModule = data.isInGroup("storyCoreModule");
                if(!isStoryCoreModule) {
                    return;
                }

                String moduleName = moduleGroups.getModuleNameByPath(path);
                coreModules.add(moduleName);
            });
        }

        if(coreModules.size == 0) {
            return;
        }

        // Example: with story core modules [A, B], a previous module B is kept, while a previous
        // module C falls back to A. The false flag compares names with equals.
        if(coreModules.contains(previousCoreModuleName, false)) {
            generatorOutput.coreModuleName = previousCoreModuleName;
        } else {
            generatorOutput.coreModuleName = coreModules.first();
        }
    }

    public LevelGeneratorOutput generateExplorationMapScene(String generatorSetName, long[] seed) {
        // Unlike generateScene and generateEventScene, there is no fallback when the config is
        // missing, and no formation or core module change.
        LevelGeneratorConfig config = Stencils.getGeneratorConfig(generatorSetName);
        LevelGenerator generator = Stencils.getNewGenerator(config);
        generator.generateLevel(generatorSetName, seed);
        return generator.getLevelOutput();
    }

    public LevelGeneratorOutput generateEventScene(String generatorSetName, long[] seed) {
        LevelGeneratorConfig config = Stencils.getGeneratorConfig(generatorSetName);
        if(config == null) {
            config = new SimpleLevelGenerator.SimpleLevelGeneratorConfig();
        }
        LevelGenerator generator = Stencils.getNewGenerator(config);
        generator.generateLevel(generatorSetName, seed);
        return generator.getLevelOutput();
    }

    public void storeSceneSettingsName(String sceneSettingsName) {
        lastSceneSettingsName = sceneSettingsName;
    }

    private Observer<GameProgressEvent> progressEventObserver = event -> {
        PulpHero.log.info("receive progress change event: {}", event.type.name());
        // Events must name the state they expect to leave. A mismatch, such as an event marked
        // Exploration arriving while in Encounter, is ignored and changes nothing.
        if(event.currentState != state) {
            PulpHero.log.warn("blocked unexpected progress event from: {}", event.currentState);
            return;
        }

        // All five fields are overwritten on every accepted event, so a value left null in the
        // event clears the stored one.
        nextGeneratorName = event.generatorName;
        nextCoreGeneratorName = event.coreGeneratorName;
        nextUnitFormation = event.formationId;
        nextDropZoneLevel = event.dropZoneLevel;
        nextStartType = event.startType;

        // Kept so the music step below can tell where the transition came from.
        GameProgressState previousState = state;
        // A type not matched here leaves the state as it was, yet the fields are still overwritten
        // and the level change is still signalled.
        switch(event.type) {
            case EnterCombat:
                state = GameProgressState.Encounter;
                nextSeed[0] = event.seed[0];
                nextSeed[1] = event.seed[1];
                PulpHero.log.info("next level seed: {}, {}", nextSeed[0], nextSeed[1]);
                break;
            case ReturnFromCombat:
                // The tactical simulation's turn count is recorded on both ways out of combat.
                PulpHero.robolytics.getEntry().numberOfTurns = Queries.getTacticalSimulation().getCurrentTurnNumber();
                state = GameProgressState.Exploration;
                break;
            case TeamDiedInCombat:
                PulpHero.robolytics.getEntry().numberOfTurns = Queries.getTacticalSimulation().getCurrentTurnNumber();
                state = GameProgressState.TeamDied;
                break;
            case ChangeMap:
                state = GameProgressState.Exploration;
                break;
        }
        PulpHero.log.info("change progress state: {} -> {}", previousState, state);

        switch(state) {
            case Finished:
                break;
            case TeamDied:
            case Exploration:
                // The battle track fades out (argument 10) only when arriving from another state,
                // such as Encounter to Exploration, and not on a ChangeMap within Exploration.
                if(previousState != GameProgressState.Exploration) {
                    PulpHero.musicManager.fadeOutBattleTrack(10f);
                }
                break;
            case Encounter: {
                LevelGeneratorConfig config = Stencils.getGeneratorConfig(nextGeneratorName);
                PulpHero.musicManager.fadeOutMapTrack(0.2f);
                PulpHero.musicManager.playRandomBattleTrack();
                PulpHero.sounds.getSound("ui", "BattleTransition").play();
                // With a known environment, the ambient track, reverb and music environment follow
                // the generator config; otherwise the ambient track just fades out.
                if (config != null && config.environmentType != null) {
                    PulpHero.musicManager.playAmbientTrack(config.environmentType.name(),
                            MusicTrackData.DaytimeCategory.getFromTime(PulpHero.currentExplorationTime.getTimeOfDay()));
                    PulpHero.reverbs.getConfiguration(config.environmentType).makeCurrent(PulpHero.audio);
                    PulpHero.musicManager.setCurrentEnvironment(config.environmentType);
                } else {
                    PulpHero.musicManager.fadeOutAmbientTrack();
                }
                break;
            }
        }

        // Deferred, so listeners get the level change after this callback rather than inside it.
        // targetLevelPath is only set when the event carries a level path.
        PulpHero.events.signal(e -> {
            e.targetState = state;
            e.type = event.type;
            if(event.levelPath != null) {
                e.targetLevelPath = PathResolver.resolveAssetFile(event.levelPath);
            }
        }, ChangeLevelEvent.class, EventHandler.SignalMode.DEFERRED);
    };
}
