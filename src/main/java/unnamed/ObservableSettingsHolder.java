/*
 * Base class for a holder that caches one value and notifies registered listeners when setValue
 * receives a different value. Subclasses supply readValue and startListening/stopListening.
 * Notification runs on the provider's task executor with a snapshot of the listeners taken under
 * the lock.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;

public abstract class ObservableSettingsHolder {
    public Object cachedValue;
    public final Context appContext;
    public final Object lock;
    public final ExecutorProvider executorProvider;
    public final LinkedHashSet listeners = new LinkedHashSet();

    public ObservableSettingsHolder(Context context, ExecutorProvider executorProvider) {
        this.executorProvider = executorProvider;
        // Keeps the application context.
        this.appContext = context.getApplicationContext();
        this.lock = new Object();
    }

    public abstract Object readValue();

    public abstract void startListening();

    public abstract void stopListening();

    public final void setValue(Object obj) {
        synchronized (this.lock) {
            // An equal value returns without notifying. A null cached value always counts as a
            // change, including when null is set again.
            if (this.cachedValue != null && this.cachedValue.equals(obj)) {
                return;
            }
            this.cachedValue = obj;
            // The snapshot is taken under the lock, so later changes to the listener set do not
            // affect this dispatch.
            List snapshot = IterableUtils.toList(this.listeners);
            this.executorProvider.taskExecutor.execute(new ListenerDispatch(snapshot, this, 6));
        }
    }
}
