/*
 * Preview for an EncounterNode. Outside editor mode, onActivate signals a GameProgressEvent that
 * moves from exploration into combat, filled from the node's generator names and formation id and
 * the tree parser's event seed. In editor mode it does nothing. Either way getNodeUI shows an
 * "Encounter!" label with a Continue button that sets Success.
 */
package com.alrovel.pulp.editor.event.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.progress.events.GameProgressEvent;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;

public class PreviewEncounterNodeParser extends EventNodeParser<EncounterNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        // In editor mode no event is signalled, so the preview never starts combat.
        if(PulpHero.isInEditorMode) return;

        PulpHero.events.signal(event -> {
            event.currentState = GameProgressState.Exploration;
            event.type = ChangeLevelEvent.Type.EnterCombat;

            event.generatorName = node.generatorName;
            // With useCoreGenerator false, the core generator name falls back to the node's
            // generatorName; for example generatorName "forest" and useCoreGenerator false give
            // "forest" for both fields.
            event.coreGeneratorName = node.useCoreGenerator ? node.coreGeneratorName : node.generatorName;
            event.formationId = node.formationId;

            // Taking the seed from the tree parser ties the encounter to that parser's seed rather
            // than a fresh random value.
            event.seed = treeParser.getEventSeed();
        }, GameProgressEvent.class, EventHandler.SignalMode.DEFERRED);
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        VisTable table = new VisTable();

        VisLabel introText = new VisLabel("Encounter!");
        introText.setWrap(true);
        table.add(introText).pad(4, 4, 4, 4).padBottom(20).expandX().fillX().row();

        TextButton textButton = GameUIStyles.createEventProgressButton(EventChoiceButton.EventChoiceIcon.Continue);
        textButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Success is set on click regardless of whether an encounter event was signalled.
                setStatus(EventNodeParserStatus.Success);
            }

        });

        table.add(textButton).left().pad(4, 4, 4, 4).expandX().fillX().row();

        return table;
    }

}
