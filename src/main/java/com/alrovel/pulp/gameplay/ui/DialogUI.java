/*
 * Holds one line of dialog and reveals it word by word. setText localizes the text, splits it on
 * single spaces and switches to Reveal. Each update then appends at most one word and, after the
 * last word, switches to Idle. The speaker's colour and screen position come from the source
 * actor, which may be an Entity or an InteractiveGameObject.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.DialogColorAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class DialogUI implements CommandActor
{
    public enum DialogState { Reveal, Idle }

    private String text;
    private String[] words;
    private String currentString = "";
    private String speaker;
    private CommandActor source;

    private float currentDelay = 0;
    private int wordIndex;

    private DialogState state = DialogState.Idle;

    /**
     * Seconds between revealed words, shared by every instance.
     */
    private static float wordDelay = 0.02f;

    public void setText(CommandActor source, String speaker, String text)
    {
        this.text = I18NGroup.GameUI.localize(text);
        this.words = this.text.split(" ");
        this.wordIndex = 0;
        currentString = "";
        currentDelay = 0;
        state = DialogState.Reveal;
        this.speaker = speaker;
        this.source = source;
    }

    /**
     * Leftover time carries over instead of being zeroed: with a delta of 0.05 and wordDelay 0.02,
     * one word is added and 0.03 remains, so the next call adds another word straight away.
     */
    public void update(float deltaTime)
    {
        if(state == DialogState.Reveal)
        {
            currentDelay += deltaTime;
            if(currentDelay >= wordDelay)
            {
                currentDelay -= wordDelay;

                currentString += words[wordIndex++] + " ";
                // After the final word, the built string, which ends in a space, is replaced by
                // the full localized text.
                if(wordIndex == words.length)
                {
                    state = DialogState.Idle;
                    currentString = text;
                }
            }
        }
    }

    /**
     * Only the shown string is cleared; state and word index stay as they are, so a reveal in
     * progress keeps appending from the next word.
     */
    public void reset()
    {
        currentString = "";
    }

    public String getCurrentString()
    {
        return currentString;
    }
    public String getSpeaker() { return speaker; }

    /**
     * Entities name a skin colour directly, and interactive objects use their DialogColorAttribute
     * when its colorId is set and non-empty. Anything else, including a null source, gets the
     * skin's white.
     */
    public Color getSpeakerColor()
    {
        if(source instanceof Entity)
        {
            Entity e = (Entity) source;
            return Graphics.assets.uiSkin.getColor(e.getDialogColor());
        }
        else if(source instanceof InteractiveGameObject)
        {
            InteractiveGameObject object = (InteractiveGameObject) source;
            DialogColorAttribute colorAttribute = object.getContainer().getAttribute(DialogColorAttribute.class);
            if(colorAttribute != null && colorAttribute.colorId != null && !colorAttribute.colorId.equals(""))
                return Graphics.assets.uiSkin.getColor(colorAttribute.colorId);
            else
                return Graphics.assets.uiSkin.getColor("white");
        }
        return Graphics.assets.uiSkin.getColor("white");
    }

    /**
     * A source that is neither type uses tile (0, 0).
     */
    public void getPosition(IntVector2 outCoords)
    {
        int x = 0, y = 0;

        if(source instanceof Entity)
        {
            Entity e = (Entity) source;
            x = e.tileX;
            y = e.tileY;
        }
        else if(source instanceof InteractiveGameObject)
        {
            InteractiveGameObject object = (InteractiveGameObject) source;
            x = object.getTileCoordinates().x;
            y = object.getTileCoordinates().y;
        }

        Queries.graphics.getTileCenterInPixels(outCoords, x, y);
    }

    public DialogState getState()
    {
        return state;
    }

}
