package unnamed;

/**
 * The answer to one playback call. Whatever thread answers, the reply is posted to the main
 * thread.
 */
public final class ResultCallback {
    public final PlaybackBridge bridge;
    public final MethodResult result;

    public ResultCallback(PlaybackBridge bridge, MethodResult result) {
        this.bridge = bridge;
        this.result = result;
    }

    public void error(String code, String message) {
        bridge.mainHandler.post(new DispatchRunnable(this, code, message, 5));
    }

    public void success() {
        bridge.mainHandler.post(() -> result.success(null));
    }
}
