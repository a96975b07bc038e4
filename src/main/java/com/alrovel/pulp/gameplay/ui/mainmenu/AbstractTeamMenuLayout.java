/*
 * Base for the team-selection screens: a grid of 16 TeamRosterActors filled from the
 * player-character entity list, and a party row of up to four actors that mirrors formation.
 * setupLayout(prefix) builds the roster and finds the party widgets; show() copies the given
 * formation, marks slots beyond the adventure's unit count unavailable, refreshes the actors
 * against sharedSaveSlot, selects a character and fades in. Roster and party actors call back
 * through Listener to select, recruit or dismiss, which update formation and redraw the party. The
 * highlighted entity is also handed to GameUITextProcessor.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.data.EntityList;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.JournalPanel;
import com.alrovel.pulp.i18n.I18NGroup;

/** Displays some user entities and a party */
abstract class AbstractTeamMenuLayout extends AbstractMenuLayout {

  /**
   * Info of @adventure which is being chosen for. @formation is a mutable copy used in this menu.
   */
  protected AdventureConfiguration adventure;
  /**
   * The order of formation is the order in which refreshParty lays out the party actors.
   */
  protected final Array<String> formation = new Array<>();

  /**
   * A fixed count of 16 slots: entities past the 16th are not shown, and slots past the end of the
   * list are given a null id.
   */
  private final TeamRosterActor[] rosterActors = new TeamRosterActor[16];
  private final Image[] partySlotAvailable = new Image[4];
  private final TeamRosterActor[] partyActors = new TeamRosterActor[4];

  private Label partySizeLabel;
  private Table partyTable;

  /** Whether units can be moved into and out of the party */
  private final boolean allowModifyParty;
  /** Whether locked characters can be selected in the roster */
  private final boolean allowSelectLockedChars;

  /** Entity of the highlighted roster actor */
  protected Entity entity;

  AbstractTeamMenuLayout(boolean allowModifyParty, boolean allowSelectLockedChars) {
    this.allowModifyParty = allowModifyParty;
    this.allowSelectLockedChars = allowSelectLockedChars;
  }

  protected void setupLayout(StageLayout layout, JournalPanel journalPanel, String prefix) {
    super.setupLayout(layout, journalPanel);

    window(prefix + "WindowGroup");
    shadow(prefix + "WindowShadow");
    Table roster = layout.get(prefix + "Roster", Table.class);
    setupTeamRoster(roster);

    partyTable = layout.get(prefix + "Party", Table.class);
    partySizeLabel = layout.get(prefix + "PartySizeLabel", Label.class);
    for (int i = 0; i < 4; i++) {
      partySlotAvailable[i] = layout.get(prefix + "PartySlotBg" + i, Image.class);
    }
  }

  @Override
  protected void onBackButton(Runnable runnable) {
    fadeOut(mainWindowGroup, runnable);
  }

  /**
   * Prepare the team roster and available party slots for the adventure.
   *
   * @param formation Formation to start with, or {@code null} to start with an empty formation
   * @param selectedCharId To focus the current selection
   */
  protected void show(String adventureId, Array<String> formation, String selectedCharId) {
    super.show();

    adventure = PulpHero.adventures.getAdventureById(adventureId);

    if (formation != null) {
      // Copying before clearing matters when the caller passes this.formation itself, because
      // clearing would otherwise empty the source before addAll.
      formation = new Array<>(formation);
      this.formation.clear();
      this.formation.addAll(formation);
    } else {
      this.formation.clear();
    }

    for (int i = 0; i < 4; i++) {
      // Slots with an index below the unit count are available: with 2 units, slots 0 and 1 are
      // available and slots 2 and 3 are not.
      Drawable drawable =
          (i < adventure.info.units)
              ? skin.getDrawable("team_select_party_slot_available")
              : skin.getDrawable("team_select_party_slot_unavailable");
      partySlotAvailable[i].setDrawable(drawable);
    }

    // The roster must be bound to entities before the loop below marks team membership and
    // refreshes it.
    fillTeamRoster();

    for (TeamRosterActor roster : rosterActors) {
      roster.setIsInTeam(this.formation);
      roster.refresh(sharedSaveSlot);
    }

    // New party actors are created on every show, replacing the ones from the previous show.
    setupPartyActors();
    refreshParty();
    // Selection runs last, after the roster has been refreshed against the save slot.
    select(selectedCharId);

    fadeIn(mainWindowGroup);
  }


  private void setupTeamRoster(Table root) {
    root.top().left();
    for (int i = 0; i < rosterActors.length; i++) {
      rosterActors[i] = new TeamRosterActor(allowSelectLockedChars, allowModifyParty, skin, new TeamRosterActor.Listener() {
        @Override public void select(String characterId) {
          AbstractTeamMenuLayout.this.select(characterId);
        }
        @Override public void recruitHighlighted() {
          AbstractTeamMenuLayout.this.recruitHighlighted();
        }
        @Override public void dismissHighlighted() {
          AbstractTeamMenuLayout.this.dismissHighlighted();
        }
      });
      root.add(rosterActors[i]).padRight(16).padBottom(11);
      // A row ends after every fourth actor, so the 16 actors form 4 rows of 4.
      if (i % 4 == 3) root.row();
    }
  }

  private void fillTeamRoster() {
    EntityList entities =
        PulpHero.entities.getEntitiesOfList(EntityList.EntityListType.PlayerCharacters);
    for (int i = 0; i < rosterActors.length; i++) {
      String entityId = null;
      if (i < entities.entities.size) entityId = entities.entities.get(i).entityId;
      rosterActors[i].setToEntity(sharedSaveSlot, entityId);
    }
  }

  private void setupPartyActors() {
    partyTable.top().left();
    for (int i = 0; i < partyActors.length; i++) {
      // Party actors allow selecting locked characters and can always be dismissed. Their listener
      // forwards only select and dismiss, and they stay hidden until refreshParty shows them.
      partyActors[i] = new TeamRosterActor(true, allowModifyParty, skin, new TeamRosterActor.Listener() {
        @Override public void select(String characterId) {
          AbstractTeamMenuLayout.this.select(characterId);
        }
        @Override public void dismissHighlighted() {
          AbstractTeamMenuLayout.this.dismissHighlighted();
        }
      });
      partyActors[i].canDismiss = true;
      partyActors[i].setVisible(false);
    }
  }

  /**
   * Selects the roster actor of the given character, or the first selectable one if the character
   * is null or not found
   */
  private void select(String characterId) {
    // Only selectable actors count. A null id picks the first of them at once; otherwise the scan
    // looks for a match and keeps the first selectable actor as a fallback. With locked characters
    // disallowed and actors [locked, "a", "b"], asking for "b" selects "b" and asking for "z"
    // selects "a".
    TeamRosterActor first = null;
    for (TeamRosterActor roster : rosterActors) {
      if (allowSelectLockedChars || roster.isUnlocked()) {
        if (characterId == null) {
          select(roster);
          return;
        } else if (roster.isCharacterId(characterId)) {
          select(roster);
          return;
        } else if (first == null) {
          first = roster;
        }
      }
    }
    // you get here if the characterId did not match
    select(first);
  }

  protected void select(TeamRosterActor actor) {
    for (TeamRosterActor roster : rosterActors) {
      // This leaves exactly one actor highlighted; refresh is passed null here, unlike in show.
      roster.isHighlighted = (roster == actor);
      roster.refresh(null);
    }

    this.entity = actor.getEntity();
    // The chosen entity is handed to the text processor for the localized texts that follow.
    GameUITextProcessor.setEntity(this.entity);
  }

  public String getSelectedCharacterId() {
    return entity != null ? entity.getEntityId() : null;
  }

  protected TeamRosterActor getHighlighted() {
    for (TeamRosterActor roster : rosterActors) {
      if (roster.isHighlighted) return roster;
    }
    return null;
  }

  void recruitHighlighted() {
    if (!allowModifyParty) return;
    for (TeamRosterActor roster : rosterActors) {
      // Only the first highlighted actor is considered, and the loop stops there even if nothing
      // changed. Recruiting needs the character to be outside the formation and the formation to
      // be below the unit count: with 3 units and 3 members it does nothing.
      if (roster.isHighlighted && roster.canRecruit()) {
        String characterId = roster.getCharacterId();
        if (!formation.contains(characterId, false)) {
          if (formation.size < adventure.info.units) {
            roster.setIsInTeam(true);
            roster.refresh(null);

            formation.add(characterId);
            refreshParty();

            roster.showQuote();
          }
        }
        break;
      }
    }
  }

  void dismissHighlighted() {
    if (!allowModifyParty) return;
    for (TeamRosterActor roster : rosterActors) {
      if (roster.isHighlighted) {
        String characterId = roster.getCharacterId();
        // This always acts on the highlighted roster actor, including when the dismiss comes from
        // a party actor's listener.
        if (formation.contains(characterId, false)) {
          roster.setIsInTeam(false);
          roster.refresh(null);

          formation.removeValue(characterId, false);
          refreshParty();
        }
        break;
      }
    }
  }



  private void refreshParty() {
    // Slots 0 and 1 hold the party size and the unit limit before localizing, e.g. 2 and 3.
    GameUITextProcessor.setGlobalValue(0, formation.size);
    GameUITextProcessor.setGlobalValue(1, adventure.info.units);
    partySizeLabel.setText(I18NGroup.GameUI.localize("TeamSelect_Party_Size"));

    // The party row is rebuilt in formation order, and the unused actors are hidden.
    partyTable.clearChildren();
    for (int i = 0; i < formation.size; i++) {
      partyActors[i].setToEntity(sharedSaveSlot, formation.get(i));
      partyActors[i].refresh(sharedSaveSlot);
      partyActors[i].setVisible(true);
      partyTable.add(partyActors[i]).padRight(16);
    }
    for (int i = formation.size; i < 4; i++) {
      partyActors[i].setVisible(false);
    }
  }
}
