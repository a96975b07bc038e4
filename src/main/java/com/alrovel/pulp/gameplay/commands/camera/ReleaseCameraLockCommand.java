/*
 * Releases the camera panner's lock on the first act call and then reports finished. finish uses
 * act(0f) to release immediately. reverse clears the flag so the release can run again, and cancel
 * marks the command done without calling releaseLock.
 */
package com.alrovel.pulp.gameplay.commands.camera;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.utils.CameraPanner;

public class ReleaseCameraLockCommand extends Command<CameraPanner> implements CameraCommand {

    //==========[Variables]============================================================================
    boolean completed;

    //==========[Buildout]=============================================================================
    public ReleaseCameraLockCommand(CameraPanner actor) {
        this.setActor(actor);
    }

    //==========[Logic]================================================================================
    @Override
    protected void act(float deltaTime) {
        if (completed) return;

        // The flag is set before releaseLock, so later act calls return at the guard and never
        // release a second time.
        completed = true;
        actor.releaseLock();
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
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
        return "RELEASE-CAMERA";
    }
}
