/*
 * Undo record for moving a 2D voxel sprite. It is built after the move, reads the sprite's current
 * position as the new one and stores the given old one. Undo and redo only set the sprite's
 * position.
 */
package com.alrovel.tow.editor.undo;

import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;

public class MoveSpriteAction extends UndoAction {
    private IntVector3 oldPosition;
    private IntVector3 newPosition;
    private VoxelSprite2DInstance sprite;

    public MoveSpriteAction(VoxelSprite2DInstance sprite, IntVector3 oldPosition) {
        this.sprite = sprite;
        this.newPosition = sprite.getPosition(new IntVector3());
        this.oldPosition = new IntVector3(oldPosition);
    }

    @Override
    public void undo() {
        sprite.setPosition(oldPosition);
    }

    @Override
    public void redo() {
        sprite.setPosition(newPosition);
    }

    @Override
    public String getDescription() {
        return "Move Sprite";
    }
}
