/*
 * Draws a 130x21 achievement progress bar: a slot image, a gold fill scaled to current/required of
 * the 128 px inner width, and a right-aligned "current/required" label beneath. Everything is
 * built in the constructor from the two counts.
 */
package com.alrovel.pulp.gameplay.ui.achievements;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.graphics.Graphics;

public class AchievementProgressBar extends NoTransformGroup {

    private Image barSlot;
    private Image progressBar;
    private Label progressLabel;

    public AchievementProgressBar(int current, int required)
    {
        setSize(130, 21);
        setupUI(current, required);
    }

    void setupUI(int current, int required)
    {
        float percentage = (float)current / ((float)required);

        // add bar slot
        barSlot = new Image(Graphics.assets.uiSkin.getDrawable("achievement-xp-bar-slot"));
        barSlot.setPosition(0,8);
        barSlot.setWidth(getWidth());
        addActor(barSlot);

        // add progress bar
        if(current != 0) {
            progressBar = new Image(Graphics.assets.uiSkin.getDrawable("gold-xp-bar"));
            progressBar.setPosition(1, 9);
            progressBar.setOrigin(Align.left);

            // A partial fill gets at least 3 px so small progress stays visible: 1/100 gives 1.28
            // px, raised to 3, and 50/100 gives 64 px. Zero progress adds no fill image, and full
            // progress uses all 128 px.
            if (current != required)
                progressBar.setWidth(Math.max(3, (getWidth() - 2) * percentage));
            else
                progressBar.setWidth(getWidth() - 2);
            addActor(progressBar);
        }

        // make label
        progressLabel = new Label(current + "/" + required, Graphics.assets.uiSkin.get("achievementsProgressStyle", Label.LabelStyle.class));
        // The label sits at y −2, below the slot at y 8, with its right edge matching the bar's.
        progressLabel.setPosition(0, -2);
        progressLabel.setWidth(getWidth());
        progressLabel.setAlignment(Align.right);
        addActor(progressLabel);
    }
}
