package unnamed;

import android.media.AudioFocusRequest;
import android.media.AudioTrack;

import java.util.ArrayDeque;
import java.util.concurrent.Future;

/**
 * One playback session of PlaybackBridge. The flags are set on the main thread and read by the
 * session's tasks on the executor, or the other way round. The track, the queues, endFrame and
 * the poll state belong to the executor thread.
 */
public final class PlaybackSession {
    public final String sessionId;
    public volatile boolean closed;
    public volatile boolean started;
    public volatile boolean writing;
    public volatile boolean finishing;
    public AudioTrack track;
    public AudioFocusRequest focusRequest;
    // A scheduled task of the session; releaseTrack cancels it.
    public Future pending;
    public long lastPollNanos;
    // Frames written so far: the playhead position at which everything written has played.
    public long endFrame;
    public Long lastMarker;
    public final ArrayDeque<UtteranceMarker> markerQueue = new ArrayDeque<>();
    public final ArrayDeque<LevelSpan> cueQueue = new ArrayDeque<>();

    public PlaybackSession(String sessionId) {
        this.sessionId = sessionId;
    }
}
