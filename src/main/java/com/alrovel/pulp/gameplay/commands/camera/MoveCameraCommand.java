package com.alrovel.pulp.gameplay.commands.camera;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.utils.CameraPanner;

public class MoveCameraCommand extends Command<CameraPanner> implements CameraCommand {

    //==========[Variables]==============================================================================
    private boolean completed;
    private float time;
    private float currentTime = 0f;
    private float alpha = 0f;
    private Vector2 startingPosition = new Vector2();
    private Vector2 endPosition = new Vector2();

    Interpolation interpolation;

    //==========[Buildout]===============================================================================

    /**
     * Moves the camera with a pow2 interpolation
     * @param actor the camera panner
     * @param targetX target x position
     * @param targetY target y position
     * @param time time to move the camera in seconds
     */
    public MoveCameraCommand(CameraPanner actor, int targetX, int targetY, float time) {
        // Defaults to pow2 interpolation.
        this(actor, targetX,targetY,time,Interpolation.pow2);
    }

    /**
     * Moves the camera with a custom interpolation
     * @param actor the camera panner
     * @param targetX target x position
     * @param targetY target y position
     * @param time time to move the camera in seconds
     * @param interpolation interpolation used to move the camera
     */
    public MoveCameraCommand(
            CameraPanner actor,
            int targetX, int targetY,
            float time,
            Interpolation interpolation
    ) {
        this.setActor(actor);
        this.time = time;

        //set the end position as the target position
        endPosition.set(targetX, targetY);

        this.interpolation = interpolation;

        //ensure the position target is clamped to camera bounds
        actor.ensurePositionInCameraBounds(endPosition);

        startedSignal.add(this::prepare);
    }

    /**
     * The start is read from the gameplay camera when the command starts, not at construction, so
     * a move queued in a sequence begins where the camera actually is.
     */
    private void prepare(Signal<Command<CameraPanner>> commandSignal, Command<CameraPanner> cameraPannerCommand) {
        //set starting position
        Queries.graphics.getCurrentGameplayCameraPosition(startingPosition);
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;

        //if time equals 0 jump to end position
        if (time == 0f) {
            // Zero duration jumps on the first act and avoids dividing by zero for alpha.
            actor.jumpTo(endPosition.x, endPosition.y);
            completed = true;
            return;
        }

        //update time
        currentTime += deltaTime;
        // alpha is the elapsed fraction. E.g. time 0.5 after 0.2 seconds gives alpha 0.4.
        alpha = currentTime / time;

        if (alpha < 1) {
            float newX = interpolation.apply(startingPosition.x,endPosition.x, alpha);
            float newY = interpolation.apply(startingPosition.y,endPosition.y,alpha);
            actor.moveTo(newX, newY);
        } else {
            // The cast truncates, so a clamped fractional target lands on whole coordinates.
            actor.jumpTo((int) endPosition.x, (int) endPosition.y);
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
        // Progress resets so the move replays from the start; startingPosition is left as it is
        // here.
        alpha = 0f;
        currentTime = 0f;
        completed = false;
    }

    @Override
    public void finish() {
        super.finish();
        currentTime = time;
        act(0f);
    }

    @Override
    public void cancel() {
        // Stops the move wherever the camera currently is.
        completed = true;
    }

    //==========[Boilerplate]===========================================================================
    @Override
    public String toString() {
        return "MOVE-CAMERA";
    }
}
