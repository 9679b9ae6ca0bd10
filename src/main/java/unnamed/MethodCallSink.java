/*
 * EventChannelWrapper calls setEventSink on listen and onCancel on cancel.
 */
package unnamed;

/**
 * The stream handler of an event channel.
 */
public interface MethodCallSink {
    void setEventSink(EventEmitter eventSink);

    void onCancel();
}
