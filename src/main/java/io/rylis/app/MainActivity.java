/*
 * Sets up the native side when the engine is configured, keeps the handlers it builds in fields,
 * and forwards activity callbacks to them afterwards. configureFlutterEngine must run before any
 * other callback here, because they all read those fields. A permission result resumes a call that
 * a handler parked before it asked. Memory callbacks raise a counter on the agent store. onDestroy
 * flags each handler closed before it releases the playback bridge's system listeners.
 */
package io.rylis.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import unnamed.AgentObjectStore;
import unnamed.AssetFileCopier;
import unnamed.DispatchRunnable;
import unnamed.FlutterActivity;
import unnamed.FlutterEngine;
import unnamed.KeyDispatcher;
import unnamed.KeyEventAdapter;
import unnamed.KeyValue;
import unnamed.MethodCall;
import unnamed.MethodChannelBridge;
import unnamed.MethodResult;
import unnamed.MultiChannelHandler;
import unnamed.PlaybackBridge;
import unnamed.VoiceSessionHandler;

/**
 * The app's start: registers every native channel on the engine and hands the activity's
 * permission results, intents, memory warnings, key events and shutdown to the handlers.
 */
public class MainActivity extends FlutterActivity {
    /**
     * Holds the calendar calls parked by request code in permissionRequests; this activity also
     * writes its memoryWarningCount and cancelled fields.
     */
    public AgentObjectStore agentObjectStore;
    /**
     * Owns the microphone request code and the single speechStart call parked while that
     * permission is asked.
     */
    public VoiceSessionHandler voiceSessionHandler;
    public PlaybackBridge playbackBridge;
    public KeyEventAdapter keyEventAdapter;

    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        // All three handlers exist before any channel is registered and before the launch intent
        // is handled, so handleIntent below finds them ready.
        agentObjectStore = new AgentObjectStore(this, engine);
        voiceSessionHandler = new VoiceSessionHandler(this, engine);
        playbackBridge = new PlaybackBridge(this, engine);
        new MethodChannelBridge(engine, "io.rylis.app/storage").setMethodCallHandler(new MultiChannelHandler(3, this));
        AssetFileCopier assetFileCopier = new AssetFileCopier();
        // Set before the channel is registered, because copyAsset opens assets through this
        // context.
        assetFileCopier.context = this;
        new MethodChannelBridge(engine, "io.rylis.app/assets").setMethodCallHandler(new MultiChannelHandler(2, assetFileCopier));
        keyEventAdapter = new KeyEventAdapter(new KeyDispatcher(engine, this));
        // Only the intent that started the activity is handled here; later ones arrive through
        // onNewIntent.
        voiceSessionHandler.handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() at the newest one for anything that reads
        // it later.
        setIntent(intent);
        voiceSessionHandler.handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as for a dismissed request, counts as denied; otherwise every
        // entry must be PERMISSION_GRANTED, so {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted = granted && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        // The microphone request parks its speechStart call on the voice handler; every other
        // code is a calendar call parked on the agent store.
        KeyValue parked;
        if (requestCode == voiceSessionHandler.requestCode) {
            parked = voiceSessionHandler.pendingStart;
            // Cleared as soon as it is taken, so the parked result is answered only once.
            voiceSessionHandler.pendingStart = null;
        } else {
            // Removing the entry both fetches the parked call and keeps a repeated result for the
            // same code from answering it twice.
            parked = (KeyValue) agentObjectStore.permissionRequests.remove(requestCode);
        }
        // Nothing was parked for this code, so there is no result to answer.
        if (parked == null) {
            return;
        }
        MethodCall call = (MethodCall) parked.first;
        MethodResult result = (MethodResult) parked.second;
        if (requestCode == voiceSessionHandler.requestCode) {
            if (granted) {
                voiceSessionHandler.startRecognition(call, result);
            } else {
                result.error("voice_unavailable", null, null);
            }
        } else if (granted) {
            // The parked call and result go to a DispatchRunnable on the store's shared executor,
            // off the thread that delivered the permission result.
            AgentObjectStore.EXECUTOR.execute(new DispatchRunnable(agentObjectStore, call, result, 0));
        } else {
            result.error("unavailable", "Calendar permission denied", null);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // From TRIM_MEMORY_RUNNING_LOW up the system is short of memory; TRIM_MEMORY_UI_HIDDEN
        // only says the app left the screen.
        if (level >= TRIM_MEMORY_RUNNING_LOW && level != TRIM_MEMORY_UI_HIDDEN) {
            agentObjectStore.memoryWarningCount++;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        agentObjectStore.memoryWarningCount++;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The adapter sees each key first; only a key it does not claim goes on to the default
        // handling.
        return keyEventAdapter.onKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The flags are set before super.onDestroy, so work still running in the handlers can see
        // that the activity is going away.
        agentObjectStore.cancelled = true;
        voiceSessionHandler.closed = true;
        playbackBridge.closed = true;
        playbackBridge.audioManager.unregisterAudioDeviceCallback(playbackBridge.audioDeviceCallback);
        // The noisy receiver must have been registered with this activity, because
        // unregisterReceiver throws for one that was not.
        unregisterReceiver(playbackBridge.noisyReceiver);
        super.onDestroy();
    }
}
