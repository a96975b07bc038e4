/*
 * Shows a tutorial tooltip above a darkened overlay that covers the stage, and takes both away
 * again on a click. show asks the tutorial type whether it should trigger. It then fills a modal
 * table through TooltipsHelper, places it by the type's alignment, and puts it and the overlay
 * into the stage root just before the parent of the given group. hide fades out and detaches the
 * overlay and removes the tooltip. Clicks on the overlay, left clicks outside the tooltip and the
 * optional codex button all end in hide.
 */
package com.alrovel.pulp.gameplay.ui.utils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ActorTools;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ModalTable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.progress.tutorial.TutorialType;
import com.alrovel.pulp.graphics.Graphics;

public class TutorialOverlay {

    /**
     * Built once and reused by every show call; after a hide it is detached, then added to the
     * root again on the next show.
     */
    private final Image overlay;
    private final Consumer<CodexType> codexBtnListener;
    /**
     * Non-null exactly while a tooltip is on screen, so it also acts as the showing flag.
     */
    private Table tooltip = null;

    public TutorialOverlay(Consumer<CodexType> codexBtnListener) {
        Skin skin = Graphics.assets.uiSkin;
        overlay = ActorTools.createImage(skin, "white");
        overlay.setVisible(false);
        overlay.setColor(Color.CLEAR);
        overlay.setFillParent(true);
        // Touchable so it takes clicks meant for the actors it covers, and any click on it
        // dismisses the tutorial.
        overlay.setTouchable(Touchable.enabled);
        overlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        this.codexBtnListener = codexBtnListener;
    }

    public void show(TutorialType type, Group attachTo) {
        // A second show while one is open is ignored, even for another type, and trigger is not
        // called.
        if (tooltip != null) {
            return;
        }
        boolean needsToShow = type.trigger();
        if (!needsToShow) {
            return;
        }

        Skin skin = Graphics.assets.uiSkin;
        Stage stage = attachTo.getStage();

        // Overlay
        overlay.clearActions();
        overlay.setVisible(false);
        overlay.getColor().a = 0f;
        overlay.addAction(sequence(visible(false), alpha(0f), visible(true), alpha(0.8f, 0.3f)));

        // Tooltip
        tooltip = new ModalTable(new ModalTable.DefaultListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Intercept a touch outside the tooltip
                boolean inside = x >= 0 && x < tooltip.getWidth() && y >= 0 && y < tooltip.getHeight();
                if (!inside && button == Input.Buttons.LEFT) {
                    hide();
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
        tooltip.pad(8f);
        ActorTools.setBackground(tooltip, skin, "generic_context_window");

        // Fill
        InputListener clickListener = null;
        CodexType topic = type.codexTopic;
        // The codex button is only wired when a listener was given and the topic is known;
        // otherwise null is passed.
        if (codexBtnListener != null && topic != CodexType.Unknown) {
            clickListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();
                    codexBtnListener.accept(topic);
                }
            };
        }
        TooltipsHelper.fillWithTutorialTooltip(tooltip, type, clickListener);
        // Packing comes before positioning because every position below uses the tooltip's final
        // size.
        tooltip.pack();

        // Position
        switch (type.align) {
            case CODEX:
                Image topArrow = ActorTools.createImage(skin, "generic_context_window_arrow");
                tooltip.addActor(topArrow);
                // The arrow sits 34 in from the right edge and rises 4 above the top edge, while
                // the tooltip sits 8 from the stage's right side and 70 below its top.
                topArrow.setPosition(tooltip.getWidth() - 34, tooltip.getHeight() - 4);
                tooltip.setPosition(stage.getWidth() - tooltip.getWidth() - 8, stage.getHeight() - tooltip.getHeight() - 70);
                stage.getRoot().addActorBefore(attachTo.getParent(), tooltip);
                break;
            case TEAMSELECT:
                topArrow = ActorTools.createImage(skin, "generic_context_window_arrow");
                tooltip.addActor(topArrow);
                topArrow.setPosition(14, tooltip.getHeight() - 4);
                // For a 1280x720 stage and a 300x100 tooltip this gives x = 490 - 100 = 390 and y
                // = 310 - 200 = 110.
                tooltip.setPosition((stage.getWidth() - tooltip.getWidth()) * 0.5f - 100, (stage.getHeight() - tooltip.getHeight()) * 0.5f - 200);
                stage.getRoot().addActorBefore(attachTo.getParent(), tooltip);
                break;
            default:
                // Centred horizontally, and vertically at 65% of the free height: for 720 and 100
                // this gives y = 403.
                tooltip.setPosition((stage.getWidth() - tooltip.getWidth()) * 0.5f, (stage.getHeight() - tooltip.getHeight()) * 0.65f);
                stage.getRoot().addActorBefore(attachTo.getParent(), tooltip);
                break;
        }
        // Inserting the overlay before the tooltip draws it underneath, so the tooltip stays
        // visible above the darkening.
        stage.getRoot().addActorBefore(tooltip, overlay);
    }

    public void hide() {
        // The alpha is animated first, so isVisible stays true during the 0.3 s fade.
        if (overlay.isVisible()) {
            overlay.addAction(sequence(alpha(0f, 0.3f), visible(false), removeActor()));
        }
        if (tooltip != null) {
            tooltip.remove();
            tooltip = null;
        }
    }

    public boolean isVisible() {
        return overlay.isVisible();
    }
}
