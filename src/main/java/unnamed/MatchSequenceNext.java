package unnamed;

import java.util.regex.Matcher;

/**
 * Finds the match after a given one, stepping one character past empty matches.
 */
public final class MatchSequenceNext extends FunctionReferenceBase implements UnaryFunction {
    public static final MatchSequenceNext NEXT = new MatchSequenceNext(1, MatchHolder.class, "next",
            "next()Lkotlin/text/MatchResult;", 0);

    @Override
    public final Object apply(Object previous) {
        MatchHolder match = (MatchHolder) previous;
        CharSequence input = match.input;
        Matcher matcher = match.matcher;
        // After an empty match the search starts one character later. For example, an empty match
        // at 3 continues from 4.
        int from = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        // An empty match at the end of the input puts from past the length, so there is no next
        // match.
        if (from <= input.length()) {
            return MatchResults.create(matcher.pattern().matcher(input), from, input);
        }
        return null;
    }

    public MatchSequenceNext(int arity, Class owner, String name, String desc, int flags) {
        super(arity, owner, name, desc, flags);
    }
}
