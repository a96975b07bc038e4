/*
 * Cancels every buff of one classification that the actor holds when this sequence starts. The
 * constructor hooks prepare onto startedSignal, so the buff query runs at start time rather than
 * at construction. prepare then queues one CancelTEOCommand per matching buff for the sequence to
 * run.
 */
package com.alrovel.pulp.gameplay.commands.teo;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class CancelBuffClassificationCommand extends SequenceCommand<Entity> {

    private Buff.BuffClassification classification;

    public CancelBuffClassificationCommand(Entity actor, Buff.BuffClassification classification) {
        super(actor);
        this.classification = classification;
        this.startedSignal.add(this::prepare);

    }

    /**
     * Runs from startedSignal. When the actor has no buffs of the classification, no child
     * commands are queued and the sequence has nothing to run.
     */
    private void prepare(Signal<Command<Entity>> signal, Command<Entity> endEntityInterfaceCommand) {

        Array<Buff<Entity>> buffs = Queries.entities.getBuffsForEntity(actor, classification);
        if (buffs.size > 0) {

            for (Buff<Entity> buff : buffs) {

                this.addCommand(new CancelTEOCommand(buff, Queries.getTacticalSimulation().buffManager));
            }
        }

        this.setTimeLine(this.getTimeLine());

    }

    @Override
    public String toString() {
        return "CANCEL-BUFF";
    }
}
