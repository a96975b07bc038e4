package com.badlogic.gdx.utils;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Predicate;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helpers for {@link Array} and Java arrays.
 */
public class ArrayUtils {

    /** A live, read-only collection view of the array. */
    public static <T> Collection<T> asCollection(Array<T> array) {
        return new AbstractCollection<T>() {
            @Override
            public Iterator<T> iterator() {
                return new ArrayIterator<>(array);
            }

            @Override
            public int size() {
                return array.size;
            }
        };
    }

    /** A fixed-size collection of the values. */
    @SafeVarargs
    public static <T> Collection<T> asCollection(T... values) {
        return Arrays.asList(values);
    }

    /** A live, read-only view of the array whose iterators may be nested. */
    public static <T> Iterable<T> asIterable(Array<T> array) {
        return () -> new ArrayIterator<>(array);
    }

    public static <T> void forEach(T[] array, Consumer<? super T> consumer) {
        for (T item : array) consumer.accept(item);
    }

    /** Visits the items in order until the predicate returns false. */
    public static <T> void forEachWhile(Array<T> array, Predicate<? super T> predicate) {
        for (int i = 0; i < array.size; i++) {
            if (!predicate.test(array.get(i))) return;
        }
    }

    /** The first item matching the predicate, or null. */
    public static <T> T find(Array<T> array, Predicate<? super T> predicate) {
        int index = findIndex(array, predicate);
        return index >= 0 ? array.get(index) : null;
    }

    /** The index of the first item matching the predicate, or -1. */
    public static <T> int findIndex(Array<T> array, Predicate<? super T> predicate) {
        for (int i = 0; i < array.size; i++) {
            if (predicate.test(array.get(i))) return i;
        }
        return -1;
    }

    /** The index of the first item matching the predicate, or -1. */
    public static <T> int findIndex(T[] array, Predicate<? super T> predicate) {
        for (int i = 0; i < array.length; i++) {
            if (predicate.test(array[i])) return i;
        }
        return -1;
    }

    /**
     * A copy of the [x][y] grid grown by the given number of columns on the left and right and rows
     * at the bottom and top; the old cells keep their content, moved by (left, bottom), new cells
     * are null.
     */
    public static <T> T[][] expand(T[][] array, Class<T> type, int left, int right, int bottom, int top) {
        int height = array.length > 0 ? array[0].length : 0;
        @SuppressWarnings("unchecked")
        T[][] result = (T[][]) java.lang.reflect.Array.newInstance(type, array.length + left + right, height + bottom + top);
        for (int x = 0; x < array.length; x++) {
            System.arraycopy(array[x], 0, result[left + x], bottom, height);
        }
        return result;
    }

    /**
     * A copy of the [x][y][z] grid grown in x and y like {@link #expand(Object[][], Class, int, int, int, int)};
     * the old [x][y] stacks are moved, new ones are empty stacks of the same depth.
     */
    public static <T> T[][][] expand(T[][][] array, Class<T> type, int left, int right, int bottom, int top) {
        int height = array.length > 0 ? array[0].length : 0;
        int depth = height > 0 ? array[0][0].length : 0;
        @SuppressWarnings("unchecked")
        T[][][] result = (T[][][]) java.lang.reflect.Array.newInstance(type, array.length + left + right, height + bottom + top, depth);
        for (int x = 0; x < array.length; x++) {
            System.arraycopy(array[x], 0, result[left + x], bottom, height);
        }
        return result;
    }

    private static class ArrayIterator<T> implements Iterator<T> {
        private final Array<T> array;
        private int index;

        ArrayIterator(Array<T> array) {
            this.array = array;
        }

        @Override
        public boolean hasNext() {
            return index < array.size;
        }

        @Override
        public T next() {
            if (index >= array.size) throw new NoSuchElementException();
            return array.get(index++);
        }
    }
}
