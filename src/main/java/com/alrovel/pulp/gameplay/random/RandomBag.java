/*
 * Hands out its items in random order without repeats. Each pick removes an item from the working
 * bag, and an empty bag is refilled with a full copy of the added contents.
 */
package com.alrovel.pulp.gameplay.random;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.pulp.game.PulpHero;

public class RandomBag<T> {

    private Array<T> contents;
    private Array<T> currentContents;

    public RandomBag() {
        contents = new Array<>();
        currentContents = new Array<>();
    }

    public void addContent(T type) {
        contents.add(type);
    }


    public T getRandomItem() {

        if (currentContents.size == 0) refillBag();

        RandomNumbers random = PulpHero.volatileRandom;

        T nextItem = currentContents.get(random.nextInt(0, currentContents.size-1));

        // Removes one instance, so an item added twice comes out twice per cycle.
        currentContents.removeValue(nextItem, true);

        return nextItem;
    }

    public void refillBag() {
        // Calling this while items remain adds another full set on top of them.
        if (contents.size == 0) throw new GdxRuntimeException("Random Bag needs at least one item.");

        currentContents.addAll(contents);
    }
}
