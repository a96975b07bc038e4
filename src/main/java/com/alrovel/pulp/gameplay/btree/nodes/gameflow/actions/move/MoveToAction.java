/*
 * Walks the current unit along a path to the last clicked tile, which is also stored in GameData
 * for later actions such as OrientationAction. Whether the path needs a cover jump selects a
 * walk-and-dive or a plain walk sequence from the command queries. In Sprint mode a bravery cost
 * is appended, and the whole sequence is wrapped in block and unblock commands before it is
 * queued.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.move;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveToQuestion;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MoveToAction extends Node {
    /**
     * Set once at construction; only Sprint changes what run() builds.
     */
    private MoveToQuestion.MoveToMode mode;
    public MoveToAction(MoveToQuestion.MoveToMode mode) {
        this.mode = mode;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        Entity player = Queries.simulation.getCurrentUnit();

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        int lastDownTileX = scene.lastTileX;
        int lastDownTileY = scene.lastTileY;

        GameData.lastDownTileX = lastDownTileX;
        GameData.lastDownTileY = lastDownTileY;

        Array<IntVector2> path = Queries.tiles.getPath(player.type, player.tileX, player.tileY, lastDownTileX, lastDownTileY, player.canCoverJump);
        boolean validPath = path != null && path.size > 0;
        // A null or empty path never counts as a cover jump, so it goes to the plain walk query.
        boolean coverJump = validPath && Queries.tiles.doesPathRequireCoverJump(path);
        SequenceCommand sequence;
        if(coverJump) {
            sequence = Queries.command.queryWalkAndDiveToCommand(player, path, true).sequence;
        }
        else {
            sequence = Queries.command.queryWalkToCommand(player, path, true).sequence;
        }

        if(mode == MoveToQuestion.MoveToMode.Sprint) {
            // Charges the bravery cost of the Light armor skill from the balancing table, added
            // after the walk steps.
            sequence.addCommand(new AdjustAttributeCommand(player, Entity.EntityAttribute.CurrentBravery, -PulpHero.armorSkillBalancing.getBraveryCostForSkill(Armor.ArmorType.Light)));
        }
        // Prepending the block and appending the unblock makes the pair enclose the walk and any
        // bravery cost.
        sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
        sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        return success();
    }
}
