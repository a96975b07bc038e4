/*
 * Drives a door attribute to a requested status and finishes only once the door's status animation
 * has played out. The constructor caches the actor's door attribute and registers a start listener
 * that records the status in effect when the command begins. On its first step, act issues the new
 * status, and each later step polls the attribute. Reversing restores the recorded status and
 * clears both flags, so the request is issued again on replay.
 */
package com.alrovel.pulp.gameplay.commands.objects;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.DoorAttribute;

public class ChangeDoorStatusCommand extends Command<InteractiveGameObject> {

    private boolean completed;
    private boolean initiated;
    //todo: change to use open/closed
    private DoorAttribute.DoorStatus oldStatus;
    private DoorAttribute.DoorStatus newStatus;

    private DoorAttribute attribute;

    public ChangeDoorStatusCommand(InteractiveGameObject actor, DoorAttribute.DoorStatus doorStatus) {

        setActor(actor);
        this.newStatus = doorStatus;
        DoorAttribute attribute = actor.getContainer().getAttribute(DoorAttribute.class);
        this.attribute = attribute;

        //save the old values when this command first starts processing
        startedSignal.add((signal, object) -> {
            oldStatus = attribute.status;
        });
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) { return; }

        //ask the door to change status
        if(!initiated) {
            attribute.setStatus(newStatus);
            // The status is set only once per run; later steps just wait, so the attribute is not
            // restarted every frame.
            initiated = true;
        }

        //check if the door has completed its status movement
        if(attribute.isFinishedPlaying()) {
            completed = true;
        }
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        this.attribute.setStatus(oldStatus);
        this.initiated = false;
    }

    @Override
    public void finish() {
        super.finish();
        // One extra step with zero delta: if the door animation has not ended yet, completed stays
        // false and isFinished still reports false.
        act(0);
    }

    @Override
    public String toString() {
        return "CHANGE-DOOR-ST";
    }
}
