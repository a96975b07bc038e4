/*
 * Selects a member of the current party by its index. The member is looked up, then a sequence is
 * queued that selects it, pans the camera to its tile and switches the game event node to the
 * current turn's selected node. The node fails without queuing anything when the index is out of
 * range.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.utils.CameraPanner;

public class SelectEntityAction extends Node {

    private int entity;

    public SelectEntityAction(int entity) {
        this.entity = entity;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        Array<Entity> members = Queries.simulation.getCurrentParty().getMembers();
        // Only the upper bound is checked: with a party of 3, index 3 fails while index 2 picks
        // the third member.
        if(entity >= members.size) {
            return failure();
        }
        Entity newUnit = members.get(entity);
        final GameScene scene = Queries.getTacticalSimulation().getGameScene();
        SelectEntityCommand selectCommand = new SelectEntityCommand(GameData.simulation, newUnit.party, newUnit);
        RunnableCommand panCamera = new RunnableCommand(()-> scene.panner.moveToTileIfOutsideDeadzone(newUnit.tileX, newUnit.tileY, CameraPanner.defaultMovementFollow, 0.3f));

        // getSelectedNode() is read now, while the sequence is built, not when it runs.
        SequenceCommand command = new SequenceCommand<>(GameData.simulation,
                selectCommand,
                panCamera,
                new ChangeGameEventNodeCommand(GameData.simulation, Queries.simulation.getCurrentTurn().getSelectedNode())
        );
        Queries.getTacticalSimulation().enqueueCommand(command);
        return success();
    }
}
