/*
 * Paints collision tiles or team spawn tiles onto the selected collision layer with the mouse.
 * Each mouse position is unprojected to world coordinates and turned into a tile index. Movement
 * updates a preview tile and looks up any spawn under it. Clicks and left-button drags add
 * entries, and holding D while placing removes them instead. The UI picks the brush through
 * activeType, activeSpawnTeam or activeHomeZone; each of these clears the other two, so only one
 * brush is active at a time. Number keys 0 to 7 set the orientation of the spawn under the cursor.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.EntitySpawn;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorColors;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class CollisionLayerAddCollisionsMode extends EditMode implements LayerViewListener {

    private CollisionLayer collisionLayer;
    private CollisionLayerData.Type activeCollisionType;
    private CollisionLayerData.Team activeSpawnTeam;
    /**
     * -1 means no home zone is selected.
     */
    private int activeHomeZone = -1;
    /**
     * Sentinel that no real tile equals, so the first tile of a press is never skipped as a
     * repeat.
     */
    private IntVector2 previousTileXY = new IntVector2(Integer.MAX_VALUE, Integer.MAX_VALUE);
    private IntVector2 previewTileXY = new IntVector2();
    /**
     * Refreshed on every mouse move from the tile under the cursor; onKeyUp changes its
     * orientation.
     */
    private EntitySpawn highlightSpawn;
    /**
     * Reused on every lookup as the out-parameter of getSpawnForXY.
     */
    private CollisionLayer.EntitySpawnInfo highlightSpawnInfo = new CollisionLayer.EntitySpawnInfo();

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        collisionLayer = (layer instanceof CollisionLayer)? (CollisionLayer) layer : null;
    }

    public void activeType(CollisionLayerData.Type type) {
        activeCollisionType = type;
        activeSpawnTeam = null;
        activeHomeZone = -1;
        EditModes.switchToIfCurrent(EditModes.CollisionLayerAddCollisions, EditModes.CollisionLayerEditCollisions);
    }

    public void activeSpawnTeam(CollisionLayerData.Team team) {
        activeCollisionType = null;
        activeSpawnTeam = team;
        activeHomeZone = -1;
        EditModes.switchToIfCurrent(EditModes.CollisionLayerAddCollisions, EditModes.CollisionLayerEditCollisions);
    }

    public void activeHomeZone(int zoneNumber) {
        activeCollisionType = null;
        activeSpawnTeam = null;
        activeHomeZone = zoneNumber;
        EditModes.switchToIfCurrent(EditModes.CollisionLayerAddCollisions, EditModes.CollisionLayerEditCollisions);
    }

    @Override
    public void reset() {
        // Clears the layer and every brush, so nothing is previewed or painted until the layer and
        // a brush are chosen again.
        collisionLayer = null;
        activeCollisionType = null;
        activeSpawnTeam = null;
        activeHomeZone = -1;
    }

    @Override
    public void renderSceneView(Batch batch) {
        if(collisionLayer == null) return;

        if(activeCollisionType != null) {
            EditorColors.set(activeCollisionType, batch);
            // The texture is picked by the type's ordinal, so collisionTypeTiles must follow the
            // enum order. The draw origin is tile index times tile size: tile (3, 2) with 32-pixel
            // tiles draws at (96, 64).
            batch.draw(Editor.uiStyles.collisionTypeTiles[activeCollisionType.ordinal()],
                    previewTileXY.x * collisionLayer.getTileWidth(),
                    previewTileXY.y * collisionLayer.getTileHeight());
        }

        if(activeSpawnTeam != null) {
            EditorColors.set(activeSpawnTeam, batch);
            batch.draw(Editor.uiStyles.teamSpawnTile,
                    previewTileXY.x * collisionLayer.getTileWidth(),
                    previewTileXY.y * collisionLayer.getTileHeight());
        }
    }

    @Override
    public void onMouseDown(int screenX, int screenY, int button) {
        // Resetting the sentinel on each press lets a new stroke paint the tile the previous drag
        // ended on.
        previousTileXY.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button) {
        if(collisionLayer == null || !collisionLayer.isVisible()) return;
        if(button == Input.Buttons.LEFT) {
            // paint is false here, so a click always applies, even on the tile last painted.
            placeTile(screenX, screenY, false);

        } else if(button == Input.Buttons.RIGHT) {
            Editor.ui.widgets.collisionsBrowser.clearSelection();
            EditModes.switchToIfCurrent(EditModes.CollisionLayerEditCollisions, EditModes.CollisionLayerAddCollisions);
        }
    }

    @Override
    public void onMouseDragged(int screenX, int screenY, int button) {
        if(collisionLayer == null || !collisionLayer.isVisible()) return;

        if(button == Input.Buttons.LEFT) {
            placeTile(screenX, screenY, true);
        }
    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {
        if(collisionLayer == null) return;

        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        // The same world-to-tile conversion appears in placeTile and must stay identical, so that
        // the preview matches where tiles land.
        int tileX = MathUtilsExt.floorNeg((int)pos.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)pos.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();
        previewTileXY.set(tileX, tileY);

        highlightSpawn = collisionLayer.getSpawnForXY(previewTileXY, highlightSpawnInfo);

    }

    private void placeTile(int screenX, int screenY, boolean paint) {
        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int)pos.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)pos.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();
        IntVector2 tileXY = new IntVector2(tileX, tileY);
        PulpHero.log.info("Tile collision: {}, {}", tileXY.x, tileXY.y);
        // During a drag, repeated events on one tile would apply the same edit again, so
        // consecutive events on the same tile are dropped.
        if(paint && tileXY.equals(previousTileXY)) return;

        if(activeCollisionType != null) {
            // Holding D turns the brush into an eraser for this tile.
            if(Gdx.input.isKeyPressed(Input.Keys.D)) {
                collisionLayer.removeCollision(tileXY);
            } else {
                collisionLayer.addCollision(tileXY, activeCollisionType);
            }
        }
        if(activeSpawnTeam != null) {
            if(Gdx.input.isKeyPressed(Input.Keys.D)) {
                collisionLayer.removeSpawn(tileXY);
            } else {
                collisionLayer.addSpawn(tileXY, activeSpawnTeam);
            }
        }

        // Recorded after the edit, so the next drag event on this tile is skipped.
        previousTileXY.set(tileXY);
    }

    @Override
    public void onKeyUp(int keyCode) {
        // Set spawn orientation
        int orientation = keyCode - Input.Keys.NUM_0;
        // Key codes NUM_0 to NUM_7 map to orientations 0 to 7; for example NUM_5 gives 5. Any
        // other key falls outside the range and is ignored.
        if(orientation <= 7 && orientation >= 0) {
            if(highlightSpawn == null) return;
            highlightSpawn.orientation = orientation;
        }
    }

}
