/*
 * Changes one entity attribute to a fixed value, in a form that can be undone. The value in place
 * when the command starts is saved, the new value is written once, and reverse writes the saved
 * value back. For example, with the attribute at 3 and amount 5, act sets 5 and reverse sets 3
 * again.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class SetAttributeCommand extends Command<Entity> {
    public Entity.EntityAttribute attribute;
    public int amount;

    private int oldAmount;
    private boolean completed;

    public SetAttributeCommand(Entity actor, Entity.EntityAttribute attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;

        setActor(actor);
        startedSignal.add(this::prepare);
    }

    /**
     * Runs on start rather than in the constructor, so the saved value is whatever the attribute
     * holds when the command begins.
     */
    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        oldAmount = actor.getAttribute(attribute);
    }

    @Override
    protected void act(float deltaTime) {
        // This guard makes the write happen once, even though act may be called on every frame and
        // again from finish.
        if (completed)
            return;
        completed = true;
        actor.setAttribute(attribute, amount);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.setAttribute(attribute, oldAmount);
        // Clearing the flag lets the command run again after it has been undone.
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "SET-ATTR-" + attribute.toString();
    }
}
