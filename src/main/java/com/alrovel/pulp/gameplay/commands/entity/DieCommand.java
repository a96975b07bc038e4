/*
 * Assembles, at start, the sequence that makes the actor dead: it sets the Dead state, sets the
 * hidden tint to clear, removes the actor from its party and optionally frees its map tile. It
 * then rebuilds visibility at once and drops the pinpoints, aim tags, ambushes and buffs tied to
 * the actor. The children run in that order, so visibility is rebuilt after the party and
 * collision changes. Undo goes through reverseForwardOrder rather than the inherited reverse.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.graphics.Color;
import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.map.ChangeCollisionCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateAimTagsCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateAmbushesCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateBuffsCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidatePinpointsCommand;
import com.alrovel.pulp.gameplay.commands.simulation.RebuildVisibilityCommand;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class DieCommand extends SequenceCommand<Entity> {

    /**
     * When true, the actor's tile in the current tactical map is set to CollisionNode.FREE as one
     * of the steps.
     */
    private boolean changeCollision;

    public DieCommand(Entity actor, boolean changeCollision) {
        super(actor);

        setActor(actor);

        this.changeCollision = changeCollision;

        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        addCommand(new ChangeEntityStateCommand(actor, Entity.EntityState.Dead));
        // Wrapped in a RunnableCommand so the tint change happens at its place in the sequence
        // rather than during prepare.
        addCommand(new RunnableCommand( () -> actor.getUnitAnimation().setColor(ColorChannel.HiddenTint, Color.CLEAR)));
        addCommand(new RemoveFromPartyCommand(actor, true));

        if(changeCollision) {
            addCommand(new ChangeCollisionCommand(Queries.getTacticalSimulation().currentMap, actor.tileX, actor.tileY, CollisionNode.FREE));
        }

        addCommand(new RebuildVisibilityCommand(GameData.simulation, SightManager.RebuildTiming.Now));

        addCommand(new InvalidatePinpointsCommand(GameData.simulation, actor, InvalidatePinpointsCommand.InvalidatePinpointsMode.OwnedBy));
        addCommand(new InvalidateAimTagsCommand(GameData.simulation, actor, InvalidateAimTagsCommand.InvalidateAimTagsMode.Both));
        addCommand(new InvalidateAmbushesCommand(GameData.simulation, actor, InvalidateAmbushesCommand.InvalidateAmbushesMode.OwnedBy));
        addCommand(new InvalidateBuffsCommand(GameData.simulation, actor));

        setTimeLine(getTimeLine());
    }

    @Override
    public void reverse() {
        super.reverseForwardOrder();
    }

    @Override
    public String toString() {
        return "DIE " + super.toString();
    }

    @Override
    public boolean filledAtRuntime() {
        // Returns true because the child list stays empty until prepare runs on start.
        return true;
    }
}
