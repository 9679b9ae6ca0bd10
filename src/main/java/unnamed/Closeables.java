/*
 * Used on a failure path: an error from close is attached as suppressed to the original cause,
 * which the caller still has to rethrow.
 */
package unnamed;

import java.io.Closeable;

public final class Closeables {
    /** Closes the stream after a failure, keeping that failure as the one that counts. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
