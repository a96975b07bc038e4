/*
 * Switches a simulation's active game event node and can switch it back. The node in place when
 * the started signal fires is stored as previousNode. Act installs the new node once, and reverse
 * reinstalls previousNode.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.Simulation;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ChangeGameEventNodeCommand extends Command<Simulation>
{
    private boolean completed;
    public GameEventNode gameEventNode;
    public GameEventNode previousNode;

    public ChangeGameEventNodeCommand(Simulation simulation, GameEventNode gameEventNode)
    {
        this.gameEventNode = gameEventNode;
        this.setActor(simulation);
        // Capturing on start rather than in the constructor records the node current at run time,
        // not at build time.
        this.startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Simulation>> signal, Command object) {
        previousNode = actor.getGameEventNode();
    }

    @Override
    protected void act(float deltaTime)
    {
        if (completed) return;
        completed = true;
        actor.setGameEventNode(gameEventNode);
    }

    @Override
    public boolean isFinished()
    {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;

        actor.setGameEventNode(previousNode);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        // The label includes the node's class name, so gameEventNode must be non-null here.
        return "CHG-NODE-" + gameEventNode.getClass().getSimpleName();
    }
}
