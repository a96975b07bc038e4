package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class PolyshapeImageTest {

    /**
     * A 10x10 square given in the documented order, topLeft, bottomLeft, topRight, bottomRight, on
     * a 10x10 region: the batch gets its corners round the square, each with its own corner of the
     * region, whether the region is stretched or its UV preserved.
     */
    @Test
    void cornersInTheDocumentedOrderDrawTheSquareWithTheRegionUpright() {
        TextureRegion region = new TextureRegion() {
            @Override public float getU() { return 0.25f; }
            @Override public float getV() { return 0.5f; }
            @Override public float getU2() { return 0.75f; }
            @Override public float getV2() { return 1f; }
            @Override public int getRegionWidth() { return 10; }
            @Override public int getRegionHeight() { return 10; }
        };
        float[][] drawn = new float[1][];
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] { Batch.class }, (proxy, method, args) -> {
            if (method.getName().equals("draw") && args[1] instanceof float[]) drawn[0] = ((float[]) args[1]).clone();
            return null;
        });
        // x, y, u, v of the corners in the batch's order: top left, bottom left, bottom right, top right
        float[][] expected = { { 0, 10, 0.25f, 0.5f }, { 0, 0, 0.25f, 1f }, { 10, 0, 0.75f, 1f }, { 10, 10, 0.75f, 0.5f } };

        for (boolean preserveUV : new boolean[] { false, true }) {
            PolyshapeImage image = new PolyshapeImage();
            image.set(new TextureRegionDrawable(region), preserveUV, 0, 10, 0, 0, 10, 10, 10, 0);
            image.draw(batch, 1f);
            for (int i = 0; i < 4; i++) {
                int at = i * PolyshapeImage.VERTEX_SIZE;
                assertArrayEquals(expected[i], new float[] { drawn[0][at], drawn[0][at + 1], drawn[0][at + 3], drawn[0][at + 4] },
                        "corner " + i + (preserveUV ? " with preserved UV" : ""));
            }
        }
    }
}
