/*
 * Does nothing while the inherited executionTime climbs, and reports finished once it reaches
 * delay seconds. finish jumps executionTime straight to delay, so isFinished is true immediately
 * afterwards. It has no actor.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;

public class DelayCommand extends Command<Entity> {

    private float delay;

    public DelayCommand(float delay) {
        this.delay = delay;

        setActor(null);
    }

    @Override
    protected void act(float deltaTime) {

    }

    @Override
    public boolean isFinished() {
        return executionTime >= delay;
    }

    @Override
    public void finish() {
        super.finish();

        executionTime = delay;
    }

    @Override
    public String toString() {
        return "DELAY";
    }
}
