/*
 * Builds command trees that drive unit animations and answers animation lookups. Cover or standing
 * variants are picked from the unit's sneaking and inCover flags. Idle commands may first turn the
 * unit and snap it to a cover position, using Queries.simulation and Queries.tiles, so both must
 * have a simulation set. The class also assembles the cover-dive sequence, finds where a hit
 * effect attaches to the sprite, and searches the current animation's transitions.
 */
package com.alrovel.pulp.gameplay.queries;

import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector2;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.UnitAnimation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationMap;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.animation.UnitAnimationTable;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeDirectionCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeUnitAnimationCommand;
import com.alrovel.pulp.gameplay.commands.entity.MoveToCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class UnitAnimationQueries extends BaseQueries {

    /**
     * Scratch region filled by getHitAnimationAttachPoint.
     */
    private final PixmapRegion tmpRegion = new PixmapRegion();

    /**
     * Height pair used by the dive phases: the jump goes from 0 to this value, the slide keeps it,
     * and the landing returns to 0.
     */
    public static final int jumpCoverAnimationHeight = 16;

    public Command getWalkAnimationCommand(Entity actor) {
        UnitAnimationName animation = actor.sneaking ?
                UnitAnimationName.CoverWalk : UnitAnimationName.StandWalk;
        return new SyncAnimationCommand(actor, animation);
    }

    public Command getIdleAnimationCommand(Entity actor) {
        return getIdleAnimationCommand(actor, actor.tileX, actor.tileY);
    }

    /**
     * The sequence runs an optional turn and a 0.1 move to the cover snapping position, then the
     * idle sync. The idle name is chosen in the callback when the sync runs, so it uses the flags
     * and turn mode at that moment, not when the command was built.
     */
    public Command getIdleAnimationCommand(Entity actor, int targetX, int targetY) {

        SequenceCommand sequenceCommand = new SequenceCommand(null);

        SyncAnimationCommand syncCommand = new SyncAnimationCommand(actor, null, (sync, target)->{

            Turn.TurnMode turnMode = Queries.simulation.getCurrentTurn().getTurnMode();

            // Cover idle applies when sneaking, or when in cover during a turn-based turn; in
            // cover in any other turn mode the unit stands.
            sync.setTargetAnimationName((actor.sneaking || (actor.inCover && turnMode == Turn.TurnMode.TurnBased)) ?
                    UnitAnimationName.CoverIdle :
                    UnitAnimationName.StandIdle);
        });

        if(actor.useCoverSnapping) {
            int direction = Queries.simulation.getMostRelevantIdleDirection(actor, targetX, targetY);

            // A direction of -1 means no relevant direction, so no turn or snap is added.
            if(direction != -1) {
                Vector2 snappingPosition = Queries.tiles.getCoverSnappingPositionInDirection(targetX, targetY, direction);

                sequenceCommand.addCommand(new ChangeDirectionCommand(actor, direction));
                sequenceCommand.addCommand(new MoveToCommand(actor, snappingPosition.x, snappingPosition.y, .1f));
            }
        }

        // Added last so the idle animation starts only after the unit has reached its snapping
        // position.
        sequenceCommand.addCommand(syncCommand);

        return sequenceCommand;
    }

    /**
     * Unlike idle, being in cover selects the cover hit in every turn mode.
     */
    public Command getHitAnimationCommand(Entity actor) {
        UnitAnimationName animation = (actor.sneaking || actor.inCover) ?
                UnitAnimationName.CoverHit : UnitAnimationName.StandHit;
        return new SyncAnimationCommand(actor, animation);
    }

    /**
     * Keeps the current animation but shows it from the new view, then records the direction on
     * the entity.
     */
    public void changeIdleDirection(Entity actor, int direction) {
        actor.getUnitAnimation().changeAnimation(
                actor.getUnitAnimation().getCurrentAnimationName(),
                UnitAnimationView.byOrdinal(direction), false);

        actor.direction = direction;
    }

    /**
     * Pistol gives PistolIdle, CloseCombat gives KnifeIdle, and any other type gives RifleIdle.
     */
    public UnitAnimationName getWeaponIdleName(Entity actor, Weapon weapon) {

        if(weapon.weaponType == Weapon.WeaponType.Pistol) {
                return UnitAnimationName.PistolIdle;
        } else if(weapon.weaponType == Weapon.WeaponType.CloseCombat) {
                return UnitAnimationName.KnifeIdle;
        } else {
            return UnitAnimationName.RifleIdle;
        }
    }

    /**
     * Uses the same hit animation choice as getHitAnimationCommand and the entity's current
     * direction, reads the "Hit" metadata point of that animation, and maps it through the sprite
     * region offset. A zero point is used when no metadata exists. Each call returns a new vector.
     */
    public IntVector2 getHitAnimationAttachPoint(Entity actor) {
        UnitAnimationName hitAnimation = (actor.sneaking || actor.inCover) ?
                UnitAnimationName.CoverHit : UnitAnimationName.StandHit;

        UnitAnimationView hitDirection = UnitAnimationView.byOrdinal(actor.direction);

        UnitAnimation animation = actor.getUnitAnimation();
        MetaDataPoint attachPoint = animation.queryAnimationMetaData(hitAnimation, hitDirection,  "Hit", MetaDataPoint.class);
        // A fresh vector, so the mapping below works on it instead of on the metadata point or the
        // shared ZERO constant.
        IntVector2 point = new IntVector2(attachPoint != null ? attachPoint.point : IntVector2.ZERO);
        animation.mapSpriteRegionOffset(point, tmpRegion, hitAnimation, hitDirection);

        return point;
    }

    /**
     * Appends one parallel command to sequence: onJumpSequence runs alongside the dive, which
     * plays the jump together with the CoverJump sound, then the slide, then the landing. Only the
     * jump is given the direction.
     */
    public void jumpCover(Entity actor, SequenceCommand<?> sequence, int direction, SequenceCommand<?> onJumpSequence) {
        sequence.addCommand(new ParallelCommand(actor,
                        onJumpSequence,
                        new SequenceCommand<>(actor,
                                                new ParallelCommand<>(null,
                                                    new ChangeUnitAnimationCommand(
                                                        actor,
                                                        UnitAnimationName.CoverDiveJump,
                                                        UnitAnimationView.byOrdinal(direction),
                                                        0, jumpCoverAnimationHeight,
                                                        true, true),
                                                    new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "CoverJump"))),

                                                new ChangeUnitAnimationCommand(
                                                        actor,
                                                        UnitAnimationName.CoverDiveSlide,
                                                        jumpCoverAnimationHeight, jumpCoverAnimationHeight,
                                                        true, true),

                                                new ChangeUnitAnimationCommand(
                                                        actor,
                                                        UnitAnimationName.CoverDiveLand,
                                                        jumpCoverAnimationHeight, 0,
                                                        true, true)))
                );

    }

    /**
     * Returns null when from equals to. Otherwise it scans the animation's current entry rather
     * than from: first its transitions, for one whose target or animation names include to, then
     * its preTransitions, for one that matches from in the same way. The first match wins, and
     * null means no transition was found.
     */
    public UnitAnimationTable.Transition findUnitAnimationTransition(UnitAnimation animation, UnitAnimationName from, UnitAnimationName to) {

        if(from == to)
            return null;

        UnitAnimationMap.Animation currentAnimation = animation.getCurrentAnimation();

        for(UnitAnimationTable.Transition transition : currentAnimation.transitions) {
            if(transition.targetName == to) {
                return transition;
            }

            for(UnitAnimationName name : transition.animationNames) {
                if(name == to) {
                    return transition;
                }
            }
        }

        for(UnitAnimationTable.Transition transition : currentAnimation.preTransitions) {
            if(transition.targetName == from) {
                return transition;
            }

            for(UnitAnimationName name : transition.animationNames) {
                if(name == from) {
                    return transition;
                }
            }
        }

        return null;
    }
}
