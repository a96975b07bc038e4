/*
 * Previews a drop by moving the unit being assigned onto the hovered tile. It then tints the unit,
 * cover info and cursor according to whether that tile is a drop zone. The unit is positioned even
 * on an invalid tile; only DropEntityAtPositionAction confirms placement and clears the tint.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.drop;

import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.resources.Cursors;

public class UpdateCurrentDropEntityPositionAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity entity = Queries.simulation.getCurrentlyAssigningEntity();
        entity.setTilePosition(scene.lastTileX, scene.lastTileY);
        if(Queries.simulation.isDropZone(scene.lastTileX, scene.lastTileY)) {
            entity.getUnitAnimation().setColor(ColorChannel.Tint, 0.0f, 1.0f, 0.0f, 0.4f);
            // Cover info is cleared first so only the hovered tile's cover is shown.
            scene.gameUI.clearCoverInfo();
            scene.gameUI.addCoverInfoAtTile(scene.lastTileX, scene.lastTileY);
            Cursors.set(Cursors.ARROW);
        } else {
            // Off a drop zone the unit gets a dimmer tint (0.8, 0.8, 0.8, 0.2), the cover info is
            // left untouched and the cursor shows as blocked.
            entity.getUnitAnimation().setColor(ColorChannel.Tint, 0.8f, 0.8f, 0.8f, 0.2f);
            Cursors.set(Cursors.ARROW_BLOCKED);
        }
        return success();
    }
}
