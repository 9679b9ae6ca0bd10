package unnamed;

import java.util.regex.Pattern;

/** Session and room ids that are safe to pass on: 1 to 128 letters, digits, "_" or "-". */
public final class SafeIds {
    /**
     * Read by callers before sanitizeId. It carries no value: reading it only loads this class,
     * which compiles the pattern.
     */
    public static int marker;

    private static final Pattern SAFE_ID = Pattern.compile("[A-Za-z0-9_-]{1,128}");

    /**
     * The id unchanged if it is a text of the safe form, else null. Anything that could act as a
     * path or change meaning in a link ("/", ".", "%", whitespace) is rejected, not repaired.
     */
    public static String sanitizeId(Object value) {
        return value instanceof String && SAFE_ID.matcher((String) value).matches() ? (String) value : null;
    }
}
