/*
 * A Dart call runs its handler at once, inside invoke, on the caller's thread. Messages pass as
 * plain Java objects with no codec, so a value that the standard codec cannot encode still lands
 * in sent. The answer for a channel is read when send is called, so changing answers later does
 * not affect a reply already posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flutter engine and the Dart app, which can't be had here. It routes each
 * channel name to the handler the app registered on it, and plays the Dart side: invoke() makes a
 * call as the Dart code would, every message the app sends to the Dart side is kept in sent, and
 * a message that wants a reply gets the one set in answers for its channel (null when none is
 * set), delivered later on the main thread as the engine does.
 */
public final class FlutterEngine implements ChannelMessenger {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Map<String, MethodCallHandler> handlers = new LinkedHashMap<>();
    public final Map<String, Object> answers = new HashMap<>();
    /** (channel, message) pairs in the order the app sent them. */
    public final List<KeyValue> sent = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void setMessageHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, ChannelHandler reply) {
        sent.add(new KeyValue(channel, message));
        if (reply != null) {
            Object answer = answers.get(channel);
            mainHandler.post(() -> reply.onReply(answer));
        }
    }

    /** A call from the Dart side; a channel with no handler answers not implemented. */
    public DartReply invoke(String channel, String method, Object arguments) {
        DartReply reply = new DartReply();
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }
}
