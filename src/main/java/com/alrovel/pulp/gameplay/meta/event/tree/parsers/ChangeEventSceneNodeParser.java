package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.event.Observer;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.scene.events.EventSceneEvent;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeEventSceneNode;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ChangeEventSceneNodeParser extends EventNodeParser<ChangeEventSceneNode> {

    /**
     * Reacts only to LoadNextReady; every other event type falls through the switch untouched.
     */
    private final Observer<EventSceneEvent> eventSceneObserver = (event) -> {
        switch (event.type) {
            case LoadNextReady:
                // With a null or empty script name there is nothing to run, so the node finishes
                // right away.
                if (node.scriptName == null || node.scriptName.isEmpty()) {
                    finish();
                    break;
                }

                String script = node.getScript();
                PulpHeroSceneType.forType(PulpHeroSceneType.Event, (context) -> {
                    // The script is parsed into a command sequence, with finish appended to it.
                    // Success is therefore set only after the script's commands have run on the
                    // tactical simulation.
                    SequenceCommand scriptCommand = Queries.getTacticalSimulation().pScriptParser.parse(null, script);
                    scriptCommand.addCommand(new RunnableCommand(this::finish));
                    Queries.getTacticalSimulation().enqueueCommand(scriptCommand);
                });
                break;
        }
    };

    /**
     * Fades the event scene back in through the exploration UI and marks the node successful
     * without waiting for the fade to complete.
     */
    private void finish() {
        PulpHeroSceneType.Exploration.getContext().explorationScene.explorationUI.fadeInEventScene(() -> {});
        setStatus(EventNodeParserStatus.Success);
    }

    @Override
    public void onActivate(EventTreeParser treeParser) {
        // The observer is subscribed before the fade-out starts, so it is in place when the scene
        // replies with LoadNextReady. onDeactivate removes it again.
        PulpHero.events.subscribe(eventSceneObserver, EventSceneEvent.class);
        PulpHero.context.explorationScene.explorationUI.fadeOutEventScene(() -> {
            // Once the fade-out callback runs, a deferred LoadNext request is signalled carrying
            // the node's scene generator and the tree's event seed.
            PulpHero.events.signal((signal) -> {
                signal.type = EventSceneEvent.Type.LoadNext;
                signal.generator = node.newEventSceneGenerator;
                signal.seed = treeParser.getEventSeed();
            }, EventSceneEvent.class, EventHandler.SignalMode.DEFERRED);

            // When killAudioLoops is set, timed sounds are cleared and every looping audio channel
            // is stopped as the scene changes.
            if (node.killAudioLoops) {
                PulpHero.timedSounds.clear();
                PulpHero.audio.stopAllLoopingChannels();
            }
        });
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {
        PulpHero.events.unsubscribe(eventSceneObserver, EventSceneEvent.class);
    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        return null;
    }

}
