/*
 * Pairs a request with a SettableFuture created alongside it, so the queue side can set the
 * outcome later.
 */
package unnamed;

import com.google.common.util.concurrent.SettableFuture;

/** A request in its queue; whoever waits on it waits on result. */
public final class PendingRequest {
    public final Request request;
    public final SettableFuture<Object> result = SettableFuture.create();

    public PendingRequest(Request request) {
        this.request = request;
    }
}
