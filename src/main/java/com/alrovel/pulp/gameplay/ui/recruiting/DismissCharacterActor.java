/*
 * One selectable character card: a highlight rectangle beneath a foreground group that holds a
 * name tag, portrait, level badge and selection arrow. setEntity and setSelected each store their
 * value and call refreshUI, which redraws both the selection state and the character details. A
 * null entity hides the whole foreground, while the highlight still follows the selected flag.
 */
package com.alrovel.pulp.gameplay.ui.recruiting;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;

public class DismissCharacterActor extends NoTransformGroup
{
    private Image portrait;
    private Image levelBadge;
    private Image selectedBackground;
    private Image nameBackground;
    private Label nameLabel;
    private Entity entity;
    private Image selectedIndicator;

    private Group foregroundGroup;

    private boolean selected;

    public DismissCharacterActor()
    {
        setupUI();
    }

    private void setupUI()
    {
        portrait = new Image(Graphics.assets.uiSkin.getDrawable("blank_portrait"));
        portrait.setPosition(5, 19);

        levelBadge = new Image(GameUIStyles.getLevelBadge(1, false), Scaling.none);
        levelBadge.setAlign(Align.center);
        levelBadge.setPosition(4, 11);

        selectedBackground = new Image(Graphics.assets.uiSkin.getDrawable("dismiss_highlight_rect"));
        selectedBackground.setPosition(2, 3);
        selectedBackground.setVisible(false);
        // The highlight and the arrow ignore touches, so they never take a click meant for the
        // card.
        selectedBackground.setTouchable(Touchable.disabled);

        selectedIndicator = new Image(Graphics.assets.uiSkin.getDrawable("currently_selected_character_arrow"));
        selectedIndicator.setPosition(17, 53);
        selectedIndicator.setVisible(false);
        selectedIndicator.setTouchable(Touchable.disabled);

        nameBackground = new Image(Graphics.assets.uiSkin.getDrawable("name_label_background"));
        nameBackground.setPosition(3, 4);

        nameLabel = new GameUIStyles.GameUILabel("Jackson", Graphics.assets.uiSkin.get("nameTagStyle", Label.LabelStyle.class));
        nameLabel.setAlignment(Align.center);
        // The name label and its background share the origin (3, 4), so the text is centred across
        // a 42-unit width over its backing.
        nameLabel.setWidth(42);
        nameLabel.setPosition(3, 4);

        foregroundGroup = new NoTransformGroup();
        // Children draw in the order they are added: the name backing comes first and the arrow
        // last, so the arrow stays on top of the portrait.
        foregroundGroup.addActor(nameBackground);
        foregroundGroup.addActor(portrait);
        foregroundGroup.addActor(levelBadge);
        foregroundGroup.addActor(nameLabel);
        foregroundGroup.addActor(selectedIndicator);

        // Added before the foreground group so the highlight draws behind the card's contents.
        addActor(selectedBackground);
        addActor(foregroundGroup);
    }

    public void setEntity(Entity entity)
    {
        this.entity = entity;
        refreshUI();
    }

    public void refreshUI()
    {
        if(selected)
        {
            selectedBackground.setVisible(true);
            selectedIndicator.setVisible(true);
        }
        else
        {
            selectedBackground.setVisible(false);
            selectedIndicator.setVisible(false);
        }

        if(entity == null)
        {
            foregroundGroup.setVisible(false);
        }
        else
        {
            foregroundGroup.setVisible(true);

            // Knocked-out characters use the skin drawable named by the portrait key plus "_dead",
            // the same rule as the party list slots.
            if(entity.state == Entity.EntityState.KO)
                portrait.setDrawable(Graphics.assets.uiSkin.getDrawable(entity.portrait + "_dead"));
            else
                portrait.setDrawable(Graphics.assets.uiSkin.getDrawable(entity.portrait));
            nameLabel.setText(entity.name);
            // The badge is rebuilt from the entity's current level on every refresh, so a level
            // change shows after the next setEntity or setSelected.
            levelBadge.setDrawable(GameUIStyles.getLevelBadge(entity.level, false));
        }
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
        refreshUI();
    }

    public Entity getEntity()
    {
        return entity;
    }
}
