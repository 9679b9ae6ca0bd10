/*
 * Sends each event on its fixed channel name through the messenger, with a null reply handler.
 */
package unnamed;

public final class EventEmitter {
    public final ChannelMessenger messenger;
    public final String name;

    public EventEmitter(ChannelMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void emit(Object event) {
        messenger.send(name, event, null);
    }
}
