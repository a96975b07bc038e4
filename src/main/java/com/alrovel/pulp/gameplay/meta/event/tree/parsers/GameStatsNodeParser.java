/*
 * Applies the node's stat type and amount to the current save slot on activation, then completes
 * at once with Success and no UI. The WomenOnly filter applies the change only if every party
 * member is female.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.event.tree.GameStatsNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityGender;
import com.alrovel.pulp.gameplay.queries.Queries;

public class GameStatsNodeParser extends EventNodeParser<GameStatsNode> {

  @Override
  public void onActivate(EventTreeParser treeParser) {
    if (node.filter == GameStatsNode.FilterType.None)
      PulpHero.currentSaveSlot.adjustGameStat(node.type, node.amount);
    else if (node.filter == GameStatsNode.FilterType.WomenOnly) {
      // Stays true for an empty party, so the stat still changes.
      boolean womanOnly = true;
      for (Entity member : Queries.exploration.getPlayer().party.getMembers()) {
        if (member.gender != EntityGender.Female) {
          womanOnly = false;
        }
      }
      if (womanOnly)
        PulpHero.currentSaveSlot.adjustGameStat(node.type, node.amount);
    }
    // Reached for every filter value, so even one that changes no stat still lets the tree
    // advance.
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
