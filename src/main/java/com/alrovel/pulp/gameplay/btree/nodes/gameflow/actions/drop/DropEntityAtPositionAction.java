/*
 * Behaviour-tree action that places the unit being assigned on the tile the scene last recorded
 * and settles its state. It then either moves to the next unassigned unit or, once none remain,
 * switches the simulation into the player turn transition. It always reports success.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.drop;

import com.badlogic.gdx.graphics.Color;
import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.scene.TurnTransitionActor;

public class DropEntityAtPositionAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity entity = Queries.simulation.getCurrentlyAssigningEntity();
        entity.setTilePosition(scene.lastTileX, scene.lastTileY);

        // A unit assigned while KO stays KO, and every other state becomes Alive, so only Alive
        // units get the idle animation command queued below.
        if(entity.state == Entity.EntityState.AssigningKO)
            entity.state = Entity.EntityState.KO;
        else
            entity.state = Entity.EntityState.Alive;
        // This clears the preview tint that UpdateCurrentDropEntityPositionAction applies while
        // the unit follows the cursor.
        entity.getUnitAnimation().setColor(ColorChannel.Tint, Color.CLEAR);
        entity.inCover = Queries.entities.isEntityInCoverAt(scene.lastTileX, scene.lastTileY);
        // The occupied tile is removed from the map's drop zones.
        Queries.getTacticalSimulation().currentMap.removeDropZoneAt(scene.lastTileX, scene.lastTileY);

        // Return the entity to idle after dropping
        if(entity.state == Entity.EntityState.Alive)
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(entity));

        // The shared dropZone node decides whether more units wait; advancing it makes the next
        // one the currently assigning entity.
        if(GameEventNodes.dropZone.unassignedUnitsLeft()) {
            GameEventNodes.dropZone.nextUnit();
        } else {
            // Switch to turn transition
            GameEventNodes.turnTransition.set(() -> {
                // After transitioning to the player turn, change to the turn's selected event node
                Queries.getTacticalSimulation().enqueueCommand(new ChangeGameEventNodeCommand(GameData.simulation, Queries.simulation.getCurrentTurn().getSelectedNode()));

            }, TurnTransitionActor.TransitionType.Player);
            // The transition node is configured first and then made active through a queued
            // command. Its callback later queues a change to the current turn's selected node.
            Queries.getTacticalSimulation().enqueueCommand(new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.turnTransition));
        }

        return success();
    }
}
