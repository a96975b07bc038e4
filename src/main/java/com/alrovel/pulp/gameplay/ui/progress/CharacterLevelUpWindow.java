/*
 * Shows a level-up window for one entity: a skill tree with confirm and close buttons, beside a
 * LevelUpCharacterStats panel at the origin. Selecting skills in the tree calls selectionChanged,
 * which enables the confirm button only while at least one skill is selected. Confirming turns
 * each selected skill into a perk on the entity, refreshes both panels and saves the member's
 * progress; closing clears the active flag, hides the window through the exploration UI and runs
 * the close callback. setEntity must be called before confirming, since the confirm handler uses
 * the entity without a check.
 */
package com.alrovel.pulp.gameplay.ui.progress;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class CharacterLevelUpWindow extends NoTransformGroup {

    private Entity entity;
    private Table skillTreeTable;
    private SkillTreeActor skillTreeActor;
    private LevelUpCharacterStats characterStats;
    private TextButton.TextButtonStyle textButtonStyle;
    private GameUIStyles.GameUITextButton confirmButton;
    /**
     * Defaults to a no-op so the close handler can run it without a null check.
     */
    private Runnable onCloseRunnable = Functions.NOOP_RUNNABLE;

    /**
     * Only stored here; the close button resets it, and other code sets it through setActive.
     */
    private boolean active;

    public CharacterLevelUpWindow() {
        setupUI();
    }

    private void setupUI() {
        skillTreeTable = new Table();
        skillTreeTable.setPosition(118, -13);

        skillTreeActor = new SkillTreeActor(true);
        skillTreeActor.setSelectionChangedListener(this::selectionChanged);
        skillTreeTable.add(skillTreeActor).width(245).left().row();

        // Must be loaded before the first getButton call, which passes it to every button.
        textButtonStyle = Graphics.assets.uiSkin.get("eventChoice", TextButton.TextButtonStyle.class);
        confirmButton = getButton("CharacterLevelUp_ConfirmSkill", EventChoiceButton.EventChoiceIcon.Done);
        // Starts disabled because nothing is selected yet.
        setConfirmDisabled(true);
        confirmButton.setOffsets(-1, -2);
        confirmButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A disabled button still receives clicks here, so the handler checks the state
                // itself and plays the decline sound.
                if (confirmButton.isDisabled()) {
                    declineSfx();
                } else {
                    Array<SkillActor> selectedSkills = skillTreeActor.getSelectedSkills();
                    for (SkillActor skillActor : selectedSkills) {
                        entity.addPerk(skillActor.getPerk());
                        // removeValue compares with equals rather than identity and removes only
                        // the first matching entry, so each confirmed skill clears one pending
                        // level.
                        entity.levelsToUnlock.removeValue(skillActor.getLevel(), false);
                    }
                    setConfirmDisabled(true);
                    refreshUI();
                    skillTreeActor.clear();

                    // Done after the perks are added so the indicator and the save slot reflect
                    // them.
                    PulpHero.context.explorationScene.explorationUI.refreshLevelUpIndicator();

                    PulpHero.currentSaveSlot.storeExplorationMemberProgress(entity, true, true);
                }
            }
        });
        skillTreeTable.add(confirmButton).width(245).height(15).left().pad(2).expandX().fillX().row();

        GameUIStyles.GameUITextButton closeButton = getButton("CharacterLevelUp_CancelWindow", EventChoiceButton.EventChoiceIcon.Cancel);
        closeButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                confirmSfx();
                // Close window
                active = false;
                PulpHero.context.explorationScene.explorationUI.hideLevelUpWindow();
                PulpHero.context.explorationScene.explorationUI.refreshLevelUpIndicator();
                onCloseRunnable.run();
            }
        });
        closeButton.setOffsets(-1, 0);
        skillTreeTable.add(closeButton).width(245).height(15).left().pad(2).expandX().fillX().row();

        characterStats = new LevelUpCharacterStats();
        characterStats.setPosition(0, 0);

        addActor(skillTreeTable);
        addActor(characterStats);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setOnCloseRunnable(Runnable onCloseRunnable) {
        this.onCloseRunnable = onCloseRunnable;
    }

    /**
     * layout() follows each padding change so the label moves at once; the disabled state uses a
     * left pad of 21, the enabled state 8.
     */
    private void setConfirmDisabled(boolean disabled) {
        if (disabled) {
            confirmButton.setDisabled(true);
            confirmButton.padLeft(21);
            confirmButton.layout();
        } else {
            confirmButton.setDisabled(false);
            confirmButton.padLeft(8);
            confirmButton.layout();
        }
    }

    private GameUIStyles.GameUITextButton getButton(String locaId, EventChoiceButton.EventChoiceIcon type) {
        GameUIStyles.GameUITextButton textButton = new GameUIStyles.GameUITextButton(locaId, textButtonStyle, I18NGroup.GameUI, type);
        textButton.setHeight(15);
        textButton.padLeft(8).padTop(3).padBottom(1);
        textButton.align(Align.left);
        textButton.getLabel().setAlignment(Align.left);
        textButton.getLabel().setWrap(true);
        return textButton;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        skillTreeActor.setEntity(entity);
        characterStats.setEntity(entity);
        refreshUI();
    }

    private void refreshUI() {
        skillTreeActor.refreshUI();
        characterStats.refreshUI();
    }

    private void selectionChanged() {
        if (skillTreeActor.getSelectedSkills().size > 0) {
            setConfirmDisabled(false);
        } else {
            setConfirmDisabled(true);
        }
    }
}
