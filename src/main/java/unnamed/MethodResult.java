/*
 * Handlers such as EventChannelWrapper answer each call through one of these.
 */
package unnamed;

/**
 * The reply to one method call; exactly one of the three is called.
 */
public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
