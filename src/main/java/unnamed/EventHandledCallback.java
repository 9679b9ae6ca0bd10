/*
 * Completes one key event's round trip to the Dart side.
 */
package unnamed;

import android.view.KeyEvent;

/**
 * Receives the Dart side's verdict on one key event; an event it did not handle goes back to the
 * activity's own handling.
 */
public final class EventHandledCallback {
    public final KeyDispatcher dispatcher;
    public final KeyEvent event;

    public EventHandledCallback(KeyDispatcher dispatcher, KeyEvent event) {
        this.dispatcher = dispatcher;
        this.event = event;
    }

    /**
     * Adding the event before dispatching it lets KeyDispatcher.handleKeyEvent recognize the
     * returning event and return false rather than send it again.
     */
    public void complete(boolean handled) {
        if (!handled) {
            dispatcher.redispatched.add(event);
            dispatcher.activity.dispatchKeyEvent(event);
        }
    }
}
