/*
 * Plays a ranged weapon shot for one entity and waits until the effect reports that it is done. On
 * start the command makes itself the listener of the actor's unit animation. The animation then
 * calls back to ask for the target position, whether each effect index hits, and when to play the
 * muzzle sound. The command finishes when the effect calls notifyWeaponEffectDone or when about
 * three seconds of act time have passed, whichever comes first.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.UnitAnimationListener;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.GameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.AttackRoll;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ShootWeaponCommand extends Command<Entity> implements UnitAnimationListener {
    /**
     * This is a fallback countdown in seconds, so the command still ends if the animation never
     * reports that the effect is done.
     */
    private float timeout = 3f;
    private boolean completed;

    public Entity target;
    public int targetTileX;
    public int targetTileY;
    /**
     * Holds one roll result per weapon effect. It is copied in the constructor, so later changes
     * to the caller's array have no effect here.
     */
    public final Array<AttackRoll.AttackStatus> hits;
    public final AttackCommand.AttackCommandType type;

    public ShootWeaponCommand(Entity actor, Entity target, Array<AttackRoll.AttackStatus> hits, AttackCommand.AttackCommandType type) {
        this(actor, target.tileX, target.tileY, hits, type);
        this.target = target;
    }

    /**
     * The target's tile is stored but the target itself is not, so the effect aims at the tile
     * centre. Java picks this overload at compile time whenever the static type is not Entity.
     */
    public ShootWeaponCommand(Entity actor, GameObject target, Array<AttackRoll.AttackStatus> hits, AttackCommand.AttackCommandType type) {
        this(actor, target.tileX, target.tileY, hits, type);
        this.target = null;
    }

    public ShootWeaponCommand(Entity actor, int targetTileX, int targetTileY, Array<AttackRoll.AttackStatus> hits, AttackCommand.AttackCommandType type) {
        this.targetTileX = targetTileX;
        this.targetTileY = targetTileY;
        this.type = type;
        this.hits = hits != null ? new Array<>(hits) : null;

        setActor(actor);
        startedSignal.add(this::started);
        finishedSignal.add(this::finished);
    }

    /**
     * Each animation callback below reaches this command only after this registration, so it has
     * to run when the command starts.
     */
    private void started(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        actor.getUnitAnimation().setCurrentListener(this);
    }

    private void finished(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {

    }

    @Override
    public boolean doesWeaponEffectHit(int index) {
        // A null list or an index past the end counts as a miss. With hits [Hit, Miss], index 0
        // returns true while indices 1 and 2 return false.
        if (hits != null && index < hits.size) {
            AttackRoll.AttackStatus status = hits.get(index);
            return status == AttackRoll.AttackStatus.Hit;
        }
        return false;
    }

    @Override
    public IntVector3 getWeaponEffectTargetPosition(IntVector3 out) {
        // With a live target, the effect aims at the target's graphics position shifted by its hit
        // attach point. Otherwise it aims at the pixel centre of the stored tile, with depth 0.
        if (target != null) {
            IntVector2 hitAttachPoint = Queries.animations.getHitAnimationAttachPoint(target);
            out.set(target.getUnitAnimation().getGraphicsWorldPosition());
            out.add(hitAttachPoint.x, hitAttachPoint.y, hitAttachPoint.y);
        }
        else {
            IntVector2 position = new IntVector2();

            Queries.graphics.convertGameplayTileToGraphicsTilePosition(position, targetTileX, targetTileY);
            Queries.graphics.getTileCenterInPixels(position, position.x, position.y);

            out.set(position.x, position.y, 0);
        }
        return out;
    }

    @Override
    public void notifyWeaponEffectDone() {
        completed = true;
    }

    @Override
    public boolean canSpawnMuzzle() {
        return true;
    }

    @Override
    public void notifySpawnMuzzle() {
        Weapon weapon = actor.getWeapon();
        // The Default attack type plays the "Shoot" sound, and every other type plays
        // "SpecialShoot", both from the weapon's sound set.
        if (type == AttackCommand.AttackCommandType.Default)
            PulpHero.sounds.getSound(weapon.soundSetId, "Shoot").play();
        else
            PulpHero.sounds.getSound(weapon.soundSetId, "SpecialShoot").play();
    }

    @Override
    public Weapon.WeaponType getWeaponType() {
        return actor.getWeapon().weaponType;
    }

    @Override
    public String getEntityId() {
        return actor.getEntityId();
    }

    @Override
    protected void act(float deltaTime) {
        timeout -= deltaTime;
        // The comparison is strict, so exactly three seconds of elapsed time does not yet count as
        // timed out. Once completed is true it stays true.
        completed = completed || timeout < 0;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        // Resets the countdown so that a replay gets the full fallback window again.
        timeout = 3f;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void finish() {
        super.finish();
        // A zero-length step leaves the countdown unchanged. Completion is therefore set only if
        // the effect has already reported done or time has already run out.
        act(0);
    }

    @Override
    public String toString() {
        return "RIFLE";
    }
}
