/*
 * An immutable holder of one int; two instances with equal codes are still different objects.
 */
package unnamed;

/**
 * Stands for the cipher behind a CipherAlgorithm. The code is held as given; nothing here gives
 * it a meaning.
 */
public final class CipherFactory {
    public final int code;

    public CipherFactory(int code) {
        this.code = code;
    }
}
