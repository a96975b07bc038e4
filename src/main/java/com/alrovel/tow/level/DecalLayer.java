/*
 * Wraps a room's decal layer data so decals can be added, removed, touched and picked at a point.
 * Add, remove and touch pass straight to the layer data. Picking walks every stored decal instance
 * and tests the point against a rectangle built from the instance position and the decal asset's
 * size.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelDecalInstance;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.scene.DecalLayerData;

public class DecalLayer extends RoomLayer<DecalLayerData> {
    /**
     * One pick result, pairing the decal asset with the placed instance that contained the picked
     * point.
     */
    public static class Selection {
        public VoxelDecal decal;
        public VoxelDecalInstance instance;
        Selection(VoxelDecal decal, VoxelDecalInstance instance) {
            this.decal = decal;
            this.instance = instance;
        }
    }

    public DecalLayer(DecalLayerData layerData) {
        super(layerData);
    }

    @Override
    public void compact() {

    }

    public void addDecal(VoxelDecal decal, VoxelDecalInstance instance) {
        layerData.add(decal, instance);
    }

    public VoxelDecal removeDecal(VoxelDecalInstance instance) {
        return layerData.remove(instance);
    }

    public int touchDecal(VoxelDecal decal, VoxelDecalInstance instance) {
        return layerData.touch(decal, instance);
    }

    /**
     * The caller's array is cleared first, so results from an earlier pick never remain. Each
     * decal asset is looked up by the instance's setNameId. Its box runs from the instance
     * position to position plus (width, height), so a decal at (10,4) sized 8x6 spans (10,4) to
     * (18,10). Returns true when at least one decal contains the point.
     */
    public boolean pickDecals(IntVector2 position, Array<Selection> decals) {
        decals.clear();
        // These two vectors are reused for every instance instead of being allocated inside the
        // loop.
        IntVector2 mins = new IntVector2();
        IntVector2 maxs = new IntVector2();
        for (DecalLayerData.Instance instance: layerData.decals) {
            VoxelDecal decal = Graphics.assets.decalData.get(instance.setNameId);
            int width = decal.getWidth();
            int height = decal.getHeight();
            mins.set(instance.decal.position);
            maxs.set(mins).add(width, height);
            if (position.inside(mins, maxs)) {
                decals.add(new Selection(decal, instance.decal));
            }
        }
        return decals.size > 0;
    }
}
