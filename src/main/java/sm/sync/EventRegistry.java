package sm.sync;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Per-event-type registry of weakly held listeners, delivered asynchronously on the given Handler.
 * A listener that gets garbage-collected is skipped silently, so callers must keep a strong
 * reference for as long as they want events.
 */
public class EventRegistry {

    private static final Logger LOG =
            Logger.getLogger("ColorNote.EventRegistry");

    private final Handler handler;

    final HashMap<EventType, LinkedHashMap<UUID, WeakReference<EventListener>>>
            listeners =
            new HashMap<EventType, LinkedHashMap<UUID, WeakReference<EventListener>>>();

    public EventRegistry(Handler handler) {
        this.handler = handler;
        // Every event type gets its map up front, so getListeners can treat a missing entry as a
        // broken invariant.
        for (EventType t : EventType.values()) {
            listeners.put(t, new LinkedHashMap<UUID, WeakReference<EventListener>>());
        }
    }

    private LinkedHashMap<UUID, WeakReference<EventListener>> getListeners(
            EventType eventType) {
        LinkedHashMap<UUID, WeakReference<EventListener>> listeners =
                this.listeners.get(eventType);
        if (listeners == null) throw new IllegalStateException();
        return listeners;
    }

    private static void putListener(Map<UUID, WeakReference<EventListener>> listeners,
            UUID id, WeakReference<EventListener> listener) {
        synchronized (listeners) {
            listeners.put(id, listener);
        }
    }

    private static EventListener getListener(Map<UUID, WeakReference<EventListener>> listeners,
            UUID id) {
        WeakReference<EventListener> ref = listeners.get(id);
        if (ref == null) throw new IllegalStateException();
        return ref.get();
    }

    /**
     * Unregister the listener with the given id from the map.
     */
    private static boolean removeListener(
            Map<UUID, WeakReference<EventListener>> listeners, UUID id) {
        synchronized (listeners) {
            return listeners.remove(id) != null;
        }
    }

    private static int removeListenerCount(
            Map<UUID, WeakReference<EventListener>> listeners, UUID id) {
        synchronized (listeners) {
            return (listeners.remove(id) != null) ? 1 : 0;
        }
    }

    /**
     * Dispatch the event to all listeners registered with the eventType.
     *
     * The eventType is also passed to the listeners.
     *
     * @param eventType
     * @param data
     */
    public void dispatch(final EventType eventType, final Object data) {
        LinkedHashMap<UUID, WeakReference<EventListener>> listeners =
                getListeners(eventType);
        // The iteration holds the same lock as put and remove, so registration during dispatch
        // blocks instead of breaking the iterator. Delivery itself happens later on the handler.
        synchronized (listeners) {
            for (UUID id : listeners.keySet()) {
                final EventListener l = getListener(listeners, id);
                if (l == null) continue;
                /*
                 * Dispatch listeners on the handler message queue one by one
                 */
                post(new Identity(id, eventType), l, data);
            }
        }
    }

    void post(final Identity identity, final EventListener listener,
            final Object data) {
        boolean success = handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(identity, data);
            }
        });

        // A failed post usually means the looper is quitting. This throws inside dispatch, so
        // later listeners in the same loop are not posted.
        if (!success) {
            LOG.severe("handler.post() failed");
            throw new IllegalStateException(
                    "EventRegistry looper processing the message queue may be exiting");
        }
    }

    /**
     * Register the listener to the given eventType.
     *
     * The listener is wrapped in a WeakReference. User is responsible for
     * logging out listener from this class.
     *
     * @param listener
     * @param eventType
     * @return Identity used to unregister the listener from this eventType.
     */
    public Identity register(EventListener listener,
            EventType eventType) {
        final UUID id = UUID.randomUUID();
        WeakReference<EventListener> ref = new WeakReference<EventListener>(listener);
        LinkedHashMap<UUID, WeakReference<EventListener>> listeners = getListeners(eventType);

        putListener(listeners, id, ref);

        return new Identity(id, eventType);
    }

    /**
     * Registers the same listener to multiple event types.
     *
     * The listener is wrapped in a WeakReference. User is responsible for
     * calling unregister _with the result of registerAll()_. (also see
     * unregisterAll())
     *
     * @param listener
     * @param eventTypes Multiple event types you want to register to a single
     *                   listener.
     * @return Identity used to unregister the listener from all event types.
     */
    public IdentityGroup registerAll(EventListener listener,
            EventType... eventTypes) {
        // One UUID is shared across all the types, so a single IdentityGroup can remove the
        // listener from every map.
        final UUID id = UUID.randomUUID();
        WeakReference<EventListener> ref = new WeakReference<EventListener>(listener);

        // Duplicate event types are dropped while keeping their order, so each map receives the id
        // once and unregisterAll counts each removal once.
        EventType[] arr = new LinkedHashSet<EventType>(Arrays.asList(eventTypes))
                .toArray(new EventType[0]);

        for (EventType eventType : arr) {

            LinkedHashMap<UUID, WeakReference<EventListener>> listeners =
                    getListeners(eventType);
            putListener(listeners, id, ref);
        }

        return new IdentityGroup(id, arr);
    }

    /**
     * Unregister the listener with all its event types.
     *
     * @param identity
     * @return number of the tags removed from listeners.
     */
    public int unregisterAll(IdentityGroup identity) {
        int s = 0;
        for (EventType eventType : identity.members) {
            s += removeListenerCount(getListeners(eventType), identity.id);
        }
        return s;
    }


    /**
     * Unregister the listener from this event type.
     *
     * @param identity
     * @return true if unregistration was successfull, false if not.
     */
    public boolean unregister(Identity identity) {
        return removeListener(getListeners(identity.publicKey),
                identity.id);
    }
}
