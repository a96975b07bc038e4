/*
 * Keeps one EventHandler per event class and routes subscribe, unsubscribe and signal calls to the
 * handler registered for that class. Registering or removing a type takes the write lock. Routing
 * and update take the read lock, so they can overlap each other but wait while the map changes.
 * Calls for a type with no handler are logged and dropped.
 */
package com.alrovel.game.event;

import com.badlogic.gdx.concurrent.ReentrantReadWriteLock;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;

import java.util.Iterator;

public class EventHandlers {

    private ObjectMap<Class<? extends Event<?>>, EventHandler<? extends Event<?>>> handlers
            = new ObjectMap<>();

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public <E extends Event<E>> void register(Class<E> eventType) {
        // Registering a type again replaces its handler, which drops its observers and any queued
        // events.
        lock.write(() -> handlers.put(eventType, new EventHandler<>(eventType)));
    }

    public <E extends Event<E>> void unregister(Class<E> eventType) {
        lock.write(() -> handlers.remove(eventType));
    }

    public <E extends Event<E>> void subscribe(Observer<E> observer, Class<E> eventType) {
        consume(eventType, observer, EventHandler::subscribe);
    }

    public <E extends Event<E>> void unsubscribe(Observer<E> observer, Class<E> eventType) {
        consume(eventType, observer, EventHandler::unsubscribe);
    }

    public <E extends Event<E>> void signal(Class<E> eventType, EventHandler.SignalMode mode) {
        consume(eventType, mode, EventHandler::signal);
    }

    public <E extends Event<E>> void signal(Consumer<E> initializer,
                                            Class<E> eventType, EventHandler.SignalMode mode) {
        consume(eventType, mode, (handler, context) -> handler.signal(initializer, context));
    }

    public void update() {
        // Flushes the deferred events of every handler, in the map's iteration order.
        lock.read(this, context -> {
            Iterator<ObjectMap.Entry<Class<? extends Event<?>>, EventHandler<? extends Event<?>>>> iterator
                    = context.handlers.iterator();
            while (iterator.hasNext()) {
                iterator.next().value.update();
            }
        });
    }

    private <E extends Event<E>, C> void consume(Class<E> eventType, C context,
                                                 BiConsumer<EventHandler<E>, C> consumer) {
        // The lookup and the call both run under the read lock, so the handler cannot be
        // unregistered while it is in use here.
        lock.read(() -> {
            // unchecked: handlers are registered under their own event type
            EventHandler<E> handler = (EventHandler) handlers.get(eventType);
            if (handler != null) {
                consumer.accept(handler, context);
            } else {
                GameStatics.log.warn("drop event for unknown type '{}'", eventType.getSimpleName());
            }
        });
    }
}
