/*
 * Two-step gate for moves. With the doubleConfirmActions setting on, the first run on a tile arms
 * the confirmation, records that tile, shows the confirm cursor and fails. A second run on the
 * same tile disarms it, restores the arrow cursor and succeeds. The state is static, so every
 * instance and every caller of setIsConfirmed share one pending confirmation.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.resources.Cursors;

public class ConfirmMoveCondition extends Node {
    private static boolean isConfirmed = false;
    private static IntVector2 lastTile = new IntVector2();

    public static boolean isConfirmed(){
        return isConfirmed;
    }

    public static void setIsConfirmed(boolean isConfirmed){
        ConfirmMoveCondition.isConfirmed = isConfirmed;
        if (isConfirmed) {
            Cursors.set(Cursors.ARROW_MOVE_CONFIRM);
            lastTile.set(Queries.getTacticalSimulation().getGameScene().lastTileX, Queries.getTacticalSimulation().getGameScene().lastTileY);
        }
        else {
            Cursors.set(Cursors.ARROW);
        }
    }

    @Override
    public NodeStatus run(GameEvent event) {
        if (!PulpHero.settings.game.doubleConfirmActions) return success();
        // If the pointer moved to another tile in between, this test fails and the node re-arms on
        // the new tile instead of succeeding.
        if (isConfirmed && Queries.getTacticalSimulation().getGameScene().lastTileX == lastTile.x && Queries.getTacticalSimulation().getGameScene().lastTileY == lastTile.y) {
            setIsConfirmed(false);
            return success();
        }
        setIsConfirmed(true);
        return failure();
    }
}
