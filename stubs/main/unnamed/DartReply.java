/*
 * Keeps one reply's outcome in public fields. error drops its details argument, which the engine
 * passes on to Dart along with the code and message.
 */
package unnamed;

/**
 * Part of the Flutter engine stand-in: what the Dart side receives as the answer to one call.
 * A second answer to the same call is a fault, as it is in the engine.
 */
public final class DartReply implements MethodResult {
    public volatile boolean done;
    public boolean notImplemented;
    public Object value;
    public String code;
    public String message;

    private void checkOpen() {
        if (done) {
            throw new IllegalStateException("Reply already submitted");
        }
    }

    @Override
    public void success(Object result) {
        checkOpen();
        value = result;
        done = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        checkOpen();
        this.code = code;
        this.message = message;
        done = true;
    }

    @Override
    public void notImplemented() {
        checkOpen();
        notImplemented = true;
        done = true;
    }
}
