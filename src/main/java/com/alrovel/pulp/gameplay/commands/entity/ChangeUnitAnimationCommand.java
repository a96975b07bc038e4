/*
 * Switches an entity's unit animation and/or body orientation as a command that can wait for the
 * animation and move the unit between two heights. Every constructor funnels into the
 * seven-argument one. The animation and orientation in force at construction are recorded for
 * reverse. The change itself is made once when the command starts. After that, act only decides
 * completion and, when the two heights differ, places the unit at a height interpolated by the
 * animation's progress.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.animation.UnitAnimation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

/**
 * @see UnitAnimationName
 */
public class ChangeUnitAnimationCommand extends Command<Entity> {

    /**
     * animation is null when the orientation-only constructor is used.
     */
    private UnitAnimationName animation;
    private UnitAnimationView bodyOrientation;
    /**
     * Animation and orientation recorded at construction; reverse restores these.
     */
    private UnitAnimationName previousAnimation;
    private UnitAnimationView previousBodyOrientation;
    private boolean resetAnimationTime, waitUntilAnimationDone;

    /**
     * Equal endpoints turn height interpolation off; the shorter constructors pass 0 and 0.
     */
    private int fromHeight, toHeight;

    private boolean completed;

    /**
     * Keeps the current body orientation and moves no height.
     */
    public ChangeUnitAnimationCommand(Entity actor, UnitAnimationName animation, boolean restartAnimationTime, boolean waitUntilAnimationDone) {
        this(actor, animation, UnitAnimationView.Keep, 0, 0, restartAnimationTime, waitUntilAnimationDone);
    }

    public ChangeUnitAnimationCommand(Entity actor, UnitAnimationName animation, int fromHeight, int toHeight, boolean restartAnimationTime, boolean waitUntilAnimationDone) {
        this(actor, animation, UnitAnimationView.Keep, fromHeight, toHeight, restartAnimationTime, waitUntilAnimationDone);
    }

    public ChangeUnitAnimationCommand(Entity actor, UnitAnimationName animation, UnitAnimationView orientation, boolean restartAnimationTime, boolean waitUntilAnimationDone) {
        this(actor, animation, orientation, 0, 0, restartAnimationTime, waitUntilAnimationDone);
    }

    public ChangeUnitAnimationCommand(Entity actor, UnitAnimationView orientation, boolean restartAnimationTime, boolean waitUntilAnimationDone) {
        this(actor, null, orientation, 0, 0, restartAnimationTime, waitUntilAnimationDone);
    }

    public ChangeUnitAnimationCommand(Entity actor, UnitAnimationName animation, UnitAnimationView bodyOrientation, int fromHeight, int toHeight, boolean restartAnimationTime, boolean waitUntilAnimationDone) {
        super(actor.getClass());
        setActor(actor);

        this.animation = animation;
        this.bodyOrientation = bodyOrientation;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.resetAnimationTime = restartAnimationTime;
        this.waitUntilAnimationDone = waitUntilAnimationDone;

        // The previous state is read at construction, not on start, so reverse returns to the
        // animation seen when the command was built.
        actor.enumerateUnitAnimation(currentAnimation -> previousAnimation = currentAnimation,
            currentBodyOrientation -> previousBodyOrientation = currentBodyOrientation);
        // The animation is switched once when the command starts, before any act call.
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> signal, Command command) {
        actor.changeUnitAnimation(animation, bodyOrientation, resetAnimationTime);
    }

    @Override
    protected void act(float deltaTime) {
        // Without waitUntilAnimationDone the command finishes on its first act; with it, act
        // repeats each tick until the entity reports its animation done.
        completed = (!waitUntilAnimationDone || actor.isUnitAnimationDone());
        // Height is linear in the animation's relative elapsed time: from 0 to 10 with 0.3
        // reported, the unit moves to 0 + 0.3 * 10 = 3.
        if(fromHeight != toHeight) {
            UnitAnimation animation = actor.getUnitAnimation();
            float alpha = animation.getCurrentRelativeAnimationTimeElapsed();
            animation.moveToHeight(fromHeight + alpha * (toHeight - fromHeight));
        }

    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();

        // The same resetAnimationTime flag used going forward is used when restoring.
        actor.changeUnitAnimation(previousAnimation, previousBodyOrientation, resetAnimationTime);
    }

    @Override
    public String toString() {
        // The label carries the command's duration.
        return "CHG-ANIM:" + getDuration();
    }
}
