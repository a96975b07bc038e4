/*
 * Sets up the event-tree parser for live gameplay: each event tree node class is paired with the
 * parser that reads it, and the parsers get game state through a supplier. Event UI is placed into
 * the exploration scene's event window, and when a tree finishes a survey opens if analytics
 * submission is on. The supplier looks up the timeline, party, player and random source on each
 * call instead of storing them, so parsers always act on the exploration scene current at that
 * moment.
 */
package com.alrovel.pulp.gameplay.meta.event.debug;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.TimeLine;
import com.alrovel.pulp.gameplay.analytics.Robolytics;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.event.tree.CameraFocusNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeEventSceneNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeMapNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ConditionalFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ExperienceNode;
import com.alrovel.pulp.gameplay.meta.event.tree.FinishAdventureNode;
import com.alrovel.pulp.gameplay.meta.event.tree.GameStatsNode;
import com.alrovel.pulp.gameplay.meta.event.tree.LootNode;
import com.alrovel.pulp.gameplay.meta.event.tree.MerchantNode;
import com.alrovel.pulp.gameplay.meta.event.tree.OutOfFuelChoiceNode;
import com.alrovel.pulp.gameplay.meta.event.tree.PScriptNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RandomFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RecruiterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.SelectCharacterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.SelectRandomCharacterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.StepNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.CameraFocusNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.ChangeEventSceneNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.ChangeMapNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.ConditionalFanNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EncounterNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.ExperienceNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.FinishAdventureNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.GameStatsNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.LootNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.MerchantNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.OutOfFuelChoiceNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.PScriptNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.RandomFanNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.RecruiterNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.SelectCharacterNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.SelectRandomCharacterNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.StepNodeParser;
import com.alrovel.pulp.gameplay.queries.Queries;

public class GameEventTreeParser extends EventTreeParser
{
    public GameEventTreeParser()
    {
        // At the end of an event tree the event survey opens when --enable-survey is on.
        setFinishedListener(this::onEventFinished);
    }

    /**
     * The supplier is set before any parser is added. A new node type needs its own line here
     * pairing its class with its parser.
     */
    @Override
    protected void setupParsers()
    {
        setParserSupplier(new GameEventNodeSupplier());
        addParser(StepNode.class, new StepNodeParser());
        addParser(EncounterNode.class, new EncounterNodeParser());
        addParser(RandomFanNode.class, new RandomFanNodeParser());
        addParser(PScriptNode.class, new PScriptNodeParser());
        addParser(MerchantNode.class, new MerchantNodeParser());
        addParser(ChangeEventSceneNode.class, new ChangeEventSceneNodeParser());
        addParser(LootNode.class, new LootNodeParser());
        addParser(ExperienceNode.class, new ExperienceNodeParser());
        addParser(RecruiterNode.class, new RecruiterNodeParser());
        addParser(SelectRandomCharacterNode.class, new SelectRandomCharacterNodeParser());
        addParser(SelectCharacterNode.class, new SelectCharacterNodeParser());
        addParser(ConditionalFanNode.class, new ConditionalFanNodeParser());
        addParser(CameraFocusNode.class, new CameraFocusNodeParser());
        addParser(ChangeMapNode.class, new ChangeMapNodeParser());
        addParser(FinishAdventureNode.class, new FinishAdventureNodeParser());
        addParser(GameStatsNode.class, new GameStatsNodeParser());
        addParser(OutOfFuelChoiceNode.class, new OutOfFuelChoiceNodeParser());
    }

    /**
     * Needs a current exploration scene with its UI at call time, since the actor goes straight
     * into that scene's event window.
     */
    @Override
    public void insertUI(Actor actor)
    {
        PulpHero.context.explorationScene.explorationUI.setEventWindowContent(actor);
    }

    /**
     * Robolytics.submitData alone decides whether the survey appears; when it is false, finishing
     * an event does nothing here.
     */
    private void onEventFinished()
    {
        if (Robolytics.submitData)
            PulpHero.context.explorationScene.explorationUI.showSurvey();
    }

    public static class GameEventNodeSupplier implements EventNodeParser.EventNodeParserSupplier
    {
        @Override
        public TimeLine getTimeLine() {return Queries.getExplorationSimulation().getTimeLine();}

        @Override
        public Party getParty() {return Queries.exploration.getPlayer().party;}

        @Override
        public ExplorationPlayer getPlayer()
        {
            return Queries.exploration.getPlayer();
        }

        @Override
        public RandomNumbers random() {return PulpHero.context.explorationScene.random;}
    }
}
