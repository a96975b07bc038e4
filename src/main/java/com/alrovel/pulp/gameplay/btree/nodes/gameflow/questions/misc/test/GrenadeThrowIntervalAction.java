/*
 * A leaf node that counts UpdateEvent time and, every two seconds, queues a grenade throw from the
 * current unit to the scene's last hovered tile. It returns failure on every call.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.test;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.events.UpdateEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class GrenadeThrowIntervalAction extends Node {

    /**
     * Holds the seconds summed from each UpdateEvent deltaTime since the last throw.
     */
    private float statusTime;

    public AttackCommand.AttackCommandType attackType = AttackCommand.AttackCommandType.Default;

    @Override
    public NodeStatus run(GameEvent event) {
        // The cast assumes the node only receives UpdateEvent, which matches how GrenadeTestNode
        // registers it.
        statusTime+=((UpdateEvent)event).deltaTime;
        if (statusTime >= 2f) {
            // The timer is reset to 0 instead of having 2 subtracted, so any overshoot is dropped.
            // For example, 1.99 plus 0.05 gives 2.04, which throws and restarts at 0, losing the
            // 0.04.
            statusTime = 0;
            spawnGrenade();
        }
        return failure();
    }

    private void spawnGrenade() {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity current = Queries.simulation.getCurrentUnit();
        // Only the sequence from the query result is queued. It targets lastTileX and lastTileY,
        // read when the throw fires rather than when the cursor moved.
        SequenceCommand sequence = Queries.command.queryThrowGrenadeCommand(current, scene.lastTileX, scene.lastTileY, false).sequence;
        Queries.getTacticalSimulation().enqueueCommand(sequence);
    }

}
