/*
 * Bridges a method channel and an event channel to local PCM playback through AudioTrack, with at
 * most one active session. Calls to "start", "write", "finish" and "stop" are validated on the
 * calling thread. The real work runs on a single-threaded scheduled executor, and events and
 * results are posted back through the main-thread handler. Ended session ids are remembered so
 * that a late "start" is refused, and a "stop" for a session being torn down joins that session's
 * callback queue. pollPlaybackPosition maps the track's head position to utterance markers and
 * level spans.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import io.rylis.app.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public final class PlaybackBridge implements MethodCallHandler, MethodCallSink {
    /**
     * Volatile because the executor thread and the main thread both read it.
     */
    public volatile PlaybackSession activePlayback;
    public final AudioRouteCallback audioDeviceCallback;
    public final AudioManager audioManager;
    /**
     * When set, onMethodCall refuses every valid call with "disposed".
     */
    public boolean closed;
    /**
     * Insertion-ordered so that rememberCancelled can evict the oldest id first.
     */
    public final LinkedHashSet cancelledSessions;
    public final Context context;
    public final EventChannelWrapper eventChannel;
    public final ScheduledExecutorService executor;
    public final MethodChannelBridge methodChannel;
    public EventEmitter listener;
    public final Handler mainHandler;
    public final NoisyBroadcastReceiver noisyReceiver;
    /**
     * Maps a session id in teardown to the callbacks waiting for that teardown to complete.
     */
    public final LinkedHashMap sessionQueues;

    public PlaybackBridge(MainActivity mainActivity, ChannelMessenger messenger) {
        this.context = mainActivity;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // A single thread runs starts, writes, finishes and teardowns in submission order.
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.audioManager = (AudioManager) mainActivity.getSystemService("audio");
        this.methodChannel = new MethodChannelBridge(messenger, "io.rylis.app/playback");
        this.eventChannel = new EventChannelWrapper(messenger, "io.rylis.app/playback/events");
        this.cancelledSessions = new LinkedHashSet();
        this.sessionQueues = new LinkedHashMap();
        this.audioDeviceCallback = new AudioRouteCallback(1, this);
        this.noisyReceiver = new NoisyBroadcastReceiver(2, this);
        this.methodChannel.setMethodCallHandler(this);
        this.eventChannel.setHandler(this);
        // Audio device changes are delivered on the main handler.
        this.audioManager.registerAudioDeviceCallback(this.audioDeviceCallback, this.mainHandler);
        IntentFilter intentFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
        // From API 33 a receiver needs an export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mainActivity.registerReceiver(this.noisyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mainActivity.registerReceiver(this.noisyReceiver, intentFilter);
        }
    }

    /**
     * Events for a session that is no longer active are dropped unless forced, and so are all
     * events while no sink is set. The "level" key is present only when level is non-null.
     */
    public final void sendEvent(final PlaybackSession playbackSession, final String event, final Double level, boolean force) {
        if (force || this.activePlayback == playbackSession) {
            EventEmitter eventSink = this.listener;
            if (eventSink != null) {
                // finishSession passes force=true after clearing activePlayback, so its final zero
                // level still reaches the sink.
                eventSink.emit(level == null ? MapBuilders.mapOf(new KeyValue("sessionId", playbackSession.sessionId), new KeyValue("event", event)) : MapBuilders.mapOf(new KeyValue("sessionId", playbackSession.sessionId), new KeyValue("event", event), new KeyValue("level", level)));
            }
        }
    }

    /**
     * Marks the session closed first so that polling stops, then releases the track while ignoring
     * release errors, so the caller always receives an error. Cancellation maps to "cancelled",
     * bad PCM to "invalid_pcm" and everything else to "playback_failed".
     */
    public final void failPlayback(PlaybackSession playbackSession, ResultCallback resultCallback, Exception exc) {
        playbackSession.closed = true;
        try {
            releaseTrack(playbackSession);
        } catch (Exception unused) {
        }
        this.mainHandler.post(new SessionTask(this, playbackSession, 1));
        resultCallback.error(exc instanceof PlaybackCancelledException ? "cancelled" : exc instanceof InvalidPcmException ? "invalid_pcm" : "playback_failed", "Local playback failed or was interrupted.");
    }

    /**
     * Emits "interrupted" for the current session and then tears it down with no result callback.
     */
    public final void interruptActive() {
        PlaybackSession playbackSession = this.activePlayback;
        if (playbackSession != null) {
            sendEvent(playbackSession, "interrupted", null, false);
            finishSession(playbackSession, null);
        }
    }

    public final void pollPlaybackPosition(PlaybackSession playbackSession) {
        if (playbackSession.closed || playbackSession.track == null) {
            return;
        }
        long nanoTime = System.nanoTime();
        // Throttled to one pass every 45 ms (45,000,000 ns); earlier calls return without posting
        // anything.
        if (nanoTime - playbackSession.lastPollNanos < 45000000) {
            return;
        }
        playbackSession.lastPollNanos = nanoTime;
        AudioTrack audioTrack = playbackSession.track;
        long head = 0;
        if (audioTrack != null) {
            // The head position is read as unsigned 32-bit, so a raw -1 becomes 4294967295.
            head = audioTrack.getPlaybackHeadPosition() & 4294967295L;
        }
        Long marker = null;
        // Consumes every marker whose frame has been reached and keeps the last one. For example,
        // markers at frame 0 (id 1) and frame 4800 (id 2) with head 6000 are both removed, and
        // only id 2 is posted. Nothing is consumed once head reaches endFrame.
        while (!playbackSession.markerQueue.isEmpty() && playbackSession.markerQueue.getFirst().frame <= head && head < playbackSession.endFrame) {
            marker = playbackSession.markerQueue.removeFirst().utteranceId;
        }
        if (marker != null) {
            long longValue = marker.longValue();
            Long lastMarker = playbackSession.lastMarker;
            // The same utterance id is never posted twice in a row.
            if (lastMarker == null || longValue != lastMarker.longValue()) {
                playbackSession.lastMarker = marker;
                this.mainHandler.post(new DispatchRunnable(this, playbackSession, marker, 3));
            }
        }
        // Drops level spans that have already ended, so the first remaining span is the current or
        // the next one.
        while (!playbackSession.cueQueue.isEmpty() && playbackSession.cueQueue.getFirst().endFrame <= head) {
            playbackSession.cueQueue.removeFirst();
        }
        LevelSpan levelSpan = playbackSession.cueQueue.peekFirst();
        double level = 0.0d;
        // The level is 0 when no span has started yet or playback has passed endFrame; otherwise
        // it is clamped to [0, 1]. A level update is posted on every pass that clears the
        // throttle.
        if (levelSpan != null && head >= levelSpan.startFrame && head < playbackSession.endFrame) {
            level = levelSpan.level;
            if (level < 0.0d) {
                level = 0.0d;
            } else if (level > 1.0d) {
                level = 1.0d;
            }
        }
        this.mainHandler.post(new LevelUpdateTask(this, playbackSession, level));
    }

    public final void releaseTrack(PlaybackSession playbackSession) {
        // The future, track and focus request are detached before they are used, so a second call
        // finds nothing to release. cancel(false) does not interrupt a task that is already
        // running.
        Future future = playbackSession.pending;
        if (future != null) {
            future.cancel(false);
        }
        Exception exc = null;
        playbackSession.pending = null;
        AudioTrack audioTrack = playbackSession.track;
        playbackSession.track = null;
        AudioFocusRequest audioFocusRequest = playbackSession.focusRequest;
        playbackSession.focusRequest = null;
        playbackSession.cueQueue.clear();
        playbackSession.markerQueue.clear();
        // pause, flush, stop and release are each attempted even if an earlier step fails; only
        // the first exception is kept.
        if (audioTrack != null) {
            try {
                audioTrack.pause();
            } catch (Exception e) {
                exc = e;
            }
            try {
                audioTrack.flush();
            } catch (Exception e2) {
                if (exc == null) {
                    exc = e2;
                }
            }
            try {
                audioTrack.stop();
            } catch (Exception e3) {
                if (exc == null) {
                    exc = e3;
                }
            }
            try {
                audioTrack.release();
            } catch (Exception e4) {
                if (exc == null) {
                    exc = e4;
                }
            }
        }
        if (audioFocusRequest != null) {
            DeferredCall abandonFocus = new DeferredCall(this, audioFocusRequest, 5);
            try {
                abandonFocus.invoke();
            } catch (Exception e5) {
                if (exc == null) {
                    exc = e5;
                }
            }
        }
        if (exc != null) {
            // Rethrows the first failure only after every cleanup step, including focus
            // abandonment, has run.
            throw sneakyThrow(exc);
        }
    }

    // Keeps a bounded set of ended session ids, dropping the oldest one.
    public final void rememberCancelled(String sessionId) {
        // A duplicate id returns false from add and evicts nothing; the 257th distinct id evicts
        // the oldest.
        if (cancelledSessions.add(sessionId) && cancelledSessions.size() > 256) {
            cancelledSessions.remove(CollectionOps.first(cancelledSessions));
        }
    }

    public final void finishSession(final PlaybackSession playbackSession, ResultCallback resultCallback) {
        // Finishing a session that is not the active one just reports success, so repeated stops
        // are harmless.
        if (this.activePlayback != playbackSession) {
            if (resultCallback != null) {
                resultCallback.success();
                return;
            }
            return;
        }
        rememberCancelled(playbackSession.sessionId);
        playbackSession.closed = true;
        this.activePlayback = null;
        ArrayList arrayList = new ArrayList();
        if (resultCallback != null) {
            arrayList.add(resultCallback);
        }
        // The queue is registered before teardown is scheduled, so a later "stop" for this id adds
        // its callback here instead of succeeding at once.
        this.sessionQueues.put(playbackSession.sessionId, arrayList);
        sendEvent(playbackSession, "level", Double.valueOf(0.0d), true);
        // Teardown runs on the executor, behind any write already queued.
        this.executor.execute(new SessionTask(this, playbackSession, 2));
    }

    @Override
    public final void onCancel() {
        // With the sink cleared, sendEvent drops every event until a new sink is set.
        this.listener = null;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        final ResultCallback resultCallback = new ResultCallback(this, methodResult);
        final String sessionId = (String) methodCall.argument("sessionId");
        // Every method needs a sessionId of 1 to 128 characters; this check runs before the closed
        // check.
        if (sessionId == null || sessionId.length() == 0 || sessionId.length() > 128) {
            resultCallback.error("invalid_arguments", "A bounded sessionId is required.");
            return;
        }
        if (this.closed) {
            resultCallback.error("disposed", "Playback bridge is closed.");
            return;
        }
        if (Checks.areEqual(methodCall.method, "stop")) {
            // The id is remembered even if it never started, so a later "start" with the same id
            // fails with "cancelled".
            rememberCancelled(sessionId);
            List list = (List) this.sessionQueues.get(sessionId);
            if (list != null) {
                list.add(resultCallback);
                return;
            }
            PlaybackSession playbackSession = this.activePlayback;
            PlaybackSession stopping = null;
            if (playbackSession != null && playbackSession.sessionId.equals(sessionId)) {
                stopping = playbackSession;
            }
            if (stopping == null) {
                resultCallback.success();
                return;
            } else {
                finishSession(stopping, resultCallback);
                return;
            }
        }
        if (!Checks.areEqual(methodCall.method, "start")) {
            final PlaybackSession playbackSession2 = this.activePlayback;
            // Every call other than "start" and "stop" needs the matching session to be active and
            // open.
            if (playbackSession2 == null || !playbackSession2.sessionId.equals(sessionId) || playbackSession2.closed) {
                resultCallback.error("stale_session", "Playback session is no longer active.");
                return;
            }
            final String method = methodCall.method;
            if (Checks.areEqual(method, "write")) {
                // Only one write or finish may be outstanding. The flag set before dispatch makes
                // the next write "busy" until it is cleared.
                if (!playbackSession2.started || playbackSession2.writing || playbackSession2.finishing) {
                    resultCallback.error("busy", "Await the outstanding playback operation.");
                    return;
                }
                Object argument = methodCall.argument("utteranceId");
                // Integer and Long ids are accepted; any other type becomes null and is rejected
                // if the key is present.
                Long utteranceId = argument instanceof Integer ? Long.valueOf(((Number) argument).intValue()) : argument instanceof Long ? (Long) argument : null;
                Object arguments = methodCall.arguments;
                boolean hasUtteranceId;
                if (arguments == null) {
                    hasUtteranceId = false;
                } else if (arguments instanceof Map) {
                    hasUtteranceId = ((Map) arguments).containsKey("utteranceId");
                } else {
                    if (!(arguments instanceof JSONObject)) {
                        ArgumentErrors.unexpectedType();
                        return;
                    }
                    hasUtteranceId = ((JSONObject) arguments).has("utteranceId");
                }
                // An absent utteranceId is allowed and passes null. A present one must be an
                // integer from 0 to 1,000,000.
                if (!hasUtteranceId || (utteranceId != null && 0 <= utteranceId.longValue() && utteranceId.longValue() < 1000001)) {
                    final byte[] pcm = (byte[]) methodCall.argument("pcm");
                    // The limit 1,152,000 bytes equals 3 s × 48000 Hz × 2 channels × 4 bytes, and
                    // the length must be a whole number of frames.
                    if (pcm == null || pcm.length == 0 || pcm.length % SessionCallbackTask.FRAME_BYTES != 0 || pcm.length > 1152000) {
                        resultCallback.error("invalid_pcm", "Expected at most three seconds of float32 stereo PCM.");
                        return;
                    } else {
                        playbackSession2.writing = true;
                        this.executor.execute(new PcmWriteTask(pcm, playbackSession2, utteranceId, this, resultCallback, 2));
                        return;
                    }
                }
                resultCallback.error("invalid_arguments", "A bounded utteranceId is required.");
                return;
            }
            if (Checks.areEqual(method, "finish")) {
                if (!playbackSession2.started || playbackSession2.writing || playbackSession2.finishing) {
                    resultCallback.error("busy", "Await the outstanding write before finishing.");
                    return;
                } else {
                    // Blocks further writes and finishes while the finish task runs.
                    playbackSession2.finishing = true;
                    this.executor.execute(new SessionCallbackTask(this, playbackSession2, resultCallback, 1));
                    return;
                }
            }
            // Unknown methods answer through the raw result rather than the wrapper.
            methodResult.notImplemented();
            return;
        }
        // "start" is refused for a remembered id before the busy check.
        if (this.cancelledSessions.contains(sessionId)) {
            resultCallback.error("cancelled", "Playback session was cancelled or completed.");
            return;
        }
        if (this.activePlayback != null) {
            resultCallback.error("busy", "Playback is already active.");
            return;
        }
        Integer sampleRate = (Integer) methodCall.argument("sampleRate");
        // Only SAMPLE_RATE with 2 channels is accepted; a missing argument is treated like a
        // mismatch.
        if (sampleRate == null || sampleRate.intValue() != SessionCallbackTask.SAMPLE_RATE) {
            resultCallback.error("invalid_format", "Expected float32 stereo at 48000 Hz.");
            return;
        }
        Integer channels = (Integer) methodCall.argument("channels");
        if (channels == null || channels.intValue() != 2) {
            resultCallback.error("invalid_format", "Expected float32 stereo at 48000 Hz.");
            return;
        }
        PlaybackSession playbackSession3 = new PlaybackSession(sessionId);
        // The session becomes active before its setup runs, so a second "start" arriving meanwhile
        // gets "busy".
        this.activePlayback = playbackSession3;
        this.executor.execute(new SessionCallbackTask(playbackSession3, this, resultCallback, 0));
    }

    @Override
    public final void setEventSink(EventEmitter eventSink) {
        this.listener = eventSink;
    }

    // Rethrows any exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
