/*
 * A leaf node that, every two seconds of summed UpdateEvent time, queues an attack from the
 * current unit with its weapon. The target is the entity under the cursor if there is one;
 * otherwise it is the last hovered tile. It returns failure on every call.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.test;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.events.UpdateEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class WeaponShootIntervalAction extends Node {

    /**
     * Holds the seconds summed since the last shot; it is reset to 0 on firing, so any overshoot
     * past 2 is dropped.
     */
    private float statusTime;

    public AttackCommand.AttackCommandType attackType = AttackCommand.AttackCommandType.Default;

    @Override
    public NodeStatus run(GameEvent event) {
        statusTime+=((UpdateEvent)event).deltaTime;
        if (statusTime >= 2f) {
            statusTime = 0;
            spawnShoot();
        }
        return failure();
    }

    private void spawnShoot() {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // This is read when the shot fires, so the target is whatever sits under the cursor tile
        // at that moment.
        Entity hover = Queries.simulation.getEntityAtCurrentTile(scene);
        Entity current = Queries.simulation.getCurrentUnit();

        // If an entity is present, it is attacked directly using the configurable attackType. If
        // none is present, the attack aims at a one-tile array holding lastTileX and lastTileY,
        // and the type is forced to Object, so attackType only affects shots at entities.
        if (hover != null) {
            AttackCommand attackCommand = new AttackCommand(current, hover, current.getWeapon(), false, attackType, true);
            Queries.getTacticalSimulation().enqueueCommand(attackCommand);
        } else {
            AttackCommand attackCommand = new AttackCommand(current, new IntVector2[]{new IntVector2(scene.lastTileX, scene.lastTileY)}, current.getWeapon(), false, AttackCommand.AttackCommandType.Object, true);
            Queries.getTacticalSimulation().enqueueCommand(attackCommand);
        }
    }

}
