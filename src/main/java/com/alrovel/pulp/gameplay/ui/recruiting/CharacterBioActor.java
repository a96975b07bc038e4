/*
 * Shows one character's portrait and wrapped biography text inside a skinned context window, with
 * a Skill Tree button under the portrait. The constructor builds the whole layout once; setEntity
 * later only swaps the label text and the portrait drawable, so one actor can be reused for
 * different characters.
 */
package com.alrovel.pulp.gameplay.ui.recruiting;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;

public class CharacterBioActor extends Table {

    private Image characterPortrait;
    private Label descriptionLabel;
    private Entity entity;

    public CharacterBioActor() {
        setupUI();
    }

    /**
     * The table has two cells in one row. The left one is a column with the portrait above the
     * button, and the description takes the rest of the row, growing and filling horizontally.
     */
    private void setupUI() {
        Label.LabelStyle style = Graphics.assets.uiSkin.get("pathwayLarge", Label.LabelStyle.class);
        pad(10f);

        setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));

        characterPortrait = new Image(Graphics.assets.uiSkin.getDrawable("blank_portrait"));
        descriptionLabel = new GameUIStyles.GameUILabel(style);
        // Wrapping works only because the description's cell uses fillX, which gives the label a
        // definite width to wrap against.
        descriptionLabel.setWrap(true);

        TextButton skillTree = new TextButton("Skill Tree", Graphics.assets.uiSkin.get("smallFontButton", TextButton.TextButtonStyle.class));
        skillTree.pad(4f);

        // The skill tree button has no action yet.
        skillTree.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

            }
        });
        addActor(skillTree);

        Table leftColumn = new Table();
        leftColumn.add(characterPortrait).row();
        leftColumn.add(skillTree).padTop(5f);

        add(leftColumn).top();
        add(descriptionLabel).expandX().fillX().padLeft(10f);
    }

    /**
     * The entity must not be null, since its bio and portrait are read directly. The portrait
     * value is used as a drawable name in the UI skin, so a skin missing that name fails the
     * lookup.
     */
    public void setEntity(Entity entity) {
        this.entity = entity;
        descriptionLabel.setText(entity.bio);
        characterPortrait.setDrawable(Graphics.assets.uiSkin.getDrawable(entity.portrait));
    }
}
