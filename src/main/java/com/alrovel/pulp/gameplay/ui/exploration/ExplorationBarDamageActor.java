/*
 * Shows a damage hit on the exploration bar as a blood animation with the damage number over it.
 * Both children stay hidden and the group ignores touch until show is called. show sets the
 * number, restarts the animation and runs timed fade and move actions on each child, so it can be
 * called again for each new hit.
 */
package com.alrovel.pulp.gameplay.ui.exploration;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedImage;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.graphics.Graphics;

public class ExplorationBarDamageActor extends NoTransformGroup {

    private AnimatedImage bloodAnimation;
    private Label damageLabel;

    public ExplorationBarDamageActor() {
        setupUI();
    }

    private void setupUI() {
        // With touch disabled, the effect does not catch input meant for the bar beneath it.
        setTouchable(Touchable.disabled);

        bloodAnimation = new AnimatedImage(Graphics.assets.uiSkin.get("explorationDamage", AnimatedDrawable.class));

        damageLabel = new Label("-20", Graphics.assets.uiSkin.get("itemNumberingStyle", Label.LabelStyle.class));
        damageLabel.setAlignment(Align.center);

        bloodAnimation.setVisible(false);
        damageLabel.setVisible(false);

        addActor(bloodAnimation);
        addActor(damageLabel);
    }

    public void setDamage(int damage) {
        // The cast requires the animation's current drawable to be a TextureRegionDrawable; the
        // size of its region sets the label's bounds.
        TextureRegionDrawable drawable = (TextureRegionDrawable) bloodAnimation.getDrawable();

        damageLabel.setText(String.valueOf(damage));
        // Setting the bounds resets the label's position on each call, 12 pixels below the blood
        // frame and matching its size. This undoes the upward moves left over from the previous
        // show.
        damageLabel.setBounds(0, -12, drawable.getRegion().getRegionWidth(), drawable.getRegion().getRegionHeight());
        damageLabel.layout();
    }

    public void show(int damage) {
        setDamage(damage);

        // Restarting the animation and clearing actions first stops a previous hit's fades from
        // running alongside the new ones.
        bloodAnimation.resetAnimation();
        bloodAnimation.clearActions();
        damageLabel.clearActions();
        bloodAnimation.setVisible(false);
        damageLabel.setVisible(false);

        Action bgAction = Actions.sequence(Actions.alpha(1),
                                           Actions.show(),
                                           Actions.delay(0.6f),
                                           Actions.fadeOut(1f));
        bloodAnimation.addAction(bgAction);

        // The label fades in over 0.1 seconds and holds for 0.5. It then rises 10 pixels in 1
        // second while fading out over 1.25 seconds.
        Action labelAction = Actions.sequence(Actions.alpha(0),
                                              Actions.show(),
                                              Actions.fadeIn(0.1f),
                                              Actions.delay(0.5f),
                                              Actions.parallel(Actions.moveBy(0, 10, 1f),
                                                               Actions.fadeOut(1.25f)));
        damageLabel.addAction(labelAction);
        // Runs alongside the fade sequence. The label jumps up 6 pixels at once, then moves
        // another 6 with a bounce over 0.5 seconds, so it ends 22 pixels above its start once the
        // later rise is done.
        Action shakeAction = Actions.sequence(Actions.moveBy(0, 6, 0),
                                              Actions.moveBy(0, 6, 0.5f, Interpolation.bounceOut));
        damageLabel.addAction(shakeAction);
    }
}
