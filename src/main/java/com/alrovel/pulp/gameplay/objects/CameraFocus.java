/*
 * A visual entity that stands for the camera in timeline scripts. It keeps the position it was
 * created with and reads or moves the live camera through the scene view. The tile-based position
 * and move overrides throw, so callers must use the float overloads.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector2;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.TimeLine;

public class CameraFocus extends VisualEntity  {

    private final Vector2 startPosition = new Vector2();
    private String scriptName;


    public CameraFocus(String id, float x, float y){
        super("camera", id);
        this.startPosition.set(x,y);
        this.scriptName = id;

    }

    @Override
    public IntVector3 getPosition(boolean original) {
        throw new RuntimeException("not implemented");
    }

    /**
     * With original set it returns the creation point, otherwise the current camera position.
     * Either way the result is written into store and returned.
     */
    public Vector2 getPosition(Vector2 store, boolean original) {
        if(original) {
            store.set(startPosition);
        }
        else {
            PulpHero.context.getSceneView().getCameraPosition(store);
        }

        return store;
    }

    @Override
    public void changePosition(int tilesX, int tilesY, int floor) {
        throw new RuntimeException("not implemented");
    }

    public void changePosition(float cx, float cy) {
        // Incoming coordinates are multiplied by the pixel upscale before the scene view moves the
        // camera.
        final float scale = PulpHero.context.getGraphicsSceneView().getPixelUpscale(0);
        PulpHero.context.getSceneView().moveTo(cx * scale, cy * scale, false);
    }

    public void checkReload(TimeLine timeLine, String id) {
        String activeScriptName = checkReload(timeLine, scriptName, id);
        scriptName = activeScriptName;
    }
}
