/*
 * Room layer that stores placed voxel decals as one flat list. Each entry pairs a decal instance
 * with its decal set name and an integer id used to look the decal up in
 * Graphics.assets.decalData. List order is display order, and touch moves an entry to the end. A
 * decal batch reads entries through fetchIndex followed by getDecal and getInstance, which share
 * fetchInstance. When read from JSON, the older grouped layerSets format is converted into entries
 * of the flat list.
 */
package com.alrovel.pulp.graphics.scene;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelDecalBatchSupplier;
import com.alrovel.game.graphics.voxel.VoxelDecalInstance;
import com.alrovel.pulp.game.scene.RoomLayerData;
import com.alrovel.pulp.game.scene.RoomLayerDataQuery;
import com.alrovel.pulp.graphics.Graphics;

public class DecalLayerData extends RoomLayerData implements RoomLayerDataQuery, VoxelDecalBatchSupplier, AnnotatedJsonObject {

    @Deprecated
    @JsonSerializable
    public static class SetDeprecated {

        @JsonSerialize(name = "name")
        public String setName;

        @JsonSerialize(array = @JsonArray(value = VoxelDecalInstance.class, ordered = false))
        public Array<VoxelDecalInstance> decals = new Array<>();
    }

    /**
     * Legacy layout. onJsonRead moves its contents into decals and then sets it to null.
     */
    @Deprecated
    @JsonSerialize(name = "layerSets", array = @JsonArray(value = SetDeprecated.class, ordered = false))
    public Array<SetDeprecated> setsDeprecated = new Array<>();

    @JsonSerializable
    public static class Instance implements AnnotatedJsonObject {

        @JsonSerialize(name = "name")
        public String setName;
        @JsonSerialize
        public VoxelDecalInstance decal;

        /**
         * Not serialized. It is the lookup key into decalData and is rebuilt from setName after
         * each read.
         */
        public int setNameId;

        /* Serialization only */
        public Instance() {}

        /**
         * Takes the display name from getName and the id from the hash of getResourceName.
         */
        Instance(VoxelDecal decal, VoxelDecalInstance instance) {
            this.setName = decal.getName();
            this.setNameId = decal.getResourceName().hashCode();
            this.decal = instance;
        }

        @Override
        public void onJsonWrite() {}

        @Override
        public void onJsonRead() {
            // Recomputes the lookup id from the stored set name, because setNameId is not part of
            // the JSON.
            this.setNameId = CRC32.calculateString(setName).hashCode();
        }
    }

    @JsonSerialize(array = @JsonArray(Instance.class))
    public Array<Instance> decals = new Array<>();

    /**
     * Cursor shared by the batch supplier methods. Set by fetchIndex and read by getDecal and
     * getInstance.
     */
    private Instance fetchInstance;

    @Override
    public int getContentCount() {
        return decals.size;
    }

    public void add(VoxelDecal decal, VoxelDecalInstance instance) {
        Instance i = new Instance(decal, instance);
        decals.add(i);
    }

    /**
     * Removes only the first entry whose instance equals the argument. Returns that entry's decal
     * looked up by its id, or null when no entry matches.
     */
    public VoxelDecal remove(VoxelDecalInstance instance) {
        for(int i = 0; i < decals.size; ++i) {
            Instance decal = decals.get(i);
            if(decal.decal.equals(instance)) {
                decals.removeIndex(i);
                return Graphics.assets.decalData.get(decal.setNameId);
            }
        }
        return null;
    }

    /**
     * Move decal to end of array. This means its display order will appear above the other decals.
     *
     * @param decal Decal to move to end
     * @param instance Instance of decal to move
     * @return -1 if decal was not found otherwise the decal's previous index in decals array
     */
    public int touch(VoxelDecal decal, VoxelDecalInstance instance) {
        // A match needs both an equal instance and a set name equal to decal.getName(). For
        // example, touching B in [A, B, C] leaves [A, C, B] and returns 1.
        for(int i = 0; i < decals.size; ++i) {
            Instance d = decals.get(i);
            if(d.decal.equals(instance) && d.setName.equals(decal.getName())) {
                decals.removeIndex(i);
                decals.add(d);
                return i;
            }
        }
        return -1;
    }

    public void relocate(IntVector2 offset) {
        // Shifts every instance position by the offset in list order.
        forEach((decal, instance) -> instance.position.add(offset));
    }

    public void forEach(BiConsumer<VoxelDecal, VoxelDecalInstance> action) {
        Iterables.forEach(decals, instance -> {
            VoxelDecal decal = Graphics.assets.decalData.get(instance.setNameId);
            action.accept(decal, instance.decal);
        });
    }

    /**
     * Visits entries from last to first, so the topmost decal comes first.
     */
    public void forEachReverse(BiConsumer<VoxelDecal, VoxelDecalInstance> action) {
        for(int i = decals.size - 1; i >= 0; --i) {
            Instance instance = decals.get(i);
            VoxelDecal decal = Graphics.assets.decalData.get(instance.setNameId);
            action.accept(decal, instance.decal);
        }
    }

    ///////////////////////////////////////////////////////////////
    // Implement VoxelDecalBatchSupplier
    ///////////////////////////////////////////////////////////////

    @Override
    public int getSize() {
        return decals.size;
    }

    @Override
    public void fetchIndex(int index) {
        // Must be called before getDecal or getInstance. The index has to lie in 0 to getSize() -
        // 1.
        fetchInstance = decals.get(index);
    }

    @Override
    public VoxelDecal getDecal() {
        return Graphics.assets.decalData.get(fetchInstance.setNameId);
    }

    @Override
    public VoxelDecalInstance getInstance() {
        return fetchInstance.decal;
    }

    ///////////////////////

    @Override
    public void onJsonRead() {
        // The parent's read handling runs first. Converted entries are then appended after any
        // entries already read into decals, set by set in file order. Nulling the legacy list
        // keeps a second call from adding them again.
        super.onJsonRead();

        //Convert from old SetDeprecated list format into decal list
        if(setsDeprecated != null) {
            for(SetDeprecated set : setsDeprecated) {
                for(VoxelDecalInstance decal : set.decals) {
                    Instance instance = new Instance();
                    instance.setName = set.setName;
                    instance.setNameId = CRC32.calculateString(set.setName).hashCode();
                    instance.decal = decal;
                    decals.add(instance);
                }
            }
            setsDeprecated = null;
        }
    }
}
