/*
 * At start, builds a sequence that puts the actor into the KO state, then drops the pinpoints and
 * ambushes it owns and its aim tags under the Both mode. The children run in that order. Unlike
 * DieCommand it leaves party membership, collision, visibility and buffs untouched. Its reversal
 * also runs the children in forward order.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateAimTagsCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateAmbushesCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidatePinpointsCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class KOCommand extends SequenceCommand<Entity> {

    public KOCommand(Entity actor) {
        super(actor);

        setActor(actor);

		// The children are created only when the command starts, from the actor as it is at that
		// moment.
		startedSignal.add(this::prepare);
    }

	private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        addCommand(new ChangeEntityStateCommand(actor, Entity.EntityState.KO));
        addCommand(new InvalidatePinpointsCommand(GameData.simulation, actor, InvalidatePinpointsCommand.InvalidatePinpointsMode.OwnedBy));
        addCommand(new InvalidateAimTagsCommand(GameData.simulation, actor, InvalidateAimTagsCommand.InvalidateAimTagsMode.Both));
        addCommand(new InvalidateAmbushesCommand(GameData.simulation, actor, InvalidateAmbushesCommand.InvalidateAmbushesMode.OwnedBy));

        setTimeLine(getTimeLine());
    }

    @Override
    public void reverse() {
        super.reverseForwardOrder();
    }

    @Override
    public String toString() {
        return "KO " + super.toString();
    }
}
