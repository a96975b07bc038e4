/*
 * One party slot: a portrait with a small dismiss button laid over it, sized to the portrait.
 * setEntity and setEmpty store the entity and call refresh, which picks the drawable and shows the
 * dismiss button only when a character is present. Clicking the button hands this actor to the
 * registered consumer, which can read the character back with getEntity.
 */
package com.alrovel.pulp.gameplay.ui.recruiting;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.graphics.Graphics;

public class CharacterListActor extends NoTransformGroup
{
    private Image portraitImage;
    private Image dismissButton;
    private Entity entity;

    /**
     * Receives the whole slot actor rather than the entity. It may stay null, and then clicks on
     * the dismiss button do nothing.
     */
    private Consumer<CharacterListActor> dismissConsumer;

    public CharacterListActor()
    {
        setupUI();
    }

    private void setupUI()
    {
        portraitImage = new Image(Graphics.assets.uiSkin.getDrawable("blank_portrait"));
        dismissButton = new Image(Graphics.assets.uiSkin.getDrawable("dismissButton"));
        // Placed inside the portrait's bounds, 30 units right of and above its lower-left corner.
        dismissButton.setPosition(30f ,30f);

        dismissButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if(dismissConsumer != null)
                {
                    dismissConsumer.accept(CharacterListActor.this);
                }
            }
        });

        addActor(portraitImage);
        addActor(dismissButton);

        // The group takes the portrait's size, and the containing table reads this width to size
        // the slot's cell.
        setSize(portraitImage.getWidth(), portraitImage.getHeight());
    }

    public void setEntity(Entity entity)
    {
        this.entity = entity;
        refresh();
    }

    public void setEmpty()
    {
        setEntity(null);
    }

    /**
     * Knocked-out characters use the skin drawable named by the portrait key plus "_dead", so for
     * a key "p" the skin must also hold "p_dead". An empty slot shows the blank portrait and hides
     * the dismiss button, so only a filled slot offers a dismiss click.
     */
    public void refresh()
    {
        Drawable drawable;
        if(entity == null)
        {
            drawable = Graphics.assets.uiSkin.getDrawable("blank_portrait");
        }
        else
        {
            if(entity.state == Entity.EntityState.KO)
                drawable = Graphics.assets.uiSkin.getDrawable(entity.portrait + "_dead");
            else
                drawable = Graphics.assets.uiSkin.getDrawable(entity.portrait);
        }

        portraitImage.setDrawable(drawable);

        if(entity == null)
        {
            dismissButton.setVisible(false);
        }
        else
        {
            dismissButton.setVisible(true);
        }
    }

    public void setDismissConsumer(Consumer<CharacterListActor> dismissConsumer)
    {
        this.dismissConsumer = dismissConsumer;
    }

    public Entity getEntity()
    {
        return entity;
    }
}
