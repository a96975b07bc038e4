/*
 * Feeds a voxel decal batch a fixed number of decals picked at random from a list of names. The
 * constructor resolves each pick in the decal assets and centres an instance on a point from the
 * position supplier. The batch then walks indices through getSize, fetchIndex, getDecal and
 * getInstance, and fetchIndex must come before the two getters. getAabb merges the picks into one
 * box.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelDecalBatchSupplier;
import com.alrovel.game.graphics.voxel.VoxelDecalInstance;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;

public class DecalEffectSupplier implements VoxelDecalBatchSupplier {

    private final VoxelDecal[] decals;
    private final VoxelDecalInstance[] instances;
    /**
     * Index set by the last fetchIndex call; it starts at 0.
     */
    private int fetchIndex = 0;

    /**
     * count sets both array lengths. A name missing from the assets leaves null in both slots, and
     * those slots still count in getSize.
     */
    public DecalEffectSupplier(String[] decals, int count, Supplier<IntVector2> position) {
        this.decals = new VoxelDecal[count];
        this.instances = new VoxelDecalInstance[count];

        RandomNumbers random = PulpHero.volatileRandom;
        for (int i = 0; i < count; i++) {
            int index = random.nextInt(decals.length-1);
            VoxelDecal decal = Graphics.assets.decalData.get(decals[index]);
            if (decal != null) {
                this.decals[i] = decal;
                VoxelDecalInstance instance = new VoxelDecalInstance();
                int width = decal.getWidth();
                int height = decal.getHeight();
                // The supplier is asked once per decal, so it can give a different point each
                // time. The decal is centred on that point with integer halves: point (100, 40)
                // with a 15x9 decal gives (93, 36).
                instance.position.set(position.get());
                instance.position.sub(width / 2, height / 2);
                this.instances[i] = instance;
            }
        }
    }

    /**
     * The box the picked decals cover, over the full depth of the scene.
     */
    public IntBoundingBox getAabb() {
        // The first non-null box becomes the accumulator and extend grows it with each later box.
        // When every slot is null, an empty box is returned.
        IntBoundingBox aabb = null;
        for (int i = 0; i < decals.length; i++) {
            if (decals[i] == null) continue;
            IntVector2 p = instances[i].position;
            IntBoundingBox box = new IntBoundingBox(new IntVector3(p.x, p.y, IntBoundingBox.VERY_LARGE.orig.z),
                    new IntVector3(decals[i].getWidth(), decals[i].getHeight(), IntBoundingBox.VERY_LARGE.dims.z));
            if (aabb == null) aabb = box;
            else aabb.extend(box);
        }
        return aabb != null ? aabb : new IntBoundingBox();
    }

    @Override
    public int getSize() {
        return decals.length;
    }

    @Override
    public void fetchIndex(int index) {
        this.fetchIndex = index;
    }

    @Override
    public VoxelDecal getDecal() {
        return decals[fetchIndex];
    }

    @Override
    public VoxelDecalInstance getInstance() {
        return instances[fetchIndex];
    }
}
