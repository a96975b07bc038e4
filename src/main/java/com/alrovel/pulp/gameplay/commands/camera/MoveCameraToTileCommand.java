package com.alrovel.pulp.gameplay.commands.camera;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.utils.CameraPanner;

/**
 * Like MoveCameraCommand, but the target is a tile that is resolved to pixels when the command
 * starts.
 */
public class MoveCameraToTileCommand extends Command<CameraPanner> implements CameraCommand {

    //==========[Variables]==============================================================================
    private boolean completed;
    private int tileX;
    private int tileY;
    private float time;
    private float currentTime = 0f;
    private float alpha = 0f;
    private Vector2 startingPosition = new Vector2();
    private IntVector2 endPosition = new IntVector2();
    /**
     * Always pow2; no constructor takes another interpolation.
     */
    Interpolation interpolation = Interpolation.pow2;

    //==========[Buildout]===============================================================================

    /**
     * Move the camera from its current position to a target tile, with a pow2 interpolation
     * @param actor the camera
     * @param targetX tile coordinate
     * @param targetY tile coordinate
     * @param time time in seconds
     */
    public MoveCameraToTileCommand(CameraPanner actor, int targetX, int targetY, float time) {
        this.setActor(actor);
        this.tileX = targetX;
        this.tileY = targetY;
        this.time = time;

        //the tile position is resolved when the command starts
        startedSignal.add(this::prepare);
    }

    /**
     * Order matters: the tile center is converted to pixels, then clamped, then the start is read.
     * All of it uses graphics state at start time.
     */
    private void prepare(Signal<Command<CameraPanner>> commandSignal, Command<CameraPanner> cameraPannerCommand) {
        //convert from tile coordinate to pixel coordinate
        Queries.graphics.getTileCenterInPixels(endPosition, tileX, tileY);

        //ensure the position target is clamped to camera bounds
        actor.ensurePositionInCameraBounds(endPosition);

        //set starting position
        Queries.graphics.getCurrentGameplayCameraPosition(startingPosition);
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;

        //if time equals 0 jump to end position
        if (time == 0f) {
            // Zero duration jumps immediately and skips the division by time.
            actor.jumpTo(endPosition.x, endPosition.y);
            completed = true;
            return;
        }

        //update time
        currentTime += deltaTime;
        // E.g. time 1.0 with deltas of 0.25 gives 0.25, 0.5, 0.75, then 1.0 snaps to the end.
        alpha = currentTime / time;

        if (alpha < 1) {
            float newX = interpolation.apply(startingPosition.x,endPosition.x, alpha);
            float newY = interpolation.apply(startingPosition.y,endPosition.y,alpha);
            actor.moveTo(newX, newY);
        } else {
            // endPosition holds ints, so no cast is needed for the final jump.
            actor.jumpTo(endPosition.x, endPosition.y);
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
        act(time);
    }

    @Override
    public void cancel() {
        completed = true;
    }

    //==========[Boilerplate]===========================================================================
    @Override
    public String toString() {
        // The same label as MoveCameraCommand, so the two look alike in logs.
        return "MOVE-CAMERA";
    }
}
