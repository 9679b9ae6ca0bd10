package unnamed;

/**
 * The engine side of the channels: routes each channel name to the handler registered on it and
 * carries messages to the Dart side.
 */
public interface ChannelMessenger {
    /** A null handler removes the channel's handler. */
    void setMessageHandler(String channel, MethodCallHandler handler);

    /** The reply handler, if any, gets the Dart side's answer. */
    void send(String channel, Object message, ChannelHandler reply);
}
