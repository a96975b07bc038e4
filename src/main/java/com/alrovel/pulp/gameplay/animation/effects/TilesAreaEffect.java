/*
 * Spawns one instance per listed tile at that tile's pixel centre and staggers the delays by list
 * position. onLoop returns true for every index.
 */
package com.alrovel.pulp.gameplay.animation.effects;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.animation.AreaEffectAnimationController;
import com.alrovel.pulp.gameplay.queries.Queries;

public class TilesAreaEffect implements AreaEffectAnimationController {
    /**
     * Held by reference, so changes to the caller's array change the instance count and positions;
     * getTiles returns this same array.
     */
    private Array<IntVector2> tiles;
    private IntVector2 tmp = new IntVector2();

    public TilesAreaEffect(Array<IntVector2> tiles) {
        this.tiles = tiles;
    }

    @Override
    public int getNumberOfInstances() {
        return tiles.size;
    }

    @Override
    public SpawnData getSpawnData(int index) {
        // Out-of-range indices and null entries give null instead of spawn data.
        if (index >= tiles.size) return null;
        IntVector2 tile = tiles.get(index);
        if (tile == null) return null;

        // Maps the tile to the graphics grid, then to its pixel centre, and writes both results
        // into the shared tmp.
        Queries.graphics.convertGameplayTileToGraphicsTilePosition(tmp, tile.x, tile.y);
        Queries.graphics.getTileCenterInPixels(tmp, tmp.x, tmp.y);

        SpawnData data = new SpawnData();
        data.position.set(tmp.x, tmp.y, 0);
        // Index 4, for example, gets delay 1.0.
        data.delay = index * .25f;
        return data;
    }

    @Override
    public boolean onLoop(int index) {
        return true;
    }

    public Array<IntVector2> getTiles() {
        return tiles;
    }
}
