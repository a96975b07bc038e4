/*
 * Runs the exploration level and, while it is active, loads, starts and tears down a separate
 * event scene on request through EventSceneEvent signals. The observer subscribed in enter creates
 * an EventSceneLoader, which generates the scene data asynchronously, drops rooms outside the area
 * framed by camera trigger areas and focus points, builds the graphics and game scenes, and then
 * calls back to signal Ready or LoadNextReady and start the event simulation. While a loader
 * exists, update drives it and the screen cannot be exited. Leaving the screen or disposing an
 * event scene writes the exploration map and simulation state to the current save slot.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Queue;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.event.Observer;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.game.ui.GameInputProcessor;
import com.alrovel.game.util.TimedRunnable;
import com.alrovel.pulp.audio.MusicTrackData;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.generator.assets.Stencils;
import com.alrovel.pulp.game.generator.generator.LevelGeneratorConfig;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.scene.AbstractSceneBuilder;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.ExplorationSceneInputListener;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.game.scene.GameSceneBuilder;
import com.alrovel.pulp.game.scene.GameSceneInputListener;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.game.scene.events.EventSceneEvent;
import com.alrovel.pulp.gameplay.ExplorationSimulation;
import com.alrovel.pulp.gameplay.meta.ExplorationAI;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.event.tree.CameraFocusNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeEventSceneNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventConnection;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventTree;
import com.alrovel.pulp.gameplay.meta.event.tree.OptionContainer;
import com.alrovel.pulp.gameplay.meta.event.tree.PScriptNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.ObjectIDAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneBuilder;
import com.alrovel.pulp.graphics.GraphicsScenes;

public class ExplorationScreen
    extends LevelScreen<ExplorationSceneInputListener>
{
    /**
     * Set by the loader while building the game scene in the Event context; null whenever no event
     * scene is alive, which also decides whether leave stores a snapshot.
     */
    private GameScene eventScene;
    private GameInputProcessor eventSceneInputProcessor;
    /**
     * Non-null only while an event scene is loading; onEventSceneLoadCompleted clears it, which
     * stops update from driving it and allows exiting again.
     */
    private EventSceneLoader eventSceneLoader;
    
    ExplorationScreen(ExplorationSceneInputListener inputListener) {
        super(PulpHeroSceneType.Exploration, inputListener, false, false);
    }
    
    @Override
    public void enter(GameScreen previous) {
        super.enter(previous);
        // The ambient track's daytime category is derived from the current exploration time of
        // day.
        PulpHero.musicManager.playAmbientTrack("DesertOutdoor",
            MusicTrackData.DaytimeCategory.getFromTime(PulpHero.currentExplorationTime.getTimeOfDay()));
        // Subscribing here and unsubscribing in leave limits event scene requests to the time this
        // screen is active.
        PulpHero.events.subscribe(eventSceneObserver, EventSceneEvent.class);
    }
    
    @Override
    public void leave(GameScreen next) {
        // A snapshot is stored only when no event scene is alive; leaving in the middle of an
        // event saves without one.
        final boolean snapshot = (this.eventScene == null);

        // Saving runs before the base class leave and before the observer is removed.
        this.storeStateInSaveSlot(true, snapshot);
        super.leave(next);
        PulpHero.events.unsubscribe(eventSceneObserver, EventSceneEvent.class);
    }
    
    @Override
    public void update() {
        super.update();
        if (eventSceneLoader != null) {
            // The loader is advanced once per frame until its completion callback sets this field
            // back to null.
            eventSceneLoader.update();
        }
    }
    
    @Override
    protected boolean isAllowedToExitScreen() {
        // Blocks leaving while an event scene is still loading, so the loader is never abandoned
        // halfway.
        return this.eventSceneLoader == null
            && super.isAllowedToExitScreen();
    }

    @Override
    public void render(float alpha) {
        super.render(alpha);
    }
    
    /**
     * Load and LoadNext differ in their completion signal: LoadNext first disposes the current
     * event scene and hides the Event graphics scene until its own LoadNextReady signal comes back
     * through this same observer. A new Load or LoadNext replaces any loader still referenced in
     * the field.
     */
    private final Observer<EventSceneEvent> eventSceneObserver = (event) -> {
        switch (event.type) {
            case Load:
                eventSceneLoader = new EventSceneLoader(this::onEventSceneLoadCompleted,
                    event.generator, event.seed, event.formationId);
                // Reverb follows the generator's environment type as soon as loading starts.
                this.updateReverbConfig(event.generator);
                break;
            case LoadNext:
                onEventSceneDispose();
                // Rendering empty covers the gap between disposing the old scene and the new one
                // being ready; case LoadNextReady below turns it off again.
                GraphicsScenes.Event.setRenderEmpty(true);
                eventSceneLoader = new EventSceneLoader(this::onEventSceneLoadNextCompleted,
                    event.generator, event.seed, event.formationId);
                this.updateReverbConfig(event.generator);
                break;
            case LoadNextReady:
                GraphicsScenes.Event.setRenderEmpty(false);
                break;
            case Dispose:
                onEventSceneDispose();
                break;
        }
    };

    /**
     * Looks up the generator configuration by name and makes the reverb configuration for its
     * environment type current on the audio system.
     */
    private void updateReverbConfig(String generator) {
        final LevelGeneratorConfig config = Stencils.getGeneratorConfig(generator);
        PulpHero.reverbs.getConfiguration(config.environmentType).makeCurrent(PulpHero.audio);
    }
    
    private void onEventSceneLoadCompleted(SceneData sceneData) {
        onEventSceneLoadCompleted(sceneData, EventSceneEvent.Type.Ready);
    }
    
    private void onEventSceneLoadNextCompleted(SceneData sceneData) {
        onEventSceneLoadCompleted(sceneData, EventSceneEvent.Type.LoadNextReady);
    }
    
    private void onEventSceneLoadCompleted(SceneData sceneData, EventSceneEvent.Type signalType) {
        // Signals Ready or LoadNextReady in deferred mode; a LoadNextReady signal is handled by
        // this screen's own observer, which re-enables rendering of the Event graphics scene.
        PulpHero.events.signal((event) -> event.type = signalType,
            EventSceneEvent.class, EventHandler.SignalMode.DEFERRED);
        eventSceneLoader = null;
        
        // The simulation is started in the Event scene context with an input processor wrapping
        // eventScene, which the loader assigned during onSceneBuildComplete.
        new TimedRunnable("start event/simulation", () -> {
            PulpHeroSceneType.forType(PulpHeroSceneType.Event, (context) -> {
                eventSceneInputProcessor = new GameInputProcessor(new GameSceneInputListener(eventScene));
                eventScene.startSimulation(eventSceneInputProcessor);
            });
        });
    }
    
    /**
     * Teardown only happens when an event scene exists; it stops the simulation with the same
     * input processor it was started with, then disposes it and clears the Event graphics scene.
     * The save below runs even when there was no event scene.
     */
    private void onEventSceneDispose() {
        if (eventScene != null) {
            eventScene.stopSimulation(eventSceneInputProcessor);
            eventScene.disposeSimulation();
            eventScene = null;

            GraphicsScenes.set(GraphicsScenes.Event, null);
        }
        storeStateInSaveSlot(true, true); // always snapshot since we've returned from the event
    }

    private void storeStateInSaveSlot(final boolean save, final boolean snapshot) {
        // Runs in the context of this screen's scene type, whose explorationScene holds the
        // simulation being saved.
        PulpHeroSceneType.forType(super.sceneType, (context) -> {
            final ExplorationSimulation simulation = context.explorationScene.simulation;
            Array<ExplorationNode> nodes = simulation.map.getNodes();
            ExplorationNode currentNode = simulation.player.currentNode;
            ExplorationAI explorationAI = simulation.explorationAI;

            // Identity check: the player's node must be the same instance as one of the map's
            // nodes, otherwise the start node is saved in its place so the stored map never points
            // outside its own node list.
            if (!nodes.contains(currentNode, true)) {
                PulpHero.log.error("current node not in array of map nodes, set back to start");
                currentNode = simulation.map.getStartNode();
            }

            // store map
            ExplorationEvent outOfFuel = simulation.map.getOutOfFuelEvent();
            ExplorationEvent teamDied = simulation.map.getTeamDiedEvent();
            ExplorationEvent helpNeeded = simulation.map.getHelpNeededEvent();
            ExplorationEvent helpDied = simulation.map.getHelpDiedEvent();
            ExplorationEvent rescueNeeded = simulation.map.getRescueNeededEvent();
            ExplorationEvent teamDiedDog = simulation.map.getTeamDiedDogEvent();

            final GameSaveSlot saveSlot = PulpHero.currentSaveSlot;
            // Stores the map nodes, the player's node, the map's special events and the
            // exploration AI's event lists, risk history, current risk and jeep backups.
            saveSlot.storeExplorationMapState(
                nodes, currentNode, outOfFuel, teamDied, helpNeeded, helpDied, rescueNeeded, teamDiedDog,
                null, explorationAI.getDynamicEventsList(), explorationAI.getUsedEventsList(),
                explorationAI.getRiskQuotientHistory(), explorationAI.getCurrentRiskQuotient(), explorationAI.getJeepBackupList()
            );

            // The full simulation state is stored separately, passing on the save and snapshot
            // flags.
            saveSlot.storeFullExplorationState(simulation, save, false, snapshot);

        });
    }
    
    /**
     * Loads one event scene through the hooks of AbstractLevelLoaderScreen: onLevelLoadAsync
     * produces the scene data, the onSceneBuild hooks build the graphics and game scene, and
     * onVoxelSceneComplete reports back through onCompletion. The builder created in
     * onSceneBuildStart is used by the async and complete hooks, so they rely on it having run
     * first.
     */
    private class EventSceneLoader extends AbstractLevelLoaderScreen {
        
        private final Consumer<SceneData> onCompletion;
        private final String generator;
        private final long[] seed;
        private final String formationId;
        private GraphicsSceneBuilder builder;
        
        EventSceneLoader(Consumer<SceneData> onCompletion, String generator, long[] seed,
            String formationId)
        {
            super(GraphicsScenes.Event, false, false);
            // The seed is copied into a new two-element array; only the first two entries of the
            // given array are read, so it must hold at least two values.
            this.seed = new long[] { 0,0 };

            this.onCompletion = onCompletion;
            // A null generator falls back to a fixed default generator name.
            this.generator = generator != null ? generator : "RE_DateTreeGrove01";
            this.seed[0] = seed[0];
            this.seed[1] = seed[1];
            this.formationId = formationId;
            super.maximumWaitForLoadingThreadMs = 15;
        }
        
        @Override
        protected void onLevelLoadStart() {
        }

        @Override
        protected void onLevelLoadAsync() {
            new TimedRunnable("generating event scene (async)", () -> {
                // The scene starts from the empty scene file and takes its content from the
                // generated output, preferring the settings named for the current exploration
                // time; the output is disposed once loadSceneData has used it.
                final FileHandle levelPath = SceneData.getEmptySceneFile();
                LevelGeneratorOutput generatorOutput = PulpHero.progress.generateEventScene(generator, seed);
                final String preferredSettingsName = PulpHero.currentExplorationTime.getEventSceneSettingsName();
                loadSceneData(levelPath, generatorOutput, null, preferredSettingsName, true);
                generatorOutput.dispose();
            });
        }
        
        @Override
        protected void onLevelLoadComplete() {
        }
        
        @Override
        protected void onSceneBuildStart() {
            new TimedRunnable("start building event/graphics scene", () -> {
                this.builder = buildGraphicsSceneStart();
            });
        }
        
        @Override
        protected void onSceneBuildAsync() {
            new TimedRunnable("building event/graphics scene (async)", () -> {
                // Room bounds are multiplied by 32 to match the units the visible-bounds
                // calculation uses; for example origin (2,3) and size (4,5) become (64,96) and
                // (128,160).
                final IntRectangle bounds = AbstractSceneBuilder
                    .calculateSceneBounds(this.sceneData.rooms, false, true);
                bounds.orig.mul(32);
                bounds.dims.mul(32);

                // Uses the scene bounds' origin as offset with a safe zone of 32, includes the
                // extra object margin and does not filter focus points; the result replaces the
                // scene bounds.
                final IntBoundingBox aabb = this.calculateVisibleSceneBounds(bounds.orig, 32, true, false);
                bounds.orig.set(aabb.orig);
                bounds.dims.set(aabb.dims);

                // drop rooms (except the first) that lie outside the visible bounds
                final int maxRooms = this.sceneData.rooms.size;
                // Iterating backwards keeps removeIndex from shifting rooms not yet checked, and
                // stopping at index 1 always keeps the first room, whose spawn sets are used
                // later. Rooms with zero area are kept.
                for (int i = maxRooms - 1; i > 0; i--) {
                    final RoomData roomData = this.sceneData.rooms.get(i);
                    final IntRectangle roomBounds = new IntRectangle(roomData.moduleBakeData.getBounds());
                    if (roomBounds.area() == 0) { continue; }
                    roomBounds.orig.mul(32);
                    roomBounds.dims.mul(32);

                    // A room is dropped only when it neither contains nor overlaps the visible
                    // bounds.
                    if (!roomBounds.contains(bounds) && !roomBounds.overlaps(bounds)) {
                        this.sceneData.rooms.removeIndex(i);
                    }
                }

                // Logged only when at least one room was dropped.
                final int numRooms = this.sceneData.rooms.size;
                if (numRooms < maxRooms) {
                    PulpHero.log.info("baking {} of {} modules", numRooms, maxRooms);
                }

                buildGraphicsSceneAsync(builder, aabb);
            });
        }
        
        @Override
        protected void onSceneBuildComplete() {
            // Rendering stays off during the build and is re-enabled in onVoxelSceneComplete.
            GraphicsScenes.Event.setSkipRender(true);
            buildGraphicsScenePrebuildSimulation(builder);
            
            // create simulation
            new TimedRunnable("creating event/game scene", () -> {
                PulpHeroSceneType.forType(PulpHeroSceneType.Event, (context) -> {
                    GameUI dummyUI = new GameUI.NoUI();

                    // With a formation id, every TeamTwo spawn set of the first room is reduced to
                    // just that formation.
                    if (formationId != null) {
                        for (CollisionLayerData.TeamSpawnSet set : sceneData.rooms.first().collisionLayer.spawnSets) {
                            if (set.team == CollisionLayerData.Team.TeamTwo) {
                                set.formations.clear();
                                set.formations.add(formationId);
                            }
                        }
                    }

                    // The game scene is built with a no-op UI; assigning it to the Event context's
                    // scene and clearing explorationScene there is what makes eventScene reachable
                    // for the simulation start.
                    GameSceneBuilder gameSceneBuilder = new GameSceneBuilder(
                        this.sceneData.rooms, this.sceneBorder, true, true,
                        GraphicsScenes.Event, Graphics.eventSceneView, dummyUI, true, this.settingsData.clouds);
                    eventScene = gameSceneBuilder.build();
                    context.scene = eventScene;
                    context.explorationScene = null;
                });
            });
            
            // finish building
            new TimedRunnable("complete building event/graphics scene", () -> {
                // Second pass on the built scene: offset from the scene's graphics offset, safe
                // zone 64, no object margin, and only focus points the current event tree uses. An
                // empty result falls back to VERY_LARGE instead of an empty box.
                IntBoundingBox aabb = this.calculateVisibleSceneBounds(ExplorationScreen.this.eventScene.graphicsOffset, 64, false, true);

                buildGraphicsScenePrebuiltSimulationCompleted(builder,
                    aabb.area() > 0 ? aabb : IntBoundingBox.VERY_LARGE);
            });
        }
        
        @Override
        protected void onVoxelSceneComplete() {
            // The callback runs first (signal, loader cleared, simulation start scheduled), then
            // lighting is blended if the preferred settings were found, and only then is rendering
            // re-enabled.
            this.onCompletion.accept(this.sceneData);
            if (this.usingPreferredSettings) {
                PulpHero.currentExplorationTime
                    .blendForEventScene(GraphicsScenes.get(GraphicsScenes.Event));
            }
            GraphicsScenes.Event.setSkipRender(false);
        }
        
        /**
         * Gathers the centres of trigger areas whose object id contains "camera" and the origins
         * of camera focus points that have an object id, shifted by the given offset, into one
         * rectangle; it then widens it by half the event view size plus safeZone on every side.
         * With no usable point it returns an empty box and logs a warning.
         */
        private IntBoundingBox calculateVisibleSceneBounds(IntVector2 graphicsSceneOffset, int safeZone, boolean considerObjects,
            boolean filterCameraFocusInUse)
        {
            IntBoundingBox aabb = new IntBoundingBox();
            IntRectangle bounds = new IntRectangle();

            // While travelling the transit target decides which event's camera points count;
            // otherwise the current node does.
            ExplorationNode targetNode
                = Queries.exploration.getTransitTargetExplorationNode();
            if (targetNode == null) {
                targetNode = Queries.exploration.getCurrentExplorationNode();
            }

            final ExplorationNode currentNode = targetNode;
            
            this.sceneData.rooms.forEach((room) -> {
                room.collisionLayer.forEachTriggerArea((triggerArea) -> {
                    boolean valid = false;
                    for (GameObjectAttribute attribute : triggerArea.attributes.getAttributes()) {
                        if (attribute instanceof ObjectIDAttribute) {
                            final String id = ((ObjectIDAttribute)attribute).id;
                            if (id.contains("camera")) {
                                valid = true;
                                break;
                            }
                        }
                    }
                    if (!valid) { return; }
                    
                    // Trigger area bounds are scaled by 32 and the centre taken: origin (2,1) with
                    // size (2,2) gives x = 64 + 32 = 96 and y = 32 + 32 = 64.
                    int x = (triggerArea.bounds.orig.x * 32) + (triggerArea.bounds.dims.x * 16);
                    int y = (triggerArea.bounds.orig.y * 32) + (triggerArea.bounds.dims.y * 16);
                    x += graphicsSceneOffset.x;
                    y += graphicsSceneOffset.y;
                    // While the rectangle still has zero area, a point resets it instead of
                    // extending it.
                    if (bounds.area() == 0) {
                        bounds.set(x, y, x, y);
                    } else {
                        bounds.extend(x,y);
                    }
                });
                
                room.collisionLayer.forEachCameraFocusPoint((point) -> {
                    boolean valid = false;
                    String cameraFocusId = null;
                    for (GameObjectAttribute attribute : point.attributes.getAttributes()) {
                        if (attribute instanceof ObjectIDAttribute) {
                            valid = true;
                            cameraFocusId = ((ObjectIDAttribute)attribute).id;
                            break;
                        }
                    }
                    if (!valid) { return; }
                    
                    // With filtering on, focus points not referenced from the event tree reachable
                    // from the node's starting event node are skipped.
                    if (filterCameraFocusInUse
                            && !checkIfCameraFocusPointInUse(cameraFocusId, currentNode))
                    {
                        return;
                    }

                    // Unlike trigger areas, focus point origins are used without scaling.
                    int x = point.bounds.orig.x;
                    int y = point.bounds.orig.y;
                    x += graphicsSceneOffset.x;
                    y += graphicsSceneOffset.y;
                    
                    if (bounds.area() == 0) {
                        bounds.set(x, y, x, y);
                    } else {
                        bounds.extend(x, y);
                    }
                });
            });
            
            if (bounds.area() > 0) {
                // Example: a render width of 320 with safeZone 32 gives halfWidth 192, so the
                // origin moves 192 left and the width grows by 384.
                int halfWidth = Graphics.eventSceneView.getRenderWidth() / 2;
                int halfHeight = Graphics.eventSceneView.getRenderHeight() / 2;
                halfWidth += safeZone;
                halfHeight += safeZone;

                bounds.orig.sub(halfWidth, halfHeight);
                bounds.dims.add(2 * halfWidth, 2 * halfHeight);
                
                // Besides copying x and y, the third components are set to -1 and 160; y then
                // gains 128 more below, and another 160 when objects are considered.
                aabb.orig.set(bounds.orig, -1);
                aabb.dims.set(bounds.dims, 160);
                aabb.orig.y -= 128;
                aabb.dims.y += 128;
                
                if (considerObjects) {
                    aabb.orig.y -= 160;
                    aabb.dims.y += 160;
                }
            } else {
                PulpHero.log.warn("No valid trigger areas or camera focus points (after filtering) to calculate event scene bounds");
            }
            return aabb;
        }
        
        /**
         * Starts from the success node index if the node asks for it, else its start node index,
         * else the tree's intro node. It then follows success connections, queueing the successors
         * of every option, and returns true at a camera focus node with this id or a script
         * containing the id in double quotes.
         */
        private boolean checkIfCameraFocusPointInUse(String cameraFocusId,
            ExplorationNode explorationNode)
        {
            final EventTree eventTree = explorationNode.getEvent().eventTree;
            int startNodeIndex = -1;
            if (explorationNode.shouldUseSuccessIndex()) {
                startNodeIndex = explorationNode.getSuccessNodeIndex();
            }
            if (startNodeIndex == -1) {
                startNodeIndex = explorationNode.getStartNodeIndex();
            }
            if (startNodeIndex == -1) {
                startNodeIndex = eventTree.getIntroNodeIndex();
            }
            
            Queue<EventNode> nodesToCheck = new Queue<>();
            nodesToCheck.addFirst(eventTree.getNodes().get(startNodeIndex));
            
            EventNode currentNode = null;
            EventConnection connection;
            String id, script;
            int nodesVisited = 0;
            final Array<EventNode> visitedNodes = new Array<>();
            // A live currentNode means a chain is still being followed; otherwise the next queued
            // branch is taken.
            while (currentNode != null || nodesToCheck.size > 0) {
                if (currentNode == null) {
                    currentNode = nodesToCheck.removeLast();
                }
                // The identity-based visited list stops cycles in the tree from looping forever.
                if (visitedNodes.contains(currentNode, true)) {
                    currentNode = null;
                    continue;
                }
                visitedNodes.add(currentNode);

                if (currentNode instanceof CameraFocusNode) {
                    id = ((CameraFocusNode)currentNode).cameraFocusPointID;
                    if (cameraFocusId.equals(id)) {
                        return true;
                    }
                } else if (currentNode instanceof PScriptNode) {
                    script = ((PScriptNode)currentNode).getScript();
                    // The id is matched as a quoted string literal, so the id cam1 matches the
                    // text "cam1" but not cam10.
                    if (script.contains("\"" + cameraFocusId + "\"")) {
                        return true;
                    }
                } else if (currentNode instanceof ChangeEventSceneNode) {
                    script = ((ChangeEventSceneNode)currentNode).getScript();
                    if (script != null && script.contains("\"" + cameraFocusId + "\"")) {
                        return true;
                    }
                } else if (currentNode instanceof EncounterNode) {
                    // nodesVisited is zero only for the start node, so an encounter at the start
                    // is followed and any later one ends its chain.
                    if (nodesVisited > 0) {
                        // Don't follow the successor of an encounter reached along the way
                        currentNode = null;
                    }
                } else if (currentNode instanceof OptionContainer) {
                    OptionContainer container = (OptionContainer)currentNode;
                    Array<OptionNode> options = container.getOptions();
                    // Option successors are queued and the chain ends here; a container without
                    // options falls through to its own success connection.
                    if (options.size > 0) {
                        for (OptionNode option : options) {
                            connection = option.getSuccessConnection();
                            if (connection != null && connection.to != null) {
                                nodesToCheck.addLast(connection.to);
                            }
                        }
                        currentNode = null;
                    }
                }
                
                if (currentNode != null) {
                    // A missing connection or target ends the chain, and the loop moves on to the
                    // queue.
                    connection = currentNode.getSuccessConnection();
                    currentNode = connection != null ? connection.to : null;
                }
                nodesVisited++;
            }
            return false;
        }
        
    };
    
}
