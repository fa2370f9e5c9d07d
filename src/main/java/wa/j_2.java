/*
 * Helpers around java.util.regex: one returns an h_2 wrapper only when the whole input matches,
 * the other turns a group's start and end into a j8.d_2.
 */
package wa;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public final class j_2 {
    public static final g_2 a(Matcher matcher, CharSequence sequence) {
        return c(matcher, sequence);
    }

    public static final j8.d_2 b(MatchResult result, int group) {
        return d(result, group);
    }

    private static final g_2 c(Matcher matcher, CharSequence sequence) {
        if (matcher.matches()) {
            return new h_2(matcher, sequence);
        }
        return null;
    }

    private static final j8.d_2 d(MatchResult result, int group) {
        // For a group that took no part in the match, both values are -1 and are passed on as
        // such.
        return j8.e_2.i(result.start(group), result.end(group));
    }
}
