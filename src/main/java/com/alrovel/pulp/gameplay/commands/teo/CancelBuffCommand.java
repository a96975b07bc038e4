/*
 * Cancels every buff on the actor that matches one gameplay buff id, which is resolved from the
 * enum value through getId. The constructor registers prepare on startedSignal, so matching buffs
 * are looked up when the sequence starts. Each match becomes a queued CancelTEOCommand bound to
 * the tactical simulation's buffManager.
 */
package com.alrovel.pulp.gameplay.commands.teo;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class CancelBuffCommand extends SequenceCommand<Entity> {

    private Buff.GameplayBuffs buff;

    public CancelBuffCommand(Entity actor, Buff.GameplayBuffs buff) {
        super(actor);
        this.buff = buff;
        this.startedSignal.add(this::prepare);

    }

    private void prepare(Signal<Command<Entity>> signal, Command<Entity> endEntityInterfaceCommand) {

        Array<Buff<Entity>> buffs = Queries.entities.getBuffsForEntity(actor, buff.getId());
        if (buffs.size > 0) {

            // The loop variable shadows the buff field: here it is the live Buff instance, not the
            // enum value.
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
