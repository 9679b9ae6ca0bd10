package unnamed;

import java.util.regex.Pattern;

/** Session and room ids that are safe to pass on: 1 to 128 letters, digits, "_" or "-". */
public final class SafeIds {
    private static final Pattern SAFE_ID = Pattern.compile("[A-Za-z0-9_-]{1,128}");

    /**
     * The id unchanged if it is a text of the safe form, else null. Anything that could act as a
     * path or change meaning in a link ("/", ".", "%", whitespace) is rejected, not repaired.
     */
    public static String sanitizeId(Object value) {
        return value instanceof String && SAFE_ID.matcher((String) value).matches() ? (String) value : null;
    }
}
