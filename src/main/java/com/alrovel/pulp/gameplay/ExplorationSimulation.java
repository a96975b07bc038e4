/*
 * Builds an exploration run from generator output and advances it each frame. The constructor
 * creates the map, player, time and AI, fills them from the output and places the player on the
 * first node. Each act call records the frame's delta as an update event, advances the timeline,
 * runs the current game event node, animates the player, mirrors the time into a shared global and
 * then clears both event collectors.
 */
package com.alrovel.pulp.gameplay;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationAI;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationMap;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;

public class ExplorationSimulation extends Simulation {
    public final ExplorationMap map;
    public final ExplorationPlayer player;
    public final ExplorationTime time;
    public final ExplorationAI explorationAI;

    public boolean finished = false;

    public ExplorationSimulation(ExplorationGeneratorOutput output) {
        super(null);

        map = new ExplorationMap();
        player = new ExplorationPlayer(output.player);
        time = new ExplorationTime(PulpHero.currentAdventure.time, output.time);
        // The global copy is updated immediately, before the first act call.
        time.copyTo(PulpHero.currentExplorationTime);

        player.party = Party.create(output.party);
        map.addNodes(output.nodes);
        player.currentNode = output.firstNode;
        player.animation.setToNode(output.firstNode);

        map.setOutOfFuelEvent(output.outOfFuelEvent);
        map.setTeamDiedEvent(output.teamDiedEvent);
        map.setHelpNeededEvent(output.helpNeededEvent);
        map.setHelpDiedEvent(output.helpDiedEvent);
        map.setTeamDiedDogEvent(output.teamDiedDogEvent);
        map.setRescueNeededEvent(output.rescueNeededEvent);

        explorationAI = new ExplorationAI();
        // Seeds the AI with the first node's event as its previous event.
        explorationAI.setPreviousEvent(output.firstNode.getEvent());

        for (ExplorationEvent event : output.dynamicEventsList) {
            explorationAI.addEvent(event);
        }
        explorationAI.addJeepBackupList(output.jeepBackupList);
        explorationAI.addUsedEvents(output.usedEventsList);
        explorationAI.setCurrentRiskQuotient(output.currenRistkQuotient);
        explorationAI.setRiskQuotientHistory(output.riskQuotientHistory);
    }

    @Override
    public void act(float deltaTime) {
        updateEventCollector.addEvent(deltaTime);
        timeLine.act(deltaTime);

        if (gameEventNode != null && !blockGameEvents) {
            // Reset before each run so that the node tree is evaluated afresh every frame while
            // game events are not blocked.
            gameEventNode.reset();
            gameEventNode.run(null);
        }

        player.animation.update(deltaTime);
        time.copyTo(PulpHero.currentExplorationTime);

        // The collectors are cleared only after the node has run, so the node sees this frame's
        // input and update events exactly once.
        inputEventCollector.clear();
        updateEventCollector.clear();

        // Play time accrues into the save slot's adventure stats until finished is set.
        if (!finished)
            PulpHero.currentSaveSlot.getAdventureStats().timeTaken += deltaTime;
    }

}
