/*
 * Queues a morale boost from the current unit onto the entity on the current tile: an interact
 * animation and a sound, a morale-boost effect registered with the buff manager, a return to idle,
 * then the skill cost. The effect's two amounts come from the MoraleBoost skill balancing set. Any
 * pending deferred marker is promoted to "LastMove" first, and both highlight layers are cleared
 * before the node returns success.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.teo.InitialiseTEOCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.MoraleBoostEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MoraleBoostAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {

        TimeMarker deferredPreMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if (deferredPreMarker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredPreMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity actor = Queries.simulation.getCurrentUnit();
        // The target must exist, because its party's player turn is read when the effect is built.
        Entity target = Queries.simulation.getEntityAtCurrentTile(gameScene);

        SequenceCommand sequence = new SequenceCommand<>(null);

        // The balancing set is looked up once, here, and only its two effect amounts are passed on
        // to the effect.
        MiscSkillBalancing.MiscSkillSet set = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.MoraleBoost);
        sequence.addCommand(new SyncAnimationCommand(actor, UnitAnimationName.Interact));
        sequence.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId,  "MoraleBoost")));
        // The effect is created now, using the turn value as it stands when the node runs. The
        // InitialiseTEOCommand hands it to the buff manager only when the sequence reaches that
        // step.
        MoraleBoostEffect effect = new MoraleBoostEffect(target, target.party.player.turn, set.effectAmountOne,set.effectAmountTwo);
        sequence.addCommand(new InitialiseTEOCommand(effect, Queries.getTacticalSimulation().buffManager));
        sequence.addCommand(Queries.animations.getIdleAnimationCommand(actor));

        Queries.command.addMiscSkillCostCommands(sequence,actor,MiscSkillBalancing.SkillType.MoraleBoost);

        // The block is prepended after every step, the cost included, has been added, so it
        // precedes them all. The unblock appended last follows them all.
        sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));

        sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));

        Queries.getTacticalSimulation().enqueueCommand(sequence);

        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);

        return success();

    }

}
