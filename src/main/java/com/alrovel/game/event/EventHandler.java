/*
 * Delivers events of one type to a list of observers and recycles the event objects through a
 * pool. A signal obtains an event and runs the caller's initializer on it. The event is then sent
 * to observers at once, or queued until update drains the queue. After delivery it goes back to
 * the pool with its handler link cleared. Subscribe, unsubscribe, signal and update all run under
 * one lock, which stays held while observers run.
 */
package com.alrovel.game.event;

import com.badlogic.gdx.concurrent.ReentrantLock;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.alrovel.game.util.IntrusiveList;

public class EventHandler<E extends Event<E>> {

    public enum SignalMode {
        /**
         * immediate events are delivered to observers when signaled,
         * deferred events are queued until the next update
         */
        IMMEDIATE,
        DEFERRED,
    }

    private class EventPool extends Pool<E> {

        private Class<E> eventType;

        EventPool(Class<E> eventType) {
            this.eventType = eventType;
        }

        @Override
        protected E newObject() {
            try {
                // Events are built by reflection, so each event class needs an accessible
                // no-argument constructor; failures are rethrown unchecked.
                return eventType.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new GdxRuntimeException(e);
            }
        }
    }

    private class ObserverNode<O extends Observer<E>>
            implements IntrusiveList.Node<ObserverNode<O>> {

        private O observer;
        private ObserverNode<O> prev, next;

        ObserverNode(O observer) {
            this.observer = observer;
        }

        @Override
        public ObserverNode<O> getPrev() { return prev; }

        @Override
        public void setPrev(ObserverNode<O> prev) { this.prev = prev; }

        @Override
        public ObserverNode<O> getNext() { return next; }

        @Override
        public void setNext(ObserverNode<O> next) { this.next = next; }
    }

    private IntrusiveList<ObserverNode<Observer<E>>> observers = new IntrusiveList<>();
    private Pool<E> pool;
    private Array<E> deferredEvents = new Array<>();
    private ReentrantLock lock = new ReentrantLock();

    public EventHandler(Class<E> eventType) {
        this.pool = new EventPool(eventType);
    }

    public void subscribe(Observer<E> observer) {
        lock.lock(() -> observers.push(new ObserverNode<>(observer)));
    }

    public void unsubscribe(Observer<E> observer) {
        // Observers are matched by identity, so pass the same instance that was subscribed; every
        // node holding it is removed.
        lock.lock(() -> observers.removeIf(node -> node.observer == observer));
    }

    /**
     * Called by EventHandlers.update. Each queued event is delivered and freed, and only then is
     * the queue emptied.
     */
    void update() {
        lock.lock(this, handler -> {
            for(E event : handler.deferredEvents) {
                handler.signal(event);
            }
            handler.deferredEvents.clear();
        });
    }

    public void signal(SignalMode mode) {
        signal(e -> {}, mode);
    }

    public void signal(Consumer<E> initializer, SignalMode mode) {
        lock.lock(() -> {
            E event = obtain(initializer);
            if (mode == SignalMode.IMMEDIATE) {
                signal(event);
            } else {
                deferredEvents.add(event);
            }
        });
    }

    private E obtain(Consumer<E> initializer) {
        E event = pool.obtain();
        // Setting the handler marks the event as checked out, and that is what lets signal free it
        // later.
        event.handler = this;
        initializer.accept(event);
        return event;
    }

    // notify observers, then free event
    private void signal(E event) {
        Iterables.forEach(observers, node -> node.observer.onEvent(event));
        // Only events from obtain carry a handler. Clearing it after the free keeps a second
        // delivery of the same object from pooling it twice.
        if (event.handler != null) {
            pool.free(event);
            event.handler = null;
        }
    }
}
