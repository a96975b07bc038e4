/*
 * Plugs the editor into the shared event tree parser. setupParsers registers one preview parser
 * for each of twelve node classes, together with a supplier whose getters give those parsers the
 * editor's timeline, party, player and random source. insertUI sends each node actor the parsers
 * produce to the editor's preview panel. The supplier getters read EventEditor's static fields on
 * every call, so that editor state must exist before parsing starts.
 */
package com.alrovel.pulp.editor.event;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.random.XoRoShiRo128Plus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.pulp.editor.event.parsers.PreviewChangeEventSceneNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewChangeMapNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewConditionalFanNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewEncounterNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewFinishAdvanetureNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewMerchantNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewPScriptNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewRandomFanNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewRecruiterNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewSelectCharacterNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewSelectRandomCharacterNodeParser;
import com.alrovel.pulp.editor.event.parsers.PreviewStepNodeParser;
import com.alrovel.pulp.gameplay.TimeLine;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeEventSceneNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeMapNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ConditionalFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.FinishAdventureNode;
import com.alrovel.pulp.gameplay.meta.event.tree.MerchantNode;
import com.alrovel.pulp.gameplay.meta.event.tree.PScriptNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RandomFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RecruiterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.SelectCharacterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.SelectRandomCharacterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.StepNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;

import java.util.UUID;

public class EditorEventTreeParser extends EventTreeParser {
    @Override
    protected void setupParsers() {
        // Every setup run builds a new supplier and so a new random seed.
        setParserSupplier(new EditorEventNodeSupplier());
        addParser(StepNode.class, new PreviewStepNodeParser());
        addParser(EncounterNode.class, new PreviewEncounterNodeParser());
        addParser(RandomFanNode.class, new PreviewRandomFanNodeParser());
        addParser(PScriptNode.class, new PreviewPScriptNodeParser());
        addParser(MerchantNode.class, new PreviewMerchantNodeParser());
        addParser(ChangeEventSceneNode.class, new PreviewChangeEventSceneNodeParser());
        addParser(RecruiterNode.class, new PreviewRecruiterNodeParser());
        addParser(SelectRandomCharacterNode.class, new PreviewSelectRandomCharacterNodeParser());
        addParser(SelectCharacterNode.class, new PreviewSelectCharacterNodeParser());
        addParser(ConditionalFanNode.class, new PreviewConditionalFanNodeParser());
        addParser(ChangeMapNode.class, new PreviewChangeMapNodeParser());
        addParser(FinishAdventureNode.class, new PreviewFinishAdvanetureNodeParser());
    }

    @Override
    public void insertUI(Actor node) {
        // Node actors go to the editor's preview panel through this hook instead of the game UI.
        EventEditor.ui.insertEventNodePreview(node);
    }

    public static class EditorEventNodeSupplier implements EventNodeParser.EventNodeParserSupplier {

        private final XoRoShiRo128Plus rng;
        private final RandomNumbers random;

        /**
         * Seeds the generator with the low and high 64-bit halves of a random UUID, so each
         * supplier starts a different sequence. Only the RandomNumbers wrapper around that
         * generator is handed out.
         */
        EditorEventNodeSupplier() {
            UUID uuid = UUID.randomUUID();
            rng = new XoRoShiRo128Plus(uuid.getLeastSignificantBits(), uuid.getMostSignificantBits());
            random = new RandomNumbers(rng);
        }

        @Override
        public TimeLine getTimeLine() {
            // The timeline is not cached here: each call reads EventEditor.ui again, so a replaced
            // UI is picked up on the next call.
            return EventEditor.ui.timeLine;
        }

        @Override
        public Party getParty() {
            // The party is read through the current editor player, so it follows any change to
            // EventEditor.player.
            return EventEditor.player.party;
        }

        @Override
        public ExplorationPlayer getPlayer() {
            return EventEditor.player;
        }

        @Override
        public RandomNumbers random() {
            // The same instance is returned on every call, so all parsers using this supplier draw
            // from one shared sequence.
            return random;
        }
    }

}
