package com.badlogic.gdx.function;

import com.badlogic.gdx.utils.Array;

/**
 * Iteration helpers taking a {@link Consumer}.
 */
public class Iterables {

    /**
     * Visits the items by index, so the same array may be iterated again inside the consumer. Items
     * added by the consumer are visited too, like the array's own iterator does.
     */
    public static <T> void forEach(Array<T> array, Consumer<? super T> consumer) {
        for (int i = 0; i < array.size; i++) {
            consumer.accept(array.get(i));
        }
    }

    /**
     * Visits every item, or every entry of a map.
     */
    public static <T> void forEach(Iterable<T> iterable, Consumer<? super T> consumer) {
        for (T item : iterable) {
            consumer.accept(item);
        }
    }
}
