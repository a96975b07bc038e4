package com.alrovel.pulp.gameplay.queries;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.progress.AdventureStats;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.animation.ExplosionAnimation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationListener;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.cover.AdjustCoverAttributeCommand;
import com.alrovel.pulp.gameplay.commands.cover.DestroyCoverCommand;
import com.alrovel.pulp.gameplay.commands.entity.AddActionCommand;
import com.alrovel.pulp.gameplay.commands.entity.AddToPartyCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.entity.BaitCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeDirectionCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeEntityStateCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeUnitAnimationCommand;
import com.alrovel.pulp.gameplay.commands.entity.ClearActionsCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.entity.DieCommand;
import com.alrovel.pulp.gameplay.commands.entity.DiveRollCommand;
import com.alrovel.pulp.gameplay.commands.entity.FollowPathCommand;
import com.alrovel.pulp.gameplay.commands.entity.KOCommand;
import com.alrovel.pulp.gameplay.commands.entity.MoveByTileCommand;
import com.alrovel.pulp.gameplay.commands.entity.ReloadWeaponCommand;
import com.alrovel.pulp.gameplay.commands.entity.RemoveFromPartyCommand;
import com.alrovel.pulp.gameplay.commands.entity.ReviveAbilityCommand;
import com.alrovel.pulp.gameplay.commands.entity.ReviveCommand;
import com.alrovel.pulp.gameplay.commands.entity.SetAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.SidestepCommand;
import com.alrovel.pulp.gameplay.commands.entity.SimpleCoverAttackCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.commands.entity.ThrowGrenadeCommand;
import com.alrovel.pulp.gameplay.commands.memory.PutIntoMemoryArrayCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustPlayerAttributeCommand;
import com.alrovel.pulp.gameplay.commands.objects.DetonateExplosiveCommand;
import com.alrovel.pulp.gameplay.commands.objects.DoorInteractCommand;
import com.alrovel.pulp.gameplay.commands.simulation.AddAmbushCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateAmbushesCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateBuffsCommand;
import com.alrovel.pulp.gameplay.commands.simulation.RebuildVisibilityCommand;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.teo.CancelBuffCommand;
import com.alrovel.pulp.gameplay.commands.teo.InitialiseTEOCommand;
import com.alrovel.pulp.gameplay.commands.ui.DialogCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.effects.GrenadeEffectData;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.BaitEffect;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Entity.ActionType;
import com.alrovel.pulp.gameplay.objects.Entity.EntityAttribute;
import com.alrovel.pulp.gameplay.objects.Entity.EntityType;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.attributes.AreaScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.ConditionalInteractTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.DoorAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.InteractScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.damage.DamageTypes;
import com.alrovel.pulp.gameplay.random.AttackRoll;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

/**
 * Holds no state of its own. It works through the inherited tacticalSimulation and the static
 * Queries facade, whose entities, tiles, simulation, animations and graphics groups it calls, and
 * it calls back into itself through Queries.command in a few places.
 */
public class CommandQueries extends BaseQueries {

    //-----------------------------------------------------
    //  Movement Queries
    //-----------------------------------------------------

    public CommandQueryResponse queryWalkTowardsCommand(Entity entity, int tileX, int tileY, boolean triggerArea, boolean ignoreAPCost) {

        Array<IntVector2> path = Queries.entities.getMaxWalkablePathTowards(entity, tileX, tileY, ignoreAPCost);
        // An empty path yields null, not an empty sequence.
        if (path == null || path.size == 0)
            return null;

        // A path needing a cover jump goes to the dive builder, which charges one move point up
        // front instead of passing costsMP to FollowPathCommand.
        if (Queries.tiles.doesPathRequireCoverJump(path))
            return queryWalkAndDiveToCommand(entity, path, triggerArea, false);
        else
            return queryWalkToCommand(entity, path, triggerArea);
    }

    public CommandQueryResponse queryApproachTargetCommand(Entity entity, int tileX, int tileY) {

        // Picks the free tile that getClosestFreeTile returns for the walker's position and the
        // target tile, then walks there with trigger areas enabled and the normal budget; a null
        // response from the walk query is passed straight through.
        IntVector2 freeNeighbour = Queries.tiles.getClosestFreeTile(entity.tileX, entity.tileY, tileX, tileY);
        return queryWalkTowardsCommand(entity, freeNeighbour.x, freeNeighbour.y, true, false);
    }

    public CommandQueryResponse queryWalkToCommand(Entity entity, Array<IntVector2> path, boolean triggerArea) {

        // Shorthand for a walk that honours ambushes and passes costsMP true to every
        // FollowPathCommand it builds.
        return queryWalkToCommand(entity, path, triggerArea, false, true);
    }

    /**
     * Core walk builder; its response always reports wasInterrupted as false. It builds exactly
     * one of three shapes: a walk cut short at the first lethal area effect, a walk cut short at
     * an ambush stop tile followed by the ambush reaction, or the full walk. Trigger areas are
     * only evaluated in the last two shapes, and only when triggerArea is set.
     */
    public CommandQueryResponse queryWalkToCommand(Entity entity, Array<IntVector2> path, boolean triggerArea, boolean ignoreAmbush, boolean costsMP) {

        // Computed on every call but only used when no area effect lies on the path; with any area
        // effect present, the ambush stop is never consulted.
        IntVector2 ambushStopNode = Queries.entities.checkPathForAmbush(entity, path, false, Ambush.AmbushType.Any);
        Array<EntityQueries.AreaEffectReactionPair> areaEffects = Queries.entities.getAreaEffectsCommandsAlongPath(path, entity);

        // depending on whether an area effect kills the unit, create different commands
        SequenceCommand sequenceCommand = new SequenceCommand(entity);
        // Placed first so the walker's own ambushes end before it starts to move.
        sequenceCommand.addCommand(new InvalidateAmbushesCommand(tacticalSimulation, entity, InvalidateAmbushesCommand.InvalidateAmbushesMode.OwnedBy));
        if (areaEffects.size > 0) {
            // when the unit stands on a hazardous area tile, kill him there
            Array<IntVector2> adjustedPath = path;
            // Only the first lethal pair counts. The path is recomputed from the current tile to
            // that lethal tile, so for a path A,B,C,D with a lethal effect on C the unit walks
            // from A to C and stops there. Non-lethal pairs further along are simply never
            // reached.
            for (EntityQueries.AreaEffectReactionPair areaEffect : areaEffects) {
                if (areaEffect.killsUnit) {
                    adjustedPath = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, areaEffect.tile.x, areaEffect.tile.y, entity.canCoverJump);
                    break;
                }
            }
            FollowPathCommand followPathCommand = new FollowPathCommand(entity, adjustedPath, costsMP);

            // check the nodes while we walk over them
            followPathCommand.setTileChangeListener(t -> {
                for (EntityQueries.AreaEffectReactionPair pair : areaEffects) {
                    if (pair.tile.equals(t)) {
                        if (pair.killsUnit) {
                            sequenceCommand.addCommand(pair.command);
                            // Follows every run-time append in this file: the sequence's timeline
                            // is set to its current value once the new child is in place.
                            sequenceCommand.setTimeLine(sequenceCommand.getTimeLine());
                        } else {
                            SequenceCommand effectSequence = new SequenceCommand(null);
                            effectSequence.addCommand(pair.command);
                            Queries.getTacticalSimulation().enqueueCommand(effectSequence);
                        }
                    }
                }
            });
            sequenceCommand.addCommand(followPathCommand);
        } else {
            // if an ambush stops the movement, adjust the walking path
            if (ambushStopNode != null && !ignoreAmbush) {
                // The stop tile is the walker's own tile, so it never moves. The reaction plays at
                // once, yet one move point and a Move action are still charged, and no trigger
                // area is checked.
                if (ambushStopNode.x == entity.tileX && ambushStopNode.y == entity.tileY) {
                    // directly route into an ambush
                    sequenceCommand.addCommand(getAmbushReactionCommand(entity, ambushStopNode.x, ambushStopNode.y).sequence);
                    sequenceCommand.addCommand(new AdjustAttributeCommand(entity, EntityAttribute.CurrentMovePoints, -1));
                    sequenceCommand.addCommand(new AddActionCommand(entity, Entity.ActionType.Move));
                } else {
                    // get the path that is determined to stop, then walk there
                    Array<IntVector2> updatedPath = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, ambushStopNode.x, ambushStopNode.y, entity.canCoverJump);
                    // The path is recomputed to the stop tile and the reaction is appended after
                    // the walk. The trigger area is taken from the stop tile, not from the
                    // original destination.
                    sequenceCommand.addCommand(new FollowPathCommand(entity, updatedPath, costsMP));
                    sequenceCommand.addCommand(getAmbushReactionCommand(entity, ambushStopNode.x, ambushStopNode.y).sequence);

                    if (triggerArea)
                        addTriggerAreaReaction(sequenceCommand, updatedPath.peek());
                }
            } else {
                // Uses the full path, and the trigger area is read from its last tile through
                // peek.
                sequenceCommand.addCommand(getWalkToCommand(entity, path, costsMP));

                if (triggerArea)
                    addTriggerAreaReaction(sequenceCommand, path.peek());
            }
        }

        return new CommandQueryResponse(sequenceCommand, false);
    }

    /**
     * Appends the scripted reaction of a trigger area at the given tile. Nothing is added when
     * there is no trigger object, when it is inactive, or when it lacks an active
     * AreaScriptTriggerAttribute. The script is parsed at build time into a sequence that runs
     * after everything already in the outer sequence, which means after the walk.
     */
    private void addTriggerAreaReaction(SequenceCommand sequenceCommand, IntVector2 position) {
        InteractiveGameObject object = Queries.simulation.getTriggerAreaAtTile(position.x, position.y);
        if (object != null && object.isActive()) {
            if (!object.getContainer().containsActiveAttribute(AreaScriptTriggerAttribute.class)) return;

            AreaScriptTriggerAttribute attribute = object.getContainer().getAttribute(AreaScriptTriggerAttribute.class);
            SequenceCommand scriptCommand = Queries.getTacticalSimulation()
                    .pScriptParser.parse(object, attribute.script);

            // The block is prepended and the unblock appended so the simulation stays blocked for
            // the whole script run; without the unblock it would remain blocked afterwards.
            scriptCommand.prependCommand(new BlockSimulationCommand(GameData.simulation));
            scriptCommand.addCommand(new UnblockSimulationCommand(GameData.simulation));

            sequenceCommand.addCommand(scriptCommand);
        }
    }

    /**
     * Follows the path and then, when GameData.walkOrientation is not -1, turns the walker to that
     * orientation and switches its animation view to match. A value of -1 keeps whatever facing
     * the walk ended with.
     */
    private SequenceCommand getWalkToCommand(Entity entity, Array<IntVector2> path, boolean costsMP) {

        SequenceCommand sequenceCommand = new SequenceCommand(tacticalSimulation);
        sequenceCommand.addCommand(new FollowPathCommand(entity, path, costsMP));
        if (GameData.walkOrientation != -1) {
            sequenceCommand.addCommand(new ChangeDirectionCommand(entity, GameData.walkOrientation));
            sequenceCommand.addCommand(new ChangeUnitAnimationCommand(entity, UnitAnimationView.byOrdinal(GameData.walkOrientation), false, false));
        }
        return sequenceCommand;
    }

    public CommandQueryResponse queryWalkAndDiveToCommand(Entity entity, int tileX, int tileY, boolean triggerArea) {

        // get the uninterrupted path
        Array<IntVector2> path = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, tileX, tileY, true);

        // The path comes from pathfinding with cover jumping allowed, not from the walkable-route
        // search, so it is not capped here by the remaining budget.
        return queryWalkAndDiveToCommand(entity, path, triggerArea, false);
    }

    public CommandQueryResponse queryWalkAndDiveToCommand(Entity entity, Array<IntVector2> path, boolean triggerArea) {

        // Same as the four-argument form with ambushes honoured.
        return queryWalkAndDiveToCommand(entity, path, triggerArea, false);
    }

    @SuppressWarnings("unchecked")
    public CommandQueryResponse queryWalkAndDiveToCommand(Entity entity, Array<IntVector2> path, boolean triggerArea, boolean ignoreAmbush) {

        // Unlike the plain walk, one move point and a Move action are charged up front whatever
        // the path length, and every FollowPathCommand inside the chain gets costsMP false.
        // Ambushes owned by the walker are ended before anything moves.
        SequenceCommand sequenceCommand = new SequenceCommand(entity);
        sequenceCommand.addCommand(new AdjustAttributeCommand(entity, EntityAttribute.CurrentMovePoints, -1));
        sequenceCommand.addCommand(new AddActionCommand(entity, Entity.ActionType.Move));
        sequenceCommand.addCommand(new InvalidateAmbushesCommand(tacticalSimulation, entity, InvalidateAmbushesCommand.InvalidateAmbushesMode.OwnedBy));

        // check the path
        IntVector2 stopNode = Queries.entities.checkPathForAmbush(entity, path, true, Ambush.AmbushType.Any);
        // As in the plain walk, any area effect on the path takes priority over the ambush stop
        // node.
        Array<EntityQueries.AreaEffectReactionPair> areaEffects = Queries.entities.getAreaEffectsCommandsAlongPath(path, entity);
        if (areaEffects.size > 0) {
            // when the unit stands on a hazardous area tile, kill him there
            Array<IntVector2> adjustedPath = path;
            for (EntityQueries.AreaEffectReactionPair areaEffect : areaEffects) {
                if (areaEffect.killsUnit) {
                    adjustedPath = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, areaEffect.tile.x, areaEffect.tile.y, true);
                    break;
                }
            }
            // getWalkAndDiveChainCommand consumes the array it is given by removing tiles from its
            // front. After this call path or adjustedPath may therefore hold only the tail beyond
            // the last cover tile.
            sequenceCommand.addCommand(getWalkAndDiveChainCommand(entity, adjustedPath, areaEffects));

            // The identity test adjustedPath == path holds only when no lethal pair shortened the
            // route, so a unit killed on the way never fires the destination's trigger. peek still
            // reads the final tile, because the chain builder only removes from the front.
            if (path.size > 0 && triggerArea && adjustedPath == path)
                addTriggerAreaReaction(sequenceCommand, path.peek());
        } else {
            if (stopNode != null && !ignoreAmbush) {
                // The stop tile is the current tile, so only the reaction plays, with no movement
                // and no trigger check; the move point charged above stays spent.
                if (stopNode.x == entity.tileX && stopNode.y == entity.tileY) {
                    // directly route into an ambush
                    sequenceCommand.addCommand(getAmbushReactionCommand(entity, stopNode.x, stopNode.y).sequence);
                } else {
                    // Same shape as in the walk: a dive chain to the stop tile, the reaction, then
                    // the trigger at the stop tile.
                    Array<IntVector2> updatedPath = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, stopNode.x, stopNode.y, true);
                    sequenceCommand.addCommand(getWalkAndDiveChainCommand(entity, updatedPath, areaEffects));
                    sequenceCommand.addCommand(getAmbushReactionCommand(entity, stopNode.x, stopNode.y).sequence);

                    if (triggerArea)
                        addTriggerAreaReaction(sequenceCommand, updatedPath.peek());
                }
            } else {
                sequenceCommand.addCommand(getWalkAndDiveChainCommand(entity, path, areaEffects));

                // The size check guards peek, which libGDX's Array throws on when empty; the array
                // may have been shortened in place by the chain builder just above.
                if (path.size > 0 && triggerArea)
                    addTriggerAreaReaction(sequenceCommand, path.peek());
            }
        }

        return new CommandQueryResponse(sequenceCommand, false);
    }

    /**
     * Splits the path at each tile holding cover. The tiles before the cover are walked, the cover
     * tile itself is skipped, and a DiveRollCommand lands the unit on the tile after it. Trace for
     * a path S,A,C,L,B with cover on C: at i = 2 the segment S,A is walked, and S, A and C are
     * removed, leaving L,B. The unit dives to L, and the scan resumes at B; finally the remaining
     * L,B is walked. The array passed in is modified in place.
     */
    @SuppressWarnings("unchecked")
    private SequenceCommand getWalkAndDiveChainCommand(Entity entity, Array<IntVector2> noCoverPath, Array<EntityQueries.AreaEffectReactionPair> areaEffects) {

        SequenceCommand sequenceCommand = new SequenceCommand(tacticalSimulation);
        // Read before the loop removes tiles; the closing idle animation uses this original
        // destination.
        IntVector2 targetTile = noCoverPath.peek();
        IntVector2 next = null;

        // check whether any of the area effects kills the unit
        boolean killsUnit = false;
        // Used only to leave out the closing idle animation when some area effect on the path is
        // lethal, so it does not override the death commands.
        for (EntityQueries.AreaEffectReactionPair areaEffect : areaEffects) {
            if (areaEffect.killsUnit) {
                killsUnit = true;
                break;
            }
        }

        // Flying units ignore cover and take the whole path as a single walk, with the same
        // per-tile area-effect handling as the plain walk.
        if (entity.isFlying) {
            FollowPathCommand followPathCommand = new FollowPathCommand(entity, noCoverPath, false);
            followPathCommand.setTileChangeListener(t -> {
                for (EntityQueries.AreaEffectReactionPair pair : areaEffects) {
                    if (pair.tile.equals(t)) {
                        if (pair.killsUnit) {
                            sequenceCommand.addCommand(pair.command);
                            sequenceCommand.setTimeLine(sequenceCommand.getTimeLine());
                        } else {
                            SequenceCommand effectSequence = new SequenceCommand(null);
                            effectSequence.addCommand(pair.command);
                            Queries.getTacticalSimulation().enqueueCommand(effectSequence);
                        }
                    }
                }
            });
            sequenceCommand.addCommand(followPathCommand);

            if (!killsUnit)
                sequenceCommand.addCommand(Queries.animations.getIdleAnimationCommand(entity, targetTile.x, targetTile.y));
        } else {
            for (int i=0; i<noCoverPath.size; i++) {
                IntVector2 tile = noCoverPath.get(i);
                // Checks for cover on every tile the scan visits; the landing tile at index 0
                // after a dive is passed over because of the reset below.
                Cover cover = Queries.simulation.getCoverAtTile(tile.x, tile.y);
                if (cover != null) {
                    Array<IntVector2> pathSegment = new Array<>();
                    for (int j=0; j<i; j++)
                        pathSegment.add(noCoverPath.get(j));
                    // Removes i + 1 tiles, meaning the walked segment plus the cover tile, so
                    // index 0 becomes the landing tile.
                    for (int j=0; j<=i; j++)
                        noCoverPath.removeIndex(0);

                    // A segment of one tile or less leaves nothing to walk before the cover, so
                    // only the dive is added.
                    if (pathSegment.size > 1) {
                        FollowPathCommand followPathCommand = new FollowPathCommand(entity, pathSegment, false);
                        followPathCommand.setTileChangeListener(t -> {
                            for (EntityQueries.AreaEffectReactionPair pair : areaEffects) {
                                if (pair.tile.equals(t)) {
                                    if (pair.killsUnit) {
                                        sequenceCommand.addCommand(pair.command);
                                        sequenceCommand.setTimeLine(sequenceCommand.getTimeLine());
                                    } else {
                                        SequenceCommand effectSequence = new SequenceCommand(null);
                                        effectSequence.addCommand(pair.command);
                                        Queries.getTacticalSimulation().enqueueCommand(effectSequence);
                                    }
                                }
                            }
                        });
                        sequenceCommand.addCommand(followPathCommand);
                    }

                    next = noCoverPath.get(0);
                    sequenceCommand.addCommand(new DiveRollCommand(entity, next.x, next.y));
                    // With the loop's i++ the scan restarts at index 1 of the shortened array. The
                    // landing tile at index 0 becomes the first tile of the next walked segment.
                    i = 0;
                    // The dive does not pass through a tile listener, so a lethal effect on the
                    // landing tile is appended here, directly after the dive.
                    for (EntityQueries.AreaEffectReactionPair pair : areaEffects) {
                        if (pair.tile.equals(next)) {
                            if (pair.killsUnit) {
                                sequenceCommand.addCommand(pair.command);
                                sequenceCommand.setTimeLine(sequenceCommand.getTimeLine());
                            }
                        }
                    }
                }
            }

            // Walks whatever remains after the last dive. A tail of one tile is the landing tile
            // itself, so in that case the unit only returns to idle at the original destination,
            // and only if no area effect is lethal.
            if (noCoverPath.size > 1) {
                FollowPathCommand followPathCommand = new FollowPathCommand(entity, noCoverPath, false);
                followPathCommand.setTileChangeListener(t -> {
                    for (EntityQueries.AreaEffectReactionPair pair : areaEffects) {
                        if (pair.tile.equals(t)) {
                            if (pair.killsUnit) {
                                sequenceCommand.addCommand(pair.command);
                                sequenceCommand.setTimeLine(sequenceCommand.getTimeLine());
                            } else {
                                SequenceCommand effectSequence = new SequenceCommand(null);
                                effectSequence.addCommand(pair.command);
                                Queries.getTacticalSimulation().enqueueCommand(effectSequence);
                            }
                        }
                    }
                });
                sequenceCommand.addCommand(followPathCommand);
            } else {
                if (!killsUnit)
                    sequenceCommand.addCommand(Queries.animations.getIdleAnimationCommand(entity, targetTile.x, targetTile.y));
            }
        }

        return sequenceCommand;
    }

    //-----------------------------------------------------
    //  Ambush Reaction Queries
    //-----------------------------------------------------

    public CommandQueryResponse getAmbushReactionCommand(Entity target, int targetTileX, int targetTileY) {

        SequenceCommand sequenceCommand = new SequenceCommand(target);
        // Every ambush covering the tile fires at the target through queryAttackEntityCommand, and
        // the list is copied before any ambush is marked or rechecked. True ambushes attack with
        // type Ambush; they go through the shooter's own ambush check and allow no regular
        // counter. Warning shots use the overload that forces a Miss and derives ignoreAmbush from
        // Vanish.
        Array<Ambush> ambushes = new Array<>(Queries.simulation.getAmbushesForEntity(target, targetTileX, targetTileY, Ambush.AmbushType.Any));
        // Starts true and is ANDed with each attack response, which the attack builders always
        // report as false. It stays true only when the ambush list is empty: with no ambush the
        // result is true, with one or more it is false. Callers append their own action only on
        // true.
        boolean wasInterrupted = true;

        // get the attack sequence for each ambush maker
        for (int i=0; i<ambushes.size; i++) {
            Ambush ambush = ambushes.get(i);
            CommandQueryResponse response = null;

            if (ambush.getType() == Ambush.AmbushType.Ambush)
                response = queryAttackEntityCommand(ambush.source, target, ambush.source.getWeapon(), false, AttackCommand.AttackCommandType.Ambush, null, false, false);
            else
                response = queryAttackEntityCommand(ambush.source, target, ambush.source.getWeapon(), false, AttackCommand.AttackCommandType.WarningShot, AttackRoll.AttackStatus.Miss);

            wasInterrupted = response.wasInterrupted && wasInterrupted;
            sequenceCommand.addCommand(response.sequence);

            // Set at build time and only for true ambushes, so warning shots stay armed.
            if (ambush.getType() == Ambush.AmbushType.Ambush)
                ambush.triggered = true;
        }

        // after all ambushes are used, let the ambush manager check them
        tacticalSimulation.ambushManager.checkAmbushes();

        // checkAmbushes has already run at build time, after the flags above were set, and it runs
        // once per call even when no ambush fired.
        return new CommandQueryResponse(sequenceCommand, wasInterrupted);
    }

    //-----------------------------------------------------
    //  Throw Grenade Queries
    //-----------------------------------------------------
    
    public CommandQueryResponse queryThrowGrenadeCommand(Entity source, int tileX, int tileY, boolean consumeItem) {

        // Only a true ambush on the thrower's own tile interferes with the throw, and its reaction
        // sequence then becomes the result. With no shots built, the throw is appended. Otherwise
        // the throw is dropped, but one action point and an Attack action are still charged.
        SequenceCommand sequenceCommand = new SequenceCommand(tacticalSimulation);
        if (Queries.entities.isTargetTileInAmbush(source, source.tileX, source.tileY, Ambush.AmbushType.Ambush)) {
            CommandQueryResponse response = getAmbushReactionCommand(source, source.tileX, source.tileY);
            sequenceCommand = response.sequence;

            if (response.wasInterrupted)
                sequenceCommand.addCommand(new ThrowGrenadeCommand(source, tileX, tileY, consumeItem));
            else {
                sequenceCommand.addCommand(new AdjustAttributeCommand(source, EntityAttribute.CurrentActionPoints, -1));
                sequenceCommand.addCommand(new AddActionCommand(source, ActionType.Attack));
            }
        } else
            sequenceCommand.addCommand(new ThrowGrenadeCommand(source, tileX, tileY, consumeItem));

        return new CommandQueryResponse(sequenceCommand, false);
    }

    //-----------------------------------------------------
    //  Bait Queries
    //-----------------------------------------------------

    public CommandQueryResponse queryBaitCommand(Entity source, int tileX, int tileY) {
        // Bait makes no ambush check. The bait command comes first and the skill costs from the
        // balancing table follow.
        SequenceCommand sequenceCommand = new SequenceCommand(tacticalSimulation);
        sequenceCommand.addCommand(new BaitCommand(source, tileX, tileY));
        addMiscSkillCostCommands(sequenceCommand, source, MiscSkillBalancing.SkillType.Bait);
        
        return new CommandQueryResponse(sequenceCommand, false);
    }

    //-----------------------------------------------------
    //  Attack Commands
    //-----------------------------------------------------

    public CommandQueryResponse queryAttackEntityCommand(Entity source, Entity target, Weapon weapon, boolean consumeAP) {

        // Ambushes are honoured here whatever the source's Vanish state, unlike the overloads that
        // take an explicit attack type.
        return queryAttackEntityCommand(source, target, weapon, consumeAP, false);
    }
    
    public CommandQueryResponse queryAttackEntityCommand(Entity source, Entity target, Weapon weapon, boolean consumeAP, boolean ignoreAmbush) {

        // Close-combat weapons attack as Knife and all others as Default; this path also allows
        // counters.
        AttackCommand.AttackCommandType type = weapon.weaponType == Weapon.WeaponType.CloseCombat ? AttackCommand.AttackCommandType.Knife : AttackCommand.AttackCommandType.Default;
        // Compared by identity, so only the fist instance itself counts as a punch.
        if (weapon == PulpHero.weapons.getTheFist())
            type = AttackCommand.AttackCommandType.Punch;
        
        return queryAttackEntityCommand(source, target, weapon, consumeAP, type, null, ignoreAmbush, true);
    }

    public CommandQueryResponse queryAttackEntityCommand(Entity source, Entity target, Weapon weapon, boolean consumeAP, AttackCommand.AttackCommandType type) {
        // A source holding Vanish skips the ambush check on its own tile.
        boolean ignoreAmbush = Queries.entities.doesEntityHoldVanish(source);
        return queryAttackEntityCommand(source, target, weapon, consumeAP, type, null, ignoreAmbush, true);
    }

    public CommandQueryResponse queryAttackEntityCommand(Entity source, Entity target, Weapon weapon, boolean consumeAP, AttackCommand.AttackCommandType type, AttackRoll.AttackStatus attackStatus) {
        boolean ignoreAmbush = Queries.entities.doesEntityHoldVanish(source);
        return queryAttackEntityCommand(source, target, weapon, consumeAP, type, attackStatus, ignoreAmbush, true);
    }

    /**
     * Builds the main attack in one of three forms, checked in order: ambush, then parry, then
     * plain. Afterwards it appends at most one counter: a regular counter from an adjacent target
     * that can counter, otherwise a reaction shot. The counter check runs whichever form was
     * built. Counters are built with triggerCounter false, so a counter never draws a further
     * regular counter, though a reaction shot can still answer it.
     */
    public CommandQueryResponse queryAttackEntityCommand(Entity source, Entity target, Weapon weapon, boolean consumeAP, AttackCommand.AttackCommandType type, AttackRoll.AttackStatus attackStatus, boolean ignoreAmbush, boolean triggerCounter) {

        SequenceCommand sequenceCommand = new SequenceCommand(source);

        // build a chain of commands
        // in default mode, execute the source command just as it is
        if (Queries.entities.isTargetTileInAmbush(source, source.tileX, source.tileY, Ambush.AmbushType.Ambush) && !ignoreAmbush) {
            // The ambush reaction replaces the fresh sequence, so the attack, if any, comes after
            // the ambush shots.
            CommandQueryResponse response = getAmbushReactionCommand(source, source.tileX, source.tileY);
            sequenceCommand = response.sequence;

            // True here means no ambush shot was built, so the attack goes ahead with any forced
            // outcome applied.
            if (response.wasInterrupted) {
                AttackCommand attackCommand = new AttackCommand(source, target, weapon, consumeAP, type);
                attackCommand.setAttackStatusOverride(attackStatus);
                sequenceCommand.addCommand(attackCommand);
            } else {
                if (consumeAP) {
                    // consume AP
                    int attackCost = source.getAttribute(EntityAttribute.CurrentActionPoints);
                    // The attack is dropped and, when consumeAP is set, all remaining action
                    // points are removed. With 2 AP left the adjustment is -2, leaving 0.
                    sequenceCommand.addCommand(new AdjustAttributeCommand(source, EntityAttribute.CurrentActionPoints, -attackCost));
                    sequenceCommand.addCommand(new AddActionCommand(source, Entity.ActionType.Attack));
                }
            }
        } else if (Queries.entities.doesEntityHoldParry(target) && Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY) == 1) {
            // The parrying target strikes first with type Parry, then its Parry buff is cancelled,
            // and only then does the source's attack run inside its own sub-sequence.
            addCounterAttackSequence(sequenceCommand, source, target, AttackCommand.AttackCommandType.Parry);
            sequenceCommand.addCommand(new CancelBuffCommand(target, Buff.GameplayBuffs.Parry));

            SequenceCommand attackSequence = new SequenceCommand(null);
            AttackCommand attackCommand = new AttackCommand(source, target, weapon, consumeAP, type);
            attackCommand.setAttackStatusOverride(attackStatus);
            // Checked at run time, after the parry has resolved. If the source is no longer Alive,
            // this sub-sequence is cleared, so a unit killed by the parry never attacks.
            attackSequence.addCommand(new RunnableCommand(() -> {
                if (source.state != Entity.EntityState.Alive)
                    attackSequence.getChildren().clear();
            }));
            attackSequence.addCommand(attackCommand);
            sequenceCommand.addCommand(attackSequence);
        } else {
            AttackCommand attackCommand = new AttackCommand(source, target, weapon, consumeAP, type);
            attackCommand.setAttackStatusOverride(attackStatus);
            sequenceCommand.addCommand(attackCommand);
        }

        // Adjacency is tile distance 1, measured between the positions at build time. The
        // counter's attack type is chosen the same way as for the source: close combat gives
        // Knife, anything else Default.
        if (triggerCounter && target.canCounterAttack && Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY) == 1) {
            Weapon targetWeapon = target.getWeapon();
            AttackCommand.AttackCommandType counterType = targetWeapon.weaponType == Weapon.WeaponType.CloseCombat ? AttackCommand.AttackCommandType.Knife : AttackCommand.AttackCommandType.Default;
            addCounterAttackSequence(sequenceCommand, source, target, counterType);
        } else if (Queries.entities.doesEntityHoldReactionShot(target) && Queries.entities.canEntityAttackEntity(target, source)) {
            // Requires the target to hold ReactionShot and to be able to attack the source. The
            // buff is cancelled after the shot, so it fires once.
            addCounterAttackSequence(sequenceCommand, source, target, AttackCommand.AttackCommandType.ReactionShot);
            sequenceCommand.addCommand(new CancelBuffCommand(target, Buff.GameplayBuffs.ReactionShot));
        }

        return new CommandQueryResponse(sequenceCommand, false);
    }

    /**
     * Multi-target form of the attack with the same ambush rule, but with no parry, no counter and
     * no AP drain. Its flag reads the other way from the reaction's: it returns true when the
     * ambush shots cancelled the attack and false when the attack was added.
     */
    public CommandQueryResponse queryMultiTargetCommand(Entity source, IntVector2[] targets, Weapon weapon, AttackCommand.AttackCommandType type, boolean consumeAP, AttackRoll.AttackStatus attackStatus) {

        // build a chain of commands
        SequenceCommand sequenceCommand = new SequenceCommand(source);
        boolean ignoreAmbush = Queries.entities.doesEntityHoldVanish(source);
        boolean wasInterrupted = false;

        // in default mode, execute the source command just as it is
        if (Queries.entities.isTargetTileInAmbush(source, source.tileX, source.tileY, Ambush.AmbushType.Ambush) && !ignoreAmbush) {
            CommandQueryResponse response = getAmbushReactionCommand(source, source.tileX, source.tileY);
            sequenceCommand = response.sequence;

            if (response.wasInterrupted) {
                AttackCommand attackCommand = new AttackCommand(source, targets, weapon, consumeAP, type);
                attackCommand.setAttackStatusOverride(attackStatus);
                sequenceCommand.addCommand(attackCommand);
            } else {
                // Reached when the reaction built at least one shot; no attack is added in that
                // case.
                wasInterrupted = true;
            }
        } else {
            AttackCommand attackCommand = new AttackCommand(source, targets, weapon, consumeAP, type);
            attackCommand.setAttackStatusOverride(attackStatus);
            sequenceCommand.addCommand(attackCommand);
        }

        return new CommandQueryResponse(sequenceCommand, wasInterrupted);
    }

    public CommandQueryResponse queryMultiTargetCommand(Entity source, IntVector2[] targets, Weapon weapon, AttackCommand.AttackCommandType type, boolean consumeAP) {

        // Passes null as the outcome override, as the other overloads do when no outcome is
        // forced.
        return queryMultiTargetCommand(source, targets, weapon, type, consumeAP, null);
    }


    //-----------------------------------------------------
    //  Simple Cover Attack Commands
    //-----------------------------------------------------

    public CommandQueryResponse querySimpleCoverAttackCommand(Entity source, Cover target, float dmgModifier) {
        // Attacks on cover skip every ambush, parry and counter check.
        SequenceCommand sequenceCommand = new SequenceCommand(source);
        sequenceCommand.addCommand(new SimpleCoverAttackCommand(source, target, dmgModifier));
        return new CommandQueryResponse(sequenceCommand, false);
    }

    //-----------------------------------------------------
    //  Healing Shot Ability queries
    //-----------------------------------------------------

    public CommandQueryResponse queryHealingShotCommand(Entity source, Entity target, boolean ignoreAmbush) {

        SequenceCommand sequenceCommand = new SequenceCommand(source);
        Weapon sourceWeapon = source.getWeapon();
        // A Pistol uses the pistol healing weapon and every other weapon type the rifle one. The
        // shot is always forced to Hit and never consumes AP itself.
        Weapon healingShotWeapon = sourceWeapon.weaponType == Weapon.WeaponType.Pistol ? PulpHero.weapons.getHealingShotPistol() : PulpHero.weapons.getHealingShotRifle();

        if (Queries.entities.isTargetTileInAmbush(source, source.tileX, source.tileY, Ambush.AmbushType.Ambush) && !ignoreAmbush) {
            CommandQueryResponse response = getAmbushReactionCommand(source, source.tileX, source.tileY);
            sequenceCommand = response.sequence;

            if (response.wasInterrupted) {
                AttackCommand attackCommand = new AttackCommand(source, target, healingShotWeapon, false, AttackCommand.AttackCommandType.HealingShot);
                attackCommand.setAttackStatusOverride(AttackRoll.AttackStatus.Hit);
                sequenceCommand.addCommand(attackCommand);
            }
        } else {
            AttackCommand attackCommand = new AttackCommand(source, target, healingShotWeapon, false, AttackCommand.AttackCommandType.HealingShot);
            attackCommand.setAttackStatusOverride(AttackRoll.AttackStatus.Hit);
            sequenceCommand.addCommand(attackCommand);
        }

        // Skill costs are added whether or not the ambush cancelled the shot.
        addMiscSkillCostCommands(sequenceCommand, source, MiscSkillBalancing.SkillType.HealingShot);
        return new CommandQueryResponse(sequenceCommand, false);
    }

    //-----------------------------------------------------
    //  Misc Skill Queries
    //-----------------------------------------------------

    public CommandQueryResponse queryMiscAttackCommand(Entity source, Entity target, AttackCommand.AttackCommandType type, MiscSkillBalancing.SkillType skillType, boolean ignoreAmbush) {
        // Same shape as the healing shot, but with the source's current weapon and the caller's
        // attack type. The hit is forced, and costs come from the given skill type; they are
        // charged even when the ambush cancelled the attack.
        SequenceCommand sequenceCommand = new SequenceCommand(source);
        Weapon sourceWeapon = source.getWeapon();
        if (Queries.entities.isTargetTileInAmbush(source, source.tileX, source.tileY, Ambush.AmbushType.Ambush) && !ignoreAmbush) {
            CommandQueryResponse response = getAmbushReactionCommand(source, source.tileX, source.tileY);
            sequenceCommand = response.sequence;

            if (response.wasInterrupted) {
                AttackCommand attackCommand = new AttackCommand(source, target, sourceWeapon, false, type);
                attackCommand.setAttackStatusOverride(AttackRoll.AttackStatus.Hit);
                sequenceCommand.addCommand(attackCommand);
            }
        } else {
            AttackCommand attackCommand = new AttackCommand(source, target, sourceWeapon, false, type);
            attackCommand.setAttackStatusOverride(AttackRoll.AttackStatus.Hit);
            sequenceCommand.addCommand(attackCommand);
        }

        addMiscSkillCostCommands(sequenceCommand, source, skillType);
        return new CommandQueryResponse(sequenceCommand, false);
    }

    //-----------------------------------------------------
    //  Ambush Queries
    //-----------------------------------------------------

    public CommandQueryResponse queryAmbushCommand(Entity source, EntityQueries.AngleRange angleRange) {
        SequenceCommand sequenceCommand = null;

        // The source faces the middle of the guarded arc. The bravery cost is always the
        // sniper-rifle skill cost, whatever weapon the source holds. One action point is taken by
        // the command appended after the constructor list, so it runs last.
        int tileDirection = Queries.tiles.getTileDirection(angleRange.midAngle());
        sequenceCommand = new SequenceCommand(tacticalSimulation,
            new AddAmbushCommand(tacticalSimulation, source, angleRange, Ambush.AmbushType.Ambush),
            new ChangeDirectionCommand(source, tileDirection),
            new AdjustAttributeCommand(source, EntityAttribute.CurrentBravery, -PulpHero.weaponSkillBalancing.getBraveryCostForSkill(Weapon.WeaponType.SniperRifle)),
            new AddActionCommand(source, Entity.ActionType.Attack),
            new SyncAnimationCommand(source, UnitAnimationName.RifleIdle));

        sequenceCommand.addCommand(new AdjustAttributeCommand(source, EntityAttribute.CurrentActionPoints, -1));
        return new CommandQueryResponse(sequenceCommand, false);
    }

    //-----------------------------------------------------
    //  Suppress Queries
    //-----------------------------------------------------

    /**
     * The target holds the Suppress buff until the source's next turn.
     */
    public CommandQueryResponse querySuppressEntityCommand(Entity source, Entity target) {
        // The buff is tied to the source player's turn counter with duration 1 and type Temporary.
        // The source turns towards the target and pays one action point and an Attack action; no
        // ambush check is made.
        Buff<Entity> suppress = new Buff<>(target, source.party.player.turn, Buff.GameplayBuffs.Suppress.getId(), Buff.BuffType.Temporary, 1);
        SequenceCommand sequenceCommand = new SequenceCommand(source,
            new ChangeDirectionCommand(source, Queries.tiles.getTileDirection(source.tileX, source.tileY, target.tileX, target.tileY)),
            new InitialiseTEOCommand(suppress, tacticalSimulation.buffManager),
            new AdjustAttributeCommand(source, EntityAttribute.CurrentActionPoints, -1),
            new AddActionCommand(source, Entity.ActionType.Attack));
        return new CommandQueryResponse(sequenceCommand, false);
    }

    //-----------------------------------------------------
    //  Warning Shot Queries
    //-----------------------------------------------------

    public CommandQueryResponse queryWarningShotCommand(Entity source, int tileX, int tileY) {
        SequenceCommand sequenceCommand = null;
        // The arc width comes from effectAmountOne of the WarningShot balancing, centred on the
        // chosen tile. The resulting ambush has type WarningShot, which getAmbushReactionCommand
        // turns into a forced Miss without marking it triggered.
        MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.WarningShot);
        EntityQueries.AngleRange angleRange = Queries.entities.getArcForTargetTile(source, balancing.effectAmountOne, tileX, tileY);

        int tileDirection = Queries.tiles.getTileDirection(angleRange.midAngle());
        sequenceCommand = new SequenceCommand(tacticalSimulation,
            new AddAmbushCommand(tacticalSimulation, source, angleRange, Ambush.AmbushType.WarningShot),
            new ChangeDirectionCommand(source, tileDirection),
            new SyncAnimationCommand(source, UnitAnimationName.RifleIdle));

        addMiscSkillCostCommands(sequenceCommand, source, MiscSkillBalancing.SkillType.WarningShot);
        return new CommandQueryResponse(sequenceCommand, false);
    }

    //-----------------------------------------------------
    //  Sidestep Shot Queries
    //-----------------------------------------------------

    public CommandQueryResponse querySidestepAttackTargetCommand(Entity entity, Entity target, int tileX, int tileY) {
        // The sidestep direction runs from the current tile to the given tile, and there are three
        // cases. An ambush on the current tile plays only its reaction and costs one AP, with no
        // step. An ambush of any type on the destination replaces the attack with the reaction as
        // the sidestep's payload and costs one AP. Otherwise the sidestep carries an attack that
        // consumes AP itself, so no extra AP command is added.
        SequenceCommand<?> sequenceCommand = new SequenceCommand(entity);

        // standard direction of the movement command
        int direction = Queries.tiles.getTileDirection(entity.tileX, entity.tileY, tileX, tileY);

        // if the unit is in ambush, the ambush gets preferred
        if (Queries.entities.isTargetTileInAmbush(entity, entity.tileX, entity.tileY, Ambush.AmbushType.Ambush)) {
            // The reaction's wasInterrupted flag is not consulted; in this case the sidestep is
            // dropped either way.
            sequenceCommand.addCommand(getAmbushReactionCommand(entity, entity.tileX, entity.tileY).sequence);
            sequenceCommand.addCommand(new AdjustAttributeCommand(entity, EntityAttribute.CurrentActionPoints, -1));
        }
        // if the target tile is in ambush, the ambush overrides the movement. No ability damage
        else if (Queries.entities.isTargetTileInAmbush(entity, tileX, tileY, Ambush.AmbushType.Any)) {
            sequenceCommand.addCommand(new SidestepCommand(entity, direction, true, getAmbushReactionCommand(entity, tileX, tileY).sequence));
            sequenceCommand.addCommand(new AdjustAttributeCommand(entity, EntityAttribute.CurrentActionPoints, -1));
        }
        else {
            sequenceCommand.addCommand(getSidestepAttackTargetCommand(entity, target, direction));
        }

        return new CommandQueryResponse(sequenceCommand, false);
    }

    private SequenceCommand getSidestepAttackTargetCommand(Entity entity, Entity target, int direction) {
        SequenceCommand<?> sequenceCommand = new SequenceCommand(tacticalSimulation);
        Queries.entities.getSidestepForTarget(entity, target);
        // The attack is nested inside the SidestepCommand as its payload, with Default type and AP
        // consumption.
        sequenceCommand.addCommand(new SidestepCommand(entity, direction, true, new AttackCommand(entity, target, entity.getWeapon(), true, AttackCommand.AttackCommandType.Default)));
        return sequenceCommand;
    }

    //-----------------------------------------------------
    //  Sidestep Cover Attack Queries
    //-----------------------------------------------------

    public CommandQueryResponse querySidestepAttackCoverCommand(Entity entity, Cover target, int tileX, int tileY) {
        // Same three cases as the entity sidestep. In the last case the payload is a cover attack
        // with modifier 1.0.
        SequenceCommand<?> sequenceCommand = new SequenceCommand(entity);

        // standard direction of the movement command
        int direction = Queries.tiles.getTileDirection(entity.tileX, entity.tileY, tileX, tileY);

        // if the unit is in ambush, the ambush gets preferred
        if (Queries.entities.isTargetTileInAmbush(entity, entity.tileX, entity.tileY, Ambush.AmbushType.Ambush)) {
            sequenceCommand.addCommand(getAmbushReactionCommand(entity, entity.tileX, entity.tileY).sequence);
            sequenceCommand.addCommand(new AdjustAttributeCommand(entity, EntityAttribute.CurrentActionPoints, -1));
        }
        // if the target tile is in ambush, the ambush overrides the movement. No ability damage
        else if (Queries.entities.isTargetTileInAmbush(entity, tileX, tileY, Ambush.AmbushType.Any)) {
            sequenceCommand.addCommand(new SidestepCommand(entity, direction, true, getAmbushReactionCommand(entity, tileX, tileY).sequence));
            sequenceCommand.addCommand(new AdjustAttributeCommand(entity, EntityAttribute.CurrentActionPoints, -1));
        }
        else {
            sequenceCommand.addCommand(getSidestepAttackCoverCommand(entity, target, direction));
        }

        return new CommandQueryResponse(sequenceCommand, false);
    }

    //-----------------------------------------------------
    //  Revive Queries
    //-----------------------------------------------------

    public CommandQueryResponse queryReviveCommand(Entity source, Entity target, boolean ignoreAmbush) {

        // Follows the same ambush rule as the attacks. Revive skill costs are added whether or not
        // the revive was dropped.
        SequenceCommand sequenceCommand = new SequenceCommand(source);
        if (Queries.entities.isTargetTileInAmbush(source, source.tileX, source.tileY, Ambush.AmbushType.Ambush) && !ignoreAmbush) {
            CommandQueryResponse response = getAmbushReactionCommand(source, source.tileX, source.tileY);
            sequenceCommand = response.sequence;

            if (response.wasInterrupted)
                sequenceCommand.addCommand(new ReviveAbilityCommand(source, target));
        } else {
            sequenceCommand.addCommand(new ReviveAbilityCommand(source, target));
        }

        addMiscSkillCostCommands(sequenceCommand, source, MiscSkillBalancing.SkillType.Revive);
        return new CommandQueryResponse(sequenceCommand, false);
    }

    //-----------------------------------------------------
    //  Private Queries
    //-----------------------------------------------------

    private SequenceCommand getSidestepAttackCoverCommand(Entity entity, Cover target, int direction) {
        SequenceCommand<?> sequenceCommand = new SequenceCommand(tacticalSimulation);
        sequenceCommand.addCommand(new SidestepCommand(entity, direction, true, new SimpleCoverAttackCommand(entity, target, 1.0f)));
        return sequenceCommand;
    }

    //-----------------------------------------------------
    //  Entity Attack Reaction
    //-----------------------------------------------------

    public Command getEntityDamageReactionCommand(Entity source, Entity target, DamageTypes damageType, int healthDamage, int armorDamage, boolean crit, boolean canTriggerExplosives) {

        // This overload always lets the hit animation play.
        return getEntityDamageReactionCommand(source, target, damageType, healthDamage, armorDamage, crit, true, canTriggerExplosives);
    }

    /**
     * Builds the reaction to one hit as a ParallelCommand. Damage is booked into the target's
     * attribute deposit at once, so death is decided now and later hits built in the same pass see
     * the reduced values. The real attributes only change when the AdjustAttributeCommands run.
     * The inner sequence carries either the death or the hit and idle animations, and it is added
     * to the parallel command only in those two cases.
     */
    public Command getEntityDamageReactionCommand(Entity source, Entity target, DamageTypes damageType, int healthDamage, int armorDamage, boolean crit, boolean changeAnimation, boolean canTriggerExplosives) {

        SequenceCommand<?> sequenceCommand = new SequenceCommand(tacticalSimulation);
        ParallelCommand<?> parallelCommand = new ParallelCommand<>();

        target.attributeDeposit.bookAttribute(EntityAttribute.CurrentHealth, -healthDamage);
        target.attributeDeposit.bookAttribute(EntityAttribute.CurrentArmor, -armorDamage);

        boolean killsUnit = target.attributeDeposit.killedByLastAttack();
        // A negative healthDamage heals, so the target counts as alive. Otherwise the deposit's
        // effective health decides: with 8 health and 3 damage booked, 5 is left and the target is
        // alive, while 8 damage leaves 0 and it is not.
        boolean stillAlive = healthDamage < 0 || target.attributeDeposit.getEffectiveAttribute(EntityAttribute.CurrentHealth) > 0;

        if (killsUnit) {
            // The death sequence runs in parallel with the attribute changes, sounds and UI update
            // below.
            addDieSequence(sequenceCommand, target, canTriggerExplosives);
            parallelCommand.addCommand(sequenceCommand);
        } else {
            // Skipped when changeAnimation is false, which leaves a surviving target's animation
            // untouched.
            if (stillAlive && changeAnimation) {
                sequenceCommand.addCommand(Queries.animations.getHitAnimationCommand(target));
                sequenceCommand.addCommand(Queries.animations.getIdleAnimationCommand(target));
                parallelCommand.addCommand(sequenceCommand);
            }
        }

        // adjust health and armor by the effective damage
        parallelCommand.addCommand(new AdjustAttributeCommand(target, EntityAttribute.CurrentHealth, -healthDamage));
        // Both adjustments are added whether the target dies or survives.
        parallelCommand.addCommand(new AdjustAttributeCommand(target, EntityAttribute.CurrentArmor, -armorDamage));

        if (stillAlive) {
            // Animals and dogs play the hit sound only when the dogFriendly setting is off; every
            // other entity type always plays it.
            if (target.entityType != EntityType.Animal && target.entityType != EntityType.Dog)
                parallelCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(target.soundSetId, "Hit")));
            else if (!PulpHero.settings.game.dogFriendly)
                parallelCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(target.soundSetId, "Hit")));
            // A target in the CoverIdle animation, or one with fixed directions, keeps its facing;
            // any other survivor turns towards the source.
            if (target.getUnitAnimation().getCurrentAnimationName() != UnitAnimationName.CoverIdle) {
                if (!target.fixedDirections) {
                    int newDirection = Queries.tiles.getTileDirection(target.tileX, target.tileY, source.tileX, source.tileY);
                    parallelCommand.addCommand(new ChangeDirectionCommand(target, newDirection));
                }
            }
        }

        // Health damage takes precedence over armor damage for the impact sound, and there is no
        // sound when neither is positive.
        if (healthDamage > 0)
            parallelCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("weapon-general", "FleshHit")));
        else if (armorDamage > 0)
            parallelCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("weapon-general", "ArmorHit")));

        // The damage window appears only in encounter scenes, with the values captured at build
        // time.
        if (PulpHero.context.sceneType == PulpHeroSceneType.Encounter)
            parallelCommand.addCommand(new RunnableCommand(() -> ((EncounterUI) PulpHero.context.scene.gameUI).addDamageWindow(target, healthDamage, armorDamage, crit)));

        PulpHero.log.info("DMG: -{} AR, -{} HP, CRIT: {}", armorDamage, healthDamage, crit);

        // store the damage dealer in memory for AI purposes
        if (Queries.simulation.getCurrentPlayer().playerType == Player.PlayerType.Human) {
            // Enqueued on the simulation while building, separately from the returned command, so
            // the source is remembered until the end of the turn even before the reaction runs.
            // This happens only when a human player is acting and the target belongs to a hostile
            // AI party.
            if (target.party != null && target.party.player.playerType == Player.PlayerType.HostileAI) {
                PutIntoMemoryArrayCommand command = new PutIntoMemoryArrayCommand(target.memory, Memory.MemoryIdentifiers.DamageDealers, source, Memory.MemoryExpiry.EndOfTurn);
                Queries.getTacticalSimulation().enqueueCommand(command);
            }
        }

        return parallelCommand;
    }

    /**
     * Appends the death of target to sequenceCommand. Units of a hostile AI party die for good.
     * Any other unit, including one with no party, is knocked out instead through
     * getKOCommandsForEntity.
     */
    public void addDieSequence(SequenceCommand sequenceCommand, Entity target, boolean canTriggerExplosives) {

        // play sound and animation for death
        if (target.party != null && target.party.player.playerType == Player.PlayerType.HostileAI) {
            // The second argument is false only for SporeBearer units.
            sequenceCommand.addCommand(new DieCommand(target, target.entityType != EntityType.SporeBearer));
            // When the dogFriendly setting is on, animals and dogs fade away instead of playing
            // the death sound and the KO and Die animations.
            boolean dogFriendly = (target.entityType == EntityType.Animal || target.entityType == EntityType.Dog);
            dogFriendly = dogFriendly && PulpHero.settings.game.dogFriendly;
            if (dogFriendly)
                addDogFadeSequence(sequenceCommand, target);
            else {
                sequenceCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(target.soundSetId, "Die")));
                sequenceCommand.addCommand(new SyncAnimationCommand(target, UnitAnimationName.KO));
                sequenceCommand.addCommand(new SyncAnimationCommand(target, UnitAnimationName.Die));
            }

            // Units whose id contains "infected" explode on death, using the active grenade read
            // at build time.
            if(target.getEntityId().contains("infected")){
                final Grenade grenade = target.getActiveGrenade();
                sequenceCommand.addCommand(new RunnableCommand(() -> {
                    GrenadeEffectData effectData = PulpHero.grenadeEffects.getEffectById(grenade.effectId);
                    IntVector2 tmpIVec2 = new IntVector2();
                    // The tile is converted to graphics tile coordinates and then to its pixel
                    // centre, reusing one vector, and the explosion is placed at height 0.
                    Queries.graphics.convertGameplayTileToGraphicsTilePosition(tmpIVec2, target.tileX, target.tileY);
                    Queries.graphics.getTileCenterInPixels(tmpIVec2, tmpIVec2.x, tmpIVec2.y);
                    IntVector3 explosionPosition = new IntVector3(tmpIVec2, 0);
                    new ExplosionAnimation(explosionPosition, effectData);
                }));
                // The grenade damage is built now, from the unit's build-time tile. It can reach
                // other units around it and, if canTriggerExplosives allows, explosives too.
                sequenceCommand.addCommand(Queries.command.getGrenadeDamageReaction(target, grenade, target.tileX, target.tileY, canTriggerExplosives));
            }
        } else
            sequenceCommand.addCommand(getKOCommandsForEntity(target));
            // Runs after either branch, not only the KO one: when the dying unit is its party's
            // current selection, the selection is set to null.
            if (target.party != null && target == target.party.currentEntity)
                sequenceCommand.addCommand(new SelectEntityCommand(tacticalSimulation, target.party, null));
    }

    /**
     * Kills every SporeBearer in the AI party, each in its own die sequence with explosives
     * disabled. The delay paired with each uses the member's index in the whole party, not among
     * spore bearers, so a bearer at index 3 gets a 0.6 second DelayCommand. Both the delay and the
     * die sequence are children of the same ParallelCommand.
     */
    public void addSporeBearerDieSequence(SequenceCommand sequenceCommand) {
        ParallelCommand parallelCommand = new ParallelCommand();
        Party party = Queries.simulation.getAIParty();
        for(int i=0; i<party.getMembers().size; i++) {
            Entity otherTarget = party.getMembers().get(i);
            SequenceCommand dieSequence = new SequenceCommand(null);
            if(otherTarget.entityType == Entity.EntityType.SporeBearer) {
                Queries.command.addDieSequence(dieSequence, otherTarget, false);
                parallelCommand.addCommand(new DelayCommand(0.2f * i));
                parallelCommand.addCommand(dieSequence);
            }
        }
        sequenceCommand.addCommand(parallelCommand);
    }

    public void addCounterAttackSequence(SequenceCommand sequenceCommand, Entity source, Entity target, AttackCommand.AttackCommandType type) {

        boolean ignoreAmbush = Queries.entities.doesEntityHoldVanish(target);
        // The target attacks the source back with its own weapon and no AP cost, and this counter
        // cannot draw a further regular counter. If the target holds Vanish, the ambush check on
        // its tile is skipped.
        SequenceCommand counterSequence = queryAttackEntityCommand(target, source, target.getWeapon(), false, type, null, ignoreAmbush, false).sequence;
        sequenceCommand.addCommand(counterSequence);
        // Prepended after the sequence was added, which works because the same object is changed
        // before anything runs. At run time the check drops the counter if the target is no longer
        // Alive, for instance when the attack it answers has killed it.
        counterSequence.prependCommand(new RunnableCommand(() -> {
            if (target.state != Entity.EntityState.Alive)
                counterSequence.getChildren().clear();
        }));
    }

    public void addDogFadeSequence(SequenceCommand sequenceCommand, Entity target) {

        int toTileX = target.tileX;
        int toTileY = target.tileY;
        Array<IntVector2> targetTiles = Queries.tiles.getFadeDirections(target.tileX, target.tileY);
        // Picks a random fade tile through volatileRandom. With no candidate the dog stays on its
        // tile and the move offset is (0, 0).
        IntVector2 randomTarget = PulpHero.volatileRandom.nextInArray(targetTiles);
        if (randomTarget != null) {
            toTileX = randomTarget.x;
            toTileY = randomTarget.y;
        }

        // turn the dog just by the way
        sequenceCommand.addCommand(new ChangeDirectionCommand(target, Queries.tiles.getTileDirection(target.tileX, target.tileY, toTileX, toTileY)));
        // Moves by the offset, for example (1, 0) from (4,7) to (5,7), with a duration argument of
        // 1.5 while the Fade animation plays. The animation's listener deactivates the sprite once
        // the animation loops, hiding the unit.
        sequenceCommand.addCommand(new ParallelCommand(target,
                new MoveByTileCommand(target, toTileX - target.tileX, toTileY - target.tileY, 1.5f, MoveByTileCommand.EaseMode.None),
                new SyncAnimationCommand(target, UnitAnimationName.Fade, (command, entity) ->
                        entity.getUnitAnimation().setCurrentListener(new UnitAnimationListener() {
                            @Override
                            public void notifyAnimationLooped(SpriteInstance unit) {
                                unit.setActive(false);
                            }
                        })
                )
        ));
    }

    //-----------------------------------------------------
    //  Entity Bait Reaction
    //-----------------------------------------------------

    @SuppressWarnings("unchecked")
    public ParallelCommand getBaitReaction(Entity actor, Grenade grenade, int targetX, int targetY) {

        // Every entity within the bait radius that has a non-zero type and is either an Animal or
        // has "zombie" in its id gets a BaitEffect pointing at the bait tile. Each one turns to
        // face the bait and keeps its current animation, shown in the new view. All these commands
        // run in parallel, and the radius is effectAmountTwo of the Bait balancing.
        ParallelCommand baitReaction = new ParallelCommand(actor);
        MiscSkillBalancing.MiscSkillSet skillSet = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.Bait);
        int impactRadius = skillSet.effectAmountTwo;

        // get the tiles that get impacted by the bait
        Array<IntVector2> tiles = Queries.tiles.getTilesInCircle(targetX, targetY, impactRadius);
        for (int i=0; i<tiles.size; i++) {
            IntVector2 tile = tiles.get(i);
            Entity target = Queries.simulation.getEntityAtTile(tile.x, tile.y);

            if (target != null && target.type != 0 && (target.entityType == Entity.EntityType.Animal || target.getEntityId().contains("zombie"))) {
                // The effect is tied to the acting player's turn counter, the same way the
                // suppress buff uses its source's turn.
                BaitEffect effect = new BaitEffect(target, actor.party.player.turn, targetX, targetY);
                InitialiseTEOCommand initBuff = new InitialiseTEOCommand(effect, Queries.getTacticalSimulation().buffManager);
                int direction = Queries.tiles.getTileDirection(target.tileX, target.tileY, targetX, targetY);

                baitReaction.addCommand(initBuff);
                baitReaction.addCommand(new ChangeDirectionCommand(target, direction));
                baitReaction.addCommand(new ChangeUnitAnimationCommand(target, target.getUnitAnimation().getCurrentAnimationName(), UnitAnimationView.byOrdinal(direction), false, false));
            }
        }

        return baitReaction;
    }

    //-----------------------------------------------------
    //  Entity Grenade Attack Reaction
    //-----------------------------------------------------

    @SuppressWarnings("unchecked")
    public ParallelCommand getGrenadeDamageReaction(Entity actor, Grenade grenade, int targetX, int targetY, boolean triggerExplosives) {

        // The radius is read through the actor rather than the grenade alone, the same as the
        // damage values below.
        int damageRadius = actor.getGrenadeAttribute(Grenade.GrenadeAttribute.DamageRadius, grenade);
        int killCount = 0;

        // get the tiles that get impacted on the grenade throw
        Array<IntVector2> tiles = new Array<>(Queries.tiles.getGrenadeImpactTilesInCircle(targetX, targetY, damageRadius));
        // Every effect of the grenade is a child of this one ParallelCommand, so they all start
        // together.
        ParallelCommand damageReaction = new ParallelCommand(actor);
        for (int i = 0; i < tiles.size; i++) {
            IntVector2 tile = tiles.get(i);

            Entity entity = Queries.simulation.getEntityAtTile(tile.x, tile.y, false);
            // A Revive grenade raises dead units whose corpse is not consumed. They return to life
            // in the thrower's party at half their maximum health, truncated, so 15 becomes 7.
            // They play the revive animations, get their actions reset, and have buffs and
            // visibility rebuilt. This branch never reaches the explosive check below.
            if (grenade.grenadeType == Grenade.GrenadeType.Revive && entity != null && !entity.corpseConsumed && entity.state == Entity.EntityState.Dead) {
                damageReaction.addCommand(new ChangeEntityStateCommand(entity, Entity.EntityState.Alive));
                damageReaction.addCommand(new AddToPartyCommand(actor.party, entity));
                damageReaction.addCommand(new AdjustAttributeCommand(entity, Entity.EntityAttribute.CurrentHealth, (int) (entity.getAttribute(Entity.EntityAttribute.Health) * .5f)));
                damageReaction.addCommand(new SequenceCommand(null,
                        new SyncAnimationCommand(entity, UnitAnimationName.ReviveOne),
                        new SyncAnimationCommand(entity, UnitAnimationName.ReviveTwo),
                        new SyncAnimationCommand(entity, UnitAnimationName.StandIdle),
                        new DelayCommand(.25f)));
                damageReaction.addCommand(new ClearActionsCommand(entity));
                damageReaction.addCommand(new AddActionCommand(entity, Entity.ActionType.Neutral));
                damageReaction.addCommand(new AddActionCommand(entity, Entity.ActionType.Neutral));
                damageReaction.addCommand(new InvalidateBuffsCommand(GameData.simulation, entity));
                damageReaction.addCommand(new RebuildVisibilityCommand(GameData.simulation, SightManager.RebuildTiming.Now));
                // Re-sets the tile position at run time, after the state change above has made the
                // unit alive again.
                damageReaction.addCommand(new RunnableCommand(() -> entity.setTilePosition(entity.tileX, entity.tileY)));
            } else {
                if (entity != null && entity.state == Entity.EntityState.Alive) {
                    // the player can evade the grenade by luck
                    if (entity.type == 0) {
                        // Only units whose type is 0 roll to evade. On Evade the tile is left
                        // through continue, which also skips any explosives on it.
                        AttackRoll.AttackStatus status = Queries.simulation.determineEvadeSuccess(entity, 1.0f);
                        if (status == AttackRoll.AttackStatus.Evade) {
                            damageReaction.addCommand(new RunnableCommand(() -> ((EncounterUI) PulpHero.context.scene.gameUI).addAttackResultWindow(entity, AttackResultWindow.DamageWindowType.Evade)));
                            damageReaction.addCommand(new AdjustGameStatCommand(GameStatsType.Evades, 1));
                            continue;
                        }
                    }

                    // infected grenades spare the thrower, spore grenades deal no direct damage here
                    if (grenade.grenadeType == Grenade.GrenadeType.Infected && entity == actor || grenade.grenadeType == Grenade.GrenadeType.Spores)
                        continue;

                    // These values are read through the actor for this grenade, the same as the
                    // radius.
                    int minDamage = actor.getGrenadeAttribute(Grenade.GrenadeAttribute.MinDamage, grenade);
                    int maxDamage = actor.getGrenadeAttribute(Grenade.GrenadeAttribute.MaxDamage, grenade);
                    int shredding = actor.getGrenadeAttribute(Grenade.GrenadeAttribute.Shredding, grenade);
                    // The health and armor damage are read back through the damage type's getters
                    // straight after this calculation, which receives 1.0 as its last factor.
                    grenade.damageType.get().calculateDamage(minDamage, maxDamage, 0, shredding, 0, entity, actor, 1.0f);
                    int healthDamage = grenade.damageType.get().getHealthDamage();
                    int armorDamage = grenade.damageType.get().getArmorDamage();

                    // Uses crit false and no explosives for the per-unit reaction, and the hit
                    // animation still plays. The booking inside it updates the deposit that
                    // killedByLastAttack reads on the next lines.
                    damageReaction.addCommand(Queries.command.getEntityDamageReactionCommand(actor, entity, grenade.damageType, healthDamage, armorDamage, false, false));
                    damageReaction.addCommand(new InvalidateAmbushesCommand(tacticalSimulation, entity, InvalidateAmbushesCommand.InvalidateAmbushesMode.OwnedBy));
                    boolean killsUnit = entity.attributeDeposit.killedByLastAttack();
                    // Only actors of type 0 record statistics: kills for the multi-kill count,
                    // damage dealt on both the simulation stats and the save slot, and a per-id
                    // counter for targets of type 1. These are all updated at build time.
                    if (actor.type == 0) {
                        if (killsUnit)
                            killCount++;

                        AdventureStats adventureStats = PulpHero.currentSaveSlot.getAdventureStats();
                        Queries.getTacticalSimulation().stats.damageDealt += healthDamage + armorDamage;
                        adventureStats.totalDamageDealt += healthDamage + armorDamage;

                        // The counter map starts a new id at 1 and adds one on each later entry.
                        if(entity.type == 1){
                            if(adventureStats.enemyKillCounter.containsKey(entity.getEntityId()))
                                adventureStats.enemyKillCounter.put(entity.getEntityId(), adventureStats.enemyKillCounter.get(entity.getEntityId()) + 1);
                            else
                                adventureStats.enemyKillCounter.put(entity.getEntityId(), 1);
                        }
                    }
                }

                // Reached for every tile not left through continue, including tiles with no unit
                // on them, so explosives anywhere in the radius can detonate.
                if (triggerExplosives) {
                    // get any explosives on the current tile
                    Array<InteractiveGameObject> explosives = Queries.simulation.getInteractiveGameObjectsWithClassAtTile(tile.x, tile.y, ExplosiveAttribute.class);
                    if (explosives != null && explosives.size > 0)
                        damageReaction.addCommand(DetonateExplosiveCommand.createExplosionSequence(actor, explosives));
                }
            }
        }

        // Counts kills made by this one throw. 2 and 3 have their own stats, 4 or more share one,
        // and 0 or 1 adds nothing.
        if (killCount == 2)
            damageReaction.addCommand(new AdjustGameStatCommand(GameStatsType.TwoKillsInOne, 1));
        else if (killCount == 3)
            damageReaction.addCommand(new AdjustGameStatCommand(GameStatsType.ThreeKillsInOne, 1));
        else if (killCount >= 4)
            damageReaction.addCommand(new AdjustGameStatCommand(GameStatsType.FourKillsInOne, 1));

        return damageReaction;
    }

    //-----------------------------------------------------
    //  Cover Attack Reaction
    //-----------------------------------------------------

    public SequenceCommand getCoverDamageReactionCommand(Entity source, Cover target, int damage) {

        // The damage is wrapped in two nested sequences, each owned by the cover.
        SequenceCommand<?> sequenceCommand = new SequenceCommand(tacticalSimulation);
        sequenceCommand.addCommand(new SequenceCommand(target, new AdjustCoverAttributeCommand(target, Cover.CoverAttribute.CurrentHealth, -damage)));
        // Destruction is decided at build time from the cover's current health: with 3 health, 3
        // damage destroys it and 2 does not.
        if (target.currentHealth - damage <= 0)
            sequenceCommand.addCommand(new SequenceCommand(target, new DestroyCoverCommand(target)));

        return sequenceCommand;
    }

    //-----------------------------------------------------
    //  Reload Sequence
    //-----------------------------------------------------

    public SequenceCommand getReloadSequence(Entity entity, Weapon weapon, boolean costsAP, boolean showInfo, boolean playAnimation) {
        // The reload amount is the free space in the magazine, capped by the player's ammo stock
        // whenever player ammo is used.
        int reloadAmount;
        boolean consumePlayerAmmo;

        if (entity != null) {
            // Read through the entity rather than the weapon. For example, a magazine of 6 with 2
            // loaded gives 4.
            reloadAmount = entity.getWeaponAttribute(Weapon.WeaponAttribute.MagSize, weapon) - entity.getWeaponAttribute(Weapon.WeaponAttribute.CurrentMag, weapon);
            // Player ammo is used for entities of type 0 and whenever no entity is given.
            consumePlayerAmmo = entity.type == 0;
        } else {
            reloadAmount = weapon.getItemAttribute(Weapon.WeaponAttribute.MagSize) - weapon.getItemAttribute(Weapon.WeaponAttribute.CurrentMag);
            consumePlayerAmmo = true;
        }

        // With 3 rounds in stock, the 4 from above becomes 3.
        if (consumePlayerAmmo)
            reloadAmount = Math.min(Queries.exploration.getPlayerData().getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo), reloadAmount);

        // -1 is passed instead of an amount when player ammo is not used.
        SequenceCommand sequence = new SequenceCommand(entity,
            new PlaySoundCommand(PulpHero.sounds.getSound(weapon.soundSetId, "Reload")),
            new ReloadWeaponCommand(entity, weapon, showInfo, consumePlayerAmmo ? reloadAmount : -1));

        if (consumePlayerAmmo) {
            sequence.addCommand(new AdjustPlayerAttributeCommand(Queries.exploration.getPlayerData(),
                ExplorationPlayer.PlayerAttribute.Ammo, -reloadAmount));
            // Incremented at build time, not when the reload actually runs.
            PulpHero.currentSaveSlot.getAdventureStats().ammoUsed += reloadAmount;
        }

        if (playAnimation) {
            // Prepended so the weapon idle animation plays before the sound and the reload; the
            // idle animation is restored at the end.
            sequence.prependCommand(new SyncAnimationCommand(entity, Queries.animations.getWeaponIdleName(entity, weapon)));
            sequence.addCommand(Queries.animations.getIdleAnimationCommand(entity));
        }

        // Only a Neutral action is recorded; no action-point attribute is changed here.
        if (costsAP)
            sequence.addCommand(new AddActionCommand(entity, Entity.ActionType.Neutral));

        return sequence;
    }

    //-----------------------------------------------------
    //  Get Dialog Command
    //-----------------------------------------------------

    public SequenceCommand getDialogCommand(CommandActor source, String name, String text) {

        // Waits 0.2 first, then switches the game event node to dialog, and only then opens the
        // dialog.
        SequenceCommand sequenceCommand = new SequenceCommand(tacticalSimulation);
        sequenceCommand.addCommand(new DelayCommand(.2f));
        sequenceCommand.addCommand(new ChangeGameEventNodeCommand(tacticalSimulation, GameEventNodes.dialog));
        sequenceCommand.addCommand(new DialogCommand(tacticalSimulation.getGameScene().dialogUI, source, name, text));
        return sequenceCommand;
    }

    //-----------------------------------------------------
    //  Interact with object Command
    //-----------------------------------------------------

    public SequenceCommand getInteractWithObjectCommand(Entity entity, int interactFromX, int interactFromY, InteractiveGameObject object) {

        // Faces the object from the interaction tile, plays Interact, returns to idle and then
        // adds the object's effect. Only the first matching attribute counts: a door, else an
        // interact script, else a conditional script. In each case the block is prepended to the
        // whole sequence, so the simulation is blocked from the turn onwards until the unblock at
        // the end. An object with none of these attributes gets only the animations and no block.
        SequenceCommand sequence = new SequenceCommand(null);

        int direction = Queries.tiles.getTileDirection(interactFromX, interactFromY, object.getTileCoordinates().x, object.getTileCoordinates().y);
        sequence.addCommand(new ChangeDirectionCommand(entity, direction));
        sequence.addCommand(new ChangeUnitAnimationCommand(entity, UnitAnimationView.byOrdinal(direction), true, false));
        sequence.addCommand(new SyncAnimationCommand(entity, UnitAnimationName.Interact));
        sequence.addCommand(Queries.animations.getIdleAnimationCommand(entity));

        if (object.getContainer().containsActiveAttribute(DoorAttribute.class)) {
            sequence.addCommand(new DoorInteractCommand(object, DoorInteractCommand.DoorInteract.Open));
            sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
            sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
        } else if (object.getContainer().containsActiveAttribute(InteractScriptTriggerAttribute.class)) {
            InteractScriptTriggerAttribute attribute = object.getContainer().getAttribute(InteractScriptTriggerAttribute.class);

            if (attribute != null) {
                SequenceCommand scriptCommand = Queries.getTacticalSimulation()
                        .pScriptParser.parse(object, attribute.script);
                sequence.addCommand(scriptCommand);

                sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
                sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
            } else {
                // Logs and adds nothing when the attribute is reported active but cannot be
                // fetched; the sequence then also gets no block.
                PulpHero.log.error("Can't execute InteractScriptTrigger without ScriptAttribute.");
            }
        } else if (object.getContainer().containsActiveAttribute(ConditionalInteractTriggerAttribute.class)) {
            ConditionalInteractTriggerAttribute conditionalTrigger = object.getContainer().getAttribute(ConditionalInteractTriggerAttribute.class);
            Object condition = Queries.getTacticalSimulation().pScriptParser.getGlobalVariable(conditionalTrigger.conditionId);

            // Only a Boolean true selects the met script; null, false or any non-Boolean value
            // selects the other one.
            if (condition instanceof Boolean && (boolean)condition) {
                sequence.addCommand(Queries.getTacticalSimulation().pScriptParser.parse(object, conditionalTrigger.conditionMetScript));
            } else {
                sequence.addCommand(Queries.getTacticalSimulation().pScriptParser.parse(object, conditionalTrigger.conditionNotMetScript));
            }

            sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
            sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
        }

        return sequence;
    }

    //-----------------------------------------------------
    //  Party Attribute change
    //-----------------------------------------------------

    public ParallelCommand getAdjustPartyAttributeCommand(Entity.EntityAttribute attribute, int amount, Party party) {

        // One adjustment per member, all running at once; an empty party gives an empty
        // ParallelCommand.
        ParallelCommand parallelCommand = new ParallelCommand();
        for (int i=0; i<party.getMembers().size; i++) {
            parallelCommand.addCommand(new AdjustAttributeCommand(party.getMembers().get(i), attribute, amount));
        }
        return parallelCommand;
    }

    //-----------------------------------------------------
    //  State switch commands
    //-----------------------------------------------------

    public SequenceCommand getKOCommandsForEntity(Entity entity) {
        // Knocks the unit out: a KO state command, the death sound, then the KO and KOIdle
        // animations. KOCount, action points and move points are each set to 0. If the unit is its
        // party's current selection, the selection is cleared.
        SequenceCommand sequenceCommand = new SequenceCommand(entity);
        sequenceCommand.addCommand(new KOCommand(entity));
        sequenceCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(entity.soundSetId, "Die")));
        sequenceCommand.addCommand(new SyncAnimationCommand(entity, UnitAnimationName.KO));
        sequenceCommand.addCommand(new SyncAnimationCommand(entity, UnitAnimationName.KOIdle));
        sequenceCommand.addCommand(new SetAttributeCommand(entity, EntityAttribute.KOCount, 0));
        sequenceCommand.addCommand(new SetAttributeCommand(entity, EntityAttribute.CurrentActionPoints, 0));
        sequenceCommand.addCommand(new SetAttributeCommand(entity, EntityAttribute.CurrentMovePoints, 0));

        if (entity.party != null && entity.party.currentEntity == entity)
            sequenceCommand.addCommand(new SelectEntityCommand(Queries.getTacticalSimulation(), entity.party, null));
            
        return sequenceCommand;
    }

    public SequenceCommand getDieCommandsForEntity(Entity entity) {
        // Unlike addDieSequence, this plays no KO animation and causes no infected explosion; dogs
        // and animals still fade when dogFriendly is on.
        SequenceCommand sequenceCommand = new SequenceCommand(entity);
        sequenceCommand.addCommand(new DieCommand(entity, true));

        boolean dogFriendly = (entity.entityType == EntityType.Animal || entity.entityType == EntityType.Dog) && PulpHero.settings.game.dogFriendly;
        if (dogFriendly)
            addDogFadeSequence(sequenceCommand, entity);
        else {
            sequenceCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(entity.soundSetId, "Die")));
            sequenceCommand.addCommand(new SyncAnimationCommand(entity, UnitAnimationName.Die));
        }

        return sequenceCommand;
    }

    public SequenceCommand getExplorationDieCommandsForEntity(Entity entity) {
        // Exploration death: the unit is marked Dead and removed from its party. Then, at run
        // time, the party is written to the save slot and the exploration bar, KO counter and
        // level-up indicator are refreshed.
        SequenceCommand sequenceCommand = new SequenceCommand(entity);
        // Captured at build time so the runnable stores the party the unit belonged to when the
        // sequence was built.
        final Party party = entity.party;

        sequenceCommand.addCommand(new ChangeEntityStateCommand(entity, Entity.EntityState.Dead));
        sequenceCommand.addCommand(new RemoveFromPartyCommand(entity, false));
        sequenceCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(entity.soundSetId, "Die")));
        sequenceCommand.addCommand(new RunnableCommand(() -> {
            PulpHero.currentSaveSlot.storeExplorationParty(
                    party,
                    false, false);
            PulpHero.context.explorationScene.explorationUI.refreshExplorationbar();
            PulpHero.context.explorationScene.explorationUI.refreshKOCounter();
            PulpHero.context.explorationScene.explorationUI.refreshLevelUpIndicator();
        }));

        return sequenceCommand;
    }

    public SequenceCommand getExplorationKOCommandsForEntity(Entity entity) {
        // An exploration KO changes the state and resets the KO counter to 0, with no animation.
        SequenceCommand sequenceCommand = new SequenceCommand(entity);
        sequenceCommand.addCommand(new ChangeEntityStateCommand(entity, Entity.EntityState.KO));
        sequenceCommand.addCommand(new SetAttributeCommand(entity, EntityAttribute.KOCount, 0));
        sequenceCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(entity.soundSetId, "Die")));

        return sequenceCommand;
    }

    public SequenceCommand getExplorationReviveCommandsForEntity(Entity entity) {
        SequenceCommand sequenceCommand = new SequenceCommand(entity);
        sequenceCommand.addCommand(new ChangeEntityStateCommand(entity, Entity.EntityState.Alive));
        sequenceCommand.addCommand(new SetAttributeCommand(entity, EntityAttribute.KOCount, 0));

        return sequenceCommand;
    }

    public SequenceCommand getReviveCommandsForEntity(Entity entity) {
        // Revives the unit with one action point, one move point and a KO counter of 0.
        SequenceCommand sequenceCommand = new SequenceCommand(entity);
        sequenceCommand.addCommand(new ReviveCommand(entity));
        sequenceCommand.addCommand(Queries.animations.getIdleAnimationCommand(entity));
        sequenceCommand.addCommand(new SetAttributeCommand(entity, EntityAttribute.KOCount, 0));
        sequenceCommand.addCommand(new SetAttributeCommand(entity, EntityAttribute.CurrentActionPoints, 1));
        sequenceCommand.addCommand(new SetAttributeCommand(entity, EntityAttribute.CurrentMovePoints, 1));

        // Read at build time, before the SetAttributeCommand above has run, so it tests the count
        // the unit had while knocked out.
        if (entity.getAttribute(EntityAttribute.KOCount) != 0)
            sequenceCommand.addCommand(new ClearActionsCommand(entity));

        return sequenceCommand;
    }

    /**
     * Advances the KO counter of each knocked-out member of the player's party by one step. A
     * member whose count already equals Endurance minus 1 dies instead: with Endurance 3 the
     * counts go 0, 1, 2, and the next update kills it. Members in any other state are skipped.
     */
    public SequenceCommand getKOUpdateSequenceForPlayer() {

        Party party = Queries.exploration.getPlayer().party;
        SequenceCommand sequenceCommand = new SequenceCommand(null);

        for (Entity entity : party.getMembers()) {
            if (entity.state != Entity.EntityState.KO)
                continue;

            int koCounter = entity.getAttribute(EntityAttribute.KOCount);
            if (koCounter == entity.getAttribute(EntityAttribute.Endurance) - 1) {
                sequenceCommand.addCommand(getExplorationDieCommandsForEntity(entity));
                // Refreshes the same three UI parts again, after the death commands' own refresh.
                sequenceCommand.addCommand(new RunnableCommand(() -> {
                    PulpHero.context.explorationScene.explorationUI.refreshExplorationbar();
                    PulpHero.context.explorationScene.explorationUI.refreshKOCounter();
                    PulpHero.context.explorationScene.explorationUI.refreshLevelUpIndicator();
                }));
            } else {
                // Adds one to the KO counter, followed by a run-time refresh of the KO counter
                // display.
                sequenceCommand.addCommand(new AdjustAttributeCommand(entity, EntityAttribute.KOCount, 1));
                sequenceCommand.addCommand(new RunnableCommand(() -> PulpHero.context.explorationScene.explorationUI.refreshKOCounter()));
            }
        }

        return sequenceCommand;
    }

    //-----------------------------------------------------
    //  Misc skill cost module
    //-----------------------------------------------------

    public void addMiscSkillCostCommands(SequenceCommand sequence, Entity entity, MiscSkillBalancing.SkillType type) {

        // Adds the costs configured for the skill type. Bravery is reduced by its full configured
        // amount, while move, action and neutral costs are only checked for being positive.
        MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(type);
        if (balancing.braveryCost > 0)
            sequence.addCommand(new AdjustAttributeCommand(entity, EntityAttribute.CurrentBravery, -balancing.braveryCost));

        if (balancing.mpCost > 0) {
            // Any positive mpCost removes exactly one move point, so a configured 2 still costs 1.
            // The same holds for apCost below, each paired with its action record.
            sequence.addCommand(new AdjustAttributeCommand(entity, EntityAttribute.CurrentMovePoints, -1));
            sequence.addCommand(new AddActionCommand(entity, Entity.ActionType.Move));
        }

        if (balancing.apCost > 0) {
            sequence.addCommand(new AdjustAttributeCommand(entity, EntityAttribute.CurrentActionPoints, -1));
            sequence.addCommand(new AddActionCommand(entity, Entity.ActionType.Attack));
        }

        // A neutral cost only records a Neutral action and changes no attribute.
        if (balancing.neutralCost > 0)
            sequence.addCommand(new AddActionCommand(entity, Entity.ActionType.Neutral));
    }

    //-----------------------------------------------------
    //  CommandResponse
    //-----------------------------------------------------

    public static class CommandQueryResponse {
        /**
         * Pairs a built sequence with a flag whose meaning depends on the producer.
         * getAmbushReactionCommand sets it when no ambush shot was built, queryMultiTargetCommand
         * sets it when ambush shots cancelled the attack, and every other query here sets it to
         * false.
         */
        public SequenceCommand<?> sequence;
        public boolean wasInterrupted;

        public CommandQueryResponse(SequenceCommand<?> sequence, boolean wasInterrupted) {
            this.sequence = sequence;
            this.wasInterrupted = wasInterrupted;
        }
    }
}
