package unnamed;

/**
 * A rejected call: code and message are sent back to the caller as the error reply.
 */
public final class ValidationException extends RuntimeException {
    public final String code;
    public final String message;

    public ValidationException(String code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
