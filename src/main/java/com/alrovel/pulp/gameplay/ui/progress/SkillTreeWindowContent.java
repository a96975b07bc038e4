/*
 * Builds a modal panel that shows an entity's skill tree for viewing only, with a single button
 * below it that runs the onConfirm callback. Because the tree is made with choice disabled, its
 * rows are only taken or locked and no perk can be picked here.
 */
package com.alrovel.pulp.gameplay.ui.progress;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ModalTable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class SkillTreeWindowContent extends ModalTable {
    private Entity entity;
    private SkillTreeActor skillTreeActor;
    private TextButton.TextButtonStyle textButtonStyle;
    private GameUIStyles.GameUITextButton confirmButton;

    /**
     * A no-op default means a click before setOnConfirm does nothing.
     */
    private Runnable onConfirm = Functions.NOOP_RUNNABLE;

    public SkillTreeWindowContent() {
        setupUI();
    }

    private void setupUI() {
        // Choice disabled: levels waiting in levelsToUnlock show as taken or locked, never open.
        skillTreeActor = new SkillTreeActor(false);

        textButtonStyle = Graphics.assets.uiSkin.get("eventChoice", TextButton.TextButtonStyle.class);

        confirmButton = getButton("CharacterLevelUp_CancelWindow", EventChoiceButton.EventChoiceIcon.Done);
        confirmButton.setOffsets(0, 0);
        confirmButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onConfirm.run();
            }
        });

        add(skillTreeActor).row();
        // Width 245 matches a level row's width, so the button lines up under the tree.
        add(confirmButton).width(245).height(15).left().pad(2).padTop(20).expandX().fillX().row();
    }

    private GameUIStyles.GameUITextButton getButton(String locaId, EventChoiceButton.EventChoiceIcon type) {
        GameUIStyles.GameUITextButton textButton = new GameUIStyles.GameUITextButton(locaId, textButtonStyle, I18NGroup.GameUI, type);
        textButton.setHeight(15);
        textButton.padLeft(8);
        textButton.padTop(3);
        textButton.padBottom(1);
        textButton.align(Align.left);
        // The label wraps and aligns left like the button itself.
        textButton.getLabel().setAlignment(Align.left);
        textButton.getLabel().setWrap(true);
        return textButton;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        // The tree rebuilds all its rows right away from this entity's perk tree.
        skillTreeActor.setEntity(entity);
    }

    public void setOnConfirm(Runnable runnable) {
        this.onConfirm = runnable;
    }
}
