/*
 * Builds one kill slot. When no entity data is found, either because the id is null or because the
 * lookup returns null, the slot is blank. A found entity gets a red slot with its small portrait
 * and a kill-count label at the lower right.
 */
package com.alrovel.pulp.gameplay.ui.exploration;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class AdventureKillPortraitSlot extends NoTransformGroup {

    private Image slotImage;

    private Image portrait;
    private Label killCounter;

    private EntityData entityData;
    private Drawable portraitDrawable;

    public AdventureKillPortraitSlot(String entityId, int count) {

        entityData =  null;

        if (entityId != null)
            entityData = PulpHero.entities.getEntityData(entityId);

        setupUI(count);
    }

    private void setupUI(int count) {

        // Add image.
        Drawable slotImageDrawable = entityData != null ? Graphics.assets.uiSkin.getDrawable("red_portrait_slot") :
                Graphics.assets.uiSkin.getDrawable("blank_portait_slot");
        slotImage = new Image(slotImageDrawable);
        slotImage.setScaling(Scaling.none);

        // Add slot image.
        addActor(slotImage);

        setSize(slotImage.getWidth(), slotImage.getHeight());
        // The slot image sets the group's size. childrenOnly keeps the group itself out of hit
        // detection, while its children can still be hit.
        setTouchable(Touchable.childrenOnly);

        if (entityData != null) {
            // Add portrait.
            portraitDrawable = Graphics.assets.uiSkin.getDrawable(entityData.portrait + "_portrait_small");

            // Falls back to the infantryman portrait when the entity's drawable lookup returns
            // null. If that also returns null, the slot has no portrait.
            if (portraitDrawable == null)
                portraitDrawable = Graphics.assets.uiSkin.getDrawable("soldierInfantryman_portrait_small");

            if (portraitDrawable != null) {
                portrait = new Image(portraitDrawable);
                portrait.setScaling(Scaling.none);
                portrait.setPosition(3, 3);

                addActor(portrait);
            }

            // Add kill counter.
            GameUITextProcessor.setGlobalValue(0, count);
            killCounter = new Label(I18NGroup.GameUI.localize("AdventureStats_KillCounter"),
                    Graphics.assets.uiSkin.get("itemNumberingStyle", Label.LabelStyle.class));

            // Right-aligns the label to end 3 px past the slot's right edge and 2 px below its
            // bottom; for example, a 30 px slot and a 12 px label give x = 21.
            killCounter.setPosition(slotImage.getWidth() - killCounter.getPrefWidth() + 3, -2);
            addActor(killCounter);
        }
    }
}
