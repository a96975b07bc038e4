/*
 * The body of a dismiss dialog: a message, the character pane, and Confirm and Cancel buttons
 * stacked in a 296-wide column. setData returns to the state where Confirm is disabled and loads
 * the pane. Picking a party member in the pane calls entitySelected, which records it and enables
 * Confirm. Either button ends the dialog through the finished listener: Confirm passes the chosen
 * entity and Cancel passes null.
 */
package com.alrovel.pulp.gameplay.ui.recruiting;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class DismissWindowContent extends Table
{
    Label description;
    DismissCharacterPane characterPane;
    private TextButton.TextButtonStyle textButtonStyle;
    private GameUIStyles.GameUITextButton confirmButton, cancelButton;

    /**
     * Null until a party member is picked, and reset to null by setData and by Cancel.
     */
    private Entity entityToDismiss;
    /**
     * Receives the entity to dismiss, or null when the player cancels.
     */
    private Consumer<Entity> onFinishedListener;

    public DismissWindowContent()
    {
        setupUI();
    }

    private void setupUI()
    {
        textButtonStyle = Graphics.assets.uiSkin.get("eventChoice", TextButton.TextButtonStyle.class);

        characterPane = new DismissCharacterPane();
        characterPane.setEntitySelectedListener(this::entitySelected);

        description = new GameUIStyles.GameUILabel("CharacterDismiss_Message", Graphics.assets.uiSkin.get("eventTextStyle", Label.LabelStyle.class));
        description.setWrap(true);
        description.setAlignment(Align.left);
        description.setWidth(296);

        confirmButton = getButton("CharacterDismiss_Ok", EventChoiceButton.EventChoiceIcon.Done);
        confirmButton.setOffsets(0, -2);
        confirmButton.setDisabled(true);
        // The left padding is 21 while Confirm is disabled and 8 once it is enabled. setData and
        // entitySelected switch the padding together with the disabled flag, so both places must
        // use the same pair of values.
        confirmButton.padLeft(21);
        confirmButton.addListener(new SfxClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // This listener still runs on a disabled button, and this check is what keeps it
                // from closing the dialog. A click before any selection only plays the decline
                // sound.
                if (confirmButton.isDisabled())
                {
                    declineSfx();
                }
                else
                {
                    confirmSfx();
                    if (onFinishedListener != null)
                        onFinishedListener.accept(entityToDismiss);
                }
            }
        });

        cancelButton = getButton("CharacterDismiss_Cancel", EventChoiceButton.EventChoiceIcon.Cancel);
        cancelButton.addListener(new SfxClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Cleared first, so the listener sees null even after a member was picked.
                entityToDismiss = null;
                confirmSfx();
                if(onFinishedListener != null)
                    onFinishedListener.accept(entityToDismiss);
            }
        });

        // Layout.
        add(description).left().width(296).row();
        add(characterPane).width(296).height(84).row();
        add(confirmButton).width(296).height(15).left().pad(2).padTop(5f).expandX().fillX().row();
        add(cancelButton).width(296).height(15).left().pad(2).padTop(4f).expandX().fillX().row();
    }

    /**
     * Builds a left-aligned, wrapping choice button from a localization key and an icon, using the
     * eventChoice style. setupUI loads that style before making either button, so the style is set
     * when this runs.
     */
    private GameUIStyles.GameUITextButton getButton(String locaId, EventChoiceButton.EventChoiceIcon type)
    {
        GameUIStyles.GameUITextButton textButton = new GameUIStyles.GameUITextButton(locaId, textButtonStyle, I18NGroup.GameUI, type);
        textButton.setHeight(15);
        textButton.padLeft(8f);
        textButton.padTop(3f);
        textButton.padBottom(1f);
        textButton.align(Align.left);
        textButton.getLabel().setAlignment(Align.left);
        textButton.getLabel().setWrap(true);

        return textButton;
    }

    public void setData(Entity toRecruit, Party party)
    {
        entityToDismiss = null;
        confirmButton.setDisabled(true);
        confirmButton.padLeft(21);
        // Laying out at once makes the padding change show without waiting for the next layout
        // pass.
        confirmButton.layout();
        characterPane.setData(toRecruit, party);
    }

    /**
     * The pane calls this on every slot click, so picking another member simply replaces the
     * stored entity.
     */
    private void entitySelected(Entity entity)
    {
        entityToDismiss = entity;
        confirmButton.setDisabled(false);
        confirmButton.padLeft(8);
        confirmButton.layout();
    }

    public Entity getEntityToDismiss()
    {
        return entityToDismiss;
    }

    public void setOnFinishedListener(Consumer<Entity> finishedListener)
    {
        onFinishedListener = finishedListener;
    }
}
