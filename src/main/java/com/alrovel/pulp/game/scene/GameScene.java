/*
 * Sets up, runs and tears down the tactical gameplay of a map scene. createSimulation builds the
 * simulation and registers it, the UI and the AI in the global GameData and Queries holders, then
 * adds a human turn plus either a second human or a hostile AI turn. startSimulation must follow:
 * it attaches input, runs on-init scripts, uncovers the fog of war at the start tile, and queues
 * the opening command sequence. areOnInitScriptsFinished and isInitialSetupFinished report on that
 * startup, update and render drive the simulation and debug tools each frame, and stopSimulation
 * then disposeSimulation detach input, save the exploration party and release resources.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.debug.ui.AIDebugUI;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.WaitForCleanStateCommand;
import com.alrovel.pulp.gameplay.commands.simulation.WaitForOnInitScriptsCommand;
import com.alrovel.pulp.gameplay.effects.CloudEffectData;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.map.layer.CollisionLayer;
import com.alrovel.pulp.gameplay.map.layer.FogOfWarLayer;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.OnInitScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.ui.DialogUI;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.GameUI;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;
import com.alrovel.pulp.gameplay.ui.debug.BalancingTestUI;
import com.alrovel.pulp.gameplay.ui.scene.TurnTransitionActor;
import com.alrovel.pulp.graphics.GraphicsScene;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameScene extends AbstractScene {

	/**
	 * When false, update only animates clouds and render draws nothing, so no simulation is
	 * stepped.
	 */
	public final boolean withGameplay;

	public GameSceneInputListener inputListener;
	public TacticalSimulation simulation;
	public GameUI gameUI;
	public GameUIEvents gameUIEvents;
	public DialogUI dialogUI = new DialogUI();
	public AI ai = new AI();

	public GameSceneDebug debug;
	public AIDebugUI aiDebugUI;
	public BalancingTestUI balancingTestUI;
	/**
	 * World-pixel pointer position and the tile under it, refreshed by updateTilePositions; the
	 * tile values are clamped to the collision layer.
	 */
	public int lastPointerX, lastPointerY;
	public int lastTileX, lastTileY;
	public boolean showDialogUI = false;
	public boolean renderFogOfWar = true;
	/**
	 * Event scenes skip the drop zone, the opening sequence and the party save, and are the only
	 * scenes that run event-only init scripts.
	 */
	public boolean isEventScene = false;

	/**
	 * Set directly in startSimulation when there is no drop zone; otherwise it is set by the
	 * turn-transition callback when that callback runs.
	 */
	private boolean initialSetupFinished = false;
	private Vector3 tmpUnproject = new Vector3();
    /**
     * The ground plane z = 0, onto which screen coordinates are unprojected to get world
     * positions.
     */
    private Plane tmpUnprojectPlane = new Plane(Vector3.Z, 0);
    /**
     * Non-blocking init scripts that are still queued; finished ones are pruned by
     * areOnInitScriptsFinished.
     */
    private Array<Command> onInitScripts = new Array<>();

	public RandomNumbers random;

    public static Logger log = LoggerFactory.getLogger("Gameplay");
    static {
        // Shares the Gameplay logger with GameData as soon as the class is loaded.
        GameData.logger = log;
    }

    GameScene (GameSceneView view, boolean withGameplay, GraphicsScene graphicsScene, CloudEffectData cloudEffectData) {
		super(view, graphicsScene, false, cloudEffectData);
		this.withGameplay = withGameplay;
	}

	/**
	 * The human player is always added first as player 0, and startSimulation and stopSimulation
	 * use party 0 as the player's party.
	 */
	void createSimulation(GameUI gameUI) {
        prepareScene();
		inputListener = new GameSceneInputListener(this);
		simulation = new TacticalSimulation(this);
		GameData.simulation = simulation;
		Queries.setTacticalSimulation(simulation);

		this.gameUI = gameUI;
		GameData.gameUI = gameUI;

		this.gameUIEvents = new GameUIEvents();

		GameData.ai = ai;
		Queries.setAI(ai);

		// The local ai shadows the ai field within this method; the field was already registered
		// with GameData and Queries above.
		Player player, ai;
		Turn turn;

		player = new Player(this, Player.PlayerType.Human, 0, "Human");
		turn = new Turn(player, GameEventNodes.playerOne, GameEventNodes.playerOneRealTime);
		turn.setSelectedNode(GameEventNodes.playerOneSelected, GameEventNodes.playerOneSelectedRealTime);
		turn.setUnselectedNode(GameEventNodes.playerOne, GameEventNodes.playerOneRealTime);
		simulation.addTurn(turn);
		simulation.addPlayer(player);

		if (PulpHero.startWith2HumanPlayers) {
			player = new Player(this, Player.PlayerType.Human, 1, "Human 2");
			// The second human's turn has no real-time nodes, unlike player one.
			turn = new Turn(player, GameEventNodes.playerTwo, null);
			turn.setSelectedNode(GameEventNodes.playerTwoSelected, null);
			turn.setUnselectedNode(GameEventNodes.playerTwo, null);
			simulation.addTurn(turn);
			simulation.addPlayer(player);
		} else {
			ai = new Player(this, Player.PlayerType.HostileAI, 1, "AI");
			// The AI turn uses its entry node both as its default and its selected node, and sets
			// no unselected node.
			turn = new Turn(ai, GameEventNodes.aiEntryPoint, null);
			turn.setSelectedNode(GameEventNodes.aiEntryPoint, null);
			simulation.addTurn(turn);
			simulation.addPlayer(ai);
		}

		random = PulpHero.currentSaveSlot.random(false);
	}

	public void startSimulation(InputMultiplexer inputMultiplexer) {
		simulation.addInputProcessor(inputMultiplexer);
		debug = new GameSceneDebug(this, inputMultiplexer);
		aiDebugUI = new AIDebugUI(this, inputMultiplexer);
		balancingTestUI = new BalancingTestUI(inputMultiplexer);

		// run first scripts
        runOnInitScripts();

		// move panner to first entity
        FogOfWarLayer.FogOfWarTile fowTile = null;
		// The drop-zone start is used only when the map has drop-zone tiles and this is not an
		// event scene; the first drop-zone tile is the one used.
		boolean startWithDropZone = Queries.simulation.getDropZone().size != 0 && !isEventScene;
		Party party = simulation.getParty(0);

		if (startWithDropZone) {
			party.resetPartyState();
			IntVector2 dropZone = Queries.simulation.getDropZone().first();
			// Converts the drop-zone tile to its centre in pixels so the panner can jump there.
			IntVector2 tmpIVec2 = Queries.graphics.getTileCenterInPixels(new IntVector2(), dropZone.x, dropZone.y);
			Queries.getTacticalSimulation().getGameScene().panner.jumpTo(tmpIVec2.x, tmpIVec2.y);
			fowTile = Queries.tiles.getFoWTileAt(dropZone.x, dropZone.y);
		} else {
			if (party.getMembers().size > 0) {
				Entity entity = party.getMembers().first();
				fowTile = Queries.tiles.getFoWTileAt(entity.tileX, entity.tileY);
			} else{
				// HACK: just in case there are no members, something to prevent crashes
				fowTile = Queries.tiles.getFoWTileAt(0, 0);
			}
		}

		// Uncovers the whole fog-of-war sector containing the start tile, which is tile (0, 0)
		// when the party is empty.
		if (fowTile != null) {
			Queries.getTacticalSimulation().currentMap.getFogOfWarLayer().setSectorUncovered(fowTile.sectorId, true);
		}

		// start simulation
		if (!isEventScene) {
			// Starts as the first member and is replaced by the first Alive member; if no member
			// is alive, the first member is still selected.
			Entity juan = party.getMembers().first();
			// skip if juan is dead
			for (int i = 0; i < party.getMembers().size; i++) {
				Entity entity = party.getMembers().get(i);
				if (entity.state == Entity.EntityState.Alive) {
					juan = entity;
					break;
				}
			}
			// The opening steps run in order: wait for the on-init scripts, select the chosen
			// entity, then switch to the next game event node.
			SequenceCommand sequence = new SequenceCommand<>(GameData.simulation,
				new WaitForOnInitScriptsCommand(),
				new SelectEntityCommand(GameData.simulation, juan.party, juan)
			);
			// With a drop zone, the sequence enters the Planning turn transition, and the
			// transition's callback queues the switch to the dropZone node and marks setup as
			// finished.
			if (startWithDropZone) {
				// setup transition node
				GameEventNodes.turnTransition.set(
					() -> {
						Queries.getTacticalSimulation().enqueueCommand(
							new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.dropZone));
						initialSetupFinished = true;
					},
					TurnTransitionActor.TransitionType.Planning
				);
				sequence.addCommand(new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.turnTransition));
			} else {
				initialSetupFinished = true;
				sequence.addCommand(new ChangeGameEventNodeCommand(GameData.simulation, simulation.getCurrentTurn().getSelectedNode()));
			}

			// increment the game stat of each AI entity's type
			for (Entity entity : Queries.simulation.getAIParty().getMembers()) {
				// Adds one +1 stat command per AI member, so three AI entities of the same type
				// add 3 to that stat; types that map to Unknown are skipped.
				GameStatsType statsType = GameStatsType.byEntityId(entity.getEntityId());
				if (statsType == GameStatsType.Unknown) continue;
				sequence.addCommand(new AdjustGameStatCommand(statsType, 1));
			}

			Queries.getTacticalSimulation().enqueueCommand(sequence);
		}

		// re-sort AI party by their initiative
		Queries.simulation.getAIParty().getMembers().sort(((o1, o2) -> {
			if (o1.initiative > o2.initiative) return 1;
			if (o1.initiative < o2.initiative) return -1;
			return 0;
		}));
	}

    private void runOnInitScripts() {
        Array<InteractiveGameObject> interactiveObjects = simulation.currentMap.getInteractiveObjects();
        for (int i = 0; i < interactiveObjects.size; i++) {
            InteractiveGameObject interactiveObject = interactiveObjects.get(i);
            OnInitScriptTriggerAttribute attribute = interactiveObject.getContainer().getAttribute(OnInitScriptTriggerAttribute.class);
	        if (attribute != null && attribute.isActive()) {
		        // if script is event-only, we make sure we're in an event scene.
		        if (!attribute.eventSceneOnly || isEventScene) {
			        SequenceCommand sequence = Queries.getTacticalSimulation().pScriptParser.parse(interactiveObject, attribute.script);
			        // Level-setup scripts are finished synchronously inside this call, before the
			        // opening sequence is built.
			        if (attribute.levelSetup) {
				        // blocking script. need to finish setup before we continue the level
				        sequence.finish();
				        PulpHero.log.info("Finished level setup script: " + attribute.scriptPath);
			        } else {
				        // non-blocking. Finish trigger only when script is finished
                        sequence.prependCommand(new BlockSimulationCommand(Queries.getTacticalSimulation()));
                        sequence.prependCommand(new WaitForCleanStateCommand());
				        sequence.addCommand(new UnblockSimulationCommand(Queries.getTacticalSimulation()));
				        simulation.enqueueCommand(sequence);
				        onInitScripts.add(sequence);
			        }
		        }
            }
        }
    }

	public boolean areOnInitScriptsFinished() {
		// cleanup
		for (int i = 0; i < onInitScripts.size; i++) {
			Command script = onInitScripts.get(i);
			if (script.isFinished()) {
				// Decrementing i after removal makes the element that shifts into this slot get
				// checked as well.
				onInitScripts.removeIndex(i--);
			}
		}
		// Returns true once every tracked script has finished, and also when no non-blocking
		// scripts were queued.
		if (onInitScripts.size == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInitialSetupFinished() {
		return initialSetupFinished;
	}

	public void stopSimulation(InputMultiplexer inputMultiplexer) {
		simulation.removeInputProcessor(inputMultiplexer);

		// store simulation state
		if (!isEventScene) {
			// Only non-event scenes save party 0 to the current save slot.
			PulpHero.currentSaveSlot.storeExplorationParty(simulation.getParty(0), false, false);
		}
	}

	public void disposeSimulation() {
		// Requires startSimulation to have run, since debug and balancingTestUI are created there.
		debug.dispose();
		balancingTestUI.dispose();
		disposeScene();
	}

	@Override
	public void update(float alpha) {
		// Clouds animate even without gameplay, and debug tools update only once startSimulation
		// has created them.
		updateCloudEffect(alpha);
		if (!withGameplay) return;
		super.update(alpha);
		simulation.act(alpha);

		if (debug != null) {
			debug.update(alpha);
			if (aiDebugUI.isVisible()) {
				aiDebugUI.update(alpha);
			}
			if (balancingTestUI.isVisible()) {
				balancingTestUI.update(alpha);
			}
		}
	}

	@Override
	void onChangeLanguage() {
		if (gameUI instanceof EncounterUI) {
			((EncounterUI)gameUI).onChangeLanguage();
		}
	}

	@Override
	void updateCameraBounds() {
		// Before createSimulation, simulation is null and cameraBounds is left as it was.
		if (simulation != null) {
			simulation.currentMap.getVisualBounds(cameraBounds);
		}
	}

	public void render(float alpha) {
		if (!withGameplay) return;
		if (debug != null) {
			debug.render(alpha);
			if (aiDebugUI.isVisible()) {
				aiDebugUI.render();
			}
			if (balancingTestUI.isVisible()) {
				balancingTestUI.render();
			}
		}
	}

	@Override
	void updateTilePositions() {
		view.unproject(tmpUnproject, Gdx.input.getX(), Gdx.input.getY(), tmpUnprojectPlane);
		// MathUtils.floor rounds negative positions down, so a pointer 10 pixels left of the map
		// gives tile -1, which the clamp below turns into 0.
		int tileX = MathUtils.floor((tmpUnproject.x) / MapRenderer.TILE_WIDTH);
		int tileY = MathUtils.floor((tmpUnproject.y) / MapRenderer.TILE_HEIGHT);

		CollisionLayer layer = simulation.currentMap.getCollisionLayer();
		tileX = MathUtils.clamp(tileX, 0, layer.getWidth() - 1);
		tileY = MathUtils.clamp(tileY, 0, layer.getHeight() - 1);
		lastTileX = tileX;
		lastTileY = tileY;
		lastPointerX = MathUtils.floor(tmpUnproject.x);
		lastPointerY = MathUtils.floor(tmpUnproject.y);
	}
}
