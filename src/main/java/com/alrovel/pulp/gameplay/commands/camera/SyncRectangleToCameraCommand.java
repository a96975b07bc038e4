/*
 * Animates a Rectangle across a viewport-sized area, from the camera's current view to a target
 * view. The camera itself is not moved along the way. The constructor clamps the target with the
 * panner. prepare runs on startedSignal: it reads the gameplay camera position and converts both
 * positions from centres to bottom-left corners. act then interpolates the rectangle's corner over
 * time seconds. finish and cancel each end the animation early.
 */
package com.alrovel.pulp.gameplay.commands.camera;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.utils.CameraPanner;
import com.alrovel.pulp.graphics.Graphics;

public class SyncRectangleToCameraCommand extends Command<CameraPanner> implements CameraCommand {

    //==========[Variables]==============================================================================
    private boolean completed;
    private float time;
    private float currentTime = 0f;
    private float alpha = 0f;
    private Vector2 startingPosition = new Vector2();
    private Vector2 endPosition = new Vector2();
    /**
     * The caller supplies this rectangle, and the command overwrites its position and size.
     */
    private Rectangle syncWith;

    Interpolation interpolation;

    //==========[Buildout]===============================================================================
    public SyncRectangleToCameraCommand(
            CameraPanner actor,
            float targetX, float targetY,
            Rectangle syncWith,
            float time,
            Interpolation interpolation
    ) {
        this.setActor(actor);
        this.time = time;

        //set the end position as the target position
        endPosition.set(targetX, targetY);
        this.syncWith = syncWith;

        this.interpolation = interpolation;

        //ensure the position target is clamped to camera bounds
        actor.ensurePositionInCameraBounds(endPosition);

        startedSignal.add(this::prepare);
    }

    /**
     * Example: camera at (400,300) with an 800x600 viewport. The start corner becomes (0,0), and
     * the rectangle is set to (0,0,800,600).
     */
    private void prepare(Signal<Command<CameraPanner>> commandSignal, Command<CameraPanner> cameraPannerCommand) {
        //set starting position
        Queries.graphics.getCurrentGameplayCameraPosition(startingPosition);

        //get viewport size
        int worldWidth = (int)Graphics.assets.uiStage.getCamera().viewportWidth;
        // The viewport size comes from the UI stage camera, and the casts drop any fraction.
        // Halving uses integer division, so a width of 801 shifts by 400.
        int worldHeight = (int)Graphics.assets.uiStage.getCamera().viewportHeight;

        //offset the starting position by half the viewport
        startingPosition.sub(worldWidth / 2, worldHeight / 2);

        //set the rectangle's initial position and size
        syncWith.set(startingPosition.x, startingPosition.y, worldWidth, worldHeight);

        //offset the end position back by half the viewport
        endPosition.x -= worldWidth / 2;
        // The clamp in the constructor was applied to the centre, before this half-viewport
        // offset.
        endPosition.y -= worldHeight / 2;
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;

        //if time equals 0 jump to end position
        if (time == 0f) {
            actor.jumpTo(endPosition.x, endPosition.y);
            completed = true;
            return;
        }

        //update time
        currentTime += deltaTime;
        // Example: time 0.5 and currentTime 0.2 give alpha 0.4, which is still below 1, so the
        // rectangle is interpolated.
        alpha = currentTime / time;

        if (alpha < 1) {
            float newX = interpolation.apply(startingPosition.x,endPosition.x, alpha);
            float newY = interpolation.apply(startingPosition.y,endPosition.y,alpha);
            syncWith.setPosition(newX, newY);
        } else {
            // Once alpha reaches 1, the rectangle snaps exactly onto the end corner, so an
            // overshooting frame can't leave it past the target.
            syncWith.setPosition(endPosition.x, endPosition.y);
            completed = true;
        }
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        alpha = 0f;
        currentTime = 0f;
        completed = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Setting currentTime to time makes alpha equal 1 in act, so the rectangle snaps to the
        // end. With time 0, act takes its jump branch instead.
        currentTime = time;
        act(0f);
    }

    @Override
    public void cancel() {
        // Marks the command done without moving the rectangle, which stays wherever the last
        // update left it.
        completed = true;
    }

    //==========[Boilerplate]===========================================================================
    @Override
    public String toString() {
        return "RECSYNC-CAMERA";
    }
}
