/*
 * Turns raw strings into regexes that match them literally by wrapping each in \Q...\E. Any
 * embedded \E is split out so it cannot end the quote early.
 */
package de.cybenix.semspect.server.core.category.resolution;

import java.util.List;
import java.util.stream.Collectors;

public class RegexQuoter
{
    public static List<String> quoteAll(List<String> raw) {
        return raw.stream().map(RegexQuoter::quote).collect(Collectors.toUnmodifiableList());
    }

    public static String quote(String raw) {
        return "\\Q" + raw.replace("\\E", "\\E\\\\E\\Q") + "\\E";
    }
}
