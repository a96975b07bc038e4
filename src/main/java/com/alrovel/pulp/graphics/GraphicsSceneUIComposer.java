/*
 * Declares the hooks for updating in-scene UI and drawing it per render stage; the debug popup
 * hook does nothing unless an implementation overrides it.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.alrovel.game.graphics.voxel.VoxelSprite2DBatch;
import com.alrovel.pulp.gameplay.ui.GameUI;

public interface GraphicsSceneUIComposer {
    void updateInSceneUI( );
    void renderInSceneUI( Camera camera, VoxelSprite2DBatch batch, GraphicsSceneUIStage stage, Color color );
    default void showDebugPopupWindow( GameUI.DebugPopupWindowType type) { }
}
