/*
 * Undo record for moving a light source. It is built after the move and takes the light's current
 * position as the new one. Undo and redo each set the position, then resize the default scene's
 * voxels at that position and call refreshAllLights.
 */
package com.alrovel.tow.editor.undo;

import com.badlogic.gdx.math.IntVector3;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.lights.LightSource;

public class MoveLightAction extends UndoAction {
    private IntVector3 oldPosition;
    private IntVector3 newPosition;
    private LightSource lightSource;

    public MoveLightAction(LightSource lightSource, IntVector3 oldPosition) {
        this.lightSource = lightSource;
        this.oldPosition = new IntVector3(oldPosition);
        this.newPosition = new IntVector3(lightSource.getPosition());
    }

    @Override
    public void undo() {
        lightSource.setPosition(oldPosition.x, oldPosition.y, oldPosition.z);
        GraphicsScenes.forScene(GraphicsScenes.Default, scene -> {
            // The position is read back after setPosition, so the resize uses the value just
            // applied.
            scene.voxels.resize(lightSource.getPosition(), lightSource.getPosition());
            scene.refreshAllLights();
        });
    }

    @Override
    public void redo() {
        lightSource.setPosition(newPosition.x, newPosition.y, newPosition.z);
        GraphicsScenes.forScene(GraphicsScenes.Default, scene -> {
            scene.voxels.resize(lightSource.getPosition(), lightSource.getPosition());
            scene.refreshAllLights();
        });
    }

    @Override
    public String getDescription() {
        return "Move Light";
    }
}
