/*
 * Drives the playback method channel and its event channel through a fake engine. start opens a
 * session, write hands in Float32 stereo PCM chunks, finish and stop end the session, and outcomes
 * come back as reply codes and as events on the event channel. The event channel must be listened
 * to first, or no events are recorded. Several tests block the bridge's playback executor with a
 * latch-held task, which keeps later calls outstanding until the latch is released. Once a session
 * has ended, writes to it are answered with stale_session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestBase {
    static final String PB = "io.rylis.app/playback";
    static final String EV = PB + "/events";

    /** Float32 stereo, little-endian, every sample the same. */
    static byte[] pcm(int frames, float sample) {
        // Eight bytes per frame: two channels of four-byte floats. For example, pcm(2, 0.5f) is 16
        // bytes holding four equal samples.
        ByteBuffer buffer = ByteBuffer.allocate(frames * 8).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            buffer.putFloat(sample);
        }
        return buffer.array();
    }

    /** The events seen on the Dart side, as "event value". */
    List<String> events() {
        List<String> list = new ArrayList<>();
        // Iterates a copy of the sent messages and keeps only those on the event channel. It reads
        // level when present and otherwise utteranceId, so an event with neither prints as null.
        for (KeyValue message : new ArrayList<>(engine.sent)) {
            if (EV.equals(message.first)) {
                Map event = (Map) message.second;
                list.add(event.get("event") + " " + event.getOrDefault("level", event.get("utteranceId")));
            }
        }
        return list;
    }

    DartReply start(String id) {
        // 48000 Hz stereo is the format every test uses; callsBreakingTheRulesAreRefused shows
        // 44100 Hz and mono refused with invalid_format.
        return call(PB, "start", "sessionId", id, "sampleRate", 48000, "channels", 2);
    }

    DartReply write(String id, Object utteranceId, byte[] pcm) {
        // A null utteranceId leaves the key out of the call instead of sending it as null.
        return utteranceId == null ? call(PB, "write", "sessionId", id, "pcm", pcm)
                : call(PB, "write", "sessionId", id, "utteranceId", utteranceId, "pcm", pcm);
    }

    static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void writesPlayThroughAndFinishAnswersWithEvents() throws Exception {
        engine.invoke(EV, "listen", null);
        assertNull(start("s1").code);
        assertNull(write("s1", 1, pcm(2, 0.5f)).code);
        // Position polls are throttled to one per 45 ms.
        Thread.sleep(60);
        assertNull(write("s1", 2, pcm(2, 0.25f)).code);
        DartReply finish = call(PB, "finish", "sessionId", "s1");
        // finish answers at once, with done true and no error code.
        assertEquals(Arrays.asList(true, null), Arrays.asList(finish.done, finish.code));
        List<String> events = events();
        assertEquals(Arrays.asList("utterance 1", "level 0.5", "utterance 2", "level 0.25"), events.subList(0, 4));
        // The last event drops the level back to zero.
        assertEquals("level 0.0", events.get(events.size() - 1));
        // A finished id cannot be started again; the start is answered with cancelled.
        assertEquals("cancelled", start("s1").code);
    }

    @Test
    public void stopTearsDownAndAnswersEveryQueuedStop() {
        engine.invoke(EV, "listen", null);
        start("s1");
        write("s1", null, pcm(16, 0.1f));
        CountDownLatch hold = new CountDownLatch(1);
        // Queues a task that blocks the bridge's playback executor until hold is released, so
        // teardown work cannot run yet.
        activity.playbackBridge.executor.execute(() -> awaitQuietly(hold));
        DartReply first = engine.invoke(PB, "stop", args("sessionId", "s1"));
        DartReply second = engine.invoke(PB, "stop", args("sessionId", "s1"));
        shadowOf(Looper.getMainLooper()).idle();
        // Both wait for the teardown, which waits for the held playback thread.
        assertEquals(Arrays.asList(false, false), Arrays.asList(first.done, second.done));
        hold.countDown();
        // Once the executor is free, both queued stops answer without an error code.
        assertEquals(Arrays.asList(null, null), Arrays.asList(await(first).code, await(second).code));
        AudioManager audioManager = activity.playbackBridge.audioManager;
        // The teardown abandoned audio focus and cleared the active playback.
        assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusRequest());
        assertNull(activity.playbackBridge.activePlayback);
        assertEquals("level 0.0", events().get(events().size() - 1));
        assertEquals("stale_session", write("s1", null, pcm(2, 0f)).code);
    }

    @Test
    public void routeDropAndNoisyOutputInterrupt() {
        engine.invoke(EV, "listen", null);
        AudioManager audioManager = activity.playbackBridge.audioManager;
        AudioDeviceInfo headphones = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build();
        shadowOf(audioManager).addOutputDevice(headphones, false);
        start("s1");
        // Removing the only output device, with device callbacks notified this time, ends the
        // session with an interrupted event followed by a zero level.
        shadowOf(audioManager).removeOutputDevice(headphones, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("interrupted null", "level 0.0"), events());
        start("s2");
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2, because the interrupted and level events from s1 come first.
        assertEquals("interrupted null", events().get(2));
        assertEquals("stale_session", write("s2", null, pcm(2, 0f)).code);
    }

    @Test
    public void callsBreakingTheRulesAreRefused() {
        assertEquals("invalid_format", call(PB, "start", "sessionId", "s1", "sampleRate", 44100, "channels", 2).code);
        assertEquals("invalid_format", call(PB, "start", "sessionId", "s1", "sampleRate", 48000, "channels", 1).code);
        // An empty session id is refused with invalid_arguments.
        assertEquals("invalid_arguments", call(PB, "start", "sessionId", "").code);
        assertNull(start("s1").code);
        // Only one session at a time: a second start while s1 is open is busy, and writes to any
        // other id are stale.
        assertEquals("busy", start("s2").code);
        assertEquals("stale_session", write("s2", null, pcm(2, 0f)).code);
        // Seven bytes cannot hold whole stereo float frames.
        assertEquals("invalid_pcm", write("s1", null, new byte[7]).code);
        // utteranceId must be an integer: the string "7" and the too-large 1000001 are both
        // refused, while 1 and 2 were accepted earlier.
        assertEquals("invalid_arguments", write("s1", "7", pcm(2, 0f)).code);
        assertEquals("invalid_arguments", write("s1", 1000001, pcm(2, 0f)).code);
        // The write stays out while the playback thread is held.
        CountDownLatch hold = new CountDownLatch(1);
        activity.playbackBridge.executor.execute(() -> awaitQuietly(hold));
        DartReply outstanding = engine.invoke(PB, "write", args("sessionId", "s1", "pcm", pcm(2, 0f)));
        // While that write is outstanding, another write or a finish is refused with busy.
        assertEquals("busy", write("s1", null, pcm(2, 0f)).code);
        assertEquals("busy", call(PB, "finish", "sessionId", "s1").code);
        hold.countDown();
        assertNull(await(outstanding).code);
        // A sample that is not a finite float ends the session.
        assertEquals("invalid_pcm", write("s1", null, pcm(2, Float.NaN)).code);
        assertEquals("stale_session", write("s1", null, pcm(2, 0f)).code);
        // A stop remembers even an id that never played.
        assertNull(call(PB, "stop", "sessionId", "s9").code);
        assertEquals("cancelled", start("s9").code);
        controller.pause().stop().destroy();
        // After the activity is destroyed, every start is answered with disposed.
        assertEquals("disposed", start("s3").code);
    }
}
