/*
 * Builds mirrored and rotated copies of room stencils. The copy's shape pixmap is transformed, and
 * each slot's direction, module-orientation flags and bounding corners are remapped the same way,
 * mirror first and then rotate. Corners are mapped with the source stencil's width and height. The
 * two static scratch vectors are shared by every call, so calls must not run at the same time on
 * different threads.
 */
package com.alrovel.pulp.game.generator.utils;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapTransform;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.slot.ModuleOrientation;
import com.alrovel.pulp.game.generator.slot.Slot;

public class StencilHelper {

    /**
     * Scratch corners reused by every slot of every call to avoid allocating a vector per slot.
     */
    private static IntVector2 tmpOne = new IntVector2();
    private static IntVector2 tmpTwo = new IntVector2();

    public static RoomStencil getTransformedRoomStencilCopy(RoomStencil stencil, PixmapTransform.Mirror mirror,
            PixmapTransform.Rotate rotate) {
        RoomStencil copy = stencil.getCopy();
        copy.setMirror(mirror);
        copy.setRotate(rotate);

        Pixmap transformed = PixmapTransform.getRotatedMirroredCopy(copy.getShapeRegion().getPixmap(), mirror, rotate);
        copy.setShapePixmap(transformed);

        //we need to transform slots as well, not shape image itself
        Iterables.forEach(copy.slots.getSlotMap(), (entry) -> {
            for (int i = 0; i < entry.value.size; i++) {
                Slot slot = entry.value.get(i);
                slot.direction = Slot.Direction.mirror(slot.direction, mirror);
                slot.direction = Slot.Direction.rotate(slot.direction, rotate);

                mirrorModuleOrientation(slot, mirror);
                rotateModuleOrientation(slot, rotate);

                // tmpTwo is the inclusive far corner: orig (2,3) with dims (4,2) gives (5,4). Both
                // corners must be transformed because mirroring or rotating moves the origin to a
                // different corner.
                tmpOne.set(slot.bounds.orig);
                tmpTwo.set(slot.bounds.orig).add(slot.bounds.dims).sub(1, 1);

                // transform both corners of the slot bounds
                mirrorIntVec2(stencil.getWidth(), stencil.getHeight(), tmpOne, mirror);
                rotateIntVec2(stencil.getWidth(), stencil.getHeight(), tmpOne, rotate);
                mirrorIntVec2(stencil.getWidth(), stencil.getHeight(), tmpTwo, mirror);
                rotateIntVec2(stencil.getWidth(), stencil.getHeight(), tmpTwo, rotate);

                slot.bounds.set(tmpOne.x, tmpOne.y, tmpTwo.x, tmpTwo.y);
            }
        });

        return copy;
    }

    /**
     * Reads every set flag first and writes the rotated set afterwards through a separate array,
     * so a flag moved onto a slot not yet read is not rotated twice. Only the first length-1
     * orientation values are read and rewritten; the last constant's flag is left as it was.
     */
    private static void rotateModuleOrientation(Slot slot, PixmapTransform.Rotate rotate) {
        boolean[] orientationBits = new boolean[4];

        for (int i = 0; i < ModuleOrientation.values().length - 1; i++) {
            ModuleOrientation orientation = ModuleOrientation.values()[i];
            if (slot.isModuleOrientationSet(orientation)) {
                ModuleOrientation rotated = ModuleOrientation.rotate(orientation, rotate);
                orientationBits[rotated.ordinal()] = true;
            }
        }

        for (int i = 0; i < ModuleOrientation.values().length - 1; i++) {
            ModuleOrientation orientation = ModuleOrientation.values()[i];
            slot.setModuleOrientation(orientation, orientationBits[i]);
        }
    }

    /**
     * Same two-pass remapping as rotation, using ModuleOrientation.mirror; bits are indexed by the
     * ordinal of the mirrored value.
     */
    private static void mirrorModuleOrientation(Slot slot, PixmapTransform.Mirror mirror) {
        boolean[] orientationBits = new boolean[4];

        for (int i = 0; i < ModuleOrientation.values().length - 1; i++) {
            ModuleOrientation orientation = ModuleOrientation.values()[i];
            if (slot.isModuleOrientationSet(orientation)) {
                ModuleOrientation mirorred = ModuleOrientation.mirror(orientation, mirror);
                orientationBits[mirorred.ordinal()] = true;
            }
        }

        for (int i = 0; i < ModuleOrientation.values().length - 1; i++) {
            ModuleOrientation orientation = ModuleOrientation.values()[i];
            slot.setModuleOrientation(orientation, orientationBits[i]);
        }
    }

    /**
     * Maps a pixel inside a width x height grid in place. For width 5, height 3 and point (1,2):
     * _90 gives (2,3), _180 gives (3,0), _270 gives (0,1); any other value leaves the point
     * unchanged.
     */
    private static void rotateIntVec2(int width, int height, IntVector2 inOutCoordinates, PixmapTransform.Rotate rotate) {
        int widthMinusOne = width - 1;
        int heightMinusOne = height - 1;

        int px, py;

        switch (rotate) {
            case _90:
                px = inOutCoordinates.y;
                py = widthMinusOne - inOutCoordinates.x;
                break;
            case _180:
                px = widthMinusOne - inOutCoordinates.x;
                py = heightMinusOne - inOutCoordinates.y;
                break;
            case _270:
                px = heightMinusOne - inOutCoordinates.y;
                py = inOutCoordinates.x;
                break;

            default:
                px = inOutCoordinates.x;
                py = inOutCoordinates.y;
        }

        inOutCoordinates.set(px, py);
    }

    /**
     * Flips inside the grid: with width 5, Mirror.X turns x=1 into 3; Mirror.XY flips both axes;
     * any other value keeps the point.
     */
    private static void mirrorIntVec2(int width, int height, IntVector2 inOutCoordinates, PixmapTransform.Mirror mirror) {
        int widthMinusOne = width - 1;
        int heightMinusOne = height - 1;
        int px =  inOutCoordinates.x;
        int py = inOutCoordinates.y;

        if (mirror == PixmapTransform.Mirror.X || mirror == PixmapTransform.Mirror.XY) {
            px = widthMinusOne - px;
        }

        if (mirror == PixmapTransform.Mirror.Y || mirror == PixmapTransform.Mirror.XY) {
            py = heightMinusOne - py;
        }

        inOutCoordinates.set(px, py);
    }
}
