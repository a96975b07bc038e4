/*
 * Holds the result of one level generation run: shape and preview pixmaps, slot data, bounds,
 * chosen module groups, tileset, scene settings, unit formations, generator seed and border
 * settings. dispose frees whichever pixmaps are set. copy builds a second output with its own
 * shape pixmap, bounds, border, seed array and string arrays, while both slot managers stay shared
 * and the copy has no preview pixmap.
 */
package com.alrovel.pulp.game.generator;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.pulp.game.generator.slot.SlotGroupManager;
import com.alrovel.pulp.game.generator.slot.SlotManager;

public class LevelGeneratorOutput implements Disposable {
    /** Pixmap where the shape is output */
    public Pixmap pixmapShape;

    /** a preview pixmap */
    public Pixmap pixmapPreview;

    /** the slot group manager */
    public SlotGroupManager slotGroupManager;

    /** the slots */
    public SlotManager slots;

    /** the bounding box */
    public IntRectangle bounds;

    public Array<String> moduleGroups;

    /** the tileset used for the level */
    public String tileset;

    public Array<String> sceneSettings;

    public Array<String> unitFormations;

    /** seed state of the generator */
    public long[] seed = new long[2];

    public IntVector2 border;

    public int borderWallHeight;

    public String coreModuleName;

    @Override
    public void dispose() {
        if(pixmapPreview != null)
            pixmapPreview.dispose();
        if(pixmapShape != null)
            pixmapShape.dispose();
    }

    /**
     * Reads pixmapShape, bounds, moduleGroups, sceneSettings, unitFormations and border without
     * null checks, so all of them must be set before copying.
     */
    public LevelGeneratorOutput copy() {
        LevelGeneratorOutput cpy = new LevelGeneratorOutput();
        // A new pixmap of the same size and format gets the pixels drawn into it, so disposing
        // either output leaves the other's shape intact.
        cpy.pixmapShape = new Pixmap(pixmapShape.getWidth(), pixmapShape.getHeight(), pixmapShape.getFormat());
        cpy.pixmapShape.drawPixmap(this.pixmapShape, 0, 0);
        // Slot managers are passed by reference, so changes made through the copy also show in the
        // original.
        cpy.slotGroupManager = this.slotGroupManager;
        cpy.slots = this.slots;
        cpy.bounds = new IntRectangle(this.bounds);
        cpy.moduleGroups = new Array<>(this.moduleGroups);
        cpy.tileset = this.tileset;
        cpy.sceneSettings = new Array<>(this.sceneSettings);
        cpy.unitFormations = new Array<>(this.unitFormations);
        // The seed values go into the copy's own two-element array instead of sharing the
        // original's array.
        cpy.seed[0] = this.seed[0];
        cpy.seed[1] = this.seed[1];
        cpy.border = new IntVector2(this.border);
        cpy.borderWallHeight = this.borderWallHeight;
        cpy.coreModuleName = this.coreModuleName;
        return cpy;
    }
}
