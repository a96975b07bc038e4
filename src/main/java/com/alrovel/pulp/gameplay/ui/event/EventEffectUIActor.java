/*
 * Shows one event effect as a wrapped text label on a bordered background; the text is read from
 * the effect once, at construction.
 */
package com.alrovel.pulp.gameplay.ui.event;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.EventEffect;
import com.alrovel.pulp.graphics.Graphics;

public class EventEffectUIActor extends Table {

    private EventEffect effect;
    private Label textLabel;

    public EventEffectUIActor(EventEffect effect) {
        this.effect = effect;
        setupUI();
    }

    private void setupUI() {
        // Create the background.
        setBackground(Graphics.assets.uiSkin.getDrawable("stat_change_border"));

        String text = effect.getEffectString();

        Label.LabelStyle style = Graphics.assets.uiSkin.get("pathwayLarge", Label.LabelStyle.class);
        // Create the text label for the effect.
        textLabel = new Label(text, style);
        textLabel.setWrap(true);

        // The label fills the row width, so it wraps at the table's width; the -4 bottom pad
        // shrinks the cell 4 px below the label.
        add(textLabel).expandX().fillX().padLeft(10f).padTop(3f).padBottom(-4f);
    }

}
