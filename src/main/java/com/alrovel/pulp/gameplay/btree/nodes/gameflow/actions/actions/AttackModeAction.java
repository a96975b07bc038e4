/*
 * Enters an attack targeting mode. A "LastMoveDeferred" marker is placed at the current position,
 * then a switch to one of three attack event nodes is queued, chosen by the constructor flags.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AttackModeAction extends Node {

    private boolean closeCombat;
    private boolean isPunch;

    public AttackModeAction(boolean closeCombat, boolean isPunch){
        this.closeCombat = closeCombat;
        this.isPunch = isPunch;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMoveDeferred");
        GameEventNode toChange = null;
        // closeCombat takes precedence, so both flags true still select attackCloseCombat. The
        // plain attack node is used only when both flags are false.
        if(closeCombat)
            toChange = GameEventNodes.attackCloseCombat;
        else if(isPunch)
            toChange = GameEventNodes.attackPunch;
        else
            toChange = GameEventNodes.attack;

        ChangeGameEventNodeCommand changeEvent = new ChangeGameEventNodeCommand(GameData.simulation, toChange);
        Queries.getTacticalSimulation().enqueueCommand(changeEvent);
        return success();
    }
}
