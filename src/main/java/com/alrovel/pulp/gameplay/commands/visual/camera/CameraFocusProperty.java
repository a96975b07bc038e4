/*
 * Maps each camera-focus property to a getter and setter pair, so a command can read or write one
 * float coordinate of a CameraFocus by choosing an enum constant. Each constant holds a Supplier
 * and a Consumer lambda, and get and set only forward to them. The caller's Vector2 serves as
 * scratch space, so no vector is allocated per call.
 */
package com.alrovel.pulp.gameplay.commands.visual.camera;

import com.badlogic.gdx.math.Vector2;
import com.alrovel.pulp.gameplay.objects.CameraFocus;

public enum CameraFocusProperty {
    /**
     * None reads as 0 and ignores writes.
     */
    None((camera, tmpVec2, persistent) -> 0.0f,
            (camera, tmpVec2, value) -> {}),

    PositionX((camera, tmpVec2, persistent) -> camera.getPosition(tmpVec2, persistent).x,
            (camera, tmpVec2, value) -> {
                // Reads the current, non-persistent position into the scratch vector so y keeps
                // its value while x is replaced by value.
                camera.getPosition(tmpVec2, false);
                camera.changePosition(value, tmpVec2.y);
            }),

    PositionY((camera, tmpVec2, persistent) -> camera.getPosition(tmpVec2, persistent).y,
            (camera, tmpVec2, value) -> {
                camera.getPosition(tmpVec2, false);
                camera.changePosition(tmpVec2.x, value);
            }),
    ;

    private CameraFocusProperty.Supplier supplier;
    private CameraFocusProperty.Consumer consumer;

    CameraFocusProperty(CameraFocusProperty.Supplier supplier, CameraFocusProperty.Consumer consumer) {
        this.supplier = supplier;
        this.consumer = consumer;
    }

    /**
     * The returned float is read out of tmpVec2, which the call overwrites.
     */
    public float get(CameraFocus camera, Vector2 tmpVec2, boolean persistent) {
        return supplier.get(camera, tmpVec2, persistent);
    }

    public void set(CameraFocus camera, Vector2 tmpVec2, float value) {
        consumer.apply(camera, tmpVec2, value);
    }

    private interface Consumer {
        void apply(CameraFocus camera, Vector2 tmpVec2, float value);
    }

    private interface Supplier {
        float get(CameraFocus camera, Vector2 tmpVec2, boolean persistent);
    }
}
