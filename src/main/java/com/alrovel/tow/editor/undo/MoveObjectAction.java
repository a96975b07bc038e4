/*
 * Undo record for moving a voxel sprite object on an object layer. The constructor takes the
 * instance's current position as the new one, so it must run after the move, with the old position
 * passed in. Undo and redo build two temporary records that differ only in position. Each then
 * updates the live instance and asks the scene to move the sprite at the layer's sort index from
 * one record to the other. Finally it refreshes the scene.
 */
package com.alrovel.tow.editor.undo;

import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSpriteViewInstanceData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.ObjectLayer;

public class MoveObjectAction extends UndoAction {
    private IntVector3 oldPosition;
    private IntVector3 newPosition;
    private ObjectLayer layer;
    private VoxelSpriteViewInstanceData instance;
    private VoxelSprite sprite;

    public MoveObjectAction(VoxelSprite sprite, VoxelSpriteViewInstanceData instance, IntVector3 oldPosition, ObjectLayer layer) {
        this.sprite = sprite;
        this.oldPosition = new IntVector3(oldPosition);
        this.newPosition = new IntVector3(instance.position);
        this.layer = layer;
        this.instance = instance;
    }

    @Override
    public void undo() {
        // From and to carry the instance's index and castShadow, so the scene can find the same
        // sprite entry. Only the position differs between them.
        VoxelSpriteViewInstanceData from = new VoxelSpriteViewInstanceData();
        from.index = this.instance.index;
        from.castShadow = this.instance.castShadow;
        // For undo the scene move runs from the new position back to the old one.
        from.position.set(newPosition);
        VoxelSpriteViewInstanceData to = new VoxelSpriteViewInstanceData();
        to.index = this.instance.index;
        to.castShadow = this.instance.castShadow;
        to.position.set(oldPosition);
        // The live instance is set as well, so it holds the restored position that later edits and
        // the next redo read.
        this.instance.position.set(oldPosition);
        Editor.scene.moveSprite(layer.getSortIndex(), sprite, from, to);
        Editor.scene.refresh();
    }

    @Override
    public void redo() {
        VoxelSpriteViewInstanceData from = new VoxelSpriteViewInstanceData();
        from.index = this.instance.index;
        from.castShadow = this.instance.castShadow;
        // Mirror of undo: from the old position to the new one.
        from.position.set(oldPosition);
        VoxelSpriteViewInstanceData to = new VoxelSpriteViewInstanceData();
        to.index = this.instance.index;
        to.castShadow = this.instance.castShadow;
        to.position.set(newPosition);
        this.instance.position.set(newPosition);
        Editor.scene.moveSprite(layer.getSortIndex(), sprite, from, to);
        Editor.scene.refresh();
    }

    @Override
    public String getDescription() {
        return "Move Object";
    }
}
