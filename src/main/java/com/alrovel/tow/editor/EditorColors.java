/*
 * Names the colors the editor draws with and applies them to a Batch or ShapeRenderer. Each
 * constant owns a Color that starts white. load reads values from a file through a ColorTable
 * whose set hook writes into that Color and whose get hook reads it back, and set applies a
 * constant's color through the same table. Static overloads pick the constant for a collision
 * type, a team spawn or a drop-zone level.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.graphics.utils.ColorTable;

import java.io.IOException;

public enum EditorColors {
    FloorOverlay,
    ChasmOverlayFloor,
    ChasmOverlayFront,
    WallOverlayTop,
    WallOverlayFront,
    WallOutlineFront,
    WallOutlineHidden,

    CollisionFloor,
    CollisionCover01,
    CollisionCover02,
    CollisionCover03,
    CollisionBlocked,
    CollisionVoid,

    TeamSpawn01,
    TeamSpawn02,
    ModuleSlot,
    ModuleSlotHighlight,
    ModuleSlotConnection,
    TriggerArea,
    TriggerAreaHighlight,

    DropZone0,
    DropZone1,
    @Deprecated
    DropZone2,
    DropZoneExclusive,

    ;

    /**
     * One mutable Color per constant, shared by every draw that uses it, so values set by load
     * show everywhere at once.
     */
    private final Color color = new Color(Color.WHITE);
    /**
     * As an enum static field, this is created after the constants exist, so the hooks can reach
     * each constant's color.
     */
    private static final ColorTable<EditorColors> table = new ColorTable<EditorColors>(EditorColors.class) {
        @Override
        protected void set(EditorColors value, int index, float r, float g, float b, float a) {
            value.color.set(r, g, b, a);
        }

        @Override
        protected Color get(Color out, EditorColors value, int index) {
            return out.set(value.color);
        }
    };

    public void set (Batch batch) {
        table.set(batch, this);
    }

    public void set (ShapeRenderer shapes) {
        table.set(shapes, this);
    }

    public static void load (FileHandle path) {
        try {
            table.load(path);
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so callers need no handling, but an unreadable
            // file stops the caller.
            throw new GdxRuntimeException(e);
        }
    }

    public static void set(CollisionLayerData.Type type, Batch batch) {
        // There is no default branch, so a type matched by none of these cases leaves the batch
        // color as it was.
        switch (type) {
            case Free:
                table.set(batch, CollisionFloor);
                break;
            case Blocked:
                table.set(batch, CollisionBlocked);
                break;
            case SmallCover:
                table.set(batch, CollisionCover01);
                break;
            case MediumCover:
                table.set(batch, CollisionCover02);
                break;
            case LargeCover:
                table.set(batch, CollisionCover03);
                break;
            case Void:
                // Has the same effect as table.set(batch, CollisionVoid), reached through the
                // instance method.
                CollisionVoid.set(batch);
                break;
        }
    }

    public static void set (CollisionLayerData.Team team, Batch batch) {
        switch (team) {
            case TeamOne: table.set(batch, TeamSpawn01); break;
            case TeamTwo: table.set(batch, TeamSpawn02); break;
        }
    }

    public static void set (CollisionLayerData.DropZoneType type, Batch batch) {
        switch (type) {
            case Level0: table.set(batch, DropZone0); break;
            case Level1: table.set(batch, DropZone1); break;
            // Level2 still maps to DropZone2, even though that constant is marked deprecated.
            case Level2: table.set(batch, DropZone2); break;
            case Exclusive: table.set(batch, DropZoneExclusive); break;
        }
    }

    public static void set (CollisionLayerData.DropZoneType type, ShapeRenderer shape) {
        switch (type) {
            case Level0: table.set(shape, DropZone0); break;
            case Level1: table.set(shape, DropZone1); break;
            case Level2: table.set(shape, DropZone2); break;
            case Exclusive: table.set(shape, DropZoneExclusive); break;
        }
    }
}
