/*
 * Flies a grenade from the actor's tile to a target tile and resolves its impact. On start,
 * prepare builds a GrenadeThrowAnimation between the two tile centres in pixels and registers this
 * command as the actor's unit animation listener. The unit animation's notifySpawnGrenade call
 * then launches the projectile. Each act asks whether the flight will be done after deltaTime. On
 * that update it plays the explosion sound and effect. For spore grenades it then queues either a
 * sticky buff carrying a tentacle area effect, or, when evade is set, an evade window for the
 * entity on the target tile.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.ExplosionAnimation;
import com.alrovel.pulp.gameplay.animation.GrenadeThrowAnimation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationListener;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.teo.InitialiseTEOCommand;
import com.alrovel.pulp.gameplay.effects.GrenadeEffectData;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.SporeBearerTentacles;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class GrenadeProjectileCommand extends Command<Entity> implements UnitAnimationListener {

    private GrenadeThrowAnimation animation;

    private boolean completed;
    /**
     * When true, a spore grenade adds no buff and only queues an evade window for whoever stands
     * on the target tile.
     */
    private final boolean evade;

    public final int targetX;
    public final int targetY;

    private final GrenadeEffectData effectData;
    private final Grenade grenade;

    public GrenadeProjectileCommand(Entity actor, int targetX, int targetY, Grenade grenade) {
        this(actor, targetX, targetY, grenade, false);
    }

    public GrenadeProjectileCommand(Entity actor, int targetX, int targetY, Grenade grenade, boolean evade) {
        // The base constructor receives the actor's runtime class; setActor below supplies the
        // instance.
        super(actor.getClass());

        this.evade = evade;
        this.targetX = targetX;
        this.targetY = targetY;
        this.grenade = grenade;

        effectData = PulpHero.grenadeEffects.getEffectById(grenade.effectId);

        setActor(actor);
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        IntVector2 tmpIVec2 = new IntVector2();
        Queries.graphics.convertGameplayTileToGraphicsTilePosition(tmpIVec2, actor.tileX, actor.tileY);
        Queries.graphics.getTileCenterInPixels(tmpIVec2, tmpIVec2.x, tmpIVec2.y);
        // Start and target are tile centres in pixels. The throw starts at z 48 above the actor's
        // tile and ends at z 0 on the target tile.
        IntVector3 startPosition = new IntVector3(tmpIVec2, 48);

        Queries.graphics.convertGameplayTileToGraphicsTilePosition(tmpIVec2, targetX, targetY);
        Queries.graphics.getTileCenterInPixels(tmpIVec2, tmpIVec2.x, tmpIVec2.y);
        IntVector3 targetPosition = new IntVector3(tmpIVec2, 0);

        animation = new GrenadeThrowAnimation(startPosition, targetPosition, 2.0f, effectData);

        // The projectile is started only through notifySpawnGrenade, called on this listener by
        // the unit animation.
        actor.getUnitAnimation().setCurrentListener(this);
    }

    @Override
    public boolean canSpawnGrenade() {
        return true;
    }

    @Override
    public void notifySpawnGrenade(SpriteInstance unit, UnitAnimationView unitBodyOrientation, IntVector2 attachPoint) {
        animation.startNow(unit, unitBodyOrientation, attachPoint);
    }

    @Override
    protected void act(float deltaTime) {
        // animation stays null until prepare runs, so an act before start changes nothing.
        if(animation != null) {
            // completed is recalculated on every update, and the impact block runs on the update
            // for which the flight is reported done.
            completed = animation.willBeDone(deltaTime);

            if(completed) {
                IntVector2 tmpIVec2 = new IntVector2();
                Queries.graphics.convertGameplayTileToGraphicsTilePosition(tmpIVec2, targetX, targetY);
                Queries.graphics.getTileCenterInPixels(tmpIVec2, tmpIVec2.x, tmpIVec2.y);
                IntVector3 explosionPosition = new IntVector3(tmpIVec2, 0);

                PulpHero.sounds.getSound(grenade.soundSetId, "GrenadeExplosion").play();

                ExplosionAnimation explosionAnimation = new ExplosionAnimation(explosionPosition, effectData);

                if(grenade.grenadeType == Grenade.GrenadeType.Spores && !evade) {
                    // The tentacle effect is tied to the current turn and the target tile, and
                    // takes the grenade's areaEffectId and duration.
                    SporeBearerTentacles areaEffect = new SporeBearerTentacles(Queries.getTacticalSimulation().getCurrentTurn(), new IntVector2(targetX, targetY), grenade.areaEffectId, grenade.duration, 1);
                    Entity entityAtTarget = Queries.simulation.getEntityAtTile(targetX, targetY);

                    // With nobody on the target tile, no buff is created and the tentacle effect
                    // is not attached to anything.
                    if(entityAtTarget != null) {
                        Buff<Entity> buff = new Buff<>(entityAtTarget, Queries.getTacticalSimulation().getCurrentTurn(), Buff.GameplayBuffs.SporeBearerSticky.getId(), Buff.BuffType.Temporary, 1);
                        buff.addBuffEffect(areaEffect);

                        InitialiseTEOCommand initBuff = new InitialiseTEOCommand(buff, Queries.getTacticalSimulation().buffManager);
                        // The buff is initialised through a queued command on the tactical
                        // simulation, not applied directly here.
                        Queries.getTacticalSimulation().enqueueCommand(initBuff);
                    }
                } else if(grenade.grenadeType == Grenade.GrenadeType.Spores && evade) {
                    Entity entityAtTarget = Queries.simulation.getEntityAtTile(targetX, targetY);

                    if(entityAtTarget != null) {
                        Command infoWindow = new RunnableCommand( () ->
                            ((EncounterUI)PulpHero.context.scene.gameUI).addAttackResultWindow(entityAtTarget, AttackResultWindow.DamageWindowType.Evade)
                        );

                        Queries.getTacticalSimulation().enqueueCommand(infoWindow);
                    }
                }
            }
        }
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void finish() {
        super.finish();
        // Finishing early runs act with zero time, so completed then reflects willBeDone(0).
        act(0);
    }

    @Override
    public String toString() {
        return "GRENADE";
    }
}
