/*
 * Locks the camera panner onto the given trackables. The lock happens once, on the first act call,
 * and the completed flag then turns that call and every later one into a no-op. finish reaches the
 * same lock through act(0f). cancel sets the flag first, so a cancelled command never locks.
 */
package com.alrovel.pulp.gameplay.commands.camera;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.utils.CameraPanner;
import com.alrovel.pulp.gameplay.utils.CameraTrackable;

public class LockCameraCommand extends Command<CameraPanner> implements CameraCommand {

    //==========[Variables]============================================================================
    boolean completed;
    CameraTrackable[] trackables;

    //==========[Buildout]=============================================================================
    public LockCameraCommand(CameraPanner actor, CameraTrackable... trackables) {
        this.setActor(actor);
        this.trackables = trackables;
    }

    //==========[Logic]================================================================================
    @Override
    protected void act(float deltaTime) {
        // This guard also skips the lock when cancel or an earlier finish already set the flag.
        if (completed) return;

        completed = true;
        actor.lockToTrackable(trackables);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        // Only the flag is reset, so the next act call locks again. The current lock stays in
        // place.
        completed = false;
    }

    @Override
    public void finish() {
        super.finish();
        act(0f);
    }

    @Override
    public void cancel() {
        completed = true;
    }

    //==========[Boilerplate]==========================================================================
    @Override
    public String toString() {
        return "LOCK-CAMERA";
    }
}
