/*
 * Runs the turn-based tactical combat layer. It keeps players, their parties and one Turn per
 * player, all indexed by player id, and cycles through them with moveToNextTurn. That method
 * queues a command sequence that resets points, resolves knocked-out units and selects the unit to
 * control. Each frame, act rebuilds collision and cover when they are flagged dirty, advances the
 * command timeline, checks for defeat or victory once the turn-start sequence has finished,
 * decides which units are drawn from sight data, and runs the current game event node. Players and
 * turns must be added before setCurrentMap, because map units reach their parties through the
 * turns list, and moveToNextTurn must run before act reads the current turn.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.MoveCameraToTileCommand;
import com.alrovel.pulp.gameplay.commands.entity.AddActionCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.ClearActionsCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.entity.SetAttributeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.WaitForCleanStateCommand;
import com.alrovel.pulp.gameplay.commands.teo.InitialiseTEOCommand;
import com.alrovel.pulp.gameplay.logic.AimTagManager;
import com.alrovel.pulp.gameplay.logic.AmbushManager;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.PinpointManager;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.area.AreaEffect;
import com.alrovel.pulp.gameplay.logic.buffs.BuffManager;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.AmbushedEffect;
import com.alrovel.pulp.gameplay.logic.teo.TEOManager;
import com.alrovel.pulp.gameplay.map.Map;
import com.alrovel.pulp.gameplay.map.layer.CollisionLayer;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.TiledManhattanDistance;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.GameObject;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Projectile;
import com.alrovel.pulp.gameplay.objects.attributes.ConditionalScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.pscript.PScriptParser;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.character.CharacterQuoteActor;
import com.alrovel.pulp.gameplay.utils.CameraPanner;
import com.alrovel.pulp.graphics.Graphics;

public class TacticalSimulation extends Simulation implements CommandActor {
    public enum TurnPhase { PlayerOne, PlayerTwo}
    /**
     * Chooses which side's opening turn is restricted: in Default and PlayerAmbushed, hostile AI
     * units get no action points on the initial turn; in EnemyAmbushed they act normally, and
     * PlayerAmbushed also gives the members of the party on turn number 1 an ambushed effect.
     */
    public enum CombatMode {Default, PlayerAmbushed, EnemyAmbushed}

    /**
     * Every entity passed through addEntity, from all parties; rebuildCover walks this list rather
     * than the parties.
     */
    private Array<Entity> entities = new Array<Entity>();
    /**
     * Indexed by player id, so list order is turn order, and the same index serves as the entity
     * type in addEntity and getParty.
     */
    private Array<Turn> turns = new Array<Turn>();
    private Array<Player> players = new Array<Player>();
    private Array<Party> parties = new Array<Party>();
    public Array<Player> humanPlayers = new Array<Player>();
    public Player currentHumanPlayer; //Save for when AI is taking their turn
    /**
     * Stays -1 until the first moveToNextTurn advances it to 0; getCurrentTurn before then would
     * ask for index -1.
     */
    private int currentTurnIndex = -1;
    /**
     * Counts every turn taken by any player, 1 for the first, and never wraps; turn number 1
     * drives the PlayerAmbushed setup.
     */
    private int currentTurnNumber = 0;

    private boolean isSetupTurn = false;

    /**
     * Replaced by each moveToNextTurn; act runs the win/loss check only once this sequence has
     * children and has finished.
     */
    private SequenceCommand turnBeginSequence;
    private Array<Projectile> projectiles = new Array<Projectile>();
    /**
     * Only grows, so the enemy-spotted quote fires at most once per enemy, even if it leaves sight
     * and returns.
     */
    private Array<Entity> previouslySpotted = new Array<Entity>();

    public Map currentMap;
    public AmbushManager ambushManager = new AmbushManager();
    public PinpointManager pinpointManager = new PinpointManager();
    public AimTagManager aimTagManager = new AimTagManager();
    public final SightManager sightManager;
    public BuffManager<Entity> buffManager = new BuffManager<Entity>();
    public TEOManager<PointOfInterest> poiManager = new TEOManager<PointOfInterest>();
    public TEOManager<AreaEffect> areaEffectManager = new TEOManager<AreaEffect>();
    public final PScriptParser pScriptParser;
    public Entity currentUnit; //Holds whichever unit should be the relevant one. Can differ from the one actually taking actions
    public Party currentParty;
    public CombatMode combatMode = CombatMode.Default;

    /**
     * Starts true so the first act builds the collision layer before anything reads it.
     */
    private boolean collisionNeedsRebuild = true;
    private boolean coverNeedsRebuild = true;

    /**
     * Once set, game event nodes stop running and elapsed-time counters freeze; nothing in this
     * class clears it again.
     */
    private boolean gameOver = false;

    public final TiledManhattanDistance heuristic = new TiledManhattanDistance();
    private Array<SimulationListener> listeners = new Array<SimulationListener>();
    public EncounterStats stats = new EncounterStats();
    public TacticalSimulation(GameScene scene) {
        super(scene);
        sightManager = new SightManager(scene);

        //Initialise PULP script parser and register callbacks
        pScriptParser = new PScriptParser(scene);
        // The signal delivers the id of the changed global variable, which is matched against each
        // conditional trigger's conditionId.
        pScriptParser.globalVariableChangedSignal.add(this::checkInteractiveObjectsTrigger);
    }

    public void refillUses(){
        // Each human party member's second item slot is refilled and then capped at the Supplies
        // attribute; with Supplies 2, a slot that could hold 5 uses ends with 2.
        // currentHumanPlayer must already be set.
        int maxSupplies = Queries.exploration.getPlayerData().getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Supplies);
        for(int i = 0 ; i < currentHumanPlayer.party.getMembers().size ; i++){
            ItemSlot slot = currentHumanPlayer.party.getMembers().get(i).slotTwo;
            slot.refillUses();
            slot.limitUses(maxSupplies);
        }
    }
    public void limitUses(){
        // Only caps uses at the Supplies value without refilling, so a slot already below that
        // count keeps its current uses.
        int maxSupplies = Queries.exploration.getPlayerData().getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Supplies);
        for(int i = 0 ; i < currentHumanPlayer.party.getMembers().size ; i++){
            ItemSlot slot = currentHumanPlayer.party.getMembers().get(i).slotTwo;
            slot.limitUses(maxSupplies);
        }
    }
    public void addTurn(Turn t) {
        // libGDX Array.insert shifts later elements and throws for an index past size, so turns
        // must be added in ascending player id with no gaps; parties uses the same index so the
        // two lists stay aligned.
        turns.insert(t.getOwner().playerId, t);
        parties.insert(t.getOwner().playerId, t.getOwner().party);
    }

    public void addPlayer(Player player) {
        // Same ordering rule as addTurn, while humanPlayers keeps plain addition order.
        players.insert(player.playerId, player);
        if(player.playerType == Player.PlayerType.Human) {
            humanPlayers.add(player);
        }
    }

    public void setCurrentMap(Map map) {
        currentMap = map;
        //Add entities from map to turns
        for(GameObject obj : map.getUnitsLayer().getObjects()) {
            // The cast expects the units layer to hold only entities, and entity.type must equal
            // the player id of a turn already added.
            Entity entity = (Entity) obj;
            addEntity(entity.type, entity);
        }
    }

    public void addEntity(int type, Entity entity) {
        entities.add(entity);
        // Party membership is looked up through the turn at index type, so addTurn for that player
        // must come first.
        turns.get(type).getOwner().party.addMember(entity);
    }

    public Party getParty(int type) {
        return turns.get(type).getOwner().party;
    }

    public Array<Entity> getEntities() {
        return entities;
    }

    public Array<Turn> getTurns() { return turns; }

    public void moveToNextTurn() {
        moveToNextTurn(false, false);
    }

    public void moveToNextTurn(boolean initialTurn, boolean isSetupTurn) {
        this.isSetupTurn = isSetupTurn;

        Turn oldTurn = null;
        // On the very first call there is no outgoing turn, so the outgoing-turn steps below are
        // skipped.
        if(currentTurnNumber > 0) {
            oldTurn = turns.get(currentTurnIndex);
        }

        // With two turns, the index goes from -1 to 0 on the first call, then 1, then wraps to 0,
        // while the turn number goes 1, 2, 3.
        currentTurnIndex++;
        if(currentTurnIndex == turns.size) {
            currentTurnIndex = 0; //Return to the beginning
        }

        currentTurnNumber++;

        final Turn currentTurn = turns.get(currentTurnIndex);
        final Party turnParty = currentTurn.getOwner().party;
        currentParty = turnParty;

        // Ambushes, pinpoints and expired aim tags belonging to the incoming player are cleared
        // before any of its units act.
        ambushManager.invalidateAmbushesFor(currentTurn.getOwner().playerId);
        pinpointManager.invalidatePinpointsFor(currentTurn.getOwner().playerId);
        aimTagManager.invalidateExpiredAimTagsFor(currentTurn.getOwner().playerId);
        sightManager.clearHistoricSight(currentTurn.getOwner().party);
        if(oldTurn != null) {
            // The outgoing party's sight is rebuilt at once rather than on the next frame.
            sightManager.queuePartySightUpdate(oldTurn.getOwner().party, SightManager.RebuildTiming.Now);
        }

        //Remove LastMove POI
        timeLine.clearMarker("LastMove");

        // The commands added below are only queued; state checks in this loop see values from
        // before the sequence runs, and the sequence has no actor.
        turnBeginSequence = new SequenceCommand(null);

        setGameEventNode(GameEventNodes.inAction);

        if (turnParty.getMembers().size > 0) {
            for (int i = 0; i < turnParty.getMembers().size; i++) {
                Entity entity = turnParty.getMembers().get(i);

                // With Endurance 3, a KO'd unit at KOCount 2 matches 3 - 1, so the camera pans to
                // it and its death commands are queued; at KOCount 1 it is only raised to 2.
                if (entity.state == Entity.EntityState.KO) {
                    int koCount = entity.getAttribute(Entity.EntityAttribute.KOCount);
                    if (koCount == entity.getAttribute(Entity.EntityAttribute.Endurance) - 1) {
                        //The unit will die from this KO, so we should animate it meaningfully. Post it to the queue
                       turnBeginSequence.addCommand(new MoveCameraToTileCommand(Queries.getTacticalSimulation().getGameScene().panner, entity.tileX, entity.tileY, 0.5f));
                       turnBeginSequence.addCommand(Queries.command.getDieCommandsForEntity(entity));
                        turnBeginSequence.addCommand(new DelayCommand(0.75f));
                    } else {
                        turnBeginSequence.addCommand(new AdjustAttributeCommand(entity, Entity.EntityAttribute.KOCount, 1));
                    }
                }

                if (entity.state == Entity.EntityState.Alive) {
                    //On the initial AI turn (unless the enemy is ambushed), AI units may move but get no actions
                    if (turnParty.player.playerType == Player.PlayerType.HostileAI  &&
                        initialTurn &&
                        (combatMode == CombatMode.Default || combatMode == CombatMode.PlayerAmbushed)){
                            // Reached only for hostile AI on the initial turn in Default or
                            // PlayerAmbushed mode: move points are refilled, actions cleared, a
                            // Neutral action added and action points set to 0, so the units may
                            // move but cannot act.
                            turnBeginSequence.addCommand(new SetAttributeCommand(entity, Entity.EntityAttribute.CurrentMovePoints, entity.getAttribute(Entity.EntityAttribute.MovePoints)));
                            turnBeginSequence.addCommand(new ClearActionsCommand(entity));
                        turnBeginSequence.addCommand(new AddActionCommand(entity, Entity.ActionType.Neutral));
                            turnBeginSequence.addCommand(new SetAttributeCommand(entity, Entity.EntityAttribute.CurrentActionPoints, 0));
                    }
                    else {
                        // Normal start of turn: action and move points are restored to their
                        // maximums and the previous actions cleared.
                        turnBeginSequence.addCommand(new SetAttributeCommand(entity, Entity.EntityAttribute.CurrentActionPoints, entity.getAttribute(Entity.EntityAttribute.ActionPoints)));
                        turnBeginSequence.addCommand(new SetAttributeCommand(entity, Entity.EntityAttribute.CurrentMovePoints, entity.getAttribute(Entity.EntityAttribute.MovePoints)));
                        turnBeginSequence.addCommand(new ClearActionsCommand(entity));
                    }
                }

                // Applies to whichever party takes turn number 1, checking no entity state, and
                // ties the ambushed effect to this turn with a value of 1 through the buff
                // manager.
                if(combatMode == CombatMode.PlayerAmbushed && currentTurnNumber == 1){
                    turnBeginSequence.addCommand(new AddActionCommand(entity, Entity.ActionType.Neutral));
                    turnBeginSequence.addCommand(new InitialiseTEOCommand(new AmbushedEffect(entity, currentTurn, 1), buffManager));
                }

                if (turnBeginSequence.getChildren().size == 0) {
                }
            }
        }

        //It's more expensive to update every turn, but it's worth doing because without it, sight for next turn
        //does not get initialised until the horse has left the gate, often resulting in a unit seeing behind them
        //for one frame at the beginning of someone else's turn.
        sightManager.queuePartySightUpdate(turnParty, SightManager.RebuildTiming.Now);

        if(currentTurn.getOwner().playerType == Player.PlayerType.Human) {
            currentHumanPlayer = currentTurn.getOwner();
            // stats.turns counts only human turns, and currentHumanPlayer keeps the last human
            // owner while AI turns run.
            stats.turns++;
        }

        if(currentTurn.getOwner().playerType == Player.PlayerType.HostileAI) {
            for(int i = 0 ; i < turnParty.getMembers().size ; i++) {
                Entity entity = turnParty.getMembers().get(i);
                // NewTurn memories expire for the incoming AI party and for the global AI memory;
                // EndOfTurn memories expire for the outgoing AI party below.
                entity.memory.expire(Memory.MemoryExpiry.NewTurn);
            }
            scene.ai.globalMemory.expire(Memory.MemoryExpiry.NewTurn);
        }

        if(oldTurn != null && oldTurn.getOwner().playerType == Player.PlayerType.HostileAI) {
            for(int i = 0 ; i < oldTurn.getOwner().party.getMembers().size ; i++) {
                Entity entity = oldTurn.getOwner().party.getMembers().get(i);
                entity.memory.expire(Memory.MemoryExpiry.EndOfTurn);
            }
            scene.ai.globalMemory.expire(Memory.MemoryExpiry.EndOfTurn);
            sightManager.clearOldLastTurnSightings(oldTurn.getOwner().party);
        }

        buffManager.notifyOfNewTurn(currentTurn);
        poiManager.notifyOfNewTurn(currentTurn);
        areaEffectManager.notifyOfNewTurn(currentTurn);

        //We set the current entity of the new party
        if(currentTurn.getOwner().playerType == Player.PlayerType.Human) {
            // The current selection is kept if that unit is still alive; otherwise the first alive
            // member in party order is chosen.
            if(turnParty.currentEntity == null || turnParty.currentEntity.state != Entity.EntityState.Alive) {
                Entity newEntity = null;
                for (int i = 0; i < turnParty.getMembers().size; i++) {
                    Entity entity = turnParty.getMembers().get(i);
                    if (entity.state == Entity.EntityState.Alive) {
                        newEntity = entity;
                        break;
                    }
                }
                turnBeginSequence.addCommand(new SelectEntityCommand(GameData.simulation, turnParty, newEntity)); //This is fine if there's no one: it just sets it to null
            }
        }else{
            // AI parties always start their turn with no selected entity.
            turnBeginSequence.addCommand(new SelectEntityCommand(GameData.simulation, turnParty, null));
        }
        // Queued after the selection so the turn's own node starts with the chosen unit in place.
        turnBeginSequence.addCommand(new ChangeGameEventNodeCommand(GameData.simulation, currentTurn.getSelectedNode())); //Using the current turn node
        if(currentTurn.getOwner().playerType == Player.PlayerType.Human) {
            turnBeginSequence.addCommand(new RunnableCommand(() -> {
                // Runs when the sequence reaches it, not now, and moves the camera only if a
                // position was stored for this player.
                Vector2 storedPosition = scene.panner.getStoredPosition(turnParty.player.playerId);
                if (storedPosition != null) {
                    scene.panner.moveTo(storedPosition.x, storedPosition.y, CameraPanner.defaultMovementFollow);
                }
            }));
        }

        enqueueCommand(turnBeginSequence);

        // These UI overlays are cleared immediately, before the queued sequence starts to play.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        scene.gameUI.clearInfoTexts();
        scene.gameUI.clearPath();
    }

    public void addToTurnBeginSequence(Command command) {
        // Before the first turn there is no sequence and the command is dropped.
        if(turnBeginSequence != null) {
            turnBeginSequence.addCommand(command);
        }
    }

    @Override
    public void act(float delta) {
        // Input and update events are cleared at the end of act, so each collected event lasts one
        // frame.
        updateEventCollector.addEvent(delta);

        if(collisionNeedsRebuild) {
            rebuildCollision();
        }
        // Collision is rebuilt before the sight manager is told about the new frame, and cover
        // after it.
        sightManager.notifyForRebuild(SightManager.RebuildTiming.NewFrame);

        if(coverNeedsRebuild) {
            rebuildCover();
        }

        timeLine.act(delta);

        //Check Game Over once the turn begin sequence has finished
        if (turnBeginSequence != null && turnBeginSequence.getChildren().size > 0 && turnBeginSequence.isFinished()) {
            // Checking only after the turn-begin sequence finishes lets queued deaths play out
            // before defeat or victory is decided.
            checkEntityState();
        }

        checkCoverState();

        checkEntitySight();

        if(gameEventNode != null && !blockGameEvents && !gameOver) {
            // The node is reset and run from the top every frame, unless events are blocked or the
            // game is over.
            gameEventNode.reset();
            gameEventNode.run(null);
        }

        if(!gameOver) {
            //We use the gameOver flag to signal that the time of the game should be halted
            stats.elapsedTime += delta;
            // Both the encounter stats and the save slot's adventure time accumulate the same
            // delta.
            PulpHero.currentSaveSlot.getAdventureStats().timeTaken += delta;
        }

        inputEventCollector.clear();
        updateEventCollector.clear();
    }

    public void setCollisionDirty() {
        collisionNeedsRebuild = true;
    }
    public void setCoverDirty() {
        coverNeedsRebuild = true;
    }

    private void rebuildCollision() {
        // Cleared first, so a setCollisionDirty raised during the rebuild triggers another rebuild
        // next frame.
        collisionNeedsRebuild = false;

        currentMap.resetCollisionLayer();
        //We add the collision for every party, and flag their type
        for(int i = 0 ; i < players.size ; i++) {
            Party party = players.get(i).party;
            CollisionLayer layer = currentMap.getCollisionLayer();
            for(Entity entity : party.getMembers()) {
                // Only Dead units are skipped; KO'd units still occupy their tiles. Human-owned
                // units mark FRIENDLY, every other player type ENEMY.
                if(entity.state == Entity.EntityState.Dead) {
                    continue;
                }
                if(party.player.playerType == Player.PlayerType.Human) {
                    layer.setCollision(entity.tileX, entity.tileY, CollisionNode.FRIENDLY);
                }else {
                    layer.setCollision(entity.tileX, entity.tileY, CollisionNode.ENEMY);
                }
            }

            //Now we add in the glue connections
            layer.rebuildConnections();
        }
    }

    private void checkEntityState() {
        // Called every frame once the turn-begin sequence is done, so this flag and the
        // AllEnemiesKilled check make each outcome fire only once.
        if(gameOver) {
            return;
        }
        Party party = Queries.simulation.getHumanParty();
        int aliveMembers = Queries.simulation.getNumberOfNonDeadMembers(party);
        // Defeat is checked first, so if both sides are empty in the same frame the player loses.
        if(aliveMembers == 0) {
            gameOver = true;
            for(int i = 0 ; i < party.getMembers().size ; i++) {
                Entity entity = party.getMembers().get(i);
                entity.state = Entity.EntityState.Dead;
            }
            // The level change is queued only outside event scenes and when no startup level path
            // is set; otherwise play simply halts on the gameOver flag.
            if (!scene.isEventScene && PulpHero.startupLevelPath == null) {
                GameEventNodes.finishedNode.set(ChangeLevelEvent.Type.TeamDiedInCombat);

                PulpHero.musicManager.fadeOutBattleTrack(3f);

                Queries.getTacticalSimulation().enqueueCommand(new SequenceCommand(null,
                        new DelayCommand(3f),
                        new ChangeGameEventNodeCommand(Queries.getTacticalSimulation(), GameEventNodes.finishedNode)));
            }
            return;
        }

        // The variable may be unset, hence the null check; once it is true, the enemy count is no
        // longer checked.
        if(PScriptParser.GameplayVariables.AllEnemiesKilled.get(Boolean.class) != null && PScriptParser.GameplayVariables.AllEnemiesKilled.get(Boolean.class)){
            return;
        }
        party = Queries.simulation.getAIParty();
        aliveMembers = Queries.simulation.getNumberOfNonDeadMembers(party);
        if(aliveMembers == 0) {
            PulpHero.log.info("All enemies have been killed.");
            // Set before the sequence is queued, so later frames return at the check above instead
            // of queueing it again.
            pScriptParser.setGlobalVariable(PScriptParser.GameplayVariables.AllEnemiesKilled.getId(), true);

            SequenceCommand sequenceCommand = new SequenceCommand(null);

            sequenceCommand.addCommand(new DelayCommand(3.0f)); //Wait a couple of seconds to let everything finish

            if(!scene.isEventScene && PulpHero.startupLevelPath == null) {
                GameEventNodes.finishedNode.set(ChangeLevelEvent.Type.ReturnFromCombat);

                PulpHero.musicManager.fadeOutBattleTrack(3f);
                sequenceCommand.addCommand(new ChangeGameEventNodeCommand(Queries.getTacticalSimulation(), GameEventNodes.finishedNode));
            }
            enqueueCommand(sequenceCommand);
        }
    }

    private void checkInteractiveObjectsTrigger(Signal<String> signal, String condition) {
        // The variable signal can fire before any map is set.
        if(currentMap == null)
            return;

        Array<InteractiveGameObject> triggerObjects = currentMap.getConditionalTriggerObjects();
        for(int i = 0 ; i < triggerObjects.size ; i++) {
            InteractiveGameObject object = triggerObjects.get(i);
            ConditionalScriptTriggerAttribute attribute = object.getContainer().getAttribute(ConditionalScriptTriggerAttribute.class);
            if(attribute != null && object.isActive() && attribute.conditionId.equals(condition)) {
                // The condition variable is read as a Boolean; when it is false, nothing is queued
                // for this object.
                boolean checkCondition = (Boolean) pScriptParser.getGlobalVariable(attribute.conditionId);
                if(checkCondition) {
                    //Add to time marker and send command to simulation
                    SequenceCommand sequenceCommand = new SequenceCommand(this);
                    SequenceCommand scriptCommand = pScriptParser.parse(object, attribute.script);

                    // The script waits for a clean state, then runs with the simulation blocked
                    // and unblocks it afterwards, so game event nodes do not run mid-script.
                    sequenceCommand.addCommand(new WaitForCleanStateCommand()); //We need to wait for the state to be clean before initiating another command
                    sequenceCommand.addCommand(new BlockSimulationCommand(this));
                        sequenceCommand.addCommand(scriptCommand);
                    sequenceCommand.addCommand(new UnblockSimulationCommand(this));

                    // Goes straight onto the timeline with this simulation as the sequence's
                    // actor.
                    timeLine.enqueueCommand(sequenceCommand);
                }
            }
        }
    }

    /**
     * In Event turn mode every unit on both sides is shown; otherwise friendlies are always shown
     * and enemies only through the party's and the selected unit's sight. currentHumanPlayer must
     * be set.
     */
    private void checkEntitySight() {
        //We reveal player units, or units in sight if it's the player's turn
        if(getCurrentTurn().getTurnMode() == Turn.TurnMode.Event) {
            //If the mode is event, all units should be made visible
            Array<Entity> friendlies = currentHumanPlayer.party.getMembers();
            checkEntitySight(friendlies, true);
            Array<Entity> enemies = Queries.simulation.getOpposingParty(currentHumanPlayer.party).getMembers();
            checkEntitySight(enemies, true);
        }
        else {
            Array<Entity> friendlies = currentHumanPlayer.party.getMembers();
            checkEntitySight(friendlies, true);
            //Now the enemies are the ones that matter
            Array<Entity> enemies = Queries.simulation.getOpposingParty(currentHumanPlayer.party).getMembers();
            // Historic party sight covers what the human party has seen this turn, while
            // entitySight covers only the currently selected unit.
            Array<Entity> visibleByPlayer = sightManager.getHistoricSightFiltered(currentHumanPlayer.party);
            Array<Entity> entitySight = sightManager.getEntitySight(currentHumanPlayer.party.currentEntity);
            checkEntitySight(enemies, visibleByPlayer, entitySight);
        }
    }

    private void checkEntitySight(Array<Entity> entities, boolean shouldBeVisible) {
        for(Entity entity : entities) {
            // Units in the Unassigned and UnassignedKO states are left untouched by both sight
            // methods.
            if(entity.state != Entity.EntityState.Unassigned && entity.state != Entity.EntityState.UnassignedKO) {
                entity.setUnitAnimationEnabled(shouldBeVisible);
            }
        }
    }

    private void checkEntitySight(Array<Entity> entities, Array<Entity> partySight, Array<Entity> entitySight) {
        // Enemies are hidden, then shown again if the selected unit or the party can see them.
        // Going from 1 visible before to 2 after, with the new one absent from previouslySpotted,
        // raises the quote.
        int previouslySeenNumber = 0;
        int newCount = 0;
        for(Entity entity : entities) {
            if(entity.isUnitAnimationEnabled()) {
                previouslySeenNumber++;
            }
            //Guilty until innocent
            entity.setUnitAnimationEnabled(false);
        }

        //If this is the human player's turn, show the units in the selected entity's sight first
        if(entitySight != null && Queries.simulation.getCurrentParty().player.playerType == Player.PlayerType.Human) {
            for (Entity entity : entitySight) {
                if(entity.state != Entity.EntityState.Unassigned && entity.state != Entity.EntityState.UnassignedKO) {
                    entity.setUnitAnimationEnabled(true);
                }
            }
        }

        //Then apply visibility to the party's sight
        for(Entity entity : partySight) {
            //Those in the selected entity's sight were handled above
            if(entitySight != null && Queries.simulation.getCurrentParty().player.playerType == Player.PlayerType.Human && entitySight.contains(entity, true)){
                continue;
            }
            //Avoid unnecessarily showing/hiding actors
            if(entity.state == Entity.EntityState.Unassigned || entity.state == Entity.EntityState.UnassignedKO) {
                continue;
            }
            entity.setUnitAnimationEnabled(true);
        }

        for(Entity entity : entities) {
            if(entity.isUnitAnimationEnabled()) {
                newCount++;
            }
        }
        // The count only gates the search; the quote also needs an enemy never spotted before and
        // a current unit.
        if(newCount > previouslySeenNumber && Queries.simulation.getCurrentParty().player.playerType == Player.PlayerType.Human) {
            Entity current = Queries.simulation.getCurrentUnit();
            boolean newEnemySpotted = false;
            for(Entity entity : entities) {
                if(entity.isUnitAnimationEnabled()){
                   if(!previouslySpotted.contains(entity, true)) {
                       newEnemySpotted = true;
                       previouslySpotted.add(entity);
                   }
                }
            }
            if(current != null && newEnemySpotted) {
                //Before we pop up, check that the relevant node isn't a cinematic/etc
                GameEventNode currentNode = getGameEventNode();
                // Returning here skips the quote, but these enemies were already added to
                // previouslySpotted, so they will not raise it later either.
                if(currentNode == GameEventNodes.dropZone || currentNode == GameEventNodes.aiEntryPoint) {
                    return;
                }

                CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, current, CharacterQuoteActor.CharacterQuoteType.EnemySpotted);
            }
        }
    }

    private void checkCoverState()
    {
        // Destroyed cover is removed from the map and collision marked dirty, so the next frame's
        // rebuild frees the tile.
        Array<GameObject> objects = currentMap.getCoverLayer().getObjects();
        for(int i = 0 ; i < objects.size ; i++) {
            Cover cover = (Cover)objects.get(i);
            if(cover.state == Cover.CoverState.Destroyed) {
                currentMap.removeHalfCover(cover);
                // The index is stepped back so the next pass reads the same position again after
                // the removal.
                i--;
                setCollisionDirty();
            }
        }
    }

    private void rebuildCover() {
        // Dead entities keep their last cover state, since they are skipped below.
        coverNeedsRebuild = false;
        for(Entity entity : entities) {
            if(entity.state == Entity.EntityState.Dead) {
                continue;
            }
            Entity.CoverState coverState = Queries.simulation.getCoverStateForEntity(entity);
            entity.coverState = coverState;
        }
    }

    public void addProjectile(Projectile projectile) {
        projectiles.add(projectile);
    }

    public Array<Projectile> getProjectiles() {
        return projectiles;
    }

    public Array<Party> getParties() {
        return parties;
    }

    public Turn getCurrentTurn() {
        // Valid only after the first moveToNextTurn has moved the index off -1.
        return turns.get(currentTurnIndex);
    }
    public int getCurrentTurnNumber() {
        return currentTurnNumber;
    }

    /**
     * Each moveToNextTurn overwrites this value with its own argument.
     */
    public void setIsSetupTurn(boolean isSetupTurn){ this.isSetupTurn = isSetupTurn; }
    public boolean isSetupTurn() {
        return isSetupTurn;
    }
}
