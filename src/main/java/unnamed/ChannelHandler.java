/*
 * The reply arrives as an untyped object that the implementation must cast.
 */
package unnamed;

/**
 * Receives the Dart side's reply to a message sent on a channel.
 */
public interface ChannelHandler {
    void onReply(Object reply);
}
