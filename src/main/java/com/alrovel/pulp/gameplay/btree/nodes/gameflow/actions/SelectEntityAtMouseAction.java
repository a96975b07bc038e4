/*
 * Selects the entity standing on the scene's current tile by queuing a sequence that selects it
 * within its own party and then switches the game event node to the current turn's selected node.
 * Unlike the index-based selection, there is no range check and no camera pan.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SelectEntityAtMouseAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        final GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity newUnit = Queries.simulation.getEntityAtCurrentTile(scene);
        SelectEntityCommand selectCommand = new SelectEntityCommand(GameData.simulation, newUnit.party, newUnit);

        // The target event node is fetched here, when the command is built, not when it runs.
        SequenceCommand command = new SequenceCommand<>(GameData.simulation,
                selectCommand,
                new ChangeGameEventNodeCommand(GameData.simulation, Queries.simulation.getCurrentTurn().getSelectedNode())
        );
        Queries.getTacticalSimulation().enqueueCommand(command);
        return success();
    }
}
