package com.alrovel.game.util;

import com.badlogic.gdx.function.Predicate;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Doubly linked list whose elements carry their own prev/next links, so adding and removing
 * allocate nothing. Elements are kept in the order they were pushed.
 *
 * A removed element keeps its links, and iteration reads the next link only when it moves on, so
 * elements may be pushed or removed while the list is iterated, including the current one.
 */
public class IntrusiveList<T extends IntrusiveList.Node<T>> implements Iterable<T> {

    public interface Node<T> {

        T getPrev();

        void setPrev(T prev);

        T getNext();

        void setNext(T next);
    }

    private T head, tail;
    private int size;

    /**
     * Appends the element at the end.
     */
    public void push(T node) {
        node.setPrev(tail);
        node.setNext(null);
        if (tail != null) {
            tail.setNext(node);
        } else {
            head = node;
        }
        tail = node;
        size++;
    }

    /**
     * The element must be in this list.
     */
    public void remove(T node) {
        T prev = node.getPrev(), next = node.getNext();
        if (prev != null) {
            prev.setNext(next);
        } else {
            head = next;
        }
        if (next != null) {
            next.setPrev(prev);
        } else {
            tail = prev;
        }
        size--;
    }

    public void removeIf(Predicate<T> predicate) {
        for (T node = head; node != null; node = node.getNext()) {
            if (predicate.test(node)) {
                remove(node);
            }
        }
    }

    /**
     * Stable: elements that compare equal keep their order.
     */
    public void sort(Comparator<T> comparator) {
        Array<T> nodes = new Array<>(size);
        for (T node : this) {
            nodes.add(node);
        }
        nodes.sort(comparator);
        head = tail = null;
        size = 0;
        for (T node : nodes) {
            push(node);
        }
    }

    public int size() {
        return size;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {

            private T current;

            @Override
            public boolean hasNext() {
                return following() != null;
            }

            @Override
            public T next() {
                T next = following();
                if (next == null) {
                    throw new NoSuchElementException();
                }
                return current = next;
            }

            private T following() {
                return current == null ? head : current.getNext();
            }
        };
    }
}
