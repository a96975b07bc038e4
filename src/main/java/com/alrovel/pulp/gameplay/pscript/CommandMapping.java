/*
 * Turns each parsed Pulp script instruction into game commands and inserts them into the running
 * script. The constructor builds a keyword-to-handler table once. Each handler receives the parser
 * and the instruction, reads its positional arguments through a shared PScriptHelper, and builds
 * commands such as sequences, parallel groups, runnables and delays. It then passes them to the
 * parser with insertCommand. Several handlers capture values now but compute paths, positions or
 * targets inside callbacks, so those values reflect game state when the callback runs rather than
 * when the instruction was mapped. Handlers reach global game state through Queries, GameData and
 * PulpHero as well as the owning scene.
 */
package com.alrovel.pulp.gameplay.pscript;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneContext;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.ExplosionAnimation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.commands.LazyEvaluateSequence;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.audio.StopSoundCommand;
import com.alrovel.pulp.gameplay.commands.camera.MoveCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.MoveCameraToTileCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeDirectionCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeSneakStateCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeUnitAnimationCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.commands.meta.ChangeDayTimeCommand;
import com.alrovel.pulp.gameplay.commands.objects.ChangeSpriteCommand;
import com.alrovel.pulp.gameplay.commands.objects.DoorInteractCommand;
import com.alrovel.pulp.gameplay.commands.objects.RunScriptCommand;
import com.alrovel.pulp.gameplay.commands.objects.SetActiveCommand;
import com.alrovel.pulp.gameplay.commands.objects.SetAttributeActiveCommand;
import com.alrovel.pulp.gameplay.commands.objects.SetVisibleCommand;
import com.alrovel.pulp.gameplay.commands.scripting.SetGlobalVariableCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.NextLevelCommand;
import com.alrovel.pulp.gameplay.commands.simulation.PreviousLevelCommand;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.ui.WaitForInputCommand;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.objects.CameraFocusPoint;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.NameAttribute;
import com.alrovel.pulp.gameplay.queries.CommandQueries;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.AttackRoll;
import com.alrovel.pulp.i18n.I18NGroup;

/**
 * This class is in charge of binding Pulp script commands to actual code implementations.
 * This class contains the implementation for every single command in the Pulp scripting system.
 * Remember to add the mappings here if you add a new Pulp script command.
 */
public class CommandMapping {

    /**
     * Scene whose simulation, panner and ai fields are captured by the handlers and used when
     * their commands run.
     */
    private final GameScene scene;
    /**
     * Keyword-to-handler table, filled only by addMapping during init. The same handler instance
     * may be stored under several keywords.
     */
    private ObjectMap<String, BiConsumer<PScriptParser, CommandInstruction>> commandMap;
    /**
     * Argument parser shared by every handler. It is created in init from the global-variable
     * lookup, so it exists before any handler can run.
     */
    private PScriptHelper helper;

    /**
     * Exposes the helper so callers can parse arguments the same way the handlers do.
     */
    public PScriptHelper getHelper() { return helper; }

    /**
     * The global-variable lookup is passed on to the helper rather than kept here. The table is
     * complete once the constructor returns.
     */
    public CommandMapping(GameScene scene, Function<String, ?> globalVars) {
        this.scene = scene;
        init(globalVars);
    }

    /**
     * Registers every keyword handler. The helper must be created first because each lambda reads
     * the helper field when it executes.
     */
    private void init(Function<String, ?> globalVars) {
        helper = new PScriptHelper(globalVars);
        commandMap = new ObjectMap<>();

        // Dialog: args[0] is the speaker and args[1] the text. An entity speaker uses its
        // localized name, or a fixed literal name when the entity resolves to null. An object
        // speaker uses its NameAttribute if it has one, and otherwise the name stays null.
        addMapping((script, instruction) -> {
            CommandActor actor = null;
            String name = null;
            if (helper.isEntity(instruction.args[0], instruction)) {
                Entity entity = helper.parseEntity(instruction.args[0], instruction);
                if (entity != null) {
                    name = I18NGroup.GameUI.localize(entity.name);
                } else {
                    name = "Socrates";
                }
                actor = entity;
            } else {
                // Only the first matching object is used as the speaker, even when the reference
                // selects several.
                InteractiveGameObject object = helper.parseInteractiveGameObject(instruction.args[0], instruction).first();
                NameAttribute attribute = object.getContainer().getAttribute(NameAttribute.class);
                if (attribute != null) {
                    name = attribute.name;
                }
                actor = object;
            }

            String text = helper.parseString(instruction.args[1], instruction);
            // The dialog query builds the whole sequence from the actor, the name and the text. It
            // is inserted as one unit at the instruction's place.
            SequenceCommand dialogSequence = Queries.command.getDialogCommand(actor, name, text);
            script.insertCommand(dialogSequence, instruction);
        }, "Dialog");

        // WaitForInput takes no arguments and inserts a single input-wait command.
        addMapping((script, instruction) -> {
            script.insertCommand(new WaitForInputCommand(), instruction);
        }, "WaitForInput");


        // MoveTo: args[1] is tried first as an entity, then as an interactive object, and
        // otherwise as an X/Y pair in args[1] and args[2]. A null entity or an empty object list
        // stops the handler without inserting anything.
        addMapping((script, instruction) -> {
            Entity entity = helper.parseEntity(instruction.args[0], instruction);
            if (entity == null) return;
            int tileX = 0; int tileY = 0;
            if (helper.isEntity(instruction.args[1], instruction)) {
                Entity target = helper.parseEntity(instruction.args[1], instruction);
                if (target == null) return;
                tileX = target.tileX;
                tileY = target.tileY;
            } else if (helper.isInteractiveGameObject(instruction.args[1], instruction)) {
                Array<InteractiveGameObject> targets = helper.parseInteractiveGameObject(instruction.args[1], instruction);
                if (targets.size == 0) return;
                // Only the first object's tile is taken as the destination.
                InteractiveGameObject object = targets.first();
                tileX = object.getTileCoordinates().x;
                tileY = object.getTileCoordinates().y;
            } else {
                tileX = helper.parseInt(instruction.args[1], instruction);
                tileY = helper.parseInt(instruction.args[2], instruction);
            }


            // Java lambdas can only capture effectively final locals, and tileX/tileY are
            // reassigned in the branches above, so final copies are made.
            int finalTileX = tileX;
            int finalTileY = tileY;
            LazyEvaluateSequence lazyCommand = new LazyEvaluateSequence<>(null, (sequenceCommand) -> {
                // The walk query runs inside the callback, so the path starts from wherever the
                // entity stands at that moment. A null response only logs, which leaves the lazy
                // sequence empty and lets the script continue.
                CommandQueries.CommandQueryResponse response = Queries.command.queryWalkTowardsCommand(entity, finalTileX, finalTileY, true, true);
                if (response != null) {
                    sequenceCommand.addCommand(response.sequence);
                } else {
                    PulpHero.log.error("MoveTo command: could not find path to tile [{}, {}]", finalTileX, finalTileY);
                }
            });

            script.insertCommand(lazyCommand, instruction);
        }, "MoveTo");

        // SetSneak: both arguments are parsed before the null check, so a bad boolean argument is
        // reported even when the entity is missing.
        addMapping((script, instruction) -> {
            Entity entity = helper.parseEntity(instruction.args[0], instruction);
            boolean sneak = helper.parseBoolean(instruction.args[1], instruction);

            if (entity == null) return;

            script.insertCommand(new ChangeSneakStateCommand(entity, sneak), instruction);
        }, "SetSneak");


        // MoveRelative: args[1] and args[2] are tile offsets from the entity's position. The
        // offsets are added inside the callback, so they apply to the entity's position when the
        // callback runs.
        addMapping((script, instruction) -> {
            Entity entity = helper.parseEntity(instruction.args[0], instruction);
            if (entity == null) return;
            int deltaTileX = helper.parseInt(instruction.args[1], instruction);
            int deltaTileY = helper.parseInt(instruction.args[2], instruction);


            LazyEvaluateSequence lazyCommand = new LazyEvaluateSequence<>(null, (sequenceCommand) -> {
                // Example: an entity at (4, 7) with deltas (2, -1) targets tile (6, 6).
                int targetX = entity.tileX + deltaTileX;
                int targetY = entity.tileY + deltaTileY;

                // An occupied or blocked target tile makes the callback return early, so nothing
                // is added and the move is skipped.
                if (!Queries.tiles.isTileFree(targetX, targetY)) {
                    return;
                }

                Array<IntVector2> path = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, targetX, targetY, entity.canCoverJump);
                // The path is checked for a cover jump before the empty-path guard below, so that
                // check also receives the path when it is null or empty.
                boolean coverJump = Queries.tiles.doesPathRequireCoverJump(path);

                if (path != null && path.size > 0) {
                    SequenceCommand sequence;
                    // A path that crosses cover uses the combined walk-and-dive query toward the
                    // target. Otherwise the entity walks the computed path directly.
                    if (coverJump) {
                        sequence = Queries.command.queryWalkAndDiveToCommand(entity, targetX, targetY, false).sequence;
                    } else {
                        sequence = Queries.command.queryWalkToCommand(entity, path, false).sequence;
                    }
                    // For entity type 0 the move is bracketed by a block command at the front and
                    // an unblock command at the end, which keeps the simulation blocked while the
                    // walk plays.
                    if (entity.type == 0) {
                        sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
                        sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
                    }
                    sequenceCommand.addCommand(sequence);
                }
            });

            script.insertCommand(lazyCommand, instruction);

        }, "MoveRelative");

        // TeleportTo: the destination is the tile of the first object matched by args[1], read
        // when the instruction is mapped. The position change itself happens only when the
        // runnable executes.
        addMapping((script, instruction) -> {
            Entity entity = helper.parseEntity(instruction.args[0], instruction);
            if (entity == null) return;

            Array<InteractiveGameObject> targets = helper.parseInteractiveGameObject(instruction.args[1], instruction);
            IntVector2 targetTile = targets.first().getTileCoordinates();

            RunnableCommand teleportCommand = new RunnableCommand(() -> {
                entity.setTilePosition(targetTile.x, targetTile.y);
            });

            script.insertCommand(teleportCommand, instruction);
        }, "TeleportTo");


        // ShowPathRelative: computes a path to an offset tile when the runnable runs and stores it
        // in GameData.infoPath for display. The entity does not move.
        addMapping((script, instruction) -> {
            Entity entity = helper.parseEntity(instruction.args[0], instruction);
            if (entity == null) return;
            int deltaTileX = helper.parseInt(instruction.args[1], instruction);
            int deltaTileY = helper.parseInt(instruction.args[2], instruction);

            script.insertCommand(new RunnableCommand(() -> {
                int tileX = entity.tileX + deltaTileX;
                int tileY = entity.tileY + deltaTileY;
                // The path may be null if getPath finds none. It is stored as-is, replacing any
                // previous infoPath.
                Array<IntVector2> path = null;
                path = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, tileX, tileY, entity.canCoverJump);
                GameData.infoPath = path;

            }), instruction);
        }, "ShowPathRelative");

        // AttackMode: args[0] chooses the close-combat or the ranged attack node. The node change
        // is queued on the tactical simulation at run time, not inserted into the script.
        addMapping((script, instruction) -> {
            boolean closeCombat = helper.parseBoolean(instruction.args[0], instruction);

            script.insertCommand(new RunnableCommand(() -> {
                GameEventNode node  = closeCombat ? GameEventNodes.attackCloseCombat : GameEventNodes.attack;
                ChangeGameEventNodeCommand command = new ChangeGameEventNodeCommand(GameData.simulation, node);
                Queries.getTacticalSimulation().enqueueCommand(command);
            }), instruction);
            // The short delay follows the runnable and gives the queued node change a moment
            // before the next script command.
            script.insertCommand(new DelayCommand(0.1f), instruction);
        }, "AttackMode");


        // Attack: args[2] selects close combat and args[3] forces the roll outcome. Missing source
        // or target ends the handler before the remaining arguments are parsed.
        addMapping((script, instruction) -> {
            Entity source = helper.parseEntity(instruction.args[0], instruction);
            Entity target = helper.parseEntity(instruction.args[1], instruction);

            if (source == null || target == null) return;

            boolean closeCombat = helper.parseBoolean(instruction.args[2], instruction);
            AttackRoll.AttackStatus attackStatus = helper.parseAttackStatus(instruction.args[3], instruction);

            Weapon weapon = null;
            // Close combat looks for a close-combat item in slotOne first and then in slotTwo. If
            // neither holds one, weapon stays null. Ranged attacks use the entity's current
            // weapon.
            if (closeCombat) {
                if (source.slotOne.getItem().itemType == Item.ItemType.CloseCombat) {
                    weapon = source.slotOne.getItem(Weapon.class);
                } else if (source.slotTwo.getItem().itemType == Item.ItemType.CloseCombat) {
                    weapon = source.slotTwo.getItem(Weapon.class);
                }
            } else {
                weapon = source.getWeapon();
            }

            SequenceCommand sequence = Queries.command.queryAttackEntityCommand(
                    source, target, weapon, true,
                    closeCombat ? AttackCommand.AttackCommandType.Knife :  AttackCommand.AttackCommandType.Default, attackStatus).sequence;
            // As with movement, type 0 attackers get their attack sequence wrapped in block and
            // unblock commands.
            if (source.type == 0) {
                sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
                sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
            }
            script.insertCommand(sequence, instruction);
        }, "Attack");

        // KnifeKill: uses a freshly cloned knife weapon and a forced Hit status.
        addMapping((script, instruction) -> {
            Entity source = helper.parseEntity(instruction.args[0], instruction);
            Entity target = helper.parseEntity(instruction.args[1], instruction);

            if (source == null || target == null) return;

            Weapon weapon = PulpHero.weapons.getWeaponCloned("knife_0");
            // The target's health is set to 1 right now, while the instruction is mapped, and not
            // when the attack sequence later plays.
            target.setAttribute(Entity.EntityAttribute.CurrentHealth, 1);

            SequenceCommand sequence = Queries.command.queryAttackEntityCommand(source, target, weapon, false,
                    AttackCommand.AttackCommandType.Knife, AttackRoll.AttackStatus.Hit).sequence;
            script.insertCommand(sequence, instruction);
        }, "KnifeKill");

        // Reload: the fourth flag passed to the reload query is true exactly when the source has
        // type 0. That same case is wrapped in block and unblock commands on the tactical
        // simulation.
        addMapping((script, instruction) -> {
            Entity source = helper.parseEntity(instruction.args[0], instruction);
            if (source == null) return;

            SequenceCommand sequence = Queries.command.getReloadSequence(source, source.getWeapon(),
                    true, (source.type == 0), true);
            if (source.type == 0) {
                sequence.prependCommand(new BlockSimulationCommand(Queries.getTacticalSimulation()));
                sequence.addCommand(new UnblockSimulationCommand(Queries.getTacticalSimulation()));
            }
            script.insertCommand(sequence, instruction);

        }, "Reload");

        // ThrowGrenadeRelative: the target tile is the source's position plus the offsets,
        // computed inside the callback.
        addMapping((script, instruction) -> {
            Entity source = helper.parseEntity(instruction.args[0], instruction);
            if (source == null) return;
            int deltaTileX = helper.parseInt(instruction.args[1], instruction);
            int deltaTileY = helper.parseInt(instruction.args[2], instruction);

            LazyEvaluateSequence lazyCommand = new LazyEvaluateSequence<>(null, (sequenceCommand) -> {
                sequenceCommand.addCommand(Queries.command.queryThrowGrenadeCommand(source, source.tileX + deltaTileX, source.tileY + deltaTileY, false).sequence);
                // The block is prepended after the grenade sequence was added, so it still ends up
                // before the throw, and the unblock goes after it.
                if (source.type == 0) {
                    sequenceCommand.prependCommand(new BlockSimulationCommand(Queries.getTacticalSimulation()));
                    sequenceCommand.addCommand(new UnblockSimulationCommand(Queries.getTacticalSimulation()));
                }
            });

            script.insertCommand(lazyCommand, instruction);
        }, "ThrowGrenadeRelative");

        // BurstRelative: args[3] is the burst orientation and args[4] the forced roll status. All
        // arguments are parsed now, and the tiles are worked out in the callback.
        addMapping((script, instruction) -> {
            Entity source = helper.parseEntity(instruction.args[0], instruction);
            if (source == null) return;
            int deltaTileX = helper.parseInt(instruction.args[1], instruction);
            int deltaTileY = helper.parseInt(instruction.args[2], instruction);
            int burstFireOrientation = helper.parseInt(instruction.args[3], instruction);
            AttackRoll.AttackStatus attackStatus = helper.parseAttackStatus(instruction.args[4], instruction);

            LazyEvaluateSequence lazyCommand = new LazyEvaluateSequence<>(null, (sequenceCommand) -> {
                // The burst tiles depend on the aim tile, the weapon's TileSpread attribute and
                // the orientation. They are copied into a new Array before being turned into the
                // target array.
                Array<IntVector2> tiles = new Array<>(Queries.entities.getBurstFireTilesAt(source, source.tileX + deltaTileX,
                        source.tileY + deltaTileY, source.getWeaponAttribute(Weapon.WeaponAttribute.TileSpread), burstFireOrientation));

                IntVector2[] targetTiles = tiles.toArray(IntVector2.class);

                SequenceCommand sequence = Queries.command.queryMultiTargetCommand(source, targetTiles, source.getWeapon(), AttackCommand.AttackCommandType.Burst, true, attackStatus).sequence;
                // The bravery cost for the assault rifle skill is negated so that the adjustment
                // subtracts it. A cost of 2 adds -2 to CurrentBravery after the multi-target
                // attack.
                sequence.addCommand(new AdjustAttributeCommand(source, Entity.EntityAttribute.CurrentBravery, -PulpHero.weaponSkillBalancing.getBraveryCostForSkill(Weapon.WeaponType.AssaultRifle)));
                sequenceCommand.addCommand(sequence);

                if (source.type == 0) {
                    sequenceCommand.prependCommand(new BlockSimulationCommand(Queries.getTacticalSimulation()));
                    sequenceCommand.addCommand(new UnblockSimulationCommand(Queries.getTacticalSimulation()));
                }
            });

            script.insertCommand(lazyCommand, instruction);
        }, "BurstRelative");

        // BlastRelative: shotgun blast toward the offset tile. The blast tiles are computed inside
        // the callback from the source's position at that time.
        addMapping((script, instruction) -> {
            Entity source = helper.parseEntity(instruction.args[0], instruction);
            if (source == null) return;
            int deltaTileX = helper.parseInt(instruction.args[1], instruction);
            int deltaTileY = helper.parseInt(instruction.args[2], instruction);
            AttackRoll.AttackStatus attackStatus = helper.parseAttackStatus(instruction.args[4], instruction);


            LazyEvaluateSequence lazyCommand = new LazyEvaluateSequence<>(null, (sequenceCommand) -> {
                Array<IntVector2> tiles = Queries.entities.getShotgunBlastTilesForEntityLookingAt(source, source.tileX + deltaTileX, source.tileY + deltaTileY);
                // Passing false compares with equals rather than identity, so the source's own
                // tile is dropped from the blast targets even though it is a new IntVector2.
                tiles.removeValue(new IntVector2(source.tileX, source.tileY), false);

                SequenceCommand sequence = Queries.command.queryMultiTargetCommand(source, tiles.toArray(IntVector2.class), source.getWeapon(), AttackCommand.AttackCommandType.Blast, true, attackStatus).sequence;
                // Like the burst, the blast ends by subtracting the shotgun skill's bravery cost
                // from the source.
                sequence.addCommand(new AdjustAttributeCommand(source, Entity.EntityAttribute.CurrentBravery, -PulpHero.weaponSkillBalancing.getBraveryCostForSkill(Weapon.WeaponType.Shotgun)));
                sequenceCommand.addCommand(sequence);

                if (source.type == 0) {
                    sequenceCommand.prependCommand(new BlockSimulationCommand(Queries.getTacticalSimulation()));
                    sequenceCommand.addCommand(new UnblockSimulationCommand(Queries.getTacticalSimulation()));
                }
            });

            script.insertCommand(lazyCommand, instruction);
        }, "BlastRelative");

        // SelectedMode: selects the entity within its own party, switches the simulation to the
        // playerOneSelected node, then waits 0.1 seconds. These run as three commands in insertion
        // order.
        addMapping((script, instruction) -> {
            Entity entity = helper.parseEntity(instruction.args[0], instruction);
            if (entity == null) return;

            script.insertCommand(new SelectEntityCommand(scene.simulation, entity.party, entity), instruction);
            script.insertCommand(new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.playerOneSelected), instruction);
            script.insertCommand(new DelayCommand(0.1f), instruction);
        }, "SelectedMode");

        // ChangeDirection: the same integer is both the facing passed to ChangeDirectionCommand
        // and the ordinal used to pick the UnitAnimationView. Both commands run in one sequence,
        // facing first.
        addMapping((script, instruction) -> {
            Entity entity = helper.parseEntity(instruction.args[0], instruction);
            int direction = helper.parseInt(instruction.args[1], instruction);
            if (entity == null) return;

            SequenceCommand sequence = new SequenceCommand<>(null);
            sequence.addCommand(new ChangeDirectionCommand(entity, direction));
            sequence.addCommand(new ChangeUnitAnimationCommand(entity, UnitAnimationView.byOrdinal(direction), false, false));

            script.insertCommand(sequence, instruction);
        }, "ChangeDirection");


        // ChangeAnim: args[1] is an animation alias that is resolved through
        // UnitAnimationName.findByAlias.
        addMapping((script, instruction) -> {
            Entity entity = helper.parseEntity(instruction.args[0], instruction);
            String animation = helper.parseString(instruction.args[1], instruction);
            if (entity == null) return;

            SequenceCommand sequence = new SequenceCommand<>(null);
            sequence.addCommand(new SyncAnimationCommand(entity, UnitAnimationName.findByAlias(animation), false));

            script.insertCommand(sequence, instruction);
        }, "ChangeAnim");

        // ChangeSprite: one change command per matched object, grouped in a parallel command. An
        // empty match inserts an empty parallel group.
        addMapping((script, instruction) -> {
            Array<InteractiveGameObject> objects = helper.parseInteractiveGameObject(instruction.args[0], instruction);
            String newSprite = helper.parseString(instruction.args[1], instruction);

            ParallelCommand parallelCommand = new ParallelCommand<>();

            for (int i = 0; i < objects.size; i++) {
                ChangeSpriteCommand changeSpriteCommand = new ChangeSpriteCommand(objects.get(i), newSprite);
                parallelCommand.addCommand(changeSpriteCommand);
            }

            script.insertCommand(parallelCommand, instruction);
        }, "ChangeSprite");

        // SetVisible: applies the same visibility flag to every matched object in parallel.
        addMapping((script, instruction) -> {
            Array<InteractiveGameObject> objects = helper.parseInteractiveGameObject(instruction.args[0], instruction);
            boolean visible = helper.parseBoolean(instruction.args[1], instruction);

            ParallelCommand parallelCommand = new ParallelCommand<>();

            for (int i = 0; i < objects.size; i++) {
                SetVisibleCommand command = new SetVisibleCommand(objects.get(i), visible);
                parallelCommand.addCommand(command);
            }

            script.insertCommand(parallelCommand, instruction);
        }, "SetVisible");

        // HideEnemies: the AI party's member list is read now, so entities that join later are not
        // affected. Each member gets its own runnable that marks it Unassigned and turns off its
        // unit animation.
        addMapping((script, instruction) -> {
            ParallelCommand parallelCommand = new ParallelCommand<>();
            Party party = Queries.simulation.getAIParty();
            for (int i = 0; i < party.getMembers().size; i++) {
                Entity entity = party.getMembers().get(i);
                parallelCommand.addCommand(new RunnableCommand(() -> {
                    entity.state = Entity.EntityState.Unassigned;
                    entity.setUnitAnimationEnabled(false);
                }));
            }

            script.insertCommand(parallelCommand, instruction);
        }, "HideEnemies");

        // ShowEnemies reverses HideEnemies for the members present at mapping time, setting each
        // one Alive and turning its unit animation back on.
        addMapping((script, instruction) -> {
            ParallelCommand parallelCommand = new ParallelCommand<>();
            Party party = Queries.simulation.getAIParty();
            for (int i = 0; i < party.getMembers().size; i++) {
                Entity entity = party.getMembers().get(i);
                parallelCommand.addCommand(new RunnableCommand(() -> {
                    entity.state = Entity.EntityState.Alive;
                    entity.setUnitAnimationEnabled(true);
                }));
            }

            script.insertCommand(parallelCommand, instruction);
        }, "ShowEnemies");

        // SetActive: applies the same active flag to every matched object in parallel.
        addMapping((script, instruction) -> {
            Array<InteractiveGameObject> objects = helper.parseInteractiveGameObject(instruction.args[0], instruction);
            boolean active = helper.parseBoolean(instruction.args[1], instruction);

            ParallelCommand parallelCommand = new ParallelCommand<>();

            for (int i = 0; i < objects.size; i++) {
                SetActiveCommand command = new SetActiveCommand(objects.get(i), active);
                parallelCommand.addCommand(command);
            }

            script.insertCommand(parallelCommand, instruction);
        }, "SetActive");

        // SetAttributeActive: args[1] names an attribute class, which is resolved through
        // GameObjectAttribute.getClassForName.
        addMapping((script, instruction) -> {
            Array<InteractiveGameObject> objects = helper.parseInteractiveGameObject(instruction.args[0], instruction);
            String className = helper.parseString(instruction.args[1], instruction);
            boolean active = helper.parseBoolean(instruction.args[2], instruction);

            Class type = GameObjectAttribute.getClassForName(className);

            // An unknown class name inserts nothing and only logs an error, so the script carries
            // on past this instruction.
            if (type != null) {

                ParallelCommand parallelCommand = new ParallelCommand<>();

                for (int i = 0; i < objects.size; i++) {
                    SetAttributeActiveCommand command = new SetAttributeActiveCommand(objects.get(i), type, active);
                    parallelCommand.addCommand(command);
                }

                script.insertCommand(parallelCommand, instruction);

            } else {
                PulpHero.log.error("Class with name {} not found. SetAttributeActive command not executed.", className);
            }
        }, "SetAttributeActive");

        // SetDoor: true opens and false closes every matched object, all in parallel.
        addMapping((script, instruction) -> {
            Array<InteractiveGameObject> objects = helper.parseInteractiveGameObject(instruction.args[0], instruction);
            boolean open = helper.parseBoolean(instruction.args[1], instruction);

            ParallelCommand parallelCommand = new ParallelCommand<>();

            for (int i = 0; i < objects.size; i++) {
                DoorInteractCommand interactCommand = new DoorInteractCommand(objects.get(i), open ? DoorInteractCommand.DoorInteract.Open : DoorInteractCommand.DoorInteract.Close);
                parallelCommand.addCommand(interactCommand);
            }

            script.insertCommand(parallelCommand, instruction);
        }, "SetDoor");

        // MoveCamera: args[1] is the travel time. The destination is resolved from args[0] now,
        // when the instruction is mapped, not when the camera moves.
        addMapping((script, instruction) -> {
            Command command = null;

            float time = helper.parseFloat(instruction.args[1], instruction);

            if (helper.isEntity(instruction.args[0], instruction)) {
                Entity entity = helper.parseEntity(instruction.args[0], instruction);
                if (entity == null) return;
                int targetX = entity.tileX;
                int targetY = entity.tileY;
                command = new MoveCameraToTileCommand(scene.panner, targetX, targetY, time);
            } else {
                InteractiveGameObject object = helper.parseInteractiveGameObject(instruction.args[0], instruction).first();

                // A CameraFocusPoint visual supplies its bounds origin and goes to
                // MoveCameraCommand. Every other target, and every entity, goes to
                // MoveCameraToTileCommand with tile coordinates.
                if (object.getVisualInstance() instanceof CameraFocusPoint) {
                    CameraFocusPoint point = (CameraFocusPoint) object.getVisualInstance();
                    int targetX = point.bounds.orig.x;
                    int targetY = point.bounds.orig.y;
                    command = new MoveCameraCommand(scene.panner, targetX, targetY, time);
                } else {
                    int targetX = object.getTileCoordinates().x;
                    int targetY = object.getTileCoordinates().y;
                    command = new MoveCameraToTileCommand(scene.panner, targetX, targetY, time);
                }
            }

            // Every branch that reaches this point has assigned a command. A null entity returns
            // earlier.
            if (command != null) {
                script.insertCommand(command, instruction);
            }
        }, "MoveCamera");

        // MoveCameraRelative: args[0] and args[1] are offsets from the camera position read when
        // the callback runs, and args[2] is the duration.
        addMapping((script, instruction) -> {
            int deltaX = helper.parseInt(instruction.args[0], instruction);
            int deltaY = helper.parseInt(instruction.args[1], instruction);
            float time = helper.parseFloat(instruction.args[2], instruction);

            LazyEvaluateSequence lazyCommand = new LazyEvaluateSequence<>(null, (sequenceCommand) -> {
                Vector2 startingPosition = new Vector2();
                Queries.graphics.getCurrentGameplayCameraPosition(startingPosition);
                // The camera position is truncated to int before the offset is added. A position x
                // of 10.7 with deltaX 5 gives targetX 15.
                int targetX = (int) startingPosition.x + deltaX;
                int targetY = (int) startingPosition.y + deltaY;

                // The pan is linear and starts only when the runnable executes, so the callback
                // only builds the command.
                sequenceCommand.addCommand(new RunnableCommand(() -> scene.panner.moveTo(targetX, targetY, time, Interpolation.linear)));
            });

            script.insertCommand(lazyCommand, instruction);
        }, "MoveCameraRelative");

        // Blend: shows a white blend of the given duration on the exploration scene's UI. The
        // context is looked up when the runnable executes.
        addMapping((script, instruction) -> {
            float time = helper.parseFloat(instruction.args[0], instruction);
            SequenceCommand sequenceCommand = new SequenceCommand<>(null);
            RunnableCommand runnableCommand = new RunnableCommand(() -> PulpHeroSceneType.Exploration.getContext().explorationScene.explorationUI.showEventSceneBlend(time, Color.WHITE));
            sequenceCommand.addCommand(runnableCommand);
            // The fixed 0.2-second delay does not depend on the blend duration.
            sequenceCommand.addCommand(new DelayCommand(0.2f));
            script.insertCommand(sequenceCommand, instruction);
        }, "Blend");

        // PlaySound: args[0] is the sound set and args[1] the effect name. The sound is looked up
        // now and the command only plays it later.
        addMapping((script, instruction) -> {
            String setName = helper.parseString(instruction.args[0], instruction);
            String sfxName = helper.parseString(instruction.args[1], instruction);

            PlaySoundCommand command = new PlaySoundCommand(PulpHero.sounds.getSound(setName, sfxName));
            script.insertCommand(command, instruction);
        }, "PlaySound");

        // StopSound resolves the same set/name pair as PlaySound to find the sound to stop.
        addMapping((script, instruction) -> {
            String setName = helper.parseString(instruction.args[0], instruction);
            String sfxName = helper.parseString(instruction.args[1], instruction);

            StopSoundCommand command = new StopSoundCommand(PulpHero.sounds.getSound(setName, sfxName));
            script.insertCommand(command, instruction);
        }, "StopSound");

        // RunScript: starts the script of every matched object in parallel.
        addMapping((script, instruction) -> {
            Array<InteractiveGameObject> objects = helper.parseInteractiveGameObject(instruction.args[0], instruction);

            ParallelCommand parallelCommand = new ParallelCommand<>();

            for (int i = 0; i < objects.size; i++) {
                RunScriptCommand runScriptCommand = new RunScriptCommand(objects.get(i));
                parallelCommand.addCommand(runScriptCommand);
            }

            script.insertCommand(parallelCommand, instruction);
        }, "RunScript");

        // Explosion: the target tile comes from an entity, from a CameraFocusPoint's bounds
        // origin, or from an object's tile. It is chosen at mapping time, as in MoveCamera.
        addMapping((script, instruction) -> {
            Command command = null;

            int targetX = 0;
            int targetY = 0;

            if (helper.isEntity(instruction.args[0], instruction)) {
                Entity entity = helper.parseEntity(instruction.args[0], instruction);
                if (entity == null) return;
                targetX = entity.tileX;
                targetY = entity.tileY;
            } else {
                InteractiveGameObject object = helper.parseInteractiveGameObject(instruction.args[0], instruction).first();

                if (object.getVisualInstance() instanceof CameraFocusPoint) {
                    CameraFocusPoint point = (CameraFocusPoint) object.getVisualInstance();
                    targetX = point.bounds.orig.x;
                    targetY = point.bounds.orig.y;
                } else {
                    targetX = object.getTileCoordinates().x;
                    targetY = object.getTileCoordinates().y;
                }
            }

            int finalTargetX = targetX;
            int finalTargetY = targetY;
            // The tile is converted to a graphics position only when the runnable executes. The
            // result is truncated to int, z is set to 0, and the "grenade" effect is played there.
            command = new RunnableCommand(() -> {
                Vector2 tmpV2 = new Vector2();
                Queries.graphics.convertGameplayToGraphicsPosition(tmpV2, finalTargetX, finalTargetY);
                IntVector3 explosionPosition = new IntVector3((int)tmpV2.x, (int) tmpV2.y, 0);
                new ExplosionAnimation(explosionPosition, PulpHero.grenadeEffects.getEffectById("grenade"));
            });


            if (command != null) {
                script.insertCommand(command, instruction);
            }
        }, "Explosion");

        // Wait: inserts a delay of args[0] seconds.
        addMapping((script, instruction) -> {
            float duration = helper.parseFloat(instruction.args[0], instruction);
            script.insertCommand(new DelayCommand(duration), instruction);
        }, "Wait");

        // SwitchTurn: moves the scene's simulation to the turn-transition node, then waits a fixed
        // 2 seconds.
        addMapping((script, instruction) -> {
            script.insertCommand(new ChangeGameEventNodeCommand(scene.simulation, GameEventNodes.turnTransition), instruction);
            script.insertCommand(new DelayCommand(2f), instruction);
        }, "SwitchTurn");

        // PauseAI, BlockAutoCamera and UnblockSimulation each set a single scene flag when their
        // runnable executes. None of the handlers here clears PauseAI or BlockAutoCamera.
        addMapping((script, instruction) -> {
            script.insertCommand(new RunnableCommand(() -> scene.ai.pauseAI = true), instruction);
        }, "PauseAI");

        addMapping((script, instruction) -> {
            script.insertCommand(new RunnableCommand(() -> scene.panner.blockAllNewMovement = true), instruction);
        }, "BlockAutoCamera");

        addMapping((script, instruction) -> {
            script.insertCommand(new RunnableCommand(() -> scene.simulation.setBlockGameEvents(false)), instruction);
        }, "UnblockSimulation");


        // NextLevel always uses the ReturnFromCombat change type.
        addMapping((script, instruction) -> {
            script.insertCommand(new NextLevelCommand(Queries.getTacticalSimulation(), ChangeLevelEvent.Type.ReturnFromCombat), instruction);
        }, "NextLevel");

        addMapping((script, instruction) -> {
            script.insertCommand(new PreviousLevelCommand(Queries.getTacticalSimulation()), instruction);
        }, "PreviousLevel");

        // SetBoolean: stores a boolean global under the id in args[0]. The parser itself is handed
        // to the command as the target of the write.
        addMapping((script, instruction) -> {
            String varId = helper.parseString(instruction.args[0], instruction);
            boolean value = helper.parseBoolean(instruction.args[1], instruction);
            script.insertCommand(new SetGlobalVariableCommand(script, varId, value), instruction);
        }, "SetBoolean");

        // ParallelBegin and SequenceBegin open a container on the parser and insert no command of
        // their own.
        addMapping((script, instruction) -> {
            script.addContainer(new ParallelCommand<>());
        }, "ParallelBegin");

        addMapping((script, instruction) -> {
            script.addContainer(new SequenceCommand<>(null));
        }, "SequenceBegin");

        // ParallelEnd and SequenceEnd share one handler that pops the current container. The pop
        // is not checked against the kind of Begin that opened it.
        addMapping((script, instruction) -> {
            script.popContainer(instruction);
        }, "ParallelEnd", "SequenceEnd");

        // ChangeDayTime: args[0] is the time step and args[1] the duration. args[2], the
        // ignore-limit flag, is optional.
        addMapping((script, instruction) -> {
            int timeStep = helper.parseInt(instruction.args[0], instruction);
            float duration = helper.parseFloat(instruction.args[1], instruction);

            boolean ignoreLimit = false;
            // Any exception while reading args[2], such as a missing third argument, leaves
            // ignoreLimit false.
            try {
                ignoreLimit = helper.parseBoolean(instruction.args[2], instruction);
            } catch (Exception e2) {
                // do nothing
            }

            // During an Event scene the clock belongs to the exploration scene's simulation.
            // Otherwise the global current exploration time is used.
            if (PulpHero.context.sceneType == PulpHeroSceneType.Event) {
                PulpHeroSceneContext context = PulpHeroSceneType.Exploration.getContext();
                ExplorationTime time = context.explorationScene.simulation.time;
                script.insertCommand(new ChangeDayTimeCommand(time, duration, timeStep, ignoreLimit), instruction);
            } else {
                ExplorationTime time = PulpHero.currentExplorationTime;
                script.insertCommand(new ChangeDayTimeCommand(time, duration, timeStep, ignoreLimit), instruction);
            }
        }, "ChangeDayTime");
    }

    /**
     * Registers one handler under every given keyword. A keyword already in the table has its
     * handler replaced.
     */
    private void addMapping(BiConsumer<PScriptParser, CommandInstruction> mapping, String... keywords) {
        for (String keyword : keywords) {
            commandMap.put(keyword, mapping);
        }
    }

    /**
     * Returns the handler for a command keyword, or null when no handler was registered for it.
     */
    public BiConsumer getMapping(String command) {
        return commandMap.get(command);
    }

}
