package unnamed;

/**
 * Kind 1 runs on the main thread after a failure and frees the active slot if the failed session
 * still holds it. Kind 2 is the teardown on the executor: it releases the track, then the main
 * thread answers the stop callbacks queued under the id (DispatchRunnable kind 4), all with an
 * error if the release threw.
 */
public final class SessionTask implements Runnable {
    public final PlaybackBridge bridge;
    public final PlaybackSession session;
    public final int kind;

    public SessionTask(PlaybackBridge bridge, PlaybackSession session, int kind) {
        this.bridge = bridge;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            if (bridge.activePlayback == session) {
                bridge.activePlayback = null;
            }
            return;
        }
        BooleanFlag failed = new BooleanFlag();
        try {
            bridge.releaseTrack(session);
        } catch (Exception e) {
            failed.value = true;
        }
        bridge.mainHandler.post(new DispatchRunnable(bridge, session, failed, 4));
    }
}
