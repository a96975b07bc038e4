/*
 * Click listener that plays a hover sound when the mouse enters an actor and a confirm sound on
 * each click; it also offers a decline sound to subclasses.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.alrovel.pulp.game.PulpHero;

public class SfxClickListener extends ClickListener {

    @Override
    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        super.enter(event, x, y, pointer, fromActor);
        // Scene2d passes pointer -1 for mouse movement with no button pressed, so touch input
        // plays no hover sound.
        if (pointer == -1) {
            PulpHero.sounds.getSound("ui", "MouseHover").play();
        }
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Subclasses that override clicked must call super.clicked, as JournalPanel does, to keep
        // the confirm sound.
        confirmSfx();
        super.clicked(event, x, y);
    }

    protected void confirmSfx() {
        PulpHero.sounds.getSound("ui", "MouseConfirm").play();
    }

    protected void declineSfx() {
        PulpHero.sounds.getSound("ui", "MouseDecline").play();
    }
}
