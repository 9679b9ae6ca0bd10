/*
 * Sends the incoming listen and cancel calls on one channel name to a MethodCallSink, and gives
 * that sink an EventEmitter bound to the same name.
 */
package unnamed;

/**
 * An event channel: the Dart side's "listen" and "cancel" calls reach the stream handler, and
 * events go out on the same channel name.
 */
public final class EventChannelWrapper implements MethodCallHandler {
    public final ChannelMessenger messenger;
    public final String name;
    public MethodCallSink handler;

    public EventChannelWrapper(ChannelMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(MethodCallSink handler) {
        this.handler = handler;
        // A null sink also gives the messenger null for this name in place of this wrapper.
        messenger.setMessageHandler(name, handler == null ? null : this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if (Checks.areEqual(call.method, "listen")) {
            // Each listen hands the sink a new emitter, and any earlier emitter still sends on the
            // same name.
            handler.setEventSink(new EventEmitter(messenger, name));
            result.success(null);
        } else if (Checks.areEqual(call.method, "cancel")) {
            handler.onCancel();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
