/*
 * Interval buff that puts an entity into sneak state when activated and takes it out when
 * deactivated. Each transition queues a sequence on the tactical simulation holding the sneak
 * change followed by an idle animation command. Each override calls the superclass hook first.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeSneakStateCommand;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.IntervalBuff;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class VanishEffect extends IntervalBuff<Entity> {
  public VanishEffect(Entity actor) {
    super(actor, actor.party.player.turn, Buff.GameplayBuffs.Vanish.getId(), Buff.BuffClassification.Neutral, 1);
  }

  @Override
  public void activate() {
    super.activate();
    SequenceCommand sequenceCommand = new SequenceCommand<>(null);
    sequenceCommand.addCommand(new ChangeSneakStateCommand(getActor(), true));
    // The idle animation command is added after the sneak change, so it runs second in the
    // sequence.
    sequenceCommand.addCommand(Queries.animations.getIdleAnimationCommand(getActor()));
    Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
  }

  @Override
  public void deactivate() {
    super.deactivate();
    SequenceCommand sequenceCommand = new SequenceCommand<>(null);
    sequenceCommand.addCommand(new ChangeSneakStateCommand(getActor(), false));
    sequenceCommand.addCommand(Queries.animations.getIdleAnimationCommand(getActor()));
    Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
  }

  @Override
  public void cancel() {
    super.cancel();
    // Cancelling also clears sneak state, by running deactivate after the superclass cancel.
    deactivate();
  }
}
