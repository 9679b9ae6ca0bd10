/*
 * Pairs a positioned Matcher with the text it searched; next hands the search for the following
 * match to MatchSequenceNext.NEXT.
 */
package unnamed;

import java.util.regex.Matcher;

/**
 * One regex match: the matcher stands at the match, found in input.
 */
public final class MatchHolder {
    public final Matcher matcher;
    public final CharSequence input;

    public MatchHolder(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    /** The match after this one, or null. */
    public MatchHolder next() {
        return (MatchHolder) MatchSequenceNext.NEXT.apply(this);
    }
}
