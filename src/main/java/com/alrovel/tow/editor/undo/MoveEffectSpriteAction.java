/*
 * Undo record for moving a 2D effect sprite. The constructor reads the sprite's current x, y and
 * height as the new position, and the caller passes the old one. Undo and redo write x and y
 * through setPosition and the z component through setHeight.
 */
package com.alrovel.tow.editor.undo;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstance;

public class MoveEffectSpriteAction extends UndoAction {
    private IntVector3 oldPosition;
    private IntVector3 newPosition;
    EffectSprite2DInstance effectSprite;

    public MoveEffectSpriteAction(EffectSprite2DInstance effectSprite, IntVector3 oldPosition) {
        this.effectSprite = effectSprite;
        this.oldPosition = new IntVector3(oldPosition);
        IntVector2 position = new IntVector2();
        // The object must be built after the sprite has moved; built earlier, the old and new
        // positions would be equal.
        effectSprite.getPosition(position);
        this.newPosition = new IntVector3(position, effectSprite.getHeight());
    }

    @Override
    public void undo() {
        effectSprite.setPosition(oldPosition.x, oldPosition.y);
        effectSprite.setHeight(oldPosition.z);
    }

    @Override
    public void redo() {
        effectSprite.setPosition(newPosition.x, newPosition.y);
        effectSprite.setHeight(newPosition.z);
    }

    @Override
    public String getDescription() {
        return "Move Effect Sprite";
    }
}
