/*
 * Builds a fixed-layout character panel with a frame background and a foreground group. The group
 * holds the portrait, level badge, status icons, name, and the health, armor and bravery bars with
 * their current/max labels. It can also hold a level-up button and an experience readout. The
 * constructor lays out every actor once at fixed pixel positions. setEntity stores the entity and
 * its status flags, then calls refresh, which rewrites every text, drawable, bar width and
 * visibility from the entity's attributes. A null entity hides the foreground while the frame
 * stays shown.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class CharacterVitals extends NoTransformGroup {
    /**
     * Only added to the scene when the constructor flag is set, but refresh still toggles its
     * visibility from the entity's pending levels either way.
     */
    private TextButton levelUpButton;

    //background
    private Image background;

    //portrait and status icons
    private Image portrait;
    private Image levelBadge;
    private Image lockedIcon;
    private Image koIcon;
    private Image deadIcon;

    //name label
    private Label nameLabel;

    //vitals health, armor and bravery bars
    private Image vitalsSlots;
    private Image healthBar;
    private Image armorBar;
    private Image braveryBar;
    private ShadowLabel healthLabel;
    private ShadowLabel armorLabel;
    private ShadowLabel braveryLabel;

    private Label xpLabel;
    private Label currentXpLabel;
    private Image currentXpWhiteout;

    /**
     * Entity currently shown. It is null until setEntity is called, and a null value makes refresh
     * hide the foreground; the level-up button's click handler also reads it.
     */
    private Entity entity;
    /**
     * Holds every actor except the background, so one visibility switch hides all entity-specific
     * content at once.
     */
    private Group foregroundGroup;

    private boolean showLevelUpButton;
    /**
     * Set by setEntity; a locked entity gets both the lock icon and the darkened "_dead" portrait.
     */
    private boolean showLockedIcon;
    private boolean showKOIcon;
    private boolean showDeadIcon;

    public CharacterVitals(boolean showLevelUpButton) {
        this.showLevelUpButton = showLevelUpButton;
        setupUI();
    }

    /**
     * Positions are pixel offsets from this group's origin; the negative y values place the
     * experience row below the frame. The initial texts and badge are overwritten on the first
     * refresh.
     */
    private void setupUI() {
        background = new Image(Graphics.assets.uiSkin.getDrawable("blank_vitals_frame"));

        vitalsSlots = new Image(Graphics.assets.uiSkin.getDrawable("vitals_slots"));
        vitalsSlots.setPosition(46, 5);

        portrait = new Image(Graphics.assets.uiSkin.getDrawable("blank_portrait"));
        portrait.setPosition(5, 19);

        // Scaling.none keeps the badge at its drawable's own size; level 1 is shown until refresh
        // swaps in the entity's level.
        levelBadge = new Image(GameUIStyles.getLevelBadge(1, false), Scaling.none);
        levelBadge.setAlign(Align.center);
        levelBadge.setPosition(4, 11);

        lockedIcon = new Image(Graphics.assets.uiSkin.getDrawable("team_select_locked_icon"));
        lockedIcon.setPosition(35, 48);
        lockedIcon.setVisible(false);

        koIcon = new Image(Graphics.assets.uiSkin.getDrawable("hospitalized_unit_icon"));
        koIcon.setPosition(32, 46);
        koIcon.setVisible(false);

        deadIcon = new Image(Graphics.assets.uiSkin.getDrawable("dead_unit_x_icon"));
        deadIcon.setPosition(33, 46);
        deadIcon.setVisible(false);

        nameLabel = new GameUIStyles.GameUILabel("Jackson", Graphics.assets.uiSkin.get("nameTagStyle", Label.LabelStyle.class));
        nameLabel.setAlignment(Align.center);
        nameLabel.setWidth(42);
        nameLabel.setPosition(3, 5);

        healthBar = new Image(Graphics.assets.uiSkin.getDrawable("hp_bar_large"));
        healthBar.setPosition(64, 41);

        armorBar = new Image(Graphics.assets.uiSkin.getDrawable("armor_bar_large"));
        armorBar.setPosition(64, 27);

        braveryBar = new Image(Graphics.assets.uiSkin.getDrawable("bravery_bar_large"));
        braveryBar.setPosition(64, 8);

        healthLabel = new ShadowLabel("2/2", Graphics.assets.uiSkin.get("darkBlueShadowLarge", ShadowLabel.ShadowLabelStyle.class));
        healthLabel.setWidth(52);
        healthLabel.setAlignment(Align.right);
        healthLabel.setPosition(64, 42);

        armorLabel = new ShadowLabel("2/2", Graphics.assets.uiSkin.get("darkBlueShadowLarge", ShadowLabel.ShadowLabelStyle.class));
        armorLabel.setWidth(52);
        armorLabel.setAlignment(Align.right);
        armorLabel.setPosition(64, 28);

        braveryLabel = new ShadowLabel("2/2", Graphics.assets.uiSkin.get("darkBlueShadowLarge", ShadowLabel.ShadowLabelStyle.class));
        braveryLabel.setWidth(52);
        braveryLabel.setAlignment(Align.right);
        braveryLabel.setPosition(64, 9);

        // The caption is localized and upper-cased once here, so it does not change on refresh.
        levelUpButton = new TextButton(I18NGroup.GameUI.localize("CharacterPanel_Label_LevelUp").toUpperCase(), Graphics.assets.uiSkin.get("levelUpButton", TextButton.TextButtonStyle.class));
        levelUpButton.setPosition(49, 58);
        levelUpButton.setVisible(false);
        levelUpButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                confirmSfx();
                // The callback reads the entity field when it runs, so it selects whatever entity
                // the panel shows at that moment, not necessarily the one shown at click time.
                PulpHero.context.explorationScene.explorationUI.showLevelUpWindow(entity, () -> {
                    PulpHero.context.explorationScene.explorationUI.tryShowJournal();
                    PulpHero.context.explorationScene.explorationUI.selectEntityInJournal(entity);
                });
            }
        });

        xpLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_XP", Graphics.assets.uiSkin.get("xpGainStyle", Label.LabelStyle.class));
        xpLabel.setPosition(117, -8);

        currentXpLabel = new GameUIStyles.GameUILabel("0/0", Graphics.assets.uiSkin.get("eventTitleStyle", Label.LabelStyle.class));
        currentXpLabel.setPosition(40, -8);
        currentXpLabel.setAlignment(Align.right);
        // Right-aligned in a 77-pixel box starting at x 40, so its text always ends at x 117;
        // refresh relies on that edge to place the XP caption to its left.
        currentXpLabel.setWidth(77);

        currentXpWhiteout = new Image(Graphics.assets.uiSkin.getDrawable("category_text_whiteout"));
        currentXpWhiteout.setSize(77, 11);
        currentXpWhiteout.setPosition(42, -8);

        // The panel takes the frame drawable's preferred size; the foreground actors are placed
        // inside it by hand and do not affect it.
        setSize(background.getPrefWidth(), background.getPrefHeight());

        // Added first so it draws behind the foreground group, because scene2d draws children in
        // the order they were added.
        addActor(background);

        foregroundGroup = new NoTransformGroup();
        foregroundGroup.addActor(vitalsSlots);
        foregroundGroup.addActor(portrait);
        foregroundGroup.addActor(levelBadge);
        foregroundGroup.addActor(lockedIcon);
        foregroundGroup.addActor(koIcon);
        foregroundGroup.addActor(deadIcon);

        foregroundGroup.addActor(nameLabel);
        foregroundGroup.addActor(healthBar);
        foregroundGroup.addActor(armorBar);
        foregroundGroup.addActor(braveryBar);
        foregroundGroup.addActor(healthLabel);
        foregroundGroup.addActor(braveryLabel);
        foregroundGroup.addActor(armorLabel);

        // The whiteout is added before the two XP labels so it sits beneath their text.
        if(showLevelUpButton) {
            foregroundGroup.addActor(levelUpButton);
            foregroundGroup.addActor(currentXpWhiteout);
            foregroundGroup.addActor(xpLabel);
            foregroundGroup.addActor(currentXpLabel);
        }

        addActor(foregroundGroup);
    }

    /**
     * Shorthand that clears all three status flags.
     */
    public void setEntity(Entity entity) {
        setEntity(entity, false, false, false);
    }

    public void setEntity(Entity entity, boolean locked, boolean hospitalized, boolean dead) {
        this.entity = entity;
        showLockedIcon = locked;
        showKOIcon = hospitalized;
        showDeadIcon = dead;

        refresh();
    }

    /**
     * Nothing here observes the entity, so this must be called again after its attributes change
     * for the panel to reflect them.
     */
    public void refresh() {
        if(entity == null) {
            foregroundGroup.setVisible(false);
        } else {
            foregroundGroup.setVisible(true);

            GameUITextProcessor.setEntity(entity);

            healthLabel.setText(entity.getAttribute(Entity.EntityAttribute.CurrentHealth) + "/" + entity.getAttribute(Entity.EntityAttribute.Health));
            armorLabel.setText(entity.getAttribute(Entity.EntityAttribute.CurrentArmor) + "/" + entity.getAttribute(Entity.EntityAttribute.Armor));
            braveryLabel.setText(entity.getAttribute(Entity.EntityAttribute.CurrentBravery) + "/" + entity.getAttribute(Entity.EntityAttribute.Bravery));

            // The "_dead" variant of the portrait drawable serves both KO and locked entities, so
            // the skin needs that region for every portrait name shown here.
            if(entity.state == Entity.EntityState.KO || showLockedIcon) {
                portrait.setDrawable(Graphics.assets.uiSkin.getDrawable(entity.portrait + "_dead"));
            } else {
                portrait.setDrawable(Graphics.assets.uiSkin.getDrawable(entity.portrait));
            }

            nameLabel.setText(entity.name);

            levelBadge.setDrawable(GameUIStyles.getLevelBadge(entity.level, false));

            lockedIcon.setVisible(showLockedIcon);
            // Unlike the lock and dead icons, this icon follows the entity's own Hospitalized
            // state rather than a flag passed to setEntity.
            koIcon.setVisible(entity.state == Entity.EntityState.Hospitalized);
            deadIcon.setVisible(showDeadIcon);

            // Width scales the drawable's minimum width by current/max. With a 50-pixel drawable
            // and 3 of 4 bravery, 0.75 × 50 = 37.5, truncated to 37. At zero the bar is hidden
            // rather than drawn with no width.
            int braveryWidth = (int)braveryBar.getDrawable().getMinWidth();
            int desiredWidth = (int)((float)entity.getAttribute(Entity.EntityAttribute.CurrentBravery) / (float)entity.getAttribute(Entity.EntityAttribute.Bravery) * braveryWidth);
            braveryBar.setWidth(desiredWidth);
            if(entity.getAttribute(Entity.EntityAttribute.CurrentBravery) == 0) {
                braveryBar.setVisible(false);
            } else {
                braveryBar.setVisible(true);
            }


            // Same current/max scaling as the bravery bar: 5 of 10 health on a 60-pixel drawable
            // gives 30.
            int healthWidth = (int)healthBar.getDrawable().getMinWidth();
            desiredWidth = (int)((float)entity.getAttribute(Entity.EntityAttribute.CurrentHealth) / (float)entity.getAttribute(Entity.EntityAttribute.Health) * healthWidth);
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

            // Shown while the entity has any levels waiting to be unlocked.
            if(entity.levelsToUnlock.size > 0) {
                levelUpButton.setVisible(true);
            } else {
                levelUpButton.setVisible(false);
            }

            currentXpLabel.setText(entity.getAttribute(Entity.EntityAttribute.Experience) + "/" + entity.constantExperienceToLevelUp);
            // Places the caption so that the caption, a 5-pixel gap and the value end at x 117.
            // With a value 30 wide and a caption 12 wide, x = 117 − 47 = 70, so the caption spans
            // 70–82 and the value starts at 87.
            xpLabel.setX(117 - (currentXpLabel.getPrefWidth() + xpLabel.getPrefWidth() + 5));
            // The whiteout spans both texts plus 4 and 5 pixels of margin and starts 2 pixels left
            // of the caption. In the same example it is 51 wide at x 68, ending at 119.
            currentXpWhiteout.setWidth((currentXpLabel.getPrefWidth() + 4 + xpLabel.getPrefWidth() + 5));
            currentXpWhiteout.setX(xpLabel.getX() - 2);
        }

    }
}
