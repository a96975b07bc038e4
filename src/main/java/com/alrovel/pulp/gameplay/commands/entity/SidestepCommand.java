/*
 * Builds a sidestep sequence at start time. The actor moves to the adjacent tile in the given
 * direction, runs the supplied command there, optionally rebuilds visibility at once, and then
 * moves back to the tile it started from. Because every child is chosen when the command starts,
 * the sidestep tile and the return tile both come from the actor's position at that moment.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.RebuildVisibilityCommand;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class SidestepCommand extends SequenceCommand<Entity> {
    public Command sandwichCommand;
    public int direction;
    public boolean updateSightOnSidestep;

    public SidestepCommand(Entity actor, int direction, boolean updateSightOnSidestep, Command sandwichCommand) {
        super(actor);

        this.sandwichCommand = sandwichCommand;
        this.direction = direction;
        this.updateSightOnSidestep = updateSightOnSidestep;

        setActor(actor);
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        IntVector2 sidestep = Queries.tiles.getTileInDirection(actor.tileX, actor.tileY, direction);
        // The starting tile is copied before any movement, because the child moves change
        // actor.tileX and actor.tileY.
        IntVector2 original = new IntVector2(actor.tileX, actor.tileY);

        addCommand(new MoveToTileCommand(actor, sidestep.x, sidestep.y, false, false));

        addCommand(sandwichCommand);

        // Rebuilding visibility before the return move means sight is computed from the sidestep
        // tile, after the sandwiched command has run.
        if (updateSightOnSidestep) {
            GameScene scene = Queries.getTacticalSimulation().getGameScene();
            addCommand(new RebuildVisibilityCommand(scene.simulation, SightManager.RebuildTiming.Now));
        }

        addCommand(new MoveToTileCommand(actor, original.x, original.y, false, true));

        // The timeline is passed back through setTimeLine after the children are added, as the
        // other sequences in this package also do when they fill themselves on start.
        setTimeLine(getTimeLine());
    }

    @Override
    public String toString() {
        return "SIDE-STEP" + commands.toString();
    }
}
