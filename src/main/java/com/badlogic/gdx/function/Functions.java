package com.badlogic.gdx.function;

import java.util.Comparator;

/**
 * Shared function instances and comparator factories.
 */
public class Functions {

    /** A runnable which does nothing. */
    public static final Runnable NOOP_RUNNABLE = () -> {};

    /** Orders by a comparable key, ascending. */
    public static <T, U extends Comparable<? super U>> Comparator<T> comparing(Function<? super T, ? extends U> key) {
        return (a, b) -> key.apply(a).compareTo(key.apply(b));
    }

    /** Orders by an int key, ascending. */
    public static <T> Comparator<T> comparingInt(ToIntFunction<? super T> key) {
        return (a, b) -> Integer.compare(key.applyAsInt(a), key.applyAsInt(b));
    }

    /** Orders by an int key, descending. */
    public static <T> Comparator<T> comparingIntDescending(ToIntFunction<? super T> key) {
        return (a, b) -> Integer.compare(key.applyAsInt(b), key.applyAsInt(a));
    }

    /** Orders by a long key, ascending. */
    public static <T> Comparator<T> comparingLong(ToLongFunction<? super T> key) {
        return (a, b) -> Long.compare(key.applyAsLong(a), key.applyAsLong(b));
    }
}
