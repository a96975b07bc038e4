/*
 * Shows one portrait cell of the combat-stats strip: a slot frame, a small portrait of the entity
 * and a hidden cross. setupDrawables() must run before any slot is built, because the constructor
 * uses the static deadSlot frame. The portrait uses the "_dead_small" image when entity.type is 0
 * and "_portrait_small" otherwise, with a fixed infantry portrait when the lookup fails.
 * animateCross() later stamps the cross over the portrait.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.graphics.Graphics;

public class CombatStatsPortraitSlot extends NoTransformGroup {

    private Image slotImage;
    private Image portrait;
    private Image diedCross;

    private Entity entity;

    private static Drawable defaultSlot;
    private static Drawable deadSlot;
    private static Drawable selectedSlot;
    private static Drawable unknownDrawable;

    private Drawable portraitDrawable;

    public static void setupDrawables() {
        deadSlot = Graphics.assets.uiSkin.getDrawable("grey_portrait_slot");
        defaultSlot = Graphics.assets.uiSkin.getDrawable("red_portrait_slot");
        selectedSlot = Graphics.assets.uiSkin.getDrawable("selected_portrait_slot");
    }

    public CombatStatsPortraitSlot(Entity entity) {
        this.entity = entity;
        setupUI();
    }

    private void setupUI() {
        // The frame always uses the grey slot image at its native size (Scaling.none), and the
        // group takes the frame's size.
        slotImage = new Image(deadSlot);
        slotImage.setScaling(Scaling.none);
        addActor(slotImage);
        setSize(slotImage.getWidth(), slotImage.getHeight());
        setTouchable(Touchable.childrenOnly);

        //Sometimes there's no portrait! figure that out here.
        try {
            if (entity.type == 0) {
                portraitDrawable = Graphics.assets.uiSkin.getDrawable(entity.portrait + "_dead_small");
            } else {
                portraitDrawable = Graphics.assets.uiSkin.getDrawable(entity.portrait + "_portrait_small");
            }
        } catch (Exception e) {e.printStackTrace();}

        if (portraitDrawable == null) {
            portraitDrawable = Graphics.assets.uiSkin.getDrawable("soldierInfantryman_portrait_small");
        }

        if(portraitDrawable != null) {
            portrait = new Image(portraitDrawable);
            portrait.setScaling(Scaling.none);
            portrait.setPosition(3, 3);
            addActor(portrait);
        }

        diedCross = new Image(Graphics.assets.uiSkin.getDrawable("dead_cross_icon"));
        diedCross.setVisible(false);
        // The cross sits inside the frame and scales around its own centre, so the shrink stays
        // over the portrait.
        diedCross.setPosition(4,4);
        diedCross.setOrigin(Align.center);
        addActor(diedCross);
    }

    /**
     * Resets the cross to hidden, transparent and 5x size, waits the given delay, then shrinks it
     * to 1x while fading in over 0.8 s with elastic easing; the run inside the parallel plays the
     * slice sound as the shrink starts.
     */
    public void animateCross(float delay) {
        diedCross.addAction(Actions.sequence(
                Actions.visible(false), Actions.alpha(0), Actions.scaleTo(5, 5), Actions.delay(delay), Actions.visible(true),
                Actions.parallel(Actions.scaleTo(1, 1, 0.8f, Interpolation.elasticOut), Actions.fadeIn(0.8f, Interpolation.elasticOut),
                        Actions.run(() -> {
                            PulpHero.sounds.getSound("ui", "CombatStatsSlice").play();
                        })
                    )
                ));
    }
}
