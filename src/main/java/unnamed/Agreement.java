/*
 * Static checks turn raw call arguments into validated strings or null, so a caller can test each
 * field with one null check. A value of the wrong type is rejected, never thrown on; only sha256
 * computes anything.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/** Field checks for the agreement that exportAgreementPDF validates. */
public final class Agreement {
    /**
     * Checked with matches(), so the whole text must be exactly 64 lowercase hex digits; uppercase
     * letters or 63 digits fail.
     */
    private static final Pattern HASH = Pattern.compile("[0-9a-f]{64}");

    /** The text trimmed of surrounding whitespace, or null when it is not a text or is blank. */
    public static String trimmedString(Object value) {
        if (!(value instanceof String) || StringExtensions.isBlank((String) value)) {
            return null;
        }
        // strip() drops the same whitespace that isBlank sees, so the result is never empty.
        return ((String) value).strip();
    }

    /**
     * The text unchanged when it is not blank and has at most max characters, else null. It is
     * not trimmed, because canonical_json must hash exactly as it was sent.
     */
    public static String boundedString(int max, Object value) {
        // The type test comes first so the casts are valid; length() counts UTF-16 chars, and an
        // over-long text is rejected before isBlank runs.
        if (!(value instanceof String) || ((String) value).length() > max || StringExtensions.isBlank((String) value)) {
            return null;
        }
        return (String) value;
    }

    /** The value when it is a SHA-256 in 64 lowercase hex digits, else null. */
    public static String validHash(Object value) {
        return value instanceof String && HASH.matcher((String) value).matches() ? (String) value : null;
    }

    /** The SHA-256 of the text's UTF-8 bytes, in lowercase hex. */
    public static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charsets.UTF_8));
            StringBuilder hex = new StringBuilder(64);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first; masking with 15 after the shift
                // drops the sign, so byte -1 gives "ff", and 32 bytes give the 64 characters HASH
                // expects.
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
