/*
 * Previews moving the current unit to the hovered tile. It stores the path in GameData.infoPath,
 * shows cover info for that tile and highlights the enemies reachable from it. Entity highlights
 * are cleared once, then refilled from both the attackable and the sidestepable target queries.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;

public class ShowPathAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();

        int tileX = scene.lastTileX;
        int tileY = scene.lastTileY;
        int walkToCost = Queries.entities.getWalkToCostInTiles(player, tileX, tileY);
        // The path depends on the unit's type and its canCoverJump flag, so two units can get
        // different routes to the same tile.
        Array<IntVector2> path = Queries.tiles.getPath(player.type, player.tileX, player.tileY, tileX, tileY, player.canCoverJump);
        Queries.entities.getWalkToMPCost(player, walkToCost);

        // GameData.infoPath holds the path preview; ShowEnemyInfoAction and ShowPlayerInfoAction
        // set it back to null.
        GameData.infoPath = path;
        scene.gameUI.clearCoverInfo();

        scene.gameUI.addCoverInfoAtTile(scene.lastTileX, scene.lastTileY);
        // Show Attackable Targets
        scene.gameUI.clearEntityHighlights();
        // Targets are evaluated as if the unit already stood on the hovered tile.
        Array<Entity> targets = Queries.entities.getAttackableTargetsFrom(player, scene.lastTileX, scene.lastTileY);
        for(Entity target : targets) {
            scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, target);
        }

        // Sidestepable targets share the EnemyTarget highlight type with attackable ones.
        targets = Queries.entities.getSidestepableTargetsAt(player, scene.lastTileX, scene.lastTileY);
        for(Entity target : targets) {
            scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, target);
        }
        return success();
    }
}
