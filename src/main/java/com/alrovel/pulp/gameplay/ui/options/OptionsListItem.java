/*
 * An immutable dropdown entry; providers identify the selection by comparing this text.
 */
package com.alrovel.pulp.gameplay.ui.options;

public class OptionsListItem
{
    private final String text;

    OptionsListItem (String text)
    {
        this.text = text;
    }

    public String getText ()
    {
        return text;
    }
}
