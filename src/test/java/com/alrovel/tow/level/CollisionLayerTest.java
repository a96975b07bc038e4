package com.alrovel.tow.level;

import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CollisionLayerTest {

    @Test
    void frameOfFreeSquareIsAllOuter() {
        // a free 3x3 square: the ring touches the edge, and the centre touches the outer ring
        CollisionLayer layer = new CollisionLayer(new CollisionLayerData());
        Array<IntVector2> inner = new Array<>(), outer = new Array<>();
        layer.frameWithBlocking(0, 0, 3, 3, (tiles, isOuter) -> (isOuter ? outer : inner).addAll(tiles));
        assertEquals(0, inner.size, "inner tiles " + inner);
        assertEquals(9, outer.size);
    }
}
