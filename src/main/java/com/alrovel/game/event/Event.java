package com.alrovel.game.event;

/*
 * Base class for pooled events. The handler reference is set while the
 * event is obtained from its handler's pool and cleared when it is freed.
 */
public abstract class Event<E extends Event<E>> {

    private Class<E> type;

    /**
     * Set by the handler when the event is taken from its pool and cleared once it is freed. A
     * null value marks an event that is not in use.
     */
    EventHandler<E> handler;

    public Event(Class<E> type) {
        this.type = type;
    }

    /**
     * The cast fails unless the type passed to the constructor is the subclass's own class.
     */
    protected E event() { return type.cast(this); }
}
