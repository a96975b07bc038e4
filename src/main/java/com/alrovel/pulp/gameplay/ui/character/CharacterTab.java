/*
 * Shows one party slot: a small portrait above a localized name, with dismiss and level-up icons
 * laid over its top corners. setEntity stores an entity, or null for an empty slot, and refresh
 * picks the portrait and which icons are visible. Clicks on the icons go to the consumers set by
 * the owner, with this tab passed as the argument. setColor is overridden so that a tint reaches
 * only the portrait and the name.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class CharacterTab extends Table {
    private Image characterPortraitSmall;
    private Label characterName;
    private Image dismissButton;
    private Image levelUpButton;

    private Entity entity;
    private Consumer<CharacterTab> dismissConsumer;
    private Consumer<CharacterTab> levelUpConsumer;

    public CharacterTab() {
        setupUI();
    }

    private void setupUI() {
        characterPortraitSmall = new Image();
        characterName = new Label("", Graphics.assets.uiSkin.get("pathwaySmall", Label.LabelStyle.class));
        characterName.setAlignment(Align.center);

        // The portrait and the name sit in two rows of the table layout.
        add(characterPortraitSmall).width(37).height(39).center().row();
        add(characterName).width(50).center().expandX().padTop(4);

        dismissButton = new Image(Graphics.assets.uiSkin.getDrawable("dismissButton"));
        // The icons are added with addActor, not as table cells, so they keep these fixed
        // positions: dismiss at x 37 and level-up at x 5, both at y 42.
        dismissButton.setPosition(37, 42);
        dismissButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no consumer set, the click does nothing.
                if(dismissConsumer != null) {
                    dismissConsumer.accept(CharacterTab.this);
                }
            }
        });
        addActor(dismissButton);

        levelUpButton = new Image(Graphics.assets.uiSkin.getDrawable("levelUpButton"));
        levelUpButton.setPosition(5, 42);
        levelUpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(levelUpConsumer != null) {
                    levelUpConsumer.accept(CharacterTab.this);
                }
                // Cancelling the event stops the parent tab pane's click listener from also
                // selecting this tab. The dismiss icon does not cancel its click, so it also
                // selects the tab.
                event.cancel();
            }
        });
        addActor(levelUpButton);

        setTouchable(Touchable.enabled);

        // entity is still null during construction, so refresh is skipped here and the icons keep
        // their default visibility until setEntity is called.
        if(entity != null)
            refresh();
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        refresh();
    }

    /**
     * A null entity makes refresh show the blank portrait and an empty name and hide both icons.
     */
    public void setEmpty() {
        setEntity(null);
    }

    public Entity getEntity() {
        return entity;
    }

    public void setDismissConsumer(Consumer<CharacterTab> dismissConsumer) {
        this.dismissConsumer = dismissConsumer;
    }

    public void setLevelUpConsumer(Consumer<CharacterTab> levelUpConsumer) {
        this.levelUpConsumer = levelUpConsumer;
    }

    public void refresh() {
        Drawable portrait;
        // Portrait key: "blank_portrait" with no entity, the portrait name plus "_dead" for a
        // knocked-out entity (for example "hero_dead"), and the plain portrait name otherwise.
        if(entity == null)
            portrait = Graphics.assets.uiSkin.getDrawable("blank_portrait");
        else if(entity.state == Entity.EntityState.KO)
            portrait = Graphics.assets.uiSkin.getDrawable(entity.portrait+"_dead");
        else
            portrait = Graphics.assets.uiSkin.getDrawable(entity.portrait);

        characterPortraitSmall.setDrawable(portrait);
        if(entity == null) {
            characterName.setText("");
            dismissButton.setVisible(false);
            levelUpButton.setVisible(false);
        }
        else {
            characterName.setText(I18NGroup.GameUI.localize(entity.name));
            dismissButton.setVisible(true);
            // The level-up icon shows only while the entity still has levels waiting to be
            // unlocked.
            if(entity.levelsToUnlock.size > 0)
                levelUpButton.setVisible(true);
            else
                levelUpButton.setVisible(false);
        }
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        characterPortraitSmall.setColor(r, g, b, a);
        characterName.setColor(r, g, b, a);
    }

    @Override
    public void setColor(Color color) {
        setColor(color.r, color.g, color.b, color.a);
    }

}
