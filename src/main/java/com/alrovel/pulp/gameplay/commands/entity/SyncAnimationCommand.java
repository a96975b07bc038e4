/*
 * Moves an entity's unit animation from whatever it is playing to a target animation, using a
 * sequence built when the command starts. It looks up a transition between the two animations and
 * adds one animation-change command per step. Looping steps are paired with a delay for the step's
 * time, and non-looping steps are added on their own. The target animation comes after the steps.
 * Sounds are added for certain fly and land steps, and for a stance change when the target is an
 * idle pose.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.function.BiConsumer;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.UnitAnimation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationCategory;
import com.alrovel.pulp.gameplay.animation.UnitAnimationMap;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.animation.UnitAnimationTable;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class SyncAnimationCommand extends SequenceCommand<Entity> {
    private UnitAnimationName targetAnimationName;
    /**
     * Optional callback that runs before anything else on start. It can adjust this command, for
     * example through setTargetAnimationName, before the transition is looked up.
     */
    private BiConsumer<SyncAnimationCommand, Entity> injectLogic;
    private boolean playSfx = true;

    public SyncAnimationCommand(Entity actor, UnitAnimationName targetAnimationName, boolean playSfx) {
        this(actor, targetAnimationName, null);
        // This is set after the delegating constructor has run, so it replaces the default of
        // true.
        this.playSfx = playSfx;
    }

    public SyncAnimationCommand(Entity actor, UnitAnimationName targetAnimationName) {
        this(actor, targetAnimationName, null);
    }

    public SyncAnimationCommand(Entity actor, UnitAnimationName targetAnimationName, BiConsumer<SyncAnimationCommand, Entity> injectLogic) {
        super(actor);

        this.targetAnimationName = targetAnimationName;
        this.injectLogic = injectLogic;
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        // The hook has to run first, because every lookup below reads targetAnimationName.
        if (injectLogic != null)
            injectLogic.accept(this, actor);

        UnitAnimation currentAnimation = actor.getUnitAnimation();
        // The current name is captured before any child command runs. It feeds both the transition
        // lookup and the later check that the stance actually changes.
        UnitAnimationName currentAnimationName = currentAnimation.getCurrentAnimationName();

        UnitAnimationTable.Transition transition = Queries.animations.findUnitAnimationTransition(currentAnimation, actor.getUnitAnimation().getCurrentAnimationName(), targetAnimationName);
        UnitAnimationMap.Animation targetAnimation = PulpHero.unitAnimations.getAnimation(actor.unitNameId, targetAnimationName.getId());

        if (transition != null) {
            for (int i = 0; i < transition.steps.size; i++) {
                UnitAnimationTable.TransitionStep step = transition.steps.get(i);
                UnitAnimationMap.Animation stepAnimation = PulpHero.unitAnimations.getAnimation(actor.unitNameId, step.stepName.getId());
                // Entities whose id contains "necromancer" get a sound just before their StartFly
                // or Land transition steps.
                if (actor.getEntityId().contains("necromancer")) {
                    if (step.stepName == UnitAnimationName.StartFly)
                        addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "StartFly")));
                    else if (step.stepName == UnitAnimationName.Land)
                        addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "Land")));
                }
                // A looping step does not end by itself, so it runs in parallel with a
                // DelayCommand of step.time. The final flag is false for looping steps and true
                // for non-looping ones.
                if (stepAnimation.loop) {
                    ParallelCommand command = new ParallelCommand(actor,
                        new ChangeUnitAnimationCommand(actor, step.stepName, UnitAnimationView.byOrdinal(actor.direction), true, false),
                        new DelayCommand(step.time));
                    addCommand(command);
                }
                else {
                    addCommand(new ChangeUnitAnimationCommand(actor, step.stepName, UnitAnimationView.byOrdinal(actor.direction), true, true));
                }
            }
        }

        // The final flag is true only when the target animation does not loop. This command comes
        // after every transition step.
        addCommand(new ChangeUnitAnimationCommand(actor, targetAnimationName, UnitAnimationView.byOrdinal(actor.direction), true, !targetAnimation.loop));

        // A sound plays only when the target is in the Idle or WeaponIdle category, differs from
        // the animation playing at start, and playSfx is on. Moving from one idle pose to the same
        // pose therefore stays silent.
        if ((targetAnimationName.getCategory() == UnitAnimationCategory.Idle || targetAnimationName.getCategory() == UnitAnimationCategory.WeaponIdle)
                && targetAnimationName != currentAnimationName && playSfx) {
            // Land uses its own sound, and every other qualifying change plays "ChangeStance".
            if (targetAnimationName == UnitAnimationName.Land)
                addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "Land")));
            else
                addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "ChangeStance")));

        }

        setTimeLine(getTimeLine());
    }

    public void setTargetAnimationName(UnitAnimationName targetAnimationName) {
        this.targetAnimationName = targetAnimationName;
    }

    @Override
    public boolean filledAtRuntime() {
        // Reports true because the children are added only when the command starts, by prepare.
        return true;
    }

    @Override
    public String toString() {
        return "SYNC-ANIM" + commands.toString();
    }
}
