/*
 * Picks the two targets of a double shot over two runs and queues the attack after the second.
 * Each run checks the scene's last tile for an entity or an explosive interactive object. The
 * first valid pick fills slot 0 of the shared doubleShot target array. While slot 0 is set, the
 * next valid pick fills slot 1, restores the deferred last-move marker and queues one pistol-skill
 * attack on both tiles. Each pick gets a reticle, and entity picks are also highlighted.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class SelectDoubleShotTargetAction extends Node {

    @Override
    public NodeStatus run(GameEvent evt) {

        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity target = Queries.simulation.getEntityAtCurrentTile(scene);
        Array<InteractiveGameObject> interactableObjects = Queries.simulation.getInteractiveGameObjectsWithClassAtTile(scene.lastTileX, scene.lastTileY, ExplosiveAttribute.class);

        // A tile qualifies if it holds an entity or at least one interactive object with
        // ExplosiveAttribute. With neither, the run fails and no slot changes.
        boolean validTargetAtTile = (target != null) || (interactableObjects.size > 0);

        if(GameEventNodes.doubleShot.doubleShotTargets[0] == null) {
            if(!validTargetAtTile) return failure();
            else {
                // For an entity, its own tile coordinates are stored; when only an explosive
                // object is present, the scene's last tile is stored. For example, an enemy at
                // (4,7) puts (4,7) in slot 0.
                if (target != null) GameEventNodes.doubleShot.doubleShotTargets[0] = new IntVector2(target.tileX, target.tileY);
                else GameEventNodes.doubleShot.doubleShotTargets[0] = new IntVector2(scene.lastTileX, scene.lastTileY);

                // The first pick gets its reticle now, and the enemy highlight only when the pick
                // is an entity.
                scene.gameUI.addEntityReticle(GameEventNodes.doubleShot.doubleShotTargets[0], HighlightTileType.DoubleShotReticle);
                if(target != null) scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, target);
            }
        }
        else {
            if(!validTargetAtTile) return failure();
            else {
                // This branch runs only while slot 0 holds a pick, so this valid pick completes
                // the pair.
                if (target != null) GameEventNodes.doubleShot.doubleShotTargets[1] = new IntVector2(target.tileX, target.tileY);
                else GameEventNodes.doubleShot.doubleShotTargets[1] = new IntVector2(scene.lastTileX, scene.lastTileY);

                // if last move was deferred (via medkit/energy lance/etc) restore it and clear marker
                TimeMarker deferredMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
                if (deferredMarker != null) {
                    Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredMarker.timeStamp);
                    Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
                }

                Entity player = Queries.simulation.getCurrentUnit();

                Weapon weapon = player.getWeapon();

                // Both slots go to the query in pick order. Continuing the example, picking a
                // barrel tile (5,2) with no entity sends [(4,7),(5,2)].
                SequenceCommand lastMove = Queries.command.queryMultiTargetCommand(player,
                        new IntVector2[] {GameEventNodes.doubleShot.doubleShotTargets[0], GameEventNodes.doubleShot.doubleShotTargets[1]},
                        weapon, AttackCommand.AttackCommandType.DoubleShot, true).sequence;
                // The pistol skill cost is negated and appended after the attack commands. Block
                // and unblock then wrap the whole sequence, so the cost also runs between them.
                lastMove.addCommand(new AdjustAttributeCommand(player, Entity.EntityAttribute.CurrentBravery, -PulpHero.weaponSkillBalancing.getBraveryCostForSkill(Weapon.WeaponType.Pistol)));
                lastMove.prependCommand(new BlockSimulationCommand(GameData.simulation));
                lastMove.addCommand(new UnblockSimulationCommand(GameData.simulation));

                Queries.getTacticalSimulation().enqueueCommand(lastMove);

                // The second reticle is added in the same run that queues the attack.
                scene.gameUI.addEntityReticle(GameEventNodes.doubleShot.doubleShotTargets[1], HighlightTileType.DoubleShotReticle);
                if(target != null) scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, target);
            }
        }

        return success();
    }
}
