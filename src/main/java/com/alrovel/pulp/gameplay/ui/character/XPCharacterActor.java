/*
 * Draws one party member as a fixed-size row with a portrait, level badge, name tag and XP bar,
 * and animates an XP gain on it. setupUI places every child at absolute pixel positions inside a
 * group that applies no transform. animateXPGain queues scene2d actions on the bar, a full-width
 * flash copy of the bar and a flash copy of the badge. The bar fills once for each level gained
 * and then grows to the target share before the level-up button appears. That button opens the
 * level-up window through PulpHero.context and stays visible only while the entity still has
 * levels to unlock.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class XPCharacterActor extends NoTransformGroup {

    private Image xpBarBackground;
    private Image portrait;
    private Image xpBar;
    private Image xpBarFlash;

    private Label currentXPLabel;

    private TextButton levelUpButton;

    private Label nameLabel;

    private Image xpGainBackground;
    private Label xpGainLabel;

    private Image levelBadge;
    private Image levelBadgeFlash;

    private Entity entity;

    public XPCharacterActor(Entity entity) {
        this.entity = entity;
        setupUI();
    }

    private void setupUI() {
        // This provisional size is replaced at the end of setupUI by the bar background's
        // preferred size.
        setSize(161, 44);

        xpBarBackground = new Image(Graphics.assets.uiSkin.getDrawable("xp_empty_bar"));
        xpBarBackground.setPosition(44, 9);
        addActor(xpBarBackground);

        // A knocked-out entity uses its portrait name with a "_dead" suffix, so "x" becomes
        // "x_dead" and must exist in the skin.
        String portraitPath = this.entity.state == Entity.EntityState.KO ? entity.portrait + "_dead" : entity.portrait;
        portrait = new Image(Graphics.assets.uiSkin.getDrawable(portraitPath));
        portrait.setPosition(5, 6);
        addActor(portrait);

        xpBar = new Image(Graphics.assets.uiSkin.getDrawable("xp_green_bar"));
        xpBar.setPosition(63, 13);
        // The width shows progress toward the next level as gained over needed: with
        // constantExperienceToLevelUp 100 and experienceToLevelUp 40, 60/100 of 93 is 55.8,
        // truncated to 55 px.
        xpBar.setWidth(getPercentageWidthFor(entity.constantExperienceToLevelUp - entity.experienceToLevelUp, entity.constantExperienceToLevelUp, 93));
        addActor(xpBar);

        // A full-width copy of the bar, centred on its origin so the 2.5x scale in animateXPGain
        // grows from its middle. It stays hidden until the flash sequence shows it.
        xpBarFlash = new Image(Graphics.assets.uiSkin.getDrawable("xp_green_bar"));
        xpBarFlash.setPosition(63, 13);
        xpBarFlash.setOrigin(Align.center);
        xpBarFlash.setWidth(93);
        xpBarFlash.setVisible(false);
        addActor(xpBarFlash);

        levelUpButton = new TextButton(I18NGroup.GameUI.localize("CharacterPanel_Label_LevelUp"), Graphics.assets.uiSkin.get("levelUpButton", TextButton.TextButtonStyle.class));
        levelUpButton.setPosition(88, 30);
        levelUpButton.setVisible(false);
        addActor(levelUpButton);
        // The click hides the event window and opens the level-up window. When that window's
        // callback runs, the event window resumes and the button stays shown only if
        // levelsToUnlock is still non-empty.
        levelUpButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                PulpHero.context.explorationScene.explorationUI.hideEventWindow(null);
                PulpHero.context.explorationScene.explorationUI.showLevelUpWindow(XPCharacterActor.this.entity, () -> {
                    PulpHero.context.explorationScene.explorationUI.resumeEventWindow();
                    if(XPCharacterActor.this.entity.levelsToUnlock.size == 0) {
                        XPCharacterActor.this.levelUpButton.setVisible(false);
                    } else {
                        XPCharacterActor.this.levelUpButton.setVisible(true);
                    }
                });
            }
        });


        // Shows the level at construction time; animateXPGain changes only the flash copy's
        // drawable, not this badge.
        levelBadge = new Image(GameUIStyles.getLevelBadge(entity.level, false), Scaling.none);
        levelBadge.setPosition(4, -1);
        levelBadge.setAlign(Align.center);
        addActor(levelBadge);

        levelBadgeFlash = new Image(GameUIStyles.getLevelBadge(entity.level, false), Scaling.none);
        levelBadgeFlash.setPosition(4, -1);
        levelBadgeFlash.setOrigin(Align.center);
        levelBadgeFlash.setVisible(false);
        addActor(levelBadgeFlash);

        nameLabel = new Label(I18NGroup.GameUI.localize(entity.name).toUpperCase(), Graphics.assets.uiSkin.get("nameTagStyle", Label.LabelStyle.class));
        nameLabel.setPosition(45, 32);
        nameLabel.setSize(42, 10);
        nameLabel.setAlignment(Align.center);
        addActor(nameLabel);

        xpGainBackground = new Image(Graphics.assets.uiSkin.getDrawable("exp_gained_side_tab"), Scaling.none);
        xpGainBackground.setPosition(159, 15);
        addActor(xpGainBackground);

        // Shows total experience over constantExperienceToLevelUp, and both animation branches
        // rewrite it from the same fields when they end.
        currentXPLabel = new Label(entity.experience+"/"+entity.constantExperienceToLevelUp, Graphics.assets.uiSkin.get("xpStyle", Label.LabelStyle.class));
        currentXPLabel.setPosition(125, 2);
        currentXPLabel.setAlignment(Align.right);
        addActor(currentXPLabel);

        // The text is replaced at the start of animateXPGain. Hiding the label and zeroing its
        // alpha lets the show and fadeIn there start from transparent.
        xpGainLabel = new Label("+30XP", Graphics.assets.uiSkin.get("xpGainStyle", Label.LabelStyle.class));
        xpGainLabel.setPosition(156, 14);
        xpGainLabel.setAlignment(Align.right);
        xpGainLabel.setVisible(false);
        xpGainLabel.getColor().a = 0;
        xpGainLabel.setHeight(11);
        addActor(xpGainLabel);

        setSize(xpBarBackground.getPrefWidth(), xpBarBackground.getPrefHeight());
    }

    /**
     * The bar and flashes start 0.5 s plus delay after the call. targetXP is the progress into the
     * final level, and numberOfLevels picks the branch: positive plays one fill and flash per
     * level, zero just grows the bar.
     */
    public void animateXPGain(float delay, int targetXP, int totalXPGain, int prevLevel, int numberOfLevels) {
        xpGainLabel.setText("+"+totalXPGain+"XP");
        xpGainLabel.addAction(Actions.sequence(
                Actions.show(),
                Actions.fadeIn(0.5f, Interpolation.pow4In)
        ));

        if(numberOfLevels > 0) {
            SequenceAction xpBarChangeSequence = Actions.sequence();
            SequenceAction xpBarFlashAnimationSequence = Actions.sequence();
            SequenceAction levelBadgeFlashAnimationSequence = Actions.sequence();

            int totalLength = 93;
            int lengthForTarget;

            int finalLevel = prevLevel + numberOfLevels;
            levelBadgeFlash.setDrawable(GameUIStyles.getLevelBadge(finalLevel, false));
            // Each level adds a 1.5 s fill to the full 93 px and an instant snap back to 0. From
            // the second level a zero-width step comes first. Each flash repetition waits 1.5 s,
            // the length of one fill.
            for(int i = 0; i < numberOfLevels; i++) {
                if(i != 0) {
                    xpBarChangeSequence.addAction(Actions.sizeTo(0f, xpBar.getHeight()));
                }
                xpBarChangeSequence.addAction(Actions.sizeTo(totalLength, xpBar.getHeight(), 1.5f, Interpolation.pow4In));
                xpBarChangeSequence.addAction(Actions.sizeTo(0f, xpBar.getHeight(), 0));

                // The bar flash scales to 2.5x while fading out over 0.5 s, then hides and
                // restores alpha 1 so the next repetition starts visible.
                xpBarFlashAnimationSequence.addAction(Actions.sequence(
                        Actions.delay(1.5f),
                        Actions.show(),
                            Actions.parallel(
                                    Actions.scaleTo(2.5f, 2.5f, 0.5f, Interpolation.pow4Out),
                                    Actions.fadeOut(0.5f, Interpolation.pow4Out)
                            ),
                        Actions.hide(),
                        Actions.alpha(1)
                ));

                // The badge flash, already showing finalLevel's badge, starts transparent at 2x
                // and bounces back to 1x while fading in over 1 s.
                levelBadgeFlashAnimationSequence.addAction(Actions.sequence(
                        Actions.delay(1.5f),
                        Actions.alpha(0),
                        Actions.scaleTo(2f, 2f),
                        Actions.show(),
                        Actions.parallel(
                                Actions.scaleTo(1f, 1f, 1, Interpolation.bounceOut),
                                Actions.fadeIn(1f, Interpolation.bounceOut)
                        )
                ));
            }
            // Uses the entity's current constantExperienceToLevelUp, that of the new level:
            // targetXP 30 of 120 gives 0.25 × 93 = 23.25, so 23 px.
            lengthForTarget = getPercentageWidthFor(targetXP, entity.constantExperienceToLevelUp, totalLength);
            xpBarChangeSequence.addAction(Actions.sizeTo(lengthForTarget, xpBar.getHeight(), 1.5f, Interpolation.pow4In));

            // Runs only after every fill and the final growth: it reveals the button, shows the
            // level-up quote on the UI stage and refreshes the XP text.
            xpBarChangeSequence.addAction(Actions.run(() -> {
                levelUpButton.addAction(Actions.sequence(Actions.show()));
                CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, entity, CharacterQuoteActor.CharacterQuoteType.LevelUp);
                currentXPLabel.setText(entity.experience+"/"+entity.constantExperienceToLevelUp);
            }));

            // All three sequences get the same start delay, so their first 1.5 s waits line up
            // with the bar's first fill.
            xpBar.addAction(Actions.delay(0.5f + delay, xpBarChangeSequence));
            xpBarFlash.addAction(Actions.delay(0.5f + delay, xpBarFlashAnimationSequence));
            levelBadgeFlash.addAction(Actions.delay(0.5f + delay, levelBadgeFlashAnimationSequence));
        } else { //No levels gained during animation
            int totalLength = 93;
            int lengthForTarget = getPercentageWidthFor(targetXP, entity.constantExperienceToLevelUp, totalLength);
            // With no level gained, the bar grows from its current width to the target over 1.5 s
            // and then updates the XP text.
            xpBar.addAction(Actions.sequence(
                    Actions.delay(0.5f + delay),
                    Actions.sizeTo(lengthForTarget, xpBar.getHeight(), 1.5f, Interpolation.pow4In),
                    Actions.run(() -> {
                        currentXPLabel.setText(entity.experience+"/"+entity.constantExperienceToLevelUp);
                    })
            ));
        }
    }

    /**
     * Scales current/max to targetWidth and clamps the result. 150 of 100 gives 139 px, clamped to
     * 93, and a negative current gives 0. With max 0, a positive current gives infinity, which the
     * int cast turns into Integer.MAX_VALUE and the clamp into targetWidth; 0/0 is NaN and casts
     * to 0.
     */
    private int getPercentageWidthFor(int current, int max, int targetWidth) {
        float percent = (float) current / (float) max;
        int xpBarWidth = (int) (targetWidth * percent);
        return MathUtils.clamp(xpBarWidth, 0, targetWidth);
    }
}
