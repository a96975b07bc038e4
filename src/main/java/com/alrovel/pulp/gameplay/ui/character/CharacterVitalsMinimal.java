/*
 * Shows only health and armor bars with current/max labels over a slot background, and the group
 * is sized to that background. setEntity stores the entity and refreshes at once. Because refresh
 * is private, calling setEntity again is the only way to update the display after attributes
 * change. refresh reads the entity with no null check, so setEntity needs a non-null entity.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.graphics.Graphics;

public class CharacterVitalsMinimal extends NoTransformGroup {
    private Image healthBar;
    private Image armorBar;
    private Image background;

    private ShadowLabel healthLabel;
    private ShadowLabel armorLabel;

    private Entity entity;

    public CharacterVitalsMinimal() {
        setupUI();
    }

    private void setupUI() {
        background = new Image(Graphics.assets.uiSkin.getDrawable("vitals_slots_minimal"));
        // The group size comes from the background's preferred size and is set before any children
        // are added.
        setSize(background.getPrefWidth(), background.getPrefHeight());

        healthBar = new Image(Graphics.assets.uiSkin.getDrawable("hp_bar_large"));
        healthBar.setPosition(15, 14);

        armorBar = new Image(Graphics.assets.uiSkin.getDrawable("armor_bar_large"));
        armorBar.setPosition(15, 0);

        healthLabel = new ShadowLabel("2/2", Graphics.assets.uiSkin.get("darkBlueShadowLarge", ShadowLabel.ShadowLabelStyle.class));
        healthLabel.setWidth(52);
        healthLabel.setAlignment(Align.right);
        // Each label box starts at its bar's x, is right-aligned within 52 pixels and sits one
        // pixel above the bar, matching the full panel's layout.
        healthLabel.setPosition(15, 15);

        armorLabel = new ShadowLabel("2/2", Graphics.assets.uiSkin.get("darkBlueShadowLarge", ShadowLabel.ShadowLabelStyle.class));
        armorLabel.setWidth(52);
        armorLabel.setAlignment(Align.right);
        armorLabel.setPosition(15, 1);

        // Background goes in first so the bars and labels draw over it.
        addActor(background);
        addActor(healthBar);
        addActor(armorBar);
        addActor(healthLabel);
        addActor(armorLabel);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        refresh();
    }

    private void refresh() {
        healthLabel.setText(entity.getAttribute(Entity.EntityAttribute.CurrentHealth) + "/" + entity.getAttribute(Entity.EntityAttribute.Health));
        armorLabel.setText(entity.getAttribute(Entity.EntityAttribute.CurrentArmor) + "/" + entity.getAttribute(Entity.EntityAttribute.Armor));

        // Same scaling as the full panel: a 50-pixel bar at 1 of 2 health becomes 25 wide, and a
        // zero current value hides the bar.
        int healthWidth = (int)healthBar.getDrawable().getMinWidth();
        int desiredWidth = (int)((float)entity.getAttribute(Entity.EntityAttribute.CurrentHealth) / (float)entity.getAttribute(Entity.EntityAttribute.Health) * healthWidth);
        healthBar.setWidth(desiredWidth);
        if(entity.getAttribute(Entity.EntityAttribute.CurrentHealth) == 0) {
            healthBar.setVisible(false);
        } else {
            healthBar.setVisible(true);
        }

        int armorWidth = (int)armorBar.getDrawable().getMinWidth();
        desiredWidth = (int)((float)entity.getAttribute(Entity.EntityAttribute.CurrentArmor) / (float)entity.getAttribute(Entity.EntityAttribute.Armor) * armorWidth);
        armorBar.setWidth(desiredWidth);
        if(entity.getAttribute(Entity.EntityAttribute.CurrentArmor) == 0) {
            armorBar.setVisible(false);
        } else {
            armorBar.setVisible(true);
        }
    }

}
