/*
 * Applies a signed change to one attribute of a cover as an undoable command. act applies the
 * delta once, finish forces that same step, and reverse subtracts the same amount and clears the
 * completed flag so the command can run again.
 */
package com.alrovel.pulp.gameplay.commands.cover;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Cover;

public class AdjustCoverAttributeCommand extends Command<Cover> {
    private Cover.CoverAttribute attribute;
    private int amount;
    private boolean completed;
    public AdjustCoverAttributeCommand(Cover actor, Cover.CoverAttribute attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
        setActor(actor);
    }

    @Override
    protected void act(float deltaTime) {
        // The completed guard stops finish() from applying the delta a second time after act has
        // already run.
        if(completed)
            return;
        completed = true;
        actor.adjustAttribute(attribute, amount);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.adjustAttribute(attribute, -amount);
        completed = false;

    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "ADJ-COVER-ATTR-"+attribute.toString();
    }
}
