/*
 * Undo record for moving a decal between two grid positions on the layer at layerIndex. Each side
 * sets the live instance's position. It then asks the scene to move the decal from a temporary
 * instance at the start position to one at the target position, and refreshes the scene.
 */
package com.alrovel.tow.editor.undo;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelDecalInstance;
import com.alrovel.tow.editor.Editor;

public class MoveDecalAction extends UndoAction {
    IntVector2 oldPosition;
    IntVector2 newPosition;
    private int layerIndex;
    private VoxelDecalInstance instance;
    private VoxelDecal decal;

    public MoveDecalAction(VoxelDecal decal, VoxelDecalInstance instance, IntVector2 oldPosition, IntVector2 newPosition, int layerIndex) {
        this.decal = decal;
        this.oldPosition = new IntVector2(oldPosition);
        this.newPosition = new IntVector2(newPosition);
        this.layerIndex = layerIndex;
        this.instance = instance;
    }

    @Override
    public void undo() {
        // from and to are throwaway instances that carry only a position; for undo, from holds the
        // new position and to holds the old one.
        VoxelDecalInstance from = new VoxelDecalInstance();
        from.position.set(newPosition);
        VoxelDecalInstance to = new VoxelDecalInstance();
        to.position.set(oldPosition);
        // The live instance is updated too, so it matches where the scene now draws the decal.
        instance.position.set(oldPosition);
        Editor.scene.moveDecal(layerIndex, decal, from, to);
        Editor.scene.refresh();
    }

    @Override
    public void redo() {
        // Mirror of undo: the move runs from the old position to the new one.
        VoxelDecalInstance from = new VoxelDecalInstance();
        from.position.set(oldPosition);
        VoxelDecalInstance to = new VoxelDecalInstance();
        to.position.set(newPosition);
        instance.position.set(newPosition);
        Editor.scene.moveDecal(layerIndex, decal, from, to);
        Editor.scene.refresh();
    }

    @Override
    public String getDescription() {
        return "Move Decal";
    }
}
