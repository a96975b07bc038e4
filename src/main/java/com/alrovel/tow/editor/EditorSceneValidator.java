/*
 * Holds the play-test check and a helper that counts a team's spawn tiles in a room's collision
 * layer.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.lang.Box;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.tow.level.Room;

class EditorSceneValidator
{
    static boolean validateAll(Room room)
    {
        return true;
    }

    /**
     * Starts at 0 and adds the spawn tile count of every entry belonging to the given team.
     */
    private static int getNumTeamSpawns(Room room, CollisionLayerData.Team team)
    {
        return Box.withInteger(numTeamSpawns -> {
            numTeamSpawns.set(0);

            CollisionLayerData collisionLayer = room.collisionLayer.getLayerData();
            collisionLayer.forEachTeamSpawn( (t, spawnTiles) -> {
                if(t == team)
                    numTeamSpawns.add(spawnTiles.size);
            });
        });
    }
}
