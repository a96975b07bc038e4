/*
 * Sets one tile of the map's collision layer to a new type and can restore the old one. The old
 * type is captured in prepare when the command starts, and act writes the new type once. Both act
 * and reverse mark the simulation's collision data dirty after writing.
 */
package com.alrovel.pulp.gameplay.commands.map;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.map.Map;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ChangeCollisionCommand extends Command<Map> {

    private boolean completed;
    private int x, y, collisionType;
    private int previousCollisionType;
    public ChangeCollisionCommand(Map actor, int x, int y, int collisionType) {
        this.setActor(actor);
        this.collisionType = collisionType;
        this.x = x;
        this.y = y;
        this.startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Map>> signal, Command command) {
        CollisionNode collide = actor.getRawMapCollisionLayer().getNode(x, y);
        // A tile with no node is remembered as -1, and reverse writes -1 back for it; e.g. a node
        // of type 2 changed to 0 is reset to 2.
        previousCollisionType = collide != null ? collide.type : -1;
    }

    @Override
    protected void act(float delta) {
        if (completed)
            return;

        completed = true;

        actor.getRawMapCollisionLayer().setCollision(x, y, collisionType);
        GameData.simulation.setCollisionDirty();
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        actor.getRawMapCollisionLayer().setCollision(x, y, previousCollisionType);
        GameData.simulation.setCollisionDirty();
    }

    @Override
    public void finish() {
        super.finish();
        act(0f);
    }

    @Override
    public String toString() {
        return "CHG-COL";
    }
}
