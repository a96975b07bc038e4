package com.alrovel.pulp.gameplay.utils;

/**
 * Interface for objects which can be tracked by the camera.
 */
public interface CameraTrackable {

    /**
     * Returns the x position of the trackable.
     * @return x
     */
    float getX();

    /**
     * Returns the y position of the trackable.
     * @return y
     */
    float getY();

}
