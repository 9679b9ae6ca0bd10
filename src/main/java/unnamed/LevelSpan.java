/*
 * An immutable span record; PcmWriteTask sets level to the RMS of the span's samples, and the span
 * covers endFrame minus startFrame frames.
 */
package unnamed;

/** The level of the audio from startFrame up to, not including, endFrame. */
public final class LevelSpan {
    public final long startFrame;
    public final long endFrame;
    public final double level;

    public LevelSpan(long startFrame, long endFrame, double level) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.level = level;
    }
}
