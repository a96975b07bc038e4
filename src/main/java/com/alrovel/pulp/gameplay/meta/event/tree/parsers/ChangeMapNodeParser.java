/*
 * Switches the game to the map of another adventure. It looks up the adventure by the node's id,
 * records the adventure and the event seed in the current save slot, and signals a deferred
 * ChangeMap progress event. The node reports success immediately, without waiting for the map
 * change.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.events.GameProgressEvent;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeMapNode;

public class ChangeMapNodeParser extends EventNodeParser<ChangeMapNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        // The lambda fills the deferred GameProgressEvent. The save slot writes and the clearing
        // of PulpHero.adventureId happen inside it, alongside filling in the event.
        PulpHero.events.signal((event) -> {
            AdventureConfiguration adventure = PulpHero.adventures.getAdventureById(node.adventureId);
            GameSaveSlot saveSlot = PulpHero.currentSaveSlot;
            saveSlot.storeExplorationAdventureId(adventure.id);
            saveSlot.storeExplorationSeed(treeParser.getEventSeed());
            PulpHero.adventureId = null;
            event.currentState = PulpHero.progress.getCurrentState();
            event.type = ChangeLevelEvent.Type.ChangeMap;
            event.generatorName = adventure.mapGeneratorId;
            // The same event seed goes into the save slot and the event, so the map generator gets
            // that seed in both places.
            event.seed = treeParser.getEventSeed();
            event.startType = node.startType;
        }, GameProgressEvent.class, EventHandler.SignalMode.DEFERRED);
        // Success is set right after the signal is queued, not when the change completes.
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
