/*
 * Turns a match mode and a filter string into a reusable String predicate: two substring modes and
 * two regular-expression modes, each with or without case sensitivity.
 */
package de.cybenix.semspect.store.filter;

import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public enum StringMatchMode {
    CONTAINS_SUBSTRING_CASE_INSENSITIVE,
    CONTAINS_SUBSTRING_CASE_SENSITIVE,
    REGEX_CASE_SENSITIVE,
    REGEX_CASE_INSENSITIVE;

    public static Predicate<String> createPredicate(StringMatchMode matchMode, String filterString) {
        switch (matchMode) {
            case CONTAINS_SUBSTRING_CASE_INSENSITIVE -> {
                // Lower-cases the filter once with Locale.ROOT and each candidate the same way, so
                // "AbC" matches "xxabcxx".
                final String finalFilterString = filterString.toLowerCase(Locale.ROOT);
                return (String s) -> s.toLowerCase(Locale.ROOT).contains(finalFilterString);
            }
            case CONTAINS_SUBSTRING_CASE_SENSITIVE -> {
                return (String s) -> s.contains(filterString);
            }
            case REGEX_CASE_SENSITIVE -> {
                final var pattern = Pattern.compile(filterString);
                // find() accepts a match anywhere in the string, so pattern "b+" accepts "abbc";
                // an invalid pattern already fails when the predicate is created, not when it is
                // tested.
                return (String s) -> pattern.matcher(s).find();
            }
            case REGEX_CASE_INSENSITIVE -> {
                final var pattern = Pattern.compile(filterString, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                return (String s) -> pattern.matcher(s).find();
            }
        }
        throw new IllegalArgumentException(matchMode.toString());
    }
}
