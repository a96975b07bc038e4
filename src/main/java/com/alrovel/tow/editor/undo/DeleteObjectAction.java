/*
 * Undo record for deleting a voxel sprite object. Redo removes the instance from the object layer
 * and from the scene, and undo adds the same instance back to both. Each side refreshes the scene
 * afterwards. Both look up the scene entry by the layer's current sort index.
 */
package com.alrovel.tow.editor.undo;

import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.pulp.graphics.voxel.ObjectInstanceData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.ObjectLayer;

public class DeleteObjectAction extends UndoAction {
    private ObjectLayer layer;
    private ObjectInstanceData instance;
    private VoxelSprite sprite;

    public DeleteObjectAction(VoxelSprite sprite, ObjectInstanceData instance, ObjectLayer layer) {
        this.sprite = sprite;
        this.layer = layer;
        this.instance = instance;
    }

    @Override
    public void undo() {
        // The same instance object is re-added, so the layer and scene get back the reference that
        // redo will remove.
        layer.addObject(sprite, instance);
        Editor.scene.addSprite(layer.getSortIndex(), sprite, instance);
        Editor.scene.refresh();
    }

    @Override
    public void redo() {
        layer.removeObject(this.instance);
        Editor.scene.removeSprite(layer.getSortIndex(), sprite, instance);
        Editor.scene.refresh();
    }

    @Override
    public String getDescription() {
        return "Delete Object";
    }
}
