/*
 * Moves the whole current party to the clicked tile: the current unit walks to that tile and each
 * other living member walks to one of the nearest free tiles around it. After recording a
 * "LastMove" marker and storing the clicked tile in GameData, it queues one sequence that blocks
 * the simulation, pans the camera if needed, runs all walks in parallel and then unblocks.
 * getWalkTo picks a walk-and-dive or a plain walk command for each member depending on whether its
 * path needs a cover jump.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.move;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.utils.CameraPanner;

public class MoveGroupToAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMove");

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Party currentParty = Queries.simulation.getCurrentParty();

        // Stored in GameData so that OrientationAction can later compute a facing from this tile.
        GameData.lastDownTileX = scene.lastTileX;
        GameData.lastDownTileY = scene.lastTileY;

        ParallelCommand parallel = new ParallelCommand<>(null);
        SequenceCommand sequenceCommand = new SequenceCommand<>(null);

        // Asks for one tile per member besides the current unit, e.g. a party of 4 requests 3
        // tiles.
        Array<IntVector2> freeTiles = Queries.tiles.getNearestFreeTiles(GameData.lastDownTileX, GameData.lastDownTileY, currentParty.getMembers().size-1);

        Entity current = Queries.simulation.getCurrentUnit();
        // Only the current unit's walk passes triggerArea as true.
        parallel.addCommand(getWalkTo(current, GameData.lastDownTileX, GameData.lastDownTileY, true));

        int freeTileIndex = 0;
        for(int i = 0; i<currentParty.getMembers().size; i++) {
            Entity entity = currentParty.getMembers().get(i);
            if(entity == current) continue;
            // Non-living members are skipped before the index advances, so they use up no free
            // tile.
            if(entity.state != Entity.EntityState.Alive) continue;
            IntVector2 freeTile = freeTiles.get(freeTileIndex++);
            // A member already standing on its assigned tile gets no walk, though that tile is
            // still used up.
            if(freeTile.x == entity.tileX && freeTile.y == entity.tileY) continue;
            parallel.addCommand(getWalkTo(entity, freeTile.x, freeTile.y, false));
        }
        // Blocking first and unblocking last makes the pair enclose the camera pan and all
        // parallel walks.
        sequenceCommand.addCommand(new BlockSimulationCommand(GameData.simulation));
        sequenceCommand.addCommand(new RunnableCommand(
                ()-> scene.panner.moveToTileIfOutsideDeadzone(GameData.lastDownTileX, GameData.lastDownTileY,
                        CameraPanner.defaultMovementFollow, 0.3f)));
        sequenceCommand.addCommand(parallel);
        sequenceCommand.addCommand(new UnblockSimulationCommand(GameData.simulation));
        Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
        return success();
    }

    /**
     * Builds a path from the entity's tile to the target using its type and cover-jump ability; a
     * path that needs a cover jump gets queryWalkAndDiveToCommand, while any other path, including
     * a null or empty one, goes to queryWalkToCommand.
     */
    private SequenceCommand getWalkTo(Entity entity, int tileX, int tileY, boolean triggerArea) {
        Array<IntVector2> path = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, tileX, tileY, entity.canCoverJump);
        boolean validPath = path != null && path.size > 0;
        boolean requiresCoverJump = validPath && Queries.tiles.doesPathRequireCoverJump(path);
        SequenceCommand sequenceCommand = null;

        if(requiresCoverJump) {
            sequenceCommand = Queries.command.queryWalkAndDiveToCommand(entity, path, triggerArea).sequence;
        }
        else {
            sequenceCommand = Queries.command.queryWalkToCommand(entity, path, triggerArea).sequence;
        }
        return sequenceCommand;
    }
}
