/*
 * Runs the exploration map phase. It builds the simulation from generator output, sets up node
 * tokens and visibility, then opens with an intro cutscene, a return to an already visited node,
 * or a jump into the start node's event. Each transition is a SequenceCommand enqueued on the
 * simulation. The travelToSequence overloads switch it to the travelling event node and signal
 * EventSceneEvent Prepare at once and Load deferred. Each update advances the simulation and polls
 * the event tree parser; when an event finishes, checkExplorationGameState picks the next failure
 * or default sequence, or an end-of-run sequence leads to a ReturnToMenuEvent. The constructor
 * registers the simulation with Queries, which the rest of the class reads through, and
 * startSimulation must run before update or render because it creates the console both use.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.game.progress.tutorial.TutorialType;
import com.alrovel.pulp.game.scene.events.EventSceneEvent;
import com.alrovel.pulp.game.scene.events.ReturnToMenuEvent;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.game.screens.LevelScreenTarget;
import com.alrovel.pulp.gameplay.ExplorationEventNodes;
import com.alrovel.pulp.gameplay.ExplorationSimulation;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.MoveCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.SyncRectangleToCameraCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.commands.meta.ChangeCurrentNodeCommand;
import com.alrovel.pulp.gameplay.commands.meta.ClearNeighbouringNodesCommand;
import com.alrovel.pulp.gameplay.commands.meta.ShowNeighbouringNodesCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.effects.CloudEffectData;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;
import com.alrovel.pulp.gameplay.meta.event.debug.ExplorationSceneDebugRenderer;
import com.alrovel.pulp.gameplay.meta.event.debug.GameEventTreeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.ui.ExplorationConsole;
import com.alrovel.pulp.gameplay.ui.ExplorationUI;
import com.alrovel.pulp.gameplay.ui.character.CharacterQuoteActor;
import com.alrovel.pulp.gameplay.ui.exploration.AdventureCutsceneActor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;

public class ExplorationScene extends AbstractScene {

    /**
     * Created in startSimulation rather than the constructor, and used without a null check by
     * update and render; only stopSimulation tolerates it still being null.
     */
    public ExplorationConsole console;
    public ExplorationSimulation simulation;
    public CollisionLayerData collisionLayerData;
    public ExplorationUI explorationUI;

    /**
     * Built with the first program of the "editorBatch" shader and room for 1000 sprites; the
     * debug renderer and the console both draw through it, and disposeSimulation disposes it.
     */
    private SpriteBatch debugBatch;
    private ExplorationSceneDebugRenderer debugRenderer;
    /**
     * Refreshed at the start of every update from the pointer position, as whole units in the
     * scene stage's space.
     */
    public int lastMouseX, lastMouseY;
    /**
     * Scratch vector reused by the per-frame mouse conversion so that step allocates nothing.
     */
    private Vector2 tmpVec2 = new Vector2();
    /**
     * Polled by updateEvents only while the event window is active; a Finished status closes out
     * the current node.
     */
    public GameEventTreeParser treeParser;
    /**
     * On by default, so render draws the debug overlay on every call until this is cleared.
     */
    public boolean renderDebug = true;
    /**
     * Map size in tiles; updateCameraBounds multiplies it by the tile dimensions, so at its
     * initial 0 by 0 the camera bounds are empty.
     */
    IntVector2 mapTileSize = new IntVector2();

    /**
     * Save-slot generator handed to setupEvent when a travel-to event is prepared; the two-long
     * travel seeds themselves come from PulpHero.volatileRandom instead.
     */
    public RandomNumbers random;



    ExplorationScene(GameSceneView view, ExplorationGeneratorOutput output,
                     GraphicsScene graphicsScene, CloudEffectData cloudEffectData) {
        super(view, graphicsScene, true, cloudEffectData);
        // prepareScene runs straight after the base constructor, before the simulation, UI and
        // debug objects below exist.
        prepareScene();

        simulation = new ExplorationSimulation(output);
        // Registered before anything else reads it, because the rest of this class reaches the
        // map, player and nodes through Queries rather than through this field.
        Queries.setExplorationSimulation(simulation);
        explorationUI = new ExplorationUI();
        collisionLayerData = output.collisionLayerData;

        ShaderProgram batchShader = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        debugBatch = new SpriteBatch(1000, batchShader);
        debugRenderer = new ExplorationSceneDebugRenderer(debugBatch);
        treeParser = new GameEventTreeParser();

        // Needs the simulation built above, since it reads both the player's animation and its
        // party from it.
        simulation.player.animation.setupAssets(graphicsScene, simulation.player.party);
        // The false argument is passed through as given; the returned generator is stored for
        // later event setup.
        random = PulpHero.currentSaveSlot.random(false);
    }

    public void startSimulation(InputMultiplexer multiplexer) {
        console = new ExplorationConsole(debugBatch);
        // Index 0 places the console stage at the front of the multiplexer, so it sees input
        // before the simulation's processor added next.
        multiplexer.addProcessor(0, console.stage);
        // Clears any travelling sequence left on the shared travelling event node so a new run
        // starts without it.
        ExplorationEventNodes.travelling.travellingSequence = null;
        simulation.addInputProcessor(multiplexer);

        ExplorationNode startNode = Queries.exploration.getCurrentExplorationNode();
        startNode.setState(ExplorationNode.ExplorationNodeState.Current);
        // Read before uncoverVisitedNodes and the branches below, so it reflects the node as it
        // was saved.
        boolean alreadyVisited = startNode.isVisited();
        // The intro plays only on sector 1, from a Start event, outside exploration mode and on a
        // node not yet visited; any failed test falls through to the other branches.
        boolean isIntro = PulpHero.currentAdventure.sector == 1 &&
                startNode.getEvent().eventType == ExplorationEvent.ExplorationEventType.Start &&
                !PulpHero.explorationMode &&
                !startNode.isVisited();


        // Every node gets a token, but the type icon is skipped for a node that is kept hidden on
        // spawn, is not a point of interest and is not yet uncovered; a node meeting only some of
        // these still gets its icon.
        for(ExplorationNode node : simulation.map.getNodes()) {
            explorationUI.setNodeToken(node);

            if(node.isKeepHiddenOnSpawn() && !node.isPointOfInterest() && !node.isUncovered()) {
                continue;
            }
            explorationUI.setNodeTypeIcon(node);
        }

        // Visibility is settled first (clearing around visited nodes, then revealing the start
        // node's neighbours) so the connections built next match it.
        uncoverVisitedNodes(startNode);
        ShowNeighbouringNodesCommand.execute(startNode);
        explorationUI.buildNodeConnections();

        // Every branch below appends to this single sequence, which is enqueued once at the end of
        // the method.
        SequenceCommand sequenceCommand = new SequenceCommand<>(null);

        // The animation is stepped once with zero time before the travel mode is applied, so the
        // player sprite is set up before the first real frame.
        Queries.exploration.getPlayer().animation.update(0);
        Queries.exploration.getPlayer().animation.setTravelMode(Queries.exploration.getPlayerTravelMode());

        // A TeamDied progress state or an empty party both lead here; a failure stat is counted
        // and the team-died event replaces whatever the start node held.
        if (PulpHero.progress.getCurrentState() == GameProgressState.TeamDied ||
                Queries.exploration.getPlayer().party.getMembers().size == 0) {
            sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.AdventureFailures, 1));
            fillWithTeamDiedSequence(sequenceCommand);
        } else if (alreadyVisited) {

            // A finished node is not replayed: the simulation just returns to the default
            // exploration event node, while an unfinished visited node re-enters its event.
            if(startNode.isFinished()) {
                sequenceCommand.addCommand(new ChangeGameEventNodeCommand(
                        Queries.getExplorationSimulation(),
                        ExplorationEventNodes.explorationDefault));

            } else {
                travelToSequence(sequenceCommand, startNode);
            }
        } else if (isIntro) {
            // The camera starts on the end node so the later pan in beginAdventure travels from
            // there to the start node.
            ExplorationNode endNode = Queries.exploration.getEndNode();
            panner.jumpTo(endNode.getPosition().x, endNode.getPosition().y);
            explorationUI.setRendererIntroMode(true);
            startNode.uncoverSprites();
            sequenceCommand.addCommand(new ChangeGameEventNodeCommand(
                    Queries.getExplorationSimulation(),
                    ExplorationEventNodes.cutscene));
            // beginAdventure is passed as the callback, so the rest of the start-up is only queued
            // once the intro UI calls it.
            sequenceCommand.addCommand(new RunnableCommand(() -> {
                explorationUI.showAdventureIntro(this::beginAdventure);
            }));

        } else {
            startNode.uncoverSprites();
            // A fresh, non-intro start waits 0.1 seconds before the travel command is queued.
            sequenceCommand.addCommand(new DelayCommand(0.1f));
            travelToSequence(sequenceCommand, startNode);
        }

        // The intro defers both the camera placement and the exploration bar to beginAdventure;
        // every other branch, the team-died one included, gets them here, with the bar shown as
        // the last step of the sequence.
        if (!isIntro) {
            panner.jumpTo(startNode.getPosition().x, startNode.getPosition().y);
            sequenceCommand.addCommand(new RunnableCommand(() -> {
                explorationUI.showExplorationBar();
            }));
        }
        Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);

    }

    private void beginAdventure() {
        // Queued from the intro callback: a 1.5 second pause, then the pan, the end of intro mode,
        // travel into the start node's event and finally the exploration bar.
        SequenceCommand startUpSequence = new SequenceCommand<>(null);
        ExplorationNode startNode = Queries.exploration.getCurrentExplorationNode();
        PulpHero.musicManager.playRandomMapTrack();
        startUpSequence.addCommand(new DelayCommand(1.5f));
        // Camera and reveal rectangle move toward the start node together with pow2 easing; the
        // rectangle takes 3.25 seconds against the camera's 3.5, so it arrives 0.25 seconds
        // earlier.
        startUpSequence.addCommand(new ParallelCommand<>(null,
                new MoveCameraCommand(panner,
                        startNode.getPosition().x,
                        startNode.getPosition().y,
                        3.5f, Interpolation.pow2),
                new SyncRectangleToCameraCommand(panner,
                        startNode.getPosition().x,
                        startNode.getPosition().y,
                        explorationUI.getRevealRectangle(),
                        3.25f,
                        Interpolation.pow2)
        ));
        startUpSequence.addCommand(new RunnableCommand(() -> {
            explorationUI.setRendererIntroMode(false);
        }));
        travelToSequence(startUpSequence, startNode);
        startUpSequence.addCommand(new RunnableCommand(() -> {
            explorationUI.showExplorationBar();
        }));
        Queries.getExplorationSimulation().enqueueCommand(startUpSequence);
    }

    /**
     * Only the node-change command goes into the sequence; both signals below are sent while the
     * sequence is being built, not when it runs.
     */
    private void travelToSequence(SequenceCommand sequenceCommand, String generator, long[] eventSeed, String formationId) {
        sequenceCommand.addCommand(new ChangeGameEventNodeCommand(
                Queries.getExplorationSimulation(),
                ExplorationEventNodes.travelling));

        // Prepare goes out immediately with the generator only: seed and formation are null and
        // revisiting is off.
        PulpHero.events.signal(event -> {
            event.type = EventSceneEvent.Type.Prepare;
            event.generator = generator;
            event.setSeed(null);
            event.formationId = null;
            event.canRevisit = false;
        }, EventSceneEvent.class, EventHandler.SignalMode.IMMEDIATE);
        // Load is deferred and carries the real seed and formation id; the seed array is passed by
        // reference, so changes to it before delivery may show up in the event.
        PulpHero.events.signal(event -> {
            event.type = EventSceneEvent.Type.Load;
            event.generator = generator;
            event.setSeed(eventSeed);
            event.formationId = formationId;
            event.canRevisit = false;
        }, EventSceneEvent.class, EventHandler.SignalMode.DEFERRED);
    }

    private void travelToSequence(SequenceCommand sequenceCommand, String generator, long[] eventSeed) {
        travelToSequence(sequenceCommand, generator, eventSeed, null);
    }

    /**
     * The formation id comes from the encounter node that findEncounterNode returns from the event
     * tree, or stays null when it returns none.
     */
    private void travelToSequence(SequenceCommand sequenceCommand, ExplorationNode node) {
        String formationId = null;
        EncounterNode encounterNode =
                node.getEvent().eventTree.findEncounterNode();
        if(encounterNode != null) {
            formationId = encounterNode.formationId;
        }
        travelToSequence(sequenceCommand, node.getStartNodeGenerator(), node.getEvent().eventSeed, formationId);

    }

    public void fillWithTeamDiedSequence(SequenceCommand sequenceCommand) {
        ExplorationEvent teamDiedEvent = Queries.exploration.getTeamDiedNode();
        // A throwaway node with an empty rectangle and index 0 holds the event, so no node on the
        // map has its event replaced.
        ExplorationNode tmpNode = new ExplorationNode(new IntRectangle(), 0);
        tmpNode.setEvent(teamDiedEvent);
        sequenceCommand.addCommand(new ChangeCurrentNodeCommand(Queries.exploration.getPlayer(), tmpNode));
        travelToSequence(sequenceCommand, teamDiedEvent.generator, teamDiedEvent.eventSeed);
        // Queued after the travel step, so the save slot is failed with TeamDied only when the
        // sequence reaches it.
        sequenceCommand.addCommand(new RunnableCommand(() -> {
            PulpHero.currentSaveSlot.fail(simulation, GameProgressState.TeamDied);
        }));
    }

    public void fillWithOutOfFuelSequence(SequenceCommand sequenceCommand) {
        ExplorationEvent outOfFuelEvent = Queries.exploration.getOutOfFuelNode();
        ExplorationNode currentNode = Queries.exploration.getCurrentExplorationNode();
        // Unlike the team-died path, this reuses the current map node: its event is replaced and
        // its visited, finished, start-index and success-index state reset so the new event starts
        // over there.
        currentNode.setEvent(outOfFuelEvent);
        currentNode.setVisited(false);
        currentNode.setFinished(false);
        currentNode.setStartNodeIndex(-1);
        currentNode.setUseSuccessIndex(false);
        sequenceCommand.addCommand(new ChangeCurrentNodeCommand(Queries.exploration.getPlayer(), currentNode));
        // No save-slot failure is queued here; the OutOfFuel outcome is handled later in
        // updateEvents once the event finishes.
        travelToSequence(sequenceCommand, outOfFuelEvent.generator, outOfFuelEvent.eventSeed);
    }

    public void fillWithHelpNeededSequence(SequenceCommand sequenceCommand) {
        ExplorationEvent helpNeeded = Queries.exploration.getHelpNeededNode();
        // In Foot travel mode the "NoJeep" variant of the event is used instead of the jeep
        // version.
        if(Queries.exploration.getPlayerTravelMode() == ExplorationPlayerAnimation.TravelMode.Foot) {
            helpNeeded = getNoJeepAlternative(helpNeeded);
        }

        // Reuses and resets the current map node in the same way as the out-of-fuel path, and
        // queues no failure afterwards.
        ExplorationNode currentNode = Queries.exploration.getCurrentExplorationNode();
        currentNode.setEvent(helpNeeded);
        currentNode.setVisited(false);
        currentNode.setFinished(false);
        currentNode.setStartNodeIndex(-1);
        currentNode.setUseSuccessIndex(false);
        sequenceCommand.addCommand(new ChangeCurrentNodeCommand(Queries.exploration.getPlayer(), currentNode));
        travelToSequence(sequenceCommand, helpNeeded.generator, helpNeeded.eventSeed);
    }

    public void fillWithHelpDiedSequence(SequenceCommand sequenceCommand) {
        ExplorationEvent helpDied = Queries.exploration.getHelpDiedNode();
        // Same shape as the team-died path: a throwaway node, travel, then a save-slot failure
        // with TeamDied.
        ExplorationNode tmpNode = new ExplorationNode(new IntRectangle(), 0);
        tmpNode.setEvent(helpDied);
        sequenceCommand.addCommand(new ChangeCurrentNodeCommand(Queries.exploration.getPlayer(), tmpNode));
        travelToSequence(sequenceCommand, helpDied.generator, helpDied.eventSeed);
        sequenceCommand.addCommand(new RunnableCommand(() -> {
            PulpHero.currentSaveSlot.fail(simulation, GameProgressState.TeamDied);
        }));
    }

    public void fillWithRescueNeededSequence(SequenceCommand sequenceCommand) {
        ExplorationEvent rescueNeeded = Queries.exploration.getRescueNeededNode();
        // Foot travel swaps in the NoJeep variant, as in the help-needed path, but this path then
        // uses a throwaway node and fails the save slot.
        if(Queries.exploration.getPlayerTravelMode() == ExplorationPlayerAnimation.TravelMode.Foot) {
            rescueNeeded = getNoJeepAlternative(rescueNeeded);
        }
        ExplorationNode tmpNode = new ExplorationNode(new IntRectangle(), 0);
        tmpNode.setEvent(rescueNeeded);
        sequenceCommand.addCommand(new ChangeCurrentNodeCommand(Queries.exploration.getPlayer(), tmpNode));
        travelToSequence(sequenceCommand, rescueNeeded.generator, rescueNeeded.eventSeed);
        sequenceCommand.addCommand(new RunnableCommand(() -> {
            PulpHero.currentSaveSlot.fail(simulation, GameProgressState.TeamDied);
        }));
    }

    public void fillWithTeamDiedDogSequence(SequenceCommand sequenceCommand) {
        // The local is named helpDied, but it holds the event returned by getTeamDiedDogNode.
        ExplorationEvent helpDied = Queries.exploration.getTeamDiedDogNode();
        ExplorationNode tmpNode = new ExplorationNode(new IntRectangle(), 0);
        tmpNode.setEvent(helpDied);
        sequenceCommand.addCommand(new ChangeCurrentNodeCommand(Queries.exploration.getPlayer(), tmpNode));
        travelToSequence(sequenceCommand, helpDied.generator, helpDied.eventSeed);
        sequenceCommand.addCommand(new RunnableCommand(() -> {
            PulpHero.currentSaveSlot.fail(simulation, GameProgressState.TeamDied);
        }));
    }

    // Looks up the variant whose id has "NoJeep" inserted before the last two characters.
    private ExplorationEvent getNoJeepAlternative(ExplorationEvent explorationEvent) {
        // The id is split before its last two characters, e.g. "camp01" gives "camp" and "01" and
        // becomes "campNoJeep01"; an id shorter than two characters makes substring throw.
        String alternativeId = explorationEvent.eventId.substring(0, explorationEvent.eventId.length()-2);
        String number = explorationEvent.eventId.substring(explorationEvent.eventId.length()-2, explorationEvent.eventId.length());
        alternativeId += "NoJeep"+number;
        return ExplorationEvents.findEvent(alternativeId);
    }

    public void fillWithTravelToSequence(String eventId, SequenceCommand sequenceCommand) {
        // Fresh seeds come from PulpHero.volatileRandom, not the save slot's generator, and are
        // passed through as a two-element array.
        fillWithTravelToSequence(eventId, sequenceCommand,
                new long[]{PulpHero.volatileRandom.nextLong(),
                        PulpHero.volatileRandom.nextLong() });
    }

    public void fillWithTravelToSequence(String eventId, SequenceCommand sequenceCommand, long[] seed) {
        // An unknown id logs an error and returns, leaving the sequence with nothing added.
        ExplorationEvent event = ExplorationEvents.findEventCloned(eventId);
        if(event == null) {
            PulpHero.log.error("Event {} not found. Aborting TravelTo sequence", eventId);
            return;
        }
        // Only the first two entries are copied, so seed and the event's eventSeed each need at
        // least two elements.
        event.eventSeed[0] = seed[0];
        event.eventSeed[1] = seed[1];

        // Set up with index 0, the save slot's generator and the current adventure before it is
        // wrapped in a throwaway node.
        Queries.exploration.setupEvent(event, 0, random, PulpHero.currentAdventure);
        ExplorationNode tmpNode = new ExplorationNode(new IntRectangle(), 0);
        tmpNode.setEvent(event);
        sequenceCommand.addCommand(new ChangeCurrentNodeCommand(Queries.exploration.getPlayer(), tmpNode));

        travelToSequence(sequenceCommand, event.generator, event.eventSeed);
    }


    private void uncoverVisitedNodes(ExplorationNode startNode) {
        Array<ExplorationNode> nodes = simulation.map.getNodes();
        // Runs each clear command at once rather than queueing it, for the start node and every
        // visited node.
        nodes.forEach(node -> {
            if (node == startNode || node.isVisited()) {
                ClearNeighbouringNodesCommand.execute(node);
            }
        });
    }

    /**
     * Can run even if startSimulation never did, since the console stage is only removed when the
     * console exists.
     */
    public void stopSimulation(InputMultiplexer multiplexer) {
        // The simulation's processor and the console stage added in startSimulation are removed.
        simulation.removeInputProcessor(multiplexer);
        if (console != null) {
            multiplexer.removeProcessor(console.stage);
        }
    }

    /**
     * Frees the debug batch that both the debug renderer and the console draw with, so render must
     * not be called after this.
     */
    public void disposeSimulation() {
        debugBatch.dispose();
        disposeScene();
    }

    @Override
    public void update(float timeDelta) {
        // Order per frame: pointer position, cloud effect, base scene, simulation step, event
        // polling, then the console.
        updateMousePosition();
        updateCloudEffect(timeDelta);
        super.update(timeDelta);

        simulation.act(timeDelta);

        updateEvents();

        console.update(timeDelta);
    }


    @Override
    void onChangeLanguage() {
        explorationUI.onChangeLanguage();
    }


    @Override
    void updateCameraBounds() {
        // Bounds start at the origin and span the map in world units, e.g. a 40 by 30 tile map
        // gives 40 × TILE_WIDTH by 30 × TILE_HEIGHT.
        cameraBounds.orig.set(IntVector2.ZERO);
        cameraBounds.dims.set(mapTileSize).mul(MapRenderer.TILE_WIDTH, MapRenderer.TILE_HEIGHT);
    }

    private void updateEvents() {
        // The parser is only advanced while the event window is shown; otherwise nothing happens
        // this frame.
        if(explorationUI.isEventWindowActive()) {
            if(treeParser.act() == EventTreeParser.EventTreeParserStatus.Finished) {
                ExplorationNode currentNode = Queries.exploration.getCurrentExplorationNode();
                // The node is marked finished and visited before the window closes, so a later
                // startSimulation treats it as already done.
                currentNode.setFinished(true);
                currentNode.setVisited(true);
                if(currentNode.getEvent().eventType == ExplorationEvent.ExplorationEventType.Start) {
                    explorationUI.showCodexNotification(CodexType.TravelSummary);
                }
                explorationUI.updateAllNeighbourNodeTokens(currentNode);
                // Everything in this callback waits for the window to finish hiding, while the
                // sound clean-up at the end of the method runs straight away.
                explorationUI.hideEventWindow(() -> {
                    GameProgressState state = PulpHero.progress.getCurrentState();
                    // Exploration means the run continues: checkExplorationGameState queues the
                    // next sequence and the three tutorial overlays are requested in order.
                    if(state == GameProgressState.Exploration) {
                        checkExplorationGameState();
                        explorationUI.showTutorialOverlay(TutorialType.TravelGoal);
                        explorationUI.showTutorialOverlay(TutorialType.TravelToNextPoint);
                        explorationUI.showTutorialOverlay(TutorialType.InventoryOpen);
                    } else {
                        // Any other state ends the run: a cutscene event node, a 1 second pause,
                        // then the summary matching the state; a state that is none of the three
                        // gets only the cutscene and pause.
                        SequenceCommand sequenceCommand = new SequenceCommand(null);
                        sequenceCommand.addCommand(new ChangeGameEventNodeCommand(
                                simulation, ExplorationEventNodes.cutscene));

                        sequenceCommand.addCommand(new DelayCommand(1.0f));
                        if (state == GameProgressState.OutOfFuel) {
                            sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.AdventureFailures, 1));
                            sequenceCommand.addCommand(new RunnableCommand(() -> {
                                explorationUI.hideExplorationBar();
                                explorationUI.showAdventureStats(null, () -> {
                                    PulpHero.events.<ReturnToMenuEvent>signal(e -> e.target = LevelScreenTarget.OutOfFuel, ReturnToMenuEvent.class, EventHandler.SignalMode.DEFERRED);
                                }, true);
                            }));
                        } else if (state == GameProgressState.TeamDied) {
                            sequenceCommand.addCommand(new RunnableCommand(() -> {
                                explorationUI.hideExplorationBar();
                                explorationUI.showAdventureStats(null, () -> {
                                            PulpHero.events.<ReturnToMenuEvent>signal(e -> e.target = LevelScreenTarget.TeamDiedEvent, ReturnToMenuEvent.class, EventHandler.SignalMode.DEFERRED);
                                        },
                                        true);
                            }));
                        } else if (state == GameProgressState.Finished) {
                            sequenceCommand.addCommand(new RunnableCommand(() -> {
                                explorationUI.hideExplorationBar();
                                // For a finished run the stats screen waits for the extro cutscene
                                // to end and takes the extro's music, with the final flag false
                                // instead of true.
                                AdventureCutsceneActor extro = explorationUI.showAdventureExtro(null);
                                extro.setPostCutsceneRunnable(() -> {
                                    explorationUI.showAdventureStats(extro.getMusic(), () -> {
                                                PulpHero.events.<ReturnToMenuEvent>signal(e -> e.target = LevelScreenTarget.FinishedRun, ReturnToMenuEvent.class, EventHandler.SignalMode.DEFERRED);
                                            },
                                            false);
                                });
                            }));
                        }
                        // Marked finished when the end sequence is built, before it is enqueued.
                        simulation.finished = true;
                        simulation.enqueueCommand(sequenceCommand);
                    }
                    // Sent for every state once the window has hidden, deferred like the
                    // return-to-menu signals.
                    PulpHero.events.<EventSceneEvent>signal(event -> event.type = EventSceneEvent.Type.Dispose, EventSceneEvent.class, EventHandler.SignalMode.DEFERRED);
                });
                PulpHero.timedSounds.clear();
                PulpHero.audio.stopAllLoopingChannels();
            }
        }
    }

    public void checkExplorationGameState() {
        // Only the first matching case runs, in this order; running out of fuel counts only in
        // Jeep travel mode.
        if(Queries.exploration.isPlayerOutOfFuel() && Queries.exploration.getPlayerTravelMode() == ExplorationPlayerAnimation.TravelMode.Jeep) {
            SequenceCommand sequenceCommand = new SequenceCommand(null);
            fillWithOutOfFuelSequence(sequenceCommand);

            Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
        } else if(!Queries.exploration.hasAnyAliveTeamMembers()) {
            SequenceCommand sequenceCommand = new SequenceCommand(null);
            sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.AdventureFailures, 1));
            fillWithTeamDiedSequence(sequenceCommand);

            Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
        } else if(Queries.exploration.hasOnlyOneTeamMember() && !Queries.exploration.hasFoundDog()) {
            // The dog flags are set while the sequence is built, so the help-died and rescue cases
            // can match on later checks.
            SequenceCommand sequenceCommand = new SequenceCommand(null);
            fillWithHelpNeededSequence(sequenceCommand);
            Queries.exploration.getPlayerData().setHasFoundDog(true);
            Queries.exploration.getPlayerData().setIsCaringForDog(true);

            Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
        } else if (Queries.exploration.hasOnlyDogTeamMember()) {
            PulpHero.log.info("Player characters dead besides dog event");
            SequenceCommand sequenceCommand = new SequenceCommand(null);
            sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.AdventureFailures, 1));
            fillWithTeamDiedDogSequence(sequenceCommand);

            Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
        } else if(Queries.exploration.hasOnlyOneTeamMember() && Queries.exploration.hasFoundDog() && Queries.exploration.isCaringForDog()) {
            PulpHero.log.info("Player lost dog event.");
            SequenceCommand sequenceCommand = new SequenceCommand(null);
            sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.AdventureFailures, 1));
            fillWithHelpDiedSequence(sequenceCommand);

            Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
        } else if(Queries.exploration.hasOnlyOneTeamMember() && Queries.exploration.hasFoundDog() && !Queries.exploration.isCaringForDog()) {
            PulpHero.log.info("Player has recruited more players after finding dog event.");
            SequenceCommand sequenceCommand = new SequenceCommand(null);
            sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.AdventureFailures, 1));
            fillWithRescueNeededSequence(sequenceCommand);

            Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
        } else {
            // When nothing has failed, the simulation simply returns to the default exploration
            // event node.
            Queries.getExplorationSimulation().enqueueCommand(
                    new ChangeGameEventNodeCommand(
                            Queries.getExplorationSimulation(),
                            ExplorationEventNodes.explorationDefault));
        }

        // Runs whatever case was chosen above; low fuel takes precedence, so in Foot mode it shows
        // no quote and also stops the ammo check.
        if(Queries.exploration.isPlayerLowOnFuel()) {
            Array<Entity> members = Queries.exploration.getPlayer().party.getMembers();
            // A random party member says the line, and an empty party skips it.
            if(members.size > 0) {
                Entity entity = PulpHero.volatileRandom.nextInArray(members);
                if(Queries.exploration.getPlayerTravelMode() == ExplorationPlayerAnimation.TravelMode.Jeep) {
                    CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, entity, CharacterQuoteActor.CharacterQuoteType.NeedFuel);
                }
            }
        } else if(Queries.exploration.isPlayerLowOnAmmo()) {
            Array<Entity> members = Queries.exploration.getPlayer().party.getMembers();
            if(members.size > 0) {
                Entity entity = PulpHero.volatileRandom.nextInArray(members);
                CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, entity, CharacterQuoteActor.CharacterQuoteType.NeedAmmo);
            }
        }

    }

    public void render(float alpha) {
        // Only the debug overlay depends on the flag; the console renders on every call and so
        // needs startSimulation to have run.
        if(renderDebug) {
            debugRenderer.render(this);
        }
        console.render();
    }

    private void updateMousePosition() {
        SynchronizedStage stage = Graphics.assets.sceneStage;

        tmpVec2.set(stage.screenToStageX(Gdx.input.getX()), stage.screenToStageY(Gdx.input.getY()));
        stage.screenToStageCoordinates(tmpVec2);
        // The in-scene stage's coordinates are the map's, truncated toward zero (-1.2 becomes 0).
        lastMouseX = (int) tmpVec2.x;
        lastMouseY = (int) tmpVec2.y;
    }

    /**
     * Overridden with an empty body, so this scene does no per-tile position update.
     */
    @Override
    void updateTilePositions() {

    }

}
