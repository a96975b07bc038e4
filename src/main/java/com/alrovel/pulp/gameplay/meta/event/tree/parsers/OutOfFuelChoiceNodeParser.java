/*
 * Resolves the player's answer to running out of fuel as soon as the node activates. Continue
 * switches travel to Foot, both in the saved player data and on the exploration player's
 * animation. Any other choice fails the current save slot with GameProgressState.OutOfFuel. The
 * node succeeds either way and shows no UI.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;
import com.alrovel.pulp.gameplay.meta.event.tree.OutOfFuelChoiceNode;
import com.alrovel.pulp.gameplay.queries.Queries;

public class OutOfFuelChoiceNodeParser extends EventNodeParser<OutOfFuelChoiceNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        if (node.choice == OutOfFuelChoiceNode.OutOfFuelChoice.Continue) {
            // Both the saved data and the live animation are changed, so the mode shown on screen
            // matches the mode that is stored.
            PulpHero.currentPlayerData.setTravelMode(ExplorationPlayerAnimation.TravelMode.Foot);
            Queries.exploration.getPlayer().animation.setTravelMode(ExplorationPlayerAnimation.TravelMode.Foot);
        } else {
            PulpHero.currentSaveSlot.fail(Queries.getExplorationSimulation(), GameProgressState.OutOfFuel);
        }
        setStatus(EventNodeParserStatus.Success);
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        return null;
    }
}
