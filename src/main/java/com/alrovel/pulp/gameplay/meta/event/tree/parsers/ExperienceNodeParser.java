package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.units.UnitFormation;
import com.alrovel.pulp.gameplay.data.ExperienceDrops;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.event.tree.ExperienceNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.character.CharacterQuoteActor;
import com.alrovel.pulp.graphics.Graphics;

/**
 * All work happens in getNodeUI. It applies XP, sets Success and returns no UI, so each activation
 * grants XP again.
 */
public class ExperienceNodeParser extends EventNodeParser<ExperienceNode> {

  @Override
  public void onActivate(EventTreeParser treeParser) {}

  @Override
  public void onDeactivate(EventTreeParser treeParser) {}

  @Override
  public Actor getNodeUI(EventTreeParser treeParser) {

    Party party = Queries.exploration.getPlayer().party;
    Array<Entity> leveledUp = new Array<Entity>(4);

    if (node.type == ExperienceNode.ExperienceType.Party) {
      // This means it's a constant XP gain across all party members.
      ExperienceDrops.ExperienceDrop drop = null;
      if (node.partyXP != null)
        drop = PulpHero.experienceDrops.getExperienceDropById(node.partyXP);

      // Applying experience to the party...
      for (int i = 0; i < party.getMembers().size; i++) {
        Entity entity = party.getMembers().get(i);
        // KO and dead members get nothing.
        if (entity.state == Entity.EntityState.KO || entity.state == Entity.EntityState.Dead)
          continue;

        int xpAmount;
        // With a drop, XP is Intelligence × intelligenceFactor (5 × 3 = 15). Otherwise every
        // member gets the flat xpAmount.
        if (drop != null)
          xpAmount = entity.getAttribute(Entity.EntityAttribute.Intelligence) * drop.intelligenceFactor;
        else
          xpAmount = node.xpAmount;
        // members at level 6 gain no experience
        if (entity.level != Entity.MAX_LEVEL) {
          if (Queries.exploration.processExperienceGain(entity, xpAmount))
            leveledUp.add(entity);

          PulpHero.context.explorationScene.explorationUI.showXPUpIndicator(entity);
        }
      }
    } else if (node.type == ExperienceNode.ExperienceType.Variable) {
      // Applying experience to a variable entity
      String[] variables = node.getVariableNames();
      ExperienceDrops.ExperienceDrop drop = null;
      if (node.variableXP != null)
        drop = PulpHero.experienceDrops.getExperienceDropById(node.variableXP);

      // Unlike the party branch, variable entities get XP whatever their state or level.
      for (int i = 0; i < variables.length; i++) {
        // Variables that are unset, or whose name is not stored, are skipped.
        Entity entity = treeParser.getGlobalVariable(variables[i], Entity.class);
        if (entity == null) continue;

        int xpAmount;
        if (drop != null)
          xpAmount = entity.getAttribute(Entity.EntityAttribute.Intelligence) * drop.intelligenceFactor;
        else
          xpAmount = node.xpAmount;

        if (Queries.exploration.processExperienceGain(entity, xpAmount))
          leveledUp.add(entity);
        PulpHero.context.explorationScene.explorationUI.showXPUpIndicator(entity);
      }
    } else if (node.type == ExperienceNode.ExperienceType.InheritFromBattle) {
      // here, we get the data from the previous battle and apply it accordingly.
      String lastFormationId = treeParser.getGlobalVariable("lastBattleFormation", String.class);
      // Expects lastBattleFormation, which skipNode stores when it passes an encounter.
      UnitFormation formation = PulpHero.enemyFormations.getFormation(lastFormationId);

      for (int i = 0; i < party.getMembers().size; i++) {
        Entity entity = party.getMembers().get(i);
        if (entity.state == Entity.EntityState.KO || entity.state == Entity.EntityState.Dead)
          continue;

        // Gaining experience and checking for level up.
        int xpGain = formation.units.size * entity.getAttribute(Entity.EntityAttribute.Intelligence);
        if (Queries.exploration.processExperienceGain(entity, xpGain))
          leveledUp.add(entity);

        // Showing a particle animation of the XP gain.
        PulpHero.context.explorationScene.explorationUI.showXPUpIndicator(entity);

        if (entity.level != Entity.MAX_LEVEL) {
        }
      }
    } else if (node.type == ExperienceNode.ExperienceType.VariableAndParty) {

      // We handle the variable entities first and the party later on, while taking note of who should be excluded from party xp.
      String[] variables = node.getVariableNames();
      Array<Entity> variableXPEntities = new Array<Entity>();
      ExperienceDrops.ExperienceDrop variableDrop = null;
      if (node.variableXP != null)
        variableDrop = PulpHero.experienceDrops.getExperienceDropById(node.variableXP);

      for (int i = 0; i < variables.length; i++) {
        Entity entity = treeParser.getGlobalVariable(variables[i], Entity.class);
        if (entity == null) continue;

        // Calculating experience gain
        int xpAmount;
        if (variableDrop != null)
          xpAmount = entity.getAttribute(Entity.EntityAttribute.Intelligence) * variableDrop.intelligenceFactor;
        else
          xpAmount = node.xpAmount;

        // Gaining experience and checking for level up.
        if (Queries.exploration.processExperienceGain(entity, xpAmount))
          leveledUp.add(entity);

        // Showing a particle animation of the XP gain.
        PulpHero.context.explorationScene.explorationUI.showXPUpIndicator(entity);

        if (entity.level != Entity.MAX_LEVEL) {
        }

        // Adding this entity to the list of excluded entities from party XP gain.
        int memberIndex = party.getMembers().indexOf(entity, true);
        // Entities that got variable XP are left out of the party share, so no one is paid twice.
        variableXPEntities.add(entity);
      }

      // Here, we handle the party XP
      ExperienceDrops.ExperienceDrop partyDrop = null;
      if (node.partyXP != null)
        partyDrop = PulpHero.experienceDrops.getExperienceDropById(node.partyXP);

      for (int i = 0; i < party.getMembers().size; i++) {
        Entity entity = party.getMembers().get(i);
        if (entity.state == Entity.EntityState.KO || entity.state == Entity.EntityState.Dead)
          continue;
        // The check compares by identity.
        if (variableXPEntities.contains(entity, true))
          continue;

        // Calculating experience gain.
        int xpAmount;
        if (partyDrop != null)
          xpAmount = entity.getAttribute(Entity.EntityAttribute.Intelligence) * partyDrop.intelligenceFactor;
        else
          xpAmount = node.xpAmount;

        // Gaining experience and checking for level up.
        if (Queries.exploration.processExperienceGain(entity, xpAmount))
          leveledUp.add(entity);

        // Showing a particle animation of the XP gain.
        PulpHero.context.explorationScene.explorationUI.showXPUpIndicator(entity);

        if (entity.level != Entity.MAX_LEVEL) {
        }
      }
    }

    // Pulling up character quote UI, telling the player that one of the party members leveled up.
    if (leveledUp.size > 0) {
      // volatileRandom picks the quoted member, so this choice draws nothing from the event's
      // seeded random.
      Entity quoteEntity = PulpHero.volatileRandom.nextInArray(leveledUp);
      CharacterQuoteActor.getInstance().show(
          Graphics.assets.uiStage, quoteEntity, CharacterQuoteActor.CharacterQuoteType.LevelUp);
      PulpHero.sounds.getSound("ui","LevelUp").play();
    }

    // Plays even when no one gained XP.
    PulpHero.sounds.getSound("ui", "GainXP").play();
    setStatus(EventNodeParserStatus.Success);
    return null;
  }
}
