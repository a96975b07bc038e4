/*
 * loadStencil reads the JSON as a plain Stencil and swaps it for a RoomStencil or LevelStencil
 * that shares all of its references. It then attaches the shape pixmap and calls prepare, which
 * readies the slot groups before the slots and then reconnects the slots. Width and height come
 * from the shape region, so they need setShapePixmap first. Mirror and rotate default to None and
 * are not serialized.
 */
package com.alrovel.pulp.game.generator;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.PixmapTransform;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Json;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.generator.assets.LevelStencil;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.generator.LevelGeneratorConfig;
import com.alrovel.pulp.game.generator.slot.SlotGroupManager;
import com.alrovel.pulp.game.generator.slot.SlotManager;

/*
        Base stencil asset: slots and slot groups read from json, plus a shape pixmap
        loaded from the "_shape.png" file next to it.
*/
@JsonSerializable(dynamic = true)
public class Stencil implements Disposable {
    /**
     * Chooses which subclass loadStencil turns the loaded stencil into.
     */
    public enum StencilType {
        LevelStencil, RoomStencil
    }

    @JsonSerialize public SlotManager slots;
    @JsonSerialize public SlotGroupManager slotGroupManager;
    @JsonSerialize public Stencil.StencilType stencilType;
    @JsonSerialize public String path; //relative path to resources but without extension
    /**
     * Covers the whole stand-alone pixmap after setShapePixmap, and is null after dispose.
     */
    public PixmapRegion shapeRegion;
    /**
     * Owned by this stencil: replaced pixmaps and the current one on dispose are freed here.
     */
    private Pixmap standAloneShapePixmap;
    private PixmapTransform.Mirror mirror;
    private PixmapTransform.Rotate rotate;

    public Stencil() {
        this.slots = new SlotManager();
        this.slotGroupManager = new SlotGroupManager();
        rotate = PixmapTransform.Rotate.None;
        mirror = PixmapTransform.Mirror.None;
        stencilType = StencilType.RoomStencil;
    }

    public Stencil(StencilType stencilType) {
        this();
        this.stencilType = stencilType;
    }

    /**
     * Shallow copy: both stencils end up holding the same slots, group manager, region and pixmap,
     * so dispose on either frees the shared pixmap.
     */
    public void setReferencesTo(Stencil other) {
        this.slots = other.slots;
        this.stencilType = other.stencilType;
        this.slotGroupManager = other.slotGroupManager;
        this.shapeRegion = other.shapeRegion;
        this.standAloneShapePixmap = other.standAloneShapePixmap;
        this.path = other.path;
        this.mirror = other.mirror;
        this.rotate = other.rotate;
    }

    /**
     * The root is three directories above the file. For "a/b/c/d/room.json", root is "a/b" and
     * path becomes "c/d/room".
     */
    public void setPath(FileHandle path) {
        FileHandle root = path.parent().parent().parent();
        this.path = path.pathWithoutExtension().substring(root.path().length() + 1);
    }

    /**
     * Disposes any previous owned pixmap and takes ownership of the new one.
     */
    public void setShapePixmap(Pixmap pixmap) {
        if(standAloneShapePixmap != null)
            standAloneShapePixmap.dispose();
        standAloneShapePixmap = pixmap;
        shapeRegion = new PixmapRegion(standAloneShapePixmap);
    }

    public int getWidth() {
        return shapeRegion.getRegionWidth();
    }

    public int getHeight() {
        return shapeRegion.getRegionHeight();
    }

    /**
     * Returns the last path segment: "c/d/room" gives "room", and a path with no slash is returned
     * whole.
     */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public PixmapRegion getShapeRegion() {
        return shapeRegion;
    }

    public PixmapTransform.Mirror getMirror() {
        return mirror;
    }

    public PixmapTransform.Rotate getRotate() {
        return rotate;
    }

    public SlotManager getSlots() {
        return slots;
    }

    public void setRotate(PixmapTransform.Rotate rotate) {
        this.rotate = rotate;
    }

    public void setMirror(PixmapTransform.Mirror mirror) {
        this.mirror = mirror;
    }

    /**
     * Only the owned pixmap is disposed; the slot data is left untouched.
     */
    @Override
    public void dispose() {
        shapeRegion = null;
        if(standAloneShapePixmap != null) {
            standAloneShapePixmap.dispose();
            standAloneShapePixmap = null;
        }
    }

    /**
     * The group manager must be prepared first because slots.prepare reads it, and reconnecting
     * relies on prepared slots.
     */
    public void prepare() {
        //prepare after loading
        slotGroupManager.prepare();
        slots.prepare(slotGroupManager);
        slots.reconnectSlots();
    }



    /**
     * JSON utilities
     */

    private static Json reader = AnnotatedJson.newReader(Stencil.class, Stencil::setupJson);

    /**
     * Registers subclasses listed by ClassCache, keeping only those whose name contains the given
     * package fragment.
     */
    public static void setupJson(Json json) {
        //only register stencil subclasses from generator.assets
        AnnotatedJson.registerSubclasses(json, Stencil.class, ClassCache.get(), filter -> filter.contains("generator.assets"));
        // Lets the polymorphic generator config field resolve to its concrete class.
        AnnotatedJson.registerSubclasses(json, LevelGeneratorConfig.class, ClassCache.get(), filter -> filter.contains("generator.generator"));
    }

    /**
     * Reads the json, turns it into a RoomStencil or LevelStencil by stencilType, then loads
     * "<name>_shape.png" from the same directory. Any exception is printed and null is returned.
     */
    public static Stencil loadStencil(FileHandle path) {
        Stencil stencil = null;
        try {
            // Reads with the shared reader, so entries resolve to the registered subclasses.
            stencil = AnnotatedJson.read(path, Stencil.class, reader);
            stencil.setPath(path);

            // Any other stencilType, including null, leaves the base Stencil in place.
            if(stencil.stencilType == StencilType.RoomStencil) {
                // initialize as a room stencil
                RoomStencil roomStencil = new RoomStencil();
                roomStencil.setReferencesTo(stencil);
                stencil = roomStencil;
            }else if(stencil.stencilType == StencilType.LevelStencil) {
                // initialize as a level stencil
                LevelStencil levelStencil = new LevelStencil();
                levelStencil.setReferencesTo(stencil);
                stencil = levelStencil;
            }

            // The shape file name is built from the JSON file name: "room.json" loads
            // "room_shape.png" from the same folder.
            Pixmap pixmap = new Pixmap(path.parent().child(path.nameWithoutExtension() + "_shape.png"));
            stencil.setShapePixmap(pixmap);
            stencil.prepare();

        }catch(Exception e) {
            e.printStackTrace();
            // On a failure after the swap, this disposes the subclass that holds the shared
            // references.
            if(stencil != null)
                stencil.dispose();
            stencil = null;
        }
        return stencil;
    }
}
