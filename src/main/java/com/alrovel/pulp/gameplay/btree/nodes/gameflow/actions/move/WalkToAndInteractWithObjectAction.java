/*
 * Makes the current unit interact with the object under the pointer, walking next to it first when
 * it is more than one tile away. It records a "LastMove" marker, builds the interaction command,
 * prepends the walk and a camera pan so they run before it, clears unit reticles and queues the
 * result. Failure is returned when no walk towards the chosen tile can be built.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.move;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.CommandQueries;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;
import com.alrovel.pulp.gameplay.utils.CameraPanner;

public class WalkToAndInteractWithObjectAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMove");

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        InteractiveGameObject object = Queries.simulation.getInteractiveGameObjectAt(scene.lastPointerX, scene.lastPointerY);
        IntVector2 objectCoords = object.getTileCoordinates();

        Entity current = Queries.simulation.getCurrentUnit();
        SequenceCommand sequence = null;
        // A distance of 1 or less means the unit interacts from the tile it already stands on.
        if(Queries.tiles.getTileDistance(current.tileX, current.tileY, objectCoords.x, objectCoords.y) > 1) {
            // A free tile near the object, chosen relative to the unit's position, becomes both
            // the walk target and the interaction position.
            IntVector2 neighbourTile = Queries.tiles.getClosestFreeTile(current.tileX, current.tileY, objectCoords.x, objectCoords.y);
            sequence = Queries.command.getInteractWithObjectCommand(current, neighbourTile.x, neighbourTile.y, object);
            CommandQueries.CommandQueryResponse response = Queries.command.queryWalkTowardsCommand(current, neighbourTile.x, neighbourTile.y, true, true);
            // Returning here queues nothing, though the "LastMove" marker set above stays.
            if(response == null) return failure();
            // Each prepend goes in front, so the pan added next runs first: pan, then walk, then
            // interact.
            sequence.prependCommand(response.sequence);
            sequence.prependCommand(new RunnableCommand(() -> scene.panner.moveToTileIfOutsideDeadzone(scene.lastTileX, scene.lastTileY, CameraPanner.defaultMovementFollow, 0.3f)));
        }
        else {
            sequence = Queries.command.getInteractWithObjectCommand(current, current.tileX, current.tileY, object);
            sequence.prependCommand(new RunnableCommand(() -> scene.panner.moveToTileIfOutsideDeadzone(scene.lastTileX, scene.lastTileY, CameraPanner.defaultMovementFollow, 0.3f)));
        }

        // Reticles are cleared immediately, not through the queue.
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);

        Queries.getTacticalSimulation().enqueueCommand(sequence);

        return success();
    }
}
