/*
 * Cycles the selection backward through the current party's members. It finds the current unit's
 * index, steps to the previous member with wraparound and queues one sequence that selects that
 * member, pans the camera to it if it lies outside the dead zone, then switches to the current
 * turn's selected-unit node.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc;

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

public class SelectPreviousUnitAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Array<Entity> members = Queries.simulation.getCurrentParty().getMembers();
        int currentIndex = members.indexOf(Queries.simulation.getCurrentUnit(), true);
        // The "<= 0" test also catches the -1 that indexOf returns when the current unit is not in
        // the list, so both the first member and a missing unit wrap to the last one; with 3
        // members, index 0 becomes 2.
        if(currentIndex <= 0) {
            currentIndex = members.size-1;
        }
        else {
            currentIndex--;
        }

        Entity newUnit = members.get(currentIndex);
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // Selection comes first, then the pan, whose lambda reads the new unit's tile at execution
        // time, then the node change.
        SequenceCommand command = new SequenceCommand<>(GameData.simulation,
                                                    new SelectEntityCommand(GameData.simulation, newUnit.party, newUnit),
                                                    new RunnableCommand(() -> scene.panner.moveToTileIfOutsideDeadzone(newUnit.tileX, newUnit.tileY, CameraPanner.defaultMovementFollow, 0.3f)),
                                                    new ChangeGameEventNodeCommand(GameData.simulation, Queries.simulation.getCurrentTurn().getSelectedNode()));
        Queries.getTacticalSimulation().enqueueCommand(command);

        return success();
    }
}
