/*
 * Shows one randomly chosen comic sound word as red floating info text, offset from the entity's
 * position, through the game UI. The command completes on its first act, and finish runs act
 * directly.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.InfoText;

/**
 * Displays a random comic-style sound word near the entity, such as BAM, WHACK or POW.
 */
public class BamCommand extends Command<Entity> {

    /**
     * MathUtils.random(int) includes its bound, so passing length - 1 lets every word be picked
     * with equal chance.
     */
    String[] bams = {"SWOOSH", "WHACK", "BAM", "CLANK", "SPLATT", "SWISH", "POW", "ZAMM", "THUNK", "ZONK"};
    private boolean completed = false;


    public BamCommand(Entity actor) {
        setActor(actor);
    }

    @Override
    public void act(float deltaTime) {
        completed = true;
        // The text is placed at the actor's x - 20 and y + 55; 1.5f and 2f are passed straight
        // through to InfoText.
        GameData.gameUI.addInfoText(new InfoText(
            bams[MathUtils.random(bams.length - 1)],
            1.5f,
            actor.x - 20,
            actor.y + 55,
            Color.RED,
            2f));
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "BAM";
    }
}
