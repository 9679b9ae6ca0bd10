package unnamed;

/** The frame at which an utterance's audio starts. */
public final class UtteranceMarker {
    public final long frame;
    public final Long utteranceId;

    public UtteranceMarker(long frame, Long utteranceId) {
        this.frame = frame;
        this.utteranceId = utteranceId;
    }
}
