/*
 * Makes idle party members in cover peek around it now and then by queuing short animation
 * sequences on the tactical simulation. Each member gets its own timer, drawn from a random range
 * of simulation time. When the timer runs out for a living member that is in the cover idle
 * animation and has a sidestep tile, emit picks a sidestep direction and a peek facing. It then
 * enqueues a sequence that turns the member, plays CoverPeek, and afterwards restores the old
 * facing and idle animation. Moving to another tile restarts the timer and forgets the last peek
 * direction.
 */
package com.alrovel.pulp.gameplay.commands.emitter;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.LazyEvaluateSequence;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeDirectionCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class PeekAnimationEmitter {
    /**
     * Simulation time at which each member may next peek.
     */
    private ObjectMap<Entity, Float> nextEmit = new ObjectMap<>();
    /**
     * Direction of each member's last peek; -1 means none since its last move, and then the first
     * sidestep tile is used.
     */
    private ObjectMap<Entity, Integer> lastDirection = new ObjectMap<>();
    /**
     * Tile each member stood on at the last update, used to detect movement; the stored vector is
     * updated in place.
     */
    private ObjectMap<Entity, IntVector2> lastPosition = new ObjectMap<>();

    /**
     * Bounds of the random delay between peeks, in the units of the simulation time.
     */
    private float minEmitTime = 2.0f;
    private float maxEmitTime = 10.0f;
    private Party party;
    public PeekAnimationEmitter(Party party){
        this.party = party;
        // Timers are seeded only here, from the members the party has at construction.
        float lastEmitTime = Queries.getTacticalSimulation().getSimulationTime();
        for(Entity entity : party.getMembers()) {
            nextEmit.put(entity, lastEmitTime + MathUtils.random(minEmitTime, maxEmitTime));
            lastPosition.put(entity, new IntVector2(entity.tileX, entity.tileY));
        }
    }

    public void update(float delta){
        float simulationTime = Queries.getTacticalSimulation().getSimulationTime();

        for(Entity entity : party.getMembers()) {
            float nextTime = nextEmit.get(entity);
            IntVector2 lastPos = lastPosition.get(entity);
            // Moving restarts the delay and clears the remembered direction, so the first peek
            // from a new spot starts from the first sidestep tile.
            if(!lastPos.equals(entity.tileX, entity.tileY)){
                nextEmit.put(entity, simulationTime + MathUtils.random(minEmitTime, maxEmitTime));
                lastDirection.put(entity, -1);
                lastPos.set(entity.tileX, entity.tileY);
            }

            // The movement check runs before this test, so positions stay current even for members
            // that are not alive.
            if(entity.state != Entity.EntityState.Alive)
                continue;

            // While either condition fails the timer is not reset, so a peek fires as soon as both
            // hold again if the time has already passed.
            if (entity.getUnitAnimation().getCurrentAnimationName() != UnitAnimationName.CoverIdle
                || Queries.tiles.getSidestepTiles(entity).size == 0)
                continue;
            if(nextTime <= simulationTime) {
                emit(entity);
                nextEmit.put(entity, simulationTime + MathUtils.random(minEmitTime, maxEmitTime));
            }
        }
    }

    private void emit(Entity entity){
        Array<IntVector2> sidestepTiles = Queries.tiles.getSidestepTiles(entity);
        int direction;
        IntVector2 sidestep;
        // One sidestep tile is always used. With two or more, the first tile is used unless its
        // direction equals the last peek, in which case the second is used, so repeated peeks
        // alternate between the first two tiles.
        if(sidestepTiles.size == 1){
            sidestep = sidestepTiles.first();
            direction =  Queries.tiles.getTileDirection(entity.tileX, entity.tileY,
                sidestep.x, sidestep.y);
        } else{
            int lastDir = lastDirection.get(entity, -1);
            if(lastDir == -1){
                sidestep = sidestepTiles.first();
                direction =  Queries.tiles.getTileDirection(entity.tileX, entity.tileY,
                    sidestep.x, sidestep.y);
            } else{
                sidestep = sidestepTiles.first();
                direction =  Queries.tiles.getTileDirection(entity.tileX, entity.tileY,
                    sidestep.x, sidestep.y);
                if(direction == lastDir){
                    sidestep = sidestepTiles.get(1);
                    direction =  Queries.tiles.getTileDirection(entity.tileX, entity.tileY,
                        sidestep.x, sidestep.y);
                }
            }
        }
        lastDirection.put(entity, direction);

        // Pick the peek facing from whether the corner beside the sidestep tile is open
        sidestep = Queries.tiles.getTileInDirection(entity.tileX, entity.tileY, direction);
        // The perpendicular side is tested both beside the sidestep tile (the corner) and beside
        // the entity itself.
        int rotatedDirection = Queries.tiles.getPerpendicularDirection(direction);
        int animDirection = 0;
        IntVector2 cornerTile = Queries.tiles.getTileInDirection(sidestep.x, sidestep.y, rotatedDirection);
        IntVector2 blockedTile = Queries.tiles.getTileInDirection(entity.tileX, entity.tileY, rotatedDirection);

        boolean cornerTileFree = Queries.tiles.isTileFree(cornerTile.x, cornerTile.y);
        boolean blockedTileFree = Queries.tiles.isTileFree(blockedTile.x, blockedTile.y);

        // Each of directions 0, 4, 2 and 6 maps to one of two facings. The first applies when the
        // corner is free and the tile beside the entity is not, otherwise the second; for example,
        // direction 0 gives 7 or else 2. Any other direction leaves animDirection at 0.
        if(direction == 0){
            if(cornerTileFree && !blockedTileFree){
                animDirection = 7;
            }
            else{
                animDirection = 2;
            }
        }
        else if(direction == 4){
            if(cornerTileFree && !blockedTileFree){
                animDirection = 3;
            }
            else{
                animDirection = 6;
            }
        }
        else if(direction == 2){
            if(cornerTileFree && !blockedTileFree){
                animDirection = 1;
            }
            else{
                animDirection = 4;
            }
        }
        else if(direction == 6){
            if(cornerTileFree && !blockedTileFree){
                animDirection = 5;
            }
            else{
                animDirection = 0;
            }
        }

        // Facing is captured before the sequence turns the entity, so the lazy step can turn it
        // back.
        final int properDirection = entity.direction;
        SequenceCommand<Entity> sequence = new SequenceCommand<>(entity);
        sequence.addCommand(new ChangeDirectionCommand(entity, animDirection));
        sequence.addCommand(new SyncAnimationCommand(entity, UnitAnimationName.CoverPeek));
        // The restore steps are added only when the sequence reaches this point and CoverPeek is
        // still playing, so if another animation has replaced the peek it is not forced back to
        // idle.
        sequence.addCommand(new LazyEvaluateSequence<>(entity, (SequenceCommand<Entity> lazySeq) -> {
            if(entity.getUnitAnimation().getCurrentAnimationName() == UnitAnimationName.CoverPeek) {
                lazySeq.addCommand(new ChangeDirectionCommand(entity, properDirection));
                lazySeq.addCommand(Queries.animations.getIdleAnimationCommand(entity));
            }
        }));
        Queries.getTacticalSimulation().enqueueCommand(sequence);
    }

}
