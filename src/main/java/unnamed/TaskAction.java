package unnamed;

/** A queue's follow-up once a request finished. Kind 6 logs that the queue's request failed. */
public final class TaskAction implements Runnable {
    public final RequestQueue queue;
    public final Throwable error;
    public final int kind;

    public TaskAction(RequestQueue queue, Throwable error, int kind) {
        this.queue = queue;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6:
                AppLogger.get().warning("RequestQueue", "Request of " + queue + " failed: " + error);
                return;
        }
    }
}
