/*
 * Undo record for a sprite deletion in the default graphics scene. Undo re-creates the sprite from
 * the stored instance's sprite and JSON data, and redo removes the stored instance from the layer.
 */
package com.alrovel.tow.editor.undo;

import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.tow.level.SpriteLayer;

public class DeleteSpriteAction extends UndoAction {
    private SpriteLayer layer;
    private SpriteInstance instance;

    public DeleteSpriteAction(SpriteInstance instance, SpriteLayer layer) {
        this.instance = instance;
        this.layer = layer;
    }

    @Override
    public void undo() {
        layer.addSprite(GraphicsScenes.Default, instance.getSprite(), instance.getJsonData());
    }

    @Override
    public void redo() {
        layer.removeSprite(GraphicsScenes.Default, instance);
    }

    @Override
    public String getDescription() {
        return "Delete Sprite";
    }
}
