/*
 * Turns Android key events into JSON messages on the key-event channel, and uses redispatched to
 * track events the Dart side sent back unhandled.
 */
package unnamed;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends key events to the Dart side on the key-event channel. The answer comes later, so every
 * event is taken at first; one the Dart side did not handle is dispatched to the activity again
 * and then let through.
 */
public final class KeyDispatcher {
    public static final String CHANNEL = "flutter/keyevent";
    public final ChannelMessenger messenger;
    public final Activity activity;
    /**
     * Events waiting for their second pass after EventHandledCallback dispatched them again.
     */
    public final HashSet<KeyEvent> redispatched = new HashSet<>();

    public KeyDispatcher(ChannelMessenger messenger, Activity activity) {
        this.messenger = messenger;
        this.activity = activity;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // An event dispatched again is removed from the set and refused, so the activity handles
        // it and it is not sent to the Dart side twice.
        if (redispatched.remove(event)) {
            return false;
        }
        JSONObject message = new JSONObject();
        try {
            // Any action other than ACTION_UP, including ACTION_MULTIPLE, is reported as keydown;
            // codePoint is 0 for a key that has no character.
            message.put("type", event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown")
                    .put("keymap", "android")
                    .put("keyCode", event.getKeyCode())
                    .put("scanCode", event.getScanCode())
                    .put("metaState", event.getMetaState())
                    .put("codePoint", event.getUnicodeChar())
                    .put("repeatCount", event.getRepeatCount());
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
        // The reply handler's target is a second handler whose target is the callback.
        messenger.send(CHANNEL, message, new MultiChannelHandler(4, new MultiChannelHandler(4, new EventHandledCallback(this, event))));
        // Takes the event at once; if the Dart side later reports it unhandled,
        // EventHandledCallback brings it back here.
        return true;
    }
}
