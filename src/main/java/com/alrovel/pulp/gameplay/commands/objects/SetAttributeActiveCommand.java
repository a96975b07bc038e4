/*
 * Turns an attribute of a given class on or off on an object in one step, recording its earlier
 * flag for reverse. The attribute is looked up by class both when acting and when reversing. A
 * missing attribute leaves the object unchanged, but the command still completes, so the sequences
 * that use it never stall.
 */
package com.alrovel.pulp.gameplay.commands.objects;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;

public class SetAttributeActiveCommand extends Command<InteractiveGameObject> {

    private boolean completed;
    private boolean active;
    private boolean previousState;
    /**
     * Looked up on each use rather than cached, so the command works on whatever attribute
     * instance the container holds at that moment.
     */
    private Class<? extends GameObjectAttribute> attributeType;

    public SetAttributeActiveCommand(InteractiveGameObject actor, Class<? extends GameObjectAttribute> attributeType, boolean active) {
        setActor(actor);
        this.attributeType = attributeType;
        this.active = active;
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) { return; }

        GameObjectAttribute attribute = actor.getContainer().getAttribute(attributeType);
        // With no such attribute, previousState keeps its last value and the command still reports
        // finished.
        if(attribute != null) {
            previousState = attribute.isActive();
            attribute.setActive(active);
        }
        // Marked complete in both branches, so a containing sequence moves on even when nothing
        // was changed.
        completed = true;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;

        GameObjectAttribute attribute = actor.getContainer().getAttribute(attributeType);
        // Skipped when the attribute is absent at reverse time, leaving the container as it is.
        if(attribute != null)
            attribute.setActive(previousState);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "SET-ATTR-ACTIVE";
    }
}
