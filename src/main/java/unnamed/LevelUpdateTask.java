/*
 * Carries a level computed off the main thread and, when run, forwards it to the bridge as a level
 * event for its session.
 */
package unnamed;

/** Posted to the main thread by a position poll: the level at the playhead. */
public final class LevelUpdateTask implements Runnable {
    public final PlaybackBridge bridge;
    public final PlaybackSession session;
    public final double level;

    public LevelUpdateTask(PlaybackBridge bridge, PlaybackSession session, double level) {
        this.bridge = bridge;
        this.session = session;
        this.level = level;
    }

    @Override
    public final void run() {
        bridge.sendEvent(session, "level", level, false);
    }
}
