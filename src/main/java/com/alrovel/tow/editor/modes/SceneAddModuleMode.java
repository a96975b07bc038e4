package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtilsExt;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.graphics.scene.TileLayerData;
import com.alrovel.tow.editor.Editor;

/**
 * Previews a scene module under the cursor. A left click queues it in the scene edit module mode,
 * and a right click leaves.
 */
public class SceneAddModuleMode extends EditMode {

    private Texture previewTexture;
    private SceneData sceneData;
    private boolean forceGrid;
    /**
     * A no-op default, so a right click works before setModule is called.
     */
    private Runnable onLeaveMode = ()->{};

    private IntVector2 previewPositionXY = new IntVector2();
    private IntVector3 renderPosition = new IntVector3();


    SceneAddModuleMode() {}

    public void setModule(FileHandle sceneJsonPath, Texture previewTexture, Runnable onLeaveMode) {
        this.previewTexture = previewTexture;
        this.sceneData = SceneData.readJson(sceneJsonPath);
        // Decided once per module, when it is set.
        this.forceGrid = needForceGrid(sceneData);
        this.onLeaveMode = onLeaveMode;
    }

    /**
     * True if any visible tile layer holds at least one placed tile. Hidden layers are ignored.
     * Each room is relocated before its tiles are checked, so an early return leaves later rooms
     * unrelocated.
     */
    private static boolean needForceGrid(SceneData sceneData) {

        // If there is at least one tile that can't be displayed in the room without moving it somehow,
        // this is because of grid misalignment. We then ensure that any modules with the same problem
        // must be grid aligned as well

        for (RoomData room : sceneData.rooms) {
            // After loading the room json data, the room coordinates are in the standard coordinate system
            // (not the one that starts at 0!) so we have to offset all rooms 32 x the origin
            room.relocate(new IntVector2(room.moduleData.bounds.orig).mul(-32), room.moduleData.bounds);

            // Bounds origin (2,3) shifts the room by (-64,-96).
            for (TileLayerData tileLayer : room.tileLayers) {
                if (!tileLayer.visible) continue;

                for (TileLayerData.Set set : tileLayer.sets) {
                    for (TileLayerData.SetTiles tile : set.tiles) {
                        if (tile.tilesXY.size > 0) {
                            // There is at least one tile that must be placed, we need to force grid
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void renderSceneView(Batch batch) {
        SceneEditModuleMode editMode = EditModes.get(EditModes.SceneEditModule, SceneEditModuleMode.class);
        // Queued modules are drawn first, so the preview lands on top.
        editMode.renderQueueInSceneView(batch, .7f);

        batch.setColor(Color.WHITE);
        // Only x is shifted by the snapshot crop origin.
        batch.draw(previewTexture, previewPositionXY.x + sceneData.snapshotCrop.orig.x, previewPositionXY.y);
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button) {
        if (button == Input.Buttons.LEFT) {
            SceneEditModuleMode editMode = EditModes.get(EditModes.SceneEditModule, SceneEditModuleMode.class);
            // The mode stays active, so the same module can be queued again.
            editMode.addToQueue(sceneData, forceGrid, previewTexture, previewPositionXY);

        } else if (button == Input.Buttons.RIGHT) {
            // Runs before the switch.
            onLeaveMode.run();
            EditModes.switchTo(EditModes.SceneEditModule);
        }
    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {
        renderPosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));

        // A step of 1 leaves the position unsnapped. A step of 32 is used when the module forces
        // the grid or left shift is held.
        int snap = !forceGrid && !Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) ? 1 : 32;
        final int x = MathUtilsExt.floorNeg(renderPosition.x, snap);
        final int y = MathUtilsExt.floorNeg(renderPosition.y, snap);
        previewPositionXY.set(x, y);
    }
}
