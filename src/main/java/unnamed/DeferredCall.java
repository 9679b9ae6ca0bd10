/*
 * Holds the bridge and one focus request so that the request can be released later through
 * invoke().
 */
package unnamed;

import android.media.AudioFocusRequest;

/** A call kept for later: kind 5, the only one, abandons the session's audio focus request. */
public final class DeferredCall {
    public final PlaybackBridge bridge;
    public final AudioFocusRequest request;
    public final int kind;

    public DeferredCall(PlaybackBridge bridge, AudioFocusRequest request, int kind) {
        this.bridge = bridge;
        this.request = request;
        this.kind = kind;
    }

    public void invoke() {
        // Releases exactly the request captured at construction, which must be the same
        // AudioFocusRequest object that was requested.
        bridge.audioManager.abandonAudioFocusRequest(request);
    }
}
