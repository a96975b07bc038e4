/*
 * Starts a combat encounter from an event. It signals a deferred EnterCombat level change built
 * from the node's generator, formation, seed and drop zone level, and logs the formation for
 * analytics. It tells the exploration node where to resume after the fight or that the event is
 * finished. On deactivation it stores the loot group and formation as global tree variables.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.progress.events.GameProgressEvent;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.queries.Queries;

public class EncounterNodeParser extends EventNodeParser<EncounterNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        PulpHero.events.signal((event) -> {
            event.currentState = GameProgressState.Exploration;
            event.type = ChangeLevelEvent.Type.EnterCombat;
            event.generatorName = node.generatorName;
            // The core generator is the node's own coreGeneratorName only when useCoreGenerator is
            // set. Otherwise it falls back to generatorName.
            event.coreGeneratorName = node.useCoreGenerator ? node.coreGeneratorName : node.generatorName;
            event.formationId = node.formationId;
            event.seed = treeParser.getEventSeed();
            event.dropZoneLevel = node.dropZoneLevel;
        }, GameProgressEvent.class, EventHandler.SignalMode.DEFERRED);
        PulpHero.log.info("Using encounter formation {}", node.formationId);
        PulpHero.robolytics.getEntry().formationId = node.formationId;
        ExplorationNode explorationNode = Queries.exploration.getCurrentExplorationNode();
        if (!explorationNode.getEvent().flags.contains(EventsGroupingEntry.EventFlag.ForcedBattle, false)) {
            // A risk of 0.5 (1.0 * 0.5) is reported to the exploration AI unless the current event
            // carries the ForcedBattle flag.
            PulpHero.context.explorationScene.simulation.explorationAI.reportRisk(1.0f * 0.5f);
        }

        // With a success connection, the node's index in the event tree and the post-encounter
        // generator are saved so the event can resume after combat. Without one, the exploration
        // node is marked finished.
        if (node.getSuccessConnection() != null) {
            int index = explorationNode.getEvent().eventTree.getNodes().indexOf(this.node, true);
            explorationNode.setSuccessNodeIndex(index);
            explorationNode.setSuccessNodeGenerator(node.postEncounterGeneratorName);
        }
        else {
            explorationNode.setFinished(true);
        }
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {
        // lootDropGroup is written only when non-null, so any earlier value is kept otherwise.
        // lastBattleFormation is written every time.
        if (node.lootDropGroup != null) {
            treeParser.setGlobalVariable("lootDropGroup", node.lootDropGroup);
        }
        treeParser.setGlobalVariable("lastBattleFormation", node.formationId);
    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        return null;
    }
}
