/*
 * Traces a pencil stroke from the editor's point list to a level stencil file and back. The stroke
 * is built from one start point plus interpolation to the end, checked for gaps and for its
 * brush-padded bounds, then stamped by hand into a 12x8 pixmap. That pixmap becomes the shape of a
 * level stencil with one slot group and one slot, is written as JSON plus a sibling PNG, and
 * Stencil.loadStencil must rebuild type, path, size, slots and every stroke pixel from those two
 * files.
 */
package com.alrovel.pulp.editor.stencil.draw;

import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.game.generator.StencilColor;
import com.alrovel.pulp.game.generator.assets.LevelStencil;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotGroup;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A pencil stroke as the stencil editor records it, stamped into a new level stencil's shape,
 * saved the way the editor saves (json plus "_shape.png") and read back through Stencil.loadStencil.
 */
class PencilStrokeStencilTest {

    @BeforeAll
    static void setup() {
        // Pixmap is backed by libGDX native code, which must be loaded before the first pixmap is
        // created.
        GdxNativesLoader.load();
        ClassCache.setup(Stencil.class);
    }

    /** A 3x3 brush; only its size matters to the stroke. */
    private static TextureRegion brush() {
        // A region with no texture; the stroke and the stamping loop below read only its width and
        // height.
        return new TextureRegion() {
            @Override public int getRegionWidth() { return 3; }
            @Override public int getRegionHeight() { return 3; }
        };
    }

    @Test
    void strokeIsSavedAndReadBack(@TempDir File folder) throws IOException {
        // pointer down at (2,2), dragged to (9,5), released there
        PencilStroke stroke = new PencilStroke();
        stroke.brush = brush();
        stroke.brushColor.set(StencilColor.Open.getStencilColor());
        stroke.points.add(new IntVector2(2, 2));
        // Fills in the points from the last one up to (9,5). With dx = 7 and dy = 3, seven single
        // steps plus the start point give the 8 points asserted below.
        stroke.interpolatePointAdd(stroke.points.peek(), new IntVector2(9, 5));

        // a closed line: every point is next to the one before
        for (int i = 1; i < stroke.points.size; i++) {
            IntVector2 a = stroke.points.get(i - 1), b = stroke.points.get(i);
            assertTrue(Math.abs(b.x - a.x) <= 1 && Math.abs(b.y - a.y) <= 1, "gap at point " + i);
        }
        assertEquals(new IntVector2(9, 5), stroke.points.peek());
        assertEquals(8, stroke.points.size);

        // Points span x 2..9 and y 2..5; padding by half the 3-pixel brush (1) gives origin (1,1)
        // and an inclusive extent of x 1..10 and y 1..6, hence dims (10,6).
        IntRectangle bounds = stroke.getBounds();
        assertEquals(new IntVector2(1, 1), bounds.orig);
        assertEquals(new IntVector2(10, 6), bounds.dims);

        // stamp the brush at each point into a 12x8 shape, centred as the drawing helper does
        Pixmap shape = new Pixmap(12, 8, Pixmap.Format.RGBA8888);
        shape.setColor(stroke.brushColor);
        for (IntVector2 pt : stroke.points) {
            // Integer halving centres the 3x3 block on the point, covering x - 1 through x + 1,
            // exactly the padded bounds checked above.
            shape.fillRectangle(pt.x - stroke.brush.getRegionWidth() / 2, pt.y - stroke.brush.getRegionHeight() / 2,
                    stroke.brush.getRegionWidth(), stroke.brush.getRegionHeight());
        }

        Stencil stencil = new Stencil(Stencil.StencilType.LevelStencil);
        SlotGroup start = new SlotGroup();
        start.name = "Level Start";
        start.deletable = false;
        stencil.slotGroupManager.addSlotGroup(start);
        // The slot refers to the group added just before, whose groupIndex is later used to look
        // it up in the loaded stencil.
        stencil.slots.addSlot(new Slot(new IntRectangle(2, 2, 2, 2), start));
        stencil.setShapePixmap(shape);

        // Placed under scenes/, so the loaded stencil's path is the part after that folder,
        // without extension.
        FileHandle file = new FileHandle(new File(folder, "scenes/stencils/levels/stroke.json"));
        file.parent().mkdirs();
        AnnotatedJson.write(file, stencil, Stencil.class, Stencil::setupJson);
        // nameWithoutExtension gives stroke, so the shape is written as stroke_shape.png next to
        // the JSON; the 12x8 size asserted after loading comes from this image.
        PixmapIO.writePNG(file.parent().child(file.nameWithoutExtension() + "_shape.png"), stencil.shapeRegion.getPixmap());

        Stencil read = Stencil.loadStencil(file);
        assertNotNull(read);
        assertTrue(read instanceof LevelStencil);
        assertEquals(Stencil.StencilType.LevelStencil, read.stencilType);
        assertEquals("stencils/levels/stroke", read.getPath());
        assertEquals(12, read.getWidth());
        assertEquals(8, read.getHeight());

        SlotGroup readStart = read.slotGroupManager.getSlotGroupByIndex(start.groupIndex);
        assertEquals("Level Start", readStart.name);
        Array<Slot> slots = read.slots.getSlots(start.groupIndex);
        assertEquals(1, slots.size);
        // Only the slot's origin is compared after the round trip.
        assertEquals(new IntRectangle(2, 2, 2, 2).orig, slots.first().bounds.orig);

        Pixmap readShape = read.shapeRegion.getPixmap();
        for (IntVector2 pt : stroke.points) {
            // Pixels whose colour matches no StencilColor map to the fallback Unknown.
            assertEquals(StencilColor.Open, StencilColor.get(readShape.getPixel(pt.x, pt.y), StencilColor.Unknown));
        }
        // outside the stroke's bounds nothing was drawn
        assertEquals(StencilColor.Unknown, StencilColor.get(readShape.getPixel(0, 7), StencilColor.Unknown));
        // (11,0) lies right of x 10, the last column inside the stroke's bounds.
        assertEquals(StencilColor.Unknown, StencilColor.get(readShape.getPixel(11, 0), StencilColor.Unknown));
        read.dispose();
    }
}
