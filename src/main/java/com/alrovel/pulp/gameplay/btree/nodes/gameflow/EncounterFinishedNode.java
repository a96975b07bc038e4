/*
 * Shows the end-of-encounter result. set stores which level change ended the fight, and activate
 * switches to the arrow cursor and reads that value. TeamDiedInCombat shows Defeat stats, and
 * every other type, including null, shows Victory.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.CombatStatsActor;
import com.alrovel.pulp.graphics.resources.Cursors;

public class EncounterFinishedNode extends GameEventNode {
    public ChangeLevelEvent.Type target;

    public void set(ChangeLevelEvent.Type target) {
        this.target = target;
    }

    @Override
    public void activate(GameEventNode previous) {
        Cursors.set(Cursors.ARROW);

        // show the combat results over the scene
        if (target == ChangeLevelEvent.Type.TeamDiedInCombat) {
            ((EncounterUI) GameData.gameUI).showCombatStats(CombatStatsActor.CombatStatsType.Defeat);
        } else {
            ((EncounterUI) GameData.gameUI).showCombatStats(CombatStatsActor.CombatStatsType.Victory);
        }
    }

    /**
     * Nothing is set up in activate that needs undoing here.
     */
    @Override
    public void deactivate(GameEventNode next) {

    }
}
