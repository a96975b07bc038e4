/*
 * Undo record for a decal deletion. Redo removes the stored instance from the decal layer and from
 * the scene. Undo puts a copy back into both. Both sides refresh the scene after changing it.
 */
package com.alrovel.tow.editor.undo;

import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelDecalBatchSupplier;
import com.alrovel.game.graphics.voxel.VoxelDecalInstance;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.DecalLayer;

public class DeleteDecalAction extends UndoAction {
    private VoxelDecalInstance instance;
    private DecalLayer layer;
    private VoxelDecal decal;

    public DeleteDecalAction(VoxelDecal decal, VoxelDecalInstance instance, DecalLayer layer) {
        this.instance = instance;
        this.layer = layer;
        this.decal = decal;
    }

    @Override
    public void undo() {
        // A fresh copy is added and then stored, so the next redo removes exactly the instance
        // that the layer and scene now hold.
        VoxelDecalInstance instance = new VoxelDecalInstance(this.instance);
        this.instance = instance;
        layer.addDecal(decal, instance);
        // Single-entry supplier: getSize returns 1, so the scene is handed one pair, this decal
        // and the copy.
        Editor.scene.addDecal(layer.getSortIndex(), new VoxelDecalBatchSupplier() {
            @Override
            public int getSize() {
                return 1;
            }

            @Override
            public void fetchIndex(int i) {

            }

            @Override
            public VoxelDecal getDecal() {
                return decal;
            }

            @Override
            public VoxelDecalInstance getInstance() {
                return instance;
            }
        });
        Editor.scene.refresh();
    }

    @Override
    public void redo() {
        layer.removeDecal(this.instance);
        Editor.scene.removeDecal(layer.getSortIndex(), decal, this.instance);
        Editor.scene.refresh();
    }

    @Override
    public String getDescription() {
        return "Delete Decal";
    }
}
