/*
 * Builds and queues the command sequence that takes the player to the node at the last recorded
 * position. On foot, each party member able to act takes random health damage rolled from their
 * Endurance balancing, and any deaths are queued. If the whole party dies, the sequence holds the
 * foot damage, the move and the day-time change, and is then handed to the scene's team-died
 * handling. Otherwise a Dynamic node draws its event from the exploration AI, and the event scene
 * starts loading in the background. The queue then clears the old neighbours, spends fuel when
 * travelling by jeep, moves the player, updates the current node, saves and counts the trip. The
 * finished sequence is enqueued and also stored on the travelling event node.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.actions;

import com.badlogic.gdx.utils.Array;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.game.scene.events.EventSceneEvent;
import com.alrovel.pulp.gameplay.ExplorationEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustPlayerAttributeCommand;
import com.alrovel.pulp.gameplay.commands.meta.ChangeCurrentNodeCommand;
import com.alrovel.pulp.gameplay.commands.meta.ChangeDayTimeCommand;
import com.alrovel.pulp.gameplay.commands.meta.ClearNeighbouringNodesCommand;
import com.alrovel.pulp.gameplay.commands.meta.MovePlayerToCommand;
import com.alrovel.pulp.gameplay.commands.meta.ShowNeighbouringNodesCommand;
import com.alrovel.pulp.gameplay.data.FootTravelBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MoveToNodeAction extends Node
{
    /**
     * Most effects are queued as commands rather than applied at once; the AI calls, the event
     * setup on the node and the scene load signal happen directly during this call.
     */
    @Override
    public NodeStatus run (GameEvent event)
    {
        ExplorationNode node = Queries.exploration.getNodeAtLastPosition();
        ExplorationPlayer player = Queries.exploration.getPlayer();
        ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
        // sequenceCommand holds the whole trip; footSequence collects the foot damage and is added
        // to it only if it received any commands.
        SequenceCommand sequenceCommand = new SequenceCommand<>(null);
        SequenceCommand footSequence = new SequenceCommand<>(null);
        // Switches the simulation to the travelling event node straight away, before any queued
        // command runs.
        Queries.getExplorationSimulation().setGameEventNode(ExplorationEventNodes.travelling);

        // Handle on foot travel
        boolean addGameStateCheck = false;
        boolean killsTeam = false;
        if (Queries.exploration.getPlayerTravelMode() == ExplorationPlayerAnimation.TravelMode.Foot)
        {
            Party party = Queries.exploration.getPlayer().party;
            // Chooses one party index whose hit sound plays, so at most one hit sound is heard
            // even when several members are hurt.
            int playSfxIndex = PulpHero.volatileRandom.nextInt(0, party.getMembers().size-1);
            int killedCount = 0;

            for (int i = 0; i < party.getMembers().size; ++i)
            {
                Entity entity = party.getMembers().get(i);
                // Only members in these three states take travel damage or can die from it; the
                // others are skipped but still count toward the party size used for killsTeam.
                if (entity.state == Entity.EntityState.Alive || entity.state == Entity.EntityState.Unassigned
                        || entity.state == Entity.EntityState.Assigning)
                {
                    FootTravelBalancing.FootTravelPair balancing = PulpHero.footTravelBalancing.getBalancingForEndurance(entity.getAttribute(Entity.EntityAttribute.Endurance));
                    int travelDamage = PulpHero.volatileRandom.nextInt(balancing.healthPenaltyMin, balancing.healthPenaltyMax);
                    // Damage is capped at current health, so health never goes below zero; for
                    // example, health 4 and a roll of 7 give travelDamage 4 and finalDamage -4.
                    travelDamage = Math.min(entity.getAttribute(Entity.EntityAttribute.CurrentHealth), travelDamage);
                    int finalDamage = -travelDamage;
                    footSequence.addCommand(new AdjustAttributeCommand(entity, Entity.EntityAttribute.CurrentHealth, finalDamage));
                    // finalDamage is a separate variable that is never reassigned, so the lambda
                    // can capture it and show the same negative number later.
                    footSequence.addCommand(new RunnableCommand(() -> PulpHero.context.explorationScene.explorationUI.showDamageForEntity(finalDamage, entity)));
                    if (i == playSfxIndex)
                    {
                        footSequence.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(entity.soundSetId, "Hit")));
                    }

                    // The adjustment above is only added to footSequence, so the check subtracts
                    // the damage itself; in the example, 4 - 4 = 0 queues the entity's die
                    // commands.
                    if (entity.getAttribute(Entity.EntityAttribute.CurrentHealth) - travelDamage <= 0)
                    {
                        footSequence.addCommand(Queries.command.getExplorationDieCommandsForEntity(entity));
                        ++killedCount;
                    }
                }
            }

            // The team counts as killed only when the number of deaths queued here equals the
            // party size.
            killsTeam = killedCount == party.getMembers().size;
        }

        if (killsTeam)
        {
            if (footSequence.getChildren().size > 0)
            {
                sequenceCommand.addCommand(footSequence);
            }

            // Even with the party dead, the player still moves to the node and the day time
            // advances; this branch sets up no event and queues no save.
            sequenceCommand.addCommand(new ParallelCommand<>(null,
                new MovePlayerToCommand(player, node),
                new ChangeDayTimeCommand(Queries.getExplorationSimulation().time, 2f, Queries.getExplorationSimulation().time.getProgressAmount(), false)));

            // Hands the sequence to the scene to be filled with its team-died steps before it is
            // enqueued below.
            PulpHero.context.explorationScene.fillWithTeamDiedSequence(sequenceCommand);
        }
        else
        {
            // Setup the event
            if (node.getExplorationNodeType() == ExplorationNode.ExplorationNodeType.Dynamic)
            {
                // A Dynamic node has no fixed event, so it takes the AI's next one.
                ExplorationEvent explorationEvent = Queries.getExplorationSimulation().explorationAI.getNextEvent();

                // Get a NoJeep alternative if we are travelling on foot
                if (Queries.exploration.getPlayerTravelMode() == ExplorationPlayerAnimation.TravelMode.Foot
                        && !explorationEvent.flags.contains(EventsGroupingEntry.EventFlag.NoJeep, false))
                {
                    // Builds the foot variant id by inserting NoJeep before the last two
                    // characters, e.g. "Camp07" becomes "CampNoJeep07"; the id must be at least
                    // two characters long.
                    String alternativeId = explorationEvent.eventId.substring(0, explorationEvent.eventId.length() - 2);
                    String number = explorationEvent.eventId.substring(explorationEvent.eventId.length() - 2, explorationEvent.eventId.length());
                    alternativeId += "NoJeep" + number;
                    ExplorationEvent alternative = ExplorationEvents.findEvent(alternativeId);
                    if (alternative != null)
                    {
                        explorationEvent = alternative;
                    }
                    else
                    {
                        // When no such variant exists, the AI supplies its own alternative
                        // instead.
                        explorationEvent = Queries.getExplorationSimulation().explorationAI.getJeepAlternative();
                    }

                    PulpHero.log.info("--------> Using a NoJeep alternative event: {}", explorationEvent.eventId);
                }

                // Seeding from the event's two seed values makes the setup rolls come out the same
                // way for the same event.
                PulpHero.volatileRandom.seed(explorationEvent.eventSeed[0], explorationEvent.eventSeed[1]);
                Queries.exploration.setupEvent(explorationEvent, node.getSector(), PulpHero.volatileRandom, PulpHero.currentAdventure);
                node.setEvent(explorationEvent);
                // Marking the node Predetermined keeps this event on it, so a later trip here
                // takes the else branch and draws no new event.
                node.setExplorationNodeType(ExplorationNode.ExplorationNodeType.Predetermined);
            }
            else
            {
                // Return next event to the AI, the node already has its event
                Queries.getExplorationSimulation().explorationAI.returnNextEvent();
            }

            if (footSequence.getChildren().size > 0)
            {
                sequenceCommand.addCommand(footSequence);
            }

            // Event
            if (node.getEvent() != null)
            {
                // A visited node that cannot be revisited gets no event scene; the trip instead
                // ends with a game state check.
                if (node.isVisited() && !node.canBeRevisited())
                {
                    addGameStateCheck = true;
                }
                else
                {
                    String formationId = null;
                    Queries.getExplorationSimulation().explorationAI.reportEvent(node.getEvent());

                    // Find formation id, will need it to load the next event scene
                    Array<EventNode> nodes = node.getEvent().eventTree.findEventNodesOfType(EncounterNode.class);
                    if (nodes.size > 0)
                    {
                        // Only the first encounter found in the tree supplies the formation;
                        // without one, formationId stays null.
                        EncounterNode encounterNode = (EncounterNode) nodes.first();
                        formationId = encounterNode.formationId;
                    }

                    // Start loading event scene while the rest of the travel sequence plays
                    startLoadEventScene(node, formationId);
                }
            }

            // Queued before ChangeCurrentNodeCommand, so it clears the neighbours of the node
            // being left.
            sequenceCommand.addCommand(new ClearNeighbouringNodesCommand(player.currentNode));

            // Spend travel fuel if we are travelling by jeep
            if (Queries.exploration.getPlayerTravelMode() == ExplorationPlayerAnimation.TravelMode.Jeep)
            {
                sequenceCommand.addCommand(new AdjustPlayerAttributeCommand(playerData, ExplorationPlayer.PlayerAttribute.Fuel, -1));
                // Fuel used is added to the adventure stats when this command runs, not now.
                sequenceCommand.addCommand(new RunnableCommand(() -> PulpHero.currentSaveSlot.getAdventureStats().fuelUsed += 1));

            }
            sequenceCommand.addCommand(Queries.command.getKOUpdateSequenceForPlayer());
            sequenceCommand.addCommand(new ParallelCommand<>(null,
                new MovePlayerToCommand(player, node),
                new ChangeDayTimeCommand(Queries.getExplorationSimulation().time, 2f, Queries.getExplorationSimulation().time.getProgressAmount(), false)));
            // The current node changes only after the parallel move and day-time step.
            sequenceCommand.addCommand(new ChangeCurrentNodeCommand(player, node));
            sequenceCommand.addCommand(new ShowNeighbouringNodesCommand(node));
            // Saves the full exploration state once the player is on the new node.
            sequenceCommand.addCommand(new RunnableCommand(() -> PulpHero.currentSaveSlot.storeFullExplorationState(Queries.getExplorationSimulation(), false, false, true)));
            sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.TravelledNodesCount, 1));

            if (addGameStateCheck)
            {
                // Queued last so that the state check sees the completed move.
                sequenceCommand.addCommand(new RunnableCommand(() -> PulpHero.context.explorationScene.checkExplorationGameState()));
            }
        }

        Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
        // Stored on the travelling node so other tree nodes can reach the running sequence;
        // ShowEventWindowAction sets it back to null.
        ExplorationEventNodes.travelling.travellingSequence = sequenceCommand;
        return success();
    }

    /**
     * Signals a deferred EventSceneEvent of type Load carrying the node's start generator, the
     * event seed and the formation id, which may be null; it needs node.getEvent() to be non-null.
     */
    private void startLoadEventScene (ExplorationNode node, String formationId)
    {
        PulpHero.events.signal((event) ->
        {
            event.type = EventSceneEvent.Type.Load;
            event.generator = node.getStartNodeGenerator();
            event.seed = node.getEvent().eventSeed;
            event.formationId = formationId;
        }, EventSceneEvent.class, EventHandler.SignalMode.DEFERRED);
    }
}
