/*
 * Starts a chain of matches.
 */
package unnamed;

import java.util.regex.Matcher;

public final class MatchResults {
    /** The first match at or after index from, or null when there is none. */
    public static MatchHolder create(Matcher matcher, int from, CharSequence input) {
        // find(from) resets the matcher first; a from outside the input throws
        // IndexOutOfBoundsException.
        if (!matcher.find(from)) {
            return null;
        }
        return new MatchHolder(matcher, input);
    }
}
