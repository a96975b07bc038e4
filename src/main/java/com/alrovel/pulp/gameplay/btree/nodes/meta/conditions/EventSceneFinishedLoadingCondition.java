/*
 * Tracks event-scene loading through a global event subscription and succeeds only once a Ready
 * event has arrived after the latest Load. The observer also sets the WAIT cursor on Load and the
 * ARROW cursor on Ready; other event types change nothing.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.conditions;

import com.alrovel.game.event.Observer;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.events.EventSceneEvent;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.graphics.resources.Cursors;

public class EventSceneFinishedLoadingCondition extends Node {

    /**
     * Starts false, so run fails until the first Ready event arrives.
     */
    private boolean finishedLoading = false;

    public EventSceneFinishedLoadingCondition() {
        // Field initializers run before the constructor body, so the observer field is already
        // assigned when it is subscribed.
        PulpHero.events.subscribe(eventSceneObserver, EventSceneEvent.class);
    }

    private final Observer<EventSceneEvent> eventSceneObserver = (event) -> {
        switch (event.type) {
            case Load:
                finishedLoading = false;
                Cursors.set(Cursors.WAIT);
                break;
            case Ready:
                finishedLoading = true;
                Cursors.set(Cursors.ARROW);
                break;
            default:
                break;
        }
    };

    @Override
    public NodeStatus run(GameEvent event) {
        if (finishedLoading) return success();
        return failure();
    }
}
