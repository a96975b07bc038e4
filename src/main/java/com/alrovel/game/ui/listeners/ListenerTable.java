/*
 * Keeps an ordered list of listeners of one type: add appends, remove drops an entry, and forEach
 * visits every entry in insertion order.
 */
package com.alrovel.game.ui.listeners;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.utils.Array;

public class ListenerTable<T>
{
    private Array<T> listeners = new Array<>();

    public void add(T listener)
    {
        listeners.add(listener);
    }

    public void remove(T listener)
    {
        // Passing true compares by reference, so a distinct but equal listener is left in place.
        listeners.removeValue(listener, true);
    }

    public void forEach(Consumer<? super T> consumer)
    {
        Iterables.forEach(listeners, consumer);
    }
}
