/*
 * Ends the adventure on activation: the current save slot records a win with the Finished progress
 * state, and a women-only finish stat goes up by one when every party member is female. The node
 * completes at once with Success and shows no UI.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeMapNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityGender;
import com.alrovel.pulp.gameplay.queries.Queries;

public class FinishAdventureNodeParser extends EventNodeParser<ChangeMapNode> {

  @Override
  public void onActivate(EventTreeParser treeParser) {
    PulpHero.currentSaveSlot.win(PulpHero.context.explorationScene.simulation, GameProgressState.Finished);
    setStatus(EventNodeParserStatus.Success);

    // Starts true, so an empty party also counts as women-only; the first non-female member clears
    // it and stops the scan.
    boolean womanOnly = true;
    for (Entity entity : Queries.exploration.getPlayer().party.getMembers()) {
      if (entity.gender != EntityGender.Female) {
        womanOnly = false;
        break;
      }
    }
    if (womanOnly)
      PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.FinishAdventure03WomenOnly, 1);
  }

  @Override
  public void onDeactivate(EventTreeParser treeParser) {
  }

  @Override
  public Actor getNodeUI(EventTreeParser treeParser) {
    // No UI. This is a simple marker.
    return null;
  }

}
