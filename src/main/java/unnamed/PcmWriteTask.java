/*
 * Runs one PCM buffer through sample checks, queue updates and a sliced blocking write, then
 * reports success through the callback, or sends any failure to the bridge.
 */
package unnamed;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Writes one buffer of float32 stereo PCM (little-endian, as the Dart side's Float32List holds
 * it) to the session's track, on the bridge's executor. Before the bytes go out, the utterance
 * marker is queued at the buffer's first frame, a level span is queued for every 20 ms of it
 * (its RMS), and endFrame moves past it; the write then goes in 20 ms slices with a position poll
 * before each, so markers and levels are reported while a long blocking write plays.
 */
public final class PcmWriteTask implements Runnable {
    // 20 ms at 48 kHz.
    public static final int WINDOW_FRAMES = 960;

    public final byte[] pcm;
    public final PlaybackSession session;
    public final Long utteranceId;
    public final PlaybackBridge bridge;
    public final ResultCallback callback;
    public final int kind;

    public PcmWriteTask(byte[] pcm, PlaybackSession session, Long utteranceId, PlaybackBridge bridge, ResultCallback callback, int kind) {
        this.pcm = pcm;
        this.session = session;
        this.utteranceId = utteranceId;
        this.bridge = bridge;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            // A session closed before the task runs fails at once, with nothing queued.
            if (session.closed) {
                throw new PlaybackCancelledException();
            }
            ByteBuffer buffer = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
            // The frame count is rounded down, so bytes past the last whole frame fall into no
            // level span.
            int frames = pcm.length / SessionCallbackTask.FRAME_BYTES;
            // This buffer starts where the previous one ended on the session's running frame
            // count.
            long firstFrame = session.endFrame;
            // Spans are collected first, so a bad sample leaves the queues as they were.
            ArrayList<LevelSpan> spans = new ArrayList<>();
            for (int start = 0; start < frames; start += WINDOW_FRAMES) {
                int end = Math.min(frames, start + WINDOW_FRAMES);
                double sum = 0.0d;
                // Each frame holds two floats, so a window of n frames sums 2n samples, read at
                // byte offset sample times 4.
                for (int sample = start * 2; sample < end * 2; sample++) {
                    float value = buffer.getFloat(sample * 4);
                    if (!Float.isFinite(value)) {
                        throw new InvalidPcmException();
                    }
                    sum += value * value;
                }
                // Example: 1000 frames give spans of 960 and 40 frames, and the second is averaged
                // over 80 samples.
                spans.add(new LevelSpan(firstFrame + start, firstFrame + end, Math.sqrt(sum / ((end - start) * 2))));
            }
            if (utteranceId != null) {
                session.markerQueue.addLast(new UtteranceMarker(firstFrame, utteranceId));
            }
            session.cueQueue.addAll(spans);
            // endFrame moves forward before the write, so the next buffer's frames follow on while
            // this one is still playing.
            session.endFrame = firstFrame + frames;
            while (buffer.hasRemaining()) {
                if (session.closed) {
                    throw new PlaybackCancelledException();
                }
                bridge.pollPlaybackPosition(session);
                // A blocking write moves the buffer's position past what it wrote; it writes less
                // only when the track was paused, stopped or failed.
                int written = session.track.write(buffer, Math.min(buffer.remaining(), WINDOW_FRAMES * SessionCallbackTask.FRAME_BYTES), AudioTrack.WRITE_BLOCKING);
                // Without this check, a write of zero or fewer bytes would loop forever on the
                // same bytes.
                if (written <= 0) {
                    throw new IllegalStateException("AudioTrack write failed: " + written);
                }
            }
            // Cleared only after every slice has been written; on failure it is left to
            // failPlayback.
            session.writing = false;
            callback.success();
        } catch (Exception e) {
            // Bad samples, cancellation and write failures all end here and reach failPlayback
            // with the callback.
            bridge.failPlayback(session, callback, e);
        }
    }
}
