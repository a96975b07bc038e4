/*
 * Heals a target entity by a balancing-defined percentage of its Health attribute, removes its
 * negative buffs and shows a heal result, with the steps built when the command starts. prepare
 * queues the facing turn, interact animation, health gain, buff removal, UI popup, medkit sound
 * and idle animation. After those it adds game-stat updates and revive commands where they apply.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.commands.teo.CancelBuffClassificationCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;

public class FirstAidAbilityCommand extends SequenceCommand<Entity> {

    public Entity target;

    public FirstAidAbilityCommand(Entity actor, Entity target ) {
        super(actor);
        setActor( actor );
        this.target = target;

        startedSignal.add( this::prepare );
    }

    private void prepare( Signal<Command<Entity>> sig, Command<Entity> com ) {
        MiscSkillBalancing.MiscSkillSet set = PulpHero.miscSkillBalancing.getMiscSkillBalancing( MiscSkillBalancing.SkillType.FirstAid );
        // effectAmountOne is a percentage: with a value of 25 the factor is 0.25, so a target with
        // Health 120 gets Math.round(120 * 0.25) = 30 added to CurrentHealth.
        float pct = set.effectAmountOne / 100.f;
        int hp = Math.round( target.getAttribute( Entity.EntityAttribute.Health ) * pct );

        // Self-treatment skips turning, since there is no direction from a tile to itself.
        if( target != actor ) {
            int dir = Queries.tiles.getTileDirection( actor.tileX, actor.tileY, target.tileX , target.tileY );
            addCommand( new ChangeDirectionCommand( actor, dir ) );
        }

        addCommand( new SyncAnimationCommand( actor, UnitAnimationName.Interact ) );
        addCommand( new AdjustAttributeCommand( target, Entity.EntityAttribute.CurrentHealth, hp ) );
        addCommand( new CancelBuffClassificationCommand( target, Buff.BuffClassification.Negative ) );
        // Wrapping the popup in a command makes it appear in order after the health change, rather
        // than while prepare runs.
        addCommand( new RunnableCommand( () -> {
            ((EncounterUI)PulpHero.context.scene.gameUI).addHealOrRepairResultWindow( target, AttackResultWindow.DamageWindowType.Heal, hp );
        }));
        addCommand( new PlaySoundCommand( PulpHero.sounds.getSound( "items", "MedkitUse" ) ) );
        addCommand( Queries.animations.getIdleAnimationCommand( actor ) );

        // Stats are recorded only when the actor's type is 0.
        if( actor.type == 0 ) {
            addCommand( new AdjustGameStatCommand( GameStatsType.HealthRestored, hp ) );
        }

        // The KO check reads the target's state at start, before the queued heal has run.
        if( target.state == Entity.EntityState.KO ) {
            addCommand( Queries.command.getReviveCommandsForEntity( target ) );

            if( actor.type == 0 ) {
                addCommand( new AdjustGameStatCommand( GameStatsType.RevivedCharacter, 1 ) );
            }
        }

        setTimeLine( getTimeLine() );
    }

    @Override
    public String toString() {
        return "FIRSTAID";
    }
}
