/*
 * Undo record for removing an effect sprite from a layer in the default graphics scene. Undo adds
 * a sprite built from the stored instance's effect sprite and JSON data. Redo removes the stored
 * instance.
 */
package com.alrovel.tow.editor.undo;

import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.tow.level.EffectSpriteLayer;

public class DeleteEffectSpriteAction extends UndoAction {
    private EffectSpriteLayer layer;
    private EffectSpriteInstance instance;

    public DeleteEffectSpriteAction(EffectSpriteInstance instance, EffectSpriteLayer layer) {
        this.layer = layer;
        this.instance = instance;
    }

    @Override
    public void undo() {
        // The sprite is re-created from its effect sprite and saved JSON data rather than by
        // re-inserting the stored instance object.
        layer.addSprite(GraphicsScenes.Default, instance.getEffectSprite(), instance.getJsonData());
    }

    @Override
    public void redo() {
        layer.removeSprite(GraphicsScenes.Default, instance);
    }

    @Override
    public String getDescription() {
        return "Delete Effect Sprite";
    }
}
