/*
 * Cancels the owner's session only if the owner's session counter still equals the value captured
 * when this runnable was created, so a delayed run after a newer session has started does nothing.
 */
package unnamed;

public final class VersionCheckRunnable implements Runnable {
    public final long expectedVersion;
    public final VoiceSessionHandler owner;

    public VersionCheckRunnable(long expectedVersion, VoiceSessionHandler owner) {
        this.expectedVersion = expectedVersion;
        this.owner = owner;
    }

    @Override
    public final void run() {
        VoiceSessionHandler voiceSessionHandler = this.owner;
        if (this.expectedVersion == voiceSessionHandler.sessionCounter) {
            voiceSessionHandler.cancelSession(true);
        }
    }
}
