/*
 * A method channel over one name: handlers are registered with the messenger under that name, and
 * outgoing calls are wrapped in a MethodCall and sent on it with the caller's reply handler.
 */
package unnamed;

public final class MethodChannelBridge {
    public final ChannelMessenger messenger;
    public final String name;

    public MethodChannelBridge(ChannelMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, ChannelHandler reply) {
        messenger.send(name, new MethodCall(method, arguments), reply);
    }
}
