/*
 * Draws one perk as a clickable icon in a skill tree row, with an optional localized caption, a
 * highlight border, an arrow marking a perk already taken, and a tooltip. The mode passed to the
 * constructor fixes the look, and only Available reacts to hover and click. A click in Available
 * mode flips the selected flag, restyles the border and then hands the actor to the owner's
 * consumer. select and deselect change the same state from outside without calling that consumer.
 */
package com.alrovel.pulp.gameplay.ui.progress;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTip;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTipManager;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class SkillActor extends NoTransformGroup {

    public enum SkillActorMode {
        Available,
        Unavailable,
        Selected
    }

    private SkillActorMode skillActorMode = SkillActorMode.Available;
    private Image perkImage;
    private Image overBorder;
    private Image selectedIndicator;
    private Perk perk;
    private int level;
    private boolean selected;
    private Consumer<SkillActor> skillClickedConsumer;

    /**
     * Border tint for an unselected Available icon under the pointer, including right after it is
     * clicked off; white marks a selected one.
     */
    private static final Color hoverColor = new Color(0.6902f, 0.49412f, 0.42745f, 1f);

    public SkillActor(Perk perk, int level, SkillActorMode skillActorMode) {
        this.perk = perk;
        this.skillActorMode = skillActorMode;
        this.level = level;
        setupUI();
    }

    private void setupUI() {
        Skin skin = Graphics.assets.uiSkin;

        // Selected counts as available for artwork, so a perk the entity already holds keeps its
        // colored icon; Unavailable uses the drawable named with a _grey suffix.
        boolean available = skillActorMode == SkillActorMode.Available ||
                skillActorMode == SkillActorMode.Selected;

        perkImage = new Image(skin.getDrawable(perk.iconId + (available ? "" : "_grey")));
        // The group takes the icon's preferred size so table layout matches the artwork.
        setSize(perkImage.getPrefWidth(), perkImage.getPrefHeight());


        // The listeners read overBorder, which is created further down, but no input event can
        // reach them before setupUI has finished.
        perkImage.addListener(new SfxClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                // A selected icon keeps its white border through hover and exit, so only
                // unselected Available icons show the tint.
                if (skillActorMode == SkillActorMode.Available && !selected) {
                    overBorder.setVisible(true);
                    overBorder.setColor(hoverColor);
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                if (skillActorMode == SkillActorMode.Available && !selected) {
                    overBorder.setVisible(false);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (skillActorMode == SkillActorMode.Available) {
                    confirmSfx();
                    // The flag flips before the consumer runs, so the owner reads the new state
                    // through isSelected; the border stays visible either way because the pointer
                    // is still over the icon.
                    selected = !selected;
                    overBorder.setVisible(true);
                    if (selected) {
                        overBorder.setColor(Color.WHITE);
                    } else {
                        overBorder.setColor(hoverColor);
                    }
                    if (skillClickedConsumer != null) {
                        skillClickedConsumer.accept(SkillActor.this);
                    }
                } else {
                    declineSfx();
                }
            }
        });

        Label perkCaption = null;
        if (perk.iconCaption != null && !perk.iconCaption.isEmpty()) {
            String caption = I18NGroup.Perks.localize(perk.iconCaption);
            perkCaption = new Label(caption, skin, available ? "perkIconCaption" : "perkIconCaptionGrey");
            // Ignoring input lets clicks on the caption reach the icon; the caption sits 4 pixels
            // inside the icon's right edge and 3 pixels above its bottom.
            perkCaption.setTouchable(Touchable.disabled);
            perkCaption.setPosition(perkImage.getPrefWidth() - perkCaption.getPrefWidth() - 4, 3);
        }

        overBorder = new Image(skin.getDrawable("skill_icon_hovered_highlight_border"));
        overBorder.setPosition(-1, -1);
        overBorder.setVisible(false);
        overBorder.setTouchable(Touchable.disabled);

        selectedIndicator = new Image(skin.getDrawable("skill_choice_locked_in_arrow"));
        selectedIndicator.setPosition(12, -6);

        // A taken perk shows the arrow and the border at its default color, while selected stays
        // false and clicks still decline.
        if (skillActorMode == SkillActorMode.Selected) {
            selectedIndicator.setVisible(true);
            overBorder.setVisible(true);
        } else {
            selectedIndicator.setVisible(false);
        }


        Table toolTipTable = new Table();
        toolTipTable.pad(4);
        toolTipTable.setBackground(skin.getDrawable("generic_context_window"));
        TooltipsHelper.fillTableWithSkillTreeTooltip(toolTipTable, perk);
        perkImage.addListener(new AdvancedToolTip<>(toolTipTable, new AdvancedToolTipManager()));

        // Adding order sets draw order, so border and arrow are drawn over the icon and caption.
        addActor(perkImage);
        if (perkCaption != null) {
            addActor(perkCaption);
        }
        addActor(overBorder);
        addActor(selectedIndicator);
    }

    /**
     * Does not call the click consumer, so the caller updates its own records.
     */
    public void deselect() {
        selected = false;
        overBorder.setVisible(false);
    }

    public void select() {
        selected = true;
        overBorder.setVisible(true);
        overBorder.setColor(Color.WHITE);
    }

    //region Getters
    public Perk getPerk() {
        return perk;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSkillClickedConsumer(Consumer<SkillActor> clickedConsumer) {
        this.skillClickedConsumer = clickedConsumer;
    }
    //endregion
}
