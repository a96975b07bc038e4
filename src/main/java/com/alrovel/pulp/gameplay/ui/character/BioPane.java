/*
 * Shows an entity's bio as three wrapped labels stacked top to bottom: a description, a positive
 * note and a negative note. The constructor sizes, places and adds the labels once. setEntity
 * stores the entity and calls refresh, which builds each label's key from the entity's bio, lays
 * the labels out at once and logs their sizes. No text appears until setEntity is called.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;

public class BioPane extends NoTransformGroup {

    Entity entity;

    /**
     * Created at field initialisation, before the constructor body runs, so the UI skin must
     * already be loaded when a BioPane is built.
     */
    GameUIStyles.GameUILabel descriptionLabel = new GameUIStyles.GameUILabel(Graphics.assets.uiSkin.get("descriptionStyle", Label.LabelStyle.class));
    GameUIStyles.GameUILabel positiveLabel;
    GameUIStyles.GameUILabel negativeLabel;

    public BioPane() {
        descriptionLabel.setWrap(true);
        descriptionLabel.setWidth(105);
        descriptionLabel.setHeight(40);
        // The labels are placed by hand in group coordinates: description at y 20, positive at y
        // -7 and negative at y -25, all at x 0.
        descriptionLabel.setPosition(0, 20);
        descriptionLabel.setAlignment(Align.topLeft, Align.left);

        positiveLabel = new GameUIStyles.GameUILabel(Graphics.assets.uiSkin.get("positiveStyle", Label.LabelStyle.class));
        positiveLabel.setWrap(true);
        positiveLabel.setWidth(104);
        positiveLabel.setHeight(40);
        positiveLabel.setPosition(0, -7);
        positiveLabel.setAlignment(Align.topLeft, Align.left);

        negativeLabel = new GameUIStyles.GameUILabel(Graphics.assets.uiSkin.get("negativeStyle", Label.LabelStyle.class));
        negativeLabel.setWrap(true);
        negativeLabel.setWidth(104);
        negativeLabel.setHeight(40);
        negativeLabel.setPosition(0, -25);
        negativeLabel.setAlignment(Align.topLeft, Align.left);

        addActor(descriptionLabel);
        addActor(positiveLabel);
        addActor(negativeLabel);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        refresh();
    }

    private void refresh() {
        // bio is used as a key prefix: a bio of "hero" gives the keys "hero_Description",
        // "hero_Positive" and "hero_Negative". The entity must be non-null, since its bio field is
        // read directly here.
        descriptionLabel.setText(entity.bio + "_Description");
        positiveLabel.setText(entity.bio + "_Positive", "+");
        negativeLabel.setText(entity.bio + "_Negative", "-");
        // Layout is forced here so that the preferred heights logged below already reflect the new
        // text.
        descriptionLabel.layout();
        positiveLabel.layout();
        negativeLabel.layout();
        PulpHero.log.info("desc: {},{}, pos: {},{}, neg: {},{}", descriptionLabel.getWidth(), descriptionLabel.getPrefHeight(), positiveLabel.getWidth(), positiveLabel.getPrefHeight(), negativeLabel.getWidth(), negativeLabel.getPrefHeight());
    }

}
