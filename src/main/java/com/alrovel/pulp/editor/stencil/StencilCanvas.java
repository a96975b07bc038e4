/*
 * Holds an editor canvas for one stencil: a 512×512 canvas texture, a mask texture, the rectangle
 * where the loaded shape sits, and the stencil's slots and slot groups. New stencils get a fixed
 * set of non-deletable default slot groups for their type. Before saving, preprocessForSaving
 * rewrites slot positions relative to the drawing area and turns slot links into indices. After
 * loading, postprocessFromLoading paints the shape, places the drawing area and reverses both
 * steps, so the two calls must be paired. drawSlots renders slots and their links with a
 * ShapeRenderer, and draw blits the canvas texture with a SpriteBatch.
 */
package com.alrovel.pulp.editor.stencil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.game.generator.slot.ModuleOrientation;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotFunction;
import com.alrovel.pulp.game.generator.slot.SlotGroup;
import com.alrovel.pulp.game.generator.slot.SlotGroupManager;
import com.alrovel.pulp.game.generator.slot.SlotManager;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;

import java.util.Iterator;

public class StencilCanvas implements Disposable {
    /**
     * Read only when a canvas is built and when centering a loaded shape, so changing these
     * affects only canvases created afterwards and later centering math.
     */
    public static int canvasWidth = 512;
    public static int canvasHeight = 512;

    /**
     * Supplied through setCanvasBackground and not released by dispose, so whoever sets it keeps
     * ownership of the texture.
     */
    private Texture canvasBackground;   // Optional

    // Serialized stuff
    private Stencil stencil;

    // Compiled Stuff
    private Texture canvasTexture;
    /**
     * Both regions wrap the whole texture and are flipped vertically in the constructor, so
     * drawing through them shows the texture upside down relative to a plain region.
     */
    private TextureRegion backingRegion;

    private Texture maskTexture;
    private TextureRegion maskTextureRegion;

    // Other stuff
    private IntRectangle drawingArea = new IntRectangle(0, 0, 0, 0);

    /**
     * this(...) must run first because makeDefaultSlotGroups reads this.stencil, which only the
     * other constructor assigns; building from an existing Stencil adds no default groups.
     */
    public StencilCanvas(Stencil.StencilType stencilType) {
        this(new Stencil(stencilType));
        makeDefaultSlotGroups();
    }

    private void makeDefaultSlotGroups() {
        // Room stencils get ten groups and level stencils three; all are marked non-deletable, and
        // any other stencil type gets none. Colours given as 0–255 channel values are divided by
        // 255 to fit Color's 0–1 range.
        if (stencil.stencilType == Stencil.StencilType.RoomStencil) {
            SlotGroup doorConnectorSlots = new SlotGroup();
            doorConnectorSlots.name = "Door Connector";
            doorConnectorSlots.groupColor.set(0, 1, 1, 1);
            doorConnectorSlots.deletable = false;
            // Door Connector and Door Only accept the same Door module group and differ only in
            // slot function, DoorConnector versus Standard.
            doorConnectorSlots.moduleGroups = new Array<String>(new String[] { RoomModuleSlotType.Door.serializeName() });
            doorConnectorSlots.slotFunction = SlotFunction.DoorConnector;

            SlotGroup doorOnlySlots = new SlotGroup();
            doorOnlySlots.name = "Door Only";
            doorOnlySlots.groupColor.set(21f / 255f, 110f / 255f, 110f / 255f, 1);
            doorOnlySlots.deletable = false;
            doorOnlySlots.moduleGroups = new Array<String>(new String[] { RoomModuleSlotType.Door.serializeName() });
            doorOnlySlots.slotFunction = SlotFunction.Standard;

            // Connector and Module Slot set no moduleGroups, so they keep whatever SlotGroup
            // defaults to; only Door Connector, Door Only and Connector set a slotFunction.
            SlotGroup connectorSlots = new SlotGroup();
            connectorSlots.name = "Connector";
            connectorSlots.groupColor.set(19f / 255f, 168f / 255f, 168f / 255f, 1);
            connectorSlots.deletable = false;
            connectorSlots.slotFunction = SlotFunction.Connector;

            SlotGroup moduleSlots = new SlotGroup();
            moduleSlots.name = "Module Slot";
            moduleSlots.groupColor.set(0, 127f / 255f, 1f, 1);
            moduleSlots.deletable = false;

            SlotGroup spawn = new SlotGroup();
            spawn.name = "Spawn";
            spawn.groupColor.set(1, 0, 1, 1);
            spawn.deletable = false;
            spawn.moduleGroups = new Array<String>(new String[] { RoomModuleSlotType.Start.serializeName() });

            SlotGroup wall = new SlotGroup();
            wall.name = "Wall Slot";
            wall.groupColor.set(0, 195f / 255f, 0, 1);
            wall.deletable = false;
            wall.moduleGroups = new Array<String>(new String[] { RoomModuleSlotType.WallDeco.serializeName() });

            SlotGroup wallLights = new SlotGroup();
            wallLights.name = "Wall Lights Slot";
            wallLights.groupColor.set(151f / 255f, 196f / 255f, 0f / 255f, 1);
            wallLights.deletable = false;
            wallLights.moduleGroups = new Array<String>(new String[] { RoomModuleSlotType.WallDeco.serializeName(), RoomModuleSlotType.LightSource.serializeName() });

            SlotGroup floorDeco = new SlotGroup();
            floorDeco.name = "Floor Deco Slot";
            floorDeco.groupColor.set(1, 0, 0, 1);
            floorDeco.deletable = false;
            floorDeco.moduleGroups = new Array<String>(new String[] { RoomModuleSlotType.FloorDeco.serializeName() });

            SlotGroup lightSource = new SlotGroup();
            lightSource.name = "Light Source";
            lightSource.groupColor.set(255f / 255f, 216f / 255f, 0f / 255f, 1);
            lightSource.deletable = false;
            lightSource.moduleGroups = new Array<String>(new String[] { RoomModuleSlotType.LightSource.serializeName() });

            SlotGroup exit = new SlotGroup();
            exit.name = "Exit";
            exit.groupColor.set(127f / 255f, 0, 1, 1);
            exit.deletable = false;
            exit.moduleGroups = new Array<String>(new String[] { RoomModuleSlotType.End.serializeName() });

            // Groups are registered in an order different from the one they were built in above.
            // Slot map keys are later resolved through getSlotGroupByIndex, so reordering these
            // calls can change which group an existing key refers to.
            stencil.slotGroupManager.addSlotGroup(doorConnectorSlots);
            stencil.slotGroupManager.addSlotGroup(doorOnlySlots);
            stencil.slotGroupManager.addSlotGroup(connectorSlots);
            stencil.slotGroupManager.addSlotGroup(spawn);
            stencil.slotGroupManager.addSlotGroup(exit);
            stencil.slotGroupManager.addSlotGroup(wall);
            stencil.slotGroupManager.addSlotGroup(wallLights);
            stencil.slotGroupManager.addSlotGroup(lightSource);
            stencil.slotGroupManager.addSlotGroup(floorDeco);
            stencil.slotGroupManager.addSlotGroup(moduleSlots);

        }
        else if (stencil.stencilType == Stencil.StencilType.LevelStencil) {
            // Level groups set only name, colour and deletable, leaving module groups and slot
            // function at their defaults.
            SlotGroup levelStart = new SlotGroup();
            levelStart.name = "Level Start";
            levelStart.groupColor.set(1, 0, 1, 1);
            levelStart.deletable = false;

            SlotGroup levelEnd = new SlotGroup();
            levelEnd.name = "Level End";
            levelEnd.groupColor.set(127f / 255f, 0, 1, 1);
            levelEnd.deletable = false;

            SlotGroup levelMain = new SlotGroup();
            levelMain.name = "Level Main";
            levelMain.groupColor.set(1, 200f / 255f, 50f / 255f, 1);
            levelMain.deletable = false;

            stencil.slotGroupManager.addSlotGroup(levelStart);
            stencil.slotGroupManager.addSlotGroup(levelEnd);
            stencil.slotGroupManager.addSlotGroup(levelMain);
        }
    }

    public StencilCanvas(Stencil stencil) {
        // Both textures take the static size at construction time, so with the defaults each is
        // 512×512 RGBA8888.
        canvasTexture = new Texture(canvasWidth, canvasHeight, Pixmap.Format.RGBA8888);
        maskTexture = new Texture(canvasWidth, canvasHeight, Pixmap.Format.RGBA8888);

        backingRegion = new TextureRegion(canvasTexture);
        backingRegion.flip(false, true);
        maskTextureRegion = new TextureRegion(maskTexture);
        maskTextureRegion.flip(false, true);
        this.stencil = stencil;
    }

    /**
     * Stores the caller's rectangle itself, so later changes the caller makes to it move the area
     * used by saving and loading.
     */
    public void setDrawingArea(IntRectangle drawingArea) {
        this.drawingArea = drawingArea;
    }

    public Texture getCanvasTexture() {
        return canvasTexture;
    }

    public Texture getCanvasBackground() {
        return canvasBackground;
    }

    public void setCanvasBackground(Texture canvasBackground) {
        this.canvasBackground = canvasBackground;
    }

    public TextureRegion getCanvasTextureRegion() {
        return backingRegion;
    }

    public Texture getMaskTexture() {
        return maskTexture;
    }

    public TextureRegion getMaskTextureRegion() {
        return maskTextureRegion;
    }

    public IntRectangle getDrawingArea() {
        return drawingArea;
    }

    /**
     * Returns the stencil's own managers, not copies, so edits through them change what
     * preprocessForSaving writes out.
     */
    public SlotManager getSlotManager() {
        return stencil.slots;
    }

    public SlotGroupManager getSlotGroupManager() {
        return stencil.slotGroupManager;
    }

    public Stencil getStencil() {
        return stencil;
    }

    // Call this before saving.
    public void preprocessForSaving() {
        // Translate all slots, so they aren't tied to editor coordinates
        // Also serialize connected slots as their index within the slot's group

        Iterator<IntMap.Entry<Array<Slot>>> iterator = stencil.slots.getSlotMap().iterator();
        // Changes each slot's bounds in place and does not keep the old origin. After this call
        // slots stay relative to the drawing area until postprocessFromLoading adds the origin
        // back, so a second call in between would subtract it twice. With the default zero
        // rectangle the subtraction moves nothing.
        while(iterator.hasNext()) {
            IntMap.Entry<Array<Slot>> slots = iterator.next();

            for (int i = 0; i < slots.value.size; i++) {
                Slot slot = slots.value.get(i);

                // Translate relative to the drawing area
                slot.bounds.orig.sub(drawingArea.orig);

                // Serialize its connections
                slot.serializeConnections(connected -> {
                    // Each link is stored as its position within the same group's array, using
                    // identity comparison; a linked slot held in a different group's array is not
                    // found there, and libGDX returns -1 for it.
                    return slots.value.indexOf(connected, true);
                });
            }
        }
    }

    // Call this after loading
    public void postprocessFromLoading(Pixmap shape, boolean centerOnCanvas) {
        // Render shape -> canvasPixmap
        StencilEditor.drawing.clearTexture(getCanvasTexture(), Color.CLEAR);
        StencilEditor.drawing.clearTexture(getMaskTexture(), Color.CLEAR);
        // The shape is flipped to pair with the vertically flipped canvas regions before it is
        // uploaded.
        StencilEditor.drawing.flipPixmapVertically(shape);

        // Center the loaded shape on the canvas
        if (centerOnCanvas) {
            // A fresh rectangle replaces the shared one. Integer halves give, for a 100×60 shape
            // on 512×512, an origin of (256-50, 256-30) = (206, 226); a 101-wide shape also gets x
            // = 206 because 101/2 is 50. Without centering, the drawing area set earlier is used
            // unchanged.
            drawingArea = new IntRectangle();

            drawingArea.orig.x = canvasWidth / 2 - shape.getWidth() / 2;
            drawingArea.orig.y = canvasHeight / 2 - shape.getHeight() / 2;
            drawingArea.dims.set(shape.getWidth(), shape.getHeight());
        }

        // Uploads the pixmap into the canvas texture at the drawing area's origin; the mask stays
        // cleared.
        getCanvasTexture().draw(shape, drawingArea.orig.x, drawingArea.orig.y);

        // Process all slots
        Iterator<IntMap.Entry<Array<Slot>>> iterator = stencil.slots.getSlotMap().iterator();
        while(iterator.hasNext()) {
            IntMap.Entry<Array<Slot>> slots = iterator.next();

            for (int i = 0; i < slots.value.size; i++) {
                Slot slot = slots.value.get(i);

                // Translate to drawing area cords
                slot.bounds.orig.add(drawingArea.orig);

                // Deserialize its connections
                slot.deserializeConnections(idx -> {
                    // Turns each stored index back into the slot at that position in the same
                    // group's array, undoing the mapping made in preprocessForSaving.
                    return slots.value.get(idx);
                });
            }
        }
    }

    public void drawSlots(ShapeRenderer shapeRenderer) {
        // Blending must be on for the 0.3 alpha fills to appear translucent; it is switched off
        // again at the end.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        Iterator<IntMap.Entry<Array<Slot>>> iterator = stencil.slots.getSlotMap().iterator();
        while(iterator.hasNext()) {
            IntMap.Entry<Array<Slot>> slots = iterator.next();
            // The entry key is the group index, and the group supplies both visibility and colour
            // for every slot under that key.
            SlotGroup slotGroup = stencil.slotGroupManager.getSlotGroupByIndex(slots.key);

            // Skip non-visible slots
            if (!SlotGroup.isVisible(slotGroup))
                continue;

            shapeRenderer.setColor(slotGroup.groupColor);
            // setColor copies the group colour into the renderer, so lowering the alpha here
            // changes only the renderer's colour, never the group's.
            shapeRenderer.getColor().a = 0.3f;

            for (int i = 0; i < slots.value.size; i++) {
                Slot slot = slots.value.get(i);

                // Draw Bounds
                shapeRenderer.rect(slot.bounds.orig.x, slot.bounds.orig.y, slot.bounds.dims.x, slot.bounds.dims.y);

                // Draw Direction
                if (slot.direction != Slot.Direction.Unknown) {
                    // Once a slot has a direction, the triangle is drawn opaque over the
                    // translucent fill.
                    shapeRenderer.getColor().a = 1f;

                    // Draw Triangle
                    if (slot.direction == Slot.Direction.North) {
                        // Each triangle has its base on one edge and its apex at the middle of the
                        // opposite edge. North uses the bottom edge (orig.y) as base with the apex
                        // at the top middle, so it points toward increasing y. East, South and
                        // West follow the same pattern toward the right, bottom and left.
                        shapeRenderer.triangle(slot.bounds.orig.x, slot.bounds.orig.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y,
                                slot.bounds.orig.x + slot.bounds.dims.x / 2f, slot.bounds.orig.y + slot.bounds.dims.y);
                    }
                    else if (slot.direction == Slot.Direction.East) {
                        shapeRenderer.triangle(slot.bounds.orig.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y + slot.bounds.dims.y / 2f,
                                slot.bounds.orig.x, slot.bounds.orig.y);
                    }
                    else if (slot.direction == Slot.Direction.South) {
                        shapeRenderer.triangle(slot.bounds.orig.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x / 2f, slot.bounds.orig.y);
                    }
                    else if (slot.direction == Slot.Direction.West) {
                        shapeRenderer.triangle(slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y,
                                slot.bounds.orig.x, slot.bounds.orig.y + slot.bounds.dims.y / 2f);
                    }
                }

                // Draw Orientations
                shapeRenderer.setColor(Color.WHITE);
                if (slot.isModuleOrientationSet(ModuleOrientation.North)) {
                    // Each set orientation draws a white dot of radius 0.25 with 10 segments,
                    // centred 0.3 units inside the matching edge's midpoint.
                    shapeRenderer.circle(slot.bounds.orig.x + slot.bounds.dims.x / 2f, slot.bounds.orig.y + slot.bounds.dims.y - 0.3f, 0.25f, 10);
                }

                if (slot.isModuleOrientationSet(ModuleOrientation.East)) {
                    shapeRenderer.circle(slot.bounds.orig.x + slot.bounds.dims.x - 0.3f, slot.bounds.orig.y + slot.bounds.dims.y / 2f, 0.25f, 10);
                }

                if (slot.isModuleOrientationSet(ModuleOrientation.South)) {
                    shapeRenderer.circle(slot.bounds.orig.x + slot.bounds.dims.x / 2f, slot.bounds.orig.y + 0.3f, 0.25f, 10);
                }

                if (slot.isModuleOrientationSet(ModuleOrientation.West)) {
                    shapeRenderer.circle(slot.bounds.orig.x + 0.3f, slot.bounds.orig.y + slot.bounds.dims.y / 2f, 0.25f, 10);
                }

                // Restores the group colour at 0.3 alpha, because the triangle and the white dots
                // above changed it and the next slot's fill expects it.
                shapeRenderer.setColor(slotGroup.groupColor);
                shapeRenderer.getColor().a = 0.3f;
            }
        }

        // ShapeRenderer draws one shape type between begin and end, so the fills are finished
        // before the outline and link passes start in Line mode.
        shapeRenderer.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        iterator = stencil.slots.getSlotMap().iterator();
        while(iterator.hasNext()) {
            IntMap.Entry<Array<Slot>> slots = iterator.next();
            SlotGroup slotGroup = stencil.slotGroupManager.getSlotGroupByIndex(slots.key);

            // Skip non-visible slots
            if (!SlotGroup.isVisible(slotGroup))
                continue;

            shapeRenderer.setColor(slotGroup.groupColor);
            shapeRenderer.getColor().a = 1f;

            for (int i = 0; i < slots.value.size; i++) {
                Slot slot = slots.value.get(i);

                // Draw Bounds
                shapeRenderer.rect(slot.bounds.orig.x, slot.bounds.orig.y, slot.bounds.dims.x, slot.bounds.dims.y);
            }
        }

        // Draw lines
        iterator = stencil.slots.getSlotMap().iterator();
        while(iterator.hasNext()) {
            IntMap.Entry<Array<Slot>> slots = iterator.next();
            SlotGroup slotGroup = stencil.slotGroupManager.getSlotGroupByIndex(slots.key);

            // Skip non-visible slots
            if (!slotGroup.visible)
                continue;

            // Links are drawn as lime lines between the bounds centres of each slot and every slot
            // in its connectedSlots; slots in hidden groups draw none of their own links.
            shapeRenderer.setColor(Color.LIME);

            for (int i = 0; i < slots.value.size; i++) {
                Slot slot = slots.value.get(i);

                for (Slot connection : slot.connectedSlots) {
                    shapeRenderer.line(slot.bounds.getMidX(), slot.bounds.getMidY(), connection.bounds.getMidX(), connection.bounds.getMidY());
                }
            }
        }

        shapeRenderer.end();
        shapeRenderer.setColor(Color.WHITE);
        // Resets the renderer colour to white and turns blending off, so later drawing starts from
        // a known state.
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public void draw(SpriteBatch spriteBatch) {
        // Draws the flipped canvas region at the batch origin at its full texture size; the mask
        // region is not drawn here.
        spriteBatch.draw(backingRegion, 0, 0);
    }

    @Override
    public void dispose() {
        // Releases the two textures this canvas created; the background texture set from outside
        // is left alone.
        canvasTexture.dispose();
        maskTexture.dispose();
    }
}
