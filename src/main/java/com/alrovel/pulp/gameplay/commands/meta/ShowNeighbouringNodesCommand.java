/*
 * Uncovers every neighbour of a node, marks unvisited ones Reachable, and may place a merchant,
 * recruiter or resting place on one Dynamic neighbour. execute first collects the Dynamic
 * neighbours, asks the exploration AI for its next event and, for those three types, seeds the
 * volatile random from the event, picks one of them, sets up the event there and makes it
 * Predetermined. It then sets states and type icons and refreshes the neighbour tokens. The
 * command wrapper runs execute once; reverse only hides the neighbours again.
 */
package com.alrovel.pulp.gameplay.commands.meta;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.ExplorationUI;

public class ShowNeighbouringNodesCommand extends Command<ExplorationNode> {

    private boolean completed;

    public ShowNeighbouringNodesCommand(ExplorationNode actor) {
        super(ExplorationNode.class);
        setActor(actor);
    }

    public static void execute(ExplorationNode actor) {
        ExplorationUI ui = PulpHero.context.explorationScene.explorationUI;
        // Collected before any node changes, since the placement step below turns the chosen node
        // Predetermined.
        Array<ExplorationNode> dynamicConnections = new Array<>();

        for(int i = 0; i < actor.getConnectedNodes().size; ++i) {
            ExplorationNode node = actor.getConnectedNodes().get(i);
            if(node.getExplorationNodeType() == ExplorationNode.ExplorationNodeType.Dynamic) {
                dynamicConnections.add(node);
            }
        }

        // a merchant, recruiter or resting place gets placed on one of the dynamic neighbours
        if(dynamicConnections.size > 0) {
            // The AI is asked only when at least one Dynamic neighbour exists; events of other
            // types are not placed here.
            ExplorationEvent event = Queries.getExplorationSimulation().explorationAI.decideNextEvent();
            if(event.eventType == ExplorationEvent.ExplorationEventType.Merchant || event.eventType == ExplorationEvent.ExplorationEventType.Recruiter
            || event.eventType == ExplorationEvent.ExplorationEventType.RestingPlace
            ) {
                // Seeding from the event's two seed values makes the node choice and event setup
                // repeat for the same event seed.
                PulpHero.volatileRandom.seed(event.eventSeed[0], event.eventSeed[1]);
                ExplorationNode node = dynamicConnections.get(PulpHero.volatileRandom.nextInt(0, dynamicConnections.size - 1));
                Queries.exploration.setupEvent(event, node.getSector(), PulpHero.volatileRandom, PulpHero.currentAdventure);
                node.setEvent(event);
                node.setExplorationNodeType(ExplorationNode.ExplorationNodeType.Predetermined);
                // The AI is asked again after placing the event; the result of this second call is
                // not kept.
                Queries.getExplorationSimulation().explorationAI.decideNextEvent();
            }
        }

        for(int i = 0; i < actor.getConnectedNodes().size; ++i) {
            ExplorationNode node = actor.getConnectedNodes().get(i);
            // Every neighbour is uncovered, including the Current node and visited ones.
            node.setUncovered(true);
            node.uncoverSprites();

            if(node.getState() != ExplorationNode.ExplorationNodeState.Current) {
                if(node.isVisited()) {
                    node.setState(ExplorationNode.ExplorationNodeState.Visited);
                } else {
                    node.setState(ExplorationNode.ExplorationNodeState.Reachable);
                }
            }

            // Icons go only on nodes that can still be entered, unvisited or revisitable, and not
            // on Dynamic nodes or Encounter events; a node made Predetermined above now qualifies,
            // since it is no longer Dynamic.
            if (!(node.isVisited()) || node.canBeRevisited()) {
                if(node.getExplorationNodeType() != ExplorationNode.ExplorationNodeType.Dynamic && node.getExplorationEventType() != ExplorationEvent.ExplorationEventType.Encounter) {
                    ui.setNodeTypeIcon(node);
                }
            }
        }

        ui.updateAllNeighbourNodeTokens(actor);
    }

    @Override
    protected void act(float deltaTime) {
        if(completed) return;
        completed = true;

        execute(actor);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        for(int i = 0; i < actor.getConnectedNodes().size; ++i) {
            ExplorationNode node = actor.getConnectedNodes().get(i);
            // Only the uncovered flag is rolled back; states, icons and any placed event stay as
            // execute left them.
            node.setUncovered(false);
        }

        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "UNCOVER-NEIGHBOURS";
    }
}
