/*
 * At start, turns the actor toward a target tile if its facing differs. It then hands this
 * command, the direction and a two-step slide to the animation queries' jumpCover. Only the
 * direction toward tileX, tileY is used, never the distance, and the finish listener does nothing.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class DiveRollCommand extends SequenceCommand<Entity> {

    public int tileX, tileY;

    public DiveRollCommand(Entity actor, int tileX, int tileY) {
        super(actor);

        this.tileX = tileX;
        this.tileY = tileY;

        startedSignal.add(this::prepare);
        finishedSignal.add(this::cleanUp);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        int direction = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, tileX, tileY);

        if(direction != actor.direction) {
            addCommand(new ChangeDirectionCommand(actor, direction));
        }

        // Each MoveByTileCommand shifts by this delta over 0.35 seconds. A target three tiles away
        // along a line therefore still yields exactly two steps in the slide passed on.
        IntVector2 delta = Queries.tiles.getDeltaForDirection(direction);

        Queries.animations.jumpCover(actor, this, direction,
                new SequenceCommand(actor, new MoveByTileCommand(actor, delta.x, delta.y, 0.35f),
                                           new MoveByTileCommand(actor, delta.x, delta.y, 0.35f)));

        setTimeLine(getTimeLine());
    }

    private void cleanUp(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {

    }

    @Override
    public String toString() {
        return "DIVE-ROLL";
    }
}
