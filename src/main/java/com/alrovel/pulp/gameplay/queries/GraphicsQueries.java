/*
 * Converts positions between gameplay space and graphics space, tests whether objects and sprites
 * cover a point or a tile, and copies highlight colours onto units, sprites and objects.
 * Gameplay-to-graphics conversions add the offsets from Queries.tiles, and the reverse conversions
 * subtract them. The temporary vectors, rectangle, box and pixmap region are shared by every call,
 * so calls must not overlap and a caller must not keep one of them. intersectsTile for a sprite
 * needs setGraphicsScene to have run first. Camera, panner and encounter UI lookups go through the
 * static PulpHero.context.
 */
package com.alrovel.pulp.gameplay.queries;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.scene.VitalsWindow;
import com.alrovel.pulp.gameplay.utils.CameraPanner;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class GraphicsQueries {

    /**
     * Null until setGraphicsScene runs; only the sprite version of intersectsTile reads it.
     */
    private GraphicsScene scene;

    /**
     * Scratch values reused to avoid allocation; their contents are only meaningful inside the
     * call that filled them.
     */
    private final IntVector2 tmpIVec2 = new IntVector2();
    private final IntVector3 tmpIVec3 = new IntVector3();
    private final IntRectangle tmpRect = new IntRectangle();
    private final IntBoundingBox tmpAabb = new IntBoundingBox();
    private final PixmapRegion tmpPixmapRegion = new PixmapRegion();
    private final Vector3 tmp = new Vector3();

    void setGraphicsScene(GraphicsScene scene) {
        this.scene = scene;
    }

    /**
     * The object's position is turned into a geometry-world point and shifted by the view's
     * footprint centre, so the tile is taken from the middle of the footprint rather than its
     * origin; the result is written into out and returned.
     */
    public IntVector2 getTilePosition(IntVector2 out, ObjectInstance object) {
        Isometric.convertToGeometryWorldPosition(tmpIVec3, object.getPosition());
        IntVector2 centerOfFootprint = object.getView().getCenterOfFootprint();
        tmpIVec3.add(centerOfFootprint.x, centerOfFootprint.y, 0);
        // out.set runs before the call, so out is both the source point and the destination tile.
        Queries.tiles.getTileFromGraphicsWorld(out, out.set(tmpIVec3.x, tmpIVec3.y));
        return out;
    }

    public IntVector2 getTilePosition(IntVector2 out, SpriteInstance sprite) {
        sprite.getPosition(tmpIVec3);
        // Height is dropped before the conversion so a raised sprite still maps to the tile under
        // it.
        tmpIVec3.z = 0;
        Isometric.convertToGeometryWorldPosition(tmpIVec3, tmpIVec3);
        out.set(tmpIVec3);
        Queries.tiles.getTileFromGraphicsWorld(out, out);
        return out;
    }

    /**
     * x and y are gameplay coordinates and are moved into graphics space first; the box's own
     * origin z is used as the test depth, so only x and y decide the result.
     */
    public boolean intersects(ObjectInstance object, int x, int y) {
        IntVector2 offset = Queries.tiles.getGraphicsOffset();
        x += offset.x;
        y += offset.y;

        object.getAabb(tmpAabb);

        return tmpAabb.contains(x, y, tmpAabb.orig.z);
    }

    public boolean intersects(SpriteInstance sprite, int x, int y) {
        return intersects(sprite, x, y, false);
    }

    /**
     * The frame's region is centred horizontally on the sprite position and starts at its y, with
     * both ranges inclusive. For example, a 32-pixel-wide region at x 100 spans 84 to 115. Without
     * pixelPerfect a point inside the rectangle is a hit; with it, the pixel under the point must
     * have a non-zero lowest byte.
     */
    public boolean intersects(SpriteInstance sprite, int x, int y, boolean pixelPerfect) {
        IntVector2 offset = Queries.tiles.getGraphicsOffset();
        x += offset.x;
        y += offset.y;

        sprite.getPosition(tmpIVec3);
        Isometric.convertToGeometryWorldPosition(tmpIVec3, tmpIVec3);

        // Clamping to the last frame keeps a frame index past the end on a valid region.
        int frame = sprite.getAnimationFrame();
        int maxFrame = sprite.getNumberOfAnimationFrames() - 1;
        sprite.getSprite().getPixmapRegion(Math.min(frame, maxFrame), tmpPixmapRegion);

        int regionWidth = tmpPixmapRegion.getRegionWidth();
        int regionHeight = tmpPixmapRegion.getRegionHeight();

        tmpIVec3.x -= regionWidth / 2;

        if(!MathUtilsExt.contains(x, tmpIVec3.x, tmpIVec3.x + regionWidth - 1))
            return false;

        if(!MathUtilsExt.contains(y, tmpIVec3.y, tmpIVec3.y + regionHeight - 1))
            return false;

        if(!pixelPerfect)
            return true;

        // Coordinates are relative to the region's origin; the mirror flag and the negated flip
        // flag are passed on to the lookup.
        int rgba = tmpPixmapRegion.getPixel(x - tmpIVec3.x, y - tmpIVec3.y, sprite.isMirrored(), !sprite.isFlipped());
        return (rgba & 0xFF) != 0;
    }

    /**
     * Compares against the footprint-centre tile; tmpIVec2 is overwritten.
     */
    public boolean intersectsTile(ObjectInstance object, int tileX, int tileY) {
        getTilePosition(tmpIVec2, object);
        return tmpIVec2.equals(tileX, tileY);
    }

    /**
     * Moves the gameplay tile into graphics tile space, builds that tile's pixel rectangle, and
     * lets the graphics scene test the sprite against it.
     */
    public boolean intersectsTile(SpriteInstance sprite, int tileX, int tileY) {
        IntVector2 offset = Queries.tiles.getGraphicsTileOffset();

        tileX += offset.x;
        tileY += offset.y;

        getTileBounds(tmpRect, tileX, tileY);

        return scene.intersectsSprite(sprite, tmpRect);
    }

    /**
     * Inverse of convertGameplayToGraphicsPosition.
     */
    public void convertGraphicsToGameplayPosition(Vector2 out, float x, float y) {
        IntVector2 offset = Queries.tiles.getGraphicsOffset();

        out.set(x, y);
        out.sub(offset.x, offset.y);
    }

    public void convertGraphicsTileToGameplayTilePosition(IntVector2 out, int tileX, int tileY) {
        out.set(tileX, tileY);
        out.sub(Queries.tiles.getGraphicsTileOffset());
    }

    public void convertGameplayTileToGraphicsTilePosition(IntVector2 out, int tileX, int tileY) {
        out.set(tileX, tileY);
        out.add(Queries.tiles.getGraphicsTileOffset());
    }

    /**
     * x lands on the tile's horizontal centre, while y stays at the tile's lower edge rather than
     * its middle.
     */
    public IntVector2 getTileCenterInPixels(IntVector2 out, int tileX, int tileY) {
        out.set(tileX, tileY);
        out.x = out.x * MapRenderer.TILE_WIDTH + MapRenderer.HALF_TILE;
        out.y = out.y * MapRenderer.TILE_HEIGHT;
        return out;
    }

    public void getCurrentGameplayCameraPosition(Vector2 out) {
        PulpHero.context.getSceneView().getCameraPosition(out);
    }

    public void convertGameplayToGraphicsPosition(Vector2 out, float x, float y) {
        IntVector2 offset = Queries.tiles.getGraphicsOffset();

        out.set(x, y);
        out.add(offset.x, offset.y);
    }

    public void convertGameplayToGraphicsPosition(IntVector2 out, int x, int y) {
        IntVector2 offset = Queries.tiles.getGraphicsOffset();

        out.set(x, y);
        out.add(offset.x, offset.y);
    }

    /**
     * Projects through the scene view's camera at z 0, so the result follows Camera.project, with
     * y measured from the bottom of the screen.
     */
    public void convertGameplayToScreenPosition(Vector2 out, float x, float y) {
        tmp.set(x, y, 0f);
        PulpHero.context.getSceneView().getCamera().project(tmp);
        out.set(tmp.x, tmp.y);
    }

    public void getTileBounds(IntRectangle out, int tileX, int tileY) {
        // dims must be set first because orig is scaled by them, which gives the tile index
        // multiplied by the tile size in pixels.
        out.dims.set(MapRenderer.TILE_WIDTH, MapRenderer.TILE_HEIGHT);
        out.orig.set(tileX, tileY).mul(out.dims);
    }

    /**
     * True when a touchable actor of the UI stage lies under the current mouse position.
     */
    public boolean isMouseOverUI() {
        final SynchronizedStage stage = Graphics.assets.uiStage;

        final Vector2 tmp = new Vector2(
                stage.screenToStageX(Gdx.input.getX()),
                stage.screenToStageY(Gdx.input.getY()));
        stage.screenToStageCoordinates(tmp);

        final Actor hit = stage.hit(tmp.x, tmp.y, true);
        return hit != null;
    }

    /**
     * The Tint and Outline colours of the highlight type go to the unit's animation; the two
     * methods below do the same for sprites and objects.
     */
    public void setEntityHighlightChannels(HighlightObjectsType type, Entity unit) {
        unit.getUnitAnimation().setColor(ColorChannel.Tint, type.getColor(ColorChannel.Tint));
        unit.getUnitAnimation().setColor(ColorChannel.Outline, type.getColor(ColorChannel.Outline));
    }

    public void setSpriteHighlightChannels(HighlightObjectsType type, SpriteInstance sprite) {
        sprite.setColor(ColorChannel.Tint, type.getColor(ColorChannel.Tint));
        sprite.setColor(ColorChannel.Outline, type.getColor(ColorChannel.Outline));
    }

    public void setObjectHighlightChannels(HighlightObjectsType type, ObjectInstance object) {
        object.setColor(ColorChannel.Tint, type.getColor(ColorChannel.Tint));
        object.setColor(ColorChannel.Outline, type.getColor(ColorChannel.Outline));
    }

    public CameraPanner getCameraPanner() {
        return PulpHero.context.scene.panner;
    }

    /**
     * Throws ClassCastException when the scene's gameUI is not an EncounterUI.
     */
    public VitalsWindow getVitalsWindowForEntity(Entity entity) {
        EncounterUI gameUI = (EncounterUI)PulpHero.context.scene.gameUI;
        return gameUI.getVitalsWindowForEntity(entity);
    }
}
