/*
 * Queues psychic control: the entity on the current tile attacks one of its own attackable allies
 * with its own weapon, and the current unit pays the skill cost. First come a visual and sound
 * effect, a half-second delay, and the removal of ambushes owned by the target. A block and an
 * unblock fence the whole chain. A pending deferred marker is promoted to "LastMove" beforehand,
 * and two highlight layers are cleared afterwards.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.animation.ExplosionAnimation;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateAmbushesCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.effects.GrenadeEffectData;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class PsychicControlAction extends Node {


    @Override
    public NodeStatus run(GameEvent event) {
        TimeMarker deferredPreMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if (deferredPreMarker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredPreMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity actor = Queries.simulation.getCurrentUnit();
        Entity target = Queries.simulation.getEntityAtCurrentTile(gameScene);
        // The search circle is centred on the target and sized from the target's own weapon range;
        // for example, range 4 gives radius 5.
        Array<Entity> targetableAllies = Queries.entities.getAttackableAlliesInCircle(target,
                                                                                      target.getWeaponAttribute(Weapon.WeaponAttribute.Range)+1); //allow attack +1 tile further
        // One ally is picked at random from the candidates, using the volatile random source.
        Entity allyTarget = PulpHero.volatileRandom.nextInArray(targetableAllies);
        Weapon weapon  = target.getWeapon();
        // A close-combat weapon switches the attack to the knife type; any other weapon type keeps
        // the default attack.
        AttackCommand.AttackCommandType attackType = AttackCommand.AttackCommandType.Default;
        if(weapon != null && weapon.weaponType == Weapon.WeaponType.CloseCombat) {
            attackType = AttackCommand.AttackCommandType.Knife;
        }
        // If the target has no weapon, nothing is queued and no cost is paid, but the highlights
        // are still cleared and the node succeeds.
        if (weapon != null) {
            // Both the attacker and the weapon belong to the target, not to the current unit.
            SequenceCommand sequence = Queries.command.queryAttackEntityCommand(target,
                                                                                allyTarget,
                                                                                target.getWeapon(),
                                                                                false,
                                                 attackType,
                                                                                null,
                                                                                false,
                                                                       false).sequence;
            // The cost is charged to the acting unit, while the target performs the attack inside
            // the same sequence.
            Queries.command.addMiscSkillCostCommands(sequence, actor, MiscSkillBalancing.SkillType.PsychicControl);


            SequenceCommand effectSequence = new SequenceCommand<>(null);
            // The item and effect lookups, the position conversion and the sound run only when the
            // sequence reaches this step. The target's gameplay tile is converted to a graphics
            // tile and then to that tile's centre in pixels, with the same vector reused for input
            // and output.
            effectSequence.addCommand(new RunnableCommand(()->{
                Grenade grenade = PulpHero.items.getPsychicControlItem();
                GrenadeEffectData effect = PulpHero.grenadeEffects.getEffectById(grenade.effectId);

                IntVector2 tmpIVec2 = new IntVector2();
                Queries.graphics.convertGameplayTileToGraphicsTilePosition(tmpIVec2, target.tileX, target.tileY);
                Queries.graphics.getTileCenterInPixels(tmpIVec2, tmpIVec2.x, tmpIVec2.y);
                IntVector3 explosionPosition = new IntVector3(tmpIVec2, 5); //manual Z axis adjustment

                PulpHero.sounds.getSound("special","PsychicControlEffect").play();

                ExplosionAnimation animation = new ExplosionAnimation(explosionPosition, effect);
            }));

            // The delay holds the following steps until half a second after the effect is
            // triggered.
            effectSequence.addCommand(new DelayCommand(0.5f));

            // Only ambushes owned by the target are invalidated, and this happens before its
            // forced attack runs.
            effectSequence.addCommand(new InvalidateAmbushesCommand(Queries.getTacticalSimulation(),
                     target,
                     InvalidateAmbushesCommand.InvalidateAmbushesMode.OwnedBy));

            // Prepending the effect sequence and then the block gives the order: block, effect
            // sequence, then the attack sequence built above, with the unblock appended at the
            // end.
            sequence.prependCommand(effectSequence);
            sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
            sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
            Queries.getTacticalSimulation().enqueueCommand(sequence);
        }

        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);

        return success();
    }
}
