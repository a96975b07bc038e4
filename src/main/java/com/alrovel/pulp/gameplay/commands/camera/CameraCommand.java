/*
 * Lets camera commands be stopped early by calling cancel.
 */
package com.alrovel.pulp.gameplay.commands.camera;

public interface CameraCommand {
    void cancel();
}
