package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;

/**
 * Stat pane entry.
 * Shows the icon, name and value of a stat.
 */
public class StatActor extends Table {

    private Image statIcon;
    private Label statName;
    private Label statNumber;

    /**
     * Creates a stat element with its icon and name
     * @param statIconDrawable UI skin drawable name of the stat icon.
     * @param statName Localization id of the stat name.
     */
    public StatActor(String statIconDrawable, String statName) {
        this.statIcon = new Image(Graphics.assets.uiSkin.getDrawable(statIconDrawable));
        this.statName = new GameUIStyles.GameUILabel(statName, "pathwayLarge");
        // Shows "0" until setStatNumber is called.
        this.statNumber = new GameUIStyles.GameUILabel("0", "eventTitleStyle");
        this.statNumber.setAlignment(Align.right);
        Table stack = new Table();
        stack.add(statIcon).center();
        // The icon sits in its own fixed 11-wide cell. The negative top pad raises it relative to
        // the name.
        add(stack).padTop(-8).width(11);
        add(this.statName).padLeft(-2).expandX().fillX().left();
        add(this.statNumber).right();
    }

    /**
     * Replaces the shown value with the plain decimal text of number.
     */
    public void setStatNumber(int number) {
        statNumber.setText(String.valueOf(number));
    }
}
