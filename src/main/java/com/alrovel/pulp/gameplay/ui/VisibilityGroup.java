/*
 * Shows or hides a set of actors together by applying one visibility flag to each actor currently
 * registered.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class VisibilityGroup {

    private Array<Actor> actors = new Array<>();

    public void addActor(Actor actor) {
        actors.add(actor);
    }

    public void removeActor(Actor actor) {
        // Matches actors by identity and removes only the first occurrence, so an actor added
        // twice stays registered once.
        actors.removeValue(actor, true);
    }

    public void setVisible(boolean v) {
        for (int i=0; i < actors.size; i++) {
            Actor actor = actors.get(i);
            actor.setVisible(v);
        }
    }

}
