/*
 * A sequence command that, when started, appends a child command switching the simulation's game
 * event node to the in-action node. It then passes its current timeline back to setTimeLine.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.signal.Signal;

public class BlockSimulationCommand extends SequenceCommand<TacticalSimulation> {

    public BlockSimulationCommand(TacticalSimulation actor) {
        super(actor);
        // Each firing of the started signal appends another child.
        this.startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<TacticalSimulation>> signal, Command object) {
        this.addCommand(new ChangeGameEventNodeCommand(actor, GameEventNodes.inAction));
        this.setTimeLine(getTimeLine());
    }

    @Override
    public String toString() {
        return "BLOCK-SIM";
    }
}
