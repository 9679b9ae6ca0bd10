/*
 * Reacts only to removals: among the removed devices, the first that is not an input interrupts
 * the bridge's active playback and ends the scan.
 */
package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/** Kind 1 of the bridge's system callbacks: an output device that goes away ends the session. */
public final class AudioRouteCallback extends AudioDeviceCallback {
    public final int kind;
    public final PlaybackBridge bridge;

    public AudioRouteCallback(int kind, PlaybackBridge bridge) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        for (AudioDeviceInfo device : removedDevices) {
            // Anything but an input (a microphone) may be carrying the playback.
            if (!device.isSource()) {
                bridge.interruptActive();
                // Returning after the first output turns a batch of several removed outputs into a
                // single interrupt.
                return;
            }
        }
    }
}
