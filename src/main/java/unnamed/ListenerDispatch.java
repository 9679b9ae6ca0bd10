/*
 * A Runnable that hands the holder's current value to a fixed list of listeners.
 */
package unnamed;

import java.util.List;

/**
 * Hands the holder's cached value, as it is when this runs, to each listener of the list in order.
 * Listeners are UnaryFunction functions of the value.
 */
public final class ListenerDispatch implements Runnable {
    public final List listeners;
    public final ObservableSettingsHolder holder;
    /** 6 is the only kind there is: the listener dispatch above. */
    public final int kind;

    public ListenerDispatch(List listeners, ObservableSettingsHolder holder, int kind) {
        this.listeners = listeners;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        // cachedValue is read again for each listener, so a change during the loop reaches the
        // later listeners; a listener that throws stops the ones after it.
        for (Object listener : listeners) {
            ((UnaryFunction) listener).apply(holder.cachedValue);
        }
    }
}
