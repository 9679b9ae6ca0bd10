/*
 * Listens for the platform's becoming-noisy broadcast and asks the bridge to interrupt the active
 * session.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Kind 2 of the bridge's system callbacks: the output is about to become noisy (headphones
 * unplugged, so the sound would move to the speaker), which ends the session.
 */
public final class NoisyBroadcastReceiver extends BroadcastReceiver {
    public final int kind;
    public final PlaybackBridge bridge;

    public NoisyBroadcastReceiver(int kind, PlaybackBridge bridge) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked because onReceive runs for every intent that reaches this
        // receiver, and any other action is ignored.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            bridge.interruptActive();
        }
    }
}
