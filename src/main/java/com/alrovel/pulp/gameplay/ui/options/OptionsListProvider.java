/*
 * The base for dropdown data sources. Subclasses supply the items, the selected item and click
 * handling. This class holds two replaceable callbacks, fired by selectionChanged and
 * itemsChanged, and sends apply and cancel to the shared OptionsData.
 */
package com.alrovel.pulp.gameplay.ui.options;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.utils.Array;

abstract class OptionsListProvider
{
    OptionsData sharedData;
    private Runnable onSelectionChanged;
    private Runnable onItemsChanged;

    OptionsListProvider (OptionsData sharedData)
    {
        // The no-op defaults let selectionChanged and itemsChanged be called before any view has
        // registered a callback.
        this.onSelectionChanged = Functions.NOOP_RUNNABLE;
        this.onItemsChanged = Functions.NOOP_RUNNABLE;
        this.sharedData = sharedData;
    }

    void setSelectionChanged (Runnable runnable)
    {
        onSelectionChanged = runnable;
    }

    void selectionChanged ()
    {
        onSelectionChanged.run();
    }

    void setItemsChanged (Runnable runnable)
    {
        onItemsChanged = runnable;
    }

    void itemsChanged ()
    {
        onItemsChanged.run();
    }

    abstract Array<OptionsListItem> getItems ();
    abstract OptionsListItem getSelectedItem ();
    abstract void clicked (OptionsListItem item);

    void apply ()
    {
        sharedData.apply();
    }

    void cancel ()
    {
        sharedData.cancel();
    }
}
