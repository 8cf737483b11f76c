/*
 * Delivers events by name: each name maps to a thread-safe queue of listeners, and post calls each
 * listener in that queue with the posted arguments, in the order they were added. subscribe
 * creates a name's queue on first use, and unsubscribe removes the first listener that matches.
 * Once-only subscriptions wrap the listener in an inner class that removes itself through the same
 * bus before delivering. Every public method of the bus returns it, so calls can be chained.
 */
package app.events;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventBus {

    /**
     * Queues stay in the map after they become empty; only unsubscribeAll or clear drops a name.
     */
    private ConcurrentMap<String, ConcurrentLinkedQueue<Listener>> listeners = new ConcurrentHashMap();

    public interface Listener {
        void onEvent(Object... objArr);
    }

    // Removes itself from the bus before forwarding the first event it receives
    private class OnceListener implements Listener {

        public final String eventName;

        public final Listener listener;

        private final AtomicBoolean fired = new AtomicBoolean(false);

        public OnceListener(String str, Listener listener) {
            this.eventName = str;
            this.listener = listener;
        }

        @Override
        public void onEvent(Object... objArr) {
            // Only the first caller flips the flag, so concurrent or re-entrant posts that reach
            // the wrapper afterwards return without forwarding.
            if (!this.fired.compareAndSet(false, true)) {
                return;
            }
            // Removal comes before forwarding, so the wrapper is gone even if the wrapped listener
            // throws.
            EventBus.this.unsubscribe(this.eventName, this);
            this.listener.onEvent(objArr);
        }
    }

    public EventBus clear() {
        this.listeners.clear();
        return this;
    }

    public EventBus post(String str, Object... objArr) {
        ConcurrentLinkedQueue concurrentLinkedQueue = (ConcurrentLinkedQueue) this.listeners.get(str);
        if (concurrentLinkedQueue != null) {
            Iterator it = concurrentLinkedQueue.iterator();
            while (it.hasNext()) {
                ((Listener) it.next()).onEvent(objArr);
            }
        }
        return this;
    }

    public EventBus subscribe(String str, Listener listener) {
        ConcurrentLinkedQueue concurrentLinkedQueue = (ConcurrentLinkedQueue) this.listeners.get(str);
        if (concurrentLinkedQueue == null) {
            ConcurrentLinkedQueue concurrentLinkedQueue2 = new ConcurrentLinkedQueue();
            // putIfAbsent settles a race between two first subscribers: the loser adopts the queue
            // the winner stored, so neither listener is lost.
            concurrentLinkedQueue = (ConcurrentLinkedQueue) this.listeners.putIfAbsent(str, concurrentLinkedQueue2);
            if (concurrentLinkedQueue == null) {
                concurrentLinkedQueue = concurrentLinkedQueue2;
            }
        }
        concurrentLinkedQueue.add(listener);
        return this;
    }

    public EventBus subscribeOnce(String str, Listener listener) {
        subscribe(str, new OnceListener(str, listener));
        return this;
    }

    public EventBus unsubscribe(String str, Listener listener) {
        ConcurrentLinkedQueue concurrentLinkedQueue = (ConcurrentLinkedQueue) this.listeners.get(str);
        if (concurrentLinkedQueue != null) {
            Iterator it = concurrentLinkedQueue.iterator();
            while (it.hasNext()) {
                // Matches the listener itself or a once-wrapper around it, so the listener given
                // to subscribeOnce can cancel it; only the first match is removed.
                if (isSameListener(listener, (Listener) it.next())) {
                    it.remove();
                    return this;
                }
            }
        }
        return this;
    }

    public EventBus unsubscribeAll(String str) {
        this.listeners.remove(str);
        return this;
    }

    private static boolean isSameListener(Listener listener, Listener listener2) {
        if (listener.equals(listener2)) {
            return true;
        }
        return (listener2 instanceof OnceListener) && listener.equals(((OnceListener) listener2).listener);
    }
}
