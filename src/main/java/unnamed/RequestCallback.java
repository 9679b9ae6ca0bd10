package unnamed;

/** Hears the outcome of a request of its queue (DispatchRunnable kind 7 on failure). */
public final class RequestCallback {
    public final RequestQueue owner;

    public RequestCallback(RequestQueue owner) {
        this.owner = owner;
    }
}
