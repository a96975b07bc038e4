/*
 * Throws the bait grenade from an entity toward a target tile as a sequence of child commands that
 * are only created once the command starts. The prepare step turns the actor to face the target,
 * then runs three branches together: the grenade projectile, the throw sound from the grenade's
 * sound set, and the stand-throw animation. It then appends the actor's idle animation.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class BaitCommand extends SequenceCommand<Entity> {
    public int targetX;
    public int targetY;
    private Grenade grenade;

    public BaitCommand( Entity actor, int targetX, int targetY ) {
        super(actor);
        this.targetX = targetX;
        this.targetY = targetY;
        setActor( actor );

        // Deferring prepare to the start signal means the facing direction is computed from the
        // actor's tile at that moment, not at construction.
        startedSignal.add( this::prepare );
    }

    private void prepare( Signal<Command<Entity>> sig, Command<Entity> com ) {
        grenade = PulpHero.items.getBaitGrenade();

        addCommand( new ChangeDirectionCommand( actor, Queries.tiles.getTileDirection( actor.tileX, actor.tileY, targetX, targetY ) ) );

        addCommand( new ParallelCommand<>( actor,
            new SequenceCommand<>( actor,
                new GrenadeProjectileCommand( actor, targetX, targetY, grenade )
            ),
            new SequenceCommand<>( actor,
                new PlaySoundCommand( PulpHero.sounds.getSound( grenade.soundSetId, "GrenadeThrow" ) )
            ),
            new SyncAnimationCommand( actor, UnitAnimationName.StandThrow )
        ));

        addCommand( Queries.animations.getIdleAnimationCommand( actor ) );

        setTimeLine( getTimeLine() );
    }

    @Override
    public String toString() {
        return "THROW-GRENADE";
    }
}
