/*
 * Queues a first-aid ability from the current unit onto the entity at the current tile, after
 * promoting any deferred "LastMoveDeferred" marker to "LastMove". Unlike the shot actions, it
 * checks no weapon and leaves the tile highlights alone.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.entity.FirstAidAbilityCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class FirstAidAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        TimeMarker deferredPreMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if (deferredPreMarker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredPreMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity actor = Queries.simulation.getCurrentUnit();
        Entity target = Queries.simulation.getEntityAtCurrentTile(gameScene);

        // The actor owns the sequence, and the heal itself comes first; the skill's cost commands
        // are added to the same sequence afterwards.
        SequenceCommand healingSequence = new SequenceCommand<>(actor, new FirstAidAbilityCommand(actor, target));
        Queries.command.addMiscSkillCostCommands(healingSequence, actor, MiscSkillBalancing.SkillType.FirstAid);

        // The block is prepended only after the cost commands exist, so it lands in front of
        // everything. The unblock appended last releases the simulation after both the heal and
        // the cost.
        healingSequence.prependCommand(new BlockSimulationCommand(GameData.simulation));

        healingSequence.addCommand(new UnblockSimulationCommand(GameData.simulation));

        Queries.getTacticalSimulation().enqueueCommand(healingSequence);

        return success();
    }
}
