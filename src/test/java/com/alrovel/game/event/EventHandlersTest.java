/*
 * Exercises the event registry with one event type and records what observers receive as strings.
 * Signal fills an instance through the setter lambda and either delivers it at once or queues it
 * for update. The tests cover subscription order, deferred delivery, repeated subscriptions,
 * unsubscribing during notification and signals for unregistered types.
 */
package com.alrovel.game.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrovel.game.event.EventHandler.SignalMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventHandlersTest {

    public static class TestEvent extends Event<TestEvent> {
        int value;

        public TestEvent() {
            super(TestEvent.class);
        }
    }

    private final EventHandlers events = new EventHandlers();
    private final List<String> received = new ArrayList<>();

    @BeforeEach
    void register() {
        // JUnit creates a new test instance for each test, so every test starts with a fresh
        // EventHandlers that knows the type and has no observers.
        events.register(TestEvent.class);
    }

    private void signal(int value, SignalMode mode) {
        events.signal(e -> e.value = value, TestEvent.class, mode);
    }

    @Test
    void immediateEventsReachObserversInSubscriptionOrder() {
        List<TestEvent> delivered = new ArrayList<>();
        events.subscribe(e -> received.add("a" + e.value), TestEvent.class);
        // Keeps the delivered instance itself, so the test can inspect it after signal returns.
        events.subscribe(delivered::add, TestEvent.class);
        events.subscribe(e -> received.add("b" + e.value), TestEvent.class);

        signal(1, SignalMode.IMMEDIATE);

        assertEquals(List.of("a1", "b1"), received);
        // the instance went back to its pool after delivery
        assertNull(delivered.get(0).handler);
    }

    @Test
    void deferredEventsWaitForUpdate() {
        events.subscribe(e -> received.add("a" + e.value), TestEvent.class);

        signal(2, SignalMode.DEFERRED);
        signal(3, SignalMode.DEFERRED);
        assertTrue(received.isEmpty());

        // Both updates run before the check, so a2 then a3 holds whether each update delivers one
        // queued event or all of them.
        events.update();
        events.update();
        assertEquals(List.of("a2", "a3"), received);
    }

    @Test
    void unsubscribeRemovesEverySubscriptionOfTheObserver() {
        Observer<TestEvent> twice = e -> received.add("twice");
        events.subscribe(twice, TestEvent.class);
        events.subscribe(e -> received.add("once"), TestEvent.class);
        // The first signal gives twice, once, twice. After a single unsubscribe, the second signal
        // gives only once, so every subscription of that observer was removed.
        events.subscribe(twice, TestEvent.class);

        signal(0, SignalMode.IMMEDIATE);
        events.unsubscribe(twice, TestEvent.class);
        signal(0, SignalMode.IMMEDIATE);

        assertEquals(List.of("twice", "once", "twice", "once"), received);
    }

    @Test
    void observersMayUnsubscribeWhileNotified() {
        events.subscribe(new Observer<TestEvent>() {
            @Override
            public void onEvent(TestEvent event) {
                received.add("leaving");
                // Removing itself during notification still lets staying receive the first signal,
                // and leaving is not called on the second.
                events.unsubscribe(this, TestEvent.class);
            }
        }, TestEvent.class);
        events.subscribe(e -> received.add("staying"), TestEvent.class);

        signal(0, SignalMode.IMMEDIATE);
        signal(0, SignalMode.IMMEDIATE);

        assertEquals(List.of("leaving", "staying", "staying"), received);
    }

    @Test
    void signalsForUnregisteredTypesAreDropped() {
        events.subscribe(e -> received.add("a"), TestEvent.class);
        // The observer was subscribed before the type was unregistered, yet the signal never
        // reaches it.
        events.unregister(TestEvent.class);

        signal(0, SignalMode.IMMEDIATE);

        assertTrue(received.isEmpty());
    }
}
