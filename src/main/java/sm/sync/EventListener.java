/*
 * Callback receiving an event's Identity and its payload.
 */
package sm.sync;

public interface EventListener {
    void onEvent(Identity eventKey, Object result);
}
