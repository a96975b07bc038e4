/*
 * Builds chained explosions in which each detonated explosive sets off any active explosives
 * inside its grenade damage radius. A shared static queue holds the explosives still to process.
 * Each pass of the builder turns the current queue front into one parallel batch of damage,
 * effect, collision and cover commands, appends newly reached explosives, and then drops the
 * processed entries. The batches are collected in one parallel command wrapped in a sequence, so
 * their ordering in time comes from per-explosive delays. The deprecated constructor builds that
 * tree up front and attaches it as a child when the command starts.
 */
package com.alrovel.pulp.gameplay.commands.objects;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.ExplosionAnimation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.cover.DestroyCoverCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.map.ChangeCollisionCommand;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class DetonateExplosiveCommand extends SequenceCommand<InteractiveGameObject<SpriteInstance>> {

    private final SequenceCommand<?> sequence;

    @Deprecated
    public DetonateExplosiveCommand(InteractiveGameObject<SpriteInstance> actor) {
        super(actor);
        this.sequence = createExplosionSequence(null, actor);
        this.startedSignal.add(this::prepare);
    }


    /**
     * Runs on the start signal, so the prebuilt explosion tree becomes this sequence's child only
     * when the command begins.
     */
    private void prepare(Signal<Command<InteractiveGameObject<SpriteInstance>>> signal, Command<InteractiveGameObject<SpriteInstance>> command) {
        this.addCommand(sequence);
        this.setTimeLine(this.getTimeLine());
    }

    @Override
    public String toString() {
        return "DETONATE";
    }



    /**
     * Scratch work list shared by every call: each public builder clears it before seeding it, so
     * builds must not overlap.
     */
    private static Array<InteractiveGameObject<SpriteInstance>> explosivesQueue = new Array<>(false, 16);


    public static SequenceCommand<?> createExplosionSequence(Entity source, InteractiveGameObject explosive) {
        explosivesQueue.clear();
        explosivesQueue.add(explosive);

        return createExplosionSequence(source);
    }

    /**
     * Returns a command sequence that will propagate and find and explode recursively any explosive in the given list
     */
    public static SequenceCommand<?> createExplosionSequence(Entity source, Array<InteractiveGameObject> explosives) {
        explosivesQueue.clear();
        for (InteractiveGameObject explosive : explosives)
            explosivesQueue.add(explosive);

        return createExplosionSequence(source);
    }

    /**
     * Each explosive is deactivated before its neighbours are queued, and only active neighbours
     * are queued, so the loop ends. An object queued twice in one batch is skipped the second time
     * because it is already inactive.
     */
    private static SequenceCommand<?> createExplosionSequence(Entity source) {
        ParallelCommand<?> sequence = new ParallelCommand<>(source);

        // Counts detonated explosives across all batches, not batches. For example, the third
        // explosive processed waits 0.04 * 2 = 0.08 seconds before its damage and effect start.
        int iteration = 0;
        while (explosivesQueue.size > 0) {
            // Fixed before the inner loop, so neighbours appended during this pass wait for the
            // next batch.
            int currentBatchSize = explosivesQueue.size;
            ParallelCommand<?> currentBatchCommand = new ParallelCommand<>(source);

            for (int i = 0; i < currentBatchSize; i++) {
                final InteractiveGameObject<SpriteInstance> actor = explosivesQueue.get(i);
                ExplosiveAttribute attribute = actor.getContainer().getAttribute(ExplosiveAttribute.class);
                if (attribute != null && attribute.isActive()) {
                    attribute.setActive(false);

                    IntVector2 tilePosition = actor.getTileCoordinates();
                    Grenade grenade = PulpHero.items.getGrenadeItemDefinition(attribute.itemId);

                    //get nearby active explosives and add them to the queue for the next batch
                    Array<InteractiveGameObject> nearbyExplosives =
                            Queries.simulation.getExplosiveObjectsWithinRadius(tilePosition.x, tilePosition.y,
                                    grenade.getItemAttribute(Grenade.GrenadeAttribute.DamageRadius));
                    for (InteractiveGameObject nearbyExplosive : nearbyExplosives) {
                        ExplosiveAttribute nearbyAttribute = nearbyExplosive.getContainer().getAttribute(ExplosiveAttribute.class);
                        if (nearbyAttribute != null && nearbyAttribute.isActive()) {
                            explosivesQueue.add(nearbyExplosive);
                        }
                    }

                    //damage reaction of the grenade at the explosive's tile
                    ParallelCommand<?> damageReaction = Queries.command.getGrenadeDamageReaction(source,
                            grenade, tilePosition.x, tilePosition.y, false);
                    currentBatchCommand.addCommand(new SequenceCommand<>(source,
                            new DelayCommand(0.04f * iteration), damageReaction));

                    //initiate explosion effect and sound
                    currentBatchCommand.addCommand(new SequenceCommand<>(source,
                            new DelayCommand(0.04f * iteration),
                            new RunnableCommand(() -> {
                                PulpHero.sounds.getSound(grenade.soundSetId, "GrenadeExplosion").play();
                                new ExplosionAnimation(actor.getVisualInstance().getPosition(new IntVector3()),
                                        PulpHero.grenadeEffects.getEffectById(grenade.effectId));
                            }),
                            new DelayCommand(0.30f),
                            new SetVisibleCommand(actor, false),
                            new SetActiveCommand(actor, false)
                    ));

                    //clear the tile's collision on removal of explosive
                    currentBatchCommand.addCommand(new ChangeCollisionCommand(Queries.getTacticalSimulation().currentMap,
                            tilePosition.x, tilePosition.y, CollisionNode.FREE));

                    //destroy half cover on the explosive's tile
                    Cover cover = Queries.getTacticalSimulation().currentMap.getHalfCoverAt(tilePosition.x, tilePosition.y);
                    if (cover != null)
                        currentBatchCommand.addCommand(new DestroyCoverCommand(cover));

                    iteration++;


                }
            }

            // Removes the front range that held this batch, so entries appended during the loop
            // move to the front for the next pass.
            explosivesQueue.removeRange(0, currentBatchSize - 1);

            // Batches go into a parallel command, so they all start together and are staggered
            // only by the iteration delays.
            sequence.addCommand(currentBatchCommand);
        }

        return new SequenceCommand<>(source, sequence);
    }
}
