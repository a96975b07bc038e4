/*
 * Spawns nine instances in a 3-by-3 grid around a copied point, delays each by its squared offset
 * from the centre, and counts loop calls per instance.
 */
package com.alrovel.pulp.gameplay.animation.effects;

import com.badlogic.gdx.math.IntVector3;
import com.alrovel.pulp.gameplay.animation.AreaEffectAnimationController;

public class TestAreaEffect implements AreaEffectAnimationController {

    private final IntVector3 position;
    private final int[] loopCount = new int[9];

    public TestAreaEffect(IntVector3 position) {
        this.position = new IntVector3(position);
    }

    @Override
    public int getNumberOfInstances() {
        return 9;
    }

    @Override
    public SpawnData getSpawnData(int index) {
        // Index 0 gives offsets (-1,-1), index 4 gives the centre (0,0) and index 8 gives (1,1),
        // with cells 32 units apart.
        int xOffset = (index % 3) - 1;
        int yOffset = (index / 3) - 1;

        int x = position.x + xOffset * 32;
        int y = position.y + yOffset * 32;

        SpawnData data = new SpawnData();
        data.position.set(x, y, 0);
        // The centre gets delay 0, edge cells 0.75 and corners 1.5.
        data.delay = ((xOffset * xOffset) + (yOffset * yOffset)) * 0.75f;
        return data;
    }

    @Override
    public boolean onLoop(int index) {
        loopCount[index]++;
        // Returns true for the first three calls per index and false from the fourth.
        return loopCount[index] <= 3;
    }
}
