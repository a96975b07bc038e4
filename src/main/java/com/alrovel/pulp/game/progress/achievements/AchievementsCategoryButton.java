/*
 * Builds one entry of a category list: a skinned text button with a hover highlight behind it, a
 * selection arrow and a grid line. Hovering shows the highlight and leaving hides it. A click runs
 * the supplied callback, then marks this entry selected. The button never deselects itself, so
 * other entries are cleared with setSelected(false).
 */
package com.alrovel.pulp.game.progress.achievements;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class AchievementsCategoryButton extends NoTransformGroup {
    private TextButton button;
    private Image highlight;
    private Image arrow;

    private Runnable onSelectRunnable;

    public AchievementsCategoryButton(String locaId, Runnable onSelectRunnable) {
        this.onSelectRunnable = onSelectRunnable;

        setSize(109, 22);

        final Skin skin = Graphics.assets.uiSkin;

        // Added first so it draws behind the button; at 107 by 19 placed at (1, 2), it sits inside
        // the 109 by 22 group.
        highlight = new Image(skin.getDrawable("codex-topic-selected-highlight"));
        highlight.setSize(107, 19);
        highlight.setPosition(1, 2);
        highlight.setVisible(false);
        addActor(highlight);

        button = new CategoryButton(locaId, skin);
        button.setSize(107, 19);
        button.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The callback runs before setSelected, so it can clear other entries before this
                // one shows its arrow.
                select();
                setSelected(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                highlight.setVisible(true);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                highlight.setVisible(false);
            }
        });
        addActor(button);

        arrow = new Image(skin.getDrawable("codex-topic-selected-arrow"));
        // A negative x puts the arrow 7 pixels left of the group's origin, outside its bounds.
        arrow.setPosition(-7, 4);
        arrow.setVisible(false);
        addActor(arrow);

        Image image = new Image(skin.getDrawable("codex-topic-grid-line"));
        addActor(image);
    }

    private void select() {
        onSelectRunnable.run();
    }

    public void setSelected(boolean selected) {
        arrow.setVisible(selected);
        // Hides the highlight in both cases, so a click also removes the hover glow until the
        // pointer enters again.
        highlight.setVisible(false);
    }


    private static class CategoryButton extends TextButton {
        CategoryButton(String locaId, Skin skin) {
            // The label is the localized string in upper case with a leading space as padding.
            super(" " + getText(locaId), getStyle(skin));
            this.getLabel().setAlignment(Align.left);
        }

        private static String getText(String locaId) {
            return I18NGroup.GameUI.localize(locaId).toUpperCase();
        }

        private static TextButtonStyle getStyle(Skin skin) {
            return skin.get("codexTopicSlot0", TextButtonStyle.class);
        }
    }
}
