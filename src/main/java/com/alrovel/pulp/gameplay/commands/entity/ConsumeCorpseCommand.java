/*
 * Builds, when the command starts, a sequence in which the actor turns toward a target corpse,
 * plays a knife slash alongside a delayed corpse explosion and a sound, then regains health and
 * armor from a share of its own Health and Armor values. A heal or repair result window follows,
 * and the actor returns to idle. The constructor only stores actor, target and percentage. prepare
 * fills the child list from startedSignal, so the amounts come from the actor's attributes as they
 * stand at start.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.ExplosionAnimation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.effects.GrenadeEffectData;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;

public class ConsumeCorpseCommand extends SequenceCommand<Entity> {

    public Entity target;
    public float percentage;

    public ConsumeCorpseCommand(Entity actor, Entity target, float percentage) {
        super(actor);

        setActor(actor);

        this.target = target;
        this.percentage = percentage;

        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        addCommand(new AddActionCommand(actor, Entity.ActionType.Neutral));

        // The heal pool is percentage of Health plus Armor, truncated to int; the gap between
        // Health and CurrentHealth is filled first and the rest goes to armor, capped at the gap
        // between Armor and CurrentArmor. Example: Health 20, CurrentHealth 15, Armor 10,
        // CurrentArmor 4 and percentage 0.5 give pool 15, health 5, remainder 10, armor 6.
        int healAmount = (int) ((actor.getAttribute(Entity.EntityAttribute.Health) + actor.getAttribute(Entity.EntityAttribute.Armor)) * percentage);
        int healthAmount = Math.min(actor.getAttribute(Entity.EntityAttribute.Health) - actor.getAttribute(Entity.EntityAttribute.CurrentHealth), healAmount);
        int armorRemainder = healAmount - healthAmount;
        int armorAmount = Math.min(actor.getAttribute(Entity.EntityAttribute.Armor) - actor.getAttribute(Entity.EntityAttribute.CurrentArmor), armorRemainder);

        // Faces the corpse's tile before the slash plays.
        int orientation = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);

        addCommand(new ChangeDirectionCommand(actor, orientation));


        actor.getWeapon();

        // The slash animation, the sound and a sub-sequence all run in parallel. The sub-sequence
        // waits 0.5 seconds, then marks the corpse consumed, starts the explosion effect at the
        // target tile's pixel centre and hides the target's unit animation.
        addCommand(new ParallelCommand<>(null, new SyncAnimationCommand(actor, UnitAnimationName.KnifeSlash),
                new SequenceCommand(null, new DelayCommand(0.5f),
                new RunnableCommand( () -> {
                    target.corpseConsumed = true;

                    GrenadeEffectData effectData = PulpHero.grenadeEffects.getEffectById("zombieMealExplosion");

                    // The temporary vector is converted to graphics tile coordinates, then
                    // overwritten with that tile's centre in pixels; z is 0.
                    IntVector2 tmpIVec2 = new IntVector2();
                    Queries.graphics.convertGameplayTileToGraphicsTilePosition(tmpIVec2, target.tileX, target.tileY);
                    Queries.graphics.getTileCenterInPixels(tmpIVec2, tmpIVec2.x, tmpIVec2.y);
                    IntVector3 explosionPosition = new IntVector3(tmpIVec2, 0);

                    ExplosionAnimation explosionAnimation = new ExplosionAnimation(explosionPosition, effectData);

                    target.getUnitAnimation().setVisible(false);
                })),
                new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "ConsumeCorpse"))));

        addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentHealth, healthAmount));
        addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentArmor, armorAmount));

        addCommand(new RunnableCommand( () -> {
            // The window always shows the whole pool healAmount, not the split amounts. Heal wins
            // when any health was restored. Repair appears only when health gained nothing and
            // armor rose. Nothing shows when both are zero.
            if(healthAmount > 0) {
                ((EncounterUI)PulpHero.context.scene.gameUI).addHealOrRepairResultWindow(actor, AttackResultWindow.DamageWindowType.Heal, healAmount);
            } else if(armorAmount > 0) {
                ((EncounterUI)PulpHero.context.scene.gameUI).addHealOrRepairResultWindow(actor, AttackResultWindow.DamageWindowType.Repair, healAmount);
            }
        }));

        addCommand(Queries.animations.getIdleAnimationCommand(actor));
        setTimeLine(getTimeLine());
    }

    @Override
    public String toString() {
        return "CONSUME-CORPSE";
    }
}
