/*
 * Drives the pre-combat placement step, where the player's party members are put on drop-zone
 * tiles one at a time. Mouse moves, mouse clicks and key presses go to the placement questions
 * registered in the constructor. nextUnit, previousUnit and selectEntity cycle the one entity
 * being placed, which is tracked by currentUnitIndex and currentEntity. Each member's state
 * records its placement status: Unassigned or UnassignedKO while waiting, Assigning or AssigningKO
 * while being placed, and the KO flavour is kept across each switch. activate must run first,
 * since it loads the party that every other method reads, and deactivate hands the first Alive
 * member to the party.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.drop.DropEntityAtPositionQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.drop.NextDropUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.drop.PreviousDropUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.drop.UpdateCurrentDropEntityPositionQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;
import com.alrovel.pulp.gameplay.ui.context.ContextWindowTextData;

public class DropZoneNode extends GameEventNode {
    /**
     * Index into the party's member array of the member picked last. It wraps around in both
     * directions, and deactivate sets it back to 0 so the next activation starts with the first
     * member.
     */
    private int currentUnitIndex = 0;
    private Party party;
    /**
     * This is also the entity whose state selectEntity reverts when another member is picked.
     */
    private Entity currentEntity; // if non-null, the entity that is being dropped

    public DropZoneNode() {
        addChildToEventType(new UpdateCurrentDropEntityPositionQuestion(), MouseMoveEvent.class);
        addChildToEventType(new DropEntityAtPositionQuestion(), MouseDownEvent.class);
        addChildToEventType(new NextDropUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new PreviousDropUnitQuestion(), KeyDownEvent.class);
    }

    /**
     * This function will go through the party members, and check if all of them are
     * assigned a tile where they will be dropped. if there is no more units left, simply
     * return false.
     */
    public boolean unassignedUnitsLeft() {
        // The member currently being placed is in Assigning or AssigningKO and does not count
        // here, so if only that member is left, nextUnit and previousUnit both do nothing.
        for (Entity e : party.getMembers()) {
            if (e.state == Entity.EntityState.Unassigned ||
                e.state == Entity.EntityState.UnassignedKO) {
                return true;
            }
        }
        return false;
    }

    /**
     * Steps forward from currentUnitIndex, wrapping past the end, to the next member still waiting
     * and selects it. The unassignedUnitsLeft check guarantees the loop finds one. For example,
     * with four members and the index at 3, the index becomes 4, which equals size, so it wraps to
     * 0.
     */
    public void nextUnit() {
        if (unassignedUnitsLeft()) {
            boolean foundUnit = false;
            while (!foundUnit) {
                currentUnitIndex++;
                if (currentUnitIndex == party.getMembers().size) {
                    currentUnitIndex = 0;
                }
                Entity e = party.getMembers().get(currentUnitIndex);
                if (e.state == Entity.EntityState.Unassigned ||
                    e.state == Entity.EntityState.UnassignedKO) {
                    selectEntity(e);
                    foundUnit = true;
                }
            }
        }
    }

    /**
     * Mirror of nextUnit that walks backwards. From index 0 it goes to -1 and wraps to size - 1,
     * which is 3 for four members.
     */
    public void previousUnit() {
        if (unassignedUnitsLeft()) {
            boolean foundUnit = false;
            while (!foundUnit) {
                currentUnitIndex--;
                if (currentUnitIndex == -1) {
                    currentUnitIndex = party.getMembers().size - 1;
                }
                Entity e = party.getMembers().get(currentUnitIndex);
                if (e.state == Entity.EntityState.Unassigned ||
                        e.state == Entity.EntityState.UnassignedKO) {
                    selectEntity(e);
                    foundUnit = true;
                }
            }
        }
    }

    private void selectEntity(Entity e) {
        GameScene gs = Queries.getTacticalSimulation().getGameScene();
        // If the previously chosen member is still mid-placement, it goes back to waiting with its
        // KO flavour kept, its animation off and its tint cleared, so at most one member is in an
        // Assigning state.
        if (currentEntity != null &&
           (currentEntity.state == Entity.EntityState.Assigning ||
                   currentEntity.state == Entity.EntityState.AssigningKO)) {
            currentEntity.state = currentEntity.state == Entity.EntityState.Assigning ? Entity.EntityState.Unassigned : Entity.EntityState.UnassignedKO;
            currentEntity.setUnitAnimationEnabled(false);
            currentEntity.getUnitAnimation().setColor(ColorChannel.Tint, Color.CLEAR);
        }
        currentEntity = e;
        // A green tint at 0.4 alpha marks the member being placed.
        currentEntity.getUnitAnimation().setColor(ColorChannel.Tint, 0, 1.0f, 0, 0.4f);
        // Unassigned becomes Assigning, and any other state, including UnassignedKO, becomes
        // AssigningKO.
        currentEntity.state = currentEntity.state == Entity.EntityState.Unassigned ? Entity.EntityState.Assigning : Entity.EntityState.AssigningKO;
        // Places the member at the tile the scene last recorded, so it is shown on the map before
        // any mouse move arrives.
        currentEntity.setTilePosition(gs.lastTileX, gs.lastTileY);
        if (currentEntity.state == Entity.EntityState.AssigningKO) {
            // KO members get the KOIdle animation, with the view taken from their direction
            // ordinal.
            currentEntity.getUnitAnimation().changeAnimation(UnitAnimationName.KOIdle, UnitAnimationView.byOrdinal(currentEntity.direction), true);
        }

        ((EncounterUI) PulpHero.context.scene.gameUI).refreshEntityHUD(currentEntity, true);
        // Highlights, UI text entity and context window are refreshed after the swap so the HUD
        // and prompt follow the new member.
        refreshTileHighlights();
        GameUITextProcessor.setEntity(currentEntity);
        gs.gameUI.setContextWindow(new ContextWindowTextData("Combat_PlaceCharacter"));
    }

    public Entity getCurrentlyAssigningEntity() { return currentEntity; }

    /**
     * Clears highlight layer 0 and marks every tile of the simulation's drop zone with a DropZone
     * highlight. deactivate also clears layer 0, which removes these highlights.
     */
    public void refreshTileHighlights() {
        GameScene gs = Queries.getTacticalSimulation().getGameScene();
        gs.gameUI.clearHighlightedTilesLayer(0);
        Array<IntVector2> dropzone = Queries.simulation.getDropZone();
        for (IntVector2 value : dropzone) {
            gs.gameUI.addHighlightedTile(value.x, value.y, HighlightTileType.DropZone);
        }
    }

    @Override
    public void activate(GameEventNode previous) {
        // The party is loaded here, and nextUnit, previousUnit and unassignedUnitsLeft rely on it.
        party = Queries.simulation.getHumanParty();
        party.resetPartyState();
        // Selects the member at currentUnitIndex, which is 0 after any deactivate.
        selectEntity(party.getMembers().get(currentUnitIndex));
        // Sight is rebuilt from the drop-zone tiles so the enemy list below matches what the party
        // can see from where it may be placed.
        Queries.getTacticalSimulation().sightManager.forceRebuildDropZoneSight(party, Queries.simulation.getDropZone());

        // highlight the locations of the enemies in sight
        Array<Entity> enemies = Queries.getTacticalSimulation().sightManager.getPartySight(party);
        for (Entity e : enemies) {
            // Entities of type 0 in the sight list get no EnemyTarget highlight.
            if (e.type == 0) continue;
            Queries.getTacticalSimulation().getGameScene().gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, e);
        }
        GameData.gameUI.showCodexNotification(CodexType.CombatSummary);
    }

    @Override
    public void deactivate(GameEventNode next) {
        GameScene gs = Queries.getTacticalSimulation().getGameScene();
        gs.gameUI.clearHighlightedTilesLayer(0);
        party = Queries.simulation.getHumanParty();
        // The party's current entity becomes the first member in array order whose state is Alive.
        // If no member is Alive, party.currentEntity keeps its previous value.
        for (int x = 0; x < party.getMembers().size; x++) {
            Entity member = party.getMembers().get(x);
            if (member.state == Entity.EntityState.Alive) {
                party.currentEntity = member;
                break; // we only need to find the first unit that is alive.
            }
        }
        currentUnitIndex = 0;
        gs.gameUI.clearContextWindow();
    }
}
