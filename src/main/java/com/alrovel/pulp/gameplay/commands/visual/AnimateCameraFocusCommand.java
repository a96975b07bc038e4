/*
 * Moves a camera focus along a vector animation, such as a spline, and writes each frame's sampled
 * point into the focus position.
 */
package com.alrovel.pulp.gameplay.commands.visual;

import com.badlogic.gdx.math.Vector2;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.CameraFocus;
import com.alrovel.pulp.gameplay.signal.Signal;

public class AnimateCameraFocusCommand extends AnimateVisualPropertyCommand<CameraFocus>
{
    private Vector2 tmpVec2;

    public AnimateCameraFocusCommand() {
        tmpVec2 = new Vector2();
    }

    @Override
    protected void prepare(Signal<Command<CameraFocus>> signal, Command<CameraFocus> affected) {
        // null means no per-type configuration. Calling it still lets splines build their path
        // before super.prepare restarts the animation.
        animation.prepare(null);
        super.prepare(signal, affected);
    }

    @Override
    protected void act(float deltaTime) {
        super.animate(tmpVec2, deltaTime);
        actor.changePosition(tmpVec2.x, tmpVec2.y);
    }

}
