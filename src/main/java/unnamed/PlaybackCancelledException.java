package unnamed;

/** The session was stopped or finished while one of its tasks waited or ran. */
public final class PlaybackCancelledException extends RuntimeException {
    public PlaybackCancelledException() {
        super("Playback session was cancelled.");
    }
}
