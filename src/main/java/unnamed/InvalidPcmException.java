/*
 * An unchecked exception with a fixed message; PcmWriteTask throws it on a NaN or infinite sample.
 */
package unnamed;

/** The PCM holds a sample that is not a finite float. */
public final class InvalidPcmException extends RuntimeException {
    public InvalidPcmException() {
        super("PCM samples must be finite floats.");
    }
}
